/*
 * Multiplies the running product by 1 plus each number; empty values are skipped, and the first
 * other non-numeric value sets error 3, after which later values are ignored and finish writes
 * that error instead of the product.
 */
package app.formula2;

import app.codec.CellValue;
import app.codec.LocaleContext;

final class ProductFunction extends AggregateAccumulator {
    double product;
    short errorCode;

    void init() {
        errorCode = 0;
    }

    void enumerate(EvalContext engine, app.formula2.CellValue value) {
        enumerate(engine.m_calcEngine.m_group, value);
    }

    void enumerate(LocaleContext locale, CellValue value) {
        if (errorCode != 0) {
            return;
        }
        if (value.isNumber()) {
            product *= 1.0 + value.m_nNumber;
        }
        else if (!value.isEmpty()) {
            errorCode = 3;
        }
    }

    void finish(app.formula2.CellValue result) {
        if (errorCode == 0) {
            result.setValue(product);
        }
        else {
            result.setError(errorCode);
        }
    }
}
