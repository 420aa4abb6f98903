package chart;

/**
 * The cursor an axis scale steps over its tick values with: the value at the cursor and whether
 * it is a valid one. A numeric axis also keeps its major and minor tick counts here and steps by
 * index; a value that comes out as no number (an infinite or NaN step) is skipped.
 */
class BorrowedRef {
    double value;
    /**
     * Starts valid; setValue and start recompute it.
     */
    private boolean valid = true;
    /** The position of the tick being visited, from 0. */
    int index;
    /** True while the major ticks are visited, false for the minor ones. */
    boolean major;
    int majorCount;
    int minorCount;
    /** On a logarithmic axis, the value at the start of the decade of the current minor tick. */
    double decadeStart;

    /** Starts a visit of the major or the minor ticks at the first one. */
    void start(boolean major) {
        this.major = major;
        index = 0;
        // Each visit starts valid again, so a skipped tick from an earlier visit does not carry
        // over.
        valid = true;
    }

    /** The number of ticks of the kind being visited. */
    int getCount() {
        return major ? majorCount : minorCount;
    }

    void setValue(double value) {
        this.value = value;
        // A NaN or infinite value marks the tick skipped until the next setValue or setValid.
        valid = !Double.isNaN(value) && !Double.isInfinite(value);
    }

    void setValid(boolean valid) {
        this.valid = valid;
    }

    boolean isSkipped() {
        return !valid;
    }
}
