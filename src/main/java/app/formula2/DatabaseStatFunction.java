/*
 * Computes database-style statistics over one field column for the rows that matched a criteria
 * region. When no calc context was set through setup, done defers to the base class. Otherwise
 * done resets every accumulator and resolves the field to a sheet column. It then folds each
 * listed row's cell into counts, extremes, sums, sum of squares and product, and stores the first
 * error met in result.
 */
package app.formula2;

import R.Cell;
import R.CellRange;
import R.Region;
import R.Sheet;

import formcontrol.Axis;

import com.mirafen.CellException;

public class DatabaseStatFunction extends Axis {
    public void setCriteria(Region criteria) {
	setCriteriaText("");
	getCriteriaRegion().copy(criteria);
    }

    public void setDatabase(Region database) {
	setDatabaseText("");
	getDatabaseRegion().copy(database);
    }

    double numericCount;
    double countWithLotus;
    double nonBlankCount;
    double max;
    double min;
    double sum;
    double numericSum;
    double sumOfSquares;
    double product;
    double rowCount;
    EvalContext engine = null;
    app.codec.CellValue firstCell = new app.codec.CellValue();
    EvalContext calcEngine;
    CellValue result;
    CellValue fieldArg;

    public DatabaseStatFunction() {}
    
    DatabaseStatFunction(EvalContext engine) {
	this();
	this.engine = engine;
    }

    void setup(EvalContext calcEngine, CellValue result, CellValue fieldArg) {
	this.calcEngine = calcEngine;
	this.result = result;
	this.fieldArg = fieldArg;
    }
    
    /**
     * rows holds count sheet row indexes already chosen as matches. result starts at 0.0 and
     * changes only when an error is found.
     */
    public void done(int count, int[] rows) throws CellException {
	if (calcEngine == null) {
	    super.done(count, rows);
	    return;
	}
	rowCount = count;
	result.setValue(0.0);
	numericCount = 0.0;
	countWithLotus = 0.0;
	nonBlankCount = 0.0;
	max = -Double.MAX_VALUE;
	min = Double.MAX_VALUE;
	sum = 0.0;
	numericSum = 0.0;
	sumOfSquares = 0.0;
	product = 1.0;
	CellRange area = getDatabaseRegion().getArea(0);
	Sheet m_sheet = getDatabaseRegion().m_sheet;
	int col1 = area.getCol1();
	int col2 = area.getCol2();
	// With no field argument, each listed row counts as nonblank and no column is read.
	if (fieldArg == null) {
	    countWithLotus = count;
	    nonBlankCount = count;
	    return;
	}
	// the field is either a 1-based column number or a column label
	if (fieldArg.isNumber()) {
	    // The field is 1-based within the database columns. For example, with an area covering
	    // columns 3..7, field 2 maps to column 4, and field 0 or 6 sets error 3.
	    int fieldIndex = (int) fieldArg.m_nNumber;
	    if (fieldIndex < 1 || fieldIndex > (col2 - col1 + 1)) {
		result.setError((short) 3);
		return;
	    }
	    setFieldColumn(fieldIndex+col1-1);
	} else if (fieldArg.isText()
		   && setFieldColumn(match(fieldArg.m_text, m_sheet, area)) != -1)
	    ;
	else {
	    result.setError((short) 3);
	    return;
	}
	int column = getFieldColumn();
	for (int index = 0; index < count; index++) {
	    Cell cell = m_sheet.getCell(rows[index], column);
	    if (cell != null) {
		if (index == 0)
		    firstCell.copy(cell);
		if (cell.isNumber()) {
		    double d = cell.m_nNumber;
		    numericCount++;
		    countWithLotus++;
		    nonBlankCount++;
		    if (d > max)
			max = d;
		    if (d < min)
			min = d;
		    sum += d;
		    numericSum += d;
		    sumOfSquares += d * d;
		    product *= d;
		} else if (cell.isLogical()) {
		    nonBlankCount++;
		    double d = cell.isTrue(calcEngine.m_calcEngine.m_group,
					   false) ? 1.0 : 0.0;
		    if (d > max)
			max = d;
		    if (d < min)
			min = d;
		    if (calcEngine.m_sheet.m_bLotusEvaluation)
			countWithLotus++;
		    sum += d;
		    product *= d;
		} else if (cell.isText()) {
		    nonBlankCount++;
		    if (0.0 > max)
			max = 0.0;
		    if (0.0 < min)
			min = 0.0;
		    if (calcEngine.m_sheet.m_bLotusEvaluation)
			countWithLotus++;
		    product = 0.0;
		} else if (cell.isError()) {
		    // Only the first error cell sets result; later errors are ignored.
		    nonBlankCount++;
		    if (!result.isError())
			result.setError(cell.getError());
		}
	    } else {
		if (index == 0)
		    firstCell.clear();
	    }
	}
    }
}
