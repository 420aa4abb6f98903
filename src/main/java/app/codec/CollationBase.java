package app.codec;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Parse weights of characters for one locale. Two characters with the same weight match when
 * format codes, names and tokens are parsed. A weight is a character code: by default the
 * character after compatibility normalization (full-width 'Ａ' is 'A') and upper-casing by the
 * JDK's rules for the locale, so 'M' and 'm' weigh the same ('M'; A1 column letters are read as
 * weights 'A'..'Z'). A subclass may set explicit weights
 * in {@link #addIgnorableRanges}.
 */
public abstract class CollationBase extends CachedLocaleObject
{
	private static int objType = allocateId();

	/** The group used to create localized subclasses. */
	protected static ChartPainter.ClassGroup classGroup = new ChartPainter.ClassGroup(true, false, false, true);

	/**
	 * Locale.ROOT until init, so upper-casing uses locale-neutral rules.
	 */
	private Locale m_locale = Locale.ROOT;
	/** Explicit weights, made on the first one set. */
	private short[] m_explicit;
	/**
	 * Tells an explicit weight of 0 from no explicit weight.
	 */
	private boolean[] m_hasExplicit;

	protected CollationBase()
	{
		super(objType, 0, 0);
	}

	public static int getObjType()
	{
		return objType;
	}

	/** Registers the explicit weights of the table. */
	protected abstract void addIgnorableRanges();

	/** Sets the table up for a locale ID. */
	public void init(int locale)
	{
		m_lcidFormat = locale;
		m_lcidUI = locale;
		m_locale = DefaultLocaleInfoFactory.toLocale(locale);
		// Runs after m_locale is set; the arrays are never cleared, so weights from an earlier
		// init stay.
		addIgnorableRanges();
	}

	/** Gives the characters first..last the weights in weights, one char per character. */
	protected void addRangeWeights(char first, char last, String weights)
	{
		// The shorter side wins: first 'a', last 'c' with weights "XY" sets only 'a' and 'b'.
		int n = Math.min(weights.length(), last - first + 1);
		for (int i = 0; i < n; i++)
			setWeight((char) (first + i), weights.charAt(i));
	}

	/** Sets weights from pairs of character and weight. */
	protected void addWeights(String pairs)
	{
		// A trailing unpaired character is ignored.
		for (int i = 0; i + 1 < pairs.length(); i += 2)
			setWeight(pairs.charAt(i), pairs.charAt(i + 1));
	}

	/** Sets special (for example negative) weights from pairs of character and weight. */
	protected void setSpecialWeights(String pairs)
	{
		addWeights(pairs);
	}

	private void setWeight(char c, char weight)
	{
		if (m_explicit == null)
		{
			// One slot per char value, so a lookup is a plain index.
			m_explicit = new short[65536];
			m_hasExplicit = new boolean[65536];
		}
		// Weights above 0x7FFF become negative shorts and are returned as they are.
		m_explicit[c] = (short) weight;
		m_hasExplicit[c] = true;
	}

	/** Returns the parse weight of a character. */
	public short getParseWeight(char c)
	{
		if (m_hasExplicit != null && m_hasExplicit[c])
			return m_explicit[c];
		char folded = c;
		String s = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFKC);
		// NFKC may give several characters ('ﬁ' gives "fi"); then the character stays as it is.
		if (s.length() == 1)
			folded = s.charAt(0);
		s = String.valueOf(folded).toUpperCase(m_locale);
		// Upper-casing may lengthen too: 'ß' gives "SS", so 'ß' keeps its own weight.
		if (s.length() == 1)
			folded = s.charAt(0);
		return (short) folded;
	}

	/** Returns the parse weights of the characters; null for null. */
	public short[] getParseWeights(char[] chars)
	{
		if (chars == null)
			return null;
		short[] weights = new short[chars.length];
		for (int i = 0; i < chars.length; i++)
			weights[i] = getParseWeight(chars[i]);
		return weights;
	}

	public boolean isLetter(short weight)
	{
		return Character.isLetter((char) weight);
	}

	public boolean isLetterOrDigit(short weight)
	{
		return Character.isLetterOrDigit((char) weight);
	}

	/** True for a combining mark. */
	public boolean isCombiningChar(short weight)
	{
		switch (Character.getType((char) weight))
		{
			case Character.NON_SPACING_MARK:
			case Character.ENCLOSING_MARK:
			case Character.COMBINING_SPACING_MARK:
				return true;
			default:
				return false;
		}
	}
}
