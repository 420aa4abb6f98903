/*
 * Computes the variance, or the standard deviation when variance is false, in a single pass from
 * the count, sum and sum of squares; a sample divides by n−1 and a population by n.
 */
package app.formula2;

final class VarianceFunction extends AggregateFunction
{
	int dofOffset;
	boolean variance;
	int count;
	double sum;
	double sumSquares;

	VarianceFunction(boolean sample, boolean variance)
	{
		this.dofOffset = sample ? 1 : 0;
		this.variance = variance;
	}

	@Override
	void init()
	{
		count = 0;
		sum = 0.0;
		sumSquares = 0.0;
	}

	@Override
	void enumerate(double item)
	{
		sum += item;
		sumSquares += item * item;
		count++;
	}

	@Override
	void finish(CellValue result)
	{
		// A sample needs at least 2 values and a population at least 1; with fewer the result is
		// error 2.
		if (count > dofOffset)
		{
			// Computes (nΣx² − (Σx)²)/(n(n−d)). For the values 2 and 4 as a sample: (2·20 −
			// 36)/(2·1) = 2.
			result.setValue((count*sumSquares - sum*sum) / (count * ((double)count-dofOffset)));
			if (!variance)
				result.m_nNumber = Math.sqrt(result.m_nNumber);
		}
		else
			result.setError((short) 2);
	}
}
