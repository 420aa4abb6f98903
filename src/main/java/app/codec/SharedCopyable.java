package app.codec;

public class SharedCopyable extends CopyTrackingBase implements DstCopyProvider {
	/**
	 * Routes the static helpers of CopyTrackingBase back to this class's overridable hooks. Every
	 * cast assumes the objects passed in are SharedCopyable.
	 */
	private static CopyTrackingBase.Callback _clone = new CopyTrackingBase.Callback() {
		public CopyTrackingBase getHelper(DrawingClient paramDrawingClient) {
			return (SharedCopyable)paramDrawingClient;
		}

		public CopyableRef sharedNewInstance(BorrowedRef paramBorrowedRef, ExecContext paramExecContext) {
			return ((SharedCopyable)paramBorrowedRef).newSharedInstance(paramExecContext);
		}

		public void onSetDstCopy(BorrowedRef paramBorrowedRef, DrawingClient paramDrawingClient, ExecContext paramExecContext, boolean paramBoolean) {
			((SharedCopyable)paramBorrowedRef).onSetDstCopy2(paramDrawingClient, paramExecContext, paramBoolean);
		}

		public void sharedCopy(ItemValue paramItemValue, DrawingClient paramDrawingClient, ExecContext paramExecContext) {
			((SharedCopyable)paramDrawingClient).copyShared(paramItemValue, paramExecContext);
		}
		
		public void sharedDispose(BorrowedRef paramBorrowedRef) {
			((SharedCopyable)paramBorrowedRef).disposeShared();
		}
		
		public void precopy(ItemValue paramItemValue, DrawingClient paramDrawingClient, ExecContext paramExecContext) {
			((SharedCopyable)paramDrawingClient).precopyFrom(paramItemValue, paramExecContext);
		}

		public boolean hasDstCopyOnDemand(BorrowedRef paramBorrowedRef, ExecContext paramExecContext) {
			return ((SharedCopyable)paramBorrowedRef).hasCopyOnDemand(paramExecContext);
		}

		public DrawingClient makeDstCopy(BorrowedRef paramBorrowedRef, ExecContext paramExecContext) {
			return ((SharedCopyable)paramBorrowedRef).makeDstCopyInner(paramExecContext);
		}

		public BorrowedRef getBorrowingClient(BorrowedRef paramBorrowedRef) {
			return ((SharedCopyable)paramBorrowedRef).getBorrowingClient();
		}
	};

	/**
	 * Wraps the outer object so adapter callers get adapters back while state stays on the outer
	 * object.
	 */
	public abstract class InnerAdapter extends ModelBase.InnerAdapter implements DstCopyProvider {
		private SharedCopyable getOuter() {
			return SharedCopyable.this;
		}

		public BorrowedRef makeDstCopyForClient(BorrowedRef client, ExecContext ec) {
			return (InnerAdapter)fromOuter(SharedCopyable.this.makeDstCopyForClient(client, ec));
		}

		public BorrowedRef getBorrowingClient() {
			return null;
		}

		public boolean hasDstCopy(ExecContext ec) {
			return SharedCopyable.this.hasDstCopy(ec);
		}

		public BorrowedRef getDstCopy(ExecContext ec) {
			return (InnerAdapter)fromOuter(SharedCopyable.this.getDstCopy(ec));
		}

		public void setDstCopy(BorrowedRef dstCopy, ExecContext ec) {
			// unwrap the adapter to the outer object
			dstCopy = (dstCopy == null) ? null : ((InnerAdapter)dstCopy).getOuter();
			SharedCopyable.this.setDstCopy(dstCopy, ec);
		}

		protected InnerAdapter() {
			super();
		}
	}

	public SharedCopyable() {
	}

	protected SharedCopyable(SharedCopyable src, ExecContext ec) {
		super(src, ec);
		// Registers the new copy as the source's destination copy without forcing a change.
		src.setDstCopyIfNeeded(this, ec, false);
	}

	public final boolean hasDstCopy(ExecContext ec) {
		return hasDstCopy(this, ec, _clone);
	}

	public BorrowedRef getDstCopy(ExecContext ec) {
		return getDstCopy(this, ec, _clone);
	}

	protected final void setDstCopyIfNeeded(BorrowedRef dstCopy, ExecContext ec, boolean mustChange) {
		// A fixed instance skips clearing with null but still accepts a non-null copy.
		if ((dstCopy != null) || (! isFixedInstance(ec)))
			setDstCopy(this, (DrawingClient)dstCopy, ec, mustChange, _clone);
	}

	public final void setDstCopy(BorrowedRef dstCopy, ExecContext ec) {
		// Unlike the constructor path, this forces the change.
		setDstCopyIfNeeded(dstCopy, ec, true);
	}

	protected void onSetDstCopy2(BorrowedRef paramBorrowedRef, ExecContext paramExecContext, boolean paramBoolean) {
	}

	protected boolean isFixedInstance(ExecContext ec) {
		return false;
	}

	protected CopyableRef newSharedInstance(ExecContext ec) {
		return super.newInstance(ec);
	}

	public final CopyableRef newInstance(ExecContext ec) {
		// A fixed instance is shared and never duplicated.
		if (isFixedInstance(ec))
			return this;
		else
			return newInstance(this, ec, _clone);
	}

	protected final ItemValue duplicate(ExecContext ec) {
		return super.duplicate(ec);
	}

	public final void copy(ItemValue src, ExecContext ec) {
		SharedCopyable srcSC = (SharedCopyable)src;
		// Copying from a fixed instance does nothing.
		if (! srcSC.isFixedInstance(ec))
			copy(srcSC, this, srcSC, ec, _clone);
	}

	public final void dispose() {
		dispose(this, _clone);
	}

	protected void precopyFrom(ItemValue paramItemValue, ExecContext paramExecContext) {
	}

	protected void copyShared(ItemValue src, ExecContext ec) {
		super.copy(src, ec);
	}

	protected void disposeShared() {
		super.dispose();
	}

	protected boolean hasCopyOnDemand(ExecContext ec) {
		return false;
	}
	protected DrawingClient makeDstCopyInner(ExecContext ec) {
		return null;
	}

	public BorrowedRef getBorrowingClient() {
		return null;
	}

	public final BorrowedRef makeDstCopyForClient(BorrowedRef client, ExecContext ec) {
		return makeDstCopyForClient(this, client, ec, _clone);
	}
}
