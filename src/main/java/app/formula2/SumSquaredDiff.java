/*
 * Sums the squared differences of paired numbers; e.g. pairs (3,1) and (2,2) give 4.
 */
package app.formula2;

class SumSquaredDiff extends PairedRangeFunction {
	double sum;

	void init() {
		sum = 0.0;
	}

	void enumerate(double A, double B) {
		sum += ((A - B) * (A - B));
	}

	void finish(CellValue A) {
		if (!A.isError())
			A.setValue(sum);
	}
}
