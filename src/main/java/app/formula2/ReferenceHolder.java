package app.formula2;

import app.codec.CopyContext;
import app.codec.CopyableArray;
import app.codec.CopySource;

/**
 * An engine object that formulas share: it keeps whether it is in use (the mark-and-sweep of
 * the engine's garbage collection: all marked unused, the live ones marked used, the rest
 * freed), the index it gets when the pool is renumbered for writing, and whether it was hit.
 */
public class ReferenceHolder extends CopyableBase
{
	static final int eUsed = 0;
	static final int eUnused = 1;

	int m_iUseState = eUsed;
	int m_iLegacyIndex = -1;
	int m_iCopyIndex = -1;
	public boolean m_bHit;

	public boolean isUnusedIndexFlag()
	{
		return m_iUseState == eUnused;
	}

	public void setUnusedIndexFlag()
	{
		m_iUseState = eUnused;
	}

	public boolean isUsedIndexFlag()
	{
		return m_iUseState == eUsed;
	}

	public void setUsedIndexFlag()
	{
		m_iUseState = eUsed;
	}

	/**
	 * Marks the object used.
	 */
	public void setUsed()
	{
		m_iUseState = eUsed;
	}

	public void setLegacyNewIndex(int index)
	{
		m_iLegacyIndex = index;
	}

	public int getLegacyNewIndex()
	{
		return m_iLegacyIndex;
	}

	public boolean isHit()
	{
		return m_bHit;
	}

	public void setHit(boolean hit)
	{
		m_bHit = hit;
	}

	public void prepareForCopy(CopyableArray ownerTable, CopyContext context)
	{
		m_iCopyIndex = -1;
	}

	public boolean isCopyIndex()
	{
		return m_iCopyIndex >= 0;
	}

	public int getCopyIndex()
	{
		return m_iCopyIndex;
	}

	public void setCopyIndex(int index, CopyContext context)
	{
		m_iCopyIndex = index;
	}

	public void setCopyIndex(int dstIndex, CopySource source, CopyContext context)
	{
		m_iCopyIndex = dstIndex;
	}
}
