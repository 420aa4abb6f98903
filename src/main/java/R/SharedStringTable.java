package R;

import app.codec.XmlCharEscaper;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The shared-strings part of a package being written: each distinct text once, in the order met;
 * cells refer to a text by its index.
 */
class SharedStringTable
{
	private final HashMap m_indexes = new HashMap();
	private final ArrayList m_strings = new ArrayList();
	private int m_nCount;

	/** The index of text in the table, adding it when it is new. */
	int add(String text)
	{
		m_nCount++;
		Integer index = (Integer)m_indexes.get(text);
		if (index == null) {
			index = Integer.valueOf(m_strings.size());
			m_indexes.put(text, index);
			m_strings.add(text);
		}
		return index.intValue();
	}

	int size()
	{
		return m_strings.size();
	}

	/** The sst part: count is the number of references, uniqueCount the number of texts. */
	String toXml()
	{
		StringWriter sw = new StringWriter();
		sw.write(WorkbookXmlWriter.kXmlHeader);
		sw.write("<sst xmlns=\"" + ReadDirector.spreadsheetmlNamespace + "\" count=\"" + m_nCount
			+ "\" uniqueCount=\"" + m_strings.size() + "\">");
		for (int i = 0; i < m_strings.size(); i++) {
			String s = (String)m_strings.get(i);
			boolean preserve = s.length() > 0 && (Character.isWhitespace(s.charAt(0)) || Character.isWhitespace(s.charAt(s.length() - 1)));
			sw.write(preserve ? "<si><t xml:space=\"preserve\">" : "<si><t>");
			sw.write(XmlCharEscaper.escapeString(s));
			sw.write("</t></si>");
		}
		sw.write("</sst>");
		return sw.toString();
	}
}
