/*
 * Sums a series of values as complex numbers and writes one complex result. Plain numbers add to
 * the real part; text is parsed through AccumulatorHelper into real part, imaginary part and a
 * flag word. Any other value sets an error code, and only the first error is kept. begin stores
 * the context and starts collection, the enumerate overloads accumulate, and finish turns the
 * totals back into formatted text.
 */
package app.formula2;

import app.codec.LocaleContext;

class AggregateFunction2 extends AggregateAccumulator
{
    /**
     * Both calc and the complex scratch value must be wired before collect runs, because the
     * LocaleContext overload of enumerate parses with the stored m_calcEngine.
     */
    void begin(final EvalContext calc, final int first, final int count) {
        this.m_calcEngine = calc;
        this.complexValue.m_evaluator = calc;
        this.complexValue.m_group = calc.m_calcEngine.m_group;
        calc.collect(this, count, first, false);
    }
    
    /**
     * Clears the totals only; complexValue and m_calcEngine stay as begin set them.
     */
    void init() {
        this.sum = 0.0;
        this.imaginarySum = 0.0;
        this.flags = 0;
        this.count = 0;
        this.errorCode = 0;
    }
    
    /**
     * Parsed text fills row 0 of complexValue with real part, imaginary part and flags. Once
     * errorCode is nonzero, later errors never replace it.
     */
    void enumerate(final EvalContext calc, final CellValue cellValue) {
        if (cellValue.isNumber()) {
            this.sum += cellValue.m_nNumber;
            ++this.count;
        }
        else if (cellValue.isText()) {
            if (!AccumulatorHelper.parseComplex(calc, cellValue, this.complexValue)) {
                if (this.errorCode == 0) {
                    this.errorCode = 6;
                }
                return;
            }
            final app.codec.CellValue[] row = this.complexValue.m_rwArray.getRow(0);
            this.sum += row[0].m_nNumber;
            this.imaginarySum += row[1].m_nNumber;
            // Flags from every parsed text are ORed, so one flagged operand marks the whole
            // result.
            this.flags |= (int)row[2].m_nNumber;
            ++this.count;
        }
        else if (cellValue.isError()) {
            if (this.errorCode == 0) {
                this.errorCode = (short)(int)cellValue.m_nNumber;
            }
        }
        else if (this.errorCode == 0) {
            this.errorCode = 6;
        }
    }
    
    /**
     * Same rules as the overload above, but parses with m_calcEngine, which stays null until begin
     * has run.
     */
    void enumerate(final LocaleContext localeContext, final app.codec.CellValue value) {
        if (value.isNumber()) {
            this.sum += value.m_nNumber;
            ++this.count;
        }
        else if (value.isText()) {
            if (!AccumulatorHelper.parseComplex(this.m_calcEngine, value, this.complexValue)) {
                if (this.errorCode == 0) {
                    this.errorCode = 6;
                }
                return;
            }
            final app.codec.CellValue[] row = this.complexValue.m_rwArray.getRow(0);
            this.sum += row[0].m_nNumber;
            this.imaginarySum += row[1].m_nNumber;
            this.flags |= (int)row[2].m_nNumber;
            ++this.count;
        }
        else if (value.isError()) {
            if (this.errorCode == 0) {
                this.errorCode = (short)(int)value.m_nNumber;
            }
        }
        else if (this.errorCode == 0) {
            this.errorCode = 6;
        }
    }
    
    /**
     * A result cell that already holds an error is left unchanged. Otherwise the totals are packed
     * into a 1x3 row in the same layout the parser produced, then formatted into cellValue.
     */
    void finish(final CellValue cellValue) {
        if (cellValue.isError()) {
            return;
        }
        if (this.errorCode != 0) {
            cellValue.setError(this.errorCode);
        }
        else {
            final app.codec.CellValue[] row = this.complexValue.makeRWArray(1, 3).getRow(0);
            row[0].setValue(this.sum);
            row[1].setValue(this.imaginarySum);
            row[2].setValue(this.flags);
            AccumulatorHelper.formatComplex(cellValue, this.complexValue, this.m_calcEngine);
        }
    }
    
    double sum;
    double imaginarySum;
    CellValue complexValue;
    int flags;
    int count;
    short errorCode;
    EvalContext m_calcEngine;
    
    AggregateFunction2() {
        this.complexValue = new CellValue(null, null);
        this.m_calcEngine = null;
    }
}
