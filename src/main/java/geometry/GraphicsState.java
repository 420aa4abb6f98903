/*
 * Holds one shape's pen and brush settings and applies them to the render context's drawing
 * context: setBrush stores a brush together with an inversion flag, a solid flag and a fill
 * colour, and applyBrush installs the brush before adjusting it.
 */
package geometry;

import app.geometry.Brush;
import app.geometry.DrawingContext;
import app.geometry.LineStyle;

public class GraphicsState
{
	private LineStyle pen;
	private Brush brush;
	private boolean invertBrush;
	private boolean solidBrush;
	private int fillColor;

	public LineStyle getPen()
	{
		return pen;
	}

	public boolean isLightSourceFill()
	{
		return brush.isSolid() || brush.isPattern() || brush.isGradient();
	}

	public void setBrush(Brush brush)
	{
		// The one-argument form clears both flags and takes the fill colour from the brush itself.
		setBrush(brush, false, false, brush.getFillColor());
	}

	public void setBrush(Brush brush, boolean invertBrush, boolean solidBrush, int fillColor)
	{
		this.brush = brush;
		this.invertBrush = invertBrush;
		this.solidBrush = solidBrush;
		this.fillColor = fillColor;
	}

	public void setPen(LineStyle ls)
	{
		this.pen = ls;
	}

	void applyBrush(RenderContext d_)
	{
		DrawingContext dc = d_.getDC2();

		dc.setFill(brush);

		// Colour, inversion and solidity are applied to the brush that the drawing context reports
		// as current after setFill, not to the stored brush.
		Brush b_ = dc.getCurrentBrush();

		b_.setFillColor(fillColor);

		if (invertBrush)
		{
			b_.invert();
		}

		if (solidBrush)
		{
			b_.setSolid();
		}
	}

	void applyPen(RenderContext d_)
	{
		d_.getDC2().setPen(pen);
	}
}
