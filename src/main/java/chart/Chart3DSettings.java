/*
 * Holds the 3D view parameters of a plot area as public fields, with defaults from reset and
 * clamping through ChartLimits. The do* queries combine a stored flag with what the owning chart
 * model supports, so a flag set on a chart that lacks the feature reads as off.
 */
package chart;

public class Chart3DSettings {
	private PlotArea chart;

public int m_iRotation;
public int m_iElevation;
public int m_iDistance;
public int m_iHeightRatio;
public int m_iDepthRatio;
public int m_iZGapRatio;
public boolean m_bUsePerspective;
public boolean m_bClustered;
public boolean m_bAutoScaling;
public boolean m_b2DWallsGridLines;

Chart3DSettings(PlotArea chart) {
	this.chart = chart;
	}

public void copy(Chart3DSettings source) {
	m_iRotation = source.m_iRotation;
	m_iElevation = source.m_iElevation;
	m_iDistance = source.m_iDistance;
	m_iHeightRatio = source.m_iHeightRatio;
	m_iDepthRatio = source.m_iDepthRatio;
	m_iZGapRatio = source.m_iZGapRatio;
	m_bUsePerspective = source.m_bUsePerspective;
	m_bClustered = source.m_bClustered;
	m_bAutoScaling = source.m_bAutoScaling;
	m_b2DWallsGridLines = source.m_b2DWallsGridLines;
	}

public boolean doAutoScaling() {
	// Perspective turns auto scaling off even when the auto scaling flag is set.
	return m_bAutoScaling && !m_bUsePerspective && getChart().uses3DAutoScaling();
	}

public boolean doClustered() {
	return m_bClustered && getChart().uses3DClustering();
	}

public boolean doUsePerspective() {
	return m_bUsePerspective && getChart().uses3DPerspective();
	}

public boolean doWorldFillPlot() {
	// The world fills the plot only when the model feature allows it and perspective is not
	// actually in effect.
	return getChart().m_xFeatures.is3DWorldFillsPlot() && !doUsePerspective();
	}

public int getDepthRatio() {
	return m_iDepthRatio;
	}

public int getDistance() {
	return m_iDistance;
	}

public int getElevation() {
	return m_iElevation;
	}

public int getHeightRatio() {
	return m_iHeightRatio;
	}

public int getRotation() {
	return m_iRotation;
	}

public int getZGapRatio() {
	return m_iZGapRatio;
	}

ChartModel getChart() {
	return chart.chartModel;
	}

void reset() {
	m_iRotation    	   = 20;
	m_iElevation   	   = 15;
	m_iDistance    	   = 30;
	m_iHeightRatio 	   = 100;
	m_iDepthRatio  	   = 100;
	m_iZGapRatio       = 100;
	m_bUsePerspective  = false;
	m_bClustered       = false;
	m_bAutoScaling     = true;
	m_b2DWallsGridLines   = false;
	}

void checkBounds(short stackType, short chartType,boolean layoutColumns) {
	// Only elevation and rotation are clamped. Rotation bounds use the stored perspective flag
	// rather than doUsePerspective, and the stack type and layout flag are not consulted.
	m_iElevation = ChartLimits.checkElevationBounds(m_iElevation, chartType);
	m_iRotation = ChartLimits.checkRotationBounds(m_iRotation, chartType, m_bUsePerspective);
	}

public class API {
	}

}
