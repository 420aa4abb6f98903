/*
 * An axis title that takes its inherited font and colour from the plot's label. It reloads its
 * text from the data source by its axis's type and index, and refreshes by asking that axis to
 * redo its layout.
 */
package chart;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;

//════════════════════════════════════════════════════════════════
//  AxisTitle
//════════════════════════════════════════════════════════════════
public class AxisTitle extends Title
{
    Axis 				m_axis;


    //------------------------------------------------------------------------
    AxisTitle(Axis axis)
    {
        super(axis.getChart());
        m_axis = axis;
    }

    /**
     * m_axis stays unset here until copyShared maps it.
     */
    protected AxisTitle(AxisTitle source, CopyContext cc)
    {
        super(source, cc);
    }

    public Copyable newSharedInstance(CopyContext cc)
    {
        return new AxisTitle(this, cc);
    }

    public void copyShared(CopySource src, CopyContext cc)
    {
        AxisTitle source = (AxisTitle) src;
        super.copyShared(src, cc);
        // The axis is mapped to its copy in the destination after the superclass copy, so the
        // copied title points at the copied axis.
        m_axis = (Axis) ChartLimits.getDstCopy(source.m_axis, cc);
    }

    //------------------------------------------------------------------------
    AxisLabelStyle getParentLabel()
    {
        return getPlot().m_label;
    }

    //------------------------------------------------------------------------
    void refresh()
    {
        m_axis.updateLayout(false);
    }

    //------------------------------------------------------------------------
    void loadAxisTitle()
    {
        titleValue = getDataSource().getAxisTitleValue(m_axis.getType(), m_axis.getIndex());
    }
}
