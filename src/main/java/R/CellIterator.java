package R;

import app.drawing.shapes.ShapeSpec;

/**
* Iterates over the formulas of a sheet: formula cells, conditional formats
* and formulas of drawing shapes.
*/
final public class CellIterator
{
	private Sheet sheet;

	private int row;

	private int lastRow = -1;

	private int col;

	private int lastCol = -1;

	private CellRow currentRow;

	private boolean cellsOnly;

	private int drawingRowCount = -1;

	private int drawingRow;

	private ConditionalFormatBlock currentDrawing;

	private int shapeCount = -1;

	private int shapeIndex;

	private int slot;

	private ConditionalFormat currentShape;

	private int drawingShapes = -1;

	private int drawingIndex;

	private int formulaIndex;

	private int formulaCount = -1;

	private ShapeFormulas nextHolder;

	private FormulaHolder formulaHolder;

	private Cell cell;

	/**
	* Get the formula holder object of the current iteration item.
	*/ 
	public FormulaHolder getFormulaContainer()
	{
		return formulaHolder;
	}

	/**
	* Get Cell if the current iteration is on a formula cell. 
	*/ 

	public Cell getCell()
	{
		return cell;
	}

	/**
	* Current row
	*/ 
	public int getRow()
	{
		return row;
	}

	/**
	* Current col
	*/ 
	public int getCol()
	{
		return col;
	}

	/**
	* Start the iterator
	* @param sheet sheet to be loop through
	* @param cellsOnly true to skip conditional formats and shape formulas.
	* @return true if iterator points to first object
	*/
	public boolean first(Sheet sheet, boolean cellsOnly)
	{
		this.sheet = sheet;

		this.cellsOnly = cellsOnly;

		col = -1;

		lastCol = -1;

		row = -1;

		// lastRow is inclusive.
		lastRow = this.sheet.getRow2();

		drawingRow = -1;

		drawingRowCount = this.sheet.getConditionalFormatInfoCount();

		shapeIndex = -1;

		shapeCount = -1;

		// Starting at 2 makes the first ++slot exceed 2, so no formula is read before a format has
		// been loaded.
		slot = 2;

		drawingIndex = -1;

		drawingShapes = (this.sheet.hasDrawing() ? this.sheet.getDrawingImpl().getShapeCount() : 0);

		formulaIndex = -1;

		formulaCount = -1;

		return next();
	}  

	/**
	* Point to the next object in the collections.
	*/ 
	public boolean next()
	{
		Cell myCell;

		// row starts at -1 with lastCol -1, so the first pass only moves to row 0. A missing row
		// keeps col past lastCol, so its cells are skipped.
		while (row <= lastRow)
		{
			while (++col <= lastCol)
			{
				if (((myCell = currentRow.getCell(col)) != null) &&
					myCell.isFormula())
				{
					cell = myCell;

					formulaHolder = (FormulaHolder) myCell;

					return true;
				}
			}

			if (++row <= lastRow)
			{
				if ((currentRow = sheet.getRow(row)) != null)
				{
					lastCol = currentRow.getColCount() - 1;

					col = -1;
				}
			}
		}

		// cell is null for every item after the cells, which lets getCell tell the two kinds
		// apart.
		cell = null;

		// With cellsOnly, getRow and getCol are left past the last row.
		if (cellsOnly)
		{
			return false;
		}

		while (drawingRow < drawingRowCount)
		{
			while (shapeIndex < shapeCount)
			{
				while (++slot <= 2)
				{
					// Slot 1 reads m_formula1 and slot 2 reads m_formula2; a null slot is skipped.
					ConditionalFormat.CalcFormulaContainerImpl nextSlot = (slot == 1) ? currentShape.m_formula1 :
						currentShape.m_formula2;

					if (nextSlot != null)
					{
						formulaHolder = nextSlot;

						return true;
					}
				}

				if (++shapeIndex < shapeCount)
				{
					currentShape = currentDrawing.getConditionalFormat(shapeIndex);

					// A null format leaves slot above 2, so it yields nothing.
					if (currentShape != null)
					{
						slot = 0;
					}
				}
			}

			if (++drawingRow < drawingRowCount)
			{
				currentDrawing = sheet.getConditionalFormatInfo(drawingRow);

				// A null entry leaves shapeIndex equal to shapeCount, so its loop is skipped.
				if (currentDrawing != null)
				{
					shapeCount = currentDrawing.getConditionalFormatCount();

					shapeIndex = -1;

					slot = 2;
				}
			}
		}

		while (drawingIndex < drawingShapes)
		{
			while (++formulaIndex < formulaCount)
			{
				FormulaHolder next = nextHolder.getFormulaContainer(formulaIndex);

				if (next != null)
				{
					formulaHolder = next;

					return true;
				}
			}

			if (++drawingIndex < drawingShapes)
			{
				ShapeSpec shape = sheet.getDrawingImpl().getShapeImpl(drawingIndex);

				if (shape != null)
				{
					nextHolder = shape.m_cd;

					// A shape without a formula holder leaves formulaIndex at formulaCount, so it
					// yields nothing.
					if (nextHolder != null)
					{
						formulaCount = nextHolder.getFormulaCount();

						formulaIndex = -1;
					}
				}
			}
		}

		return false;
	}
}
