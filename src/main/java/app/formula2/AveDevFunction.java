/*
 * Computes the average absolute deviation in two passes over the same arguments. The first pass
 * sums and counts the values to get the mean. The second pass sums |x − mean| and divides by the
 * count, so for 2, 4, 6 the mean is 4, the deviations sum to 4 and the result is 4/3.
 */
package app.formula2;

class AveDevFunction extends AggregateFunction
{
	int count;
	double sum;
	boolean hasMean;
	double mean;
	
	@Override
	public void evaluate(EvalContext context, CellValue[] args,
			int index, int count)
	{
		hasMean = false;
		context.collect(this, count, index);
		// The second pass is skipped when the first pass left an error in the argument slot.
		if (!args[index].isError())
			context.collect(this, count, index); // second pass with the mean known
	}

	@Override
	void init()
	{
		// On the second pass the count and mean from the first pass must survive, so only the
		// first pass resets them.
		if (!hasMean)
		{
			count = 0;		
			sum = 0.0;
			mean = 0.0;
		}
	}

	@Override
	void enumerate(double item)
	{
		if (hasMean)
			sum += Math.abs(item - mean);
		else
		{
			sum += item;
			count++;
		}
	}

	@Override
	void finish(CellValue result)
	{
		if (!hasMean && count != 0)
		{
			// collect the mean
			mean = sum/count;
			hasMean = true;
			sum = 0.0;
		}
		else if (count != 0)
			result.setValue(sum / count);
		else
			result.setError((short) 6);
	}
}
