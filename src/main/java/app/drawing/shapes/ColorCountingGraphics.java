package app.drawing.shapes;

import app.codec.LocaleContext;
import app.codec.TextBuffer;
import app.geometry.DrawingContext;
import app.geometry.Font2;
import app.geometry.Icon;
import app.geometry.Image2;
import app.geometry.ImageObserver;
import app.geometry.DataPoint;
import app.geometry.MutableBounds;
import app.geometry.Palette;
import app.geometry.Polygon;
import app.geometry.TextRuns;
import app.geometry.TextBlock;
import app.geometry.Transform;
import app.primitives.ColorSet;

/**
 * Class to count the colors in a graphics object.
 * Does not render anything.
 */
public class ColorCountingGraphics extends ShapeGraphics {
    public ColorCountingGraphics(LocaleContext ag) {
        super();
        init(null, null, null, false, ag);
        setPixelRes(96.0, 96.0);
    }

    public void setDoTextLayout(boolean doTextLayout) {
        this.doTextLayout = doTextLayout;
    }

    public boolean isDefaultInfo() {
        return true;
    }

    public void setCountColors(Palette palette) {
        if (palette == null)
            colors = null;
        else if (colors == null)
            colors = new ColorSet(null, true, false, false);
        else
            colors.clear();

        this.palette = palette;
    }

    public ColorSet getColors() {
        return colors;
    }

    public Palette getPalette() {
        return (palette != null) ? palette : super.getPalette();
    }

    /**
     * Stores the scaled height of the given font as the current font height.
     * @param font Font2 - font specification
     * @param height integer - the font height
     * @param flags int - font flags
     */
    public void setFnt(Font2 font, int height, int flags) {
        // store the param as the current font height
        fontHeight = getScaledFontHeight(font, height, flags);
    }

    public void setXORMode() {

    }

    public void setPaintMode() {

    }

    public void fillRect(int x, int y, int width, int height) {
        addFillColors();
    }

    public void clip(int[] xPoints, int[] yPoints, int nPoints) {

    }

    public void fillRect(int x, int y, int width, int height,
            int arcWidth, int arcHeight) {
        addFillColors();
    }

    public void frameRect(int x, int y, int width, int height) {
        addStrokeColors();
    }

    public void fillArc(int x, int y, int width, int height,
            int startAngle, int arcAngle) {
        addFillColors();
    }

    public void frameArc(int x, int y, int width, int height,
            int startAngle, int arcAngle) {
        addStrokeColors();
    }

    public void fillOval(int x, int y, int width, int height) {
        addFillColors();
    }

    public void frameOval(int x, int y, int width, int height) {
        addStrokeColors();
    }

    public void setClipRect(int x, int y, int width, int height) {
        m_clipBounds.x = x;
        m_clipBounds.y = y;
        m_clipBounds.width = width;
        m_clipBounds.height = height;
    }

    public MutableBounds getClipBounds() {
        return m_clipBounds;
    }

    public void saveClipArea() {

    }

    public void restoreClipArea() {

    }

    public void drawImage(Image2 image, ImageObserver observer) {

    }

    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints, int mode) {
        addFillColors();
    }

    public void polyLine(int[] xPoints, int[] yPoints, int nPoints) {
        addStrokeColors();
    }

    public void fillPolygon(Polygon polygon) {
        addFillColors();
    }

    public void framePolygon(Polygon polygon) {
        addStrokeColors();
    }

    public void drawIcon(Icon ico, int x, int y) {

    }

    public void line(int x1, int y1, int x2, int y2) {
        addStrokeColors();
    }

    public int getAverageCharWidth() {
        // description: returns an estimation of average character width of a font.
        // return: [integer] the estimation of the average character with of a font

        // return an estimation
        return (int) (0.5 * fontHeight);
    }

    public int getTextWidth(String s) {
        // description: returns an estimation of the width of a string.
        // parameter: s - - [String const] the intended string to search width to.
        // return: [integer] width of the string

        // return an estimation
        return (int) (s.length() * fontHeight * .5 + .5);
    }

    public int getTextWidth(char[] ca, int i, int j) {
        // description: returns an estimation of the width of characters of an array.
        // parameter: ca - - [char array] the intended array string to search width to.
        // parameter: i - - [integer] the starting position inside the array
        // parameter: j - - [integer] the number of characters

        // return an estimation
        return (int) (j * fontHeight * .5 + .5);
    }

    public int getTextWidth(char c) {
        // description: returns an estimation of the width of a character.
        // parameter: c - - [char] the intended character to search width to.
        // return: [integer] width of the character


        return (int) (.5 * fontHeight);
    }

    public int getTextHeight() {
        // description: returns the height of a font.
        // return: [integer] the height of the font specified

        // return an estimation
        return fontHeight;
    }

    public int getTextAscent() {
        // description: returns an estimation of the text ascent
        // return: [integer] the estimation of the text ascent value

        // return an estimation
        return fontHeight - getTextDescent();
    }

    public int getLeading() {
        // description: returns the text leading value
        // return: [integer] always returns 0

        return 0;
    }

    public void drawText(char[] ca, int i, int j, int x, int y) {
        // description: counts the text color; nothing is drawn.
        addTextColors();
    }

    public void drawText(char[] ca, int i, int j, int x, int y, double rotAngle) {
        // description: counts the text color; nothing is drawn.
        addTextColors();
    }

    private void addColor(int paletteIndex) {
        if (colors != null)
            colors.add(0xff000000 | palette.getRGB(paletteIndex));
    }

    private void addFillColors() {
        if (colors != null) {
            if (brush.isGradient() || brush.isTexture())
                setCountColors(null);
            else if (!brush.isHollow()) {
                addColor(brush.getFillColor());
                if (brush.isPattern())
                    addColor(brush.getPatternColor());
            }
        }
    }

    private void addStrokeColors() {
        if (colors != null && !pen.isNull())
            addColor(pen.getColor());
    }

    private void addTextColors() {
        if (colors != null)
            addColor(font.getColor().getIndex());
    }

    public void drawText(TextBuffer text, ImageObserver imageObserver, DataPoint offset) {
        if (doTextLayout)
            super.drawText(text, imageObserver, offset);
        else {
            imageObserver.set(0, 0, 1, 1);
            addTextColors();
        }
    }

    public void drawText(TextBuffer text, ImageObserver imageObserver, DataPoint alignment,
            long retrieve) {
        if (doTextLayout)
            super.drawText(text, imageObserver, alignment, retrieve);
        else {
            imageObserver.set(0, 0, 1, 1);
            addTextColors();
        }
    }

    public void drawText(TextBlock source, ImageObserver imageObserver, long retrieve) {
        if (doTextLayout)
            super.drawText(source, imageObserver, retrieve);
        else {
            imageObserver.set(0, 0, 1, 1);
            addTextColors();
        }
    }

    public void drawText(TextBuffer text, ImageObserver imageObserver,
            long alignment, TextRuns formats) {
        if (doTextLayout)
            super.drawText(text, imageObserver, alignment, formats);
        else {
            imageObserver.set(0, 0, 1, 1);
            addTextColors();
        }
    }

    public int getTextDescent() {
        // description: returns an estimation of the text descent
        // return: [integer] the estimation of the text descent value

        // return an estimation
        return (int) (.75 * fontHeight + .5);
    }

    public void copyArea(int x, int y, int width, int height, int dx, int dy) {

    }

    public DrawingContext createBufferedImageDC() {
        return null;
    }

    public Object getGraphics() {
        return null;
    }

    public Transform getTransform() {
        return null;
    }

    public Transform setTransform(Transform newTransform) {
        return null;
    }

    public float getOpacity() {
        return 1.0F;
    }

    public float setOpacity(float newOpacity) {
        return 1.0F;
    }

    public short getAntialiasing() {
        return 2;
    }

    public short setAntialiasing(short newMode) {
        return 2;
    }

    public int getTextWidthWithRotation(char[] dstBuf, int offset, int length, int nRot) {
        return getTextWidth(dstBuf, offset, length);
    }

    public void fillPieSlice(double xTopLeft, double yTopLeft, double width,
            double height, double startAngle, double arcAngle) {
        addFillColors();
    }

    public void framePieSlice(double xTopLeft, double yTopLeft, double width,
            double height, double startAngle, double arcAngle) {
        addStrokeColors();
    }

    public void drawImage(ImageSource imageAdapter, ImageObserver r) {

    }

    public void drawShape(Shape3 shapei, ImageObserver worldBounds) {

    }

    public void fillShape(Shape3 shapei, ImageObserver worldBounds) {

    }

    private ColorSet colors = null;
    private Palette palette = null;
    private boolean doTextLayout = true;
    /** font height used for estimating text metrics */
    private int fontHeight;
    private MutableBounds m_clipBounds = new MutableBounds(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
}
