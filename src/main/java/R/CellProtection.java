package R;

import app.codec.CellStringException;
import app.codec.PropertyOwner;

import com.mirafen.CellException;

public interface CellProtection extends PropertyOwner
{
	public static final CellProtection.EProperty eHidden = new CellProtection.EProperty();
	public static final CellProtection.EProperty eLocked = new CellProtection.EProperty();
	public static final CellProtection.EProperty eLockText = new CellProtection.EProperty();

	final static class EProperty extends PropertyOwner.EProperty
	{
		private static int m_iNextPosition = 0;

		public int getNextPosition()
		{
			return m_iNextPosition++;
		}
	}

	public boolean isHidden();
	
	/**
	 * Determines a cell's Lock status. 
	 * 
	 * @return boolean    true = indicates the cell is locked and cannot be modified
	 *                    false = the user can modify the cell
	 */ 
	public boolean isLocked();
	
	
	/**
	 * Determines whether text is locked.
	 * 
	 * @return boolean    true = indicates text is locked and cannot be modified
	 *                    false = the user can modify text
	 */ 
	public boolean isLockText();
	
	
	/**
	 * Determines if a formula is hidden or not. 
	 * 
	 * @param hidden    true = hides formulae
	 *                  false = shows formulae
	 */ 
	public void setHidden(boolean hidden) throws CellStringException,CellException;
	
	
	/**
	 * Determines if a cell can be modified or not. 
	 * 
	 * @param locked    true = locks the cell
	 *                  false = cell can be modified
	 */ 
	public void setLocked(boolean locked);
	
	
	/**
	 * Determines if text can be modified or not. 
	 * 
	 * @param lockText  true = locks the text
	 *                  false = text can be modified
	 */ 
	public void setLockText(boolean lockText) throws CellStringException,CellException;
}
