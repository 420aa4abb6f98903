package com.mirafen;

import image.ImageDecoder;

import app.drawing.shapes.ShapeSpec;
import shapes.SeriesLineStyle;

/** View picture shape properties
*/
public class PictureShape extends ShapeObj {
	/*no public access*/ PictureShape(GRObject p, short pl) {
		super(p, pl);
	}

	GRObject getGrObject() {
		return grObject;
	}

	/** Return byte array containing picture data
	* @return ByteArray containing picture data.
	* @throws Exception if the drawing holds no image
	*/
	public byte [] getPictureData() throws Exception {
		ShapeSpec shape = grObject.getShapeImpl();
		// Only shapes backed by SeriesLineStyle carry image bytes; any other shape throws.
		if (shape instanceof SeriesLineStyle) {
			SeriesLineStyle bmp = (SeriesLineStyle) shape;
			return bmp.getImage();
		} 
		throw new Exception("No image found");
	}

	public int getPictureType() throws Exception {
		ShapeSpec shape = grObject.getShapeImpl();
		if (shape instanceof SeriesLineStyle) {
			SeriesLineStyle bmp = (SeriesLineStyle) shape;
			// The format is detected from the image bytes themselves, starting at offset 0.
			return ImageDecoder.getFormat(bmp.getImage(), 0);
		} 
		throw new Exception("No image found");
	}
}
