/*
 * Sums each value divided by a growing power of 1 + x: for x = 0.1 and values 110 and 121, 110/1.1
 * + 121/1.21 = 200. active is false during collect, so finish writes nothing and evaluateSeries
 * returns the sum.
 */
package app.formula2;

final class SeriesSumFunction extends AggregateFunction {
    double sum;
    double ratio;
    double term;
    boolean active;

    double evaluateSeries(EvalContext ctx, CellValue[] vbs, int pos, int argCount, double x) {
        double total;

        active = false;
        ratio = 1.0 + x;
        ctx.collect(this, argCount, pos);

        total = sum;

        active = true;
        return total;
    }

    void init() {
        term = ratio;
        sum = 0.0;
    }

    void enumerate(double v) {
        sum += v / term;
        term *= ratio;
    }

    void finish(CellValue ret) {
        if (active) {
            ret.setValue(sum);
        }
    }

    SeriesSumFunction() {
        super();
        active = true;
    }
}
