package app.decoding;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

import app.drawing.image.ImageConverter;
import app.drawing.image.ImageFormat;
import app.drawing.shapes.ExecContext;

/**
 * Decodes image data of one format into pixels.
 */
public abstract class ImageDecoder {
	/** The format number of a DIB (as in the picture records). */
	private static final short FORMAT_DIB = 7;

	/** The best decoder for the format, or null when there is none here. */
	public static ImageDecoder getBestDecoder(short format) {
		// Only DIB data has a decoder here; any other format gives null.
		return format == FORMAT_DIB ? new DibDecoder() : null;
	}

	/**
	 * The picture format of the image data from offset on, as the blip type numbers of the drawing
	 * records count them (2 EMF, 3 WMF, 5 JPEG, 6 PNG, 7 DIB; 1 for data of any other format).
	 */
	public static int getFormat(byte[] data, int offset) {
		// slice makes offset position 0, so the absolute reads below count from the start of the
		// image data.
		ByteBuffer b = ByteBuffer.wrap(data, offset, data.length - offset).slice().order(ByteOrder.LITTLE_ENDIAN);
		// an enhanced metafile's header record (type 1) holds " EMF" at 40
		if (b.remaining() >= 44 && b.getInt(0) == 1 && b.getInt(40) == 0x464D4520) {
			return 2;
		}
		// a placeable Windows metafile starts with its key
		if (b.remaining() >= 4 && b.getInt(0) == 0x9AC6CDD7) {
			return 3;
		}
		ImageFormat format = ImageFormat.getFormat(b);
		// Starts at 5, so the index returned is a blip type of 5 or more; EMF and WMF are told by
		// the checks above.
		for (int i = 5; i < ExecContext.s_imageFormats.length; i++) {
			if (ExecContext.s_imageFormats[i] == format) {
				return i;
			}
		}
		return 1;
	}

	/** The pixels of the image in data from offset on, or null when it cannot be decoded. */
	public abstract DecodedImage decode(byte[] data, int offset);

	/**
	 * Decodes a DIB, with or without its file header, into packed RGB ints (ARGB for a 32-bit
	 * bitmap with alpha).
	 */
	static final class DibDecoder extends ImageDecoder {
		public DecodedImage decode(byte[] data, int offset) {
			// Any failure of the converter, broken headers included, shows as null here.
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
				// Default-model ARGB ints, row after row from the top with scansize equal to the
				// width, as DecodedImage holds them.
				d.m_iImage = image.getRGB(0, 0, d.m_nWidth, d.m_nHeight, null, 0, d.m_nWidth);
				return d;
			} catch (IOException e) {
				return null;
			}
		}
	}
}
