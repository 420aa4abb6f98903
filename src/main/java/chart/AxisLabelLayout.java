/*
 * Fits an axis's tick labels to the space they get, using the axis, scale and painter it reaches
 * through AxisDelegate. scaleForLayout rescales and lays out the labels, then lowers the division
 * count and retries while the label spacing is below a minimum size. The other methods set label
 * text flags, give an inset and a tip string.
 */
package chart;

import app.geometry.DrawingContext;
import app.geometry.IntPoint;
import app.geometry.MutableBounds;
import app.geometry.TextBodyStyle;

public class AxisLabelLayout extends AxisDelegate
{
    public AxisLabelLayout(AxisInfo axisLayout)
    {
        super(axisLayout);
	}
	int adjustInsetsForVertical(int halfLabelHeight)
	{
		// Halves the given value again and adds the painter's m_iY72; for example, 10 gives 5 plus
		// m_iY72.
		return halfLabelHeight/2+getPainter().m_iY72;       
	}
	void scaleForLayout(DrawingContext gc)
	{
	    AxisScale scale=getScale();
	    ChartPainter painter=getPainter();
	    boolean vertical=axis.m_bVerticalForTickLabels;
	    boolean hasLabelLevels=axis.hasLabelLevels();
	    int n=10;
        // reduce the number of divisions until the labels have enough room
        do
        {
            
            scale.scaleLinear(n);
            scale.updateValues();
        
            layoutLabels(gc);
           
            
            // n takes the scale's own division count, so the next try is one below what the scale
            // produced; at 1 or fewer divisions there is nothing left to reduce.
            if((n=scale.getMajorDivisionsForLayout())<=1)
                break;
        
            // With no label levels maxSize stays 0, so any non-negative spacing ends the loop
            // after one pass.
            int maxSize=0;
            if(hasLabelLevels)
            {
                IntPoint info=axis.getMainAxisLabelLevelInfo().maxLabelSize;
                // Half the largest label height when vertical; otherwise half the width but at
                // least m_iX360, so a 120-wide label needs max(60, m_iX360).
                maxSize= vertical
                			?info.y*50/100
							:Math.max(info.x*50/100
											,painter.m_iX360);
            }
            
            if(axis.getMainAxisLabelLevelInfo().getLabelSpacing()<maxSize)
            	--n;
            else break;
        }
        while(true);
	  
	}
	
	void initTextStyleInfo(TextPainter textStyle)
	{
	    TextBodyStyle info=textStyle.getTextFormat();
	    long bias=axis.m_bVerticalForTickLabels?
				8192L:32768L;
	    info.setWordWrap(false);
		textStyle.setTextFlags(bias,false);
	}
	
	void sizeLabelMax(MutableBounds size,int maxDigits,int maxDimensions)
	{
	}
	String getSelectedTip()
	{
	    return getPainter().getRscString(0x40000015);
	}
   
	
	
}
