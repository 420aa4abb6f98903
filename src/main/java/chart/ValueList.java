/*
 * Keeps a growable list of data points for one series index, creating new points with that index
 * when the list grows. The element class is derived from an empty DataPoint array once and cached
 * in a static field shared by all instances.
 */
package chart;

import app.codec.ListBase;

public class ValueList
{
	private int index;
	private ListBase points;	// data point list

	ValueList(int ser)
	{
		Class dpClass = dataPointClass;

		if (dpClass == null)
		{
			dpClass = new DataPoint[0].getClass().getComponentType();
			dataPointClass = dpClass;
		}

		points = new ListBase(dpClass);
		index = ser;
	}

	public ListBase getValueArray() { return points; }
	public DataPoint getValue(int index) { return (DataPoint)points.getObject(index); }
	public int getValueCount() { return points.getSize(); }


	void addValue(double x, double y)
	{
		int count = getValueCount();
		// Grows by one with spreadIDs on, so that slot holds a DataPoint before x and y are set; a
		// list of 3 points fills index 3.
		setValueCount(count + 1, true, false);

		DataPoint p = getValue(count);
		p.setXValue(x);
		p.setYValue(y);
	}

	// resizes the point list; with spreadIDs set, missing points are created
	void setValueCount(int count, boolean spreadIDs, boolean includeRef)
	{
		int valueCount = getValueCount();

		// Equal counts do nothing; otherwise the list is resized, and only on growth with
		// spreadIDs are the slots that setSize left null filled with new points.
		if (valueCount != count)
		{
			points.setSize(count, includeRef);

			if (spreadIDs)
			{
				// create new instances if these were not copied
				for (int i = valueCount; i < count; ++i)
				{
					if (points.getObject(i) == null)
						points.setObject(i, new DataPoint(index));
				}
			}
		}
	}

	public String toString()
	{
		return super.toString();
	}

	static Class dataPointClass;
}
