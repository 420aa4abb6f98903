package app.decoding;

/**
 * The pixels of a decoded image. Colour type 0 holds packed RGB ints (ARGB when the image has
 * alpha) in m_iImage; types 1 and 2 hold one palette index per pixel in m_bImage, with the palette
 * in m_red, m_green, m_blue (and m_alpha when the image has alpha). A type 2 image with alpha is
 * shown through its bloated form. Rows run from the top, without padding.
 */
public class DecodedImage {
	public int m_nWidth;
	public int m_nHeight;
	public int m_nColorType;
	public boolean m_bHasAlpha;
	/** Bits per pixel of the palette indexes (8 for one index per byte). */
	public int m_nBitsPerPixel;
	public int[] m_iImage;
	public byte[] m_bImage;
	public byte[] m_red;
	public byte[] m_green;
	public byte[] m_blue;
	public byte[] m_alpha;

	/**
	 * The image with its palette applied: colour type 0, one ARGB int per pixel. A type 0 image
	 * is returned as it is.
	 */
	public DecodedImage bloat() {
		if (m_nColorType == 0) {
			return this;
		}
		DecodedImage d = new DecodedImage();
		d.m_nWidth = m_nWidth;
		d.m_nHeight = m_nHeight;
		d.m_nColorType = 0;
		d.m_bHasAlpha = m_bHasAlpha;
		d.m_nBitsPerPixel = 32;
		// m_bImage is read one index per byte, width times height of them, row after row with no
		// padding.
		int n = m_nWidth * m_nHeight;
		d.m_iImage = new int[n];
		for (int i = 0; i < n; i++) {
			// Masked because Java bytes are signed: index 200 would otherwise read as -56.
			int index = m_bImage[i] & 0xFF;
			// Without an alpha table every pixel is opaque, so the bloated ints always carry an
			// alpha byte.
			int a = m_bHasAlpha && m_alpha != null ? m_alpha[index] & 0xFF : 0xFF;
			d.m_iImage[i] = (a << 24) | ((m_red[index] & 0xFF) << 16) | ((m_green[index] & 0xFF) << 8)
					| (m_blue[index] & 0xFF);
		}
		return d;
	}
}
