package chart;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.ModelBase;
import app.drawing.shapes.PathData;
import app.geometry.FillStyle;

/**
 * The fill of a chart element: automatic (the colour the element takes in turn), none, solid
 * or patterned in a foreground and background palette index, or a gel frame (gradient or
 * picture) kept as drawing properties. Negative values of a series may be drawn inverted.
 */
public class Fill extends ModelBase {
    public static final short eAuto = 0, eNone = 1, eSolid = 2, ePattern = 3, eGelFrame = 4;

    /** The palette index of white, the automatic fill of the chart's own areas. */
    static final int kWhite = 9;

    ChartModel model;
    private short type;
    /**
     * The foreground starts at white, the background at palette index 0.
     */
    private int foreColor = kWhite;
    private int backColor;
    private int pattern;
    private boolean invertNegative;
    private PathData properties;

    Fill(ChartModel model) {
        this.model = model;
    }

    public Copyable newInstance(CopyContext context) {
        return new Fill(model);
    }

    public void copy(CopySource source, CopyContext context) {
        init((Fill) source);
    }

    /** Takes the settings of the other fill. */
    public void init(Fill f) {
        type = f.type;
        foreColor = f.foreColor;
        backColor = f.backColor;
        pattern = f.pattern;
        invertNegative = f.invertNegative;
        // The drawing properties become the same object as f's, so a change to one fill's gel
        // frame properties shows in the other.
        properties = f.properties;
        gradient = f.gradient;
    }

    /** Back to the default: none for drawn objects (objectDefaults), else automatic. */
    public void reset(boolean objectDefaults) {
        // Only the type, the inversion and the drawing properties are reset; colours, pattern and
        // gradient are left as they were.
        type = objectDefaults ? eNone : eAuto;
        invertNegative = false;
        properties = null;
    }

    public void delete() {
        setNone();
    }

    /**
     * An overload taking a Fill, not Object.equals; drawing properties count as equal only when
     * they are the same object.
     */
    public boolean equals(Fill f) {
        return type == f.type && foreColor == f.foreColor && backColor == f.backColor && pattern == f.pattern
            && invertNegative == f.invertNegative && properties == f.properties;
    }

    public boolean isAuto() {
        return type == eAuto;
    }

    public boolean isNone() {
        return type == eNone;
    }

    /** An empty fill lets what is behind show through. */
    public boolean isTransparent() {
        return type == eNone;
    }

    public boolean isSolid() {
        return type == eSolid;
    }

    public boolean isPattern() {
        return type == ePattern;
    }

    public boolean isGelFrame() {
        return type == eGelFrame;
    }

    public boolean isInvertNegative() {
        return invertNegative;
    }

    public void setAuto() {
        type = eAuto;
    }

    public void setNone() {
        type = eNone;
    }

    public void setSolid(int fore, int back) {
        type = eSolid;
        // A solid fill sets the background too, as the pattern fill does.
        foreColor = fore;
        backColor = back;
    }

    public void setPattern(int pattern, int fore, int back) {
        type = ePattern;
        this.pattern = pattern;
        foreColor = fore;
        backColor = back;
    }

    /** A gradient or picture fill; its settings are the drawing properties of getPropertyContainer. */
    public void setGelFrame() {
        type = eGelFrame;
    }

    public void setInvertNegative(boolean b) {
        invertNegative = b;
    }

    public int getPattern() {
        return pattern;
    }

    public int getForeColor() {
        return foreColor;
    }

    public int getForegroundColor() {
        return foreColor;
    }

    public int getBackColor() {
        return backColor;
    }

    public int getBackgroundColor() {
        return backColor;
    }

    /** The drawing properties of a gel frame, made when first asked for. */
    public PathData getPropertyContainer() {
        // Made on demand: a fill never asked for its properties keeps null, and two such fills
        // compare equal.
        if (properties == null)
            properties = new PathData();
        return properties;
    }

    /** The brush of an element whose fill is white when automatic (the chart and plot areas). */
    public FillStyle getBrush() {
        return getBrush(kWhite);
    }

    /**
     * The brush to paint with: an automatic fill takes the palette index autoIndex, no fill gives
     * a hollow brush, a gel frame is painted in its foreground colour.
     */
    public FillStyle getBrush(int autoIndex) {
        FillStyle brush = new FillStyle();
        switch (type) {
        case eAuto:
            // The automatic fill paints in autoIndex; its own colours are not used.
            brush.set(FillStyle.PATTERN_SOLID, autoIndex, 0, true);
            break;
        case eNone:
            brush.set(FillStyle.PATTERN_NONE, 0, 0, false);
            break;
        case ePattern:
            brush.set(pattern, foreColor, backColor, false);
            break;
        // Solid and gel frame fills both paint solid in their foreground and background colours.
        default:
            brush.set(FillStyle.PATTERN_SOLID, foreColor, backColor, false);
        }
        return brush;
    }

    /** A gel frame's gradient as DrawingML (a:gradFill), kept as a file gave it; null for none. */
    private String gradient;

    /** A fill of no chart (a drawn shape's), automatic. */
    public Fill() {
        // model stays null for a fill of no chart.
        this(null);
    }

    public String getGradientString() {
        return gradient;
    }

    public void setGradientString(String gradient) {
        this.gradient = gradient;
    }
}
