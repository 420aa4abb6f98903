package R;

import java.awt.Color;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The colour scheme of a book's theme part (a:clrScheme), as the theme colour indexes of
 * SpreadsheetML count it: 0 light 1, 1 dark 1, 2 light 2, 3 dark 2, then accents 1 to 6,
 * hyperlink and followed hyperlink.
 */
public class Theme
{
	/**
	 * The order is the theme colour index, and TextBoxParser relies on the same first twelve
	 * names.
	 */
	private static final String[] s_schemeNames = { "lt1", "dk1", "lt2", "dk2", "accent1", "accent2",
		"accent3", "accent4", "accent5", "accent6", "hlink", "folHlink" };

	private final Color[] m_colors = new Color[s_schemeNames.length];

	/** Reads the colours of the scheme under the theme's root element (a:theme). */
	public Theme(Element root)
	{
		Element elements = DomReadDirector.child(root, "themeElements");
		Element scheme = elements != null ? DomReadDirector.child(elements, "clrScheme") : null;
		if (scheme == null)
			return;
		for (int i = 0; i < s_schemeNames.length; i++) {
			Element e = DomReadDirector.child(scheme, s_schemeNames[i]);
			if (e == null)
				continue;
			// When an entry has several colour children, the last srgbClr or sysClr wins. A sysClr
			// without lastClr leaves the colour null. Color(int) makes the colour opaque.
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (!(n instanceof Element))
					continue;
				Element c = (Element)n;
				if (c.getLocalName().equals("srgbClr"))
					m_colors[i] = new Color(Integer.parseInt(c.getAttribute("val"), 16));
				else if (c.getLocalName().equals("sysClr") && c.hasAttribute("lastClr"))
					m_colors[i] = new Color(Integer.parseInt(c.getAttribute("lastClr"), 16));
			}
		}
	}

	/** The colour of the theme colour index, or null when the scheme has none there. */
	public Color getColor(int index)
	{
		// An index outside 0 to 11 gives null rather than throwing.
		return index >= 0 && index < m_colors.length ? m_colors[index] : null;
	}
}
