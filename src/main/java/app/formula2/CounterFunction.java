package app.formula2;

// how many values are there in the range?

abstract class CounterFunction extends AggregateFunction {
	/**
	 * The total is reset by init() and written out by finish().
	 */
	int count;

	void init()
	{
		count = 0;
	}

	/** A number counts one. */
	void enumerate(double value)
	{
		count++;
	}

	void finish(CellValue result)
	{
		result.setValue(count);
	}
}
