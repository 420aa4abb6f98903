/*
 * Lays out a doughnut series as one sectioned solid and maps that solid's sections back to data
 * points. layout projects every data point through the axes into the plot's shared polygon
 * outline, builds the solid from the outline's points and bounds, and adds it to the plot's sorted
 * list. Section i always belongs to data point i + 1, because point 0 is the series itself.
 * Section counts, image map polygons, point info lookups and selection regions therefore all shift
 * by one. Image mapping and selection read the device polygons that the last layout left in the
 * sections.
 */
package chart3d;

import app.geometry.Polygon;
import app.geometry.Region;
import chart.ChartPainter;
import chart.DataPointInfo;
import chart.DataPoint;
import chart.ValueList;
import chart.SelectionEvent;
import chart.Series;
import geometry.Cube;
import geometry.GraphicsState;
import geometry.Point3;
import geometry.RenderContext;
import geometry.SectionedSolid;
import geometry.Solid;

/**
 * Represents a doughnut series
 */
class DoughnutSeries extends Series3DBase
{
	/*
	 * Constructors
	 */
    
    /**
     * Constructs a Series
     */
    DoughnutSeries( ChartPainter db )
      {
        super( db );
      }

    /********************************************************************************************
     * Core 
     ********************************************************************************************/

    public boolean checkType( Series series )
      {
        return( series.getType() == 1 );
      }

    /**
     * Returns the polygon for the image mapping of the i-th section
     */
    public Polygon getImageMapPolygon( int i )
      {
        // The polygon comes from the section as the last layout projected it, so it is only
        // current after a layout.
        return( calculateViewDistance( i ).getFirstViewableDevicePolygon() );
      }
    
    /**
     * 	Returns the number of polygons in image mapping layer
     */
    public int getImageMapPolygonCount()
      {
    	// Point 0 has no section, so a series of 5 points yields 4 image map polygons.
    	return( getSize() - 1 );
      }
    
    /**************************************************************************************
     * Image map polygons are indexed by section, not by data point.
     **************************************************************************************/
    
    public boolean isImageMapForDataPoints()
      {
        return( false );
      }
    
    /********************************************************************************************
     * Layout 
     ********************************************************************************************/

    public void layout( RenderContext context )
      {
        Plot3D            plot = getPlot3D();
        AxisRenderer      xa = getXAxis(), ya = getYAxis();
        ValueList        pv = getPlotValues();
        PolygonOutline    shape = plot.getModelStack();

        Point3  midPt;
        float   x, y;
        boolean isOneViewable = false;
        
        // The outline is resized to one point per data point before any setPoint call, and its
        // center is read only after this reset.
        shape.resetPoint( getSize(), false );
        
        midPt = shape.getCenterPoint();
        // The same center point is also passed to every layoutPoint call below.
        computeOffset( midPt );
        
        for ( int i = 0;  i < getSize();  ++i )
          {
            DataPoint value = pv.getValue( i );
            // Categories count from 1, their divisions from 0.
            shape.setPoint( i, x = xa.getPointOfValue( value.getXValue() - 1, false ), 
                               y = ya.getPointOfValue( value.getYValue(), false ) );
            // The flags are combined with |=, so one viewable point is enough to mark the whole
            // solid as viewable for updateViewDistance.
            isOneViewable |= layoutPoint( context, midPt, x, y, i );
          }
        shape.normalizeStart( false );

        SectionedSolid  solid = getSectionedSolid();

        // The view distance is computed before the solid is handed to addSorted, so the plot
        // receives a solid whose distance is already set.
        solid.set( context, shape.getPointList(), shape.getBounds() );
        solid.calculateViewDistance( context, (short) 0 );
        plot.addSorted( solid );
        updateViewDistance( solid, isOneViewable );
      }

    /****************************************************************************
     * Selection (the visual one)
     ****************************************************************************/

    /**
     * Selects the points whose sections contain the selection location
     */
    void selectPoint( SelectionEvent selInfo, int iPt )
      {
    	// Every section whose cube contains the selection's x and y is reported, so overlapping
    	// sections can report several points; iPt plays no part in the match.
    	int             iSize = compareGUISelection();

    	for ( int i = 0;  i < iSize;  ++i )
    	  {
    	    Cube cube = calculateViewDistance( i );
    	    	
    	    if ( cube.contains( selInfo.m_x, selInfo.m_y ) )
    	      {
    	        // Section i is reported as data point i + 1.
    	        compareGUISelection( selInfo, getPointInfoFor( i ) );
    	      }
    	  }
      }

    /********************************************************************************************
     * Interface
     ********************************************************************************************/

    Solid createSolid()
      {
        return( new SectionedSolid() );
      }
    
    int getSolidCount()
      {
        return( 1 );
      }

    GraphicsState getPaintInfo2( int i )
      {
        return( calculateViewDistance( i ).getPaintInfo() );
      }

    int getPointCount2()
      {
        return( compareGUISelection() );
      }

    DataPointInfo getPointInfoAt( int n )
      {
        // Index n maps to point n + 1, skipping the series point 0.
        return( getPointInfo( n + 1 ) );
      }

    DataPointInfo getPointInfoFor( int i )
      {
    	return( getPointInfo( i + 1 ) );
      }

    /********************************************************************************************
     * Private
     ********************************************************************************************/

    void syncSolids()
      {
        super.syncSolids();
        // The section count is kept one less than the point count, matching the rule that point 0
        // owns no section.
        getSectionedSolid().setSectionCount( getSize() - 1 );
      }

    private SectionedSolid getSectionedSolid()
      {
        // getSolidCount returns 1, so solid 0 is the only solid and is created by createSolid as a
        // SectionedSolid.
        return( (SectionedSolid) getSolid( 0 ) );
      }
    
    /********************************************************************************************************
     * Sections
     ********************************************************************************************************/
    
    /*
     * Returns the i-th section; section i belongs to data point i + 1 (point 0 is the series).
     */
    private Cube calculateViewDistance( int i )
      {
        return( getSectionedSolid().getSection( i ) );
      }
    
    private int compareGUISelection()
      {
        return( getSectionedSolid().getSectionCount() );
      }
    
    public void getSelectionRgn( Region rgn )
      {
    	// The test compares before it decrements, so with 4 points the body runs for i = 3, 2 and
    	// 1, and point 0 is never reached.
    	for ( int i = getSize();  1 < i--; ) // skips point 0
            getSelectionRgn4DataPoint( rgn, i );
      }
    
    public void getSelectionRgn4DataPoint( Region rgn, int iPt )
      {
    	// Point 0 yields no region; point iPt uses section iPt - 1.
    	if ( 0 < iPt )
    	   SelectionEvent.getSelRgn4Polygon( rgn, calculateViewDistance( iPt - 1 ).getFirstViewableDevicePolygon() );
      }
      
  }
