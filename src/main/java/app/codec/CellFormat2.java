package app.codec;

/**
 * The base of the cell formats a program reads and writes (app.geometry.CellFormatBase): a
 * shared copyable that owns a number format part. Subclasses own the other parts (font, fill,
 * alignment, borders) and give the number format part through getNumberFormat.
 */
public abstract class CellFormat2 extends SharedCopyable
{
	protected CellFormat2()
	{
	}

	protected CellFormat2(CellFormat2 source, CopyContext copyContext)
	{
		super(source, copyContext);
	}

	/** The number format part. */
	protected abstract CellFormat4 getNumberFormat();

	/** Copies the number format part of source. */
	protected void copyShared(CopySource source, CopyContext copyContext)
	{
		// The base class copies its state first, then the number format part is copied into this
		// format's own part. A source that is not a CellFormat2 throws ClassCastException.
		super.copyShared(source, copyContext);
		getNumberFormat().copy(((CellFormat2)source).getNumberFormat(), copyContext);
	}

	/** 0 when source is a format of the same class with an equal number format part, else 1. */
	public int compare(CopySource source, CopyContext copyContext)
	{
		// Classes must match exactly, so a subclass compared with its parent class gives 1 even
		// when the number formats are equal.
		if (source == null || source.getClass() != getClass())
		{
			return 1;
		}
		// The result is whatever the number format part's compare returns. Font, fill and the
		// other parts owned by subclasses play no part in it.
		return getNumberFormat().compare(((CellFormat2)source).getNumberFormat(), copyContext);
	}

	public String toString()
	{
		return super.toString();
	}
}
