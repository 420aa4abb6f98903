package chart;

/**
 * The fitted curve of a series' trend line, from the series' plotted values (x the category
 * 1, 2, ... on a category axis, the x values on a scatter), and its layout as the segments of the
 * trend line's drawn line. The types are Trendline's: -1 linear, 0 polynomial of the trend line's
 * order, 1 exponential, 2 logarithmic, 3 power (least squares, the exponential and power ones on
 * the logarithms of the values), 4 moving average over its period.
 */
class TrendLineLayout
{
    /** The segments drawn between two trend line points of an axis, for a curve. */
    static final int CURVE_STEPS = 8;

    private short m_type;
    /** The polynomial in the fitted X (x, or ln x for the logarithmic and power types), X scaled by m_scale. */
    private double[] m_coefs;
    private double m_scale;
    /** The moving average's points. */
    private double[] m_avgX, m_avgY;
    private int m_avgCount;

    /**
     * Fits the trend line's curve to the n values; false when it has none (too few values, a
     * value the type takes no logarithm of, equations with no single answer).
     */
    boolean fit(Trendline trend, double[] x, double[] y, int n)
    {
        m_type = trend.getType();
        // Cleared first, so a failed fit leaves no curve or averages from a previous one.
        m_coefs = null;
        m_avgCount = 0;
        if (m_type == 4)
            return fitMovingAverage(trend.getPeriod(), x, y, n);
        boolean logX = m_type == 2 || m_type == 3,
                logY = m_type == 1 || m_type == 3;
        double[] fx = new double[n], fy = new double[n];
        for (int i = 0; i < n; i++)
        {
            // Written as !(v > 0) so that NaN is rejected too, not only zero and negatives.
            if ((logX && !(x[i] > 0)) || (logY && !(y[i] > 0)))
                return false;
            fx[i] = logX ? Math.log(x[i]) : x[i];
            fy[i] = logY ? Math.log(y[i]) : y[i];
        }
        // The exponential, logarithmic and power types become straight lines in the transformed
        // values, so their degree is 1.
        int degree = m_type == 0 ? trend.getOrder() : 1;
        // a set intercept is kept for the linear, polynomial and exponential types (as saved)
        boolean fixed = !trend.isAutoIntercept() && (m_type == -1 || m_type == 0 || (m_type == 1 && trend.getIntercept() > 0));
        // The exponential type is fitted on ln y, so its set intercept enters as ln(intercept).
        // For example, 2 gives about 0.693. That is why it must be above 0.
        double constant = !fixed ? 0 : m_type == 1 ? Math.log(trend.getIntercept()) : trend.getIntercept();
        return fitPolynomial(fx, fy, n, degree, fixed, constant);
    }

    /**
     * Least squares polynomial of the degree through the points (the constant set when fixed):
     * the normal equations of the powers of X, solved by elimination.
     */
    private boolean fitPolynomial(double[] fx, double[] fy, int n, int degree, boolean fixed, double constant)
    {
        // A fixed constant is left out of the unknowns. For example, degree 2 with a set intercept
        // solves 2 terms and needs at least 2 values.
        int first = fixed ? 1 : 0, terms = degree + 1 - first;
        if (n < terms || terms < 1)
            return false;
        // X is scaled into -1..1 so the powers in the normal equations stay comparable. X up to
        // 1000 at degree 6 would otherwise reach 1e36 in the sums. All-zero X keeps a scale of 1,
        // avoiding a division by zero.
        m_scale = 0;
        for (int i = 0; i < n; i++)
            m_scale = Math.max(m_scale, Math.abs(fx[i]));
        if (m_scale == 0)
            m_scale = 1;
        double[][] a = new double[terms][terms + 1];
        for (int i = 0; i < n; i++)
        {
            // The fixed constant is taken off the target, so the remaining terms fit what is left.
            double xs = fx[i] / m_scale, target = fy[i] - constant;
            for (int r = 0; r < terms; r++)
            {
                double pr = Math.pow(xs, r + first);
                for (int c = 0; c < terms; c++)
                    a[r][c] += pr * Math.pow(xs, c + first);
                a[r][terms] += pr * target;
            }
        }
        double[] solved = solve(a, terms);
        if (solved == null)
            return false;
        m_coefs = new double[degree + 1];
        // Index i holds the coefficient of the scaled X to the power i. When the constant is not
        // fixed, solved[0] overwrites this 0.
        m_coefs[0] = constant;
        for (int r = 0; r < terms; r++)
            m_coefs[r + first] = solved[r];
        return true;
    }

    /** Gaussian elimination with partial pivoting of the augmented matrix; null when singular. */
    static double[] solve(double[][] a, int n)
    {
        for (int col = 0; col < n; col++)
        {
            int pivot = col;
            for (int r = col + 1; r < n; r++)
                if (Math.abs(a[r][col]) > Math.abs(a[pivot][col]))
                    pivot = r;
            // A pivot this small counts as singular, such as when all X are equal for a degree
            // above 0.
            if (Math.abs(a[pivot][col]) < 1e-12)
                return null;
            double[] t = a[col]; a[col] = a[pivot]; a[pivot] = t;
            for (int r = col + 1; r < n; r++)
            {
                double f = a[r][col] / a[col][col];
                // Runs through column n as well, so the right-hand side is eliminated with the
                // row.
                for (int c = col; c <= n; c++)
                    a[r][c] -= f * a[col][c];
            }
        }
        double[] result = new double[n];
        // Back substitution, from the last row up.
        for (int r = n; r-- > 0; )
        {
            double s = a[r][n];
            for (int c = r + 1; c < n; c++)
                s -= a[r][c] * result[c];
            result[r] = s / a[r][r];
        }
        return result;
    }

    /** The average of each period values, at the last of them, in the values' order. */
    private boolean fitMovingAverage(int period, double[] x, double[] y, int n)
    {
        // A period of 1 or more than the number of values gives no average.
        if (period < 2 || period > n)
            return false;
        // n - period + 1 averages. For example, 5 values with period 3 give 3.
        m_avgX = new double[n - period + 1];
        m_avgY = new double[n - period + 1];
        double sum = 0;
        for (int i = 0; i < n; i++)
        {
            sum += y[i];
            // A running sum of the last period values. For example, period 3 over y = 1, 2, 3, 4
            // gives 2 at x[2] and 3 at x[3].
            if (i >= period)
                sum -= y[i - period];
            if (i >= period - 1)
            {
                m_avgX[m_avgCount] = x[i];
                m_avgY[m_avgCount++] = sum / period;
            }
        }
        return true;
    }

    /** The fitted value at x (NaN where the curve has none); not for the moving average. */
    double valueAt(double x)
    {
        double fx = x;
        if (m_type == 2 || m_type == 3)
        {
            if (!(x > 0))
                return Double.NaN;
            fx = Math.log(x);
        }
        double xs = fx / m_scale, v = 0;
        // Horner's rule over the coefficients, highest power first.
        for (int i = m_coefs.length; i-- > 0; )
            v = v * xs + m_coefs[i];
        // exp undoes the ln y of the exponential and power fits.
        return m_type == 1 || m_type == 3 ? Math.exp(v) : v;
    }

    /**
     * Lays the fitted curve out as the line's segments through the series' axes: from the least
     * x less the backward forecast to the greatest x plus the forward one, in the X axis' number of
     * trend line points (each cut in CURVE_STEPS segments for a curve); the moving average through
     * its points. The line has no segments when there is no curve.
     */
    void layout(LineSeriesElement line, Trendline trend, AxisLayoutBase xAxis, AxisLayoutBase yAxis,
                double[] x, double[] y, int n)
    {
        int count = 0, steps = 1;
        double[] px = null, py = null;
        if (n > 0 && fit(trend, x, y, n))
        {
            if (m_type == 4)
            {
                px = m_avgX;
                py = m_avgY;
                count = m_avgCount;
            }
            else
            {
                // The data's x range, which the forecasts extend.
                double lo = x[0], hi = x[0];
                for (int i = 1; i < n; i++)
                {
                    lo = Math.min(lo, x[i]);
                    hi = Math.max(hi, x[i]);
                }
                double from = lo - trend.getForecastBackward(), to = hi + trend.getForecastForward();
                // no logarithm of the forecast before 0
                if ((m_type == 2 || m_type == 3) && !(from > 0))
                    from = lo;
                steps = m_type == -1 ? 1 : CURVE_STEPS;
                // a curve far off the values is held some spans off them (the plot clips it)
                double least = y[0], most = y[0];
                for (int i = 1; i < n; i++)
                {
                    least = Math.min(least, y[i]);
                    most = Math.max(most, y[i]);
                }
                // At least |most| + 1, so a flat or all-zero series still gets a span above 0. For
                // example, values 10..20 give 21, and the curve is held within -2090..2120.
                double span = Math.max(most - least, Math.abs(most)) + 1;
                // At least 2 samples, so samples - 1 never divides by zero. For example, 5 trend
                // line points give 33 samples for a curve and 5 for a line.
                int samples = Math.max(1, xAxis.getNumTrendLinePoints() - 1) * steps + 1;
                px = new double[samples];
                py = new double[samples];
                for (int i = 0; i < samples; i++)
                {
                    double at = from + (to - from) * i / (samples - 1), v = valueAt(at);
                    // Points where the curve has no finite value are dropped, so count may end up
                    // below samples.
                    if (!Double.isNaN(v) && !Double.isInfinite(v))
                    {
                        px[count] = at;
                        py[count++] = Math.max(least - 100 * span, Math.min(most + 100 * span, v));
                    }
                }
            }
        }
        // the points on the device, the part along the X axis' length kept (a forecast past it cut
        // where it leaves)
        int lo = xAxis.m_bVertical ? Math.min(xAxis.m_segment.y1, xAxis.m_segment.y2) : Math.min(xAxis.m_segment.x1, xAxis.m_segment.x2),
            hi = xAxis.m_bVertical ? Math.max(xAxis.m_segment.y1, xAxis.m_segment.y2) : Math.max(xAxis.m_segment.x1, xAxis.m_segment.x2);
        // Room for two entries per point. A step adds at most two edge crossings when its end is
        // outside, and at most one crossing plus the point when it is inside.
        int[] along = new int[count * 2], across = new int[count * 2];
        int kept = 0;
        double lastAlong = 0, lastAcross = 0;
        for (int i = 0; i < count; i++)
        {
            double a = xAxis.getPointOfValue(px[i], false), c = yAxis.getPointOfValue(py[i], false);
            boolean inside = a >= lo && a <= hi;
            if (i > 0)
            {
                // where the segment from the last point crosses an end of the axis, in its direction
                for (int end = 0; end < 2; end++)
                {
                    // The end met first in the direction of travel is tried first, so the
                    // crossings are kept in drawing order.
                    double edge = (end == 0) == (a > lastAlong) ? lo : hi;
                    // A strictly negative product means the two points lie on opposite sides of
                    // the end. Touching the end exactly adds no crossing.
                    if ((lastAlong - edge) * (a - edge) < 0)
                    {
                        double t = (edge - lastAlong) / (a - lastAlong);
                        along[kept] = (int)edge;
                        across[kept++] = (int)Math.round(lastAcross + t * (c - lastAcross));
                    }
                }
            }
            if (inside)
            {
                along[kept] = (int)a;
                across[kept++] = (int)c;
            }
            lastAlong = a;
            lastAcross = c;
        }
        line.setStyle(1073741830, steps);
        // Fewer than two kept points give no segments.
        line.setSegmentCount(Math.max(0, kept - 1));
        for (int i = 1; i < kept; i++)
        {
            // the X axis runs up the plot for bars
            if (xAxis.m_bVertical)
                line.setSegmentPoints(i - 1, across[i - 1], along[i - 1], across[i], along[i]);
            else
                line.setSegmentPoints(i - 1, along[i - 1], across[i - 1], along[i], across[i]);
        }
    }
}
