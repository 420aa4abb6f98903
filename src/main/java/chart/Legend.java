/*
 * Chart legend: visibility, placement, orientation and a cached list of entries. validate rebuilds
 * the entries once and then skips work until markDirty clears the validated flag. Entries are
 * added by series, trendlines and axes through addItem2, which also tracks whether any key is
 * wide. Changes to placement or visibility invalidate the chart model through onFormatSet.
 */
package chart;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.NestedArray;
import app.geometry.MutableBounds;

public class
Legend extends AxisLabelStyle {
    //
    // Public data members
    //

    public boolean	    m_bVisible;			    // Is this legend visible?
    public boolean	    m_bVertical;		    // Stacked items or horizontally?
    public short	    m_sPlacement;		    // Placement
    public MutableBounds  m_twipsCoordinates;

    //
    // Non-public data members.
    //
    private short	    keyPlacement;		    // Key (swatch) placement
    private boolean	    validated;
    private short	    type;
    private boolean	    keyAreaWide;
    NestedArray		    items;
    //
    // Structors
    //
    Legend(ChartModel model) {
    	super(model);
        items = new NestedArray( legendItemClass == null ?
            legendItemClass = new LegendItem[0].getClass().getComponentType() :
            legendItemClass
            );
        m_twipsCoordinates = new MutableBounds();
    }
    //
    // Copyable support
    public Copyable
    newSharedInstance(CopyContext cc) {
        throw new UnsupportedOperationException();
    }

    /**
     * Copies the coordinates, placement and flags but not items or validated, then lets the parent
     * copy the rest.
     */
    public void
    copyShared(CopySource src, CopyContext cc) {
    	Legend source = (Legend)src;

    	m_twipsCoordinates.copy(source.m_twipsCoordinates, cc);
        m_bVisible = source.m_bVisible;
        m_bVertical = source.m_bVertical;
        m_sPlacement = source.m_sPlacement;

        keyPlacement = source.keyPlacement;
        type = source.type;
        keyAreaWide = source.keyAreaWide;

        super.copyShared(src, cc);
    }

	public void
	delete()
	{
		setVisible(false);
	}
	public int
	getItemCount() {
		return items.getSize();
	}
	public LegendItem
	getItem(int i) {
		return getItemImpl(i);
	}

	public LegendItem
	getItemImpl(int i) {
		return (LegendItem)items.getObject(i);
	}
    //
	public short
	getPlacement() {
		return m_sPlacement;
	}
	public short
	getKeyPlacement() {
		return keyPlacement;
	}
	public MutableBounds
	getTwipsCoordinates() {
		return m_twipsCoordinates;
	}
	public short
	getType() {
		return type;
	}
	public boolean
	isKeyAreaWide() {
		return keyAreaWide;
	}
	public boolean
	isVertical() {
		return m_bVertical;
	}
	public boolean
	isVisible() {
		return m_bVisible;
	}
    //
	public void
	setPlacement(short placement)	{
	    if(!ChartLimits.checkLegendPlacement(placement))
		placement = getDefaultPlacement();
	    if (m_sPlacement != placement) {
			m_sPlacement = placement;
			updateVertical();
			onFormatSet();
	    }
	}
	public void
	setTwipsDimensions(int width, int height) {
		m_twipsCoordinates.setSize(width, height);
	}
	/**
	 * Showing resets placement to the default; hiding removes the legend from the plot and clears
	 * its items. Either way the entries are rebuilt on the next validate.
	 */
	public void
	setVisible(boolean visible) {
		if (m_bVisible != visible) {
			m_bVisible = visible;
			if (visible)
				m_sPlacement = getDefaultPlacement();
			else
				detach();
			markDirty();
			onFormatSet();
		}
	}
    //
    // Package' privates
    //
    public void
    updateForManualSizeFromLayout() {
		m_bVertical = false;
		resetFontBasis();
		for (int i = 0, cnt = getItemCount(); i < cnt; i++)
			getItemImpl(i).refresh();
    }
    /**
     * Type 1 lists the active series' points; type 0 lists series, then trendlines, then axis
     * lines. With no plottable series the list stays empty with type 0, but validated is still
     * set.
     */
    public void
    validate() {
	if (!validated) {
	    items.setSize(0, false);
	    PlotArea plot = getPlot();
	    int cCurves = plot.getPlottableSeriesCount();
	    int cTrendlines = plot.getTrendLineCountTotal();
	    Series activeSeries;
	    type = 0;
	    keyAreaWide = false;
	    //
	    // Do nothing if we have no curves.
	    //
	    if (cCurves > 0) {

		//
		// Figure out our type.
		//
		if (model.usesAxes()) {
			
		    // On an axis chart, point entries need exactly one series and no trendline, the
		    // extended feature enabled, and either varied colors or a point with its own backdrop,
		    // marker or label type.
		    if (cCurves + cTrendlines == 1
		        && model.getExtendedFeatures().isAllowLegendTypeDataPointSingleSeries()) {
				activeSeries = plot.getActiveSeries();
				if (!activeSeries.getPlotGroupImpl().m_bVaryColors) {
					for (int i = 0, cnt = activeSeries.getPointCount(); i < cnt; ++i) {
						DataPoint pt = activeSeries.getDataPointImpl(i);
						if (pt.hasUniqueBackDrop()
								|| pt.hasUniqueMarker()
								|| pt.hasUniqueDataLabelType()) {
							type = 1;
							break;
						}
					}
				} else
					type = 1;
		    }
	    } else {
		    // Charts without axes use point entries whenever there is a single series or the
		    // active series' group varies colors.
		    if (cCurves == 1
				|| plot.getActiveSeries().getPlotGroupImpl().m_bVaryColors)
			    type = 1;
		}

		switch (type) {
		    case 0:
				NestedArray curves = plot.getPlottableSeries(true);
				for (int i = 0; i < cCurves; i++) {
					activeSeries = (Series)curves.getObject(i);
					activeSeries.addLegendItems(this);
				}

			    //
                // Carefully add trendline legend entries
                // for each series after adding the
                // series entries.
                //
                
                if (cTrendlines > 0) {
                    // A second pass, so every series entry comes before any trendline entry.
                    for (int i = 0; i < cCurves; i++) {
                    	activeSeries = (Series)curves.getObject(i);
						activeSeries.addTrendLineItems(this);
			    }
			    }

				int axesCount = plot.getAxesCount();
				for (int i = 0; i < axesCount; i++)
				    plot.getAxesImpl(i).addLegendItems(this);
			    break;

			case 1:
			    plot.getActiveSeries().addPointItems(this);
			    break;

			default:
			    break;
		}
	    }
		validated = true;
	}
    }
	/**
	 * Invisible items are dropped. keyAreaWide is OR-ed, so one wide key makes it true until the
	 * next validate.
	 */
	void
	addItem2(LegendItem item) {
	    if (item.isVisible()) {
			keyAreaWide |= item.isKeyWide();
			items.add(item);
	    }
	}
	/** The entry of an axis' line format (see Axis.fillAxisLines). */
	void
	addLineFormat(LegendItemAdapter item) {
	    addItem2(item);
	}
	void
	updateVertical() {
		// Vertical for every placement except codes 0 and 2.
		m_bVertical = m_sPlacement != 2 &&
					  m_sPlacement != 0;
	}
	void
	detach() {
		getPlot().removeLegend();
		items.clear();
	}
	/**
	 * Right-to-left models swap the default placement and key placement codes.
	 */
	short
	getDefaultPlacement() {
		return model.isRightToLeft()
					 ? (short)4
					 : (short)3;
	}
	short
	getDefaultKeyPlacement() {
		return model.isRightToLeft()
					 ? (short)3
					 : (short)4;
	}
	void
	writeFormat(SeriesFormat format) {
		writeTo(format);
		addFontColor(format);
		//
		// Since items may have their own fonts, they need to be processed separately.
		//
		for (int i = getItemCount(); i-- > 0;) {
			LegendItem item = getItemImpl(i);
			if (item.hasLabel())
				item.getLabelImpl().addFontColor(format);
		}
	}
    //
    // Impl of abstract members from parent classes.
    //
    AxisLabelStyle
    getParentLabel() {
		return model.m_label;
    }

	/**
	 * Leaves the legend hidden and unvalidated, with the default placement and a vertical layout.
	 */
	void
	resetToDefaults() {
		super.init(false, false);
		m_textStyle.setHorizontalAlignment(1);
		m_textStyle.setVerticalAlignment(0);
		m_textStyle.setOrientationType(0);
		m_textStyle.setWordWrap(true);
		m_textStyle.setCharacterWrap(true);
		m_textStyle.setTopLineAdjustment(true);
		m_textStyle.setTextWidthKludge(false);
		m_location.setBounds(3000, 2000, 1000, 1000);

		items.clear();

		m_sPlacement = getDefaultPlacement();
		keyPlacement = getDefaultKeyPlacement();
		m_bVertical = true;
		m_bVisible = false;
		validated = false;
	}
	void
	onFormatSet() {
		model.invalidate(1536);
	}
	void
	markDirty() {
		validated = false;
	}
	/**
	 * Removing the last entry hides the legend and detaches it from the plot.
	 */
	void
	removeItem(LegendItem item) {
		items.remove(item);
		if (getItemCount() == 0)	{
			m_bVisible = false;
			detach();
		}
	}
	void
	setAutoLocation(boolean val) {
		m_location.setFullyAuto(val);
		updateVertical();
	}
    void
    readFormatAll(SeriesFormat format) {
        
			readFormat(format);
			readFont(format);
			getPlot().readFormat(format);
        
    }
    void
    resetDirty() {
		markDirty();
    }
    static Class legendItemClass;
}
