package app.formula2;

import app.codec.IndexSlot;

/**
 * An engine object that formulas share (a formula, an operator, a book or sheet entry): besides
 * the index state of IndexSlot, which the engine's garbage collection marks (all unused, the live
 * ones used, the rest freed) and renumbers for writing, it keeps whether it was hit: whether an
 * edit touched what it refers to, so that it is saved for undo.
 */
public class ReferenceHolder extends IndexSlot
{
	/**
	 * The hit state is separate from the IndexSlot use state; setUsed leaves it alone.
	 */
	public boolean m_bHit;

	/** Marks the object used. */
	public void setUsed()
	{
		setUsedIndexFlag();
	}

	public boolean isHit()
	{
		return m_bHit;
	}

	/** Sets the hit state and returns it. */
	public boolean setHit(boolean hit)
	{
		// Returns the new value so that a caller can set and test it in one expression.
		return m_bHit = hit;
	}
}
