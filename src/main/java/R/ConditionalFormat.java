/*
 * Holds one conditional formatting rule for a sheet: its rule type, its operator, up to two
 * condition formulas, and the font, border and pattern overrides kept by FormatRecord. setFormula1
 * and setFormula2 parse text into formulas, and getFormula1 and getFormula2 turn them back into
 * text; each does its work while holding the book lock. evaluateCondition runs the formulas
 * through the calc engine for one cell and compares the result. addToFormat overlays only the
 * defined overrides onto a CellFormat2, and setCellFormat fills those overrides from the defined
 * properties of a CellFormat3. setType creates the color scale, data bar or icon set data for
 * those rule types, and the nested Array is a typed list of rules.
 */
package R;

import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.Copyable;
import app.codec.CopySource;
import app.codec.LocaleFormat;
import app.codec.NestedArray;
import com.mirafen.CellException;
import app.geometry.Fill;
import app.geometry.Font2;
import app.formula2.FixupContext;

public class ConditionalFormat extends FormatRecord {

	// CF rule type: 1 = cell value, 2 = expression, 4 = color scale, 8 = data bar, 11 = icon set
	private short type;

	// cell value operator: 1 = between, 2 = not between, 3 = equals, 4 = not equals,
	// 5 = greater than, 6 = less than, 7 = greater or equal, 8 = less or equal
	private short operator;

	 /**
	  * For cell value rules this holds the comparison value, and operators 3 to 8 use only this
	  * one; for expression rules its result alone decides the match.
	  */
	 public CalcFormulaContainerImpl m_formula1;       //condition formula
	 /**
	  * Read by evaluateCondition only for the between (1) and not between (2) operators.
	  */
	 public CalcFormulaContainerImpl m_formula2;       //condition formula
	/**
	 * Result holders are created once from engine.getValue() on first evaluation and then
	 * overwritten through copy on each later call; they are transient, so they are not serialized.
	 */
	transient CellValue formula1Value;
	transient CellValue formula2Value;

	public boolean     m_stopIfTrue = false;

	private String containText;

	/**
	 * A new rule is a cell value rule with the between operator, and both formula containers start
	 * with a null formula.
	 */
	public ConditionalFormat(Sheet sheet)
	{
		super(sheet);
		m_formula1 = new CalcFormulaContainerImpl();
		m_formula2 = new CalcFormulaContainerImpl();

		type = 1;
		operator = 1;
	}

	/** Returns the cell format with the font and pattern properties marked as used. */
	public CellFormat3 getCellFormat()
	{
		// Marks the font style, font color and pattern properties as used on the format returned
		// by the superclass. Any Throwable from these calls is swallowed.
		DataPointInfo sheet = getBook();
		sheet.getLock();
		CellFormat3 f = super.getCellFormat();

		try {
			f.setUndefinedAlwaysAllowed(true);
			f.setUsed((short) 2, true);   // bold
			f.setUsed((short) 3, true);   // italic
			f.setUsed((short) 5, true);   // strikeout
			f.setUsed((short) 4, true);   // underline
			f.setUsed((short) 6, true);   // font color
			f.setUsed((short) 13, true);  // fill pattern
			f.setUsed((short) 14, true);  // pattern foreground
			f.setUsed((short) 15, true);  // pattern background
		} catch (Throwable e) {}

		sheet.releaseLock();
		return f;
	}

	/**
	 * The formula is rendered relative to (r, col), and the method returns null when no formula is
	 * set. The lock is released in finally, even if unparse throws.
	 */
	public String getFormula1(int r, int col)
	{
		DataPointInfo sheet = getBook();
		sheet.getLock();
		try
		{
			return m_formula1.m_formula == null ? null : sheet.getCalcEngine()
				.unparse(
					m_formula1.m_formula,
					sheet,
					null,
					r, col,
					sheet.getGroup().getBasicLocaleInfo(536870912))
				.toString();
		}
		finally
		{
			sheet.releaseLock();
		}
	}

	public String getFormula2(int r, int col)
	{
		DataPointInfo sheet = getBook();
		sheet.getLock();
		try
		{
			return m_formula2.m_formula == null ? null : sheet.getCalcEngine()
				.unparse(
					m_formula2.m_formula,
					sheet,
					null,
					r, col,
					sheet.getGroup().getBasicLocaleInfo(536870912))
				.toString();
		}
		finally
		{
			sheet.releaseLock();
		}
	}

	/** Return the CF rule type. */
	public short getType() { return type; }
	
	/** Return the cell value operator. */
	public short getOperator() { return operator; }

	/**
	 * All three category flags are cleared first, so a category that f does not use ends up
	 * undefined. Within a category, each property flag comes from f.isDefineProp, and the category
	 * flag is the OR of its property flags. Example: if f defines only bold, as true, then font
	 * style is defined, bold is true and italic is false, strikeout, underline and color stay
	 * undefined, and the font is defined.
	 */
	public void setCellFormat(CellFormat3 f) throws CellException
	{
		DataPointInfo sheet = getBook();
		sheet.getLock();
		try
		{
		f.values2Indexes();

		setIsFontDefined(false);
		setIsBorderDefined(false);
		setIsPatternDefined(false);

		if( f.isFontUsed() )
		{
			setIsFontStyleDefined(f.isDefineProp((short) 2) | f.isDefineProp((short) 3));
			if( isFontStyleDefined() )
			{
				setIsFontItalic(f.isFontItalic() && f.isDefineProp((short) 3));
				setIsFontBold(f.isFontBold() && f.isDefineProp((short) 2));
			}

			setIsFontStrikeoutDefined(f.isDefineProp((short) 5));
			if( isFontStrikeoutDefined() )
				setIsFontStrikeout(f.isFontStrikeout());

			setIsFontUnderlineDefined(f.isDefineProp((short) 4));
			if( isFontUnderlineDefined() )
			{
				// The boolean underline is stored as 1 or 0, and addToFormat reads it back as
				// nonzero.
				setFontUnderline((short) (f.isFontUnderline() ? 1 : 0));
			}

			setIsFontColorDefined(f.isDefineProp((short) 6));
			if( isFontColorDefined() )
				setFontColor(f.getFontColorIndex());

			setIsFontDefined(isFontStyleDefined() | isFontStrikeoutDefined() | isFontUnderlineDefined() | isFontColorDefined());
		}

		if( f.getBorderFormat().isUsed() )
		{
            setIsTopBorderDefined   ( f.getBorderFormat().isDefineProp(BorderSet.eBorderTop   ));
            setIsLeftBorderDefined  ( f.getBorderFormat().isDefineProp(BorderSet.eBorderLeft  ));
            setIsBottomBorderDefined( f.getBorderFormat().isDefineProp(BorderSet.eBorderBottom));
            setIsRightBorderDefined ( f.getBorderFormat().isDefineProp(BorderSet.eBorderRight ));
			setIsBorderDefined(isTopBorderDefined() || isLeftBorderDefined() || isBottomBorderDefined() || isRightBorderDefined());

			// Styles and colors for every side are copied whatever that side's flag is;
			// addToFormat later applies only the sides whose flag is set.
			getBorder().set(
				f.getBorderFormat().getStyle(BorderSet.eBorderLeft).getValue(),
				f.getBorderFormat().getStyle(BorderSet.eBorderTop).getValue(),
				f.getBorderFormat().getStyle(BorderSet.eBorderRight).getValue(),
				f.getBorderFormat().getStyle(BorderSet.eBorderBottom).getValue(),
				f.getBorderFormat().getStyle(BorderSet.eBorderDiagUp).getValue(),
				f.getBorderFormat().getColorIndex(BorderSet.eBorderLeft),
				f.getBorderFormat().getColorIndex(BorderSet.eBorderTop),
				f.getBorderFormat().getColorIndex(BorderSet.eBorderRight),
				f.getBorderFormat().getColorIndex(BorderSet.eBorderBottom),
				f.getBorderFormat().getColorIndex(BorderSet.eBorderDiagUp),
				f.getBorderFormat().isDefineProp(BorderSet.eBorderDiagUp),
				f.getBorderFormat().isDefineProp(BorderSet.eBorderDiagDown) );
		}

		if( f.isBrushUsed() )
		{
			setIsFillPatternDefined(f.isDefineProp((short) 13));
			if( isFillPatternDefined() )
			{
				setFillPattern((byte) f.getPattern());
			}

			setIsPatternFGDefined(f.isDefineProp((short) 14));
			if( isPatternFGDefined() )
			{
				// Uses the Fill object when f has one; otherwise it builds a Fill from the palette
				// index.
				Fill c = f.getFG();
				if( c == null )
					c = new Fill((byte) f.getPatternFGIndex());

				setFGColor(c);
			}

			setIsPatternBGDefined(f.isDefineProp((short) 15));
			if( isPatternBGDefined() )
			{
				Fill c = f.getBG();
				if( c == null )
					c = new Fill((byte) f.getPatternBGIndex());

				setBGColor(c);
			}

			setIsPatternDefined(isFillPatternDefined() || isPatternFGDefined() || isPatternBGDefined());
		}
		}
		finally
		{
			sheet.releaseLock();
		}
	}

    /**
     * A null formula text yields null, which lets setFormula1 and setFormula2 clear a condition.
     */
    protected CellFormula2 parseFormula(String formula, int r, int col, LocaleFormat localeInfo) throws CellException
    {
		DataPointInfo sheet = getBook();
		sheet.getLock();
		try
		{
			return formula == null ? null : sheet.m_cache.getCalcEngine().parse(
				formula,
				sheet,
				null,
				r, col,
				12288,
				null,
				localeInfo);
		}
		finally
		{
			sheet.releaseLock();
		}
    }

	/** Sets the condition formula 1. */
	public void setFormula1(String formula, int r, int col) throws CellException
	{
		DataPointInfo sheet = getBook();
		sheet.getLock();
		try
		{
			// The text is parsed relative to (r, col); getFormula1 should get the same cell to
			// give back equivalent text.
			m_formula1.m_formula = parseFormula(formula, r, col, sheet.getGroup().getBasicLocaleInfo(536870912));
		}
		finally
		{
			sheet.releaseLock();
		}
	}

	/** Sets the condition formula 2. */
	public void setFormula2(String formula, int r, int col) throws CellException
	{
		DataPointInfo sheet = getBook();
		sheet.getLock();
		try
		{
			m_formula2.m_formula = parseFormula(formula, r, col, sheet.getGroup().getBasicLocaleInfo(536870912));
		}
		finally
		{
			sheet.releaseLock();
		}
	}

	/** Sets the cell value operator. For rule types other than cell value the operator is reset to 0.
	  * Setting a new operator does not clear the formulas. */
	public void setOperator(short op) { 
		// Calling this with the current operator does nothing. For example, a type 2 rule given
		// operator 5 ends up with operator 0.
		if(op!=this.operator){
			switch(this.type){
			case 1: this.operator = op; break;
			default: this.operator = 0; 
			}
		}
		
	}

	/** Sets the operator without checking the rule type. */
	public void setOperatorDrectly(short op) {this.operator = op;}

	/** Sets the CF rule type and resets the operator or creates the rule's extra data. */
	public void setType(short t)
	{
		// Only a real change of type acts. Types 4, 8 and 11 replace their data object with a
		// fresh one and leave the operator as it is. Switching to another type does not drop data
		// created earlier.
		if(t!=this.type){
			this.type = t;
			switch(this.type){
			case 1: this.operator = 1; break;                      // cell value: between
			case 2: this.operator = 0; 
								break;                               // expression
			case 4:this.colorScale = new ColorScaleBuilder();break;
			case 8:this.databar = new DataBarProperties();break;
			case 11:this.iconSet = new IconSetRule();break;
			}
		}
		
	}

	/** Returns true if neither condition formula is set, or if no font, border or pattern is defined. */
	public boolean isEmpty()
	{
		return   (m_formula1.m_formula == null && m_formula2.m_formula == null)
			    || !(isFontDefined() | isBorderDefined() | isPatternDefined());
	}

	/////////////////////////////////////////////////////////////////////////
	// CopyableRef

	public Copyable newInstance(CopyContext copyContext)
	{
		// Undo and cross-sheet copies bind the new rule to the destination sheet; other copies
		// bind it to this rule's sheet.
		CloneContext copyInfo = CloneContext.getCopyInfo(copyContext, null);

		Sheet sheet = (copyInfo.isUndo() || copyInfo.isCopyBetweenSheets()) ? copyInfo.getDstSheet() : getSheet();
		return new ConditionalFormat(sheet);
	}

	/** Copies the rule settings and formulas from the given source. */
	public void copy(CopySource source, CopyContext copyContext)
	{
		// The formulas are cloned with the copy context, while the color scale, icon set and data
		// bar are assigned by reference, so the source and the copy share those objects.
		super.copy(source, copyContext);

		ConditionalFormat conditionalFormat = (ConditionalFormat) source;
		CloneContext copyInfo = CloneContext.getCopyInfo(copyContext, null);
			
		type = conditionalFormat.type;
		operator = conditionalFormat.operator;
		m_stopIfTrue = conditionalFormat.m_stopIfTrue;
		containText = conditionalFormat.containText;
		m_priority = conditionalFormat.m_priority;

		m_formula1.m_formula = conditionalFormat.m_formula1.m_formula == null ? null : conditionalFormat.m_formula1.m_formula.clone(copyInfo);
		m_formula2.m_formula = conditionalFormat.m_formula2.m_formula == null ? null : conditionalFormat.m_formula2.m_formula.clone(copyInfo);
		colorScale = conditionalFormat.colorScale;
		iconSet = (conditionalFormat.iconSet == null)?null:conditionalFormat.iconSet;
		databar = (conditionalFormat.databar == null)?null:conditionalFormat.databar;
	}

	public boolean equals(CopySource a)
	{
		if( !(a instanceof ConditionalFormat) )
			return false;

		ConditionalFormat b = (ConditionalFormat) a;
		// True only when neither rule has a color scale, icon set or data bar, and both hold the
		// very same formula objects.
		return type == b.type
			&& operator == b.operator
			&& m_formula1.m_formula == b.m_formula1.m_formula
			&& m_formula2.m_formula == b.m_formula2.m_formula
			&& colorScale == null && b.colorScale==null
			&& iconSet == null && b.iconSet==null
			&& databar == null && b.databar==null
			&& super.equals(b) ;
	}

	public int compare(CopySource a)
	{
		// Returns 0 for equal and 1 otherwise; it gives no ordering.
		return equals(a) ? 0 : 1;
	}

	/////////////////////////////////////////////////////////////////////////
	// Internal services

	boolean evaluateCondition(CellValue globals, int row, int column)
	{
		// Returns true when the cell matches the rule. It returns false when there is no calc
		// engine, when the cell value is null, or for rule types other than 1 and 2. If formula 1
		// is null, the comparison uses whatever formula1Value already holds.
		boolean error = false;

		final FixupContext engine = getBook().m_cache.getCalcEngine();
		if( engine != null )
		{
			if (formula1Value == null) {
                formula1Value = (CellValue) engine.getValue();
            }

			// Evaluate condition formula
			if( m_formula1.m_formula != null ) { formula1Value.copy(engine.evaluate(m_formula1.m_formula, getSheet(), row, column, true)); }

			switch( type )
			{
				case 1:
				{
                    if( globals == null ) {
                        break;
                    }

					int compare1 = globals.compare(formula1Value);

					switch( operator )
					{
					case 1:   // between
					case 2:   // not between
						if (formula2Value == null) {
                            formula2Value = (CellValue) engine.getValue();
                        }

						if( m_formula2.m_formula != null ) { formula2Value.copy(engine.evaluate(m_formula2.m_formula, getSheet(), row, column, true)); }
						int compare2 = globals.compare(formula2Value);
						// Between is inclusive and does not depend on bound order. With bounds 10
						// and 5 and value 7, compare1 is negative and compare2 positive, so the
						// second test matches; value 5 also matches because compare2 is 0.
						if ((compare1 >= 0 && compare2 <= 0) ||
						    (compare2 >= 0 && compare1 <= 0))
						{
							error = true;
						}
						// Not between is the exact negation of the inclusive between result.
						if (operator == 2) {
                            error = !error;
                        }
						break;
					case 3: if (compare1 == 0) { error = true; } break;   // equals
					case 4: if (compare1 != 0) { error = true; } break;   // not equals
					case 5: if (compare1 > 0)  { error = true; } break;   // greater than
					case 6: if (compare1 < 0)  { error = true; } break;   // less than
					case 7: if (compare1 >= 0) { error = true; } break;   // greater or equal
					case 8: if (compare1 <= 0) { error = true; } break;   // less or equal
					}
					break;
				}
				case 2:
				{
                    // An expression rule matches when formula 1's result counts as true.
                    error = formula1Value.isTrue(getBook().getGroup(), false);
					break;
				}
			}
		}

		return error;
	}

	public void addToFormat(CellFormat2 f)
	{
		if( isFontDefined() )
		{
			// The font is cloned before any change, so the font object that f held before is not
			// modified.
			f.m_font = f.m_font.clone(getSheet().m_book.getNullCopyInfo());

			if( isFontStyleDefined() )
			{
				f.m_font.m_bBold = isFontBold();
				f.m_font.m_bItalic = isFontItalic();
			}

			if( isFontStrikeoutDefined() )
				f.m_font.m_bStrikeout = isFontStrikeout();

			if( isFontUnderlineDefined() )
				f.m_font.m_bUnderline = getFontUnderline() != 0;

			if( isFontColorDefined() )
				f.m_font.setColor(new Fill(getFontColor()));

			f.m_bUseFont = true;
		}

		if( isBorderDefined() )
		{
			if( isTopBorderDefined() )
			{
				f.m_border.m_nTopStyle = getBorder().m_nTopStyle;
				f.m_border.m_nTopColor = getBorder().m_nTopColor;
			}
			if( isLeftBorderDefined() )
			{
				f.m_border.m_nLeftStyle = getBorder().m_nLeftStyle;
				f.m_border.m_nLeftColor = getBorder().m_nLeftColor;
			}
			if( isBottomBorderDefined() )
			{
				f.m_border.m_nBottomStyle = getBorder().m_nBottomStyle;
				f.m_border.m_nBottomColor = getBorder().m_nBottomColor;
			}
			if( isRightBorderDefined() )
			{
				f.m_border.m_nRightStyle = getBorder().m_nRightStyle;
				f.m_border.m_nRightColor = getBorder().m_nRightColor;
			}
			f.m_bUseBorder = true;
		}

		// A pattern is applied only when it is defined and nonzero; a rule that defines only
		// foreground or background colors with pattern 0 adds no pattern.
		if( isPatternDefined()&& getFillPattern()!=0)
		{
			if( isFillPatternDefined() )
				f.m_nFillPattern = getFillPattern();

			if( isPatternFGDefined() )
				f.m_nFGColor = getFGColor();

			if( isPatternBGDefined() )
				f.m_nBGColor = getBGColor();

			f.m_bUsePattern = true;
		}
	}

	/////////////////////////////////////////////////////////////////////////
	// Utility services

	public String toString() { return super.toString(); }

	/////////////////////////////////////////////////////////////////////////
	// Load/Save services

	public void setFormulasAsUsed()
	{
		// Only formulas that are present are marked; a null condition is skipped.
		if( m_formula1.m_formula != null ) {
            m_formula1.m_formula.setUsed();
        }
		if( m_formula2.m_formula != null ) {
            m_formula2.m_formula.setUsed();
        }
	}

	/////////////////////////////////////////////////////////////////////////
	//

	public class CalcFormulaContainerImpl implements FormulaHolder
	{
		public CellFormula2 m_formula;						//  condition formula

		public CellFormula2 getFormula() { return m_formula; }

		public Sheet getSheet() { return ConditionalFormat.this.getSheet(); }

		/**
		 * Installs the new formula and returns the previous one.
		 */
		public CellFormula2 swapFormula(CellFormula2 newFormula) { CellFormula2 f = m_formula; m_formula = newFormula; return f; }

		/**
		 * This container keeps no change count, so setLastChangeCount ignores its argument.
		 */
		public boolean hasChangeCount() { return false; }

		public void setLastChangeCount(int i) { }
	}

	/**
	 * Created only by setType(4) or shared from a source rule by copy; the icon set and data bar
	 * below work the same way for types 11 and 8.
	 */
	private ColorScaleBuilder colorScale;

	private IconSetRule iconSet;

	private DataBarProperties databar;

	/**
	 * Copied by copy; no other code in this class reads it.
	 */
	public int    m_priority;

	public ColorScaleBuilder getColorScale() {
		return this.colorScale;
	}

	public IconSetRule getIconSet() {
		return this.iconSet;
	}

	public DataBarProperties getDatabar() {
		return this.databar;
	}

	public void setContainText(String containText) {
		this.containText = containText;
	}

	public String getContainText() {
		return containText;
	}


	public static class Array extends NestedArray
	{
		private ConditionalFormat[] items;

		/////////////////////////////////////////////////////////////////////////
		// Construction services

		public Copyable newInstance(CopyContext copyContext)
		{
			return new Array();
		}

		/////////////////////////////////////////////////////////////////////////
		// Base services

		protected void setArray(Object[] newItems)
		{
			super.setArray(newItems);
			// Keeps a typed view of the same array so get needs no cast; newItems must really be a
			// ConditionalFormat[], or this cast throws.
			items = (ConditionalFormat[]) newItems;
		}

		/////////////////////////////////////////////////////////////////////////
		// Collection services

		/** Returns the ConditionalFormat at given index. */
		public ConditionalFormat get(int index) { return items[index]; }

		/////////////////////////////////////////////////////////////////////////

		public Array()
		{
			super(ConditionalFormat.class);
		}
	}
}
