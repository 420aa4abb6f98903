package numeric;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Numeric helpers.
 */
public class Numbers
{
	/**
	 * Rounds to the given number of decimal places (negative: places left of the point), halves
	 * away from zero, on the decimal form of the number: 2.675 to 2 places gives 2.68.
	 */
	public static double round(double value, int digits)
	{
		// BigDecimal cannot hold NaN or infinity, so those come back unchanged.
		if (Double.isNaN(value) || Double.isInfinite(value))
			return value;
		// Double.toString gives the shortest decimal form, so 2.675 is rounded as written and not
		// as its binary value just below it.
		return new BigDecimal(Double.toString(value)).setScale(digits, RoundingMode.HALF_UP).doubleValue();
	}
}
