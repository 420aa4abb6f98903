/*
 * Represents a cell number format as four FormatSection slots. parse turns format text into
 * sections, format picks a section to render a value, and unparse writes the sections back out.
 * parse clears the slots first, fills them in order, splitting on the locale separator, and then
 * assigns default conditions to the sections left without one. While m_cbBadFormat is set, format
 * prints "#FMT!", unparse returns that stored text, getType returns 0, and the date and time
 * checks return false.
 */
package app.codec;

public class CellFormat3 extends CopyIndexedObject
{
	public boolean m_bHidden;
	/**
	 * Always holds four sections, created in the constructor and reused. clear and sharedCopy
	 * modify them in place and never replace them.
	 */
	public FormatSection[] m_formats = new FormatSection[ 4 ];
	public boolean m_bAssumeCurrencyType;
	public TextBuffer m_cbBadFormat;
	public int m_nIndexCode;

	public CellFormat3()
	{
		for( int i = 0; i < 4; i++ )
		{
			m_formats[ i ] = new FormatSection();
		}
	}

	public void clear()
	{
		for( int i = 0; i < 4; i++ )
		{
			m_formats[ i ].clear();
		}
		m_cbBadFormat = null;
	}

	public CellFormat3( final int nFormatIndex, final boolean bHidden )
	{
		this();
		m_nIndexCode = nFormatIndex;
		m_bHidden = bHidden;
	}

	public Copyable sharedNewInstance( CopyContext context )
	{
		return new CellFormat3();
	}

	/**
	 * Reports only equal (0) or different (1), never an order. The index code and the currency
	 * flag are not part of the comparison.
	 */
	public int compare( final CopySource proto, CopyContext context )
	{
		final CellFormat3 other = ( CellFormat3 )proto;
		if( m_bHidden != other.m_bHidden )
		{
			return 1;
		}
		if( m_cbBadFormat != null )
		{
			return other.m_cbBadFormat != null ? m_cbBadFormat.compare( other.m_cbBadFormat ) : 1;
		}
		else if( other.m_cbBadFormat != null )
		{
			return 1;
		}
		for( int i = 0; i < 4; i++ )
		{
			if( !m_formats[ i ].isSame( other.m_formats[ i ] ) )
			{
				return 1;
			}
		}
		return 0;
	}

	public void sharedCopy( final CopySource proto, CopyContext context )
	{
		super.sharedCopy( proto, context );
		final CellFormat3 other = ( CellFormat3 )proto;
		m_bHidden = other.m_bHidden;
		m_nIndexCode = other.m_nIndexCode;
		m_bAssumeCurrencyType = other.m_bAssumeCurrencyType;
		// Gives this copy its own TextBuffer, so later edits to either object's bad-format text
		// stay separate. The sections are copied into the existing slot objects.
		m_cbBadFormat = other.m_cbBadFormat != null ? new TextBuffer( other.m_cbBadFormat ) : null;
		for( int i = 0; i < 4; i++ )
		{
			m_formats[ i ].copy( other.m_formats[ i ] );
		}
	}

	public boolean format( final LocaleContext context, final CellValue value, final TextResult buf )
	{
		if( m_cbBadFormat != null )
		{
			buf.init( "#FMT!" );
			return true;
		}
		buf.resetFormat();
		// For numbers, the first section whose condition matches the value is used, and the search
		// stops at the first slot of type 8. For example, if slots 0 and 1 are numeric and slot 2
		// is type 8, only slots 0 and 1 are tried.
		if( value.isNumber() && m_formats[ 0 ].type != 8 )
		{
			for( int i = 0; i < 4 && m_formats[ i ].type != 8; i++ )
			{
				if( m_formats[ i ].matches( value ) )
				{
					return m_formats[ i ].format( context, value, this, buf );
				}
			}
		}
		else
		{
			for( int i = 0; i < 4; i++ )
			{
				// For other values, the chosen slot is the first of type 8, or a type-0 slot that
				// is either last or followed by a type-9 slot.
				if( m_formats[ i ].type == 8 || ( i == 3 || m_formats[ i + 1 ].type == 9 ) && m_formats[ i ].type == 0 )
				{
					return m_formats[ i ].format( context, value, this, buf );
				}
			}
		}
		// When no section was chosen, the value's own text is written, and this still counts as
		// success.
		value.getText( buf, context );
		return true;
	}

	public short getType()
	{
		// Gives 0 for a bad format and 2 when the currency flag is set; otherwise it gives the
		// first section's type.
		return m_cbBadFormat == null ? ( m_bAssumeCurrencyType ? ( short )2 : m_formats[ 0 ].type ) : ( short )0;
	}

	/** Marks the format as one a cell or pivot field uses, so that a file written keeps it. */
	public void setUsed()
	{
		m_bUsed = true;
	}

	public boolean isUsed()
	{
		return m_bUsed;
	}

	private boolean m_bUsed;

	public boolean isDate()
	{
		return m_cbBadFormat == null && m_formats[ 0 ].hasDate;
	}

	public boolean isDateOrTime()
	{
		return m_cbBadFormat == null && ( m_formats[ 0 ].hasDate || m_formats[ 0 ].hasTime );
	}

	public boolean isHidden()
	{
		return m_bHidden;
	}

	public boolean isTime()
	{
		return m_cbBadFormat == null && m_formats[ 0 ].hasTime;
	}

	public boolean parse( final LocaleContext context, final TextBuffer strFormat, final int[] idx, final LocaleFormat ctx )
	{
		// Borrows a parser from the context and hands it back after parsing, on both success and
		// failure.
		final IntField buf = context.getStringParser( strFormat );
		final boolean result = parse( context, buf, idx, ctx );
		context.release( buf );
		return result;
	}

	public boolean isColor()
	{
		// Colour counts only when the second section sets one and it differs from the first
		// section's colour. When both codes are 8, the colour values are compared instead.
		if( m_formats[ 1 ].hasColor )
		{
			if( m_formats[ 0 ].colorCode == m_formats[ 1 ].colorCode )
			{
				if( m_formats[ 0 ].colorCode == 8 )
				{
					return m_formats[ 0 ].colorValue != m_formats[ 1 ].colorValue;
				}
				return false;
			}
			else
			{
				return true;
			}
		}
		return false;
	}

	public boolean isParens()
	{
		return m_formats[ 1 ].parens;
	}

	public boolean parse( final LocaleContext context, final IntField buf, final int[] idx, final LocaleFormat ctx )
	{
		final FormatSymbols symbols = FormatSymbols.getFormatSymbols( context, ctx );
		clear();
		int sectionIndex = 0;
		for( ; ; )
		{
			if( sectionIndex > 1 )
			{
				// Slots 2 and 3 get condition 6 before they parse, so only the first two can carry
				// a condition taken from the text.
				m_formats[ sectionIndex ].conditionOp = 6;
			}
			if( !m_formats[ sectionIndex ].parse( context, buf, ctx ) )
			{
				if( idx != null )
				{
					// When a parse fails and idx is given, it reports the failing position as one
					// before the parser's next index.
					idx[ 0 ] = buf.m_nNext - 1;
				}
				return false;
			}
			// At the end of input, the switch fills conditions still at 7 according to how many
			// sections were read. For example, with two sections both at 7, section 0 becomes 1
			// and section 1 becomes 3.
			if( buf.atEnd() )
			{
				boolean generalSection = false;
				switch( sectionIndex )
				{
					case 0:
						if( m_formats[ 0 ].conditionOp == 7 )
						{
							m_formats[ 0 ].conditionOp = 6;
						}
						else
						{
							generalSection = true;
						}
						break;
					case 3:
						if( m_formats[ 3 ].type == 9 )
						{
							m_formats[ 3 ].type = 8;
						}
						else if( m_formats[ 3 ].type != 8 && m_formats[ 3 ].type != 0 )
						{
							return false;
						}
						// fall through
					case 2:
						if( m_formats[ 2 ].type != 8 )
						{
							if( m_formats[ 0 ].conditionOp == 7 )
							{
								m_formats[ 0 ].conditionOp = 5;
							}
							if( m_formats[ 1 ].conditionOp == 7 )
							{
								m_formats[ 1 ].conditionOp = 3;
							}
							break;
						}
						// fall through
					case 1:
						if( m_formats[ 0 ].conditionOp == 7 )
						{
							if( m_formats[ 1 ].conditionOp == 7 )
							{
								m_formats[ 0 ].conditionOp = 1;
								m_formats[ 1 ].conditionOp = 3;
								break;
							}
							m_formats[ 0 ].conditionOp = 5;
						}
						if( m_formats[ 1 ].conditionOp == 7 )
						{
							if( m_formats[ 0 ].conditionOp == 1 && m_formats[ 0 ].conditionValue == 0 )
							{
								m_formats[ 1 ].conditionOp = 3;
								break;
							}
							m_formats[ 1 ].conditionOp = 6;
						}
						else if( m_formats[ sectionIndex ].conditionOp != 6 )
						{
							generalSection = true;
						}
						break;
				}
				// Adds one more section after the last parsed one, built by re-parsing the
				// locale's general format text.
				if( generalSection )
				{
					buf.init( symbols.m_stGeneral );
					m_formats[ sectionIndex + 1 ].conditionOp = 6;
					m_formats[ sectionIndex + 1 ].parse( context, buf, ctx );
				}
				// Type 9 is turned into 1 in every parsed section.
				while( sectionIndex >= 0 )
				{
					if( m_formats[ sectionIndex ].type == 9 )
					{
						m_formats[ sectionIndex ].type = 1;
					}
					sectionIndex--;
				}
				m_cbBadFormat = null;
				return true;
			}
			// A type-8 section followed by more text, or a fifth section, makes the whole parse
			// fail.
			if( m_formats[ sectionIndex ].type == 8 )
			{
				return false;
			}
			if( ++sectionIndex == 4 )
			{
				return false;
			}
			buf.clipChar( symbols.m_ctSeparator );
		}
	}

	public void setPrecisionAsDisplayed( final LocaleContext context, final CellValue value )
	{
		if( m_cbBadFormat != null )
		{
			return;
		}
		for( int i = 0; i < 4 && m_formats[ i ].type != 8; i++ )
		{
			if( m_formats[ i ].matches( value ) )
			{
				m_formats[ i ].setPrecisionAsDisplayed( context, value );
				return;
			}
		}
	}

	public void unparse( final LocaleContext context, final LocaleFormat lctx, final TextBuffer strFormat )
	{
		final FormatSymbols symbols;
		if( m_cbBadFormat != null )
		{
			strFormat.init( m_cbBadFormat );
		}
		else
		{
			symbols = FormatSymbols.getFormatSymbols( context, lctx );
			strFormat.clear();
			for( int i = 0; ; strFormat.append( symbols.m_ctSeparator ) )
			{
				m_formats[ i ].unparse( context, strFormat, lctx );
				// Separators go only between sections, and writing stops after slot 3 or before
				// the first slot of type 9.
				if( ++i == 4 || m_formats[ i ].type == 9 )
				{
					break;
				}
			}
		}
	}
}
