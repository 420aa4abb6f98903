package app.drawing.shapes;

import app.codec.TextBuffer;
import app.geometry.DrawingContext;
import app.geometry.Font2;
import app.geometry.Icon;
import app.geometry.Image2;
import app.geometry.ImageObserver;
import app.geometry.LineStyle;
import app.geometry.MutableBounds;
import app.geometry.Polygon;
import app.geometry.TextLayoutInfo;
import app.geometry.Transform;

/**
 * A graphics context that scales logical drawing coordinates onto a
 * target DrawingContext.
 */
public class ScaledGraphics extends ShapeGraphics {
    /** The actual device on which the shapes go. */
    private DrawingContext dc;

    /** Buffered image device on which we compute text metrics. */
    private DrawingContext bufferDc;

    /** Horizontal scale factor from logical resolution to device point size. */
    private double fScaleX = 1;

    /** Vertical scale factor from logical resolution to device point size. */
    private double fScaleY = 1;

    /** Size of one device pixel in logical units, horizontally. */
    private int nPixelX = 1;

    /** Size of one device pixel in logical units, vertically. */
    private int nPixelY = 1;

    /** Horizontal origin offset, in logical units. */
    private int nOriginX = 0;

    /** Vertical origin offset, in logical units. */
    private int nOriginY = 0;

    /** Width of each character, computed by drawText(). */
    private int[] charWidths = null;

    /** Text layout provider for the current locale. */
    private TextLayoutInfo textLayout;

    /** Locale used for current text layout. */
    private int textLayoutKey = -1;

    /** Char information flags, computed by analyzeText(). */
    private int[] charFlags = null;

    /** Count of characters that need special treatment. */
    private int specialCount = 0;

    /** Default constructor for ScaledGraphics. */
    public ScaledGraphics() {
    }

    /**
     * Set the DrawingContext on which the shapes will eventually go.
     */
    public void setDC(DrawingContext dc) {
        // The target is not owned here: dispose() only drops this reference, while the measuring
        // context created below is owned and disposed.
        this.dc = dc;
        if (dc != null) {
            // All text metrics are taken from this side context so they do not depend on the
            // target's resolution.
            this.bufferDc = dc.createBufferedImageDC();
            // The fixed 96 here must match the 96.0 divisor in updateScale(), which turns these
            // metrics back into logical units.
            this.bufferDc.setPixelRes(96.0, 96.0);
	    // initialize this context with the target's adapter and group
	    init(null, null, dc.getAdapter(),
			       true, dc.getAdapter().getGroup());
        // Copy the target's resolution, scale and image map so logical-to-device conversions in
        // the base class agree with the target.
        super.setPixelRes(dc.getActualPixelsX(), dc.getActualPixelsY());
        super.setScale(dc. getScale());
        super.setImageMap(dc.getImageMap());
	}
    }

    /** @return the horizontal device point coordinate that corresponds to the
     * given TWIP unit coordinate &mdash; like dc.twips2DeviceX, but scaled.
     * 
     * @param nTwipsX unit distance to convert
     * @return number of pixels
     */
    public int twips2DeviceX(int nTwipsX) {
	// The measuring context converts at 96 pixels per inch, and scaledX() then brings the result
	// to the logical resolution.
	return scaledX(bufferDc.twips2DeviceX(nTwipsX));
    }

    /** @return the vertical device point coordinate that corresponds to the
     * given TWIP unit coordinate &mdash; like dc.twips2DeviceY, but scaled.
     * 
     * @param nTwipsY unit distance to convert
     * @return number of pixels
     */
    public int twips2DeviceY(int nTwipsY) {
	return scaledY(bufferDc.twips2DeviceY(nTwipsY));
    }

    /** @return the horizontal TWIP unit coordinate that corresponds to the
     * given device point coordinate &mdash; like dc.device2TwipsX, but scaled.
     * This is the inverse of twips2DeviceX() above.
     * 
     * @param nDeviceX number of pixels
     * @return unit distance
     */
    public int device2TwipsX(int nDeviceX) {
      return bufferDc.device2TwipsX(round(nDeviceX / fScaleX));
    }

    /** @return the vertical TWIP unit coordinate that corresponds to the given
     * device point coordinate &mdash; like dc.device2TwipsY, but scaled.  This
     * is the inverse of twips2DeviceY() above.
     * 
     * @param nDeviceY number of pixels
     * @return unit distance
     */
    public int device2TwipsY(int nDeviceY) {
      return bufferDc.device2TwipsY(round(nDeviceY / fScaleY));
    }

    /** Create a DrawingContext suitable for BufferedImage, obtained from the
     * target DrawingContext.
     *
     * @return a new DrawingContext
     */
    public DrawingContext createBufferedImageDC()
    {
	return dc.createBufferedImageDC();
    }

    /** Sets painting mode to XOR on the target device.
     */
    public void setXORMode()
    {
        dc.setXORMode();
    }

    /** Reset painting mode to its default, PAINT, on the target device.
     */
    public void setPaintMode()
    {
        dc.setPaintMode();
    }

    /**
     * Set up scaling relationships between logical resolution and device.
     * 
     * @param nNewScale the new scale factor
     */
    public void setScale(int nNewScale) {
	// The base class, the target and the measuring context must all carry the same scale, or
	// measured text and drawn shapes would disagree.
	super.setScale(nNewScale);
        dc.setScale(nNewScale);
        bufferDc.setScale(nNewScale);
	// Must run after the base scale changes, because the cached pixel sizes come from the base
	// conversions.
	updateScale();
    }

    /** Set logical resolution.
     * Recompute the scale factor from logical to device coordinates.
     * 
     * @param ppiX pixels/logical unit in horizontal direction
     * @param ppiY same in vertical direction
     */
    public void setPixelRes(int ppiX, int ppiY) {
      super.setPixelRes(ppiX, ppiY);
      updateScale();
    }

    /**
     * Compute scale factors from logical units according to current logical
     * resolution.
     */
    private void updateScale() {
	// For example, a logical resolution of 192 gives a factor of 2.0, so a width of 10 measured at
	// 96 becomes 20 logical units.
	this.fScaleX = getLogicalResolutionX() / 96.0;
	this.fScaleY = getLogicalResolutionY() / 96.0;
	// Uses the double overload on purpose: the int overload returns nPixelX for 1, which is the
	// value being computed here.
	this.nPixelX = round(draw2DeviceX(1d));
	this.nPixelY = round(draw2DeviceY(1d));
    }

    /**
     * Replace working fill with saved fill.
     */
    private void applyFill() {
        dc.setFill(brush);
    }

    /**
     * Replace working pen with saved pen.
     */
    private void applyPen() {
        dc.setPen(pen);
    }

    /** Convert a logical X (pixel) coordinate to a rounded target device pixel position.
     * @param nX  positive integer equal to the number of logical pixels
     * @return the target device x coordinate
     */
    private int targetPixelX(int nX)
    {
	// The origin offset set by translate() is added inside targetPositionX(), so every drawing
	// call honours it.
	return round(targetPositionX(nX));
    }

    /** Convert a logical Y (pixel) coordinate to a rounded target device pixel position.
     * @param nY  positive integer equal to the number of logical pixels
     * @return the target device y coordinate
     */
    private int targetPixelY(int nY)
    {
	return round(targetPositionY(nY));
    }

    /** Convert a logical X (pixel) coordinate to a fractional target device position.
     * @return target device X coordinate */
    private double targetPositionX(double x)
    {
	return dc.twips2DeviceX(super.device2TwipsX(x + nOriginX));
    }

    /** Convert a logical Y (pixel) coordinate to a fractional target device position.
     * @return target device Y coordinate */
    private double targetPositionY(double y)
    {
	return dc.twips2DeviceY(super.device2TwipsY(y + nOriginY));
    }

    /** Get a pixel count for a horizontal displacement.
     * @param x  leftmost coordinate of the rectangle to measure
     * @param cx width of the rectangle to measure
     * @return width of rectangle in rounded target device pixels
     */
    private int targetWidth(int x, int cx)
    {
	// The width is the difference of two rounded edges, not a rounded width, so shapes that share
	// an edge stay joined without gaps.
	int nTarget = targetPixelX(x + cx) - targetPixelX(x);
	// ensure width of at least one pixel for positive non-zero width
	return cx > 0 && nTarget < 1? 1: nTarget;
    }

    /** Get a pixel count for a vertical displacement.
     * @param y  topmost coordinate of the rectangle to measure
     * @param cy height of the rectangle to measure
     * @return height of rectangle in rounded target device pixels
     */
    private int targetHeight(int y, int cy)
    {
	int nTarget = targetPixelY(y + cy) - targetPixelY(y);
	// ensure height of at least one pixel for positive non-zero height
	return cy > 0 && nTarget < 1? 1: nTarget;
    }

    /** Get a proportional displacement in the horizontal direction.
     * @param x  leftmost coordinate of the rectangle to measure
     * @param cx width of the rectangle to measure
     * @return true (fractional) width of the rectangle in target device units
     */
    private double targetDeltaX(double x, double cx)
    {
	// Kept fractional, so the pie slice methods get sub-pixel sizes.
	return targetPositionX(x + cx) - targetPositionX(x);
    }

    /** Get a proportional displacement in the vertical direction.
     * @param y  topmost coordinate of the rectangle to measure
     * @param cy height of the rectangle to measure
     * @return true (fractional) height of the rectangle in target device units
     */
    private double targetDeltaY(double y, double cy)
    {
	return targetPositionY(y + cy) - targetPositionY(y);
    }
    
    /**
     * @param x Left edge in logical units
     * @param y Top edge in logical units
     * @param nWidth Width in logical units
     * @param nHeight Height in logical units
     *
     * Fill in a rectangular area of the target device.
     */
    public void fillRect(int x, int y, int nWidth, int nHeight) {
        // The saved brush is pushed to the target before each fill, because other users of the
        // target may have changed it.
        applyFill();
        dc.fillRect(targetPixelX(x), targetPixelY(y),
		    targetWidth(x, nWidth), targetHeight(y, nHeight));
    }
    
    /**
     * @param x0 Left edge in logical units
     * @param y0 Top edge in logical units
     * @param x1 Right edge in logical units
     * @param y1 Bottom edge in logical units
     * @param arc_w Horizontal arc width
     * @param arc_h Vertical arc width
     *
     * Fill in a rounded rectangular area of the target device.
     */
    public void fillRect(int x0, int y0, int x1, int y1, int arc_w, int arc_h) {
        applyFill();
        // This overload passes the corners through as corners, not as width and height, and the
        // arc sizes go to the target unscaled.
        dc.fillRect(targetPixelX(x0), targetPixelY(y0),
	     targetPixelX(x1), targetPixelY(y1), arc_w, arc_h);
    }
    
    /**
     * @param x Left edge in logical units
     * @param y Top edge in logical units
     * @param nWidth Width in logical units
     * @param nHeight Height in logical units
     *
     * Stroke the outline of a rectangular area with the target device pen.
     */
    public void frameRect(int x, int y, int nWidth, int nHeight) {
        applyPen();
        dc.frameRect(targetPixelX(x), targetPixelY(y),
	     targetWidth(x, nWidth), targetHeight(y, nHeight));
    }
    
    /**
     * @param nWidth Width in logical units
     * @param nHeight Height in logical units
     *
     * Fill in a rectangular area with the target device brush and pen.
     */
    public void rectangle(int x, int y, int nWidth, int nHeight) {
        applyFill();
        applyPen();
        dc.rectangle(targetPixelX(x), targetPixelY(y),
	   targetWidth(x, nWidth), targetHeight(y, nHeight));
    }

    /**
     * @param cx Displacement in X direction
     * @param cy Displacement in Y direction
     *
     * Move the pseudo-origin.
     */
    public void translate(int cx, int cy) {
        // Only the offset used by this class's conversions changes; the target device's own
        // transform is left as it is.
        nOriginX += cx;
        nOriginY += cy;
    }
    
    /**
     * @param x Left edge in logical units
     * @param y Top edge in logical units
     * @param nWidth Width in logical units
     * @param nHeight Height in logical units
     * @param nStartAngle Start angle of arc (Java degrees)
     * @param nArcAngle Size of arc (Java degrees)
     *
     * Fill in a pie slice in the target device brush color.
     */
    public void fillArc(int x, int y, int nWidth, int nHeight,
			int nStartAngle, int nArcAngle) {
        applyFill();
        dc.fillArc(targetPixelX(x), targetPixelY(y),
	   targetWidth(x, nWidth), targetHeight(y, nHeight),
	   nStartAngle, nArcAngle);
    }

    /**
     * @param x Left edge in logical units
     * @param y Top edge in logical units
     * @param nWidth Width in logical units
     * @param nHeight Height in logical units
     * @param nStartAngle Start angle of arc (Java degrees)
     * @param nArcAngle Size of arc (Java degrees)
     *
     * Stroke the outline of a pie slice with the target device pen.
     */
    public void frameArc(int x, int y, int nWidth, int nHeight,
			 int nStartAngle, int nArcAngle) {
        applyPen();
        dc.frameArc(targetPixelX(x), targetPixelY(y),
	    targetWidth(x, nWidth), targetHeight(y, nHeight),
	    nStartAngle, nArcAngle);
    }

    /**
     * @param x Left edge in logical units
     * @param y Top edge in logical units
     * @param nWidth Width in logical units
     * @param nHeight Height in logical units
     * @param nStartAngle Start angle of arc (Java degrees)
     * @param nArcAngle Size of arc (Java degrees)
     *
     * Fill in and stroke the outline of a pie slice with the
     * target device brush and pen.
     */
    public void arc(int x, int y, int nWidth, int nHeight,
		    int nStartAngle, int nArcAngle) {
        applyFill();
        applyPen();
        dc.arc(targetPixelX(x), targetPixelY(y),
	   targetWidth(x, nWidth), targetHeight(y, nHeight),
	   nStartAngle, nArcAngle);
    }
    
    /**
     * @param x Left edge in logical units
     * @param y Top edge in logical units
     * @param nWidth Width in logical units
     * @param nHeight Height in logical units
     *
     * Fill in an ellipse in the target device brush color.
     */
    public void fillOval(int x, int y, int nWidth, int nHeight) {
        applyFill();
        dc.fillOval(targetPixelX(x), targetPixelY(y),
	   targetWidth(x, nWidth), targetHeight(y, nHeight));
    }

    /**
     * @param x Left edge in logical units
     * @param y Top edge in logical units
     * @param nWidth Width in logical units
     * @param nHeight Height in logical units
     *
     * Stroke the outline of an ellipse with the target device pen.
     */
    public void frameOval(int x, int y, int nWidth, int nHeight) {
        applyPen();
        dc.frameOval(targetPixelX(x), targetPixelY(y),
	     targetWidth(x, nWidth), targetHeight(y, nHeight));
    }

    /**
     * @param x Left edge in logical units
     * @param y Top edge in logical units
     * @param nWidth Width in logical units
     * @param nHeight Height in logical units
     *
     * Fill in and stroke the outline of an ellipse with the
     * target device brush and pen.
     */
    public void oval(int x, int y, int nWidth, int nHeight) {
        applyFill();
        applyPen();
        dc.oval(targetPixelX(x), targetPixelY(y),
	    targetWidth(x, nWidth), targetHeight(y, nHeight));
    }

    /**
     * @param nX Left edge in logical units
     * @param nY Top edge in logical units
     * @param nWidth Width in logical units
     * @param nHeight Height in logical units
     *
     * Set a rectangular clip area in the target device. */
    public void setClipRect(int nX, int nY, int nWidth, int nHeight) {
        dc.setClipRect(targetPixelX(nX), targetPixelY(nY),
	   targetWidth(nX, nWidth), targetHeight(nY, nHeight));
    }

    /**
     * @param r target device rectangle
     * @return mapped to logical coordinates
     */
    private MutableBounds toLogicalBounds(MutableBounds r) {
	MutableBounds result = new MutableBounds();
	// The origin is subtracted after the conversion, which makes this the inverse of the origin
	// shift in targetPositionX().
	result.x = super.twips2DeviceX(dc.device2TwipsX(r.x)) - nOriginX;
	result.y = super.twips2DeviceY(dc.device2TwipsY(r.y)) - nOriginY;
	result.width = super.twips2DeviceX(dc.device2TwipsX(r.width));
	result.height = super.twips2DeviceY(dc.device2TwipsY(r.height));
	return result;
    }

    /** Get the bounds of the current clip area of the target device.
     *
     * @return a bounding rectangle in logical coordinates
     */
    public MutableBounds getClipBounds() {
	return toLogicalBounds(dc.getClipBounds());
    }

    /** Remember current clip area for later restoration.
     * 
     * Push the clip area on the stack so we can restore it with 
     * restoreClipArea().
     */
    public void saveClipArea() {
      dc.saveClipArea();
    }
    
    /** Restore the last clip area that we saved. */
    public void restoreClipArea() {
      dc.restoreClipArea();
    }

    /** Convert logical x coordinates to rounded target device pixel positions.
     * @param xPoints logical x coordinate array
     * @return an array of target device x coordinates
     */
    private int[] targetXArray(int[] xPoints)
    {
	// Every element of the input array is converted, whatever point count the caller passes
	// alongside.
	int[] targetPoints = new int[xPoints.length];
	for (int i = 0; i < xPoints.length; i++)
	    targetPoints[i] = targetPixelX(xPoints[i]);
	return targetPoints;
    }

    /** Convert logical y coordinates to rounded target device pixel positions.
     * @param yPoints logical y coordinate array
     * @return an array of target device y coordinates
     */
    private int[] targetYArray(int[] yPoints)
    {
	int[] targetPoints = new int[yPoints.length];
	for (int i = 0; i < yPoints.length; i++)
	    targetPoints [i] = targetPixelY(yPoints[i]);
	return targetPoints;
    }

    /**
     * @param xPoints Array of X values in logical units
     * @param yPoints Array of Y values in logical units
     * @param nPoints Number of points
     * @param nType Fill rule
     *
     * Fill in a closed polygon on the target device, using the
     * target brush.
     */
    public void fillPolygon(int[] xPoints, int[] yPoints,
			    int nPoints, int nType) {
        applyFill();
        dc.fillPolygon(targetXArray(xPoints), targetYArray(yPoints),
	       nPoints, nType);
    }

    /**
     * @param xPoints Array of X values in logical units
     * @param yPoints Array of Y values in logical units
     * @param nPoints Number of points
     *
     * Stroke a line through an array of linear points.
     */
    public void polyLine(int[] xPoints, int[] yPoints, int nPoints) {
        applyPen();
        dc.polyLine(targetXArray(xPoints), targetYArray(yPoints),
	       nPoints);
    }

    /**
     * @param xPoints Array of X values in logical units
     * @param yPoints Array of Y values in logical units
     * @param nPoints Number of points
     *
     * Fill in and stroke the outline of a closed polygon
     * on the target device, using the target brush and pen.
     */
    public void polygon(int[] xPoints, int[] yPoints, int nPoints) {
        applyFill();
        applyPen();
        dc.polygon(targetXArray(xPoints), targetYArray(yPoints), nPoints);
    }

    /** Get a polygon in target device units that corresponds to the logical one
     * passed in.
     *
     * @param p  polygon in logical units
     * @return a new polygon in target device units
     */
    private Polygon targetPolygon(Polygon p)
    {
	Polygon result = new Polygon();
	// A new polygon is built, so the caller's logical polygon is left unchanged.
	result.npoints = p.npoints;
	result.xpoints = targetXArray(p.xpoints);
	result.ypoints = targetYArray(p.ypoints);
	return result;
    }

    /** Fill in a closed polygon on the target device, using the
     * target brush. */
    public void fillPolygon(Polygon p) {
      applyFill();
      dc.fillPolygon(targetPolygon(p));
    }

    /** Stroke the outline of a polygon on the target device */
    public void framePolygon(Polygon p) {
      applyPen();
      dc.framePolygon(targetPolygon(p));
    }

    /** Fill in and stroke the outline of a closed polygon
     * on the target device, using the target brush and pen.
     * @param p  the polygon in logical units
     */
    public void polygon(Polygon p) {
        applyFill();
        applyPen();
        dc.polygon(targetPolygon(p));
    }

    /** Stroke a line with the target pen.
     * @param nX1 starting x position in logical units
     * @param nY1 starting y position in logical units
     * @param nX2 ending x position in logical units
     * @param nY2 ending y position in logical units
     */
    public void line(int nX1, int nY1, int nX2, int nY2) {
        applyPen();
        dc.line(targetPixelX(nX1), targetPixelY(nY1),
	    targetPixelX(nX2), targetPixelY(nY2));
    }

    /** Copy a rectangular area within the target device.
     * @param nX is left edge in logical units
     * @param nY is top edge in logical units
     * @param nWidth is width in logical units
     * @param nHeight is height in logical units
     * @param nDestX is the X position of the destination
     *        in logical units
     * @param nDestY is the Y position of the destination
     *        in logical units
     */
    public void copyArea(int nX, int nY, int nWidth, int nHeight,
			 int nDestX, int nDestY) {
        dc.copyArea(targetPixelX(nX), targetPixelY(nY),
		    targetWidth(nX, nWidth), targetHeight(nY, nHeight),
		    targetPixelX(nDestX), targetPixelY(nDestY));
    }

    /**
     * Return the device graphics object on which stuff is ultimately
     * rendered.
     */
    public Object getGraphics() {
        // This class does not hold any such object.
        return null;
    }

    //--------------------------------------------------------------------
    //  DRAWING METHODS
    //--------------------------------------------------------------------

    /** Get a shared (or new) character-width array of at least the indicated length.
     * @param nChars count of characters needed in the array
     * @return an array of that length for use in computing readjusted widths of text
     */
    private int[] charWidths(int nChars)
    {
	// The array is shared and only ever grows, so it can be longer than nChars; callers use only
	// the first nChars entries.
	if (charWidths == null || charWidths.length < nChars)
	    charWidths = new int[nChars];
	return charWidths;
    }

    /** Get the method provider for character and BiDi class queries.
     * @return the provider for this locale's character class queries.
     */
    TextLayoutInfo textLayoutInfo()
    {
	// The layout provider is cached and fetched again only when the group's UI locale changes.
	if (textLayout == null || textLayoutKey != getGroup().getUILocale())
	    {
		textLayoutKey = getGroup().getUILocale();
		textLayout = TextLayoutInfo.getTextLayoutInfo(textLayoutKey);
	    }
	return textLayout;
    }

    /** Compute class information for the possible special characters.
     * @param data chars to be analyzed
     * @param start starting index of chars in the array
     * @param count number of chars to analyze
     * @return false if the text is too short or needs contextual substitution,
     * in which case it should be drawn intact.
     */
    private boolean analyzeText(char[] data, int start, int count)
    {
	// A single character has nothing to spread widths over, so it is always drawn intact.
	if (count <= 1)
	    return false;
	TextBuffer buffer = new TextBuffer(data, start, count);
	charFlags = textLayoutInfo().getTextLayoutInfo(null, buffer);
	specialCount = 0;
	for (int i = 0; i < charFlags.length; i++)
	    {
		// if string has contextual substitution, give up immediately
		if ((charFlags[i] & 0x10000000) != 0)
		    {
			// Clearing the flags here makes isSpecialA() and isSpecialB() return false for the
			// next string as well.
			charFlags = null;
			specialCount = 0;
			return false;
		    }
		if ((charFlags[i] & 0x200000) != 0)
		    specialCount++;
		else if ((charFlags[i] & 0x400000) != 0)
		    specialCount++;
	    }
	// With no special characters the flags are dropped, and every character then takes part in
	// spacing.
	if (specialCount == 0)
	    charFlags = null;
	return true;
    }

    /** Find class information for a particular character index we requested.
     * @param i index into the string we requested and analyzeText() processed
     * @return whether that character has the first special flag (given no width of its own)
     */
    private boolean isSpecialA(int i)
    {
	// Null flags mean no character is special.
	return charFlags != null && (charFlags[i] & 0x200000) != 0;
    }

    /** Find class information for a particular character index we requested.
     * @param i index into the string we requested and analyzeText() processed
     * @return whether that character has the second special flag (drawn together with the preceding chars)
     */
    private boolean isSpecialB(int i)
    {
	return charFlags != null && (charFlags[i] & 0x400000) != 0;
    }

    /**
     * @param data Text to print
     * @param start Index of starting character
     * @param count Number of characters
     * @param x X position in logical units at which to draw the text
     * @param y Y position in logical units at which to draw the text.
     *
     * Draw horizontal text.
     */
    public void drawText(char[] data, int start, int count, int x, int y)
    {
	// Both positions go to target pixels here; from now on x and y are device pixels.
	x = targetPixelX(x);
	y = targetPixelY(y);
	if (count <= 1)
	    {
		dc.drawText(data, start, count, x, y);
		return;
	    }
	// iff no adjustment is needed in this string, pass it straight through
	int width = device2DrawX(getTextWidth(data, start, count));
	int innerWidth = dc.getTextWidth(data, start, count);
	if (width == innerWidth)
	    {
		dc.drawText(data, start, count, x, y);
		return;
	    }
	int adjust, diff = width - innerWidth;
	// don't adjust text needing contextual substitution
	if (analyzeText(data, start, count) && count - specialCount - 1 > 0)
	    {
		int[] widths = charWidths(count);
		// obtain the widths drawText() should use when drawing distinct chars
		int pixsInString = 0;
		for (int i = 0; i < count; i++)
		    {
			// adjust non-special characters individually
			widths[i] = isSpecialA(i)? 0: dc.getTextWidth(data[start + i]);
			pixsInString += widths[i];
		    }
		// evenly spread-out width adjustments over the whole string
		diff = width - pixsInString;
		// For example, width 100 and measured 90 across 6 plain characters gives 10 / 5 = 2;
		// adding 2 to all 6 makes 102, leaving diff = -2.
		adjust = (width - pixsInString) / (count - specialCount - 1);
		if (adjust != 0)
		    {
			pixsInString = 0;
			for (int i = 0; i < count; i++)
			    {
				widths[i] += isSpecialA(i)? 0: adjust;
				pixsInString += widths[i];
			    }
			diff = width - pixsInString;
		    }
		if (diff != 0)
		    {
			// additional unused distance should be spread out as much as possible
			int increments = (count - specialCount - 1) / Math.abs(diff);
			for (int i = 0; i < count; i += increments)
			    if (!isSpecialA(i))
				{
				    if (diff < 0)
					{
					    --widths[i];
					    ++diff;
					}
				    else
					{
					    ++widths[i];
					    --diff;
					}
				    if (diff == 0)
					break;
				}
			// Whatever the stride loop did not absorb is taken from the end of the string, one
			// pixel per character.
			if (diff != 0)
			    for (int i = count - 1; i >= 0; i--)
				if (!isSpecialA(i))
				    {
					if (diff < 0)
					    {
						--widths[i];
						++diff;
					    }
					else
					    {
						++widths[i];
						--diff;
					    }
					if (diff == 0)
					    break;
				    }
		    }
		// now the chars can be drawn singly at intervals specified by the widths
		int i = 0;
		while (i < count)
		    {
			// A character with the second special flag is drawn in one call together with the two
			// characters before it, and the pen advances by those two widths.
			if (specialCount > 0 && i < count - 2 && isSpecialB(i + 2))
			    {
				dc.drawText(data, start, 3, x, y);
				start += 3;
				x += widths[i] + widths[i + 1];
				i += 3;
			    }
			else if (specialCount > 0 && i < count - 1 && isSpecialB(i + 1))
			    {
				dc.drawText(data, start, 2, x, y);
				start += 2;
				x += widths[i];
				i += 2;
			    }
			else
			    {
				dc.drawText(data, start, 1, x, y);
				start++;
				x += widths[i];
				i++;
			    }
		    }
	    }
	else
	    dc.drawText(data, start, count, x, y);
    }

    /** Draw text at a rotation angle.
     *
     * @param data Text to print
     * @param start Index of starting character
     * @param count Number of characters
     * @param centerX X position in logical units at which to draw the text
     * @param centerY Y position in logical units at which to draw the text.
     * @param angle Amount of rotation to apply
     */
    public void drawText(char[] data, int start, int count,
			 int centerX, int centerY, double angle)
    {
	int x = targetPixelX(centerX);
	int y = targetPixelY(centerY);
	// only text rotated by exactly +/- PI/2 gets width adjustment
	if (count <= 1 || Math.PI/2 != Math.abs(angle))
	    {
		dc.drawText(data, start, count, x, y, angle);
		return;
	    }
	// Type 3 is used for a positive quarter turn and type 2 for a negative one; dirFactor below
	// depends on this choice.
	byte type = (byte)( angle >= 0? 3: 2 );
	int width = device2DrawX(getTextWidthWithRotation(data, start, count, type));
	int innerWidth = dc.getTextWidthWithRotation(data, start, count, type);
	if (width == innerWidth)
	    {
		dc.drawText(data, start, count, x, y, angle);
		return;
	    }
	int diff = width - innerWidth;
	// don't adjust text needing contextual substitution
	if (analyzeText(data, start, count) && count - specialCount - 1 > 0)
	    {
		int[] widths = charWidths(count);
		// obtain the widths drawText() should use when drawing distinct chars
		int pixsInString = 0;
		for (int i = 0; i < count; i++)
		    {
			// adjust non-special characters individually
			widths[i] = isSpecialA(i)? 0: dc.getTextWidth(data[start + i]);
			pixsInString += widths[i];
		    }
		// evenly spread-out width adjustments over the whole string
		diff = width - pixsInString;
		int adjust = (width - pixsInString) / (count - specialCount - 1);
		if (adjust != 0)
		    {
			pixsInString = 0;
			// Unlike the horizontal case, the last character does not get the even adjustment; its
			// width is added back on the next line.
			for (int i = 0; i < count - 1; i++)
			    {
				widths[i] += isSpecialA(i)? 0: adjust;
				pixsInString += widths[i];
			    }
			diff = width - (pixsInString + widths[count - 1]);
		    }
		if (diff != 0)
		    {
			// additional unused distance should be spread out as much as possible
			int increments = (count - specialCount - 1) / Math.abs(diff);
			for (int i = 0; i < count; i += increments)
			    if (!isSpecialA(i))
				{
				    if (diff < 0)
					{
					    --widths[i];
					    ++diff;
					}
				    else
					{
					    ++widths[i];
					    --diff;
					}
				    if (diff == 0)
					break;
				}
			if (diff != 0)
			    for (int i = count - 1; i >= 0; i--)
				if (!isSpecialA(i))
				    {
					if (diff < 0)
					    {
						--widths[i];
						++diff;
					    }
					else
					    {
						++widths[i];
						--diff;
					    }
					if (diff == 0)
					    break;
				    }
		    }
		// now the chars can be drawn singly at intervals specified by the widths
		int i = 0;
		// Rotated text runs along y: downward for type 3 and upward for type 2.
		byte dirFactor = (byte)( type != 2? +1: -1 );
		while (i < count)
		    {
			if (specialCount > 0 && i < count - 2 && isSpecialB(i + 2))
			    {
				dc.drawText(data, start, 3, x, y, angle);
				start += 3;
				y += dirFactor*(widths[i] + widths[i + 1]);
				i += 3;
			    }
			else if (specialCount > 0 && i < count - 1 && isSpecialB(i + 1))
			    {
				dc.drawText(data, start, 2, x, y, angle);
				start += 2;
				y += dirFactor*widths[i];
				i += 2;
			    }
			else
			    {
				dc.drawText(data, start, 1, x, y, angle);
				start++;
				y += dirFactor*widths[i];
				i++;
			    }
		    }
	    }
	else
	    dc.drawText(data, start, count, x, y, angle);
    }

    /**
     * @return average character width of the current font, scaled for the
     * target device.
     */
    public int getAverageCharWidth() {
        assert dc != null;
        return scaledX(bufferDc.getAverageCharWidth());
    }

    public int getTextWidth (String nStr) {
      return scaledX(bufferDc.getTextWidth(nStr));
    }

    public int getTextWidth (char data[],int start,int count)throws ArrayIndexOutOfBoundsException {
      return scaledX(bufferDc.getTextWidth(data, start, count));
    }

    public int getTextWidth (char nChar) {
      return scaledX(bufferDc.getTextWidth(nChar));
    }

    public int getTextHeight () {
      return scaledY(bufferDc.getTextHeight());
    }
    public int getTextAscent () {
      return scaledY(bufferDc.getTextAscent());
    }
    public int getLeading () {
      return scaledY(bufferDc.getLeading());
    }
    public int getTextDescent () {
      return scaledY(bufferDc.getTextDescent());
    }

    /** Set the font to use in rendering subsequent text.
     * 
     * @param nFont Font to use
     */
    public void setFont(Font2 nFont) {
        super.setFont(nFont);
        dc.setFont(nFont);
        bufferDc.setFont(nFont);
    }
    /** Does nothing in this context.
     * 
     * @param nFont font
     * @param nShpDev font size value
     * @param nColor color index
     */
    public void setFnt(Font2 nFont, int nShpDev, int nColor) {}

    /** Route for scaling computed horizontal values for target device. */
    private int scaledX(int twips)
    {return round(fScaleX*twips);}

    /** Route for scaling computed vertical values for target device. */
    private int scaledY(int twips)
    {return round(fScaleY*twips);}

    public int getTextWidthWithRotation (char data[],int start,int count, int type)throws ArrayIndexOutOfBoundsException {
      return scaledX(bufferDc.getTextWidthWithRotation(data, start, count, type));
    }

    /**
     * Release the device contexts.
     */
    public void dispose() {
        // Only the measuring context is disposed here; the target belongs to whoever passed it to
        // setDC().
        super.dispose();
        if (dc != null) {
            dc = null;
        }
        if (bufferDc != null) {
            bufferDc.dispose();
            bufferDc = null;
        }
    }

    /** Indicate whether printing is being done.
     * @return whether the target device is printing
     */
    public boolean isPrinting()
    {
	return dc.isPrinting();
    }

    /** Indicate whether rotated text may be drawn by this context
     * @return true if can rotate text
     */
    public boolean canRotateText()
    {
	return dc.canRotateText();
    }

    /** Get the current linear transform of the target device.
     * @return the target device's transform
     */
    public Transform getTransform()
    {
	return dc.getTransform();
    }

    /** Set or change the linear transform to apply to this context's type and shapes.
     * @param t transformation to apply to objects drawn
     * @return the transform to be restored later
     */
    public Transform setTransform(Transform t)
    {
	return dc.setTransform(t);
    }

    /** Get the opacity to apply when rendering objects. */
    public float getOpacity()
    {
	return dc.getOpacity();
    }

    /** Set the opacity to use for rendering objects.
     * @param opacity new opacity
     * @return original opacity
     */
    public float setOpacity(float opacity)
    {
	return dc.setOpacity(opacity);
    }

    /** Get the method of edge smoothing to use on displays. */
    public short getAntialiasing()
    {
	return dc.getAntialiasing();
    }

    /** Set the method of edge smoothing to use on displays.
     * @param mode the new mode
     * @return the previous mode used to restore the smoothing later
     */
    public short setAntialiasing(short mode)
    {
	return dc.setAntialiasing(mode);
    }

    /**
     * @param x Left edge in logical units
     * @param y Top edge
     * @param nWidth Width
     * @param nHeight Height
     * @param nStartAngle Start angle of arc
     * @param nArcAngle Size of arc
     *
     * Fill in a pie slice.
     */
    public void fillPieSlice(double x, double y, double nWidth, double nHeight,
			     double nStartAngle, double nArcAngle) {
        applyFill();
        dc.fillPieSlice(targetPositionX(x), targetPositionY(y),
		 targetDeltaX(x, nWidth), targetDeltaY(y, nHeight),
		 nStartAngle, nArcAngle);
    }

    /**
     * @param x Left edge in logical units
     * @param y Top edge
     * @param nWidth Width
     * @param nHeight Height
     * @param nStartAngle Start angle of arc
     * @param nArcAngle Size of arc
     *
     * Stroke the outline of a pie slice.
     */
    public void framePieSlice(double x, double y, double nWidth, double nHeight,
			 double nStartAngle, double nArcAngle) {
        applyPen();
        dc.framePieSlice(targetPositionX(x), targetPositionY(y),
		 targetDeltaX(x, nWidth), targetDeltaY(y, nHeight),
		 nStartAngle, nArcAngle);
    }

    /**
     * @param x Left edge in logical units
     * @param y Top edge
     * @param nWidth Width
     * @param nHeight Height
     * @param nStartAngle Start angle of arc
     * @param nArcAngle Size of arc
     *
     * Fill in and stroke the outline of a pie slice.
     */
    public void pieSlice(double x, double y, double nWidth, double nHeight,
			 double nStartAngle, double nArcAngle) {
        applyFill();
        applyPen();
        dc.pieSlice(targetPositionX(x), targetPositionY(y),
		 targetDeltaX(x, nWidth), targetDeltaY(y, nHeight),
		 nStartAngle, nArcAngle);
    }

    public void drawImage(ImageSource image, ImageObserver observer) {
        if (image.getImage() != null)
            drawImage(new Image2(image.getImage()), observer);
    }

    public void drawShape(Shape3 shp, ImageObserver observer) {
    }

    public void fillShape(Shape3 shp, ImageObserver observer) {
    }
    
    public void drawImage(Image2 nImage, ImageObserver nObserver) {
        dc.drawImage(nImage, new ImageObserver(targetPixelX(nObserver.left), targetPixelY(nObserver.top),
                targetPixelX(nObserver.right), targetPixelY(nObserver.bottom)));
    }

    /** Draw an icon at the designated point in logical units.
     * 
     * @param icon the icon object to draw
     * @param x pixel coordinate
     * @param y pixel coordinate
     */
    public void drawIcon(Icon icon, int x, int y)
    {
	assert false;//should never be called
    }

    /**
     * Get the offset to position the main coordinate at the left edge
     * of a line.
     */
    public int getLineOffsetX(LineStyle ls) {
	// if thickness is an even number of device pixels, no offset is needed
	int nWeight = twips2DrawX(ls.getWeight());
	// For example, a weight of 3 device pixels, or of 0, gives a shift of one device pixel in
	// logical units; a weight of 2 gives no shift.
	return nWeight > 0 && nWeight % 2 == 0? 0: nPixelX;
    }
    public int getLineOffsetY(LineStyle ls) {
	int nWeight = twips2DrawY(ls.getWeight());
	return nWeight > 0 && nWeight % 2 == 0? 0: nPixelY;
    }

    /**
     * @return the percent of the text height for the font, scaled for the target device;
     */
    public int getPercentOfTextHeight(int nPer, boolean bRound) {
        // The percentage is taken at 96 and then scaled, the same way as the other text metrics.
        return scaledY(scale(bufferDc.getTextHeight(), nPer, bRound));
    }

    /**
     * @return the percent of the text ascent for the font, scaled for the target device;
     */
    public int getPercentOfTextAscent(int nPer, boolean bRound) {
        return scaledY(scale(bufferDc.getTextAscent(), nPer, bRound));
    }

    /** Snap a logical coordinate to the target device pixel grid, relative to the origin.
     *
     * @param x x or y coordinate in logical units
     */
    private int offsetX(int x)
    {return draw2DeviceX(targetPixelX(x)) - nOriginX;}
    private int offsetY(int y)
    {return draw2DeviceY(targetPixelY(y)) - nOriginY;}

    /**
     * @param nDir=±1
     * @return x or y coordinate of the center of a shape
     */
    public int getCenterX(int nX, int nWidth, boolean round, int nDir) {
      // Uses the snapped width, so the centre falls on the same pixel grid as the drawn shape.
      int h = targetWidth(nX, nWidth);
      h = round? round(h/2.0): h/2;
      // With nDir = -1 this walks back from the snapped start, which is how getLeftFromCenter()
      // and getTopFromCenter() reuse it.
      return offsetX(nX) + nDir*draw2DeviceX(h);
    }
    public int getCenterY(int nY, int nHeight, boolean round, int nDir) {
      int h = targetHeight(nY, nHeight);
      h = round? round(h/2.0): h/2;
      return offsetY(nY) + nDir*draw2DeviceY(h);
    }

    public int getCenterX(int nX, int nWidth, boolean round) {
      return getCenterX(nX, nWidth, round, +1);
    }

    public int getCenterY(int nY, int nHeight, boolean round) {
      return getCenterY(nY, nHeight, round, +1);
    }
    public int getLeftFromCenter(int nX, int nWidth, boolean round) {
      return getCenterX(nX, nWidth, round, -1);
    }
    public int getTopFromCenter(int nY, int nHeight, boolean round) {
      return getCenterY(nY, nHeight, round, -1);
    }

    /**
     * @return the target device point coordinate that corresponds to the twips coordinate passed in.
     */
    public int twips2DrawX(int nTwipsX) {
        return dc.twips2DeviceX(nTwipsX);
    }
    public int twips2DrawY(int nTwipsY) {
        return dc.twips2DeviceY(nTwipsY);
    }

    /**
     * @return the device point coordinate that corresponds to the <i>logical</i> coordinate passed in.
     */
    public double device2DrawX(double nDeviceX) {
        return dc.twips2DeviceX(super.device2TwipsX(nDeviceX));
    }
    public int device2DrawX(int nDeviceX) {
        return round(device2DrawX((double)nDeviceX));
    }

    /** Convert <i>display</i> coordinates to <i>logical device</i> coordinates.
     *  @return Long float as accurate as the scale can be represented.
     */
    public double draw2DeviceX(double dev)
    {return super.twips2DeviceX(dc.device2TwipsX(dev));}

    public int draw2DeviceX(int dev)
    {return dev != 1? round(draw2DeviceX((double)dev)): nPixelX;}

    public double draw2DeviceY(double dev)
    {return super.twips2DeviceY(dc.device2TwipsY(dev));}

    public int draw2DeviceY(int dev)
    {return dev != 1? round(draw2DeviceY((double)dev)): nPixelY;}

    /** Set a clip region to possibly non-rectangular shape.
     *
     * @param x array of boundary points
     * @param y array of boundary points
     * @param n number of boundary points
     */
    public void clip(int[] x, int[] y, int n)
    {
	// The points are passed to the target as they are, with no logical-to-device conversion.
	dc.clip(x, y, n);
    }
}
