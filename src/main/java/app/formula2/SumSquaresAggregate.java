/*
 * Accumulates the sum of squares of the values, starting from zero; e.g. 2 and 3 give 13.
 */
package app.formula2;

final class SumSquaresAggregate extends  AggregateFunction {
	double sumSquares;

	void init() { // initial value of aggregate
		sumSquares = 0.0;
	}

	void enumerate(double value) {
		sumSquares += value * value;
	}

	void finish(CellValue result) {
		result.setValue(sumSquares);
	}

};
