/*
 * A chart's category axis, with fixed index 0 and type 0. It is backed by a CategoryScale2, takes
 * its value limits from the axes collection's category limits, and lies opposite to its owner's
 * orientation. Changing the scale type is validated first; only an actual change refreshes the
 * layout, marks the data source for revalidation and updates the chart. Tick style changes can
 * also force the scale type.
 */
package chart;

import com.mirafen.CellException;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;

public class CategoryAxis2 extends Axis {
    CategoryAxis2(AxesCollection owner) {
        super(owner);
    }

    protected CategoryAxis2(CategoryAxis2 source, CopyContext context) {
        super(source, context);
    }

    public Copyable createCopy(CopyContext context) {
        return new CategoryAxis2(this, context);
    }

    public void copyFrom(CopySource src, CopyContext context) {
        super.copyFrom(src, context);
    }

    public void createDefaultScale() {
        // An existing category scale is kept with its settings; a scale is created only when there
        // is none or it is not a category scale.
        if (m_scale == null || !isCategoryScale()) {
            m_scale = new CategoryScale2(this);
        }
    }

    public boolean getDefaultScaleReverseOrder() {
        // Only a horizontal category axis follows the chart's reversed setting by default.
        return !isVertical() && getChart().isReversed();
    }

    public int getIndex() {
        return 0;
    }

    public short getType() {
        return 0;
    }

    public double getValueMax(boolean prestack) {
        return axes.getCategoryLimit(false, prestack);
    }

    public double getValueMin(boolean prestack) {
        return axes.getCategoryLimit(true, prestack);
    }

    public boolean isVertical() {
        // This is the opposite of the owner's orientation, whereas a value axis follows it.
        return !getChartOwner().isVertical();
    }

    public void setScaleType(short newValue) throws CellException {
        // The value is rejected when the chart does not use scale types or the value fails the
        // limits check.
        if ( !getChart().usesScaleType() || !ChartLimits.checkScaleType(newValue)) {
            throwBadArgument();
        }
        // Setting the current type again does nothing, so no refresh or revalidation happens.
        if (getScaleType() != newValue) {
            updateScaleType(newValue);
            getChartOwner().refreshLayout();
            getChart().m_bDataSourceNeedsValidated = true;
            updateChart(true);
        }
    }

    void updateTickStyle(short majorStyle, short minorStyle, boolean bFoldResult) {
        super.updateTickStyle(majorStyle, minorStyle, bFoldResult);
        // Minor styles 0 to 5 force scale type 0 only when the major style is 8 or 9. Minor styles
        // 6, 7 and 10 to 13 always force type 0, and 8 and 9 force type 1. Other styles leave the
        // type alone.
        switch (minorStyle) {
        case 0 :
        case 1 :
        case 2 :
        case 3 :
        case 4 :
        case 5 :
            if (majorStyle == 9 || majorStyle == 8) {
                updateScaleType((short) 0);
            }
            break;
        case 6 :
        case 7 :
        case 10 :
        case 11 :
        case 12 :
        case 13 :
            updateScaleType((short) 0);
            break;
        case 8 :
        case 9 :
            updateScaleType((short) 1);
            break;
        default :
            break;
        }
    }
}
