package R;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.SharedCopyable;

/**
 * Abstract shared copyable item that can be invalidated and is
 * recalculated on validation. Subclasses define the
 * {@link #onValidate()} method to perform the recalculation
 * when an invalid item is validated.
 */
public abstract class ValidatedHookItem extends SharedCopyable implements SmartRangeHandle
{
	//Whether or not we are currently in the process of being validated or not
	private boolean validating = false;
	//Whether or not this object has been invalidated or not 
	private boolean invalid = false;
	private ValidationHook hook;
	

	/**
	 * Creates a validated hook item with the given controlling hook 
	 * 
	 * @param hook 
	 */
	protected ValidatedHookItem(ValidationHook hook)
	{
		this.hook = hook;
	}
	
	/* (non-Javadoc)
	 * @see app.codec.SharedCopyable#clear()
	 */
	public void clear()
	{
		super.clear();
		// A cleared item is marked invalid, so the next validate recomputes it.
		invalid = true;
	}

	/**
	 * Called when the item is validated and has to perform its
	 * recalculation.
	 */
	protected abstract void onValidate();
	
	/* (non-Javadoc)
	 * @see app.codec.SharedCopyable#copyShared(app.codec.CopySource, app.codec.CopyContext)
	 */
	protected void copyShared(CopySource clearSource,
			CopyContext clearCopyContext)
	{
		// The invalid state is taken from the source before the shared data is copied.
		invalid = ((ValidatedHookItem)clearSource).invalid;
		super.copyShared(clearSource, clearCopyContext);
	}

	
	/* (non-Javadoc)
	 * @see R.SmartRangeHandle#getSSRange()
	 */
	public final ValidationHook getSSRange()
	{
		return hook;
	}
	
	/* (non-Javadoc)
	 * @see R.SmartRangeHandle#invalidate()
	 */
	public final void invalidate()
	{
		invalid = true;
	}

	/* (non-Javadoc)
	 * @see R.SmartRangeHandle#invalidateSSRange()
	 */
	public final void invalidateSSRange()
	{
		// Marks the hook as needing to be hooked again; this item's own invalid state is
		// unchanged.
		hook.setNeedsHooked();
	}

	/* (non-Javadoc)
	 * @see R.SmartRangeHandle#isControlling()
	 */
	public final boolean isControlling()
	{
		// Compared by identity against the hook's controlling item.
		return hook.getControllingHook() == this;
	}

	/**
	 * Makes this item the controlling hook, or releases control and invalidates it.
	 * @param controlling
	 */
	protected final void setControlling(final boolean controlling)
	{
		if (controlling != isControlling())
		{
			if (controlling)
			{
				hook.setControllingHook(this);
			} else
			{
				// Releasing control also invalidates this item, so it recomputes before it is used
				// again.
				hook.clearControllingHook();
				invalidate();
			}
		}
	}
	
	public final void unhook(){
		invalidate();
	}

	/* (non-Javadoc)
	 * @see R.SmartRangeHandle#validate()
	 */
	public final void validate()
	{
		// onBeginValidate runs on every call; onValidate only when invalid and not already validating.
		onBeginValidate();
		if (!invalid || validating)
		{
			return;
		}
		validating = true;
		onValidate();
		// Cleared only after onValidate returns. If it throws, the item stays invalid and
		// validating stays true.
		invalid = false;
		validating = false;
	}

	/**
	 * Called at the start of each validate call.
	 */
	protected void onBeginValidate()
	{
		//Default nothing at this level
	}
}
