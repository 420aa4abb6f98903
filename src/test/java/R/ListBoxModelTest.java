package R;

import static org.junit.Assert.assertEquals;

import app.codec.LocaleContext;

import org.junit.Test;

/**
 * The items and the linked cell of a list or drop-down box: items are read from the input range,
 * a choice writes its index into the linked cell and the cell's dependants follow.
 */
public class ListBoxModelTest
{
	private final DataPointInfo book = new DataPointInfo(new LocaleContext());
	private final Sheet sheet;
	private final ListBoxModel model;
	private final FormControl fc;

	public ListBoxModelTest() throws Exception
	{
		sheet = book.addSheet("Sheet1");
		for (int r = 0; r < 4; r++)
			sheet.setText(r, 0, "Item" + (r + 1));
		// E1 depends on the link D1, so a choice reaches E1 after recalculation.
		sheet.enter(null, 0, 4, "=D1*10");
		// the control's own model and copies do not take part here
		fc = new FormControl(sheet, sheet.getDrawingImpl(), null, (short)20, false) {
			public app.codec.DocumentModel getModel()
			{
				// Read at call time, so it sees the model assigned after this object is made.
				return model;
			}

			protected app.codec.Copyable createCopy(app.codec.CopyContext context)
			{
				throw new UnsupportedOperationException();
			}
		};
		model = new ListBoxModel(fc);
		model.setGroup(book.getGroup());
		model.setBaseFormula(book.getCalcEngine().parse("A1:A4", book, null, 0, 0, 12288, null, null), true);
		model.setAppendFormula(book.getCalcEngine().parse("D1", book, null, 0, 0, 12288, null, null), true);
	}

	@Test
	public void choiceWritesLinkAndItemsFollowRange() throws Exception
	{
		assertEquals(4, model.getNumItems());
		model.setSelection(2, true);
		assertEquals(2.0, sheet.getNumber(0, 3), 0);
		// Without the recalculation E1 keeps its old value; with item 2 chosen it becomes 2 * 10 =
		// 20.
		book.getCalcEngine().checkRecalc(book, false, false);
		assertEquals(20.0, sheet.getNumber(0, 4), 0);
		sheet.setText(2, 0, "Changed");
		assertEquals("Changed", model.getItemText(3, true).toString());
	}

	@Test
	public void indexBoundsAndTextInLink() throws Exception
	{
		model.setSelection(9, true);
		// A choice past the end is clamped to the item count, 4.
		assertEquals(4, model.getSelection());
		assertEquals("", model.getItemText(0, true).toString());
		// Indexes 0 and 5 lie outside 1..4 and give empty text.
		assertEquals("", model.getItemText(5, true).toString());
		model.setSelection(-3, true);
		// A choice below 1 writes 0 into the link.
		assertEquals(0.0, sheet.getNumber(0, 3), 0);
		// a number typed into the link selects; text there leaves the last choice
		sheet.setNumber(0, 3, 3);
		assertEquals(3, model.getSelection());
		sheet.setText(0, 3, "abc");
		assertEquals(3, model.getSelection());
		sheet.setText(0, 0, "A\r\nB");
		// The CR and LF are dropped from the item text, so "A\r\nB" lists as "AB".
		assertEquals("AB", model.getItemText(1, true).toString());
	}

	@Test
	public void rowInsertMovesLinkAndRange() throws Exception
	{
		// the formulas a drop-down box gives the formula walk (VmlShape.getFormulaContainer)
		fc.m_cd = new ShapeFormulas() {
			public int getFormulaCount()
			{
				return model.getFormulaCount();
			}

			public FormulaHolder getFormulaContainer(int index)
			{
				return model.getFormulaCellAt(index);
			}

			public CellRange getCellRange()
			{
				return new CellRange();
			}
		};
		// The shape must be on the drawing for the row insert to reach its formulas.
		sheet.getDrawingImpl().addShape(fc);
		// After a row is inserted at the top, A1:A4 is A2:A5 and D1 is D2. Row 1, column 3 then
		// takes the choice, and the anchor starts at row 1.
		sheet.insertRange(0, 0, 0, 0, Sheet.eShiftRows);
		assertEquals("Item2", model.getItemText(2, true).toString());
		model.setSelection(3, true);
		assertEquals(3.0, sheet.getNumber(1, 3), 0);
		assertEquals(1, fc.getClientAnchor().getRow1());
	}
}
