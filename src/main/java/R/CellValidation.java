/*
 * Keeps one data validation rule: a parsed formula anchored at the row and column it was entered
 * for, plus a message text, all backed by the book from a BookHolder. Rule strings are parsed on
 * set and formatted back on get, using either the locale info fetched with 536870912 or the
 * group's default locale info. Each setter marks its property as defined before storing the value.
 * copy and compare carry or check the rule, anchor and message alongside the base format state.
 */
package R;

import app.codec.CellStringException;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.FormatBase;
import app.codec.PropertyOwner;

import com.mirafen.CellException;

public class CellValidation extends FormatBase implements DataValidation
{
	private CellFormula2 rule;
	private String message;
	private int ruleCol, ruleRow;
	private BookHolder bookHolder;

	/**
	 * The copy constructor only takes the book holder; the rule, anchor and message are moved by
	 * copy.
	 */
	protected CellValidation(CellValidation copyFrom, CopyContext copyCtxt)
	{
		super(copyFrom, copyCtxt);
		this.bookHolder = copyFrom.bookHolder;
	}
	public CellValidation(BookHolder bookHolder)
	{
		super(bookHolder);
		this.bookHolder = bookHolder;
	}

	public void init()
	{
		super.init();
	}

	public Copyable newInstance(CopyContext copyCtxt)
	{
		return new CellValidation(this, copyCtxt);
	}

	public String getRule(int row, int col)
	{
		String retVal = null;
		// A null rule gives null; otherwise the stored formula is formatted relative to the row
		// and column passed in, not to ruleRow and ruleCol.
		if (rule!=null)
			retVal = FormulaUtil.formatFormula(bookHolder.getBook(), rule, row, col, bookHolder.getGroup().getBasicLocaleInfo(536870912));
		return retVal;
	}

	public String getRuleLocal(int row, int col)
	{
		String retVal = null;
		if (rule!=null)
			retVal = FormulaUtil.formatFormula(bookHolder.getBook(), rule, row, col, bookHolder.getGroup().getBasicLocaleInfo());
		return retVal;
	}

	public String getText()
	{
		return message;
	}

	public void setRule(String formula, int row, int col)
		throws
			CellException
	{
		CellFormula2 fmla = FormulaUtil.parseFormula(bookHolder.getBook(), formula, row, col, bookHolder.getGroup().getBasicLocaleInfo(536870912));

		// Parsing runs first, so a formula that fails to parse throws before the property is
		// flagged or any field changes.
		setDefineProp(eRule, true);
		rule = fmla;
		ruleRow = row;
		ruleCol = col;
	}

	public void setRuleLocal(String formula, int row, int col)
		throws
			CellException
	{
		CellFormula2 fmla = FormulaUtil.parseFormula(bookHolder.getBook(), formula, row, col, bookHolder.getGroup().getBasicLocaleInfo());

		setDefineProp(eRule, true);
		rule = fmla;
		ruleRow = row;
		ruleCol = col;
	}

	public void setText(String messageValue)
	{
		setDefineProp(eText, true);
		message = messageValue;
	}

	public CellFormula2 getRuleFormula()
	{
		return rule;
	}

	public void setRule(CellFormula2 fmla, int row, int col)
	{
		setDefineProp(eRule, true);
		rule = fmla;
		this.ruleRow = row;
		this.ruleCol = col;
	}

	public String toString()
	{
		return super.toString();
	}

	/**
	 * Rejects any property that is not a validation property.
	 */
	public void validateProperty(PropertyOwner.EProperty eProperty) throws CellStringException
	{
		if (!(eProperty instanceof DataValidation.EProperty))
			throw new CellStringException();
	}
	
	public void copy(CopySource copyFrom, CopyContext copyCtxt)
	{
		CellValidation srcFormat = (CellValidation)copyFrom;
		rule = srcFormat.rule;
		ruleCol = srcFormat.ruleCol;
		ruleRow = srcFormat.ruleRow;
		message = srcFormat.message;
		super.copy(copyFrom, copyCtxt);
	}
	
	public int compare(CopySource compareFrom, CopyContext ctxt)
	{
		int retVal = super.compare(compareFrom, ctxt);
		if (retVal==0) {
			CellValidation compareTo = (CellValidation)compareFrom;
			// Rule and message are compared by reference, not by content, and any difference gives
			// 1, never a negative value.
			retVal = rule==compareTo.rule && ruleCol==compareTo.ruleCol && ruleRow==compareTo.ruleRow && message==compareTo.message ? 0 : 1;
		}
		return retVal;
	}
}
