package app.formula2;

import app.codec.LocaleContext;
import app.codec.TextBuffer;

/**
 * Complex numbers as the engineering functions write them: "3+4i", "-2.5j", "i", "7". A parsed
 * number is a one-row array of three values: real part, imaginary part, and flags (1 when the
 * imaginary unit is written j rather than i).
 */
class AccumulatorHelper
{
	/**
	 * Reads the text of value as a complex number into complex. Returns false when the text is not
	 * one.
	 */
	static boolean parseComplex(EvalContext ec, app.codec.CellValue value, CellValue complex)
	{
		String s = value.m_text != null ? value.m_text.toString().trim() : "";
		if (s.length() == 0)
			return false;
		double re = 0.0, im = 0.0;
		int flags = 0;
		char last = s.charAt(s.length() - 1);
		if (last == 'i' || last == 'j')
		{
			if (last == 'j')
				flags = 1;
			String body = s.substring(0, s.length() - 1);
			// the imaginary part starts at the last sign that is not part of an exponent
			int split = -1;
			// The scan stops before index 0, so a leading sign stays with its number. For example,
			// "-4i" reads an imaginary -4 with no real part.
			for (int i = body.length() - 1; i > 0; i--)
			{
				char c = body.charAt(i);
				// A sign after E or e belongs to an exponent. For example, "2e+3i" finds no split
				// and reads an imaginary 2000.
				if ((c == '+' || c == '-') && Character.toUpperCase(body.charAt(i - 1)) != 'E')
				{
					split = i;
					break;
				}
			}
			String imText = split >= 0 ? body.substring(split) : body;
			if (split >= 0)
			{
				Double r = number(body.substring(0, split));
				if (r == null)
					return false;
				re = r.doubleValue();
			}
			// A bare unit has coefficient 1: "i" and "3+i" give 1, and "3-i" gives -1.
			if (imText.length() == 0 || imText.equals("+"))
				im = 1.0;
			else if (imText.equals("-"))
				im = -1.0;
			else
			{
				Double i = number(imText);
				if (i == null)
					return false;
				im = i.doubleValue();
			}
		}
		else
		{
			Double r = number(s);
			if (r == null)
				return false;
			re = r.doubleValue();
		}
		app.codec.CellValue[] row = complex.makeRWArray(1, 3).getRow(0);
		row[0].setValue(re);
		row[1].setValue(im);
		row[2].setValue(flags);
		return true;
	}

	private static Double number(String s)
	{
		// Spaces are refused because Double.valueOf would trim them, which would let "3 +4i" read.
		if (s.length() == 0 || s.indexOf(' ') >= 0)
			return null;
		try
		{
			return Double.valueOf(s);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/**
	 * Writes the complex number held in complex as text into result: the real part, then the
	 * imaginary part with its sign and the unit (its coefficient left out when it is 1); a number
	 * without imaginary part is written as a real number.
	 */
	static void formatComplex(CellValue result, CellValue complex, EvalContext ec)
	{
		app.codec.CellValue[] row = complex.m_rwArray.getRow(0);
		double re = row[0].m_nNumber, im = row[1].m_nNumber;
		char unit = ((int) row[2].m_nNumber & 1) != 0 ? 'j' : 'i';
		LocaleContext group = ec.m_calcEngine.m_group;
		TextBuffer tb = new TextBuffer();
		// The real part is written when it is not zero, or when the whole number is 0. For
		// example, 0 gives "0" and 0+2i gives "2i".
		if (im == 0.0 || re != 0.0)
			group.append(re, tb, group.getBasicLocaleInfo().m_ctDecimalSeparator);
		if (im != 0.0)
		{
			if (im < 0.0)
				tb.append('-');
			else if (re != 0.0)
				tb.append('+');
			// A coefficient of 1 is left out, so 3-1i is written "3-i".
			if (Math.abs(im) != 1.0)
				group.append(Math.abs(im), tb, group.getBasicLocaleInfo().m_ctDecimalSeparator);
			tb.append(unit);
		}
		result.setCharBuffer(tb);
	}
}
