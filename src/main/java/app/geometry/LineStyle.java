package app.geometry;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;

/**
 * A simple pen: style code (1 solid, 3 dash, 6 dot, 7 dash-dot, 8 dash-dot-dot, 255 none),
 * colour and weight in twips (0 is a hairline of one device pixel).
 */
public class LineStyle extends Pen {
    public static final int STYLE_SOLID = 1;
    public static final int STYLE_NONE = 255;

    /**
     * A new pen is a solid hairline of colour 0 that is not automatic.
     */
    private int style = STYLE_SOLID;
    private int color = 0;
    private int weight = 0;
    private boolean auto;

    public LineStyle() {
    }

    protected LineStyle(LineStyle src, CopyContext cx) {
        super(src, cx);
        // Runs after super so the four line fields come from src.
        copyLine(src);
    }

    public Copyable newInstance(CopyContext cx) {
        return new LineStyle(this, cx);
    }

    public void copy(CopySource src, CopyContext cx) {
        copyLine((LineStyle) src);
    }

    public void copy(LineStyle other) {
        copyLine(other);
    }

    private void copyLine(LineStyle other) {
        style = other.style;
        color = other.color;
        weight = other.weight;
        auto = other.auto;
    }

    public void set(int style, int color, int weight, boolean auto) {
        this.style = style;
        this.color = color;
        this.weight = weight;
        this.auto = auto;
    }

    /** Throws a bad-argument error unless style is one of the codes above. */
    public static void checkStyle(short style) throws com.mirafen.CellException {
        switch (style) {
        case STYLE_SOLID:
        // Codes 3, 6, 7 and 8 are the dash and dot styles of the class comment; any other code
        // reaches throwBadArgument.
        case 3:
        case 6:
        case 7:
        case 8:
        case STYLE_NONE:
            return;
        default:
            app.codec.AdapterBase.throwBadArgument();
        }
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public boolean isAuto() {
        return auto;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    public boolean isNull() {
        return style == STYLE_NONE;
    }

    public boolean equals(LineStyle o) {
        return o != null && style == o.style && color == o.color && weight == o.weight && auto == o.auto;
    }

    public boolean equals(Object o) {
        return o instanceof LineStyle && equals((LineStyle) o);
    }

    public int hashCode() {
        // auto is left out of the hash, which still agrees with equals because equal styles share
        // the other three fields.
        return style ^ (color << 8) ^ (weight << 16);
    }

    /** The weight in EMUs (635 to the twip), as DrawingML writes a line's width. */
    public int getWidthEMUs() {
        return weight * 635;
    }

    public void setWidthEMUs(int emus) {
        // Integer division truncates, so 1000 EMUs becomes 1 twip and reads back as 635; only
        // multiples of 635 survive a round trip.
        weight = emus / 635;
    }
}
