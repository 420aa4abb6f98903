/*
 * Chart fill format that keeps a palette fore/back colour pair and an automatic flag on top of the
 * shape fill, and maps it to and from a Fill value. While auto is on, indexes given to
 * setColorIndexes or setIndexes are pushed straight into the underlying fill. Choosing a solid
 * fill, or hiding the fill, turns auto off first. set marks properties as defined, and get reports
 * only what has been marked defined. A pattern fill keeps a picture, read from and written to a
 * complex shape option as a header, a length and the image data.
 */
package chart;

import java.nio.ByteBuffer;

import app.codec.CellStringException;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.Guid;
import app.codec.PropertyOwner;
import app.drawing.shapes.DrawingContainer;
import app.drawing.shapes.FillFormat2;
import app.drawing.shapes.PathData;
import app.drawing.shapes.PictureData;
import app.geometry.FillProperties;
import app.codec.ByteBuffer2;

public class FillFormat extends FillFormat2 {
    /**
     * While true, the fore and back indexes below are applied to the fill whenever setColorIndexes
     * changes them.
     */
    private boolean auto;
    private int foreColor;
    private int backColor;
    private PictureData backPicture;
    /**
     * Extra property key for the invert-negative flag, tested with isDefineProp like the inherited
     * keys.
     */
    public static final FillProperties.EProperty eInvertNegative = new FillProperties.EProperty();
    private boolean invertNegative;

    public FillFormat(DrawingContainer wrapper) {
        super(wrapper);
    }

    /**
     * Resets to an automatic fill with back index 0 and fore index 1, not inverted, and marks
     * every property unused.
     */
    public void init() {
        super.init();
        int iBackColorIndex = 0;
        this.backColor = 0;
        setBackColorIndex(iBackColorIndex);
        this.foreColor = 1;
        setForeColorIndex(1);
        this.auto = true;
        this.invertNegative = false;
        setAllUsed(false);
    }

    public boolean isAuto() {
        return this.auto;
    }

    public boolean isCustomColorAllowed() {
        return false;
    }

    /**
     * Turning auto on re-applies the remembered indexes before the flag changes; in both
     * directions the auto property is marked defined.
     */
    public void setAuto(boolean defVal) {
        if (defVal) {
            applyColorIndexes();
        }
        this.auto = defVal;
        setDefineProp(eAuto, true);
    }

    public boolean isSolid() {
        return getType() == eFillSolid;
    }

    /** A solid fill in the palette colours. */
    public void setSolid(int foreIndex, int backIndex) {
        setSolid();
        setForeColorIndex(foreIndex);
        setBackColorIndex(backIndex);
    }

    /** The colour an automatic fill takes, and its transparency in percent. */
    void setIndexes(int colorIndex, int transparency) {
        // Example: a transparency of 25 gives an opacity of (100-25)/100.0 = 0.75. The current
        // back colour is kept, and the new fore colour reaches the fill only while auto is on.
        setColorIndexes(colorIndex, this.backColor);
        setOpacity((100 - transparency) / 100.0);
    }

    /**
     * Leaving auto first stops later setColorIndexes calls from overwriting the colours chosen
     * here.
     */
    public void setSolid() {
        setAuto(false);
        setBackColorIndex(this.backColor);
        super.setSolid();
    }

    /**
     * Hiding a fill also drops auto; showing it leaves auto as it was.
     */
    public void setVisible(boolean visible) {
        if (!visible) {
            setAuto(false);
        }
        super.setVisible(visible);
    }

    public Copyable newInstance(CopyContext copyContext) {
        return new FillFormat(this.drawingContainer);
    }

    /**
     * src is cast to FillFormat, so it must be one; the picture reference is shared with src, not
     * duplicated.
     */
    public void copy(CopySource src, CopyContext copyContext) {
        super.copy(src, copyContext);
        this.auto = ((FillFormat) src).auto;
        this.foreColor = ((FillFormat) src).foreColor;
        this.backColor = ((FillFormat) src).backColor;
        this.invertNegative = ((FillFormat) src).invertNegative;
        this.backPicture = ((FillFormat) src).backPicture;
    }

    /**
     * A validation failure is swallowed for fill-specific properties and rethrown for any other
     * kind.
     */
    public void validateProperty(PropertyOwner.EProperty prop) throws CellStringException {
        try {
            super.validateProperty(prop);
        } catch (CellStringException ee) {
            if (!(prop instanceof FillProperties.EProperty)) {
                throw ee;
            }
        }
    }

    void setColorIndexes(int iForeColor, int iBackColor) {
        this.foreColor = iForeColor;
        this.backColor = iBackColor;
        if (isAuto()) {
            applyColorIndexes();
        }
    }

    void applyColorIndexes() {
        setBackColorIndex(this.backColor);
        setForeColorIndex(this.foreColor);
    }

    /**
     * Checks run in order: auto, then hidden, then explicit type. Each branch fires only if its
     * property was defined, so an undefined auto falls through to the next test. Nothing is
     * written while the format is unused, and invert-negative is reported whichever branch ran.
     */
    public void get(Fill fill) {
        if (isUsed()) {
            if (isAuto() && isDefineProp(eAuto)) {
                fill.setAuto();
            } else if (!isVisible() && isDefineProp(eVisible)) {
                fill.setNone();
            } else if (isDefineProp(eFillType)) {
                if (isSolid()) {
                    fill.setSolid(getForeColorIndex(), getBackColorIndex());
                } else {
                    fill.setGelFrame();
                    getProperties(fill.getPropertyContainer());
                }
            }
            if (isDefineProp(eInvertNegative)) {
                fill.setInvertNegative(this.invertNegative);
            }
        }
    }

    /**
     * A gel-frame fill copies its whole property set. Any other fill marks type and colours
     * defined but sets colours only when it is solid and not automatic. Auto, visibility and
     * invert-negative are then assigned to the fields directly, so setting auto here does not
     * re-apply the colour indexes.
     */
    public void set(Fill fill) {
        if (fill.isGelFrame()) {
            super.putProperties(fill.getPropertyContainer());
        } else {
            setDefineProp(eFillType, true);
            setDefineProp(eBackColor, true);
            setDefineProp(eForeColor, true);
            if (fill.isSolid() && !fill.isAuto()) {
                setSolid(fill.getForeColor(), fill.getBackColor());
            }
        }
        setDefineProp(eAuto, true);
        setDefineProp(eInvertNegative, true);
        setDefineProp(eVisible, true);
        this.auto = fill.isAuto();
        this.fillVisible = !fill.isNone();
        this.invertNegative = fill.isInvertNegative();
    }

    /**
     * Finds the pattern's slot by identity and takes the cached image at that slot; an unknown
     * pattern leaves backPicture unchanged.
     */
    protected void storePatternImage(FillProperties.EPattern pattern) {
        for (int i = 0; i < this.m_patterns.length; i++) {
            if (pattern == this.m_patterns[i]) {
                this.backPicture = new PictureData(getCache().getPattern(i));
                return;
            }
        }
    }

    /**
     * For a complex value, the GUID starts at byte 8, just after the header that writePatternImage
     * writes, and selects both the cached texture and the pattern slot; otherwise the inherited
     * loader runs.
     */
    protected void loadPatternImage(PathData shapeOptions) {
        if (shapeOptions.isComplexValue((short) 390)) {
            byte[] arEntry = shapeOptions.getByteBufferDirect((short) 390).array();
            Guid secondaryGUID = new Guid(arEntry, 8);
            this.backPicture = new PictureData(getCache().getTexture(secondaryGUID));
            this.fillPattern = this.m_patterns[getCache().getPatternIndex(secondaryGUID)];
            return;
        }
        super.loadPatternImage(shapeOptions);
    }

    protected void writePatternImage(PathData shapeOptions) {
        int iFormat = this.backPicture.getEscherFormat();
        short iEscherType = this.backPicture.getEscherRec(iFormat);
        short iEscherOption = this.backPicture.getEscherInst(iFormat);
        // Capacity: 8 header bytes, the secondary GUID, the primary GUID only when the picture
        // stores it with the blip, one extra byte for non-metafile formats, then the image bytes.
        ByteBuffer byteBuff = shapeOptions.initByteBuffer((short) 390, 8 + this.backPicture.getSecondaryGUID().m_bytes.length + (this.backPicture.isUIDPrimaryWithBlip() ? this.backPicture.getPrimaryGUID().m_bytes.length : 0) + (this.backPicture.isFormatMetafile() ? 0 : 1) + this.backPicture.getImageArray().length);
        // The instance value is shifted into the upper 12 bits of the first short, and the record
        // type follows.
        byteBuff.putShort((short) (iEscherOption << 4));
        byteBuff.putShort(iEscherType);
        // Marks where the 4-byte length goes, so it can be written once the image data's size is
        // known.
        int iPos2 = byteBuff.position();
        ByteBuffer2.skip(byteBuff, 4);
        this.backPicture.writeImageData(iFormat, byteBuff);
        // The stored length counts the bytes after the reserved field, not the field itself.
        byteBuff.putInt(iPos2, byteBuff.position() - iPos2 - 4);
        shapeOptions.putByteBufferDirect((short) 390, byteBuff);
    }
}
