/*
 * Lays out one 3D pie series as PieSolid slices with a PieLabel per point. layout first computes
 * the pie center, depth and device axes. Then, point by point, it turns the absolute value's share
 * of the total into a sweep and places the slice, which shrinks and shifts the shared label
 * rectangle for explosion, adds viewable facets to the plot's sorted list and lays out the label.
 * Slices whose top is not viewable are added after the loop. Afterwards the rectangle is shrunk by
 * the explosion to recompute the geometry, then restored, refitted and handed to the plot and
 * label adjustments. layoutContext is set only while layout runs, and relayoutLabels reads it.
 */
package chart3d;

import app.codec.NestedArray;
import app.geometry.DrawingContext;
import app.geometry.MutableBounds;
import app.geometry.Polygon;
import app.geometry.Region;
import chart.ChartPainter;
import chart.DataPointInfo;
import chart.PointLabel;
import chart.PieGeometry;
import chart.PieDelegate;
import chart.Plot;
import chart.ValueList;
import chart.SelectionDraggable;
import chart.SelectionEvent;
import chart.SelectionTool;
import chart.Series;
import chart.PieLayout;
import geometry.Drawable3D;
import geometry.Point3;
import geometry.PieSolid;
import geometry.RenderContext;
import geometry.Solid;
import geometry.WedgeFacet;
import app.math.Numbers;

/**
 * A pie series in a three dimensional chart.
 */ 
class PieSeries extends Series3D
  {
	   /**
	    * Device height in pixels between the pie's top and bottom planes, set by
	    * calculateViewDistance.
	    */
	   int                depth;
    
	   /**
	    * Shared label state: layout rectangle, center, axes and value total; PieLabel reaches it
	    * through its series.
	    */
	   PieDelegate        pieLabels = new PieDelegate( this );
    
	   /**
	    * Set at the start of layout and reset to null at its end.
	    */
	   private RenderContext layoutContext;   
    
    /*
     * Constructors
     */
    
    /**
     * Constructs a pie series
     */
    PieSeries( ChartPainter op )
      {
        super( op );
      }

    /*****************************************************************************************
     *  Layout  
     *****************************************************************************************/

    /**
     * Adds the grown bounds of each slice's bottom and top to the paint rectangle
     */
    public void add2PlotPaintRect( MutableBounds paintRect )
      {
        super.add2PlotPaintRect( paintRect );
        
        // Counts down from the last slice to slice 0; each slice's bottom and top bounds are grown
        // by m_iX18 on every side before they are added, then shrunk back by the same amount.
        for ( int i = getSize();  0 < i--; )
          {
        	MutableBounds bounds;
        	
        	//bottom of the slice
        	bounds = getSlice( i ).getBottomDevicePolygon( true ).getBounds();
        	
            bounds.grow( m_painter.m_iX18, m_painter.m_iX18 );
            paintRect.add( bounds );

            bounds.grow( -m_painter.m_iX18, -m_painter.m_iX18 );
        	
            //and the top
        	bounds = getSlice( i ).getTopDevicePolygon( true ).getBounds();
        	
            bounds.grow( m_painter.m_iX18, m_painter.m_iX18 );
            paintRect.add( bounds );

            bounds.grow( -m_painter.m_iX18, -m_painter.m_iX18 );
          }
      }

    public boolean checkType( Series series )
      {
        return( series.getType() == 6 );
      }

    public PointLabel createDataPointLabelInfo( DataPointInfo dp )
      {
        return( new PieLabel( m_painter, dp ) );
      }

    /**
     * Return the points that make up the ith 'wedge'.
     */
    public Polygon getDataPointPolygon( int i )
      {
        // The wedge is the device polygon of the slice's top face.
        return( getSolid( i ).getTopDevicePolygon( true ) );
      }
    
    public Polygon getImageMapPolygon( int i )
      {
        return( getSolid( i ).getTopDevicePolygon( true ) );
      }
    
    public PieDelegate getPieDelegate()
      {
    	return( pieLabels );
      }
    
    public void init( Series points )
      {
        super.init(points);
        pieLabels.init( true );
      }

    public boolean isPaintable()
      {
    	return( pieLabels.isPaintable() );
      }

    public void layout( RenderContext context )
      {
        Pie3DPlot        pie = getPiePlot();
      	Plot             plot = getPlot();
        ValueList       pv = getPlotValues();
        PieLayout       tile = getTileLayout();
        DrawingContext	 dc2 = context.getDC2();
        Point3	 		minPt = getMinPoint(),
	        		    maxPt = getMaxPoint();
      	
        // Kept for relayoutLabels, which has no context parameter of its own.
        layoutContext = context;
        pieLabels.sizeLabels( dc2 );	// update server font metrics
        tile.getTile( pieLabels, dc2 );
        
        MutableBounds   rect = pieLabels.m_rect;
        pie.fitBoundsToView( context, rect );
        
        double       sum = pieLabels.m_dAbsoluteSeriesYValueTotal,
                     startAngle = getStartAngleForLayout(),
                     sweep;
        
        PieSolid     slice;
        PieLabel     label;
        
        // placeSlice grows, shrinks and translates the shared rectangle, so it is saved here and
        // restored after every slice.
        int          rectX, rectY, rectWidth, rectHeight;	// layout rectangle saved per slice
        // Integer division gives an angle step of 3.
        int	    	 ex = plot.getExplosionForLayout(),
	    	         angleStep = 360 / 120;
 
        /*
         * preliminary calculation so the label sizes can be judged
         */
        checkPrevAndNextLabels( context,
        		                minPt.x, maxPt.x, 
                                minPt.y, maxPt.y, 
                                minPt.z, maxPt.z );  
        
        NestedArray globalArray = m_painter.getGlobalArray();
        globalArray.setSize( 0, false );	// slices whose top is not viewable
        
        // An empty series is never inline, and the short circuit keeps getPieLabel(0) from being
        // called in that case.
        boolean inline 		   = 0 < getSize()
        							 && getPieLabel( 0 ).getCurrentPosition() == 11;

        int	    dpEx = 0;
        
        // dpEx becomes the largest data point explosion only in these cases; otherwise it stays 0
        // and no slice is shrunk or shifted for a point explosion.
        if ( inline || !tile.isSingleTile() || !getChart().getExtendedFeatures().isAllowTextIntersect() )
	      	for ( int i = 0;  i < getSize();  ++i )
	    	    dpEx = Numbers.max( dpEx, getDataPoint( i ).getExplosionForLayout() );
        
        for ( int i = 0;  i < getSize();  ++i )
          {	  
    	    // The absolute value is used, so negative values still take a share; with a total of 4
    	    // and a value of -1, the sweep is 90 degrees.
    	    sweep = 360 * ( Math.abs( pv.getValue(i).getYValue() ) / sum );
            slice = getSlice( i );
            rectX = rect.x;
            rectY = rect.y;
            rectWidth = rect.width;
            rectHeight = rect.height;
            
            int dpExplosion = getDataPoint( i ).getExplosionForLayout();
            
            add( context, slice, startAngle, sweep, ex, dpExplosion, 1f, angleStep, dpEx );

            // Slices with a hidden top are held back, so their facets enter the sorted list only
            // after every slice whose top is visible.
            if ( !slice.getTopFacet().isViewable() )
              globalArray.add( slice );
            else
              add2PlotPaintRect( slice, pie, context );
            
            /*
             * labels
             */
            label = getPieLabel( i );

            if ( label.isVisible() )
            {
              // The label sits at the slice's mid angle; the two diameters are the device width
              // and height of the ellipse on the bottom plane.
              label.layoutLabel( context, slice, startAngle + sweep / 2, 
            		             				minPt.x, maxPt.x, 
            		             				minPt.y, maxPt.y, 
                                                minPt.z, maxPt.z,
                                                adjustLabels4BestFit( context,
                                                								  minPt.x, maxPt.x, 
                                                								  minPt.y, 
                                                								  minPt.z, maxPt.z, true 
                                                								),
                                                adjustLabels4BestFit( context,
                                					                      minPt.x, maxPt.x, 
                                					                      minPt.y, 
                                					                      minPt.z, maxPt.z, false
                                					                    ) 
                                );
              
              if ( label.isPolyline() )
                pie.addSorted( label.getPolyline() );
             
              pie.addSorted( label );
              
              // Inline labels are checked with both flags false; otherwise the flag is true when
              // the position is not 9 or when any explosion applies.
              if ( inline )
                pieLabels.checkPrevAndNextLabels( label, i, false, false );
              else
                pieLabels.checkPrevAndNextLabels( label, i, 
                		                          label.getCurrentPosition() != 9 
                		                          || dpExplosion > 0 || ex > 0 );
            }
            
            // Restores the rectangle saved before this slice so that each slice starts from the
            // same rectangle.
            rect.setBounds( rectX, rectY, rectWidth, rectHeight );

            startAngle += sweep;
          }
        
        for ( int i = 0;  i < globalArray.getSize();  ++i )
          add2PlotPaintRect( (PieSolid) globalArray.getObject( i ), pie, context );
	    
	    // The painter's global array holds the deferred slices only until this point.
	    m_painter.releaseGlobalArray();

	    // data point explosion stands in when the series is not exploded
	    int layoutEx = 0 != dpEx && 0 == ex ? dpEx : ex;
	    
	    // For example, with ex = 0 and dpEx = 25, layoutEx is 25.
	    if ( 0 < layoutEx )
    	  {
    	    // The shrink is explosion / (100 + explosion) of the half axis; with layoutEx 25 and a
    	    // major axis of 400, x = 25 * 400 / 2 / 125 = 40.
    	    int		x = layoutEx * pieLabels.m_majorAxis / 2 / ( 100 + layoutEx );
        	int		y = layoutEx * pieLabels.m_minorAxis / 2 / ( 100 + layoutEx );
        
    	    rect.grow( -x, -y );
    	    pie.fitBoundsToView( context, rect );

    	    // When the series explosion applies, only the center and depth are recomputed; when a
    	    // point explosion stands in, the axes are recomputed as well.
    	    if ( layoutEx == ex ) 
    	      {
    	        adjustLabels4Stacked( context, minPt.x, maxPt.x,  maxPt.y, minPt.z, maxPt.z );
    	        calculateViewDistance( context, minPt.y, maxPt.y );
    	      }
    	    else
    	      checkPrevAndNextLabels( context,
                               			minPt.x, maxPt.x,
                               			minPt.y, maxPt.y, 
                               			minPt.z, maxPt.z );
    	    
    	    // Growing by the same amounts returns the rectangle to its size before the shrink.
    	    rect.grow( x, y );
    	  }
	    
	    pie.fitBoundsToView( context, rect );
    	
        // The tile layout is passed on for adjustPlotRect's auto layout and single tile check.
        adjustPlotRect( context, pie, tile, minPt.x, maxPt.x, minPt.y, maxPt.y, minPt.z, maxPt.z );

        // Inline labels are stacked against the original plot rectangle, and all other labels use
        // best-fit placement.
        if ( inline )
          pieLabels.adjustLabels4Stacked( tile.getOriginalPlotRectangle(), dc2 );
        else 
          pieLabels.adjustLabels4BestFit();
        
        layoutContext = null;
      }
    
    /*
     * Lays out the visible labels again with the current layout context
     */
    public void relayoutLabels()
      {
        Point3		minPt = getMinPoint(),
	    		    maxPt = getMaxPoint();
        	
        // Both diameters are measured on the bottom plane, as in layout, and each label reuses its
        // own stored angle.
        int xDiameter = adjustLabels4BestFit( layoutContext, minPt.x, maxPt.x, minPt.y, minPt.z, maxPt.z, true );
        int yDiameter = adjustLabels4BestFit( layoutContext, minPt.x, maxPt.x, minPt.y, minPt.z, maxPt.z, false );
        Solid      slice;
        PieLabel   label;
        
        for ( int i = 0; i < getSize(); ++i )
          {
            label = getPieLabel( i );
            slice = getSlice( i );
            
            if ( label.isVisible() )
              label.layoutLabel( layoutContext, 
            		             (PieSolid) slice, 
            					 label.getAngle(), 
            					 minPt.x, maxPt.x, minPt.y,
                                 maxPt.y, minPt.z, maxPt.z,
                                 xDiameter, yDiameter
                                 );
          }
      }
    
    /***********************************************************************************
     * Selection 
     ***********************************************************************************/
    	
    /*
     * Selects the point whose wedge owns the facet, else the label
     */
    boolean selectShape( SelectionEvent selInfo, Drawable3D f )
      {
        // A wedge facet is matched to its slice by identity; the first matching solid is selected,
        // and anything else falls through to label selection.
        int              iSize = getSolidSize();
        
        if ( f instanceof WedgeFacet )
          {
        	//index the wedge by solid
        	for ( int i = 0;  i < iSize;  ++i )
            {
              if ( getSolid( i ) == ((WedgeFacet)f).getSolid() )
              {
                compareGUISelection( selInfo, getPointInfoFor( i ) );
                return( true );
              }
            }
          }
        
        return( selectLabel( selInfo, f ) );
      }

    /********************************************************************************************
     * Interface 
     ********************************************************************************************/

    Solid createSolid()
      {
        return( new PieSolid() );
      }
    
    /********************************************************************************************
     * Support 
     ********************************************************************************************/
    
    Pie3DPlot getPiePlot()
      {
        // The cast requires the series to belong to a Pie3DPlot.
        return( (Pie3DPlot) getPlotInfo() );
     }
    
    PieLayout getTileLayout()
      {
      	return( getPiePlot().tileLayout );
      }

    
    PieLabel getPieLabel( int i )
      {
        return( ( (PieLabel) getPointLabelInfo( i ) ) );
      }

    PieSolid getSlice( int i )
      {
        return( (PieSolid) getSolid( i ) );
      }

    void adjustPlotRect( RenderContext context,
    					 BarPlot3D bp,
    					 PieLayout tile,
    					 float minx, float maxx, float miny, float maxy, float minz, float maxz
                       )
      {
        // Only an auto-laid-out single tile changes the plot rectangle: its top is the projected
        // back of the top plane and its bottom the projected front of the bottom plane.
        if ( tile.isAutoLayout() && tile.isSingleTile() )
          {
            int top = (int) context.toDevice( 0, maxy, minz ).y,
                bottom = (int) context.toDevice( 0, miny, maxz ).y;
            
            bp.y = top;
            bp.height = Math.abs( top - bottom );
          }
      }
    
    /**
     * Places a slice, shifting the layout rectangle for exploded slices
     */
    void placeSlice( RenderContext context, PieSolid slice, double start, double sweep, int explosion, int dpExplosion, 
    				 int inflation, boolean adjacentSlice,
    				 boolean setStartAngle, float scale, int angleStep, int dpEx )
      {
    	int x0=0, y0=0;
    	boolean layoutPoint = false;
        MutableBounds rect = pieLabels.m_rect;
        Pie3DPlot      pie = getPiePlot();
        Point3	 minPt = getMinPoint(),
        		    maxPt = getMaxPoint();
        
        int	halfMajor = pieLabels.m_majorAxis / 2,
        	halfMinor = pieLabels.m_minorAxis / 2;

        // Explosion handling runs when the series, this point or any point in the series is
        // exploded; otherwise the rectangle is only shrunk by inflation.
        if ( 0 < explosion || 0 <  dpExplosion // exploded point or series
    			           || 0 < dpEx )
    	  {  			
    	    x0 = pieLabels.m_centerX;
            y0 = pieLabels.m_centerY;
        	
            // A point lays itself out when it has its own explosion (above -1) that differs from
            // the series explosion; with a series explosion of 1000, this holds only when the
            // point's explosion is smaller.
            layoutPoint = dpExplosion > -1
            		    && dpExplosion != explosion;
            	
            if ( explosion == 1000 && dpExplosion > -1 )
            	layoutPoint = dpExplosion < explosion;
            		
            // The shrink is explosion / (explosion + 100) of the half axis; for example, 50 with a
            // half major axis of 200 gives 10000 / 150 = 66.
            int dX = explosion * halfMajor / ( explosion + 100 ),
                dY = explosion * halfMinor / ( explosion + 100 );
        
            if ( !layoutPoint || 0 != explosion )
            	rect.grow( -dX, -dY );
            
            // Since explosion is 0 in this branch, the slice is shifted below only when the point
            // lays itself out.
            if ( 0 != dpEx && 0 == explosion )
              {
                dX = dpEx * halfMajor / ( dpEx + 100 );
                dY = dpEx * halfMinor / ( dpEx + 100 );
            	
            	rect.grow( -dX, -dY );
            		
            	adjacentSlice = adjacentSlice && ( layoutPoint || 0 < explosion );
              }
            
            if ( adjacentSlice )
    	      {
            	if ( layoutPoint )
            	  {
            	    // With no point explosion in the series, the shift is 2 * 200 * 10 / 100 = 40
            	    // for a half axis of 200 and an explosion of 10; otherwise it uses the same
            	    // ratio as the shrink.
            	    if ( 0 == dpEx )
                      {
                	    dX = 2 * halfMajor * dpExplosion / 100;	// * 2 makes it fit inside original rect
                	    dY = 2 * halfMinor * dpExplosion / 100;
                      }
            	    else
                      {
                	    dX = dpExplosion * halfMajor / ( dpExplosion + 100 );
                	    dY = dpExplosion * halfMinor / ( dpExplosion + 100 );
                      }
            	  }
            
            	// The rectangle moves along the slice's mid angle, so the slice is pushed outward
            	// from the center.
            	double mid = start + sweep / 2;
            	
            	rect.translate( (int) ( dX * Numbers.cos( mid ) + 0.5 ), 
            			  		(int) ( dY * Numbers.sin( mid ) + 0.5 ) );
    	      }
    	  }

        //shrink for inflation or drag extent
        rect.grow( -inflation, -inflation );
        
        // The view is fitted to the adjusted rectangle before the slice is projected.
        pie.fitBoundsToView( context, rect );

        slice.set( context, minPt.x, maxPt.x, minPt.y, maxPt.y, minPt.z, maxPt.z,
                   start, sweep, scale, angleStep
                 );
         
        if ( layoutPoint )
          {
            // The slope runs from the unexploded center to the shifted center; if the x values
            // match, the double division gives an infinite or NaN slope rather than an exception.
            double  targetSlope = (double)( y0 - rect.midY() ) / ( x0 - rect.midX() );
            
            // When the painter reports a change, the view is refitted and the slice projected
            // again.
            if ( m_painter.checkWedgeBounds( targetSlope, slice.getTopDevicePolygon( true ).getBounds(), rect ) )
              {
                pie.fitBoundsToView( context, rect );
                
                slice.set( context, minPt.x, maxPt.x, minPt.y, maxPt.y, minPt.z, maxPt.z,
                           start, sweep, scale, angleStep
                         );
              }
          }
      } 

    /*
     * Places a slice without inflation.
     */
    void add( RenderContext context,                     
            PieSolid slice, 
            double start, double sweep, 
            int explosion,
            int dpExplosion,	// of this datapoint
            float scale, int angleStep, int dpEx
            )
      {
        // Passes inflation 0, with adjacentSlice and setStartAngle both true.
        placeSlice( context, slice, start, sweep, explosion, dpExplosion, 
        			0, true, true, scale, angleStep, dpEx );
      }
    
    private void add2PlotPaintRect( PieSolid slice, BarPlot3D pie, RenderContext context )
      {
    	// Only viewable facets get a view distance, computed with their facet index, and join the
    	// sorted list.
    	for ( int i = 0; i < slice.getFacetCount(); ++i )
          {
    		WedgeFacet	f = slice.getWedgeFacet( i );
    		
    		if ( f.isViewable() )
    		{
    			f.calculateViewDistance( context, i );
    			pie.addSorted( f );
    		}
          }
      } 
     
    /*
     * Returns the device width (axis true) or height of the pie ellipse
     */
    private int adjustLabels4BestFit( RenderContext context,
    								  float minx, float maxx, float miny, 
                                      float minz, float maxz, boolean axis
                                    )
      {
    	float   x, y, z, r;
        Point3   p1 = null, p2  = null;

        // The circle is centred on the box's x and z midpoints at height miny, with a radius of
        // half the x extent.
        y = miny;
        r = Math.abs( maxx - minx ) / 2;
        x = ( minx + maxx ) / 2;
        z = ( minz + maxz ) / 2;
    	
    	if ( axis )
    	  {
    		p1 = new Point3( context.toDevice( (float) ( x + PieGeometry.getAdjacent( r, 0.0 ) ),
                                   y,
                                   (float) ( z + PieGeometry.getOpposite( r, 0.0 ) ) ) );
    		p2 = context.toDevice( (float) ( x + PieGeometry.getAdjacent( r, 180.0 ) ),
                                   y,
                                   (float) ( z + PieGeometry.getOpposite( r, 180.0 ) ) );
    		 
    		// Axis true projects the points at 0 and 180 degrees and returns their horizontal
    		// device distance.
    		return( Math.abs( (int)p1.x - (int)p2.x ) );
    	  }

    	p1 = new Point3( context.toDevice( (float) ( x + PieGeometry.getAdjacent( r, -90.0 ) ),
                     		   y,
                     		   (float) ( z + PieGeometry.getOpposite( r, -90.0 ) ) ) );
    	p2 = context.toDevice( (float) ( x + PieGeometry.getAdjacent( r, 90.0 ) ),
                               y,
                               (float) ( z + PieGeometry.getOpposite( r, 90.0 ) ) );
    		  
    	// Otherwise the points at -90 and 90 degrees are projected and their vertical device
    	// distance is returned.
    	return( Math.abs( (int)p1.y - (int)p2.y ) );	// height
      }
    
    private void adjustLabels4Stacked( RenderContext context,
                                       float minx, float maxx,                   
                                       float maxy, float minz, float maxz )
      {
        // The center is the projected middle of the top plane.
        Point3   p2 = context.toDevice( ( minx + maxx ) / 2f, maxy, ( minz + maxz ) / 2f );
                               
        pieLabels.m_centerX = (int) p2.x;
        pieLabels.m_centerY = (int) p2.y;
      }
    
    private void calculateViewDistance( RenderContext context,
    								    float miny, float maxy )
      {
      	// Projecting two points that differ only in y gives the slab's thickness in device pixels.
      	depth = Math.abs( (int) context.toDevice( 0, maxy, 0 ).y 
                          - (int)context.toDevice( 0, miny, 0 ).y );
      }
  
    /*
     * Computes the pie center, depth and axes used by the label layout
     */
    private void checkPrevAndNextLabels( RenderContext context,
    		                             float minx, float maxx,
                                         float miny, float maxy, 
                                         float minz, float maxz )
      {
        // The center and depth are computed first, then both axes, which are measured on the top
        // plane because maxy is passed as the height.
        adjustLabels4Stacked( context, minx, maxx, maxy, minz, maxz );
        calculateViewDistance( context, miny, maxy );
        
        pieLabels.m_majorAxis = adjustLabels4BestFit( context, minx, maxx, maxy, minz, maxz, true );
        pieLabels.m_minorAxis = adjustLabels4BestFit( context, minx, maxx, maxy, minz, maxz, false );
      }

    public SelectionDraggable createSelectionDraggable( SelectionTool target, DataPointInfo dp )
      {
        return( new Rotate3DHandle( target, dp ) );
      }

    public void getSelectionRgn( Region rgn )
      {
        for ( int i = getSize();  0 < i--; )
          SelectionEvent.getSelRgn4MidPieSlice( rgn, getDataPointPolygon( i ) );
      }

    public void getSelectionRgn4DataPoint( Region rgn, int iPt )
      {
        SelectionEvent.getSelRgn4PieSlice( rgn, getDataPointPolygon( iPt ) );
      }

    public boolean isDataPointSelectionDraggable()
      {
        // Dragging a point is always possible in a single tile; with several tiles it is possible
        // only when the plot has no explosion.
        if ( getTileLayout().isSingleTile() )
          return( true );

        return( getPlot().getExplosionForLayout() == 0 );
      }
  }
