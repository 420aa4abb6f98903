package R;

import com.mirafen.CellException;

/**
 * Thrown by the calc engine's parse when formula text is not a well-formed formula: an
 * unbalanced parenthesis, an unknown function or name, a wrong number of arguments, a missing
 * operand. getPosition gives the index in the text where reading stopped.
 */
public class FormulaParseException extends CellException
{
	private final int m_iPosition;
	private final String m_detail;

	public FormulaParseException(String detail, int position)
	{
		m_detail = detail;
		// position is an index into the formula text, counted from 0.
		m_iPosition = position;
	}

	/** The index in the formula text where the error was found. */
	public int getPosition()
	{
		return m_iPosition;
	}

	public String getMessage()
	{
		// The message joins the detail and the position, for example "missing operand at 7".
		return m_detail + " at " + m_iPosition;
	}
}
