/*
 * Gathers the sub-formats of a chart series (alignment, fill, font, data label, number, marker and
 * line) and exposes them through flat getters and setters. Numeric property IDs are routed twice:
 * propertyFor maps an ID to its property key and formatFor to the sub-format that stores it, with
 * unknown IDs passed to the base class. The constructor creates the sub-formats before init resets
 * them. The defined and used flags combine the data label, marker and line formats with the base
 * class state.
 */
package chart;

import app.codec.CellStringException;
import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.LocaleContext;
import app.codec.PropertyOwner;
import app.codec.PropertyOwner;
import app.codec.CellFormat3;
import app.codec.CellFormat4;
import app.drawing.shapes.ShapeOwner;
import app.drawing.shapes.FillInfo;
import app.drawing.shapes.DrawingContainer;
import app.geometry.AlignFormat;
import app.geometry.FillProperties;
import app.geometry.FontFormat;
import app.codec.FormatBase;
import app.geometry.CellFormatBase;
import app.geometry.LineStyle;
import app.geometry.Palette;
import com.mirafen.CellException;

public class SeriesFormat extends CellFormatBase implements DrawingContainer
{
	CopyableObject alignFormat;
	FillFormat fillFormat;
	AutoScaleProps fontFormat;
	DataLabel dataLabel;
	LinkedNumberFormat numberFormat;
	MarkerFormat markerFormat;
	LineFormat lineFormat;

	ChartModel chart;

	SeriesFormat(ChartModel p)
	{
		chart = p;

		// initFormats must run first, since init calls init on each sub-format field.
		initFormats();
		init();
	}


	/**
	 * Shared copying is not supported; both copy hooks throw UnsupportedOperationException.
	 */
	protected Copyable newSharedInstance(CopyContext cc)
	{
		throw new UnsupportedOperationException();
	}

	protected void copyShared(CopySource src, CopyContext cc)
	{
		throw new UnsupportedOperationException();
	}


	public AlignFormat align() { return alignFormat; }

	public DataLabel dataLabel() { return dataLabel; }

	public FillFormat fill() { return fillFormat; }

	public AutoScaleProps font() { return fontFormat; }


	public AlignFormat getAlignFormat() { return alignFormat; }

	public ChartModel getChart() { return chart; }

	public short getDataLabelPosition() { return dataLabel.getPosition().getValue(); }

	public String getDataLabelSeparator() { return dataLabel.getSeparator(); }

	/**
	 * Only the five listed values map: 2 gives 3, 4 gives 1, 8 gives 2, 10 gives 4 and 16 gives 5,
	 * while any other value, such as 6, gives 0.
	 */
	public short getDataLabelType()
	{
		// maps the data label type flags to a single label type code
		switch (dataLabel.getType())
		{
		case 2:
			return 3;

		case 4:
			return 1;

		case 8:
			return 2;

		case 10:
			return 4;

		case 16:
			return 5;

		default:
			return 0;
		}
	}

	public int getDataLabelTypes() { return dataLabel.getType(); }

	/**
	 * The drawing group and the palette come from the chart's model source, not from this format.
	 */
	public ShapeOwner getDrawingGroup()
	{
		return chart.getModelSource().getDrawingGroupImpl();
	}

	protected app.geometry.FillFormat getFillFormat() { return fillFormat; }

	protected FontFormat getFontFormat() { return fontFormat; }

	public LocaleContext getGroup()
	{
		return chart.getGroup();
	}

	public int getLineColor() { return lineFormat.getColor(); }

	public int getLineColorIndex() { return lineFormat.getColorIndex(); }

	public short getLineStyle() { return lineFormat.getStyle(); }

	public int getLineWeight() { return lineFormat.getWeight(); }

	public int getMarkerBackground() { return markerFormat.getBackColor(); }

	public int getMarkerForeground() { return markerFormat.getForeColor(); }

	public int getMarkerSize() { return markerFormat.getSizeTwips(); }

	public short getMarkerStyle() { return markerFormat.getStyleValue(); }

	public CellFormat4 getNumberFormat() { return numberFormat; }

	/**
	 * Textured fills return 89 for a user texture or else the preset texture's value, gradient
	 * fills return their compatibility gradient code, and every other fill type returns the base
	 * class pattern.
	 */
	public short getPattern()
	{
		FillProperties.EFillType type = fillFormat.getType();

		if (type == FillInfo.eFillTextured)
		{
			if (fillFormat.isTextureTypeUser())
				return 89;

			return fillFormat.getPresetTexture().getValue();
		}

		if (type == FillInfo.eFillGradient)
			return fillFormat.getCompatGradient();

		return super.getPattern();
	}

	public Palette getPalette()
	{
		return chart.getModelSource().getPalette();
	}

	public String getPatternURL() { return fillFormat.getTextureName(); }


	/**
	 * Resets each sub-format in turn; the constructor calls this after initFormats.
	 */
	public void init()
	{
		alignFormat.init();
		fillFormat.init();
		fontFormat.init();
		dataLabel.init();
		numberFormat.init();
		markerFormat.init();
		lineFormat.init();
	}

	/**
	 * True when the data label, marker or line format, or the base class, reports a defined
	 * property.
	 */
	public boolean isAnythingDefined()
	{
		return dataLabel.isDefined() || markerFormat.isDefined() || lineFormat.isDefined() ||
			super.isAnythingDefined();
	}

	public boolean isAnythingUsed()
	{
		return dataLabel.isUsed() || markerFormat.isUsed() || lineFormat.isUsed() ||
			super.isAnythingUsed();
	}

	public boolean isFillShadow() { return lineFormat.isShadow(); }

	public boolean isLineAuto() { return lineFormat.isAuto(); }

	public boolean isMarkerAuto() { return markerFormat.isAuto(); }

	public boolean isPatternAuto() { return fillFormat.isAuto(); }

	public boolean isValueFormatLinkedToDataSource() { return numberFormat.isLinkedToDataSource(); }


	public LineFormat line() { return lineFormat; }

	public MarkerFormat marker() { return markerFormat; }

	public LinkedNumberFormat number() { return numberFormat; }

	/**
	 * Pushes the same flag down to the data label, marker and line formats and then to the base
	 * class, matching what isAnythingDefined reads.
	 */
	public void setAllDefined(boolean def)
	{
		dataLabel.setAllDefined(def);
		markerFormat.setAllDefined(def);
		lineFormat.setAllDefined(def);
		super.setAllDefined(def);
	}

	public void setAllUsed(boolean used)
	{
		dataLabel.setAllUsed(used);
		markerFormat.setAllUsed(used);
		lineFormat.setAllUsed(used);
		super.setAllUsed(used);
	}

	public void setDataLabelPosition(short pos) throws CellException
	{
		dataLabel.setPosition(pos);
	}

	public void setDataLabelSeparator(String sep)
	{
		dataLabel.setSeparator(sep);
	}

	public void setDataLabelTypes(int flags) throws CellException
	{
		dataLabel.setType(flags);
	}

	public void setFillShadow(boolean shadow) { lineFormat.setShadow(shadow); }

	/**
	 * Turning auto off switches to custom only when the line is not none, so a line set to none
	 * keeps that type.
	 */
	public void setLineAuto(boolean auto)
	{
		if (auto)
			lineFormat.setAuto();
		else if (!lineFormat.isNone())
			lineFormat.setCustom();
	}

	/**
	 * The type is read before the color change and written back after it, so setting a color
	 * leaves the line's type as it was.
	 */
	public void setLineColor(int c)
	{
		LineFormat.EType type = lineFormat.getType();
		lineFormat.setColor(c);
		lineFormat.setType(type);
	}

	public void setLineColorIndex(int i)
	{
		LineFormat.EType type = lineFormat.getType();
		lineFormat.setColorIndex(i);
		lineFormat.setType(type);
	}

	public void setLineStyle(short style) throws CellException
	{
		LineStyle.checkStyle(style);
		lineFormat.setStyle(style);
	}

	/**
	 * A weight rejected by ChartLimits throws before anything changes; an accepted weight keeps
	 * the existing line type, as the color setters do.
	 */
	public void setLineWeight(int w) throws CellException
	{
		if (!ChartLimits.checkLineWeight(w))
			throwBadArgument();

		LineFormat.EType type = lineFormat.getType();
		lineFormat.setWeight(w);
		lineFormat.setType(type);
	}

	public void setMarkerAuto(boolean auto)
	{
		if (auto)
			markerFormat.setAuto();
		else if (!markerFormat.isNone())
			markerFormat.setCustom();
	}

	/**
	 * Unlike the index setters below, the direct marker color setters do not save and restore the
	 * marker type.
	 */
	public void setMarkerBackground(int c)
	{
		markerFormat.setBackColor(c);
	}

	public void setMarkerBackgroundIndex(int i)
	{
		MarkerFormat.EType type = markerFormat.getType();
		markerFormat.setBackColorIndex(i);
		markerFormat.setType(type);
	}

	public void setMarkerForeground(int c)
	{
		markerFormat.setForeColor(c);
	}

	public void setMarkerForegroundIndex(int i)
	{
		MarkerFormat.EType type = markerFormat.getType();
		markerFormat.setForeColorIndex(i);
		markerFormat.setType(type);
	}

	public void setMarkerSize(int size) throws CellException
	{
		// keep the marker type while changing the size
		MarkerFormat.EType type = markerFormat.getType();
		markerFormat.setSizeTwips(size);
		markerFormat.setType(type);
	}

	public void setMarkerStyle(short style) throws CellException
	{
		markerFormat.setStyleValueIndex(style);
	}

	public void setPatternAuto(boolean auto) { fillFormat.setAuto(auto); }

	public void setPatternURL(String url) { fillFormat.setUserTexture(url); }

	public void setValueFormatLinkedToDataSource(boolean link) { numberFormat.setLinkedToDataSource(link); }


	/**
	 * After the base conversion, a used number format's value format object is replaced by the one
	 * the model source makes from it; a null object or an unused number format is left alone.
	 */
	public void values2Indexes()
	{
		super.values2Indexes();

		if (numberFormat.isUsed() && numberFormat.getValueFormatObject() != null)
		{
			numberFormat.setValueFormatObject(chart.getModelSource().
				makeValueFormat(numberFormat.getValueFormatObject()));
		}
	}

	/** The value the number format is shown with as its sample. */
	void setValueFormatSampleValue(CellValue value)
	{
		numberFormat.setValueFormatSampleValue(value);
	}

	/**
	 * Only the number format takes the source, as its linked value format.
	 */
	void setSource(CellFormat3 src)
	{
		numberFormat.setLinkedValueFormat(src);
	}


	/*
	 * Support methods
	 */

	/**
	 * Initialize the object formats.
	 */
	private void initFormats()
	{
		// Each sub-format gets this series format as its owner; dataLabel receives it for both
		// constructor parameters.
		alignFormat = new CopyableObject(this);
		fillFormat = new FillFormat(this);
		fontFormat = new AutoScaleProps(this);
		dataLabel = new DataLabel(this, this);
		numberFormat = new LinkedNumberFormat(this);
		markerFormat = new MarkerFormat(this);
		lineFormat = new LineFormat(this);
	}


	/*
	 * @overrides CellFormatBase
	 */
	protected PropertyOwner.EProperty propertyFor(short propID) throws CellStringException
	{
		// IDs 18 and 34 to 38 name fill and line properties and 500 to 510 the series-specific
		// ones; for example 505 maps to MarkerFormat.eSize here, and formatFor sends 505 to
		// markerFormat.
		switch (propID)
		{
		case 18:
			return FillInfo.eFillType;

		case 34:
			return LineFormat.eStyle;

		case 35:
			return LineFormat.eColor;

		case 36:
			return LineFormat.eWeight;

		case 37:
			return LineFormat.eType;

		case 38:
			return FillInfo.eAuto;

		case 500:
			return DataLabel.eType;

		case 501:
			return DataLabel.ePosition;

		case 502:
			return MarkerFormat.eStyle;

		case 503:
			return MarkerFormat.eForeColor;

		case 504:
			return MarkerFormat.eBackColor;

		case 505:
			return MarkerFormat.eSize;

		case 506:
			return MarkerFormat.eType;

		case 507:
			return LinkedNumberFormat.eLinked;

		case 508:
			return LineFormat.eShadow;

		case 509:
			return AutoScaleProps.eAutoScale;

		case 510:
			return DataLabel.eSeparator;

		default:
			return super.propertyFor(propID);
		}
	}

	/*
	 * @overrides CellFormatBase
	 */
	protected FormatBase formatFor(short propID)
	{
		// Must stay in step with propertyFor: each ID listed there returns the sub-format that
		// owns its property, so 508, the shadow flag, goes to lineFormat.
		switch (propID)
		{
		case 18:
		case 38:
			return fillFormat;

		case 34:
		case 35:
		case 36:
		case 37:
		case 508:
			return lineFormat;

		case 500:
		case 501:
		case 510:
			return dataLabel;

		case 502:
		case 503:
		case 504:
		case 505:
		case 506:
			return markerFormat;

		case 507:
			return numberFormat;

		case 509:
			return fontFormat;

		default:
			return super.formatFor(propID);
		}
	}
}
