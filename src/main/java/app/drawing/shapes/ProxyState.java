/*
 * Shared copyable state tied to a SpidBlock helper and a variant number. On creation it registers
 * its key with the helper's preallocator. During copying the helper is mapped to its destination
 * copy, and copy on demand is skipped for undo contexts.
 */
package app.drawing.shapes;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.Copyable2;
import app.codec.SharedCopyable;

final class ProxyState extends SharedCopyable {
    ProxyState(int variant, SpidBlock helper) {
        this.variant = variant;
        this.helper = helper;
        // computeKey reads both helper and variant, so both must be assigned first.
        this.helper.getPreallocator().register(computeKey());
    }

    protected ProxyState(ProxyState src, CopyContext ctx) {
        super(src, ctx);
        this.variant = src.variant;
        this.helper = (SpidBlock) src.helper.getDstCopy(ctx);
    }

    protected Copyable newSharedInstance(CopyContext ctx) {
        return new ProxyState(this, ctx);
    }

    protected void copyShared(CopySource csrc, CopyContext ctx) {
        ProxyState src = (ProxyState) csrc;
        super.copyShared(src, ctx);
    }

    protected boolean hasCopyOnDemand(CopyContext ctx) {
        return !ctx.isUndo();
    }

    protected Copyable2 makeDstCopyInner(CopyContext ctx) {
        ShapeHandle cp = (ShapeHandle) helper.getSharedCopy().getDstCopy(ctx);
        return cp.getSharedCopy();
    }

    int computeKey() {
        // Packs the helper index above the low 10 bits. For example, index 3 and variant 5 give
        // 3072 | 5 = 3077. Keys stay distinct only while variant is below 1024.
        return helper.getIndex() << 10 | variant;
    }

    int getVariant() {
        return variant;
    }

    SpidBlock getDstCopyRef() {
        return helper;
    }

    private final int variant;
    private final SpidBlock helper;
}
