package com.mirafen;

import app.decoding.ImageDecoder;

import app.drawing.shapes.ShapeSpec;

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
		// Only picture shapes carry image bytes; any other shape throws.
		if (shape instanceof app.drawing.shapes.PictureShape) {
			app.drawing.shapes.PictureShape bmp = (app.drawing.shapes.PictureShape) shape;
			return bmp.getImage();
		} 
		throw new Exception("No image found");
	}

	public int getPictureType() throws Exception {
		ShapeSpec shape = grObject.getShapeImpl();
		if (shape instanceof app.drawing.shapes.PictureShape) {
			app.drawing.shapes.PictureShape bmp = (app.drawing.shapes.PictureShape) shape;
			// The format is detected from the image bytes themselves, starting at offset 0.
			return ImageDecoder.getFormat(bmp.getImage(), 0);
		} 
		throw new Exception("No image found");
	}
}
