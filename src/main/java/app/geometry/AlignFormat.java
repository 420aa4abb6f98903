package app.geometry;

import app.codec.CellStringException;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.FormatBase;
import app.codec.PropertyOwner;
import app.codec.SheetSource;

import com.mirafen.CellException;

/**
 * The alignment part of a format: horizontal and vertical alignment and word wrap. The general,
 * fill and center-across codes belong to cells only and are added by the cell format.
 */
public abstract class AlignFormat extends FormatBase implements CellStyle
{
	protected CellStyle.EHorizontal horizontalAlignment;
	protected CellStyle.EVertical verticalAlignment;
	protected boolean wordWrap;

	protected AlignFormat(SheetSource source)
	{
		super(source);
	}

	protected AlignFormat(AlignFormat that, CopyContext copyContext)
	{
		super(that, copyContext);
	}

	/** Left alignment, bottom alignment, no wrap; no property defined. */
	public void init()
	{
		super.init();
		horizontalAlignment = eHorizontalLeft;
		verticalAlignment = eVerticalBottom;
		wordWrap = false;
	}

	public CellStyle.EHorizontal getHorizontalAlignment()
	{
		return horizontalAlignment;
	}

	public void setHorizontalAlignment(CellStyle.EHorizontal horizontalAlignment)
	{
		this.horizontalAlignment = horizontalAlignment;
		setDefineProp(eHorizontalAlignment, true);
	}

	public void setHorizontalAlignment(short code) throws CellException
	{
		setHorizontalAlignment(getEHorizontal(code));
	}

	/** Codes 1 left, 2 center, 3 right and 5 justify; any other code throws. */
	public CellStyle.EHorizontal getEHorizontal(short code) throws CellException
	{
		switch (code)
		{
			case 1:
				return eHorizontalLeft;
			case 2:
				return eHorizontalCenter;
			case 3:
				return eHorizontalRight;
			case 5:
				return eHorizontalJustify;
			default:
				throw new CellStringException();
		}
	}

	public CellStyle.EVertical getVerticalAlignment()
	{
		return verticalAlignment;
	}

	public void setVerticalAlignment(CellStyle.EVertical verticalAlignment)
	{
		this.verticalAlignment = verticalAlignment;
		setDefineProp(eVerticalAlignment, true);
	}

	/** Codes 0 top, 1 center, 2 bottom and 3 justify; any other code throws. */
	public void setVerticalAlignment(short code) throws CellException
	{
		switch (code)
		{
			case 0:
				setVerticalAlignment(eVerticalTop);
				break;
			case 1:
				setVerticalAlignment(eVerticalCenter);
				break;
			case 2:
				setVerticalAlignment(eVerticalBottom);
				break;
			case 3:
				setVerticalAlignment(eVerticalJustify);
				break;
			default:
				throw new CellStringException();
		}
	}

	public boolean isWordWrap()
	{
		return wordWrap;
	}

	public void setWordWrap(boolean wordWrap)
	{
		this.wordWrap = wordWrap;
		setDefineProp(eWordWrap, true);
	}

	/** Accepts the three alignment keys only. */
	public void validateProperty(PropertyOwner.EProperty property) throws CellStringException
	{
		if (property != eHorizontalAlignment && property != eVerticalAlignment && property != eWordWrap)
		{
			throw new CellStringException();
		}
	}

	public void copy(CopySource source, CopyContext copyContext)
	{
		AlignFormat that = (AlignFormat)source;
		horizontalAlignment = that.horizontalAlignment;
		verticalAlignment = that.verticalAlignment;
		wordWrap = that.wordWrap;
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
		AlignFormat that = (AlignFormat)source;
		if (isDefineProp(eHorizontalAlignment) && horizontalAlignment != that.horizontalAlignment
			|| isDefineProp(eVerticalAlignment) && verticalAlignment != that.verticalAlignment
			|| isDefineProp(eWordWrap) && wordWrap != that.wordWrap)
		{
			return 1;
		}
		return 0;
	}
}
