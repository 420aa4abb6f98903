/*
 * Computes sample excess kurtosis in two passes over the arguments. The first pass gathers the
 * count, sum and sum of squares to get the mean and sample standard deviation. The second pass
 * sums the fourth powers of the standardized values. finish then returns
 * n(n+1)Σz⁴/((n−1)(n−2)(n−3)) − 3(n−1)²/((n−2)(n−3)).
 */
package app.formula2;

class KurtosisFunction extends AggregateFunction
{
	int count;
	double sum;
	double sumSquares;
	double sumFourths;
	double stdDev;
	boolean hasBaseline;
	double mean;

	@Override
	public void evaluate(EvalContext context, CellValue[] args,
			int index, int count)
	{
		hasBaseline = false;
		context.collect(this, count, index);
		if (!args[index].isError())
			context.collect(this, count, index); // second pass with the mean and std.dev. known
	}

	@Override
	void init()
	{
		// The second pass keeps the first pass's totals, because hasBaseline is already set when
		// init runs again.
		if (!hasBaseline)
		{
			count = 0;		
			sum = 0.0;
			sumSquares = 0.0;
			sumFourths = 0.0;
		}
	}

	@Override
	void enumerate(double item)
	{
		// With zero deviation the second pass only adds to the plain totals, and finish then
		// reports error 2.
		if (hasBaseline && stdDev != 0.0)
		{
			double z = (item - mean) / stdDev;
			sumFourths += z * z * z * z;
		}
		else
		{
			sum += item;
			sumSquares += item*item;
			count++;
		}
	}
	
	@Override
	void finish(CellValue result)
	{
		// With 3 or fewer values no baseline is set and the result is error 2; at least 4 are
		// needed so that n−3 is non-zero.
		if (!hasBaseline && count > 3)
		{
			// collect the mean and std.dev.
			mean = sum/count;
			stdDev = Math.sqrt((count*sumSquares - sum*sum) / ((double)count*(count-1)));
			// the next pass sums the fourth powers of the standardized values
			hasBaseline = true;
		}
		else if (count > 3 && stdDev != 0.0)
		{
			final double u = count-1.0, v = count-2.0, w = count-3.0;
			result.setValue(count*(count+1.0)*sumFourths / (u*v*w) - 3*u*u / (v*w));
		}
		else
			result.setError((short) 2);
	}
}
