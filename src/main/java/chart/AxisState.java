package chart;

import app.geometry.MutableBounds;
import app.geometry.Polygon;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;

/**
 * Polygon that carries an axis offset and bounds, which copy must carry over as well.
 */
public class AxisState extends Polygon
{
    double offsetX;
    double offsetY;
    MutableBounds bounds=new MutableBounds();
   
   
	public Copyable newInstance(CopyContext context)
    {
     
        return new AxisState();
    }

    /** The rectangle's corners, the rectangle its bounds (a bar of pie's slice, its label laid out by them). */
    public void set(MutableBounds r)
    {
        super.set(r);
        bounds.copy(r);
    }
   
    public void copy(CopySource state,CopyContext context)
    {
        super.copy(state,context);
        AxisState axisState=(AxisState)state;
       
        offsetX=axisState.offsetX;
        offsetY=axisState.offsetY;
        // Bounds are copied into the existing object, so this instance keeps its own bounds.
        bounds.copy(axisState.bounds,context);
       
    }
}
