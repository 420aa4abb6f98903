package R;

import app.clipboard.model.PrintBase;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.LocaleFormat;

/**
* PageSetup values
*/
public class  PageSetup extends PrintBase implements SheetDisplayOptions
{
	/**
	 * Grid lines, row headings and column headings are only ever on or off for the whole sheet;
	 * the page-number overloads below ignore the page.
	 */
	boolean  showGridLines;

	boolean  showRowHeadings;

	boolean  showColHeadings;

	String header;

	String footer;

	/**
	 * -1 is the value init restores; copy carries it across unchanged.
	 */
	private int firstPageNumber = -1;

	final PageBreakList rowBreaks = new PageBreakList(this);

	final PageBreakList colBreaks = new PageBreakList(this);

	private int appendIndex = -1;

	final Sheet sheet;


	/**
	* @param sheet the sheet these settings belong to.
	*/
	PageSetup(Sheet sheet)
	{
		super();

		this.sheet = sheet;
	}

	/*
	* For cutting and pasting
	* @param context the context of the cut/paste operation.
	*/
	protected PageSetup(PageSetup ps, CopyContext context)
	{
		// Only the destination sheet is mapped here; every other setting keeps its field default
		// until copy fills it in.
		this.sheet = (Sheet) ps.sheet.getDstCopy(context);
	}


	/**
	 * Resets only the header, footer and break lists; the flags, page number and the split
	 * headerParts/footerParts are left as they are.
	 */
	public void clear()
	{
		footer = null;
		header = null;

		rowBreaks.clear();
		colBreaks.clear();
	}

	public PageBreakList getColBreaks()
	{
		return colBreaks;
	}

	/**
	* Gets the footer written onto pages.
	* Returns a null value if there is no footer.
	*/
	public String getFooter()
	{
		return footer;
	}

	/**
	* Gets the header written onto pages.
	* Returns a null value if there is no header.
	* @see #getFooter
	*/
	public String getHeader()
	{
		return header;
	}

	/**
	* Gets the list of row page breaks on this sheet.
	* @see PageBreakList
	*/
	public PageBreakList getRowBreaks()
	{
		return rowBreaks;
	}

	public boolean isShowColHeading()
	{
		return showColHeadings;
	}

	/**
	* Determines whether column headings should be printed
	* for the specified page.
	* This method always returns a constant value.
	* @param pageNo not used.
	* @return true if column headings are printed; false otherwise.
	* @see #setShowColHeading
	* @see #isShowRowHeading
	*/
	public boolean isShowColHeading(int pageNo)
	{
		return showColHeadings;
	}


	public boolean isShowGridLines()
	{
		return showGridLines;
	}

	/**
	* Determines whether row headings should be printed
	* for the specified page.
	* This method always returns a constant value.
	* @param pageNo not used.
	* @return true if row headings are printed; false otherwise.
	* @see #setShowRowHeading
	* @see #isShowColHeading
	*/
	public boolean isShowRowHeading(int pageNo)
	{
		return showRowHeadings;
	}




	public void setShowColHeading(boolean value)
	{
		showColHeadings = value;

		// Of the three flag setters, only this one reports the change to the book.
		modified();
	}

	public void setShowGridLines(boolean value)
	{
		showGridLines = value;
	}

	public void setShowRowHeading(boolean value)
	{
		showRowHeadings = value;
	}



	public Copyable newInstance(CopyContext context)
	{
		return new PageSetup(this, context);
	}


	/* @see app.codec.CopySource#copy(app.codec.CopySource,
	 *	app.codec.CopyContext)
	 */
	public void copy(CopySource copyFrom, CopyContext context)
	{
		PageSetup copyRef = (PageSetup) copyFrom;

		showGridLines = copyRef.showGridLines;
		showRowHeadings = copyRef.showRowHeadings;
		showColHeadings = copyRef.showColHeadings;
		// Goes through the Impl setters so the split sections are rebuilt too; assigning the
		// fields directly would leave headerParts and footerParts stale.
		setHeaderImpl(copyRef.header);
		setFooterImpl(copyRef.footer);
		firstPageNumber  = copyRef.firstPageNumber;
		appendIndex = copyRef.appendIndex;

		rowBreaks.copy(copyRef.rowBreaks);
		colBreaks.copy(copyRef.colBreaks);

		// The base class copies its own state after this class's fields.
		super.copy(copyFrom, context);
	}


	/**
	* Sets the defaults.
	*
	* @param context the context of the operation.
	*/
	public void init(LocaleFormat context)
	{
		super.init(context);

		// Clearing first empties the break lists before the defaults are applied.
		clear();

		showColHeadings = false;
		showRowHeadings = false;
		showGridLines = true;

		// Get the UI locale so we get the right UI strings.

		LocalStrings strings;

		// Resolved with the UI locale id, so sheet and its book must be set before init is called.
		strings =  LocalStrings.getResources(sheet.getBook().getGroup(),
						context.m_lcidUI);

		// Default header and footer come from the resource strings and are split into sections as
		// they are set.
		setHeaderImpl(strings.getString(0x40000058));
		setFooterImpl(strings.getString(0x40000059));

		appendIndex = -1;
		firstPageNumber = -1;
	}


	public void modified()
	{
		propagateModified(false);
	}

	/**
	* Passes a modification on to the book of the sheet.
	*
	* @param noModify if true, the book is told not to mark itself modified
	*	and the sheet's layout is updated.
	*/
	void propagateModified(boolean noModify)
	{
		// A page setup with no sheet has nothing to notify.
		if (sheet != null)
		{
			Sheet sheet = this.sheet;

			// noModify true tells the book not to mark itself modified and then refreshes the
			// sheet layout instead.
			sheet.m_book.modified(!noModify);

			if (noModify)
			{
				sheet.updateLayout(false, false, false);
			}
		}
	}


	void setHeadingFlags(boolean showRowHeadings, boolean showColHeadings)
	{
		this.showRowHeadings = showRowHeadings;
		this.showColHeadings = showColHeadings;
	}


	public boolean isShowRowHeading()
	{
		return showRowHeadings;
	}



	public boolean isShowRowHeadings()
	{
		return showRowHeadings;
	}

	public void setShowRowHeadings(boolean showRowHeadings)
	{
		this.showRowHeadings = showRowHeadings;
	}


	public boolean isShowColHeadings()
	{
		return showColHeadings;
	}

	public void setShowColHeadings(boolean showColHeadings)
	{
		this.showColHeadings = showColHeadings;
	}

	
	public void setFooter(String footer)
	{
		setFooterImpl(footer);
		modified();
	}

	public void setFooterImpl(String footer)
	{
		this.footer = footer;

		setFullFooterString(footer);
	}

	public void setHeader(String header)
	{
		setHeaderImpl(header);
		modified();
	}

	/**
	 * A null header means no header: its sections are all empty.
	 */
	public void setHeaderImpl(String header)
	{
		this.header = header;

		setFullHeaderString(header);
	}


	static private String[] footerCodes = {"LF", "CF", "RF"};

	static private String[] headerCodes = {"LH", "CH", "RH"};

	protected String[] footerParts;

	protected String[] headerParts;


	public String getFullFooterString()
	{
		return joinSections(footerParts);
	}

	public void setFullFooterString(String fs)
	{
		this.footer = fs;
		this.footerParts = splitSections(fs);
	}

	public String getFullHeaderString()
	{
		return joinSections(headerParts);
	}

	public void setFullHeaderString(String hs)
	{
		this.header = hs;
		this.headerParts = splitSections(hs);
	}


	/**
	 * Empty or null sections are left out, e.g. {"a", "b", ""} gives "&La&Cb". A non-null array
	 * must hold at least three entries.
	 */
	private String joinSections(String[] sections)
	{
		if (sections == null)
		{
			return "";
		}

		String retval = "";

		if ((sections[0] != null) && (sections[0].length() > 0))
		{
			retval += "&L" + sections[0];
		}

		if ((sections[1] != null) && (sections[1].length() > 0))
		{
			retval += "&C" + sections[1];
		}

		if ((sections[2] != null) && (sections[2].length() > 0))
		{
			retval += "&R" + sections[2];
		}

		return retval;
	}

	/**
	 * Splits on the first &L, &C and &R, e.g. "&LLeft&CMid&RRight" gives {"Left", "Mid", "Right"}.
	 * Sections not found stay "", and all three do for a null text.
	 */
	private String[] splitSections(String tot)
	{
		String[] parts = new String[]
		{
			"", "", ""
		};

		int tl = tot != null ? tot.length() : 0;

		if (tl == 0)
		{
			return parts;
		}

		int[] index = new int[3];

		index[0] = tot.indexOf("&L");
		index[1] = tot.indexOf("&C");
		index[2] = tot.indexOf("&R");

		// With no codes at all the whole text is the center section, e.g. "Page" gives {"",
		// "Page", ""}.
		if ((index[0] == index[1]) &&
			(index[1] == index[2]) &&
			(index[2] == -1))
		{
			// no &'s, just a center footer/header

			parts[1] = tot;

			return parts;
		}

		if (index[0] >= 0)
		{
			int mins = tl;

			if ((index[1] > index[0]) && (index[1] < mins))
			{
				mins = index[1];
			}

			else if ((index[2] > index[0]) && (index[2] < mins))
			{
				mins = index[2];
			}

			parts[0] = tot.substring(index[0] + 2, mins);
		}

		if (index[1] >= 0)
		{
			int mins = tl;

			if ((index[2] > index[1]) && (index[2] < mins))
			{
				mins = index[2];
			}

			parts[1] = tot.substring(index[1] + 2, mins);

			// Text before &C with no &L becomes the left section, e.g. "x&Cy" gives {"x", "y",
			// ""}.
			if ((index[1] > 0) && (index[0] < 0))
			{
				// this is when something before CF is not set by a &L
				parts[0] = tot.substring(0, index[1]);
			}
		}

		if (index[2] >= 0)
		{
			parts[2] = tot.substring(index[2] + 2, tl);

			// Text before &R with neither &L nor &C becomes the center section, e.g. "x&Ry" gives
			// {"", "x", "y"}.
			if ((index[2] > 0) && (index[1] < 0) && (index[0] < 0))
			{

				// this is when something before RF is not set by a &L or &C
				parts[1] = tot.substring(0, index[2]);
			}
		}

		return parts;
	}
}
