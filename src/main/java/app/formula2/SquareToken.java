/*
 * Runs the inherited correlation evaluation, then squares a numeric result in place; errors and
 * other types stay as they are.
 */
package app.formula2;

class SquareToken extends CorrelationFunction
{
  @Override
  public void evaluate(EvalContext evalContext, CellValue[] vals, int iVal)
  {
    super.evaluate(evalContext, vals, iVal);
    CellValue cellValue = vals[iVal];
    if (cellValue.isNumber())
      cellValue.m_nNumber *= cellValue.m_nNumber;
  }
}
