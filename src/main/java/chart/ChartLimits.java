/*
 * Static range checks for chart settings, clamping of 3D elevation and rotation angles by chart
 * type, and automatic marker styles and palette indexes per series. The automatic values cycle
 * through fixed tables by series index, so series past the table length reuse earlier entries.
 */
package chart;

import app.codec.CopyUtil;
import app.math.Numbers;

public class ChartLimits extends CopyUtil implements ChartConstants
{
	private static final byte[] markerStyleOrder={2,1,3,4,5,8,9,6,7};
	private static final byte[] autoPaletteSecond=
		{24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,
		 43,44,45,46,47,48,49,50,51,52,53,54,55,56,57,58,59,60,61,
		 62,63,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23};	
	
	private static final byte[] autoPaletteFirst=
		{32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50,
		 51,52,53,54,55,56,57,58,59,60,61,62,63,9,10,11,12,13,14,15,16,
		 17,18,19,20,21,22,23,24,25,26,27,28,29,30,31};

	private static final short[] cursors={8,1,2,7,3,6,5,4};  
		
    public static boolean checkAxisLengthRatio(int ratio)
    {
    	return ratio>=1&&ratio<=100;
    }
    public static boolean checkTimeUnitAndInterval(short timeUnit
    			,int timeInterval)
    {
        return	timeUnit>=0&&timeUnit<=7&&
        		timeInterval>=1&&timeInterval<=31999;
    }
    public static boolean checkCategoryScaleValue(int iScaleValue)
    {
        return iScaleValue>=1&&iScaleValue<=31999;
    }
    
    public static boolean checkChartType(short chartType)
	{
	
	    return chartType>=0&&chartType<=10;
	
	}
    public static boolean checkChartWizard(int chartWizard)
    {
        return chartWizard>=0&&chartWizard<=268435455;
    }
    public static boolean checkEmptyValuesType(short gapsType)
    {
    	return gapsType>=0&&gapsType<=2;
    }
    public static boolean checkErrorBarType(short errorType)
    {
        return errorType>=1&&errorType<=4;    
    }
    
    
    public static boolean checkLegendPlacement(short placement)
    {
    	// Accepts 0 through 9 except 7.
    	return placement>=0&&placement<=9&&placement!=7;
    }

    
    
    public static boolean checkBarGapRatio(int gapRatio)
	{
	    return gapRatio>=-100&&gapRatio<=100;
	
	}
    
    public static boolean checkDataLabelType(int labelType)
    {
        return labelType>=0&&labelType<=31;
    }
    public static boolean checkDataPointExplosion(int explosionRatio)
    {
        // The range starts at -1 rather than 0.
        return explosionRatio>=-1&&explosionRatio<=32767;
    }
    public static int checkElevationBounds(int angle,short chartType)
    {
        // Bounds the angle to the chart type's elevation limits; for type 6, whose limits are 10
        // and 80, an angle of 90 becomes 80.
        return Numbers.bound(get3DElevationLimit(true,chartType),angle,
        						get3DElevationLimit(false,chartType));
    }
    public static boolean checkExplosion(int explode)
	{
	
	    return explode>=0&&explode<=1000;
	
	}
    public static boolean checkLineWeight(int lineWeight)
    {
        return lineWeight>=0&&lineWeight<=1440;
    }

    public static boolean checkMarkerSize(int size)
    {
        return size>=40&&size<=1440;
    }
    
	public static int checkRotationBounds(int angle,short chartType
								,boolean box)
    {
        int low=get3DRotationLimit(true,chartType,box);
        int high=get3DRotationLimit(false,chartType,box);
        // Only the default case without the right flag gives low 315 above high 44. There an angle
        // from 0 to 180 is held to 0..44, so 100 becomes 44, and any other angle is held to
        // 315..360, so 200 becomes 315.
        if(low>high)// the allowed range wraps around 0 degrees
        {
            if(angle>=0&&angle<=180)
            {
            	return Numbers.bound(0,angle,high);
            }
            return Numbers.bound(low,angle,360);
        }
        return Numbers.bound(low,angle,high);
    }
    

    
    
    public static boolean checkScaleType(short axisScalingType)
	{
	
	    return axisScalingType>=0&&axisScalingType<=2;
	
	}
    public static boolean checkSelectionType(short selectionType)
    {
        return selectionType>=0&&selectionType<=23;
    }


    
    public static boolean checkSeriesYAxisIndex(int plotIndex)
	{
	
	    return plotIndex>=0&&plotIndex<=99;
	
	}
	public static boolean checkTickLabelPosition(short tickLabelPosition)
	{
		
	    return tickLabelPosition>=0&&tickLabelPosition<=3;
	 
	}
public static boolean checkTrendLineForecast(double forecast)
	{
	
	    // NaN fails here because every comparison with NaN is false.
	    return forecast>=0;
	
	}

	
   
    public static boolean checkTrendLineOrder(int order)
	{
	
	    return order>=2&&order<=6;
	
	}

	public static boolean checkTrendLineType(short trendLineType)
	{
	
	    return trendLineType>=-1&&trendLineType<=4;
	
	}

	public static boolean checkValidCombinationType(short chartType)
	{
	    return 	(chartType==0||
	    		chartType==1||
	    		chartType==2||
	    		chartType==3);
	
	}

	public static boolean checkYAxisCount(int count)
	{
	    return count>=1&&count<=100;
	}
	
	public static int get3DElevationLimit(boolean low,short chartType)
	{
	    // Type 4 reuses its rotation limits, 0 to 44; type 6 allows 10 to 80; all other types
	    // allow -90 to 90.
	    switch(chartType)
		{
			case 4:
				return get3DRotationLimit(low,chartType,false);
			case 6:
				return low?10:80;
			default:
			    return low?-90:90;
		}
	}

	public static int get3DRotationLimit(boolean low,short chartType,boolean right)
	{
		switch(chartType)
		{
			case 4:
				return low?0:44;
			case 6:
				return low?0:360;
			default:
			    // With right set the full circle is allowed; otherwise the range wraps through 0,
			    // from 315 up to 44, which checkRotationBounds handles.
			    if(right)
				 return low?0:360;
			    else return low?315:44;
		}
	}
	
	public static int getMarkerAutoBackground(int seriesIndex)
	{
		// Marker styles 4, 5 and 9 get -1 as background; every other style gets the same palette
		// index as the foreground.
		switch(getMarkerAutoStyle(seriesIndex))
		{
			case 4:
			case 5:
			case 9:
				return -1;
		 
		}
		return getSeriesAutoPaletteIndex(seriesIndex,true);
	}
	
	public static int getMarkerAutoForeground(int seriesIndex)
	{
		return getSeriesAutoPaletteIndex(seriesIndex,true);
	}
	
	public static int getMarkerAutoSize()
	{
		return 100;
	}
	
	public static short getMarkerAutoStyle(int seriesIndex)
	{
	    // Cycles through nine styles, so series 10 gets entry 10 % 9 = 1; seriesIndex must not be
	    // negative, since a negative remainder is not a valid index.
	    return markerStyleOrder[seriesIndex%markerStyleOrder.length];
	}
	
	public static int getSeriesAutoPaletteIndex(int seriesIndex,boolean first)
	{
	    // The two tables have different lengths, so they wrap at different series counts;
	    // seriesIndex must not be negative.
	    return (first?autoPaletteFirst:autoPaletteSecond)[seriesIndex%
	    	   (first?autoPaletteFirst.length:autoPaletteSecond.length)];
	}
	public static short getCursor(int code)
	{
		// code is used directly as an index, so only 0 to 7 are valid.
		return cursors[code];
	}
   
    public static double getCheckedLimit(double n)
    {
    	// NaN passes through unchanged; only infinities become 0.
    	if(Double.isInfinite(n))
   	   		n=0;
   	   return n;
    }
	public static double initLimit(boolean min)
	{
		// A minimum starts at positive infinity and a maximum at negative infinity, so the first
		// real value replaces either one; a limit that never received a value becomes 0 in
		// getCheckedLimit.
		return min?Double.POSITIVE_INFINITY:Double.NEGATIVE_INFINITY;
	}
}
