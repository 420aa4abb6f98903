package app.geometry;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;

/**
 * A simple brush: pattern code (0 none, 1 solid, others hatched), fill colour and pattern colour.
 */
public class FillStyle extends Brush {
    public static final int PATTERN_NONE = 0;
    public static final int PATTERN_SOLID = 1;

    /**
     * Defaults to a solid fill.
     */
    private int pattern = PATTERN_SOLID;
    private int fillColor = 1;
    private int patternColor = 0;
    private boolean auto;

    public FillStyle() {
    }

    protected FillStyle(FillStyle src, CopyContext cx) {
        super(src, cx);
        // Fields are copied after the base part.
        copy(src);
    }

    public Copyable newInstance(CopyContext cx) {
        return new FillStyle(this, cx);
    }

    public void copy(CopySource src, CopyContext cx) {
        // The context is not used. A source that is not a FillStyle throws ClassCastException.
        copy((FillStyle) src);
    }

    public void copy(FillStyle other) {
        pattern = other.pattern;
        fillColor = other.fillColor;
        patternColor = other.patternColor;
        auto = other.auto;
    }

    public void set(int pattern, int fillColor, int patternColor, boolean auto) {
        this.pattern = pattern;
        this.fillColor = fillColor;
        this.patternColor = patternColor;
        this.auto = auto;
    }

    /** Sets the pattern code: 0 none, 1 solid, others hatched. */
    public void setPattern(int pattern) {
        this.pattern = pattern;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getPatternColor() {
        return patternColor;
    }

    public boolean isSolid() {
        return pattern == PATTERN_SOLID;
    }

    public void setSolid() {
        pattern = PATTERN_SOLID;
    }

    /**
     * Only the colours swap; the pattern code stays.
     */
    public void invert() {
        int color = fillColor;
        fillColor = patternColor;
        patternColor = color;
    }

    public boolean setFillColor(int color) {
        // Always assigns, and reports whether the value differed.
        boolean changed = fillColor != color;
        fillColor = color;
        return changed;
    }

    public boolean setPatternColor(int color) {
        boolean changed = patternColor != color;
        patternColor = color;
        return changed;
    }

    public boolean isHollow() {
        return pattern == PATTERN_NONE;
    }

    /** True for the hatched patterns, the codes above solid. */
    public boolean isPattern() {
        // Negative codes count as none of hollow, solid or pattern.
        return pattern > PATTERN_SOLID;
    }

    /** A simple brush has no gradients. */
    public boolean isGradient() {
        return false;
    }

    /** A simple brush has no textures. */
    public boolean isTexture() {
        return false;
    }

    /** A simple brush has no texture picture. */
    public Object getTexture() {
        return null;
    }

    public boolean equals(Object o) {
        if (!(o instanceof FillStyle)) {
            return false;
        }
        FillStyle f = (FillStyle) o;
        return pattern == f.pattern && fillColor == f.fillColor && patternColor == f.patternColor
                && auto == f.auto;
    }

    public int hashCode() {
        // auto is left out. Equal brushes still get equal hashes, since equality also needs these
        // three fields to match.
        return pattern ^ (fillColor << 8) ^ patternColor;
    }

    /** The pattern code: 0 none, 1 solid, others hatched. */
    public int getPattern() {
        return pattern;
    }
}
