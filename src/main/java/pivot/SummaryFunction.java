package pivot;

/**
 * Gathers the values of the source records that fall on one pivot cell and works out a summary
 * of them by function code: 0 sum, 1 count (non-empty values), 2 average, 3 max, 4 min,
 * 5 product, 6 count of numbers, 7 standard deviation, 8 standard deviation of the population,
 * 9 variance, 10 variance of the population. A summary of no numbers is NaN (an empty cell),
 * except the counts, which are 0; a deviation or variance of one number is NaN.
 */
public class SummaryFunction
{
    /** The summary functions by code. */
    public static final class EFunctionType extends app.codec.ShortCode
    {
        public static final EFunctionType eSum = new EFunctionType(0), eCount = new EFunctionType(1),
                eAverage = new EFunctionType(2), eMax = new EFunctionType(3), eMin = new EFunctionType(4),
                eProduct = new EFunctionType(5), eCountNums = new EFunctionType(6), eStdDev = new EFunctionType(7),
                eStdDevP = new EFunctionType(8), eVar = new EFunctionType(9), eVarP = new EFunctionType(10);
        /**
         * This array must stay in code order, because forCode indexes it by code.
         */
        private static final EFunctionType[] s_all = { eSum, eCount, eAverage, eMax, eMin, eProduct, eCountNums,
                eStdDev, eStdDevP, eVar, eVarP };

        private EFunctionType(int code)
        {
            super((short) code);
        }

        public static EFunctionType forCode(int code)
        {
            // Only codes 0 to 10 are valid. Any other code throws ArrayIndexOutOfBoundsException.
            return s_all[code];
        }
    }

    private int m_nCount, m_nNumbers;
    /**
     * The product starts at 1, and max and min start at the infinities, so the first number
     * replaces them. With no numbers, getResult returns before reading them.
     */
    private double m_sum, m_sumSq, m_product = 1, m_max = Double.NEGATIVE_INFINITY, m_min = Double.POSITIVE_INFINITY;

    /** Adds one record's value: a number, or NaN for text, a logical or an error; empty values are left out. */
    public void add(double value)
    {
        // Text, logicals and errors count for function 1 even though they are not numbers.
        m_nCount++;
        if (Double.isNaN(value))
            return;
        m_nNumbers++;
        m_sum += value;
        m_sumSq += value * value;
        m_product *= value;
        m_max = Math.max(m_max, value);
        m_min = Math.min(m_min, value);
    }

    public double getResult(int function)
    {
        int n = m_nNumbers;
        switch (function) {
          case 1: return m_nCount;
          case 6: return n;
        }
        // Only the two counts get past this point with no numbers, and they give 0.
        if (n == 0)
            return Double.NaN;
        double mean = m_sum / n;
        // The sum of squared deviations is worked out as Σx² − n·mean², clamped because rounding
        // can dip it below 0. For 2, 4, 6: 56 − 3·16 = 8, giving a variance of 4 and a population
        // variance of 8/3.
        double ss = Math.max(0, m_sumSq - n * mean * mean);
        switch (function) {
          case 0: return m_sum;
          case 2: return mean;
          case 3: return m_max;
          case 4: return m_min;
          case 5: return m_product;
          // The sample forms divide by n − 1, so a single number gives NaN.
          case 7: return n > 1 ? Math.sqrt(ss / (n - 1)) : Double.NaN;
          case 8: return Math.sqrt(ss / n);
          case 9: return n > 1 ? ss / (n - 1) : Double.NaN;
          case 10: return ss / n;
        }
        // Any code outside 0 to 10 reaches this line.
        throw new IllegalArgumentException("summary function " + function);
    }
}
