/*
 * Computes the Pearson correlation of paired numbers: enumerate adds up five running sums, and
 * finish combines them as (nΣxy−ΣxΣy)/sqrt((nΣx²−(Σx)²)(nΣy²−(Σy)²)).
 */
package app.formula2;

class CorrelationFunction extends PairedRangeFunction {
	double sumY;
	double sumX;
	double sumYY;
	double sumXX;
	double sumXY;

	void init() {
		sumY = 0.0;
		sumX = 0.0;
		sumYY = 0.0;
		sumXX = 0.0;
		sumXY = 0.0;
	}

	void enumerate(double A, double B) {
		sumY += B;
		sumX += A;
		sumYY += (B * B);
		sumXX += (A * A);
		sumXY += (A * B);
	}

	void finish(CellValue A) {
		if (!A.isError()) {
			// Sets error 2 when no pairs were counted or the spread product is not positive. For
			// example, all x values equal would divide by zero.
			if (count <= 0 || ((((count * sumXX) - (sumX * sumX)) * ((count * sumYY) - (sumY * sumY))) <= 0))
				A.setError((short) 2);
			else
				A.setValue(((count * sumXY) - (sumX * sumY)) / Math.sqrt(
					(((count * sumXX) - (sumX * sumX)) * ((count * sumYY) - (sumY * sumY)))));
		}
	}
}
