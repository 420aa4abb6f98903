/*
 * Feeds a decoded image to one AWT image consumer in a single pass. The constructor picks a color
 * model and pixel array from the image's color type. addConsumer then sends the dimensions, an
 * empty property table, every pixel in one setPixels call, and a static-image-done notice. Only
 * one consumer is held, and adding another replaces it.
 */
package app.ui;

import app.decoding.DecodedImage;

import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.util.Hashtable;

/**
 * ImageProducer that delivers the pixels of a decoded image to a single image consumer.
 */
public class ColorImageProducer implements ImageProducer {
	private ImageConsumer consumer;
	private int width;
	private int height;
	private ColorModel colorModel;
	private byte[] pixelBytes;
	private int[] pixelInts;

	public ColorImageProducer(DecodedImage image) {
		width = image.m_nWidth;
		height = image.m_nHeight;
		DecodedImage base = image;
		if (image.m_nColorType == 2 && image.m_bHasAlpha) {
			//
			// Images of color type 2 with alpha are expanded with bloat() first.
			//
			base = image.bloat();
		}
		// Type 0 becomes packed int pixels with RGB masks (plus an alpha mask when the image has
		// alpha). Types 1 and 2 become byte indices into a palette. Any other type leaves
		// colorModel null.
		switch (base.m_nColorType) {
		case 0:
			colorModel = base.m_bHasAlpha
					? new DirectColorModel(32, 0x00ff0000, 0x0000ff00, 0x000000ff, 0xff000000)
					: new DirectColorModel(24, 0x00ff0000, 0x0000ff00, 0x000000ff);
			pixelInts = base.m_iImage;
			pixelBytes = null;
			break;
		case 1:
		case 2:
			colorModel = base.m_bHasAlpha
					? new IndexColorModel(base.m_nBitsPerPixel, base.m_red.length, base.m_red,
							base.m_green, base.m_blue, base.m_alpha)
					: new IndexColorModel(base.m_nBitsPerPixel, base.m_red.length, base.m_red,
							base.m_green, base.m_blue);
			pixelBytes = base.m_bImage;
			pixelInts = null;
			break;
		}
	}

	@Override
	public synchronized void addConsumer(ImageConsumer ic) {
		consumer = ic;
		if (consumer != null) {
			// With no color model, the consumer gets no pixels, only the completion notice.
			if (colorModel != null) {
				consumer.setDimensions(width, height);

				consumer.setProperties(new Hashtable<>());

				if (pixelInts == null) {
					// The scan size equals the width, so rows must be stored back to back with no
					// padding.
					consumer.setPixels(0, 0, width, height, colorModel, pixelBytes, 0, width);
				} else {
					consumer.setPixels(0, 0, width, height, colorModel, pixelInts, 0, width);
				}
			}
			consumer.imageComplete(ImageConsumer.STATICIMAGEDONE);
		}
	}

	@Override
	public synchronized boolean isConsumer(ImageConsumer ic) {
		return (ic == consumer);
	}

	@Override
	public synchronized void removeConsumer(ImageConsumer ic) {
		if (consumer == ic) {
			consumer = null;
		}
	}

	@Override
	public void startProduction(ImageConsumer ic) {
		// Production runs at once on the calling thread, through addConsumer.
		addConsumer(ic);
	}

	@Override
	public void requestTopDownLeftRightResend(ImageConsumer ic) {
	}
}
