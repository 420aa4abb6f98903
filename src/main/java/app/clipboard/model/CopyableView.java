/*
 * Copyable element whose copy, set-destination and dispose steps are all routed through one
 * overridable method, applyStrategy, each tagged with a CopyStrategy. newCopy builds the instance
 * with createCopy and then applies the new-instance strategy to it. copyTo with a single-pass
 * destination lets the destination run the set-dst-copy strategy, which calls back into the
 * source's inherited copyTo. In this class only the copy, set-dst-copy and dispose strategies have
 * an effect, while new-instance and pre-copy reach applyStrategy and do nothing unless a subclass
 * overrides it.
 */
package app.clipboard.model;

import app.codec.Copyable;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.CopyStrategy;
import app.codec.DstCopyable;

public class CopyableView extends CopyableElement {


    public CopyableView() {
    }

    /**
     * Copy constructor.
     */
    protected CopyableView(CopyableView o, CopyContext processed) {
        super(o, processed);
    }

    final protected Copyable newCopy(CopyContext processed) {
        // The cast requires createCopy to return a CopyableView.
        CopyableView dst = (CopyableView) createCopy(processed);
        dst.applyStrategy(
                this,
                processed,
                CopyStrategy.getNewInstanceMethodStrategy()
                );
        return dst;
    }

    /**
     * Creates the new instance; by default delegates to the superclass.
     */
    protected Copyable createCopy(CopyContext processed) {
        return super.newCopy(processed);
    }

    /**
     * Hands the destination over to the set-dst-copy strategy when it is processed once.
     */
    final protected void copyTo(DstCopyable dst, CopyContext processed, boolean processDstOnce) {
        // The destination is driven with this view as its source, so its applyStrategy reaches
        // this.superCopyTo; in every other case, including a null destination, the inherited
        // copyTo runs directly.
        if (processDstOnce && dst != null) {
            ((CopyableView)dst).applyStrategy(
                    this,
                    processed,
                    CopyStrategy.getSetDstCopyMethodStrategy()
                    );
        }
        else {
            super.copyTo(dst, processed, processDstOnce);
        }
    }

    /**
     * Calls the inherited copyTo; used by the set-dst-copy strategy.
     */
    private void superCopyTo(DstCopyable dst, CopyContext processed, boolean processDstOnce) {
        super.copyTo(dst, processed, processDstOnce);
    }

    /**
     * Runs the pre-copy strategy.
     */
    final protected void preCopy(CopySource src, CopyContext processed) {
        applyStrategy(
                src,
                processed,
                CopyStrategy.getPreCopyMethodStrategy()
                );
    }

    /**
     * Runs the copy strategy.
     */
    final protected void copy(CopySource src, CopyContext processed) {
        applyStrategy(
                src,
                processed,
                CopyStrategy.getCopyMethodStrategy()
                );
    }

    /**
     * Runs the dispose strategy with a temporary copy context.
     */
    final protected void dispose() {
        final CopyContext processed = CopyContext.getCopyInfo();
        applyStrategy(
                this,
                processed,
                CopyStrategy.getDisposeMethodStrategy()
                );
        processed.release();
    }

    protected void applyStrategy(CopySource src, CopyContext processed, CopyStrategy strategy) {
        // Every call casts the source, so it must be a CopyableView or null; the set-dst-copy
        // branch then calls the source's private superCopyTo.
        final CopyableView o = (CopyableView) src;
        if (strategy.isCopy()) {
            super.copy(src, processed);
        }
        else
        if (strategy.isSetDstCopy()) {
            o.superCopyTo(this, processed, true);
        }
        else
        if (strategy.isDispose()) {
            super.dispose();
        }
    }

    // parameter types of the strategy methods
    private static Class[] copyInfoClasses = new Class[] {
        CopySource.class,
        CopyContext.class,
        CopyStrategy.class,
    };
}
