/*
 * Accumulates a² − b² over value pairs, e.g. (3, 2) adds 5, and writes the total unless the result
 * already holds an error.
 */
package app.formula2;

class SumSquaredDiffAggregate extends PairedRangeFunction {
	double sumSquaredDiff;

	void init() { // initial value of aggregate
		sumSquaredDiff = 0.0;
	}

	void enumerate(double a, double b) {
		sumSquaredDiff += a*a - b*b;
	}

	void finish(CellValue result) {
		if(!result.isError()) result.setValue(sumSquaredDiff);
	}

};
