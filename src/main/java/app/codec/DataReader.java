package app.codec;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the little-endian words and long words of a binary record stream, such as the records of
 * a drawing.
 */
public class DataReader extends DataInputStream
{
	public DataReader(InputStream in)
	{
		super(in);
	}

	/** The next two bytes as an unsigned word. */
	public int readWord() throws IOException
	{
		// DataInputStream reads big-endian; reversing gives little-endian: bytes 0x34 0x12 give
		// 0x1234.
		return Short.reverseBytes(readShort()) & 0xFFFF;
	}

	/** The next four bytes as a 32-bit value. */
	public int readDWord() throws IOException
	{
		// May be negative; mask with 0xFFFFFFFFL for the unsigned value.
		return Integer.reverseBytes(readInt());
	}
}
