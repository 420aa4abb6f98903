/*
 * Lays out, draws and hit-tests one chart series as rectangles, one per data point, on top of the
 * per-point info kept by PointRenderer. init sizes the rect array to the point count and creates
 * or drops the connector lines. layout then fills each rect from the axes, trims it against the
 * matching bar of the previous series, and records connector segments and a reverse-layout flag.
 * draw, hitTest and the selection and image-map methods only read those rects, so layout must run
 * after init and before any of them.
 */
package chart;

import app.codec.NestedArray;
import app.geometry.DrawingContext;
import app.geometry.MutableBounds;
import app.geometry.Polygon;
import app.geometry.Region;
import app.math.Numbers;

class BarSeriesRenderer extends PointRenderer {
    /**
     * One MutableBounds per data point, indexed like the point infos; written by layout and read
     * by everything that draws, tests or outlines a bar.
     */
    private NestedArray barRects;
    /**
     * Null unless init found more than one point with visible series lines in use;
     * hasConnectorLines tests exactly that.
     */
    private LinePainterBase connectorLines;

    public boolean checkType(Series series) {
        short type = series.getType();

        return type == 0 || type == 4;
    }

    public DataPointInfo createDataPointInfo() {
        return new BarPointInfo(this);
    }

    public PointLabel createDataPointLabelInfo(DataPointInfo datapointinfo) {
        return new DataLabel3(this.m_painter,
                                datapointinfo);
    }

    public void draw(DrawingContext drawingcontext) {
        // A bar drawn as a line was narrowed to one pixel in layout, so here it only gets a fill
        // and no outline pen.
        boolean asLine = this.m_series.isBarAsLine();
        boolean vertical = this.isVertical();
        short tiletype = this.getPlot().getSeriesImageTileType();

        for (int index = 0; index < this.getSize(); index++) {
            MutableBounds bounds = this.getBarRect(index);
            DataPoint datapoint = this.getDataPoint(index);
            this.fillPoint(drawingcontext,
                           datapoint);

            if (asLine) {
                drawingcontext.setNullPen();
                ChartPainter.drawRect(drawingcontext,
                                      bounds,
                                      false);
            } else {
                drawingcontext.setPen(datapoint.getBackDrop().getLineStyle());

                // With a tile type set, the image is tiled from the base of the bar toward its
                // value end; m_bReverseLayout, set in layout, says which edge of the rect is the
                // base.
                if (tiletype != 0) {
                    boolean reverseLayout = this.getBarInfo(index).m_bReverseLayout;
                    int x,
                            y,
                            xTo,
                            yTo,
                            xIncrement,
                            yIncrement;

                    // Vertical bars start at the bottom edge, or at the top edge when the bar
                    // grows downward; horizontal bars start at the left edge, or at the right edge
                    // when the bar grows leftward.
                    if (vertical) {
                        x = bounds.x;
                        y = reverseLayout ? bounds.y : bounds.bottom();
                        xTo = bounds.right();
                        yTo = reverseLayout ? bounds.bottom() : bounds.y;
                        xIncrement = 1;
                        yIncrement = 0;
                    } else {
                        x = reverseLayout ? bounds.right() : bounds.x;
                        y = bounds.y;
                        xTo = reverseLayout ? bounds.x : bounds.right();
                        yTo = bounds.bottom();
                        xIncrement = 0;
                        yIncrement = 1;
                    }

                    ChartPainter.drawTiledRect(drawingcontext,
                                               x,
                                               y,
                                               xTo,
                                               yTo,
                                               xIncrement,
                                               yIncrement,
                                               true);
                } else {
                    ChartPainter.drawRect(drawingcontext,
                                          bounds,
                                          true);
                }
            }
        }
    }

    public Polygon getImageMapPolygon(int index) {
        // Uses the rect from the last layout, so the polygon is stale until layout has run.
        return this.getBarRect(index).createPolygon();
    }

    public void init(Series aseries) {
        // super.init rebuilds the point infos first, so getSize below already reflects the series'
        // current point count.
        super.init(aseries);

        // Called with the point count so that barRects has an entry for every index that layout
        // and draw touch.
        ChartPainter.ensureRects(this.barRects,
                                 this.getSize());

        PlotGroup plotgroup = this.getPlotGroup();
        ChartElement seriesstyle = plotgroup.getSeriesLines();

        // Connector lines need at least two points; with N points there are N - 1 segments, one
        // between each neighboring pair. An existing painter is reused and only restyled and
        // resized.
        if (this.getSize() > 1 && seriesstyle.isVisible() && plotgroup.usesSeriesLines()) {
            if (!this.hasConnectorLines()) {
                this.connectorLines = new LinePainterBase(this.m_painter,
                                                         0x40000010,
                                                         (short) 15,
                                                         true,
                                                         false);
            }

            this.connectorLines.setSegmentLine(seriesstyle);
            this.connectorLines.setSegmentCount(this.getSize() - 1);
        } else if (this.hasConnectorLines()) {
            this.connectorLines.clear();
            this.connectorLines = null;
        }
    }

    public void layout(DrawingContext drawingcontext) {
        AxisLayoutBase categoryaxis = this.getXAxis();
        AxisLayoutBase valueaxis = this.getYAxis();
        ValueList plotvalues = this.getPlotValues();
        PlotGroup plotgroup = this.getPlotGroup();
        int n = plotgroup.getPlottableSeriesCount();
        int seriesindex = this.m_series.getPlottablePlotGroupIndex();
        boolean stands = this.m_series.isBarAsLine();
        boolean vertical = this.isVertical();
        boolean flipped = categoryaxis.m_bReversed;
        boolean connectors = this.hasConnectorLines();
        boolean isXValueScale = this.getChart().isXValueScale();
        // Both ratios are percentages measured in bar widths: gapRatio is the space left around
        // the group of bars in a category, g the gap between neighboring bars of the group, which
        // makes them overlap when negative.
        double gapRatio = plotgroup.getXGapRatio() / 100.0;
        double g = plotgroup.getBarGapRatio() / 100.0;
        double nG = (n - 1) * g;
        int lastz = 0;
        BarSeriesRenderer seriesinfobelow = null;

        // The previous series' bars are only looked up when this is not the first series and g >=
        // 0; with a negative gap the overlap is kept untouched.
        if (seriesindex > 0 && g >= 0) {
            // When some series of the group are not plottable, seriesindex counts plottable series
            // only, so the neighbor must be found in that list.
            if (n != plotgroup.getSeriesCount()) {
                seriesinfobelow = ((BarSeriesRenderer) this.getPlotInfo().findSeriesInfo(plotgroup.getPlottableSeries(seriesindex - 1)));
            } else {
                seriesinfobelow = ((BarSeriesRenderer) this.getPlotInfo().findSeriesInfo(plotgroup.getSeries(seriesindex - 1)));
            }
        }

        for (int index = 0; index < this.getSize(); index++) {
            DataPoint plotvalue = plotvalues.getValue(index);
            // min is the pixel of the bar's base (the extra value) and max the pixel of its value;
            // either may be the larger, hence the min and abs below.
            int min = valueaxis.getPointOfValue(plotvalue.getExtraValue(),
                                                false),
                    max = valueaxis.getPointOfValue(plotvalue.getYValue(),
                                                    false),
                    xMin,
                    yMin,
                    xSpan,
                    ySpan;

            // On a value-scaled x axis each bar has the fixed size m_iX144, centered on the pixel
            // of its x value, and no grouping or trimming is done.
            if (isXValueScale) {
                int xz,
                        barSize = this.m_painter.m_iX144;

                xz = categoryaxis.getPointOfValue(plotvalue.getXValue(),
                                                  false);

                if (vertical) {
                    xMin = xz - barSize / 2;
                    yMin = Numbers.min(min,
                                       max);
                    xSpan = barSize;
                    ySpan = Math.abs(max - min);
                } else {
                    xMin = Numbers.min(min,
                                       max);
                    yMin = xz - barSize / 2;
                    xSpan = Math.abs(max - min);
                    ySpan = barSize;
                }
            } else {
                double xv = plotvalue.getXValue();
                int z = categoryaxis.getPointOfDivision(xv);
                int catWidth = categoryaxis.getLengthOfDivision(xv);
                // Worked example: catWidth 70, n 2, g 0 and gapRatio 1.5 give catUnit 70 / 3.5 =
                // 20 and barSize 20; offset is (70 - 40) / 2 = 15 for series 0 and 15 + 20 = 35
                // for series 1, and each bar is 20 pixels wide.
                double catUnit = (double) (catWidth) / (n + nG + gapRatio),
                        barSize = catUnit + catUnit * g;
                // offset is truncated while pixelSize is rounded up, so neighboring bars can
                // overlap by a pixel even with g = 0; the trim below removes that.
                int offset = (int) (((double) (catWidth) - (catUnit * (n + nG))) / 2 + barSize * seriesindex),
                        pixelSize = (int) Numbers.roundUp(catUnit);
                MutableBounds seriesinfobelowrect = null;

                if (seriesinfobelow != null) {
                    // On -1 there is no rect to trim against and the bar keeps its full size.
                    int indexbelow = seriesinfobelow.getLayoutIndexOfDataPointAtCategory((int) xv);

                    if (indexbelow != -1) {
                        seriesinfobelowrect = seriesinfobelow.getBarRect(indexbelow);
                    }
                }

                // Trim the overlap with the matching bar of the previous series
                if (vertical) {
                    // On a reversed category axis the bars of a group run leftward from z, so the
                    // previous series' bar lies to the right and this bar's right end is cut back;
                    // otherwise it lies to the left and this bar's left edge is moved past it.
                    xMin = flipped ? z - offset - pixelSize : z + offset;
                    yMin = Math.min(min,
                                    max);
                    xSpan = pixelSize;
                    ySpan = Math.abs(max - min);

                    if (seriesinfobelowrect != null) {
                        if (flipped) {
                            int diff = xMin + xSpan - seriesinfobelowrect.x;

                            if (diff > 0) {
                                xSpan -= diff;
                            }
                        } else {
                            int diff = seriesinfobelowrect.right() - xMin;

                            if (diff > 0) {
                                xMin += diff;
                                xSpan -= diff;
                            }
                        }
                    }
                } else {
                    xMin = Numbers.min(min,
                                       max);
                    // Unflipped horizontal bars stack upward from z (smaller y is higher), so the
                    // previous bar lies below and this bar's bottom is cut; when flipped they run
                    // downward and the top edge is pushed below the previous bar.
                    yMin = flipped ? z + offset : z - offset - pixelSize;
                    xSpan = Math.abs(max - min);
                    ySpan = pixelSize;

                    if (seriesinfobelowrect != null) {
                        if (flipped) {
                            int diff = seriesinfobelowrect.bottom() - yMin;

                            if (diff > 0) {
                                yMin += diff;
                                ySpan -= diff;
                            }
                        } else {
                            int diff = yMin + ySpan - seriesinfobelowrect.y;

                            if (diff > 0) {
                                ySpan -= diff;
                            }
                        }
                    }
                }
            }

            MutableBounds barrect = this.getBarRect(index);
            barrect.setBounds(xMin,
                              yMin,
                              xSpan,
                              ySpan);

            // A bar shown as a line is collapsed to a one-pixel strip through the center of its
            // width, keeping its full extent along the value axis.
            if (stands) {
                if (vertical) {
                    barrect.x = barrect.midX();
                    barrect.width = 1;
                } else {
                    barrect.y = barrect.midY();
                    barrect.height = 1;
                }
            }

            // Segment index - 1 joins the previous bar's value end (lastz, its max) at its far
            // side to this bar's value end at its near side; which side counts as far or near
            // swaps with the category axis.
            if (connectors && index > 0) {
                if (vertical) {
                    MutableBounds prevbounds = this.getBarRect(index - 1);
                    int lastx = flipped ? prevbounds.x : prevbounds.right(),
                            x = flipped ? barrect.right() : barrect.x;
                    this.connectorLines.setSegmentPoints(index - 1,
                                                lastx,
                                                lastz,
                                                x,
                                                max);
                } else {
                    MutableBounds prevbounds = this.getBarRect(index - 1);
                    int lasty = flipped ? prevbounds.bottom() : prevbounds.y,
                            y = flipped ? barrect.y : barrect.bottom();
                    this.connectorLines.setSegmentPoints(index - 1,
                                                lastz,
                                                lasty,
                                                max,
                                                y);
                }
            }

            // Carries this bar's value pixel into the next iteration's connector segment.
            lastz = max;
            // True when the value end lies below the base for vertical bars (screen y grows
            // downward) or left of the base for horizontal bars; draw uses it to start tiling at
            // the base.
            this.getBarInfo(index).m_bReverseLayout = vertical ? min < max : min > max;
            // Labels are placed only after the rect is final, including the line-mode narrowing.
            this.getLabelInfo(index).layoutLabel(drawingcontext,
                                                 barrect,
                                                 vertical);
        }
    }

    void hitTest(SelectionEvent selectionevent) {
        for (int index = 0; index < this.getSize(); index++) {
            MutableBounds bounds = this.getBarRect(index);

            // Only the first bar containing the point is compared, then the loop stops.
            if (bounds.contains(selectionevent.m_x,
                                selectionevent.m_y)) {
                this.compareGUISelection(selectionevent,
                                         this.getPointInfo(index));

                break;
            }
        }
    }

    void drawConnectorLines(DrawingContext drawingcontext,
                            SelectionEvent selectionevent) {
        // Clipped to the series paint rect so the connectors stay inside it.
        if (this.isPaintable() && this.hasConnectorLines()) {
            this.beginClip(drawingcontext);
            this.connectorLines.draw(drawingcontext,
                                     selectionevent);
            this.endClip(drawingcontext);
        }
    }

    int getLabelPosition(AxisLayoutBase axis,
                         DataPoint plotvalue,
                         int index) {
        MutableBounds barbounds = this.getBarRect(index);

        // The axis and value arguments are not used; the position is the bar's center along the
        // category direction plus one pixel.
        return this.isVertical() ? barbounds.midX() + 1 : barbounds.midY() + 1;
    }

    MutableBounds getBarRect(int index) {
        return (MutableBounds) this.barRects.getObject(index);
    }

    private boolean hasConnectorLines() {
        return this.connectorLines != null;
    }

    public boolean isVertical() {
        return this.getPlotInfo().m_bVertical;
    }

    private BarPointInfo getBarInfo(int index) {
        return (BarPointInfo) this.getPointInfo(index);
    }

    private DataLabel3 getLabelInfo(int index) {
        return (DataLabel3) this.getPointLabelInfo(index);
    }

    public void getSelectionRgn(Region localRgn) {
        SelectionEvent.addObjectRects(localRgn,
                                      this.barRects);
    }

    public void getSelectionRgn4DataPoint(Region localRgn,
                                          int index) {
        SelectionEvent.addRectRegion(localRgn,
                                     this.getBarRect(index));
    }

    BarSeriesRenderer(ChartPainter painter) {
        super(painter);

        // The MutableBounds class is looked up once and cached in the static field, and the
        // NestedArray is typed with it.
        Class barRectClass = this.barRectClass;

        if (barRectClass == null) {
            barRectClass = new MutableBounds[0].getClass().getComponentType();
            this.barRectClass = barRectClass;
        }

        this.barRects = new NestedArray(barRectClass);
    }

    static Class barRectClass;
}
