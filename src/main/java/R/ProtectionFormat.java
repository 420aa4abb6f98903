package R;

import app.codec.CellStringException;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.FormatBase;
import app.codec.PropertyOwner;
import app.codec.SheetSource;

/**
 * The protection part of a format: locked and hidden (for cells) and lock text (for the text of
 * shapes). A cell style takes the defined flags (CellFormat2.setProtection).
 */
public class ProtectionFormat extends FormatBase implements CellProtection
{
	private boolean hidden;
	private boolean locked;
	private boolean lockText;

	public ProtectionFormat(SheetSource source)
	{
		super(source);
	}

	protected ProtectionFormat(ProtectionFormat that, CopyContext copyContext)
	{
		super(that, copyContext);
	}

	/** Locked and text locked, not hidden (a new cell's protection); no property defined. */
	public void init()
	{
		super.init();
		hidden = false;
		locked = true;
		lockText = true;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public boolean isLocked()
	{
		return locked;
	}

	public boolean isLockText()
	{
		return lockText;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
		setDefineProp(eHidden, true);
	}

	public void setLocked(boolean locked)
	{
		this.locked = locked;
		setDefineProp(eLocked, true);
	}

	public void setLockText(boolean lockText)
	{
		this.lockText = lockText;
		setDefineProp(eLockText, true);
	}

	/** Accepts the protection keys only. */
	public void validateProperty(PropertyOwner.EProperty property) throws CellStringException
	{
		if (!(property instanceof CellProtection.EProperty))
		{
			throw new CellStringException();
		}
	}

	public Copyable newInstance(CopyContext copyContext)
	{
		return new ProtectionFormat(this, copyContext);
	}

	public void copy(CopySource source, CopyContext copyContext)
	{
		ProtectionFormat that = (ProtectionFormat)source;
		hidden = that.hidden;
		locked = that.locked;
		lockText = that.lockText;
		super.copy(source, copyContext);
	}

	/** Compares the defined properties only. */
	public int compare(CopySource source, CopyContext copyContext)
	{
		int result = super.compare(source, copyContext);
		if (result != 0)
		{
			return result;
		}
		ProtectionFormat that = (ProtectionFormat)source;
		if (isDefineProp(eHidden) && hidden != that.hidden
			|| isDefineProp(eLocked) && locked != that.locked
			|| isDefineProp(eLockText) && lockText != that.lockText)
		{
			return 1;
		}
		return 0;
	}
}
