package chart;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.TextResult;

/**
 * A trend line of a series: its type (-1 linear, 0 polynomial of getOrder, 1 exponential,
 * 2 logarithmic, 3 power, 4 moving average over getPeriod points), its forecasts forward and
 * backward, a set intercept (else automatic), whether the chart shows its R squared and equation,
 * its name and its line.
 */
public class Trendline extends ChartElement {
    private Series series;
    /**
     * The defaults are a linear type, order 2, and period 2, the least period a moving average is
     * fitted with.
     */
    private short type = -1;
    private int order = 2;
    private int period = 2;
    private double forward;
    private double backward;
    private boolean autoIntercept = true;
    private double intercept;
    private boolean displayRSquared;
    private boolean displayEquation;
    private String name;

    Trendline(Series series) {
        this.series = series;
        m_line.setAuto();
    }

    protected Trendline(Trendline original, CopyContext cc) {
        super(original, cc);
    }

    public Copyable createCopy(CopyContext cc) {
        return new Trendline(this, cc);
    }

    public void copyFrom(CopySource src, CopyContext cc) {
        Trendline t = (Trendline) src;
        type = t.type;
        order = t.order;
        period = t.period;
        forward = t.forward;
        backward = t.backward;
        autoIntercept = t.autoIntercept;
        intercept = t.intercept;
        displayRSquared = t.displayRSquared;
        displayEquation = t.displayEquation;
        name = t.name;
        super.copyFrom(src, cc);
        // The series is remapped to the destination's copy after super.copyFrom, so the copy
        // belongs to the copied series.
        series = (Series) ChartLimits.getDstCopy(t.series, cc);
    }

    ChartModel getChart() {
        return series.getChart();
    }

    /** The index of the trend line's series in the chart. */
    public int getSeriesIndex() {
        return series.getIndex();
    }

    /** The position of the trend line among its series' trend lines. */
    public int getIndex() {
        // Matched by identity. The result is -1 when the series does not list this trend line.
        for (int i = 0; i < series.getTrendLineCount(); i++)
            if (series.getTrendLineImpl(i) == this)
                return i;
        return -1;
    }

    public Series getSeries() {
        return series;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
        invalidate(true, false);
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        // Used as the polynomial's degree. The fit needs at least order + 1 values, or order with
        // a set intercept.
        this.order = order;
        invalidate(true, false);
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
        invalidate(true, false);
    }

    public double getForecastForward() {
        return forward;
    }

    public double getForecastBackward() {
        return backward;
    }

    /**
     * In x units, past the greatest x (forward) and before the least x (backward). For logarithmic
     * and power lines, a backward forecast reaching 0 or below is dropped.
     */
    public void setForecast(double forward, double backward) {
        this.forward = forward;
        this.backward = backward;
        invalidate(true, false);
    }

    public boolean isAutoIntercept() {
        return autoIntercept;
    }

    public double getIntercept() {
        return intercept;
    }

    /** Sets the value where the line crosses the value axis (no longer automatic). */
    public void setIntercept(double intercept) {
        this.intercept = intercept;
        // Any set value also turns the automatic intercept off. For an exponential line, a value
        // of 0 or below is still ignored when fitting.
        autoIntercept = false;
        invalidate(true, false);
    }

    public void setAutoIntercept() {
        // The stored intercept is kept, so setting a value later replaces it; it is not used while
        // automatic.
        autoIntercept = true;
        invalidate(true, false);
    }

    public boolean isDisplayRSquared() {
        return displayRSquared;
    }

    public void setDisplayRSquared(boolean b) {
        displayRSquared = b;
        invalidate(true, false);
    }

    public boolean isDisplayEquation() {
        return displayEquation;
    }

    public void setDisplayEquation(boolean b) {
        displayEquation = b;
        invalidate(true, false);
    }

    public Legend getLegend() {
        return getSeries().getLegend();
    }

    /**
     * The trend line's legend text: its name, else its series' (the automatic name's words are
     * resource texts, which are blank).
     */
    public TextResult getLegendBuffer(TextResult buffer) {
        if (name == null)
            return getSeries().getLegendBuffer(buffer);
        // Cleared first, since the buffer may hold an earlier text.
        buffer.clear();
        buffer.append(name);
        return buffer;
    }

    /** The name shown in the legend; null for the automatic one. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        invalidate(true, false);
    }
}
