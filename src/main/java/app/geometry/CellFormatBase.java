/*
 * Exposes a cell's font, alignment, fill and number-format settings through flat getters and
 * setters that forward to part objects, three of them supplied by subclasses through the abstract
 * part getters. Most setters wrap any exception from a part in a CellException. Numeric property
 * flags go through formatFor and propertyFor to reach one part and one property, which drives the
 * per-property used and defined bookkeeping. Line and pattern-URL settings are not stored: their
 * getters return fixed values and their setters either do nothing or throw. The compare method
 * orders two formats by the superclass result first, then font, fill and alignment.
 */
package app.geometry;

import app.codec.CellFormat2;
import app.codec.CellStringException;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.FormatBase;
import app.codec.NumberFormats;
import app.codec.PropertyOwner;

import com.mirafen.CellException;

/**
 * Base for cell formats that read and write the font, alignment, fill and
 * number format parts of a cell.
 */

public abstract class CellFormatBase extends CellFormat2 {
    protected CellFormatBase() {
    }

    protected CellFormatBase(CellFormatBase cFormat, CopyContext copyContext) {
        super(cFormat, copyContext);
    }

    public int getFontColor() {
        return getFontFormat().getColor();
    }

    public int getFontColorIndex() {
        return getFontFormat().getColorIndex();
    }

    public String getFontName() {
        return getFontFormat().getName();
    }

    public int getFontSize() {
        return getFontFormat().getSizeTwips();
    }

    public double getFontSizeInPoints() {
        return getFontFormat().getSizePoints();
    }

    public short getHorizontalAlignment() {
        return getAlignFormat().getHorizontalAlignment().getValue();
    }

    /**
     * Line settings are not held by this format: line color and color index read 0, line style
     * reads 0xff, and line weight reads 0, whatever was passed to the line setters.
     */
    public int getLineColor() {
        return 0;
    }

    public int getLineColorIndex() {
        return 0;
    }

    public short getLineStyle() {
        return 0xff;
    }

    public int getLineWeight() {
        return 0;
    }

    /**
     * A custom orientation has no fixed code of its own, so the alignment part's rotation is
     * returned in its place; any other orientation returns its enum value.
     */
    public short getOrientation() {
        CellStyle.EOrientation o = getAlignFormat().getOrientation();
        if (o == CellStyle.eOrientationCustom) {
            return getAlignFormat().getRotation();
        }
        return o.getValue();
    }

    /**
     * Derives a pattern code from the fill part in a fixed order. An invisible fill gives 0 before
     * anything else is checked. A solid fill type gives 1 whatever pattern is stored. Otherwise
     * the stored pattern's value is returned, and 0 if no pattern is stored.
     */
    public short getPattern() {
        if (!getFillFormat().isVisible()) {
            return 0;
        }
        if (getFillFormat().getType() == FillProperties.eFillSolid) {
            return 1;
        }
        FillProperties.EPattern p = getFillFormat().getPattern();
        if (p == null) {
            return 0;
        }
        return p.getValue();
    }

    public int getPatternBG() {
        return getFillFormat().getBackColor();
    }

    public int getPatternBGIndex() {
        return getFillFormat().getBackColorIndex();
    }

    public int getPatternFG() {
        return getFillFormat().getForeColor();
    }

    public int getPatternFGIndex() {
        return getFillFormat().getForeColorIndex();
    }

    /**
     * Pattern URLs are not kept; this always returns an empty string, and setPatternURL ignores
     * its argument.
     */
    public String getPatternURL() {
        return "";
    }

    public short getReadingOrder() {
        return getAlignFormat().getReadingOrder().getValue();
    }

    public short getVerticalAlignment() {
        return getAlignFormat().getVerticalAlignment().getValue();
    }

    public boolean isFontBold() {
        return getFontFormat().isBold();
    }

    public boolean isFontItalic() {
        return getFontFormat().isItalic();
    }

    public boolean isFontOutline() {
        return getFontFormat().isOutline();
    }

    public boolean isFontShadow() {
        return getFontFormat().isShadow();
    }

    public boolean isFontStrikeout() {
        return getFontFormat().isStrikethrough();
    }

    /**
     * Any underline style other than none reads as true. Because setFontUnderline(true) writes the
     * single style, reading a non-single underline and writing the result back replaces it with a
     * single underline.
     */
    public boolean isFontUnderline() {
        return (getFontFormat().getUnderline() != FontProperties.eUnderlineNone);
    }

    public boolean isLineAuto() {
        return false;
    }

    public boolean isPatternAuto() {
        return false;
    }

    public boolean isWordWrap() {
        return getAlignFormat().isWordWrap();
    }

    public void setFontBold(boolean fontBold) {
        getFontFormat().setBold(fontBold);
    }

    public void setFontColor(int fontColor) {
        getFontFormat().setColor(fontColor);
    }

    public void setFontColorIndex(int fontColorIndex) {
        getFontFormat().setColorIndex(fontColorIndex);
    }

    public void setFontItalic(boolean fontItalic) {
        getFontFormat().setItalic(fontItalic);
    }

    public void setFontName(String fontName) {
        getFontFormat().setName(fontName);
    }

    public void setFontOutline(boolean fontOutline) {
        getFontFormat().setOutline(fontOutline);
    }

    public void setFontShadow(boolean fontShadow) {
        getFontFormat().setShadow(fontShadow);
    }

    /**
     * The size is given in twips and passed to the font part unchanged. Any exception the part
     * throws, such as one for a value it rejects, reaches the caller as a CellException.
     */
    public void setFontSize(int fontSize) throws CellException {
        try {
            getFontFormat().setSizeTwips(fontSize);
        } catch (Exception ex) {
            throw new CellException(ex);
        }
    }

    public void setFontSizeInPoints(double fontSize) throws CellException {
        try {
            getFontFormat().setSizePoints(fontSize);
        } catch (Exception ex) {
            throw new CellException(ex);
        }
    }

    public void setFontStrikeout(boolean fontStrikeout) {
        getFontFormat().setStrikethrough(fontStrikeout);
    }

    public void setFontUnderline(boolean fontUnderline) {
        getFontFormat().setUnderline(fontUnderline ? FontProperties.eUnderlineSingle : FontProperties.eUnderlineNone);
    }

    public void setFontCharSet(int datum) {
        getFontFormat().setCharSet(datum);
    }

    public void setHorizontalAlignment(short hAlignment) throws CellException {
        try {
            getAlignFormat().setHorizontalAlignment(hAlignment);
        } catch (Exception ex) {
            throw new CellException(ex);
        }
    }

    /**
     * These three line setters accept any value and change nothing, matching the fixed values the
     * line getters return.
     */
    public void setLineAuto(boolean lineAutomatic) {
    }

    public void setLineColor(int lineColor) {
    }

    public void setLineColorIndex(int lineColorIndex) {
    }

    /**
     * Line style and line weight cannot be set on this format; both setters always throw a
     * CellException built with code 2.
     */
    public void setLineStyle(short lineStyle) throws CellException {
        throw new CellException((short) 2);
    }

    public void setLineWeight(int lineWeight) throws CellException {
        throw new CellException((short) 2);
    }

    public void setOrientation(short orientation) throws CellException {
        try {
            getAlignFormat().setOrientation(orientation);
        } catch (Exception ex) {
            throw new CellException(ex);
        }
    }

    /**
     * Unlike the other setters, a CellStringException from the fill part is dropped rather than
     * wrapped, so this method declares no exception and the caller is not told.
     */
    public void setPattern(short pattern) {
        try {
            getFillFormat().setPattern(pattern);
        } catch (CellStringException ex) {
            /*Do Nothing*/
        }
    }

    public void setPatternAuto(boolean patternAutomatic) {
    }

    /**
     * The four pattern color setters call the fill part's NoSetVisible variants, whereas
     * setPattern calls its plain setPattern.
     */
    public void setPatternBG(int patternBG) {
        getFillFormat().setBackColorNoSetVisible(patternBG);
    }

    public void setPatternBGIndex(int patternBGIndex) {
        getFillFormat().setBackColorIndexNoSetVisible(patternBGIndex);
    }

    public void setPatternFG(int patternFG) {
        getFillFormat().setForeColorNoSetVisible(patternFG);
    }

    public void setPatternFGIndex(int patternFGIndex) {
        getFillFormat().setForeColorIndexNoSetVisible(patternFGIndex);
    }

    public void setPatternURL(String patternURL) {
    }

    public void setReadingOrder(short readingOrder) throws CellException {
        try {
            getAlignFormat().setReadingOrder(readingOrder);
        } catch (Exception ex) {
            throw new CellException(ex);
        }
    }

    public void setVerticalAlignment(short vAlignment) throws CellException {
        try {
            getAlignFormat().setVerticalAlignment(vAlignment);
        } catch (Exception ex) {
            throw new CellException(ex);
        }
    }

    public void setWordWrap(boolean wordWrap) {
        getAlignFormat().setWordWrap(wordWrap);
    }

    public int getFontCharSet() {
        return getFontFormat().getCharSet();
    }

    /**
     * Each accessor in this class calls one of these part getters and dereferences the result at
     * once, so a subclass must have its part ready before any accessor runs.
     */
    abstract protected AlignFormat getAlignFormat();

    abstract protected FillFormat getFillFormat();

    abstract protected FontFormat getFontFormat();

    /**
     * Clears the used flags first and then the defined flags, on all four parts: fill, alignment,
     * font and number format.
     */
    public void init() {
        setAllUsed(false);
        setAllDefined(false);
    }

    /**
     * Short-circuits: the first part that reports used ends the check. The number-format part
     * counts too, even though it has no flat accessors in this class.
     */
    public boolean isAnythingUsed() {
        return getFillFormat().isUsed() || getAlignFormat().isUsed()
                || getFontFormat().isUsed() || getNumberFormat().isUsed();
    }

    public boolean isAnythingDefined() {
        return getFillFormat().isDefined() || getAlignFormat().isDefined()
                || getFontFormat().isDefined() || getNumberFormat().isDefined();
    }

    public void setAllDefined(boolean useProp) {
        getFillFormat().setAllDefined(useProp);
        getAlignFormat().setAllDefined(useProp);
        getFontFormat().setAllDefined(useProp);
        getNumberFormat().setAllDefined(useProp);
    }

    public void setAllUsed(boolean useProp) {
        getFillFormat().setAllUsed(useProp);
        getAlignFormat().setAllUsed(useProp);
        getFontFormat().setAllUsed(useProp);
        getNumberFormat().setAllUsed(useProp);
    }

    public void setAlignment(short horizontalAlignment, short verticalAlignment,
                             short readingOrder, boolean wordWrap, short orientation)
            throws CellException {
        getAlignFormat().set(horizontalAlignment, verticalAlignment,
                readingOrder, wordWrap, orientation);
    }

    public void addAlignment(short horizontalAlignment, short verticalAlignment,
                             short readingOrder, boolean wordWrap, short orientation)
            throws CellException {
        getAlignFormat().add(horizontalAlignment, verticalAlignment,
                readingOrder, wordWrap, orientation);
    }

    public boolean isAlignmentUsed() {
        return getAlignFormat().isUsed();
    }

    public boolean isAlignmentDefined() {
        return getAlignFormat().isDefined();
    }

    public boolean isFontUsed() {
        return getFontFormat().isUsed();
    }

    public boolean isFontDefined() {
        return getFontFormat().isDefined();
    }

    public void setFont(Font2 pivotStyle) {
        getFontFormat().set(pivotStyle);
    }

    public void setFont(Font2 pivotStyle, TextRuns tRuns) {
        getFontFormat().set(pivotStyle, tRuns);
    }

    public void setFont(Font2 pivotStyle, TextRuns tRuns, int startIndex, int endIndex) {
        getFontFormat().set(pivotStyle, tRuns, startIndex, endIndex);
    }

    public void addFont(Font2 pivotStyle) {
        getFontFormat().add(pivotStyle);
    }

    public void addFont(Font2 pivotStyle, TextRuns tRuns) {
        getFontFormat().add(pivotStyle, tRuns);
    }

    public void getFont(Font2 pivotStyle) {
        getFontFormat().get(pivotStyle);
    }

    /**
     * Only the fill and font parts hold colors, so only those two are converted; the alignment and
     * number-format parts are left alone.
     */
    public void values2Indexes() {
        getFillFormat().values2Indexes();
        getFontFormat().values2Indexes();
    }

    public boolean isBrushUsed() {
        return getFillFormat().isUsed();
    }

    public boolean isBrushDefined() {
        return getFillFormat().isDefined();
    }

    public void setPattern(short type, int foreColor, int backColor)
            throws CellStringException {
        getFillFormat().setPattern(type, foreColor, backColor);
    }

    public void addPattern(short type, int foreColor, int backColor)
            throws CellStringException {
        getFillFormat().addPattern(type, foreColor, backColor);
    }

    /**
     * formatFor and propertyFor accept exactly the same flags. For an unknown flag such as 18,
     * propertyFor throws CellStringException while the arguments are evaluated, before the null
     * part from formatFor would be used. The method returns true whenever it does not throw.
     */
    protected boolean setUseProp(short flagFor, boolean value)
            throws CellStringException {
        FormatBase fB = formatFor(flagFor);
        fB.setUseProp(propertyFor(flagFor), value);
        return true;
    }

    public void setUsed(short flagFor, boolean value)
            throws CellStringException {
        FormatBase fB = formatFor(flagFor);
        fB.setUsed(propertyFor(flagFor), value);
    }

    /**
     * An unknown flag reads as false here instead of throwing, unlike isUsed, which reports it as
     * a CellException.
     */
    public boolean isUseProp(short flagFor) {
        try {
            FormatBase fB = formatFor(flagFor);
            return fB.isUseProp(propertyFor(flagFor));
        } catch (CellStringException csex) {
            return false;
        }
    }

    public boolean isUsed(short flagFor) throws CellException {
        try {
            FormatBase fB = formatFor(flagFor);
            return fB.isUsed(propertyFor(flagFor));
        } catch (Exception ex) {
            throw new CellException(ex);
        }
    }

    public boolean setDefineProp(short flagFor, boolean value)
            throws CellStringException {
        FormatBase fB = formatFor(flagFor);
        fB.setDefineProp(propertyFor(flagFor), value);
        return true;
    }

    public void setDefined(short flagFor, boolean value)
            throws CellStringException {
        FormatBase fB = formatFor(flagFor);
        fB.setDefined(propertyFor(flagFor), value);
    }

    /**
     * The flag is inverted: setUndefined(f, true) calls setDefined(f, false).
     */
    public void setUndefined(short flagFor, boolean value) throws CellException {
        setDefined(flagFor, !value);
    }

    public boolean isDefineProp(short flagFor) {
        try {
            FormatBase fB;
            fB = formatFor(flagFor);
            return fB.isDefineProp(propertyFor(flagFor));
        } catch (CellStringException csex) {
            return false;
        }
    }

    /**
     * An unknown flag reads as false, so isUndefined returns true for it. For example,
     * isUndefined((short) 18) is true.
     */
    public boolean isDefined(short flagFor) {
        try {
            FormatBase fB;
            fB = formatFor(flagFor);
            return fB.isDefined(propertyFor(flagFor));
        } catch (CellStringException csex) {
            return false;
        }
    }

    /**
     * This flag is only stored and returned within this class; nothing else in it reads the value.
     */
    public void setUndefinedAlwaysAllowed(boolean alwaysAllowd) {
        undefinedAlwaysAllowed = alwaysAllowd;
    }

    public boolean isUndefined(short flagFor) throws CellException {
        return !isDefined(flagFor);
    }

    public boolean isUndefinedAlwaysAllowed() {
        return undefinedAlwaysAllowed;
    }

    private boolean undefinedAlwaysAllowed;

    /**
     * Marks every property of all four parts as used; the defined flags are not touched.
     */
    public void useAllFormats() {
        setAllUsed(true);
    }

    // Maps a property flag to the property it stands for; unknown flags throw.
    protected PropertyOwner.EProperty propertyFor(short propFlag)
            throws CellStringException {
        // Flags 0 to 8 are font properties, 9 to 12 alignment, 13 to 15 fill, 16 and 17 the number
        // format, 19 the font character set and 39 the reading order. Flag 18 and every other
        // value throw. For example, flag 14 gives FillProperties.eForeColor, and formatFor(14)
        // returns the fill part. Any flag added here must also be added to formatFor, or
        // setUseProp and its related methods will dereference a null part.
        switch (propFlag) {
            case 0:
                return FontProperties.eName;
            case 1:
                return FontProperties.eSize;
            case 2:
                return FontProperties.eBold;
            case 3:
                return FontProperties.eItalic;
            case 4:
                return FontProperties.eUnderline;
            case 5:
                return FontProperties.eStrikethrough;
            case 6:
                return FontProperties.eColor;
            case 7:
                return FontProperties.eOutline;
            case 8:
                return FontProperties.eShadow;
            case 9:
                return CellStyle.eHorizontalAlignment;
            case 10:
                return CellStyle.eVerticalAlignment;
            case 11:
                return CellStyle.eWordWrap;
            case 12:
                return CellStyle.eOrientation;
            case 13:
                return FillProperties.eFillType;
            case 14:
                return FillProperties.eForeColor;
            case 15:
                return FillProperties.eBackColor;
            case 16:
                return NumberFormats.eFormat;
            case 17:
                return NumberFormats.eType;
            case 19:
                return FontProperties.eCharSet;
            case 39:
                return CellStyle.eReadingOrder;
        }
        throw new CellStringException();
    }

    // Maps a property flag to the format part that holds it, or null if none does.
    protected FormatBase formatFor(short propFlag) {
        // The cases must match propertyFor's flags one for one. Flag 19 belongs with the font
        // flags and flag 39 with the alignment flags, even though their numbers fall outside those
        // ranges.
        switch (propFlag) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 19: // fontCharSet
                return getFontFormat();
            case 9:
            case 10:
            case 11:
            case 12:
            case 39:
                return getAlignFormat();
            case 13:
            case 14:
            case 15:
                return getFillFormat();
            case 16:
            case 17: // NumberFormats.eType
                return getNumberFormat();
        }
        return null;
    }

    public String toString() {
        return super.toString();
    }

    protected void copyShared(CopySource source, CopyContext copyContext) {
        super.copyShared(source, copyContext);
    }

    /**
     * The cast assumes the superclass returns nonzero whenever the source is not a CellFormatBase.
     * The first nonzero result among superclass, font, fill and alignment is returned. The
     * number-format part is not compared in this method.
     */
    public int compare(CopySource source, CopyContext copyContext) {
        int result = super.compare(source, copyContext);
        if (result != 0) {
            return result;
        }
        CellFormatBase other = (CellFormatBase) source;
        result = getFontFormat().compare(other.getFontFormat(), copyContext);
        if (result != 0) {
            return result;
        }
        result = getFillFormat().compare(other.getFillFormat(), copyContext);
        if (result != 0) {
            return result;
        }
        return getAlignFormat().compare(other.getAlignFormat(), copyContext);
    }

}
