/*
 * Places the label of one 3D pie slice. layoutLabel, called from the series layout, stores the
 * ellipse diameters and projects an anchor at the centre of the slice box and a point on its rim
 * at the slice's mid angle. It then positions the label outside the rim and either lays it out
 * automatically or maps model to view. reset repeats that placement from the stored anchor, point
 * and angle. The LabelLayout helper keeps the angle and does the line and offset work with the
 * values held here.
 */
package chart3d;

import app.geometry.MutableBounds;
import app.geometry.PolylineShape;
import chart.AutoLayoutRect;
import chart.ChartPainter;
import chart.DataPointInfo;
import chart.PieGeometry;
import chart.LabelLayout;
import geometry.PieSolid;
import geometry.Point3;
import geometry.RenderContext;

public class PieLabel extends DataPoint3D
  {
    /********************************************************************************************
     * Members 
     ********************************************************************************************/

    private   LabelLayout      labelLayout = new LabelLayout( this );
    
    private   int              diameterX,  // ellipse diameters
			               	   diameterY;
    private   int              anchorX, anchorY; 
    		/**
    		 * pointX and pointY hold the device point on the rim at the mid angle, which is where
    		 * the leader line ends.
    		 */
    		int                pointX, pointY; 

    /**
     * Holds half of the slice box's model x extent, which is used as the radius for the rim point.
     */
    float          inTopQuadrant;
    
	/********************************************************************************************
     * Constructors 
     ********************************************************************************************/

    public PieLabel( ChartPainter db, DataPointInfo ri )
      {
        super( db, ri );
      }
    
	/********************************************************************************************
     * Core 
     ********************************************************************************************/

    public boolean doInvalidateAfterOnScreenDrag()
      {
    	return( true );
      }
    
    /********************************************************************************************
     * Interface 
     ********************************************************************************************/

    /**
     * Returns the angle of the label's slice
     */
    public double getAngle()
      {
    	return( labelLayout.m_dAngle );
      }
    
    public int getPointX()
      {
        return( pointX );
      }
    
    public int getPointY()
      {
        return( pointY );
      }
    
    public float getViewDistance()
      {
        return( Float.NEGATIVE_INFINITY );
      }
    
    /********************************************************************************************
     * Layout and Appearance 
     ********************************************************************************************/

    public void layoutLine( int x1, int y1 )
      {
        super.layoutLine( x1, y1 );                                                      // set points
        // The base class sets the line points first, then the helper refines the line with the
        // anchor and half diameters.
        labelLayout.layoutLine( x1, y1, anchorX, anchorY, halfDiameterX(), halfDiameterY() );
      }
    
    public void model2ViewXYOffset( AutoLayoutRect r )
      {
    	labelLayout.model2ViewXYOffset( r, anchorX, anchorY, diameterY );
      }
    
     public void view2ModelXYOffset( AutoLayoutRect r )
      {
    	labelLayout.view2ModelXYOffset( r, anchorX, anchorY, diameterY );
      }
     
    public void layout4PieBestFit( MutableBounds stacked, boolean adjacent )
      {
    	// The radius is pushed out by a fifteenth of the diameter; for example, a diameter of 300
    	// gives 150 + 20 = 170.
    	int radiusX = halfDiameterX() + diameterX/15;  
    	int radiusY = halfDiameterY() + diameterY/15;  
    	
    	x = (int) ( anchorX + PieGeometry.getAdjacent( radiusX, labelLayout.m_dAngle ) );
        // Subtracting halfHeight centers the label vertically on the computed point.
        y = (int) ( anchorY + PieGeometry.getOpposite( radiusY, labelLayout.m_dAngle ) ) - halfHeight();
        
    	// When the label is not adjacent, it is moved left by its width so that it ends at the
    	// point rather than starting there.
    	if ( !adjacent )
    	  x -= width;
      }
    
    public void layoutLine4BestFit( boolean adjacent )
      {
    	labelLayout.layoutLine4BestFit( pointX, pointY, adjacent );
      }

    public void layoutLine4Stacked( boolean right, int 
    								edgeCenterx, 
                                    int edgeCentery, 
                                    PolylineShape stack )
      {
    	labelLayout.layoutLine4Stacked( pointX, pointY, right, 
    			                        edgeCenterx, edgeCentery, 
    			                        ((PieSeries)m_dataPointInfo.m_seriesInfo).pieLabels, stack );
      }
    
    public void reset( MutableBounds bound )
      {
    	// reset uses the angle stored by the last layoutLabel, so it only gives a meaningful
    	// result after one.
    	PieGeometry.positionOutside( this, anchorX, anchorY, pointX, pointY, 
			 					   inTopQuadrant, labelLayout.m_dAngle, halfDiameterY(), halfDiameterX() );
       
    	if ( isAutoLocation() )
    	  {
    		labelLayout.layoutAuto( getCurrentPosition(), anchorX, anchorY, pointX, pointY );
    		view2Model( false );
    	  }
        else
    	  model2View();
    	
    	layoutLine( pointX, pointY );
      }
    
    void layoutLabel( RenderContext context, PieSolid slice, 
    		          double angle, 
    		          float xMin, float xMax, float yMin, float yMax, float zMin, float zMax,
    		          int xDiameter, int yDiameter 
    				)
      {
    	// Invisible labels skip everything, so they keep the diameters, anchor and angle from
    	// their last layout.
    	if ( isVisible() )
    	{
    		diameterX = xDiameter;
    		diameterY = yDiameter;
    		
    		float		   midX, x,
		  				   midZ, z;
    		
    		inTopQuadrant = Math.abs( xMax - xMin ) / 2f;
    		midX = ( xMin + xMax ) / 2f;
    		midZ = ( zMin + zMax ) / 2f;
    		
    		// The anchor and rim point lie on the top face for angles in the top quadrant and on
    		// the bottom face otherwise.
    		boolean		   top = PieGeometry.inTopQuadrant( angle );
    		Point3 anchorPt = context.toDevice( midX, top ? yMax : yMin, midZ );
    		anchorX = (int) anchorPt.x;
    		anchorY = (int) anchorPt.y;
    		
    		// The rim point is the box centre plus the adjacent and opposite sides of the angle at
    		// the half x extent.
    		x = (float) ( midX + PieGeometry.getAdjacent( inTopQuadrant, angle ) );
    		z = (float) ( midZ + PieGeometry.getOpposite( inTopQuadrant, angle ) );
    		Point3 deviceYPoint = context.toDevice( x, top ? yMax : yMin, z );
    		pointX = (int) deviceYPoint.x;
    		pointY = (int) deviceYPoint.y;
    		
    		PieGeometry.positionOutside( this, anchorX, anchorY, 
    				                       pointX, pointY, 
    				                       inTopQuadrant, 
    				                       angle, 
    				                       halfDiameterY(), halfDiameterX() );
    		
    		// The default position is the label's middle after it has been placed outside the rim.
    		m_iDefaultX = midX();
  			m_iDefaultY = midY();

    		if ( isAutoLocation() )
    		{
    			short     p = getCurrentPosition();
    			
    			// For bottom-quadrant labels in positions 2 or 3, the anchor and rim point are
    			// projected again on the top face.
    			if ( !top && ( p == 2 || p == 3 ) )
    		     {
    			   Point3 pMax = context.toDevice( midX, yMax, midZ );
    			   
    			   anchorX = (int) pMax.x;
    			   anchorY = (int) pMax.y;
    			   
    			   pMax = context.toDevice( x, yMax, z );
    			   pointX = (int) pMax.x;
    			   pointY = (int) pMax.y;
    			  }
    			
    			labelLayout.layoutAuto( p, anchorX, anchorY, pointX, pointY );
    			
    			view2Model( false );
    		}
    		else
    			model2View();
    		
    		layoutLine( pointX, pointY );
    		
    		// The angle is stored only at the end, so getAngle and reset see the new angle from
    		// here on.
    		labelLayout.m_dAngle = angle;
    	}
      }
    
    /********************************************************************************************
     * Private 
     ********************************************************************************************/

    private int halfDiameterX()
      {
        // Integer halving rounds down, so a diameter of 301 gives 150.
        return( diameterX/2 );
      }

    private int halfDiameterY()
      {
        return( diameterY/2 );
      }
    
    
  }
