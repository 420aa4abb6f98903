/*
 * A copyable object that hands its copy, destination-copy and dispose bookkeeping to its own
 * CopyTrackingBase helper. One static callback adapter lets the helper call back into the object:
 * each callback casts its argument to CopyOnWriteObject and forwards to an overridable hook.
 * Subclasses change copying by overriding these hooks, whose defaults do nothing, fall back to
 * CopyableBase, or report that no on-demand copy exists. A subclass whose copy(CopyContext)
 * returns true bypasses the helper: newInstance then returns the object itself and copy(src, cc)
 * does nothing.
 */
package app.formula2;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.CopyTrackingBase;
import app.codec.Copyable;
import app.codec.Copyable2;
import app.codec.DstCopyable;

public class CopyOnWriteObject extends CopyableBase implements Copyable2
{
	/**
	 * Per-instance state that the helper reaches through the callback's getHelper.
	 */
	private final CopyTrackingBase _clone = new CopyTrackingBase();
	/**
	 * Holds no state of its own, so every instance shares it; each cast throws ClassCastException
	 * if the helper passes an object of another class.
	 */
	private static CopyTrackingBase.Callback callback = new CopyTrackingBase.Callback()
	{
		@Override
		public CopyTrackingBase getHelper(Copyable2 obj)
		{
			return ((CopyOnWriteObject) obj)._clone;
		}
		@Override
		public void onSetDstCopy(DstCopyable ths,
				Copyable2 dstCopy, CopyContext cc, boolean borrower)
		{
			((CopyOnWriteObject) ths).onSetDstCopy3(dstCopy, cc, borrower);
		}

		@Override
		public Copyable sharedNewInstance(DstCopyable current,
				CopyContext copyctx)
		{
			return ((CopyOnWriteObject) current).newSharedInstance(copyctx);
		}
		@Override
		public void sharedCopy(CopySource sharedSrc,
				Copyable2 dstCandidate, CopyContext copyctx)
		{
			((CopyOnWriteObject) dstCandidate).sharedCopy2(sharedSrc,
					copyctx);
		}
		@Override
		public void sharedDispose(DstCopyable shared)
		{
			((CopyOnWriteObject) shared).sharedDispose2();
		}

		@Override
		public void precopy(CopySource self,
				Copyable2 firstInstance, CopyContext copyctx)
		{
			((CopyOnWriteObject) firstInstance).precopy2(self, copyctx);
		}
		@Override
		public boolean hasDstCopyOnDemand(DstCopyable self,
				CopyContext copyctx)
		{
			return ((CopyOnWriteObject) self).hasDstCopyOnDemand2(copyctx);
		}
		@Override
		public Copyable2 makeDstCopy(DstCopyable self,
				CopyContext copyctx)
		{
			return ((CopyOnWriteObject) self).makeDstCopy2(copyctx);
		}
		
		@Override
		public DstCopyable getBorrowingClient(DstCopyable self)
		{
			return ((CopyOnWriteObject) self).getBorrowingClient3();
		}
	};

	public final boolean hasDstCopy(CopyContext cc)
	{
		return _clone.hasDstCopy(this, cc, callback);
	}

	@Override
	public DstCopyable getDstCopy(CopyContext cc)
	{
		return _clone.getDstCopy(this, cc, callback);
	}

	protected final void setDstCopyInternal(DstCopyable copy,
			CopyContext cc, boolean makeBorrower)
	{
		_clone.setDstCopy(this, (Copyable2) copy, cc, makeBorrower, callback);
	}

	@Override
	public final void setDstCopy(DstCopyable copy, CopyContext cc)
	{
		// The public setter always marks the copy as a borrower; subclasses can pass false through
		// setDstCopyInternal instead.
		setDstCopyInternal(copy, cc, true);
	}

	protected void onSetDstCopy3(DstCopyable copy,
			CopyContext cc, boolean makeBorrower) {}

	/**
	 * The default false sends newInstance and copy through the helper.
	 */
	protected boolean copy(CopyContext cc) { return false; }

	protected Copyable newSharedInstance(CopyContext copyctx)
	{
		// Calls CopyableBase's newInstance directly, because this class's own newInstance is final
		// and delegates to the helper.
		return super.newInstance(copyctx);
	}

	public final Copyable newInstance(CopyContext copyctx)
	{
		return copy(copyctx)
				? this
				: _clone.newInstance(this, copyctx, callback);
	}

	protected final CopySource newCopy(CopyContext cc)
	{
		return super.duplicate(cc);
	}

	@Override
	public final void copy(CopySource src, CopyContext copyctx)
	{
		CopyOnWriteObject csrc = (CopyOnWriteObject) src;
		if (!csrc.copy(copyctx))
			_clone.copy(csrc, this, csrc._clone, copyctx, callback);
	}

	@Override
	public final void dispose()
	{
		_clone.dispose(this, callback);
	}

	protected void precopy2(CopySource src, CopyContext copyctx) {}

	protected void sharedCopy2(CopySource source, CopyContext cc)
	{
		// The shared copy and dispose paths fall back to the CopyableBase behaviour unless a
		// subclass overrides them.
		super.copy(source, cc);
	}

	protected void sharedDispose2()
	{
		super.dispose();
	}

	protected boolean hasDstCopyOnDemand2(CopyContext copyctx)
	{
		return false;
	}

	protected Copyable2 makeDstCopy2(CopyContext copyctx)
	{
		// Returns null, matching hasDstCopyOnDemand2's false: by default no destination copy is
		// built on demand.
		return null;
	}

	protected DstCopyable getBorrowingClient3()
	{
		return null;
	}
}
