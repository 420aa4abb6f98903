/*
 * Collects the numbers enumerated from an argument into a one-column writable array belonging to
 * that argument, growing the array as needed. Empty, text and logical arguments first go through a
 * number check. finish makes the array the argument's value unless the argument holds an error.
 */
package app.formula2;

import app.codec.CellArray;

class ValueCollectFunction extends AggregateFunction
{
	int count;
	int capacity;
	CellValue range;
	CellArray array;

	@Override
	public void evaluate(EvalContext context, CellValue arg,
			int index, int count)
	{
		range = arg;
		if (range.isEmpty() || range.isText() || range.isLogical())
			range.checkNumber(context);
		range.checkArrayRange();
		array = range.m_rwArray;
		if (array == null)
			array = range.makeRWArrayWithoutSetting();
		capacity = array.getAllocedColLength(0);
		context.collect(this, count, index);
	}

	@Override
	public void evaluate(EvalContext context, CellValue[] args,
			int index, int count)
	{
		// The array overload takes its argument from args[index] and forwards it to the
		// single-argument overload.
		range = args[index];
		evaluate(context, range, index, count);
	}

	@Override
	void init()
	{
		count = 0;			
	}

	@Override
	void enumerate(double item)
	{
		if (++count > capacity)
		{
			int newCapacity;
			newCapacity = 9*((count+7)/8);
			if (newCapacity - count > 1024)
				newCapacity = count + 1024;
			// Requests count plus the computed size (17 + 27 = 44 cells when count is 17), then
			// reads back how many columns were actually allocated.
			array.setSize(1, count + newCapacity);
			capacity = array.getColCount();
			if (count > capacity)
			{
				// the array could not grow; drop the value
				count--;
				return;
			}
		}
		array.fastSetSize(1, count);
		array.getValue(0, count-1).setValue(item);
	}
	
	@Override
	void finish(CellValue result)
	{
		if (!range.isError())
			range.makeRWArray();
	}
}
