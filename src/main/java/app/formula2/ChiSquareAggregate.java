/*
 * Accumulates the sum of (observed − expected)²/expected over value pairs. A zero expected value
 * skips its pair and sets error code 2 only if no error is recorded yet.
 */
package app.formula2;

class ChiSquareAggregate extends PairedRangeFunction {
	double chiSquare;
	short errorCode;

	void init() { // initial value of aggregate
		chiSquare = 0.0;
		errorCode = 0;
	}

	void enumerate(double observed, double expected) {
		if(expected == 0.0) {
			if(errorCode == 0) errorCode = 2;
		}
		else {
			double diff = observed - expected;
			chiSquare +=  diff*diff / expected;
		}
	}

	void finish(CellValue result) {
	}

};
