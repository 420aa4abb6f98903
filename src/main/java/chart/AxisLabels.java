/*
 * Axis label style bound to a chart model, whose parent style is the plot's label; copies go
 * through the shared-copy constructor and the superclass.
 */
package chart;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;

public class AxisLabels extends AxisLabelStyle {

AxisLabelStyle getParentLabel() {
		return getPlot().m_label;
	}

AxisLabels(ChartModel chartInfo) {
	super(chartInfo);
	}

protected AxisLabels(AxisLabels d, CopyContext cx) {
	super(d, cx);
	}

public Copyable newSharedInstance(CopyContext cx) {
	return new AxisLabels(this, cx);
	}

public void copyShared(CopySource source, CopyContext cx) {
	super.copyShared(source, cx);
	}

}
