package ooxml.opc;

/**
 * A part of a package being read, by its name (such as /xl/drawings/vmlDrawing1.vml): the part
 * whose relationships the ids met in its XML refer to.
 */
public class OpenXmlPart
{
	private final String m_name;

	public OpenXmlPart(String name)
	{
		// The name is stored as given, without any check.
		m_name = name;
	}

	public String getName()
	{
		return m_name;
	}
}
