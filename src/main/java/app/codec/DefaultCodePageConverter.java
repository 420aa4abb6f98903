package app.codec;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/**
 * Converts between Unicode and a Windows code page with the JDK's charsets. When decoding, the
 * bytes of a character split across calls wait in pendingBytes, and conversionState holds their
 * number.
 */
public class DefaultCodePageConverter extends TextConverter
{
	private short m_codePage;
	private Charset m_charset;

	/**
	 * Returns the JDK charset of a Windows code page, or null when the JDK has none.
	 */
	public static Charset charsetFor(short codePage)
	{
		// Masked so that code pages above 32767, such as 65001, match even though the short holds
		// them as negative.
		int cp = codePage & 0xFFFF;
		switch (cp)
		{
			case 1200: return Charset.forName("UTF-16LE");
			case 1201: return Charset.forName("UTF-16BE");
			case 65001: return Charset.forName("UTF-8");
			case 20127: return Charset.forName("US-ASCII");
			case 28591: return Charset.forName("ISO-8859-1");
		}
		// The names are tried in order; the first one supported wins.
		String[] names = { "windows-" + cp, "ms" + cp, "cp" + cp, "x-windows-" + cp };
		for (int i = 0; i < names.length; i++)
		{
			try
			{
				if (Charset.isSupported(names[i]))
					return Charset.forName(names[i]);
			}
			catch (IllegalArgumentException e)
			{
				// not a legal charset name: try the next one
			}
		}
		return null;
	}

	/**
	 * @throws IllegalArgumentException when the JDK has no charset for the code page
	 */
	public void setCodePage(short codePage)
	{
		Charset charset = charsetFor(codePage);
		if (charset == null)
			throw new IllegalArgumentException("code page " + (codePage & 0xFFFF));
		m_codePage = codePage;
		m_charset = charset;
		// Pending bytes of the old code page are dropped.
		conversionState = 0;
	}

	public short getCodePage()
	{
		return m_codePage;
	}

	public boolean isSupportedCodePage(short codePage)
	{
		return charsetFor(codePage) != null;
	}

	/**
	 * Encodes length chars of text from offset into dest, from index 0; characters the code page
	 * lacks become the replacement byte. Stops when dest is full. Returns the number of bytes
	 * written.
	 */
	public int continueFromUnicode(byte[] dest, TextBuffer text, int offset, int length, byte replacement)
	{
		// A new encoder on each call keeps no state between calls; a surrogate pair split across
		// calls is replaced.
		CharsetEncoder encoder = m_charset.newEncoder();
		try
		{
			encoder.replaceWith(new byte[] { replacement });
		}
		catch (IllegalArgumentException e)
		{
			// the byte is no legal replacement here (e.g. UTF-16): keep the charset's own
		}
		encoder.onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
		ByteBuffer out = ByteBuffer.wrap(dest);
		// When dest fills up, encoding stops and the rest of the text is dropped.
		encoder.encode(CharBuffer.wrap(text.m_chars, offset, length), out, true);
		encoder.flush(out);
		return out.position();
	}

	/**
	 * Decodes length bytes of source from offset and appends the characters to text; bytes the
	 * code page does not map become the replacement char. The bytes of an unfinished character
	 * wait for the next call. Returns text.
	 */
	public TextBuffer continueToUnicode(TextBuffer text, byte[] source, int offset, int length, char replacement)
	{
		CharsetDecoder decoder = m_charset.newDecoder();
		decoder.replaceWith(String.valueOf(replacement));
		decoder.onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
		int pending = conversionState;
		// The pending bytes come first, so a character split across calls decodes whole.
		byte[] bytes = new byte[pending + length];
		System.arraycopy(pendingBytes, 0, bytes, 0, pending);
		System.arraycopy(source, offset, bytes, pending, length);
		ByteBuffer in = ByteBuffer.wrap(bytes);
		// Room for maxCharsPerByte chars per byte, so decoding does not stop for lack of space.
		CharBuffer out = CharBuffer.allocate((int) Math.ceil(bytes.length * (double) decoder.maxCharsPerByte()) + 2);
		decoder.decode(in, out, false);
		// What is left is the start of a character; more than fits in pendingBytes cannot be one.
		int left = in.remaining();
		if (left > pendingBytes.length)
		{
			// Decoded as end of input: the leftover bytes become replacement chars.
			decoder.decode(in, out, true);
			decoder.flush(out);
			left = 0;
		}
		in.get(pendingBytes, 0, left);
		conversionState = left;
		text.append(out.array(), 0, out.position());
		return text;
	}
}
