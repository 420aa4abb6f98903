/*
 * A label style whose parent depends on its kind: kind 1 takes the chart legend as parent, and any
 * other kind takes the plot's label.
 */
package chart;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;

public class LabelView extends AxisLabelStyle {

    private short labelKind;

    LabelView(ChartModel chart, short labelKind) {
        super(chart);
        this.labelKind = labelKind;
    }

    /**
     * labelKind keeps its default value here; copyShared copies it over from the source.
     */
    protected LabelView(LabelView other, CopyContext c) {
        super(other, c);
    }

    public Copyable newSharedInstance(CopyContext c) {
        return new LabelView(this, c);
    }

    public void copyShared(CopySource orig, CopyContext c) {
        LabelView other = (LabelView) orig;
        labelKind = other.labelKind;
        super.copyShared(orig, c);
    }

    AxisLabelStyle getParentLabel() {
        switch (labelKind) {
        case 1:
            return model.m_legend;
        default:
            return model.m_plot.m_label;
        }
    }

}
