/*
 * Collects pictures for a sheet: SetPicture makes each one on the sheet's drawing with a fresh
 * ClientAnchor, sets its name and image data, marks EMF images, and appends it, so get(idx)
 * returns pictures in the order they were set.
 */
package R;

import app.drawing.shapes.PictureShape;
import java.util.ArrayList;

public class PictureList
{		
	Sheet drawing;
	ArrayList pictures = new ArrayList();
	
	public PictureList(Sheet drawing)
	{
		this.drawing = drawing;		
	}
	
	public int getSize()
	{
		return pictures.size();
	}

	public PictureShape SetPicture(String name, byte img[], int i, boolean isEmf)
	{
		PictureShape pic = new PictureShape(
				drawing.getDrawingImpl(), new ClientAnchor());
		
		pic.setName(name);
		pic.setImageData(img);
		if (isEmf)
			pic.setEmf(true);
		
		this.pictures.add(pic);
		return pic;
	}
	
	public PictureShape get(int idx) 
	{
		return (PictureShape)pictures.get(idx);
	}

}
