/*
 * Holds position state for walking a formula's tokens from a given cell: workbook, sheet, formula,
 * row and column, plus cursor tokens and flags. bind resets all walk state and takes the start
 * token from the formula. copy(ReferenceCursor) duplicates every field, while the generic copy
 * entry points throw.
 */
package app.formula2;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import R.DataPointInfo;
import R.Sheet;

class ReferenceCursor extends CopyableBase
{
  DataPointInfo fontFactory;
  Sheet sheet;
  HashBuilder formula;
  FormulaToken startToken;
  int row;
  int col;
  FormulaToken m_firstToken;
  boolean isMarked;
  FormulaToken cursorToken;
  boolean isFirst;
  FormulaToken prevToken;
  boolean isLast;
  /**
   * Throws, so this class cannot be copied through the CopyContext framework;
   * copy(ReferenceCursor) is the way to duplicate it.
   */
  @Override
  public final Copyable newInstance(CopyContext ctx)
  {
    throw new UnsupportedOperationException();
  }
  @Override
  public final void copy(CopySource copySource, CopyContext copyContext)
  {
    throw new UnsupportedOperationException();
  }
  /**
   * Field-by-field copy; formula, sheet and token references are shared with the source.
   */
  void copy(ReferenceCursor reference)
  {
    this.fontFactory = reference.fontFactory;
    this.sheet = reference.sheet;
    this.formula = reference.formula;
    this.startToken = reference.startToken;
    this.row = reference.row;
    this.col = reference.col;
    this.m_firstToken = reference.m_firstToken;
    this.isMarked = reference.isMarked;
    this.cursorToken = reference.cursorToken;
    this.isFirst = reference.isFirst;
    this.prevToken = reference.prevToken;
    this.isLast = reference.isLast;
  }
  /**
   * A null formula leaves startToken null; cursor tokens and flags are all cleared so nothing from
   * an earlier walk survives.
   */
  void bind(DataPointInfo fontFactory, Sheet sheet, HashBuilder formula, int row, int col)
  {
    this.fontFactory = fontFactory;
    this.sheet = sheet;
    this.formula = formula;
    this.startToken = (formula == null) ? null : formula.m_firstToken;
    this.row = row;
    this.col = col;
    this.isLast = this.isFirst = this.isMarked = false;
    this.m_firstToken = this.cursorToken = this.prevToken = null;
  }
  final int getRow()
  {
    return this.row;
  }
  final int getCol()
  {
    return this.col;
  }
}
