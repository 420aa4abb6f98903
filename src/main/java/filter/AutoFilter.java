package filter;

import java.util.Arrays;

import app.codec.AdapterBase;
import app.codec.CellValue;

import app.clipboard.model.ViewController;
import app.drawing.shapes.Drawing;

import formcontrol.Axis;
import formcontrol.ClipboardHelper;

import R.Cell;
import R.CellEditAction;
import R.CellRange;
import R.ComboBoxHandler;
import R.Sheet;
import R.VmlShape;

import com.mirafen.CellException;

/**
 * The autofilter of a range of a sheet: the first row of the range holds the field labels, each
 * row below is a record. Each field takes one of the choices its drop-down offers (all, top 10,
 * custom, blanks, non-blanks); the rows of the records that do not meet the choice of every field
 * are hidden.
 */
public class AutoFilter
{
	/** The choices of a field, in the order of their resource ids (rscAutoFilterAll...). */
	public static final short eAll = 0;
	public static final short eTop10 = 1;
	public static final short eCustom = 2;
	public static final short eBlanks = 3;
	public static final short eNonBlanks = 4;

	private final Sheet m_sheet;
	private final CellRange m_range;
	/** For each field: its choice, and what top 10 and custom are set to. */
	private final short[] m_choices;
	private final boolean[] m_top;
	private final int[] m_counts;
	private final boolean[] m_percent;
	private final String[] m_criteria1;
	private final String[] m_criteria2;
	private final boolean[] m_and;
	/** The drop-downs in the label cells, while the filter is the sheet's. */
	private VmlShape[] m_dropDowns;
	private ClipboardHelper[] m_values;

	/** An autofilter on the range of the sheet that shows every record. */
	public AutoFilter(Sheet sheet, CellRange range)
	{
		m_sheet = sheet;
		// The filter keeps its own CellRange, not the caller's object.
		m_range = new CellRange(range);
		// There is one entry per field, and field f is column col1 + f. The arrays start at zero
		// (eAll), so every record shows.
		int n = range.getNrCols();
		m_choices = new short[n];
		m_top = new boolean[n];
		m_counts = new int[n];
		m_percent = new boolean[n];
		m_criteria1 = new String[n];
		m_criteria2 = new String[n];
		m_and = new boolean[n];
	}

	/**
	 * Puts a drop-down on each label cell (a button at its right, listing all, top 10, custom, the
	 * field's values, and blanks and non-blanks when the field has empty cells), on the sheet's
	 * drawing layer but not among its shapes.
	 */
	public void addDropDowns() throws CellException
	{
		Drawing drawing = m_sheet.getDrawingImpl();
		int row = m_range.getRow1();
		m_dropDowns = new VmlShape[m_choices.length];
		m_values = new ClipboardHelper[m_choices.length];
		for (int f = 0; f < m_choices.length; f++) {
			int col = m_range.getCol1() + f;
			VmlShape box = new VmlShape(m_sheet, drawing);
			// The anchor covers exactly the label cell, from (col, row) to (col + 1, row + 1).
			box.getClientAnchor().setPosition(col, row, col + 1, row + 1);
			box.setUsedByFilter(true);
			VmlShape.Model model = (VmlShape.Model)box.getModel();
			model.setType(2);
			// Values are read from the row under the labels down to the range's last row.
			m_values[f] = new ClipboardHelper(m_sheet, col, row + 1, m_range.getRow2());
			model.setHandler(m_values[f].createList(model));
			m_dropDowns[f] = box;
		}
	}

	/** Takes the drop-downs off the label cells. */
	public void removeDropDowns()
	{
		m_dropDowns = null;
		m_values = null;
	}

	/**
	 * The number of drop-downs on the label cells. They belong to the filter, not to the sheet's
	 * drawing (which is saved and copied with its shapes): the sheet's shape layer shows them over
	 * the drawing's shapes.
	 */
	public int getDropDownCount()
	{
		// This is 0 before addDropDowns and after removeDropDowns.
		return m_dropDowns != null ? m_dropDowns.length : 0;
	}

	/** The drop-down of the field. */
	public VmlShape getDropDown(int field)
	{
		// Call this only while drop-downs exist, with field below getDropDownCount.
		return m_dropDowns[field];
	}

	/** The field whose drop-down the box is, or -1. */
	private int getField(VmlShape box)
	{
		for (int f = 0; m_dropDowns != null && f < m_dropDowns.length; f++) {
			if (m_dropDowns[f] == box)
				return f;
		}
		return -1;
	}

	/** The listener of a field's drop-down in a sheet view: it lists the field's values and applies the choice. */
	public ComboBoxHandler getComboBoxListener(VmlShape.View box)
	{
		int field = getField(box.m_comboBox);
		// A box that is not one of this filter's drop-downs gets a plain handler.
		return field < 0 ? new ComboBoxHandler(box) : new FieldList(box, field);
	}

	/**
	 * A field's drop-down list: all, a value, blanks or non-blanks filter the records; top 10 and
	 * custom are handed to the view's controls as an edit action of their context (the source
	 * this filter, the label cell's row and column), to ask for the rest of the choice.
	 */
	class FieldList extends ComboBoxHandler
	{
		private final int m_field;

		FieldList(VmlShape.View box, int field)
		{
			super(box);
			m_field = field;
		}

		public void onShow(int px, int py)
		{
			// The values are read again before each showing, so the list follows edits to the
			// column.
			m_values[m_field].refresh();
			super.onShow(px, py);
		}

		public void onSelection()
		{
			VmlShape.Model model = getView().getComboBoxModel();
			int item = model.getSelection();
			// Item layout: 0 and 1 show all, 2 and 3 ask for top 10 and custom, then the values,
			// then blanks, then non-blanks. With 5 values, items 4 to 8 are values, 9 is blanks
			// and 10 is non-blanks.
			int values = m_values[m_field].getMaxLines();
			try {
				if (item <= 1)
					setAll(m_field);
				else if (item == 2 || item == 3) {
					ViewController c = getView().m_fcv.getAdapter().getClient().getController();
					// The filter does not change here. The controls finish the choice from this
					// context and call setTop10 or setCustom.
					c.fireEditAction(new CellEditAction(AutoFilter.this, null,
						item == 2 ? CellEditAction.eContextAutoFilterTopTen : CellEditAction.eContextAutoFilterCustom,
						m_range.getRow1(), m_range.getCol1() + m_field, getView().getViewRect()));
				}
				else if (item <= 3 + values)
					setCustom(m_field, m_values[m_field].getItem(item - 4).getCriterion(m_sheet.getGroup()), false, null);
				else if (item == 4 + values)
					setBlanks(m_field);
				else
					setNonBlanks(m_field);
			}
			catch (CellException e) {
				// the choices offered are all valid for the field
			}
			// The drop-down is marked whenever its field filters anything.
			model.setUseSpecialColor(m_choices[m_field] != eAll);
			super.onSelection();
		}
	}

	/** The filtered range, its first row the labels. */
	public CellRange getRange()
	{
		return m_range;
	}

	/** A field's choice (eAll...); for top 10 its top, count and percent, for custom its criteria and and. */
	public short getChoice(int field)
	{
		return m_choices[field];
	}

	public boolean isTop(int field)
	{
		return m_top[field];
	}

	public int getCount(int field)
	{
		return m_counts[field];
	}

	public boolean isPercent(int field)
	{
		return m_percent[field];
	}

	/** The first (which 1) or second (2) criterion of a custom field; null for none. */
	public String getCriteria(int field, int which)
	{
		return which == 1 ? m_criteria1[field] : m_criteria2[field];
	}

	public boolean isAnd(int field)
	{
		return m_and[field];
	}

	/** The field (0 the first column of the range) shows every record. */
	public void setAll(int field) throws CellException
	{
		setChoice(field, eAll);
	}

	/** The field shows the records with the count highest (top) or lowest numbers, or count percent of them. */
	public void setTop10(int field, boolean top, int count, boolean percent) throws CellException
	{
		// count must be at least 1, and at most 100 as a percent. A count above the number of
		// records is allowed; getThreshold clamps it.
		if (count < 1 || percent && count > 100)
			AdapterBase.throwBadArgument();
		// checkField guards the first index, and the lines after it reuse the field it passed.
		m_top[checkField(field)] = top;
		m_counts[field] = count;
		m_percent[field] = percent;
		setChoice(field, eTop10);
	}

	/**
	 * The field shows the records that meet criteria1 and (with and) or else criteria2 (null for
	 * none); a criterion reads as a condition of a criteria range (a value, or text with a leading
	 * =, <>, <, <=, >, >=).
	 */
	public void setCustom(int field, String criteria1, boolean and, String criteria2) throws CellException
	{
		// criteria1 is required. When criteria2 is null, and is ignored.
		if (criteria1 == null)
			AdapterBase.throwBadArgument();
		m_criteria1[checkField(field)] = criteria1;
		m_criteria2[field] = criteria2;
		m_and[field] = and;
		setChoice(field, eCustom);
	}

	/** The field shows the records where it is empty. */
	public void setBlanks(int field) throws CellException
	{
		setChoice(field, eBlanks);
	}

	/** The field shows the records where it is not empty. */
	public void setNonBlanks(int field) throws CellException
	{
		setChoice(field, eNonBlanks);
	}

	private int checkField(int field) throws CellException
	{
		if (field < 0 || field >= m_choices.length)
			AdapterBase.throwBadArgument();
		return field;
	}

	private void setChoice(int field, short choice) throws CellException
	{
		m_choices[checkField(field)] = choice;
		// Every change reapplies the whole filter over all fields at once.
		apply();
	}

	/** The last row of a record: the range's last row, or the sheet's when the range goes past it. */
	private int getLastRow()
	{
		return Math.min(m_range.getRow2(), m_sheet.getRow2());
	}

	/** Shows the records that meet every field's choice and hides the others. */
	public void apply()
	{
		// The book's lock is held for the whole pass and released in finally, even when a cell
		// read throws.
		m_sheet.getBook().getLock();
		try {
			// Thresholds depend on all records, so they are computed once before the row loop.
			// Fields other than top 10 leave theirs at 0, which is unused.
			double[] thresholds = new double[m_choices.length];
			for (int f = 0; f < m_choices.length; f++) {
				if (m_choices[f] == eTop10)
					thresholds[f] = getThreshold(f);
			}
			// The loop starts under the label row, so the labels are never hidden.
			for (int r = m_range.getRow1() + 1; r <= getLastRow(); r++) {
				boolean shown = true;
				for (int f = 0; shown && f < m_choices.length; f++)
					shown = matches(f, m_sheet.getCell(r, m_range.getCol1() + f), thresholds[f]);
				m_sheet.setRowsHidden(r, r, !shown);
			}
		}
		finally {
			m_sheet.getBook().releaseLock();
		}
	}

	/** The number a record's field must reach (top) or stay under (bottom) for top 10; NaN for none. */
	private double getThreshold(int field)
	{
		int col = m_range.getCol1() + field;
		// There is one slot per record row. max keeps this at 0 when the range has only its label
		// row or ends past the sheet.
		double[] numbers = new double[Math.max(0, getLastRow() - m_range.getRow1())];
		int n = 0;
		for (int r = m_range.getRow1() + 1; r <= getLastRow(); r++) {
			Cell cell = m_sheet.getCell(r, col);
			if (cell != null && cell.isNumber())
				numbers[n++] = cell.getNumber();
		}
		if (n == 0)
			return Double.NaN;
		Arrays.sort(numbers, 0, n);
		// Integer division truncates. With 8 numbers and 25 percent, count is 2; with 10 percent
		// it is 0, raised to 1. Plain mode caps count at n.
		int count = m_percent[field] ? Math.max(1, n * m_counts[field] / 100) : Math.min(n, m_counts[field]);
		// Ties with the threshold also pass. With sorted 1, 3, 3, 7, top 2 gives numbers[2] = 3,
		// and three records show.
		return m_top[field] ? numbers[n - count] : numbers[count - 1];
	}

	private boolean matches(int field, Cell cell, double threshold)
	{
		// Blank means no cell, an empty cell, or zero-length text.
		boolean blank = cell == null || cell.isEmpty() || cell.isText() && cell.m_text.getLength() == 0;
		switch (m_choices[field]) {
		case eTop10:
			// Only numbers pass top 10. A NaN threshold, from a field with no numbers, passes
			// none.
			return cell != null && cell.isNumber()
				&& (m_top[field] ? cell.getNumber() >= threshold : cell.getNumber() <= threshold);
		case eCustom:
			boolean first = test(cell, m_criteria1[field]);
			if (m_criteria2[field] == null)
				return first;
			boolean second = test(cell, m_criteria2[field]);
			return m_and[field] ? first && second : first || second;
		case eBlanks:
			return blank;
		case eNonBlanks:
			return !blank;
		default:
			return true;
		}
	}

	private boolean test(Cell cell, String criterion)
	{
		CellValue cond = new CellValue();
		cond.setText(criterion);
		// The criterion is read as a criteria-range condition, so a plain text value matches the
		// start of the field's text.
		return Axis.test(cell, cond, m_sheet.getGroup());
	}
}
