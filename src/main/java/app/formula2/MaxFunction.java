/*
 * Tracks the largest value passed to enumerate; the first value always sets it, and with no values
 * finish writes 0.
 */
package app.formula2;

final class MaxFunction extends AggregateFunction {
    double maxValue;
    boolean hasValue;
     
    void init() {
        maxValue = 0.0;
        hasValue = false;
    }

    void enumerate(double v) {
        if (hasValue == false || v > maxValue) {
            maxValue = v;
            hasValue = true;
        }
    }

    void finish(CellValue thruResult) {
        thruResult.setValue(maxValue);
    }
}
