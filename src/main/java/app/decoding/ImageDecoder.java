package app.decoding;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import app.drawing.image.ImageConverter;

/**
 * Decodes image data of one format into pixels.
 */
public abstract class ImageDecoder {
	/** The format number of a DIB (as in the picture records). */
	private static final short FORMAT_DIB = 7;

	/** The best decoder for the format, or null when there is none here. */
	public static ImageDecoder getBestDecoder(short format) {
		return format == FORMAT_DIB ? new DibDecoder() : null;
	}

	/** The pixels of the image in data from offset on, or null when it cannot be decoded. */
	public abstract DecodedImage decode(byte[] data, int offset);

	/**
	 * Decodes a DIB, with or without its file header, into packed RGB ints (ARGB for a 32-bit
	 * bitmap with alpha).
	 */
	static final class DibDecoder extends ImageDecoder {
		public DecodedImage decode(byte[] data, int offset) {
			byte[] png = new ImageConverter().convert(data, offset, FORMAT_DIB);
			if (png == null) {
				return null;
			}
			try {
				BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
				if (image == null) {
					return null;
				}
				DecodedImage d = new DecodedImage();
				d.m_nWidth = image.getWidth();
				d.m_nHeight = image.getHeight();
				d.m_nColorType = 0;
				d.m_bHasAlpha = image.getColorModel().hasAlpha();
				d.m_nBitsPerPixel = 32;
				d.m_iImage = image.getRGB(0, 0, d.m_nWidth, d.m_nHeight, null, 0, d.m_nWidth);
				return d;
			} catch (IOException e) {
				return null;
			}
		}
	}
}
