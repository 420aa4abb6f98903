/*
 * Lays out and draws a 2D plot whose y axes each get their own area, held as AxisGroup objects in
 * yAxisSeries, with y axis 1 sharing the area of y axis 0. init sizes and prepares the groups from
 * the plot and must run before layout. layout splits the plot rectangle among the groups by length
 * ratio, then lays out series, point renderers and labels. drawElements paints in layers:
 * backgrounds, back axes, series, front axes, frames, labels and selections. Series are mapped to
 * their area through their y axis index.
 */
package chart;

import app.geometry.DrawingContext;
import app.geometry.ImageMapElement;
import app.geometry.ImageObserver;
import app.geometry.IntPoint;
import app.geometry.MutableBounds;
import app.codec.NestedArray;

class MultiAxisSeries extends PlotInfo
{
    private NestedArray yAxisSeries;
    MultiAxisSeries(ChartPainter painter)
    {
        super(painter);
        
        // The AxisGroup class is found once from an empty array's component type and kept in the
        // static cache shared by all instances.
        Class axisClass=axisClassCache;
        
    		if(axisClass==null)
    		{
    			axisClass=new AxisGroup[0].getClass().getComponentType();
    			axisClassCache=axisClass;
    		}
    	
        yAxisSeries=new NestedArray(axisClass);
        
    }
  
	public void add2PlotPaintRect(MutableBounds bounds)
    {
        super.add2PlotPaintRect(bounds);
        // Counts down from the last area to 0, adding each group's contribution to the bounds.
        for(int n=getYAxisCount();n-->0;)
            getYAxisSeries(n).addToPlotRect(bounds);
         
    }
    public boolean checkType(short chartType)
    {
        
        boolean b=chartType==0||
        		  chartType==1||
        		  chartType==2||
        		  chartType==3||
        		  chartType==4||
            	  chartType==5||
                  chartType==8||
                  chartType==13||
                  chartType==9;
    	// Any 3D setting rejects the chart even when the type is listed.
    	return  b&&!do3Dimensional();
    }
	public SeriesRenderer createSeriesInfo(short chartType)
	{
    	
		// Types 0 and 4 share the bar renderer and 1 and 8 share the line renderer; any type not
		// listed returns null.
		switch(chartType)
		{
		
			case 0:
			case 4:
				return new BarSeriesRenderer(m_painter);
					
			case 1:
			case 8:
				return new LineMarkerSeries(m_painter);
			
			case 2:
				return new PolygonPointRenderer(m_painter);
				
			case 9:	
				return new RangeSeriesRenderer(m_painter);
				
			case 3:
				return new BandSeriesPainter(m_painter);
			default:
				return null;
		}
	}
	public void drawElements(DrawingContext gc,SelectionEvent selInfo)
    {
        // For the overlay types 1, 8 and 9, frames go before the series so series lie on top; for
        // other types frames go after the series and front axes.
        boolean overlayLine=isOverlayChart();
       
        drawBackgrounds(gc,selInfo);

        drawAxes(gc,selInfo,true);
       
        if(overlayLine)
            drawPlotFrames(gc,selInfo);
        
        drawSeriesInfos(gc,selInfo);
        drawSeriesSelection(gc,selInfo);
        
        drawAxes(gc,selInfo,false);
        
        if(!overlayLine)
            drawPlotFrames(gc,selInfo);
        drawPointRenderers(gc,selInfo);
        drawTickLabels(gc,selInfo);
        drawDataPoints(gc,selInfo);
        drawPointRendererLabels(gc,selInfo);
        drawDataLabelLines(gc,selInfo);
  
        drawDataPointLabels(gc,selInfo);
        drawSelections(gc,selInfo);
    }
	
	public void init()
	{
	    super.init();
	    Plot plot=getPlot();
		int yAxisCount=plot.getYAxisCount();
		
		// y axis 1 shares the area of y axis 0, so there is one area less than axes
		int seriesCount=yAxisCount<=1?yAxisCount:yAxisCount-1;
		int oldCount=getYAxisCount();
		if(oldCount!=seriesCount)
		{
			yAxisSeries.setSize(seriesCount,true);
			// Only slots added beyond oldCount get new groups; existing groups are kept and
			// re-prepared below.
			for(int i=oldCount;i<seriesCount;i++)
			{
				yAxisSeries.setObject(i,new AxisGroup(m_painter));
			}
		}
		
		// The main area carries a secondary axis only when there is more than one y axis, because
		// axis 1 is drawn there.
		getMainYAxisSeries().setSecondaryEnabled(yAxisCount>1);
		for(int i=0;i<seriesCount;i++)
		{
		    int axisIndex=i;
		    // Area 0 maps to axis 0 and later areas skip axis 1, so areas 0, 1 and 2 get axes 0, 2
		    // and 3.
		    if(i!=0)
		        ++axisIndex;
			getYAxisSeries(i).preInit(plot.getYAxis(axisIndex));
				 
		}
	
	}
	public boolean isPaintable()
	{
	    // Any area with no length makes the plot unpaintable; with no areas the result is true.
	    for(int n=0,m=getYAxisCount();n<m;n++)
	        if(!getYAxisSeries(n).hasLength())
	            return false;
	    return true;
	}
	
	public void layout(DrawingContext gc)
	{
		layoutYAxisAreas(gc);

		if(isPaintable())
		{
		    layoutSeries(gc);
		    layoutPointRenderers(gc);
		    layoutPointRendererLabels(gc);
	        for(int n=0,m=getYAxisCount();n<m;n++)
	            getYAxisSeries(n).layout(gc);
	            
	        if(m_painter.isAdjustTextIntersect())
	    	{
	    		// Two global arrays are borrowed, filled with every group's titles under the true
	    		// and false flags, checked for overlap, then both are given back by
	    		// releaseGlobalArrays(2).
	    		NestedArray rectInfo=m_painter.getGlobalArray();
	    		NestedArray pointInfo=m_painter.getGlobalArray();
	    		
	    		for(int i=0,m=getYAxisCount();i<m;i++)
		         {
		        	 AxisGroup msState=getYAxisSeries(i);
		        	 msState.collectTitles(rectInfo,true);
		        	 msState.collectTitles(pointInfo,false);
		         }
	    		
	    		m_painter.checkAxisTitleIntersection(gc,rectInfo,pointInfo);
	    		
	    		m_painter.releaseGlobalArrays(2);
	    	}
		}
	}
	public void preLayoutAutoLast(DrawingContext gc)
	{
		checkInit();
		// The shared rectangle is borrowed, each group adds its insets to it, the plot is shrunk
		// by the total, and the rectangle is released.
		ImageObserver area=m_painter.getGlobalRect();
		
        for(int n=0,m=getYAxisCount();n<m;n++)
	        getYAxisSeries(n).getInsets(gc,area);

        inset(area);
		
		m_painter.releaseGlobalRect();
	 
	}
	
	void drawSeriesElements(DrawingContext gc)
    {
    
        for(int n=0,m=getYAxisCount();n<m;n++)
        {
            MutableBounds bounds=getYAxisSeries(n).bounds;
             
            // Each axis area gets an image map element with its bounds and its area index n.
            ImageMapElement element=gc.getImageMap().addChild(ImageMapElements.eAxesAreaElement);
            element.setCoordinates(bounds);
            element.setIndexAttribute(n);
            
        }
        super.drawSeriesElements(gc);
    }
    
    
    /** Gridlines are drawn clipped to the area inside the axes, between these two calls. */
    void beginGrid(DrawingContext gc,MutableBounds bounds)
    {
        gc.saveClip();
        gc.clip(bounds);
    }
    void endGrid(DrawingContext gc,MutableBounds bounds)
    {
        gc.restoreClip();
    }

    AxisGroup getYAxisSeries(int i)
    {
        return (AxisGroup)yAxisSeries.getObject(i);
    }

    int getYAxisCount()
    {
        return yAxisSeries.getSize();
    }
  
	int indexOfYAxisSeries(AxisGroup info)
    {
        return yAxisSeries.find(info);
    }
    AxisGroup getYAxisSeriesFor(Series data)
    {
        int axisIndex=data.getYAxisIndex();
        // Axis indexes 0 and 1 map to the main area and index k above 1 to area k-1, matching the
        // mapping in init.
        return axisIndex>1?getYAxisSeries(axisIndex-1):getMainYAxisSeries();
    }
 
    PointRenderer getPointSeriesInfo(int index)
    {
        return (PointRenderer)m_seriesInfos.getObject(index);
        
    }
 
    AxisGroup getMainYAxisSeries()
    {
        return getYAxisSeries(0);
    
    }
   
    MutableBounds asPaintRect()
    {
        // With exactly one area its bounds are the paint rectangle; otherwise the whole plot
        // rectangle is used.
        return getYAxisCount()!=1?(MutableBounds)this:getMainYAxisSeries().bounds;
        
    }
    MutableBounds getSeriesPaintRect(Series data)
    {
        return (data!=null?getYAxisSeriesFor(data):getMainYAxisSeries()).bounds;
    	
    }
    AxisLayoutBase getAxisFor(Series data)
    {
        return getYAxisSeriesFor(data).primaryAxis;
    }
    AxisLayoutBase getTrendFor(Series data)
    {
        AxisGroup info=getYAxisSeriesFor(data);
        // Series on axis 1 use the main group's tertiary axis; all others use their group's
        // secondary axis.
        return data.getYAxisIndex()==1?info.tertiaryAxis:info.secondaryAxis;
    }
    
    private void drawPlotFrames(DrawingContext gc,SelectionEvent info)
    {
        
        for(int n=0,m=getYAxisCount();n<m;n++)
            getYAxisSeries(n).drawPlotFrame(gc,info);
    
    }
	private void drawSelections(DrawingContext gc,SelectionEvent selInfo)
    {
         
        for(int n=0,m=getYAxisCount();n<m;n++)
        	getYAxisSeries(n).drawLabelPainters(gc,selInfo);
         
    }
    
    private void drawAxes(DrawingContext gc,SelectionEvent selInfo
    									,boolean back)
  {
   
	for(int n=0,m=getYAxisCount();n<m;n++)
	{
        
	    getYAxisSeries(n).drawAxes(gc,selInfo,back);
    }
  }
    
    
    
    private void drawBackgrounds(DrawingContext gc
                                    ,SelectionEvent selInfo)
    {
        for(int n=0,m=getYAxisCount();n<m;n++)
            getYAxisSeries(n).drawBackground(gc,selInfo);
        
    }
    
    private void drawPointRenderers(DrawingContext gc,SelectionEvent selInfo)
    {
        for(int n=0,m=getSize();n<m;n++)
            getPointSeriesInfo(n).draw(gc,selInfo);
    }

    
    private void drawTickLabels(DrawingContext gc,SelectionEvent selInfo)
    {
        
        for(int n=0,m=getYAxisCount();n<m;n++)
            getYAxisSeries(n).drawLabels(gc,selInfo);
        
    }
    private void drawPointRendererLabels(DrawingContext gc,SelectionEvent selInfo)
    {
     
    
    	for(int n=0,m=getSize();n<m;n++)
    		getPointSeriesInfo(n).drawLabels(gc,selInfo);
    
    }
    private boolean isOverlayChart()
    {
        short chartType=getChartType();
    	return chartType==1||
    		   chartType==8||
    		   chartType==9;
    
    }
   
    private void layoutYAxisAreas(DrawingContext gc)
    {
   

	int mainLen=getTotalLengthRatio();
	int count=getYAxisCount();
	
	// The borrowed point holds the plot's start and end along the split direction and is shared by
	// every area's computeLayout and applyLayout.
	IntPoint poi=m_painter.getGlobalPoint();
	poi.x=m_bVertical?x:y;
	poi.y=m_bVertical?right():bottom();
	
	int x1=m_bVertical?y:right();
	 
	for(int n=0;n<count;n++)
	{
	    AxisGroup mainState=getYAxisSeries(n);
	    int len=mainState.secondaryAxis.m_axis.getLengthRatioForLayout();

	    // each area gets its rounded share of the plot size by length ratio
	    if(m_bVertical)
	    {
	        
	        int top=(len*height+mainLen/2)
	        		/
	        		 mainLen;
	        mainState.setBounds(x
	        		,x1
	        		,width
	        		,top);
	        x1+=top;
	    }
	    else
	    {
	        int w=(len*width+mainLen/2)
        		/
        		 mainLen;
	        x1-=w;
	        mainState.setBounds(x1,y,w,height);
	    }
	    
	    mainState.computeLayout(gc,poi);
	}
	

	// Layouts are applied only after every area has computed its layout against the shared point.
	for(int n=0;n<count;n++)
         getYAxisSeries(n).applyLayout(gc,poi);
	
	m_painter.releaseGlobalPoint();
    }
	
    private void layoutPointRenderers(DrawingContext gc)
    {
    
        for(int i=0,m=getSize();i<m;i++)
            getPointSeriesInfo(i).layout(gc);
        
    }
    private void layoutPointRendererLabels(DrawingContext gc)
    {
    
        for(int i=0,m=getSize();i<m;i++)
            getPointSeriesInfo(i).layoutLabels(gc);
      
    }
    private int getTotalLengthRatio()
    {
        Plot plot=getPlot();

	int count=plot.getYAxisCount();
	int lengthSum=0;
	 
	// Counts down over the plot's axes and skips axis 1, so ratios 50, 30 and 20 on axes 0 to 2
	// give 70.
	while(count-->0)
	{
	     // y axis 1 shares the area of y axis 0
	     if(count!=1)
	     {
	        lengthSum+=plot.getYAxis(count).getLengthRatioForLayout();
	     }
	     
	}
	return lengthSum;
    }

    /**
     * Filled by the first constructor call and reused by the later ones.
     */
    static Class axisClassCache;
}
