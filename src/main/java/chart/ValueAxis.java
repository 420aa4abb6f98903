/*
 * A value axis with a numeric scale and type 1, whose index comes from its axes collection and
 * whose orientation follows its owner. Its value limits come from the collection's value limits.
 * It adds a show-adjacent flag and a length ratio, which reinitialize sets to true and 1 and
 * copyFrom copies before the base copy. Setting a new length ratio is range-checked and updates
 * the chart only on an actual change.
 */
package chart;

import com.mirafen.CellException;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;

public class ValueAxis extends Axis {
	public boolean	m_bShowAdjacent;
	public int			m_iLengthRatio;

	ValueAxis( AxesCollection owner) {
		super( owner);
	}

	protected ValueAxis( ValueAxis from, CopyContext context) {
		super( from, context);
	}

	public Copyable createCopy( CopyContext context) {
		return new ValueAxis( this, context);
	}

	public void copyFrom( CopySource src, CopyContext context) {
		ValueAxis from = (ValueAxis) src;
		m_bShowAdjacent = from.m_bShowAdjacent;
		m_iLengthRatio = from.m_iLengthRatio;
		super.copyFrom( from, context);
    }

	public void createDefaultScale() {
		// An existing value scale is kept; a scale is created only when there is none or it is not
		// a value scale.
		if ( m_scale == null || !isValueScale() )
			m_scale = new NumericAxis( this);
	}

	public boolean getDefaultScaleReverseOrder() {
		return !isVertical() && getChart().isReversed();
	}

	public int getIndex() {
		return axes.getIndex();
	}

	public int getLengthRatio() throws CellException {
		return m_iLengthRatio;
	}

	public int getLengthRatioForLayout() {
		return m_iLengthRatio;
	}

	public short getType() {
		return 1;
	}

	public double getValueMax( boolean prestack) {
		return axes.getValueLimit( false, prestack);
	}

	public double getValueMin( boolean prestack) {
		return axes.getValueLimit( true, prestack);
	}

	public boolean isShowAdjacentForLayout() {
		return m_bShowAdjacent;
	}

	public boolean isVertical() {
		// This follows the owner's orientation, whereas a category axis takes the opposite one.
		return getChartOwner().isVertical();
	}

	public boolean isVisible() {
		// The axis of index 1 is hidden when its collection has no plot groups.
		return super.isVisible()
			&& (getIndex() != 1 || !axes.isPlotGroupsEmpty());
	}

	public void setLengthRatio( int newValue) throws CellException {
		// The ratio must pass the axis length ratio limits check.
		if ( !ChartLimits.checkAxisLengthRatio( newValue))
			throwBadArgument();
		// Updates the chart only on an actual change.
		if ( m_iLengthRatio != newValue) {
			m_iLengthRatio = newValue;
			updateChart( false);
		}
	}

	void reinitialize() {
		super.reinitialize();
		m_bShowAdjacent = true;
		m_iLengthRatio = 1;
	}

}
