/*
 * Tracks the copy made of each object during a copy operation, with the shared logic in the static
 * helpers of CopyTrackingBase. Each helper call passes the single stateless _clone callback, which
 * casts its argument back to SharedCopyable and calls one of the overridable protected hooks here.
 * The copy constructor registers the new object as its source's copy. An instance that reports
 * itself fixed is returned as is by newInstance and skipped by copy. InnerAdapter lets an inner
 * object answer copy queries by forwarding them to its outer object.
 */
package app.codec;

public class SharedCopyable extends CopyTrackingBase implements DstCopyProvider {
	/**
	 * Every method casts its argument to SharedCopyable and forwards to the matching hook, so
	 * passing any other type fails with ClassCastException.
	 */
	private static CopyTrackingBase.Callback _clone = new CopyTrackingBase.Callback() {
		public CopyTrackingBase getHelper(Copyable2 paramDrawingClient) {
			return (SharedCopyable)paramDrawingClient;
		}

		public Copyable sharedNewInstance(DstCopyable paramBorrowedRef, CopyContext paramExecContext) {
			return ((SharedCopyable)paramBorrowedRef).newSharedInstance(paramExecContext);
		}

		public void onSetDstCopy(DstCopyable paramBorrowedRef, Copyable2 paramDrawingClient, CopyContext paramExecContext, boolean paramBoolean) {
			((SharedCopyable)paramBorrowedRef).onSetDstCopy2(paramDrawingClient, paramExecContext, paramBoolean);
		}

		public void sharedCopy(CopySource paramItemValue, Copyable2 paramDrawingClient, CopyContext paramExecContext) {
			((SharedCopyable)paramDrawingClient).copyShared(paramItemValue, paramExecContext);
		}
		
		public void sharedDispose(DstCopyable paramBorrowedRef) {
			((SharedCopyable)paramBorrowedRef).disposeShared();
		}
		
		public void precopy(CopySource paramItemValue, Copyable2 paramDrawingClient, CopyContext paramExecContext) {
			((SharedCopyable)paramDrawingClient).precopyFrom(paramItemValue, paramExecContext);
		}

		public boolean hasDstCopyOnDemand(DstCopyable paramBorrowedRef, CopyContext paramExecContext) {
			return ((SharedCopyable)paramBorrowedRef).hasCopyOnDemand(paramExecContext);
		}

		public Copyable2 makeDstCopy(DstCopyable paramBorrowedRef, CopyContext paramExecContext) {
			return ((SharedCopyable)paramBorrowedRef).makeDstCopyInner(paramExecContext);
		}

		public DstCopyable getBorrowingClient(DstCopyable paramBorrowedRef) {
			return ((SharedCopyable)paramBorrowedRef).getBorrowingClient();
		}
	};

	/**
	 * Results from the outer object are passed through fromOuter and cast to InnerAdapter, so the
	 * outer's copies must map to adapters of this type.
	 */
	public abstract class InnerAdapter extends ModelBase.InnerAdapter implements DstCopyProvider {
		private SharedCopyable getOuter() {
			return SharedCopyable.this;
		}

		public DstCopyable makeDstCopyForClient(DstCopyable client, CopyContext ec) {
			return (InnerAdapter)fromOuter(SharedCopyable.this.makeDstCopyForClient(client, ec));
		}

		public DstCopyable getBorrowingClient() {
			return null;
		}

		public boolean hasDstCopy(CopyContext ec) {
			return SharedCopyable.this.hasDstCopy(ec);
		}

		public DstCopyable getDstCopy(CopyContext ec) {
			return (InnerAdapter)fromOuter(SharedCopyable.this.getDstCopy(ec));
		}

		public void setDstCopy(DstCopyable dstCopy, CopyContext ec) {
			// unwrap the adapter to the outer object
			dstCopy = (dstCopy == null) ? null : ((InnerAdapter)dstCopy).getOuter();
			// A null argument passes through unchanged, which clears the outer object's copy; any
			// non-null argument must be an InnerAdapter or the cast throws.
			SharedCopyable.this.setDstCopy(dstCopy, ec);
		}

		protected InnerAdapter() {
			super();
		}
	}

	public SharedCopyable() {
	}

	/**
	 * After the base copy, this new object is recorded as the source's copy in ec, with mustChange
	 * false, so later lookups of src in the same context find this object.
	 */
	protected SharedCopyable(SharedCopyable src, CopyContext ec) {
		super(src, ec);
		src.setDstCopyIfNeeded(this, ec, false);
	}

	public final boolean hasDstCopy(CopyContext ec) {
		return hasDstCopy(this, ec, _clone);
	}

	public DstCopyable getDstCopy(CopyContext ec) {
		return getDstCopy(this, ec, _clone);
	}

	/**
	 * A null dstCopy on a fixed instance records nothing; any non-null dstCopy is always recorded.
	 * Example: fixed instance with null gives no call; with a non-null copy, setDstCopy runs.
	 */
	protected final void setDstCopyIfNeeded(DstCopyable dstCopy, CopyContext ec, boolean mustChange) {
		if ((dstCopy != null) || (! isFixedInstance(ec)))
			setDstCopy(this, (Copyable2)dstCopy, ec, mustChange, _clone);
	}

	public final void setDstCopy(DstCopyable dstCopy, CopyContext ec) {
		// The public setter passes mustChange true, unlike the copy constructor, which passes
		// false.
		setDstCopyIfNeeded(dstCopy, ec, true);
	}

	protected void onSetDstCopy2(DstCopyable paramBorrowedRef, CopyContext paramExecContext, boolean paramBoolean) {
	}

	protected boolean isFixedInstance(CopyContext ec) {
		return false;
	}

	protected Copyable newSharedInstance(CopyContext ec) {
		return super.newInstance(ec);
	}

	/**
	 * A fixed instance is shared rather than duplicated; otherwise the helper reaches
	 * newSharedInstance through the callback.
	 */
	public final Copyable newInstance(CopyContext ec) {
		if (isFixedInstance(ec))
			return this;
		else
			return newInstance(this, ec, _clone);
	}

	protected final CopySource duplicate(CopyContext ec) {
		return super.duplicate(ec);
	}

	public final void copy(CopySource src, CopyContext ec) {
		SharedCopyable srcSC = (SharedCopyable)src;
		// Copying from a fixed source is skipped, which fits newInstance handing back that same
		// source object.
		if (! srcSC.isFixedInstance(ec))
			copy(srcSC, this, srcSC, ec, _clone);
	}

	public final void dispose() {
		dispose(this, _clone);
	}

	protected void precopyFrom(CopySource paramItemValue, CopyContext paramExecContext) {
	}

	protected void copyShared(CopySource src, CopyContext ec) {
		super.copy(src, ec);
	}

	protected void disposeShared() {
		super.dispose();
	}

	/**
	 * Defaults report no copy on demand and build none; a subclass enabling one should override
	 * both.
	 */
	protected boolean hasCopyOnDemand(CopyContext ec) {
		return false;
	}
	protected Copyable2 makeDstCopyInner(CopyContext ec) {
		return null;
	}

	public DstCopyable getBorrowingClient() {
		return null;
	}

	public final DstCopyable makeDstCopyForClient(DstCopyable client, CopyContext ec) {
		return makeDstCopyForClient(this, client, ec, _clone);
	}
}
