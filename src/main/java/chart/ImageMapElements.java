package chart;

import app.geometry.ImageMapElement.EElementType;

/**
 * The element types of the parts of a chart in its image map: the plot with its axis areas,
 * each series (its points are ImageMapElement.ePointElement), each pie, the legend and the
 * title.
 */
public class ImageMapElements {

    /**
     * Points have no type here: they use ImageMapElement.ePointElement, as data points and legend
     * entries do.
     */
    public static final EElementType ePlotElement = new EElementType("plot");
    public static final EElementType eAxesAreaElement = new EElementType("axes");
    public static final EElementType eSeriesElement = new EElementType("series");
    public static final EElementType ePieElement = new EElementType("pie");
    public static final EElementType eLegendElement = new EElementType("legend");
    public static final EElementType eTitleElement = new EElementType("title");
}
