package app.geometry;

import app.codec.CellStringException;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.FillSettings;
import app.codec.Guid;
import app.codec.ModelBase;
import app.drawing.shapes.FillFormat2;
import app.drawing.shapes.FillInfo;
import app.styles.CellStyle;

/**
 * Holds a fill pattern, its fill and pattern colors, an auto flag and
 * optional texture data (a texture name or pattern/texture bytes).
 * Fill colors are stored as <code>int</code>s.
 */

public class FillFormatHolder extends ModelBase implements FillSettings {
    /**
     * setAuto(true) also sets pattern 1, fill color 1 and pattern color 0.
     */
    public FillFormatHolder() {
        // starts as an automatic fill
        setAuto(true);
    }

    /**
     * The data constructor.
     *
     * @param type  the pattern type
     * @param foregroundColor value of foreground color
     * @param background    the value of background color
     * @param isAuto    true for an automatic fill
     */

    public FillFormatHolder(int type, int foregroundColor, int background, boolean isAuto) {
        set(type, foregroundColor, background, isAuto);
    }

    /**
     * Create a new instance of this type.
     */

    public Copyable newInstance(CopyContext copyContext) {
        return new FillFormatHolder();
    }

    /**
     * Copies the fields of the given source when it is a fill format holder.
     *
     * @param copyable      source Object for copy
     * @param copyContext instructions on how to do copy
     */

    public void copy(CopySource copyable, CopyContext copyContext) {
        // The cast needs a ModelBase; a ModelBase that is not a holder is ignored and
        // this holder stays unchanged.
        copy((ModelBase) copyable);
    }

    /**
     * A field copier.
     */

    public void copy(FillFormatHolder formatHolder) {
        fillColor = formatHolder.fillColor;
        patternColor = formatHolder.patternColor;
        pattern = formatHolder.pattern;
        auto = formatHolder.auto;
        // The texture data is shared, not cloned, so a byte array is the same object in both
        // holders.
        textureData = formatHolder.textureData;
    }

    /**
     * Copy of parameter <code>copyableObject</code> to this for
     * <code>instanceof</code> fill format.
     */

    public void copy(ModelBase copyableObject) {
        if (copyableObject instanceof FillFormatHolder)
            copy((FillFormatHolder)copyableObject);
    }

    private boolean arraysEqual(Object bytes1, Object bytes2) {
        if (bytes1 == bytes2) return true;
        boolean result = false;
        if (bytes1 != null && bytes2 != null) {
            // Byte arrays compare by content; values of any other type are equal only when
            // identical.
            if (bytes1 instanceof byte[] && bytes2 instanceof byte[]) {
                byte[] b1 = (byte[]) bytes1;
                byte[] b2 = (byte[]) bytes2;
                result = (b1.length == b2.length);
                if (result) {
                    for (int index = 0; index < b1.length; ++index)
                        if (b1[index] != b2[index]) {
                            result = false;
                            break;
                        }
                }
            }
        }
        return result;
    }

    private boolean stringsEqual(Object name1, Object name2) {
        if (name1 == name2) return true;
        boolean result = false;
        if (name1 != null && name2 != null
                && (name1 instanceof String) && (name2 instanceof String)) {
            result = name1.equals(name2);
        }
        return result;
    }

    private boolean textureDataEqual(Object name1, Object name2) {
        if (name1 == name2) return true;
        boolean result = false;
        if (name1 != null && name2 != null) {
            // The type of the first value decides: a String matches only another equal String,
            // anything else is compared only as byte arrays.
            if (name1 instanceof String)
                result = stringsEqual(name1, name2);
            else
                result = arraysEqual(name1, name2);
        }
        return result;
    }

    /**
     * Checks if all field values are same as current field values.
     *
     * @return 0 if all field values are same, otherwise 1
     * @param  formatHolder
     *                            the <code>FillFormatHolder</code>
     *                                                  to compare against
     * @param  context
     *                            for the two fill format objects.
     */

    public int compare(CopySource formatHolder, CopyContext context) {
        if (formatHolder == this) return 0;
        if (!(formatHolder instanceof FillFormatHolder)) return 1;
        FillFormatHolder other = (FillFormatHolder) formatHolder;
        // Returns 1 on any difference, so the result marks equality, not order.
        return ((fillColor != other.fillColor) ||
                (patternColor != other.patternColor) ||
                (pattern != other.pattern) ||
                (auto != other.auto) ||
                !textureDataEqual(textureData, other.textureData)) ? 1 : 0;
    }

    /**
     * Returns the fill <code>int</code> color value.
     *
     * @return  the fill <code>int</code> color value
     * @see     FillFormatHolder#setFillColor
     */
    public int getFillColor() {
        return fillColor;
    }

    /**
     * Returns the pattern value.
     *
     * @return  the pattern
     * @see FillFormatHolder#getPatternColor
     * @see FillFormatHolder#getFillColor
     * @see FillFormatHolder#setPattern
     */

    public int getPattern() {
        return pattern;
    }

    /**
     * Returns the name of the texture as <code>String</code>
     *
     * @return  the texture name, or null if this is not a named texture
     */

    public String getTextureName() {
        // Null unless the pattern is 89 and the data is a String.
        return isNamedTexture() ? (String) textureData : null;
    }

    /**
     * Returns the pattern  color.
     *
     * @return  the pattern  color
     * @see FillFormatHolder#getPattern
     * @see FillFormatHolder#getFillColor
     * @see FillFormatHolder#setPattern
     */

    public int getPatternColor() {
        return patternColor;
    }

    /**
     * Returns the status of fill pattern and color setting.
     *
     * @return  true if the fill is automatic,
     * false if it is set to a specific pattern or color
     * @see FillFormatHolder#setFillColor
     * @see FillFormatHolder#getFillColor
     * @see FillFormatHolder#setPattern
     * @see FillFormatHolder#getPattern
     * @see FillFormatHolder#setPatternColor
     * @see FillFormatHolder#getPatternColor
     */

    public boolean isAuto() {
        return auto;
    }

    /**
     * To tell if the pattern represents a gradient.
     *
     * @param pattern the pattern
     * @return true if it is a gradient pattern
     */

    public static boolean isGradient(int pattern) {
        // patterns 51 to 64 are gradients
        return pattern >= 51 && pattern <= 64;
    }

    /**
     * Tests if pattern value specifies a gradient pattern
     *
     * @return true if pattern value specifies a gradient pattern
     */

    public boolean isGradient() {
        return isGradient(pattern);
    }

    /**
     * Tests if pattern value specifies a hollow pattern
     *
     * @return true if pattern value specifies a hollow pattern
     * @see FillFormatHolder#isAuto
     */

    public boolean isHollow() {
        // The auto flag is not consulted; only pattern 0 counts.
        return pattern == 0;
    }

    /**
     * Tests if parameter <code>pattern</code> is a hatch pattern
     * or the pattern bytes value.
     *
     * @param pattern  the pattern chosen
     * @return true if pattern is a hatch pattern or pattern bytes.
     * @see FillFormatHolder#isHollow
     */
    public static boolean isPattern(int pattern) {
        // Hatch patterns are 2 to 49; 90 also counts, whether or not byte data is present.
        return (pattern >= 2 && pattern <= 49)
                || isPatternBytes(pattern);
    }

    /**
     * Tests if the pattern is one of the standard textures.
     *
     * @param pattern the pattern constant
     * @return true if pattern is a standard texture (65 to 88)
     */
    public static boolean isStandardTexture(int pattern) {
        return pattern >= 65 && pattern <= 88;
    }

    public static boolean isNamedTexture(int pattern) {
        return pattern == 89;
    }

    public static boolean isPatternBytes(int pattern) {
        return pattern == 90;
    }


    /**
     * To tell if the pattern is the texture bytes value
     *
     * @param pattern  the pattern
     * @return true if texture bytes.
     */

    public static boolean isTextureBytes(int pattern) {
        return pattern == 91;
    }

    /**
     * Determines if the pattern is a texture
     *
     * @param pattern  the pattern
     * @return true if texture.
     */

    public static boolean isTexture(int pattern) {
        return isStandardTexture(pattern) || isNamedTexture(pattern) || isTextureBytes(pattern);
    }

    /**
     * Tests if the pattern value specifies a hatch pattern or valid pattern bytes.
     *
     * @return true if pattern value specifies a pattern.
     * @see FillFormatHolder#setPattern
     */
    public boolean isPattern() {
        return isPattern(pattern) || isPatternBytes();
    }

    /**
     * To tell if this pattern is solid
     *
     * @return true if solid
     */

    public boolean isSolid() {
        return pattern == 1;
    }

    /**
     * Sets pattern as solid.
     */

    public void setSolid() {
        pattern = 1;
    }

    /**
     * Determines if the fill format pattern value is a standard texture
     *
     * @return true if pattern is a standard texture
     * @see FillFormatHolder#isTexture
     */
    public boolean isStandardTexture() {
        return isStandardTexture(pattern);
    }

    /**
     * Determines if the fill format holds a named texture
     *
     * @return true if pattern is a named texture with a texture name
     * @see FillFormatHolder#isTexture
     */
    public boolean isNamedTexture() {
        // The number alone is not enough here: 89 needs a String and 90 or 91 need a byte array,
        // else these report false while the static forms report true.
        return pattern == 89 && textureData != null &&
                (textureData instanceof String);
    }

    /**
     * Determines if the fill format has a valid byte array pattern
     *
     * @return true if pattern bytes are present.
     */

    public boolean isPatternBytes() {
        return pattern == 90 && textureData != null &&
                (textureData instanceof byte[]);
    }

    /**
     * Determines if the fill format has a valid byte array texture
     *
     * @return true if texture bytes are present.
     */

    public boolean isTextureBytes() {
        return pattern == 91 && textureData != null &&
                (textureData instanceof byte[]);
    }

    /**
     * Determines if the fill format has a texture
     *
     * @return true if this format has texture
     */

    public boolean isTexture() {
        return isStandardTexture() || isNamedTexture() || isTextureBytes();
    }

    /**
     * To tell if the pattern value is valid
     *
     * @param pattern  the pattern
     * @return true if valid.
     */

    public static boolean isValidPattern(int pattern) {
        // Accepts 0 to 91: the range covers 0 to 89, and the texture and pattern checks add 90 and
        // 91. Negative values and values above 91 fail.
        return (pattern >= 0 && pattern <= 89) ||
                isTexture(pattern) || isPattern(pattern);
    }

    /**
     * Sets value of pattern and color.
     *
     * @param pattern the pattern to set
     * @param foregroundColor  foreground color value
     * @param backgroundColor  background color value
     * @param  isAuto         true for an automatic fill
     * @return true if anything changed
     */

    public boolean set(int pattern, int foregroundColor, int backgroundColor, boolean isAuto) {
        // All four values are compared first and written only together, so the return value tells
        // whether anything changed.
        boolean result = (this.pattern != pattern) || (fillColor != foregroundColor) ||
                (patternColor != backgroundColor) || (auto != isAuto);
        if (result) {
            this.pattern = pattern;
            fillColor = foregroundColor;
            patternColor = backgroundColor;
            auto = isAuto;
        }
        return result;
    }

    /**
     * Sets the auto flag; turning it on also resets pattern and colors to their defaults.
     *
     * @param auto  true for an automatic fill
     */
    public void setAuto(boolean auto) {
        // Turning auto on resets pattern to 1, fill color to 1 and pattern color to 0. Turning it
        // off keeps the current pattern and colors.
        this.auto = auto;
        if (auto)
            set(1, 1, 0, auto);
    }

    /**
     * Sets value of the fill color,which is the color of solid pattern
     * or the color of foreground pattern hatchings.
     *
     * @param  fillColor   foreground color value
     * @return true if anything changed
     * @see FillFormatHolder#getFillColor
     * @see FillFormatHolder#getPatternColor
     * @see FillFormatHolder#setPattern
     * @see FillFormatHolder#getPattern
     */

    public boolean setFillColor(int fillColor) {
        // Any explicit color ends auto mode. While auto is on this returns true even for the
        // current color; for example setFillColor(1) right after construction returns true and
        // clears auto.
        boolean result = (this.fillColor != fillColor) || auto;
        if (result) {
            auto = false;
            this.fillColor = fillColor;
        }
        return result;
    }
    /**
     * Sets pattern value.
     *
     * @param pattern  the pattern
     * @return true if anything changed
     * @see FillFormatHolder#getFillColor
     * @see FillFormatHolder#getPatternColor
     * @see FillFormatHolder#getPattern
     */

    public boolean setPattern(int pattern) {
        // Same rule as setFillColor: an explicit pattern ends auto mode.
        boolean result = (this.pattern != pattern) || auto;
        if (result) {
            auto = false;
            this.pattern = pattern;
        }
        return result;
    }


    /**
     * Sets the pattern color
     *
     * @param  patternColor the pattern  color
     * @return true if anything changed
     * @see FillFormatHolder#getFillColor
     * @see FillFormatHolder#getPattern
     * @see FillFormatHolder#getPatternColor
     */

    public boolean setPatternColor(int patternColor) {
        // Same rule as setFillColor: an explicit pattern color ends auto mode.
        boolean result = (this.patternColor != patternColor) || auto;
        if (result) {
            auto = false;
            this.patternColor = patternColor;
        }
        return result;
    }

    private int 	fillColor;
    private int patternColor;
    private int	pattern;
    private boolean	auto;
    private Object 	textureData;
    public static Guid[] s_guids = null;

    public String toString() {
        return super.toString();
    }

    public void invert() {
        // Swaps the two colors; the pattern and the auto flag are unchanged.
        int c = patternColor;
        patternColor = fillColor;
        fillColor = c;
    }

    public void getFillFormat(CellStyle style) {
        // A missing pattern reads as 0, the hollow pattern.
        FillInfo f = style.fill();
        set(f.getPattern() == null ? 0 : f.getPattern().getValue(),
                f.getForeColor(), f.getBackColor(), f.isAuto());
    }

    public void setFillFormat(CellStyle style)
            throws CellStringException {
        // The cast requires the style's fill to be a FillFormat2. Only pattern and colors are
        // written: the pattern is narrowed to short, and the auto flag and texture data are not
        // carried over.
        FillFormat2 f = (FillFormat2) style.fill();
        f.setPattern((short) getPattern(),
                getFillColor(), getPatternColor());
    }

}
