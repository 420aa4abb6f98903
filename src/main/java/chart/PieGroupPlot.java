/*
 * Plots pie, doughnut and pie-of-pie series in two dimensions and creates the matching renderer
 * for each type. Layout first tiles the pies through PieLayout and lays out the series only when
 * that layout is paintable. Drawing goes in this order: backdrop, series, selection, label lines,
 * then labels. For pie-of-pie charts the labels of each secondary series come next. A null drawing
 * context means a hit-testing pass instead of painting.
 */
package chart;

import app.geometry.DrawingContext;
import app.geometry.ImageMapElement;

class PieGroupPlot extends PlotInfo {

    PieLayout pieLayout;

    PieGroupPlot(ChartPainter painter) {
        super(painter);
        this.pieLayout = new PieLayout(this);
    }

    @Override
    public boolean checkType(short type) {
        // Any 3D setting rejects all three types.
        return (type == 6 || type == 7 || type == 10)
                && !do3Dimensional();
    }

    @Override
    public SeriesRenderer createSeriesInfo(short type) {
        switch (type) {
            case 6:
                return new PieSeries(this.m_painter);
            case 7:
                return new DoughnutSeriesPainter(this.m_painter);
            case 10:
                return new PieOfPieSeries(this.m_painter);
        }
        // Other type codes get no renderer.
        return null;
    }

    @Override
    public void drawElements(DrawingContext l_, SelectionEvent od) {
        // A null context is a selection pass, so there is no backdrop to paint, but the later
        // steps still run with it.
        if (l_ != null) {
            drawBackDrop(l_);
        }
        drawSeriesInfos(l_,od);
        drawSeriesSelection(l_,od);
        drawDataLabelLines(l_,od);
        drawDataPointLabels(l_,od);
    }

    @Override
    public void init() {
        super.init();
        this.pieLayout.init();
    }

    @Override
    public boolean isPaintable() {
        return this.pieLayout.isPaintable();
    }

    @Override
    public void layout(DrawingContext l_) {
        this.pieLayout.tile();
        if (isPaintable())
            layoutSeries(l_);
    }

    @Override
    public void preLayoutAutoLast(DrawingContext l_) {
        this.pieLayout.preLayoutAutoLast();
    }

    @Override
    void drawSeriesElements(DrawingContext l_) {
        PieDelegate pieDelegate;
        for (int k = 0; k < getSize(); k++) {
            pieDelegate = getSeriesInfo(k).getPieDelegate();
            // Each pie adds an image map entry with its centre and its major and minor axes as the
            // radius.
            ImageMapElement element = l_.getImageMap().addChild(ImageMapElements.ePieElement);
            element.setIndexAttribute(k);
            element.addCoordinates(pieDelegate.m_centerX, pieDelegate.m_centerY, "center", true);
            element.addCoordinates(pieDelegate.m_majorAxis, pieDelegate.m_minorAxis, "radius", false);
        }
        super.drawSeriesElements(l_);
    }

    @Override
    void drawDataPointLabels(DrawingContext l_, SelectionEvent od) {
        super.drawDataPointLabels(l_,od);  // draw series labels

        if (hasExtraLabels()) {

            // Without a context, extra labels are hit-tested instead of drawn. API mode uses its
            // own selection check.
            if (l_ == null) {
                if (od.isAPIMode())
                    checkDataPointLabelsSelectionAPI(od);
                else {
                    int size = getSize();
                    for (int k = 0; k < size; k++) {
                        // This cast relies on every series being a PieOfPieSeries whenever the
                        // chart type is 10.
                        ExtraPieSeriesInfo series = ((PieOfPieSeries)getSeriesInfo(k)).getExtraSeriesInfo();
                        if (series.isPaintable()) {
                            series.hitTestLabels(od);
                        }
                    }
                }
            }
            else {
                int size = getSize();
                for (int k = 0; k < size; k++) {
                    ExtraPieSeriesInfo series = ((PieOfPieSeries)getSeriesInfo(k)).getExtraSeriesInfo();
                    int size1 = series.getSize();
                    for (int j = 0; j < size1; j++) {
                        PointLabel dataLabel = series.getPointLabelInfo(j);
                        dataLabel.draw(l_);
                    }
                }
            }
        }
    }

    private boolean hasExtraLabels() {
        return getChartType() == 10;
    }
}
