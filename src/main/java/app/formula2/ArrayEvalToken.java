/*
 * Evaluates the following token element-wise when any argument is a multi-cell range or an array.
 * The top argCount stack values are saved into m_saveVals, and the result takes the largest row
 * and column counts among them. For each result cell the arguments are restored and m_next is
 * evaluated with the context's array iterator indexes set to that cell. Context flags and indexes
 * are saved and restored around the loop, and the grid then replaces the first argument slot.
 */
package app.formula2;

import app.codec.CellArray;
import R.CloneContext;

public class ArrayEvalToken extends FormulaToken
{
  /**
   * Number of stack values treated as arguments, ending at m_val.m_nVal.
   */
  int argCount;
  @Override
  public FormulaToken clone(CloneContext cloneContext)
  {
    return new ArrayEvalToken(this.argCount);
  }
  /**
   * Writes nothing, so this token adds no bytes to the output.
   */
  @Override
  public void write(TokenWriter writer)
  {
  }
  public ArrayEvalToken(int nArgCount)
  {
    super((short)0, 0);
    this.argCount = nArgCount;
  }
  @Override
  public void evaluate(EvalContext calculation) throws InterruptedException
  {
    CellValue[] vals = calculation.m_vals;
    CellValue[] aVal2 = calculation.m_saveVals;
    int nArgCount = this.argCount;
    short oldNVal = calculation.m_val.m_nVal;
    // First argument slot: with m_nVal 7 and argCount 3, base is 5, arguments occupy vals[5..7],
    // and vals[5] receives each result.
    int base = calculation.m_val.m_nVal - (nArgCount - 1);
    CellValue cellValue = vals[base];
    int nRows = 1;
    int nCols = 1;
    boolean hasMatrices = false;
    for (int i = 0; i < nArgCount; ++i)
    {
      CellValue cellValue3 = aVal2[i];
      cellValue3.copy(vals[base + i]);
      switch (cellValue3.getType())
      {
        // Type 6 carries a rectangle; only ranges larger than one cell count as matrices and widen
        // the result size.
        case 6: 
        {
          int nR = cellValue3.m_nRow2 - cellValue3.m_nRow1 + 1;
          int nC = cellValue3.m_nCol2 - cellValue3.m_nCol1 + 1;
          if (nR > 1 || nC > 1)
          {
            hasMatrices = true;
            if (nR > nRows)
              nRows = nR;
            if (nC > nCols)
              nCols = nC;
          }
          break;
        }
        // Types 9 and 10 always count as matrices, even at 1x1, with their size taken from
        // getEitherArray.
        case 9:
        case 10:
          {
            hasMatrices = true;
            CellArray ro = cellValue3.getEitherArray();
            int nR = ro.getRowCount();
            int nC = ro.getColCount();
            if (nR > nRows)
              nRows = nR;
            if (nC > nCols)
              nCols = nC;
            break;
          }
        default:
          break;
      }
    }
    if (hasMatrices)
    {
      boolean useArrayIterators = calculation.m_bUseArrayIteratorIndexes;
      calculation.m_bUseArrayIteratorIndexes = true;
      boolean lookAheadWhenCalcing = calculation.m_bLookAheadWhenCalcing;
      calculation.m_bLookAheadWhenCalcing = false;
      int oldRowIndex = calculation.m_iArrayIteratorRowIndex;
      int oldColIndex = calculation.m_iArrayIteratorColIndex;
      calculation.arrayResult.setSize(nRows, nCols);
      for (int iR = 0; iR < nRows; ++iR)
      {
        calculation.m_iArrayIteratorRowIndex = iR;
        for (int iC = 0; iC < nCols; ++iC)
        {
          calculation.m_iArrayIteratorColIndex = iC;
          // The first pass uses the stack as it is; later passes restore every argument and reset
          // m_val to the original top, because the previous pass may have altered them.
          if (iR != 0 || iC != 0)
          {
            for (int i = 0; i < nArgCount; ++i)
              vals[base + i].copy(aVal2[i]);
            calculation.m_val = vals[oldNVal];
          }
          calculation.m_calcToken = this.m_next;
          this.m_next.evaluate(calculation);
          // checkValue normalizes the result in vals[base] before it is copied into the grid cell
          // (iR, iC).
          cellValue.checkValue(calculation);
          calculation.arrayResult.getValue(iR, iC).copy(cellValue);
        }
      }
      // Restores the saved context state so that an enclosing array iteration continues with its
      // own indexes.
      calculation.m_bLookAheadWhenCalcing = lookAheadWhenCalcing;
      calculation.m_bUseArrayIteratorIndexes = useArrayIterators;
      calculation.m_iArrayIteratorRowIndex = oldRowIndex;
      calculation.m_iArrayIteratorColIndex = oldColIndex;
      cellValue.makeRWArray().copy(calculation.arrayResult);
    }
    else
    {
      // No range or array argument: m_next runs once with the stack unchanged.
      calculation.m_calcToken = this.m_next;
      this.m_next.evaluate(calculation);
    }
  }
}
