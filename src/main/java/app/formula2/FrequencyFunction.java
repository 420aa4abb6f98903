package app.formula2;

import app.codec.CellValue;

class FrequencyFunction extends AggregateFunction {
	ValueCollectFunction sorter;
	
	app.formula2.CellValue dataCell;
	app.formula2.CellValue binsCell;
	
	CellValue [] counts;	// Hit count per bin
	CellValue [] bounds;	// Sorted upper bounds
	CellValue [] binValues;	// Bins in their original order
	CellValue [] results;	// Counts in the original bin order
	
	int count;		// Number of values
	int binCount;	// Number of bins
	
	
	public void evaluate(EvalContext ctx, app.formula2.CellValue [] vbs, int pos) {
		int bin;
		
		dataCell = vbs[pos];
		binsCell = vbs[pos + 1];
		binsCell.checkArrayRange();

		sorter.evaluate(ctx, vbs, pos + 1, 1);
		
		binCount = binsCell.m_rwArray.getColCount();
		
		if (binCount > 0) {
			// Grows the bins array to four rows: row 0 keeps the bins and becomes counts, then
			// sorted bounds, original bins, and results; the extra column holds values above the
			// top bin.
			binsCell.m_rwArray.setSize(4, binCount + 1);
			binsCell.m_rwArray.setSize(2, binCount + 1);
			counts = binsCell.m_rwArray.getRow(0);
			bounds = binsCell.m_rwArray.getRow(1);
			binValues = binsCell.m_rwArray.getRow(2);
			results = binsCell.m_rwArray.getRow(3);
			
			for (bin = 0; bin < binCount; bin++) {
				bounds[bin].m_nNumber = counts[bin].m_nNumber;		// Copy the bins
				binValues[bin].m_nNumber = counts[bin].m_nNumber;
				counts[bin].m_nNumber = 0;			// Zero the counts
				results[bin].m_nNumber = 0; 			// Zero the results
			}
			// bin equals binCount here, the overflow column.
			counts[bin].m_nNumber = 0;		// Extra counter is above top bin
			results[bin].m_nNumber = 0;
			// Sorting ascending lets enumerate count each value in the first bound it does not
			// exceed.
			BuiltinFunction.sortValues(binsCell.m_rwArray.getRow(1), binCount, false);

			ctx.collect(this, 1, pos);
		}
	}
	
	void init() {
		count = 0;
	}

	void enumerate(double v) {
		int i;
		count++;
		
		for (i = 0; i < binCount; i++) {	// count the set items. When nothing found, it is above upper limit
			// A value equal to a bound counts in that bin: with bounds 1,3 the value 3 counts in
			// the second bin.
			if (v <= bounds[i].m_nNumber) {
				counts[i].m_nNumber++;
				break;
			}
		}

		// Values above every bound go to the overflow counter.
		if (i == binCount) 
			counts[i].m_nNumber++;
	}
	
	void finish(app.formula2.CellValue ret) {
		int i, j;
		double bound;
		
		if (ret.isError()  == false) {
			if (count <= 0) {
				ret.setError((short) 6);
				return;
			}

			// Map each bin's hit count back to the bin's original position.
			for (i = 0; i < binCount; i++) {
				if (counts[i].m_nNumber <= 0)	// No hits
					continue;

				bound = bounds[i].m_nNumber;

				for (j = 0; j < binCount; j++) {
					// Duplicate bin values get the count only at their first original position.
					if (binValues[j].m_nNumber == bound) {
						results[j].m_nNumber = counts[i].m_nNumber;
						break;
					}
				}	
			}

			// The last bin, above the upper limit, is never found by the bin search so do it here.
			results[i].m_nNumber = counts[i].m_nNumber;
	
			// The final return is a vertical array!
			ret.makeRWArray(binCount + 1, 1);

			for (i = 0; i <= binCount; i++)
				ret.m_rwArray.getValue(i, 0).setValue(results[i].m_nNumber);
		}
	}

	FrequencyFunction() {
		sorter = new ValueCollectFunction();
	}
}
