package app.codec;

/**
 * An object whose properties carry three flags each: defined (the property holds a value, the same
 * for every cell the object stands for), used (the property takes part, e.g. it was gathered from
 * a range) and changed (a setter wrote it since the last reset).
 */
public interface PropertyOwner
{
	/**
	 * A property key. Each subclass numbers its keys from its own counter, so a key's position is
	 * its bit in the owner's flag masks. The value is the slot the owner stores the property in;
	 * it is the position unless given (two keys may share a slot).
	 */
	public abstract static class EProperty
	{
		private final int m_nPosition;
		private final int m_nValue;

		protected EProperty()
		{
			// getNextPosition runs before the subclass constructor body, so it can use only static
			// state such as a class-wide counter. Each key made takes a new position.
			m_nPosition = getNextPosition();
			m_nValue = m_nPosition;
		}

		protected EProperty(int value)
		{
			// Two keys may share a value (slot), yet each still gets its own position bit.
			m_nPosition = getNextPosition();
			m_nValue = value;
		}

		/** Returns the next free position of this key class and moves its counter on. */
		public abstract int getNextPosition();

		public final int getPosition()
		{
			return m_nPosition;
		}

		public final int getValue()
		{
			return m_nValue;
		}
	}

	/** Throws CellStringException unless the property belongs to this owner. */
	public void validateProperty(EProperty property) throws CellStringException;

	/**
	 * These mask accessors differ from isDefined/setDefined and isUsed/setUsed in declaring no
	 * CellStringException.
	 */
	public boolean isDefineProp(EProperty property);

	public void setDefineProp(EProperty property, boolean value);

	public boolean isUseProp(EProperty property);

	public void setUseProp(EProperty property, boolean value);

	public boolean isDefined(EProperty property) throws CellStringException;

	public void setDefined(EProperty property, boolean value) throws CellStringException;

	public boolean isUsed(EProperty property) throws CellStringException;

	public void setUsed(EProperty property, boolean value) throws CellStringException;

	/** True when any property is defined. */
	public boolean isDefined();

	/** True when any property is used. */
	public boolean isUsed();

	public void setAllDefined(boolean value);

	public void setAllUsed(boolean value);
}
