/*
 * Computes the standard normal distribution through the complementary error function: normsdist
 * rescales z by the square root of 2 and calls erfc. erfc picks one of three rational
 * approximations by |x|, using the coefficient tables A to Q, and reflects negative arguments.
 */
package app.formula2;

/**
 * Numeric functions of the formula engine.
 */
public class MathFunctions
{
	/**
	 * The standard normal cumulative distribution, NORMSDIST: the probability that a standard
	 * normal variable is at most z. Uses the complementary error function, with the rational
	 * approximation of W. J. Cody (relative error below 1e-15).
	 */
	public static double normsdist(double z)
	{
		// For z = 0 this is 0.5 * erfc(0) = 0.5; a large negative z gives erfc of a large positive
		// value, which is 0.
		return 0.5 * erfc(-z / Math.sqrt(2.0));
	}

	private static final double[] A = { 3.16112374387056560e00, 1.13864154151050156e02, 3.77485237685302021e02,
		3.20937758913846947e03, 1.85777706184603153e-1 };
	private static final double[] B = { 2.36012909523441209e01, 2.44024637934444173e02, 1.28261652607737228e03,
		2.84423683343917062e03 };
	private static final double[] C = { 5.64188496988670089e-1, 8.88314979438837594e00, 6.61191906371416295e01,
		2.98635138197400131e02, 8.81952221241769090e02, 1.71204761263407058e03, 2.05107837782607147e03,
		1.23033935479799725e03, 2.15311535474403846e-8 };
	private static final double[] D = { 1.57449261107098347e01, 1.17693950891312499e02, 5.37181101862009858e02,
		1.62138957456669019e03, 3.29079923573345963e03, 4.36261909014324716e03, 3.43936767414372164e03,
		1.23033935480374942e03 };
	private static final double[] P = { 3.05326634961232344e-1, 3.60344899949804439e-1, 1.25781726111229246e-1,
		1.60837851487422766e-2, 6.58749161529837803e-4, 1.63153871373020978e-2 };
	private static final double[] Q = { 2.56852019228982242e00, 1.87295284992346725e00, 5.27905102951428412e-1,
		6.05183413124413191e-2, 2.33520497626869185e-3 };

	/** The complementary error function 1 - erf(x). */
	static double erfc(double x)
	{
		double y = Math.abs(x);
		double result;
		// Near zero erf itself is approximated, with x's sign carried in the product, and erfc is
		// 1 minus it.
		if (y <= 0.46875)
		{
			// Below 1.11e-16 the square counts as zero, so erf reduces to x*A[3]/B[3].
			double ysq = y > 1.11e-16 ? y * y : 0.0;
			double num = A[4] * ysq, den = ysq;
			for (int i = 0; i < 3; i++)
			{
				num = (num + A[i]) * ysq;
				den = (den + B[i]) * ysq;
			}
			double erf = x * (num + A[3]) / (den + B[3]);
			return 1.0 - erf;
		}
		if (y <= 4.0)
		{
			double num = C[8] * y, den = y;
			for (int i = 0; i < 7; i++)
			{
				num = (num + C[i]) * y;
				den = (den + D[i]) * y;
			}
			result = (num + C[7]) / (den + D[7]);
		}
		else
		{
			// From 26.55 on the result is set to zero, and the scaling step below is skipped.
			if (y >= 26.55)
				result = 0.0;
			else
			{
				double ysq = 1.0 / (y * y);
				double num = P[5] * ysq, den = ysq;
				for (int i = 0; i < 4; i++)
				{
					num = (num + P[i]) * ysq;
					den = (den + Q[i]) * ysq;
				}
				result = ysq * (num + P[4]) / (den + Q[4]);
				result = (0.56418958354775628695 - result) / y;
			}
		}
		if (result != 0.0)
		{
			// ysq is y cut down to a multiple of 1/16 and del = y² - ysq², so the two exponentials
			// multiply to exp(-y²); for y = 1.3, ysq = 1.25 and del = 0.1275.
			double ysq = Math.floor(y * 16.0) / 16.0;
			double del = (y - ysq) * (y + ysq);
			result = Math.exp(-ysq * ysq) * Math.exp(-del) * result;
		}
		// erfc(-y) = 2 - erfc(y), so negative x reuses the value computed for |x|.
		return x < 0 ? 2.0 - result : result;
	}
}
