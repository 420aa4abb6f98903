/*
 * Lays out and draws a single axis tick label. updateLabel fills its text from the owner's scale
 * and records its layout position; extendLabel widens the number of slots it spans.
 * computeLabelSize and size measure it, and positionLabel offsets it from the tick by the tick
 * length. updateLabel must run first, because it sets layoutIndex and resets drawText to 1.
 */
package chart;

import app.codec.TextResult;
import app.codec.TextBuffer;
import app.geometry.DrawingContext;
import app.geometry.IntPoint;

/**
 * This class represents a single tick label.
 */
public class TickLabel extends TickLabelBase
{
	// fields
	TextBuffer textBuffer;
	private AxisLabelLevelInfo owner;
	private int layoutIndex, drawText;

	TickLabel(AxisLabelLevelInfo gridTL)
	{
		owner = gridTL;
	}

	void drawLabel(DrawingContext dc, AxisDelegate lp)
	{
		if (textBuffer != null)
			dc.drawText(textBuffer, this, lp.getTextStyle());
	}

	void updateLabel(int layoutPosn, int labelIndex)
	{
		layoutIndex = labelIndex;
		AxisInfo owner = getOwnerTicks();
		TextResult pn = this.owner.painter.getGlobalBuffer();
		owner.m_scale.valueToBufferForLayout(layoutPosn, layoutIndex, pn);
 	    // An empty formatted value clears textBuffer, so drawLabel and extendLabel skip this
 	    // label. A non-empty value reuses any existing buffer.
 	    if (pn.getLength() > 0)
 	    {
 	        if (textBuffer == null)
 	        	textBuffer = new TextBuffer();
 	        textBuffer.init(pn);
 	    }
        else
            textBuffer = null;

        // Map out the tick labels:
        //  - at layout position 0 set to 0
        //  - if there is a label set to layoutPosn
	    int[] z = owner.labelPositions;
	    if (z != null)
	    {
            if (layoutPosn == 0)
	    		z[layoutIndex] = 0;
			else
	            if (textBuffer != null)
	                z[layoutIndex] = layoutPosn;
	    }
	    drawText = 1;
	}

	void extendLabel(int labelIndex)
	{
        if (textBuffer != null)
        {
    		// Counts the following slots whose position lies below labelIndex. For example,
    		// layoutIndex 2, positions [0, 1, 5, 7, 9] and labelIndex 9: 7 counts and 9 stops the
    		// loop, so drawText becomes 2.
    		int[] z = getOwnerTicks().labelPositions;
    		// count the following positions that lie before labelIndex
    		for (int i = layoutIndex+1, n = z.length; i < n; i++) {
    		    if (z[i] >= labelIndex)
    			    break;
    		    drawText++;
    		}
          }
    }

	void positionLabel(DrawingContext dc)
	{
		AxisInfo owner = getOwnerTicks();
		IntPoint point = this.owner.painter.getGlobalPoint();
		int labelIndex = owner.m_scale.getLabelIndexFromLayoutIndex(layoutIndex);
		int tickWidth = this.owner.tickLength;
		owner.getLabelCoordinates(point, labelIndex, drawText);
		int x = point.x, y = point.y;
		this.owner.painter.releaseGlobalPoint();
		// Vertical labels sit tickLength plus their width left of the tick, or right of it when
		// labels are switched. Horizontal labels sit below the tick, or above it when switched.
		if (owner.m_bVerticalForTickLabels)
		{
			x = owner.m_bLabelsSwitched ? x + tickWidth : x - tickWidth - width;
			y = dc.getTopFromCenter(y, height, false);
		}
		else
		{
			x = dc.getLeftFromCenter(x, width, false);
			y = owner.m_bLabelsSwitched ? y - tickWidth - height : y + tickWidth;
		}
		setLocation(x, y);
	}

	void computeLabelSize()
	{
		AxisInfo owner = getOwnerTicks();
		int labelIndex = owner.m_scale.getLabelIndexFromLayoutIndex(layoutIndex);
		owner.m_delegate.sizeLabelMax(this, labelIndex, drawText);
	}

	void size(DrawingContext dc, AxisDelegate lp)
	{
		lp.size(dc, this, textBuffer);
		// Keeps a running maximum of label width and height in the owner across all its labels.
		IntPoint zp = owner.maxLabelSize;
		zp.x = Math.max(zp.x, width);
		zp.y = Math.max(zp.y, height);
	}

	private final AxisInfo getOwnerTicks()
	{
		return owner.ticks;
	}
}
