/*
 * Element holding a DstCopyProvider and keeping it consistent through the copy phases. Whether the
 * element has an owner, as reported by the overridable getOwner, decides each copy path: an owned
 * element takes a per-client copy from makeDstCopyForClient, and an unowned one creates or copies
 * its own object. preallocateForCopy and copyShared dispose the previous object through CopyUtil
 * when they replace it, while directCopy and setObject swap the reference without disposing.
 */
package app.codec;

/**
 * The DstCopyProvider is created on first getObject(). hasObject() and getObjectIfThere() never
 * create it.
 */
public abstract class LazyObjectElement extends SharedCopyable implements Borrower
{
    public final DstCopyProvider getObject()
    {
        if (this.sharedObject == null)
        {
            this.sharedObject = createObject();
        }
        return this.sharedObject;
    }

    public final boolean hasObject()
    {
        return this.sharedObject != null;
    }

    public final DstCopyProvider getObjectIfThere()
    {
        return this.sharedObject;
    }

    protected abstract DstCopyProvider createObject();

    public void clear()
    {
        this.sharedObject = null;
        super.clear();
    }

    public void deepClear()
    {
        // dispose runs while the object is still referenced, and clear then drops the reference.
        this.dispose();
        this.clear();
    }

    protected void disposeShared()
    {
        // Disposes only when there is no owner or the owner is the object's borrowing client;
        // otherwise the object is left alive.
        if (this.sharedObject != null && (!this.hasOwner() || this.getOwner() == this.sharedObject.getBorrowingClient()))
        {
            this.sharedObject.dispose();
        }
    }

    public final Copyable deepNewInstance(CopyContext ctx)
    {
        throw new UnsupportedOperationException();
    }

    protected Copyable newSharedInstance(CopyContext ctx)
    {
        throw new UnsupportedOperationException();
    }

    public CopySource shallowClone(CopyContext ctx)
    {
        throw new UnsupportedOperationException();
    }

    public CopySource directClone(CopyContext ctx)
    {
        throw new UnsupportedOperationException();
    }

    protected void onSetDstCopy2(DstCopyable dst_node, CopyContext ctx, boolean deep_copied)
    {
        LazyObjectElement dest = (LazyObjectElement) dst_node;
        if (deep_copied && this.sharedObject != null)
        {
            // An owned element whose object already has a dst copy in ctx hands that copy to the
            // destination; otherwise the destination's own object, created on demand by getObject,
            // is registered as the dst copy.
            if (this.hasOwner() && this.sharedObject.hasDstCopy(ctx))
            {
                dest.sharedObject = (DstCopyProvider) this.sharedObject.getDstCopy(ctx);
            }
            else
            {
                this.sharedObject.setDstCopy(dest.getObject(), ctx);
            }
        }
        super.onSetDstCopy2(dst_node, ctx, deep_copied);
    }

    protected void precopyFrom(CopySource src_node, CopyContext ctx)
    {
        LazyObjectElement src = (LazyObjectElement) src_node;
        // Only an unowned destination registers its own object, created if needed, as the dst copy
        // of the source's object.
        if (src.sharedObject != null && !this.hasOwner())
        {
            src.sharedObject.setDstCopy(this.getObject(), ctx);
        }
        super.precopyFrom(src_node, ctx);
    }

    public void preallocateForCopy(CopySource src_node, CopyContext ctx)
    {
        LazyObjectElement src = (LazyObjectElement) src_node;
        DstCopyProvider old_shared = this.sharedObject;
        // Registers this element as the source's dst copy before choosing the object; old_shared
        // is captured first so that a replaced object can be disposed afterwards.
        src.setDstCopyIfNeeded(this, ctx, false);
        if (src.sharedObject == null)
        {
            this.sharedObject = null;
        }
        else if (this.hasOwner())
        {
            this.sharedObject = (DstCopyProvider) src.sharedObject.makeDstCopyForClient(this.getOwner(), ctx);
        }
        else
        {
            this.sharedObject = (DstCopyProvider) src.sharedObject.newInstance(ctx);
        }
        // Disposes only when the object actually changed, so keeping the same instance never
        // disposes it.
        if (old_shared != this.sharedObject)
        {
            CopyUtil.dispose(old_shared, ctx);
        }
    }

    protected void copyShared(CopySource src_node, CopyContext ctx)
    {
        LazyObjectElement src = (LazyObjectElement) src_node;
        DstCopyProvider old_shared = this.sharedObject;
        if (src.sharedObject == null)
        {
            this.sharedObject = null;
        }
        else if (this.hasOwner())
        {
            this.sharedObject = (DstCopyProvider) src.sharedObject.makeDstCopyForClient(this.getOwner(), ctx);
        }
        else
        {
            // An unowned element keeps its own object, created if absent, and copies the source
            // object's contents into it instead of replacing it.
            this.getObject().copy(src.getObject(), ctx);
        }
        super.copyShared(src_node, ctx);
        if (old_shared != this.sharedObject)
        {
            CopyUtil.dispose(old_shared, ctx);
        }
    }

    public void shallowCopy(CopySource src_node, CopyContext ctx)
    {
        throw new UnsupportedOperationException();
    }

    protected final boolean hasOwner()
    {
        return this.getOwner() != null;
    }

    /**
     * Returns null here, so hasOwner is false and every owner-dependent branch takes the unowned
     * path unless a subclass overrides this method.
     */
    protected DstCopyable getOwner()
    {
        return null;
    }

    public void directCopy(CopySource src_node, CopyContext ctx)
    {
        LazyObjectElement src = (LazyObjectElement) src_node;
        src.setDstCopyIfNeeded(this, ctx, false);
        // The same DstCopyProvider instance is shared, not copied.
        this.sharedObject = src.sharedObject;
    }

    public void setObject(DstCopyProvider object)
    {
        // Replaces the reference without disposing the previous object.
        this.sharedObject = object;
    }
    private DstCopyProvider sharedObject;
}
