package app.formula2;

import app.codec.IndexSlot;

/**
 * An entry of the engine's tables of books and sheets (external books, their sheets, extern
 * sheet spans) that keeps, besides its index state, whether it was hit: whether an edit touched
 * the sheets it stands for, so that the formulas referring to it are saved for undo.
 */
public abstract class HitTrackingEntry extends IndexSlot
{
	public boolean m_bHit;

	public boolean isHit()
	{
		return m_bHit;
	}

	/** Sets the hit state and returns it. */
	public boolean setHit(boolean bHit)
	{
		return m_bHit = bHit;
	}
}
