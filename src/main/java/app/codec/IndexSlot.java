/*
 * Packs an element's index and the kind of that index into one int: low bits 0 mark a copy or
 * legacy index, 2 an application index, and 3 a negative legacy index or a flag. The flags use
 * fixed negative values: -9 uninitialized (the starting state), -1 unused and -5 used. A copy
 * index, an application index and a legacy index therefore cannot be held at the same time;
 * whichever is set last replaces the others.
 */
package app.codec;

public class IndexSlot extends IndexHolder {
    // the low two bits mark the kind of index, the higher bits hold the index itself
    private int indexState = -9;

    public int getAnyIndex() {
        // An arithmetic shift, so the flags read back as negative numbers: -9 gives -3, -5 gives
        // -2 and -1 gives -1.
        return indexState >> 2;
    }

    public final boolean isUsedIndexFlag() {
        return indexState == -5;
    }

    public void setUsedIndexFlag() {
        // Only an unused element is promoted to used; an element in any other state is left as it
        // is.
        if (indexState == -1) {
            indexState = -5;
        }
    }

    public final boolean isUnusedIndexFlag() {
        return indexState == -1;
    }

    public void setUnusedIndexFlag() {
        indexState = -1;
    }

    public final boolean isUninitializedIndexFlag() {
        return indexState == -9;
    }

    public void setUninitializedIndexFlag() {
        indexState = -9;
    }

    public boolean isCopyIndex() {
        return (indexState & 3) == 0;
    }

    public int getCopyIndex() {
        return indexState >> 2;
    }

    public void setCopyIndex(int index, CopyContext ctx) {
        // Indexes from 0 up to 2^29 - 1 round-trip; a larger index spills into the sign bit once
        // it is shifted.
        indexState = (index << 2) | 0;
    }

    public void setCopyIndex(int dstIndex, CopySource src, CopyContext ctx) {
        setCopyIndex(dstIndex, ctx);
    }

    public final void prepareForCopy(CopyableArray ownerTable, CopyContext ctx) {
        // Both arguments are ignored; the element is simply marked unused.
        indexState = -1;
    }

    public void prepareForCopy(CopyableArray ownerTable, int nLocalIndex, CopyContext ctx) {
        setCopyIndex(nLocalIndex, ctx);
    }

    public boolean isApplicationIndex() {
        return (indexState & 3) == 2;
    }

    public int getApplicationIndex() {
        return indexState >> 2;
    }

    public void setApplicationIndex(int index) {
        indexState = (index << 2) | 2;
    }

    public boolean isLegacyNewIndexCompatible() {
        return (indexState & 3) == 0;
    }

    public final boolean isLegacyNewIndexDefined() {
        // Every flag is negative after the shift, so a flagged element counts as undefined.
        return getLegacyNewIndex() >= 0;
    }

    public int getLegacyNewIndex() {
        return indexState >> 2;
    }

    public void setLegacyNewIndex(int index) {
        // A negative index is tagged with low bits 3. Legacy indexes -1, -2 and -3 therefore
        // encode to -1, -5 and -9, the same values as the unused, used and uninitialized flags.
        int marker = (index < 0) ? 3 : 0;
        indexState = (index << 2) | marker;
    }

    public String toString() {
        return super.toString();
    }
}
