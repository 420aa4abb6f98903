package R;

/**
 * The place a formula is read, evaluated or written in when it is not a cell of a sheet.
 */
public interface FormulaContext
{
}
