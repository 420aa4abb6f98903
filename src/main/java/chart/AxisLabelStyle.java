/*
 * Holds the text settings that chart labels share: a font, a font colour index, a number format
 * with a flag linking it to the data source, a text body style, a layout rectangle, a reduced font
 * height and two wrap flags. Font and colour are inherited through getParentLabel. A null font or
 * a colour index of -1 means the value comes from the parent, and setFont and setFontColorIndex
 * store those markers when they are handed the parent's own value. The write and apply methods
 * push the settings into a SeriesFormat, and the read methods pull the defined properties back out
 * of one. Fonts with a font basis are rescaled against the chart size by adjustFontSize. Rescaled,
 * re-read and copied basis fonts pass through makeFontWithScale, which stamps the parent scale and
 * lets the model's host build the font.
 */
package chart;

import app.codec.CellFormat3;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.LocaleContext;
import app.codec.SortedObjectList;
import app.codec.TextResult;
import app.geometry.Font2;
import app.geometry.FontBasis;
import app.geometry.Fill;
import app.geometry.IntPoint;
import app.geometry.MutableBounds;
import app.geometry.TextBodyStyle;
import app.math.Numbers;

import com.mirafen.CellException;

//════════════════════════════════════════════════════════════════
//  AxisLabelStyle
//════════════════════════════════════════════════════════════════
public abstract class AxisLabelStyle extends BackDrop
{
    // Font information and value format information
    private Font2 font;
    /**
     * Colour index for the label text; -1 means inherit from the parent label, as
     * getFontColorIndex and setFontColorIndex treat it.
     */
    private int fontColorIndex;
    /**
     * Compared by reference in equalsValueFormat and isDefaultValueFormat, not by content.
     */
    public CellFormat3 m_valueFormat;
    /**
     * When true, readValueFormat replaces m_valueFormat with the host's default format instead of
     * reading one from the series format.
     */
    public boolean m_bValueFormatLinked;
    public AutoLayoutRect m_location;

    public TextBodyStyle m_textStyle;

    // Font reduce state
    public int 			m_iReduceFontHeight;

    public boolean				m_bAllowCharacterWrap;
    public boolean				m_bAutoWordWrap;

    //------------------------------------------------------------------------
    AxisLabelStyle(ChartModel owner)
    {
        super(owner);
        // Only this constructor allocates the location and text style, and init relies on both
        // being non-null.
        m_location = new AutoLayoutRect();
        m_textStyle = new TextBodyStyle();
    }

    protected AxisLabelStyle(AxisLabelStyle source, CopyContext cc)
    {
        // Location, text style, font and value format are not set here; copyShared assigns them
        // for copies.
        super(source, cc);
    }

    public void copyShared(CopySource src, CopyContext cc)
    {
        AxisLabelStyle source = (AxisLabelStyle) src;

        // Location and text style are cloned through the copy context. Font and value format are
        // mapped only after super.copyShared, because copyFont consults getModelSource(), which
        // reads model.
        m_location = (AutoLayoutRect)ChartLimits.clone(source.m_location, cc);
        m_textStyle = (TextBodyStyle)ChartLimits.clone(source.m_textStyle, cc);

        // The -1 markers for colour and reduced height carry over unchanged, so a label that
        // inherited its colour keeps inheriting in the copy.
        fontColorIndex = source.fontColorIndex;
        m_iReduceFontHeight = source.m_iReduceFontHeight;
        m_bAllowCharacterWrap = source.m_bAllowCharacterWrap;
        m_bAutoWordWrap = source.m_bAutoWordWrap;
        m_bValueFormatLinked = source.m_bValueFormatLinked;

        super.copyShared(src, cc);

        font = copyFont(source.font, cc);
        m_valueFormat = copyValueFormat(source.m_valueFormat, cc);
    }

    private Font2 copyFont(Font2 sourceFont, CopyContext cc)
    {
        // With no copy context (the init(AxisLabelStyle) path) the source font object itself is
        // kept and shared, unless it has a font basis.
        Font2 font2 = sourceFont;
        if (sourceFont != null)
        {
            if (cc != null)
                font2 = (Font2) ChartLimits.getDstCopy(sourceFont, cc);
            // A basis font is cloned into this model's group before initFontBasis runs, so the
            // source label's font is not altered. makeFontWithScale needs a host, which is why
            // getModelSource is checked first.
            if (font2.isFontBasis() && getModelSource() != null)
            {
                // Establish the font basis in the new model
                font2 = cloneFont(font2);
                font2.initFontBasis();
                font2 = makeFontWithScale(font2);
            }
        }
        return font2;
    }

    private CellFormat3 copyValueFormat(CellFormat3 source, CopyContext cc)
    {
        // Without a copy context the same CellFormat3 instance is shared, which keeps the
        // reference checks in equalsValueFormat and isDefaultValueFormat true between the two
        // labels.
        CellFormat3 f = source;
        if (source != null && cc != null)
            f = (CellFormat3)ChartLimits.getDstCopy(source, cc);
        return f;
    }

    //------------------------------------------------------------------------
    public boolean doReduceFont()
    {
        // True once layout has stored a reduced height, meaning any value other than the -1 set by
        // init and clearCache.
        return (!isReduceFontHeightUnset());
    }

    //------------------------------------------------------------------------
    public boolean equals(AxisLabelStyle other)
    {
        // Font and value format are compared by reference, so two labels with equal but separate
        // Font2 objects differ unless applyFont has mapped both onto one shared instance.
        return (super.equals(other) &&
            equalsFont(other) &&
            equalsValueFormat(other) &&
            equalsTextStyle(other));
    }

    //------------------------------------------------------------------------
    public boolean equalsFont(AxisLabelStyle other)
    {
        return (font == other.font &&
            fontColorIndex == other.fontColorIndex);
    }

    //------------------------------------------------------------------------
    public boolean equalsTextStyle(AxisLabelStyle other)
    {
        return (m_textStyle.equals(other.m_textStyle));
    }

    //------------------------------------------------------------------------
    public boolean equalsValueFormat(AxisLabelStyle other)
    {
        return (m_valueFormat == other.m_valueFormat &&
            m_bValueFormatLinked == other.m_bValueFormatLinked);
    }

    //------------------------------------------------------------------------
    public Font2 getFont()
    {
        // A null own font defers up the parent chain; the result is null only when no label up the
        // chain holds a font.
        return (isFont())? font: getParentFont();
    }

    //------------------------------------------------------------------------
    public int getFontColorIndex()
    {
        // Walks up the parent chain while the index is -1; when there is no parent left, the
        // result is -1.
        return (fontColorIndex != -1) ? fontColorIndex: getParentFontColorIndex();
    }

    public int getFontHeightMinReduce()
    {
        return m_iReduceFontHeight;
    }

    public AutoLayoutRect getLocation()
    {
        return m_location;
    }

    public TextBodyStyle getTextStyle()
    {
        return m_textStyle;
    }

    //------------------------------------------------------------------------
    public void init(boolean bDefineAll, boolean bDefineMost)
    {
        // bDefineAll goes to the backdrop and bDefineMost to the layout rectangle.
        super.init(bDefineAll);
        m_location.init(bDefineMost);
        resetFontToDefault();
        m_valueFormat = getDefaultValueFormat();
        // A linked format starts as the host default (null when there is no host), which makes
        // isDefaultValueFormat true right after init.
        m_bValueFormatLinked = true;

        m_textStyle.setHorizontalAlignment(2);
        m_textStyle.setVerticalAlignment(1);
        m_textStyle.setOrientationAuto(false);
        m_textStyle.setOrientationType(0);
        m_textStyle.setReadingOrder(0);
        m_textStyle.setTextWidthKludge(true);

        // -1 marks that no reduced font height has been computed; see isReduceFontHeightUnset.
        m_iReduceFontHeight = -1;
        m_bAllowCharacterWrap = true;
        m_bAutoWordWrap = true;
    }

    //------------------------------------------------------------------------
    public void init(AxisLabelStyle other)
    {
        // Unlike copyShared, this copies into the existing location and text style objects. Font
        // and value format go through copyFont and copyValueFormat with no context, so they are
        // shared with other.
        super.init(other);
        m_location.init(other.m_location);
        m_textStyle.copy(other.m_textStyle, null);
        font = copyFont(other.font, null);
        m_valueFormat = copyValueFormat(other.m_valueFormat, null);
        m_bValueFormatLinked = other.m_bValueFormatLinked;

        fontColorIndex = other.fontColorIndex;
        m_iReduceFontHeight = other.m_iReduceFontHeight;
        m_bAllowCharacterWrap = other.m_bAllowCharacterWrap;
        m_bAutoWordWrap = other.m_bAutoWordWrap;
    }

    public boolean isAllowCharacterWrap()
    {
        return m_bAllowCharacterWrap;
    }

    //------------------------------------------------------------------------
    public boolean isAutoWordWrap()
    {
        return m_bAutoWordWrap;
    }

    //------------------------------------------------------------------------
    public boolean isDefaultFont()
    {
        // Reference check against defaultFont(). In this class that is null and the default colour
        // is -1, so a label that inherits both counts as default.
        return (isDefaultFontColorIndex() && font == defaultFont());
    }

    //------------------------------------------------------------------------
    public boolean isDefaultFontColorIndex()
    {
        return (fontColorIndex == defaultFontColorIndex());
    }

    //------------------------------------------------------------------------
    public boolean isFont()
    {
        return font != null;
    }

    public void setFont(Font2 font)
    {
        // Storing null when the font is the parent's instance keeps the label inheriting, so a
        // later change of the parent's font shows through. The check is by reference, so an equal
        // but separate font is stored as the label's own.
        this.font = (font == getParentFont())? null: font;
    }

    //------------------------------------------------------------------------
    public void setFontColorIndex(int n)
    {
        // Same rule for colour: with a parent index of 8, passing n = 8 stores -1 rather than 8.
        this.fontColorIndex = (n == getParentFontColorIndex())? -1: n;
    }

    //------------------------------------------------------------------------
    public TextResult valueToBuffer(TextResult buff)
    {
        // Do nothing by default
        return buff;
    }

    //------------------------------------------------------------------------
    abstract AxisLabelStyle getParentLabel();

    //------------------------------------------------------------------------
    void collectFonts(SortedObjectList cache)
    {
        // Only a label's own font goes into the cache; an inherited font (null here) is skipped.
        if (isFont())
            cache.addItem(font);
    }

    /** Takes the equal font of the list (the fonts the chart shares) in place of its own. */
    void applyFont(SortedObjectList fonts)
    {
        if (isFont())
        {
            // A font not found in the list (index below 0) is kept as it is. A match replaces it
            // with the list's instance, so the reference checks in equalsFont and setFont see
            // shared fonts.
            int i = fonts.findItem(font);
            if (i >= 0)
                font = (Font2) fonts.getObject(i);
        }
    }

    /** Back to the defaults of a new label. */
    void reset()
    {
        // Resets every setting, including location, font and value format, as init does with both
        // define flags set.
        init(true, true);
    }

    /** Forgets the font height that layout reduced the label to. */
    void clearCache()
    {
        // Set back to the -1 marker, which doReduceFont reads as no reduction.
        m_iReduceFontHeight = -1;
    }

    /** Measures the font against the chart's size again (see adjustFontSize). */
    void resetCache()
    {
        clearCache();
        adjustFontSize();
    }

    /** Writes the label's font, colour, alignment and value format into the format. */
    void writeLabelFormat(SeriesFormat format)
    {
        // Backdrop settings are not written here; writeFormat adds them through the superclass.
        applyFontColor(format);
        applyTextStyle(format);
        applyValueFormat(format);
    }

    void applyLabelFormat(SeriesFormat format)
    {
        writeLabelFormat(format);
    }

    //------------------------------------------------------------------------
    void addFontColor(SeriesFormat seriesFormat)
    {
        // getFont may return the parent's font object, so the colour set on it below is only
        // temporary.
        Font2 currentFont = getFont();

        // The old index is saved before the label's colour is put on the font and restored after
        // addFont, so a font shared with other labels keeps its own colour. These four steps must
        // stay in this order.
        byte nOldColor = currentFont.getColor().getIndex();
        currentFont.setColor(new Fill(getFontColorIndex()));
        seriesFormat.addFont(currentFont);
        currentFont.setColor(new Fill(nOldColor));
    }

    /**
    Adjust the size of the font based on the basis rectangle.
    */
    void adjustFontSize()
    {
        // Only a label's own font that has a font basis is rescaled; inherited fonts and fonts
        // without a basis are left alone.
        if (isFont() && font.isFontBasis())
        {
            FontBasis fb = font.getFontBasis();

            if (fb.isSizeBasisEstablished())
            {
                // w and h are the chart size recorded in the basis, and t is the font height that
                // goes with that size.
                short w = fb.m_sWidth;
                short h = fb.m_sHeight;
                short t = fb.m_sFontHeight;

                // The new height is t times the factor MutableBounds.getAspectDimensions gives for
                // the current size against w and h, divided by 100. For example, t = 200 and a
                // factor of 70 give 140.
                double scale = (double)t*MutableBounds.getAspectDimensions(
                    basisToSize(fb), w, h)/100.0;
                // For base heights from 160 to 240, a result between 120 and 280 is clamped into
                // 160..240: 140 becomes 160 and 250 becomes 240, while 100 and 300 pass through
                // unchanged.
                if ((t >= 160) && (t <= 240))
                {
                    if (scale >= 120)
                        scale = Math.max(scale, 160);
                    if (scale <= 280)
                        scale = Math.min(scale, 240);
                }

                // The rounded height is compared with the font's current m_nHeight, and a new font
                // is built only when they differ.
                int scale10 = Numbers.round5(scale);
                // Exact match, no need to modify anything
                if (scale10 != font.m_nHeight)
                {
                    // The change is made on a clone, which setFont installs after
                    // makeFontWithScale, so the font object held before is not modified.
                    Font2 rgskSave = cloneFont(font);
                    rgskSave.setSize((short)scale10);
                    setFont(makeFontWithScale(rgskSave));
                }
            }
            else
            {
                // Size basis not established yet: record the current size
                IntPoint size = basisToSize(fb);
                // Before the basis is established, only the recorded width and height follow the
                // current size, and only when they differ; no height changes here. Both values are
                // narrowed to short when stored.
                int w = size.x;
                int h = size.y;
                if (fb.m_sWidth != w || fb.m_sHeight != h)
                {
                    Font2 rgskSave = cloneFont(font);
                    FontBasis fb2 = rgskSave.getFontBasis();
                    fb2.m_sWidth = (short)w;
                    fb2.m_sHeight = (short)h;

                    setFont(makeFontWithScale(rgskSave));
                }
            }
        }
    }

    //------------------------------------------------------------------------
    public void appendText(String str)
    {
    }

    /**
    Short circuit the font basis functionality
    */
    void resetFontBasis()
    {
        // getFont can return the parent's font, so it is cloned before its basis is cleared, and
        // the result is installed through setFont.
        Font2 current = getFont();

        // Precondition: getFont returns a font for this label or one of its parents.
        if (current.isFontBasis() )
        {
            Font2 font = cloneFont(current);
            font.clearFontBasis();
            setFont(makeFontWithScale(font));
        }
    }

    Font2 cloneFont(Font2 font)
    {
        // The clone is created for this model's group and takes its settings from the given font
        // through Font2.copy.
        Font2 newFont = new Font2(model.getGroup());
        newFont.copy(font);
        return newFont;
    }

    //------------------------------------------------------------------------
    // Called to reset the font to the default for this label.
    //------------------------------------------------------------------------
    void resetFontToDefault()
    {
        // In this class both defaults are the inherit markers (null and -1); subclasses can
        // override defaultFont and defaultFontColorIndex.
        font = defaultFont();
        fontColorIndex = defaultFontColorIndex();
    }

    //------------------------------------------------------------------------
    public String getText()
    {
        return null;
    }

    //------------------------------------------------------------------------
    public void setValueFormatLinked( boolean linked)
    {
        m_bValueFormatLinked = linked;
    }

    //------------------------------------------------------------------------
    DataSource getDataSource()
    {
        return model.getDataSource();
    }

    //------------------------------------------------------------------------
    Font2 defaultFont()
    {
        return null;
    }

    //------------------------------------------------------------------------
    int defaultFontColorIndex()
    {
        return -1;
    }

    public void setValueFormat(CellFormat3 newFormat) {
        m_valueFormat = newFormat;
    }

    //------------------------------------------------------------------------
    short getParentScale()
    {
        // Asks the parent label, recursively; a subclass whose getParentLabel returns null has to
        // override this to end the chain.
        return getParentLabel().getParentScale();
    }

    //------------------------------------------------------------------------
    void applyFontColor(SeriesFormat format)
    {
        // Same save, set and restore pattern as addFontColor, since the font may be shared;
        // fontFormat receives the label's colour index, not the font's stored one.
        Font2 current = getFont();
        byte savedColorIndex = current.getColor().getIndex();
        current.setColor(new Fill(getFontColorIndex()));
        format.fontFormat.set(current);
        current.setColor(new Fill(savedColorIndex));
    }

    //------------------------------------------------------------------------
    void applyTextStyle(SeriesFormat format)
    {
        // A CellException from the alignment is caught and dropped, so writeFormat and
        // writeLabelFormat still go on to write the value format.
        try
        {
            // Set the labels alignment to specified value
            format.alignFormat.set(m_textStyle);
        }
        catch(CellException e)
        {
        }
    }

    //------------------------------------------------------------------------
    void applyValueFormat(SeriesFormat format)
    {
        LinkedNumberFormat numFormat = format.numberFormat;
        // Both the format object and the linked flag are passed, so readValueFormat can rebuild
        // the pair.
        numFormat.setValueFormat(m_valueFormat);
        numFormat.setLinkedToDataSource(m_bValueFormatLinked);
    }

    //------------------------------------------------------------------------
    void writeFormat(SeriesFormat format)
    {
        // Backdrop first, then the same three steps as writeLabelFormat.
        super.writeFormat(format);
        applyFontColor(format);
        applyTextStyle(format);
        applyValueFormat(format);
    }

    //------------------------------------------------------------------------
    ChartHost getModelSource()
    {
        return model.getModelSource();
    }

    //------------------------------------------------------------------------
    public LocaleContext getGroup()
    {
        return model.getGroup();
    }

    //------------------------------------------------------------------------
    Font2 getParentFont()
    {
        AxisLabelStyle parent = getParentLabel();
        return (parent != null)? parent.getFont(): null;
    }

    //------------------------------------------------------------------------
    int getParentFontColorIndex()
    {
        AxisLabelStyle parent = getParentLabel();
        return (parent != null)? parent.getFontColorIndex(): -1;
    }

    //------------------------------------------------------------------------
    void refresh()
    {
        // Do nothing
    }

    //------------------------------------------------------------------------
    boolean isReduceFontHeightUnset()
    {
        // -1 is the only value treated as unset; 0 counts as a stored reduction.
        return m_iReduceFontHeight == -1;
    }

    //------------------------------------------------------------------------
    public boolean isDefaultValueFormat()
    {
        // True only when the format is linked and holds the host default instance itself; an
        // unlinked label is not default, even with that same format.
        return (m_bValueFormatLinked && m_valueFormat == getDefaultValueFormat());
    }

    //------------------------------------------------------------------------
    Font2 makeFontWithScale(Font2 font)
    {
        // Sets the given font's basis scale, so callers pass clones; the host then builds the font
        // to use. Requires getModelSource to be non-null.
        if (font.isFontBasis())
            font.getFontBasis().m_sScale = getParentScale();
        return getModelSource().makeFont(font);
    }

    /**
    Mark the font as used.
    */
    //------------------------------------------------------------------------
    void markFontUsed()
    {
        if (isFont())
            font.setUsed();
    }

    //------------------------------------------------------------------------
    void readFont(SeriesFormat format)
    {
        AutoScaleProps fontFormat = format.fontFormat;

        // Nothing changes unless the series format marks the font as defined.
        if (fontFormat.isDefined())
        {
            // Works on a clone of the effective font, which may be the parent's, so the parent is
            // not modified.
            Font2 ourFont = getFont();

            Font2 newFont = cloneFont(ourFont);
            fontFormat.get(newFont);

            // Restore the correct color.
            newFont.setColor(new Fill(ourFont.getColor().getIndex()));

            // setFont stores null if the host returns the parent's own font instance, which keeps
            // the label inheriting.
            setFont(makeFontWithScale(newFont));

            // The colour lives in fontColorIndex, not in the font, which is why the font's colour
            // was restored above; setFontColorIndex stores -1 when the index matches the parent's.
            if (fontFormat.isDefineProp(AutoScaleProps.eColor))
                setFontColorIndex(format.getFontColorIndex());

            // A basis with no established size has no recorded chart size to scale against, so the
            // model's font scale is invalidated.
            if (newFont.isFontBasis() && !newFont.getFontBasis().isSizeBasisEstablished())
                model.invalidateFontScale();
        }
    }

    //------------------------------------------------------------------------
    void readTextStyle(SeriesFormat format)
    {
        CopyableObject alignFormat = format.alignFormat;

        // Text alignment
        alignFormat.get(m_textStyle);
    }

    //------------------------------------------------------------------------
    void readValueFormat(SeriesFormat format)
    {
        LinkedNumberFormat valueFormat = format.numberFormat;

        if (valueFormat.isDefined())
        {
            // The linked flag is updated only when that property is defined; otherwise the current
            // flag decides the branch below.
            if (valueFormat.isDefineProp(LinkedNumberFormat.eLinked))
                m_bValueFormatLinked = valueFormat.isLinkedToDataSource();

            // A linked label always takes the host default, ignoring any format in the series
            // format; an unlinked one keeps its format unless a new one is defined.
            if (m_bValueFormatLinked)
                m_valueFormat = getDefaultValueFormat();
            else
            if (valueFormat.isDefineProp(LinkedNumberFormat.eFormat))
                m_valueFormat = valueFormat.getValueFormatObject();
        }
    }

    //------------------------------------------------------------------------
    void readFormatAll(SeriesFormat format)
    {
        // Same order as writeFormat: backdrop, font, text style, then value format.
        super.readFormatAll(format);
        // Read the font
        readFont(format);
        readTextStyle(format);
        readValueFormat(format);
    }

    //------------------------------------------------------------------------
    private CellFormat3 getDefaultValueFormat()
    {
        ChartHost host = getModelSource();
        // Null when the model has no host.
        return host != null ? host.getDefaultValueFormat() : null;
    }

    //------------------------------------------------------------------------
    private IntPoint basisToSize(FontBasis fb)
    {
        // Starts from the chart size the model loads into a fresh point.
        IntPoint size = model.createSizePoint();
        model.loadChartSize(size);

        switch (fb.m_sScale)
        {
            // Scale mode 1 scales the size by the plot's growth factors, truncated to int: 4000 x
            // 3000 with growth 1.5 and 1.0 gives 6000 x 3000. Every other mode uses the chart size
            // unchanged.
            case 1:
                Plot plot = getPlot();
                size.x = (int)(size.x * plot.m_dPlotGrowthX);
                size.y = (int)(size.y * plot.m_dPlotGrowthY);
                break;

            default:
                break;
        }
        return size;
    }

    //------------------------------------------------------------------------
    public boolean checkLocation()
    {
        AutoLayoutRect loc = getLocation();
        // Returns true when percent coordinates already exist; otherwise it creates them, fills
        // them from the current location and returns false.
        if (loc.hasPercentCoords())
            return true;
        loc.createPercentCoords();
        updatePercentCoords();
        return false;
    }

    //------------------------------------------------------------------------
    protected void updatePercentCoords()
    {
        AutoLayoutRect loc = getLocation();
        AutoLayoutRect.PercentCoordinates pc = loc.getPercentCoords();
        computePercentCoords(loc, pc);
    }

    //------------------------------------------------------------------------
    protected void computePercentCoords(AutoLayoutRect loc, AutoLayoutRect.PercentCoordinates pc)
    {
        MutableBounds rect = new MutableBounds();
        // Each coordinate becomes a fraction of the chart size in twips: x = 1440 on a width of
        // 7200 gives 0.2. A zero width or height yields infinite or NaN fractions, as double
        // division does not throw.
        int nChartWidth = model.getTwipsCoordinates().width;
        int nChartHeight = model.getTwipsCoordinates().height;

        model.modelCoordinatesToTwips(loc, rect);

        pc.setX((double)rect.x / (double)nChartWidth);
        pc.setY((double)rect.y / (double)nChartHeight);
        pc.setWidth((double)rect.width / (double)nChartWidth);
        pc.setHeight((double)rect.height / (double)nChartHeight);
    }

    //------------------------------------------------------------------------
    public AutoLayoutRect.RWLocation createLocation()
    {
        AutoLayoutRect loc = getLocation();
        // Creates the percent coordinates without filling them, unlike checkLocation, before
        // handing out the read/write location.
        loc.createPercentCoords();
        return loc.getRWLocation();
    }

    //------------------------------------------------------------------------
    public void clearLocation()
    {
            getLocation().clearPercentCoords();
    }
}
