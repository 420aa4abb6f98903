package app.math;

/**
 * Decimal scaling helpers for number-to-text conversion.
 */
public final class MathUtil {

	/**
	 * The powers of ten that a double holds exactly.
	 */
	private static final double[] s_exactPowers = {
		1e0, 1e1, 1e2, 1e3, 1e4, 1e5, 1e6, 1e7, 1e8, 1e9, 1e10, 1e11,
		1e12, 1e13, 1e14, 1e15, 1e16, 1e17, 1e18, 1e19, 1e20, 1e21, 1e22
	};

	private MathUtil() {
	}

	/** Rounds half up to the nearest int. */
	public static int roundInt(double d) {
		// Halves go up, also below zero: 2.5 gives 3 and -2.5 gives -2.
		return (int) Math.floor(d + 0.5);
	}

	public static int min(int a, int b) {
		return a < b ? a : b;
	}

	/**
	 * Returns 10 to the power n.
	 */
	public static double pow10(int n) {
		// The table covers 0 to 22; other exponents, negative ones included, go to Math.pow.
		if(n >= 0 && n < s_exactPowers.length)
			return s_exactPowers[n];
		return Math.pow(10.0, n);
	}
	/**
	 * Returns d times 10 to the power n. A negative n divides by the positive power, which keeps
	 * 0.3*10^-1 at 0.03 where a multiply by 0.1 would not.
	 */
	public static double pow10(double d, int n) {
		return n >= 0 ? d * pow10(n) : d / pow10(-n);
	}
	/**
	 * Returns the number of digits before the decimal point of a positive d, counting leading
	 * zeros of a fraction as negative: 123.4 gives 3, 1 gives 1, 0.05 gives -1.
	 */
	public static int firstDigit(double d) {
		// d must be positive. For 1000, log10 may give just under 3, so n is 3; then 10^3 <= 1000
		// raises it to 4.
		int n = (int)Math.floor(Math.log10(d)) + 1;
		// log10 can land one off near exact powers of ten; the scale is checked against them.
		if(pow10(1.0, n - 1) > d)
			--n;
		else if(pow10(1.0, n) <= d)
			++n;
		return n;
	}
	public static double log10(double d) {
		return Math.log10(d);
	}
	public static double floor(double d) {
		return Math.floor(d);
	}
}
