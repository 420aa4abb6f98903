/*
 * Acts as the chart-level font style, with no parent label, so its default font comes from the
 * font defaults. When a format that defines a font is applied, the legend, title and plot must lay
 * themselves out again.
 */
package chart;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.geometry.Font2;

public class ChartBase extends AxisLabelStyle {
	ChartBase(ChartModel chartModel) {
		super(chartModel);
	}

	public Copyable createModel(CopyContext copyContext) {
		throw new UnsupportedOperationException();
	}

	public void copyFrom(CopySource adapter, CopyContext copyContext) {
		super.copyFrom(adapter, copyContext);
	}

	// Font
	public boolean isDefaultFont() {
		return false;
	}

	Font2 loadDefaultFont() {
		// The font basis is created before adjustFont runs, so the adjustment works on a fully
		// built font.
		Font2 f = createFont(getFontDefaults().getDefaultFont());
		f.createFontBasis();
		return adjustFont(f);
	}

	int getSpacing() {
		return 0;
	}

	short getStyle() {
		return 0;
	}

	void applyFont(SeriesFormat from) {
		applyFontFormat(from);
		applyTextFormat(from);
	}

	AxisLabelStyle getParentLabel() {
		return null;
	}

	void invalidate() {
		m_chart.invalidate(false);
	}

	void fontChanged(SeriesFormat newFF) {
		super.fontChanged(newFF);
		// Formats that define no font leave the legend, title and plot layouts as they are.
		if (newFF.isFontDefined()) {
			m_chart.m_legend.invalidateLayout();
			m_chart.m_title.invalidateLayout();
			m_chart.m_plot.invalidateLayout();
		}
	}

	void refreshFont(SeriesFormat ff) {
		updateFormat(ff);
		fontChanged(ff);
	}

}
