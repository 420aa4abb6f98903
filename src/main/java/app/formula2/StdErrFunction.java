/*
 * Finishes a two-variable regression figure from the inherited sums: fewer than three points give
 * error 2, otherwise sqrt((ssxx - ssxy²/(n·sumYY - sumY²)) / (n(n-2))).
 */
package app.formula2;

class StdErrFunction extends CorrelationFunction {

	void finish(CellValue result) {
		if (result.isError() == true)
			return;

		if (count <= 2) {
			result.setError((short) 2);
			return;
		}
		double ssxy = (count * sumXY - sumY * sumX);
		double ssyy = (ssxy * ssxy);
		ssyy /= (count * sumYY - sumY * sumY);
		double ssxx = count * sumXX - sumX * sumX;

		result.setValue(Math.sqrt(1.0 / (count * (count - 2)) * (ssxx - ssyy)));
	}
}
