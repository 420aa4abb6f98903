/*
 * Copies the numeric items of an argument, in enumeration order, into a one-column writable array
 * belonging to that argument. The first error code met is kept and reported by finish instead of
 * the array. On the EvalContext path, items that are neither numbers nor errors set error 3; on
 * the LocaleContext path they are skipped. The array grows by about one ninth of its size at a
 * time, with the spare room capped at 1024 cells.
 */
package app.formula2;

import app.codec.CellArray;
import app.codec.LocaleContext;

class NumericCollectFunction extends AggregateAccumulator
{
	int count;
	int capacity;
	CellValue range;
	CellArray array;
	short errorCode;

	@Override
	public void evaluate(EvalContext context, CellValue[] args,
			int index, int count)
	{
		range = args[index];
		range.checkArrayRange();
		array = range.m_rwArray;
		if (array == null)
			array = range.makeRWArrayWithoutSetting();
		capacity = array.getAllocedColLength(0);
		context.collect(this, count, index, true);
	}

	@Override
	void init()
	{
		count = 0;
		errorCode = 0;
	}

	@Override
	void enumerate(EvalContext ctx, CellValue item)
	{
		if (item.isNumber())
			addNumber(item.m_nNumber);
		else if (item.isError())
		{
			// Only the first error met is kept; later errors do not replace it.
			if (errorCode == 0)
				errorCode = (short) (int) item.m_nNumber;
		}
		else if (errorCode == 0)
			errorCode = 3;
	}

	@Override
	void enumerate(LocaleContext locale, app.codec.CellValue cv)
	{
		if (cv.isNumber())
			addNumber(cv.m_nNumber);
		else if (cv.isError())
		{
			if (errorCode == 0)
				errorCode = (short) cv.m_nNumber;
		}
	}

	void addNumber(double item)
	{
		if (++count > capacity)
		{
			int newCapacity;
			// Example: count 17 gives 9*(24/8) = 27 cells, leaving 10 spare. Count 10000 would
			// give 11250, so it is capped at 10000 + 1024 = 11024.
			newCapacity = 9*((count+7)/8);
			if (newCapacity - count > 1024)
				newCapacity = count + 1024;
			array.setSize(1, newCapacity);
		}
		// Sets the logical length to count after the allocation has been made big enough.
		array.fastSetSize(1, count);
		array.getValue(0, count-1).setValue(item);
	}

	@Override
	void finish(CellValue result)
	{
		if (errorCode != 0)
			result.setError(errorCode);
		else
			range.makeRWArray();
	}
}
