/*
 * Keeps a book's cell formats in a copyable array, with slot 15 kept as the single defaultFormat
 * object that incoming formats are deep copied into. It also caches, on each format, variants that
 * differ only in the merge-cells or locked flag, and drops those caches when the list is
 * compacted.
 */
package R;

public class StyleFormatList extends app.codec.CopyableArray
{

	static Class cellFormat2Class;
	CellFormat2[] formats;
	CellFormat2 defaultFormat = new CellFormat2();
	DataPointInfo book;

	@Override
	protected app.codec.Copyable createCopyInstance(app.codec.CopyContext copyInfo)
	{
		CloneContext copyInfo2 = (CloneContext) copyInfo;

		// The owning book is kept unless the copy is an undo or a copy between books and this list
		// belongs to the source book; only then does the new list take the destination book.
		return new StyleFormatList(
				(!copyInfo2.isUndo() && !copyInfo2.isCopyBetweenBooks() || this.book != copyInfo2.getSrcBook()) ? book : copyInfo2.getDstBook());
	}

	@Override
	protected void copyFromSharedSource(app.codec.CopySource otherValue, app.codec.CopyContext copyInfo, boolean shallow)
	{
		super.copyFromSharedSource(otherValue, copyInfo, shallow);
		if (shallow)
		{
			StyleFormatList otherList = (StyleFormatList) otherValue;
			// A shallow copy shares the other list's entries, so defaultFormat is re-pointed at
			// this list's entry at the same index; an index outside this list leaves defaultFormat
			// unchanged.
			int i = otherList.find(otherList.defaultFormat);

			if (i < 0 || i >= getSize())
			{
			} else
			{
				this.defaultFormat = (CellFormat2) this.getObject(i);
			}
		}
	}

	StyleFormatList(DataPointInfo book)
	{
		super(getCellFormat2Class());
		this.book = book;
	}

	private static Class getCellFormat2Class()
	{
		return (cellFormat2Class != null) ? cellFormat2Class : (cellFormat2Class = new CellFormat2[] {}.getClass().getComponentType());
	}

	@Override
	protected void setArray(Object[] objects)
	{
		super.setArray(objects);
		// formats aliases the backing array so that getFormat can index it directly.
		formats = (CellFormat2[]) objects;
	}

	final CellFormat2 getDefaultFormat()
	{
		return defaultFormat;
	}

	public void setFormat(int index, CellFormat2 fmt)
	{
		setFormat(index, fmt, book.getNullCopyInfo());
	}

	public void setFormat(int index, CellFormat2 fmt, CloneContext copyInfo)
	{
		// Slot 15 receives defaultFormat itself, updated from fmt, so existing holders of that
		// object see the new values; if the copy throws, fmt itself is stored.
		if (index == 15)
		{
			try
			{
				// deep copy into the shared default format
				defaultFormat.copy(fmt, copyInfo);
				fmt = defaultFormat;
			} catch (Throwable e)
			{
			}
		}
		super.setObject(index, fmt);
	}

	public int add(Object x)
	{
		// The sixteenth format added lands at index 15, so it goes through defaultFormat as in
		// setFormat.
		if (getSize() == 15)
		{
			try
			{
				// deep copy into the shared default format
				defaultFormat.copy((app.codec.CopySource) x, book.getNullCopyInfo());
				x = defaultFormat;
			} catch (Throwable e)
			{
			}
		}

		return super.add(x);
	}

	final CellFormat2 getFormat(int idx)
	{
		return formats[idx];
	}

	final CellFormat2 getFormatOrFirst(int idx)
	{
		// An index with bit 0x8000 set, such as 0x8003, falls back to format 0.
		return formats[(idx & 0x8000) == 0 ? idx : 0];
	}

	final CellFormat2 withMergeCells(CellFormat2 fmt, boolean merge)
	{
		if (fmt.m_bMergeCells == merge)
		{
			return fmt;
		}

		CellFormat2 cached = fmt.mergeCellsCopy;

		if (cached == null)
		{
			// mergeCellsCopy holds a fmt as same as the given fmt except the merge
			// cells attribute.The given fmt acts as a cache.
			CellFormat2 newFmt = (CellFormat2) fmt.clone(book.getNullCopyInfo());
			newFmt.m_bMergeCells = merge;
			cached = fmt.mergeCellsCopy = (CellFormat2) makeNew(newFmt);
		}

		return cached;
	}

	final CellFormat2 withUnlocked(CellFormat2 fmt)
	{
		if (!fmt.m_bLocked)
		{
			return fmt;
		}

		CellFormat2 cached = fmt.unlockedCopy;

		if (cached == null)
		{
			// unlockedCopy holds a fmt as same as the given fmt except the locked
			// attribute.The given fmt acts as a cache.
			CellFormat2 newFmt = (CellFormat2) fmt.clone(book.getNullCopyInfo());
			newFmt.m_bLocked = false;
			cached = fmt.unlockedCopy = (CellFormat2) makeNew(newFmt);
		}

		return cached;
	}

	@Override
	public void compact(int compacter)
	{
		super.compact(compacter);
		int i = this.getSize();

		while (i-- > 0)
		{
			CellFormat2 fmt = formats[i];

			fmt.unlockedCopy = null;
			fmt.mergeCellsCopy = null; // break cache cycles
		}
	}
}
