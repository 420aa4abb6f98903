/*
 * Records one external book and sheet reference, along with a growable list of external name
 * indexes.
 */
package R;

import app.codec.IndexSlot;

public class ExternalBookInfo extends IndexSlot
{
	public int m_nSupSheet;
	public int m_nSupBook;
	public String m_bookName;
	public String m_sheetName;
	public short m_eType;
	public short[] m_extNameIndex;
	public int m_nExtNames;

	public void newExtName()
	{
		// With the initial 16 slots, the sixteenth call brings the count to 16 and doubles the
		// array to 32, copying all 16 old entries.
		if (++m_nExtNames >= m_extNameIndex.length)
		{
			short[] tmp = new short[m_extNameIndex.length << 1];

			System.arraycopy(m_extNameIndex, 0, tmp, 0, m_nExtNames);
			m_extNameIndex = tmp;
		}
	}

	ExternalBookInfo()
	{
		m_bookName = "";
		m_sheetName = "";
		m_extNameIndex = new short[16];
		m_nExtNames = 0;
	}
}
