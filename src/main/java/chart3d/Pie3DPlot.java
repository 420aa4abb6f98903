/*
 * Drives a three dimensional pie plot. init sets an elevation-only transform and picks a light
 * level from the elevation. Each layout pass then sets a flat bounding box, rebuilds the rotation
 * stack, tiles the pies through the shared PieLayout and lays out the series. PieSeries reaches
 * the same tileLayout through its plot, so the tiling done here comes before each series layout.
 */
package chart3d;

import app.geometry.DrawingContext;
import chart.Chart3DSettings;
import chart.ChartPainter;
import chart.SeriesRenderer;
import chart.SelectionEvent;
import chart.PieLayout;
import geometry.BoundingBox;
import geometry.RenderContext;
import geometry.Transform;

public class Pie3DPlot extends BarPlot3D
  {
	PieLayout tileLayout = new PieLayout( this );
	
    /*
     * Constructors
     */
    
    /**
     * Constructs a PieChart
     */
    public Pie3DPlot( ChartPainter painter )
      {
    	super( painter );
      }
    
    /*
     *  Core
     */
    
    public boolean checkType( short nChartType )
      {
        // Chart type 6 is accepted only while the chart is set to three dimensions.
        return( ( nChartType == 6 ) && do3Dimensional() );
      }
    
    public SeriesRenderer createSeriesInfo( short nSeriesType )
      {
    	// Every series type gets a PieSeries; nSeriesType is not consulted.
    	return( new PieSeries( m_painter ) );
      }

    /*
     * GUI
     */

    void drawElements( RenderContext context, SelectionEvent drawSel )
      {
    	drawSelectionPass( context, drawSel );
      }
    
    /**
     * Lays out the pie elements
     */
    void layoutElements( RenderContext context )
      {
    	// Bounds and rotation are set before tiling and series layout, which project through this
    	// transform and range.
    	setupBounds( context );
        setupRotation();
        
        tileLayout.tile();
        
        layoutSeries( context );
      }

    public void init()
  	  {
		super.init();
  		
  		showSecondary = false;
  		
  		Chart3DSettings threed = getThreed3();
  		int elevation = threed.getElevation();
  		
  		getTransform().init( 0, elevation, false, m_bVertical, false );	// no rotation - just elevation
		
		// Elevations above 60 give 0.6 and all others give 0.35; for example, 45 gives 0.35.
		float	lightLevel = elevation > 60 ? 0.6f : 0.35f;
		
		getSolidFacets().setLightSource( 0, 0, 1, lightLevel, 1 );
  		
  		tileLayout.init();	
  	  }
    
    public boolean isPaintable()
    {
      	return( this.tileLayout.isPaintable() );
    }
    
    public void preLayoutAutoLast( DrawingContext dc1 )
  	  {
  		this.tileLayout.preLayoutAutoLast();
  	  }
    
    /*
     * Private
     */
    
    private void setupRotation()
	  {
		Transform transform = getTransform();
		
		// The stack is cleared first, so repeated layouts push one rotation matrix instead of
		// piling them up.
		transform.clearModelStack();
		transform.calcRotationMatrix();
		transform.pushRotationMatrix();
	  }
	
	private void setupBounds( RenderContext context )
	  {
	    Chart3DSettings  threed = getThreed3();
	    float      halfX = 0.5f, 
		           halfZ = 0.5f;
		// The pie is a flat slab: x and z span -0.5 to 0.5, and a height ratio of 100 gives a half
		// thickness of 0.065, while 200 gives 0.13.
		float      halfY = 0.065f * ( threed.getHeightRatio() / 100f );
		
		BoundingBox	boundsHolder = getAxisRangeHolder();
		
		boundsHolder.setMin( -halfX, -halfY, -halfZ );
		boundsHolder.setMax( halfX, halfY, halfZ );
		
		setPainterRange( context );
	  }
    
  }
