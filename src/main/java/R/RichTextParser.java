/*
 * Reads DrawingML rich text (a:bodyPr, a:defPPr and a:p elements) into an MFText. It sets body
 * orientation and alignment, paragraph alignment and reading order, and appends each run's text
 * with a font registered on the book. Fonts start as copies of the book's default font and take
 * bold, italic, strike, size, underline, colour and face from run property elements. Paragraph
 * properties from a:pPr are applied only for the first paragraph that has them, and the flags are
 * reset after each parse. The AxisLabelStyle overload parses into a copy of the label's style and
 * copies the result back.
 */
package R;

import app.geometry.Font2;
import app.geometry.FontPosition;
import app.geometry.Fill;
import app.geometry.StyledText;
import app.geometry.TextBodyStyle;
import app.geometry.MFText;
import app.geometry.TextRuns;
import chart.AxisLabelStyle;
import ooxml.opc.XmlHelper;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RichTextParser
{
	DataPointInfo book;

	/**
	 * Set only by the AxisLabelStyle overload and never cleared, so later calls on this parser
	 * also hand each a:defPPr run font to the same label.
	 */
	AxisLabelStyle labelStyle;
	/**
	 * Used for colours only when it is a TextBoxParser; otherwise every font colour resolves from
	 * palette index 0.
	 */
	Object fillReader;
	
	// Flag to avoid duplicate paragraph formatting.
	private boolean paragraphPropertiesApplied;
	private boolean defaultParagraphApplied;
	private boolean bodyPropertiesApplied;

	// rotation units per degree
	protected static double rotationUnitsPerDegree = 60000;
	/**
	 * Orientation codes returned by parseVertType; only vertHorz is compared, so that horizontal
	 * text leaves the orientation untouched.
	 */
	static int vertEaVert = 0;
	static int vertHorz = 1;
	static int vertMongolianVert = 2;
	static int vertVert = 3;
	static int vertVert270 = 4;
	static int vertWordArtVert = 5;
	static int vertWordArtVertRtl = 6;

	public RichTextParser(DataPointInfo book, Object ro)
	{
		this.book = book;
		fillReader = ro;
		// Init the flags.
		paragraphPropertiesApplied = false;
		defaultParagraphApplied = false;
		bodyPropertiesApplied = false;
	}
	

	public void ParseRichText(AxisLabelStyle axLabelStyle, Element anElement)
	{
		labelStyle = axLabelStyle;
		// The label's style is copied into a fresh MFText so parsing works on a copy; the result
		// is copied back and the parsed text is appended to the label.
		MFText cloneTO = new MFText();
		cloneTO.getStyle().copy(axLabelStyle.getTextStyle(), null); // text style
		ParseRichText(cloneTO, anElement);
		TextBodyStyle copyTBS = cloneTO.getStyle();
		axLabelStyle.getTextStyle().copy(copyTBS, null); // text style
		axLabelStyle.appendText(cloneTO.getText());
	}

	public void ParseRichText(MFText richText, Element anElement)
	{
		// Defaults are parsed before paragraphs, so an a:pPr alignment or reading order overwrites
		// the one set from a:defPPr.
		applyBodyProperties(richText.getStyle(), anElement);
		parseDefaultParagraphProperties(richText, anElement);
		parseParagraphs(richText, anElement);
		
		// Reset the flags.
		paragraphPropertiesApplied = defaultParagraphApplied = bodyPropertiesApplied = false;		
	}

	private void applyBodyProperties(TextBodyStyle textBodyStyle, Element anElement)
	{

		Element bodyPropertiesNode = XmlHelper.getChildNodeByTagName(anElement, "a:bodyPr");
		if (bodyPropertiesNode != null)
		{
			if (XmlHelper.hasAttribute(bodyPropertiesNode, "anchor"))
			{
				/* b (Bottom), ctr (Center) , just (Justified), dist (Distributed) , t (Top) */
				textBodyStyle.setVerticalAlignment(parseAnchor(XmlHelper.getAttribute(bodyPropertiesNode, "anchor")));
			}
			if (XmlHelper.hasAttribute(bodyPropertiesNode, "vert"))
			{
				/* eaVert (East Asian Vertical) , horz (Horizontal) , mongolianVert (Mongolian Vertical) , vert (Vertical), vert270 (270 Degree Vertical) , wordArtVert (WordArt Vertical), wordArtVertRtl
				 * (WordArt Vertical Right to Left) */
				int type = parseVertType(XmlHelper.getAttribute(bodyPropertiesNode, "vert"));
				// Horizontal text leaves the style's existing orientation type in place.
				if (type != vertHorz)
				{
					textBodyStyle.setOrientationType(type);
				}
			}
			if (XmlHelper.hasAttribute(bodyPropertiesNode, "rot"))
			{
				// rot counts 60000ths of a degree and is negated, so rot="5400000" gives 90,
				// stored as -90; the int cast drops any partial degree.
				textBodyStyle.setOrientationValue(-(int) (XmlHelper.getAttributeAsDouble(bodyPropertiesNode, "rot") / rotationUnitsPerDegree));
				textBodyStyle.setOrientationAuto(false);
			}

		}
	}

	private int parseVertType(String typeAttribute)
	{
		// A value matching none of the names gives 0, the same as eaVert.
		int value = 0;
		if (typeAttribute != null)
		{
			if (typeAttribute.equalsIgnoreCase("eaVert"))
			{
				value = 0;
			} else if (typeAttribute.equalsIgnoreCase("horz"))
			{
				value = 1;
			} else if (typeAttribute.equalsIgnoreCase("mongolianVert"))
			{
				value = 2;
			} else if (typeAttribute.equalsIgnoreCase("vert"))
			{
				value = 3;
			} else if (typeAttribute.equalsIgnoreCase("vert270"))
			{
				value = 4;
			} else if (typeAttribute.equalsIgnoreCase("wordArtVert"))
			{
				value = 5;
			} else if (typeAttribute.equalsIgnoreCase("wordArtVertRtl"))
			{
				value = 6;
			}

		}
		return value;
	}

	private int parseAnchor(String typeAttribute)
	{
		// Mapping: t gives 0, ctr 1, b 2, just 3, dist 4; any other value also gives 0, like t.
		int value = 0;
		if (typeAttribute != null)
		{
			if (typeAttribute.equalsIgnoreCase("b"))
			{
				value = 2;
			} else if (typeAttribute.equalsIgnoreCase("ctr"))
			{
				value = 1;
			} else if (typeAttribute.equalsIgnoreCase("just"))
			{
				value = 3;
			} else if (typeAttribute.equalsIgnoreCase("dist"))
			{
				value = 4;
			} else if (typeAttribute.equalsIgnoreCase("t"))
			{
				value = 0;
			}

		}
		return value;
	}

	private void parseDefaultParagraphProperties(MFText richText, Element anElement)
	{
		/** Note: Default paragraph properties for the text box. **/
		Element defParaPropertiesNode = XmlHelper.getChildNodeByTagName(anElement, "a:defPPr");
		if(null != defParaPropertiesNode)
			parseParagraphProperties(richText, defParaPropertiesNode);
	}

	private void parseParagraphProperties(MFText richText, Element defParaPropertiesNode)
	{
		/** Parses all attributes **/
		TextBodyStyle richTextStyle = richText.getStyle();
		if (XmlHelper.hasAttribute(defParaPropertiesNode, "algn"))
		{
			/* ctr (Center), just (Justified),justLow(Justify Low), dist (Distributed) , thaiDist(Thai Distributed), l (Left) , r (Right) */
			richTextStyle.setHorizontalAlignment(parseAlignment(XmlHelper.getAttribute(defParaPropertiesNode, "algn")));
		}

		if (XmlHelper.hasAttribute(defParaPropertiesNode, "rtl"))
		{
			/* 1(textReadingTypeLTR) or 2(textReadingTypeRTL) */
			richTextStyle.setReadingOrder(XmlHelper.getAttributeAsBoolean(defParaPropertiesNode, "rtl") ? 2 : 1);
		}
		
		/* Appends Font data */
		Element fontPropNode = null;
		// each font is a deep copy of the default font
		NodeList defRprNodesList = XmlHelper.getChildNodesByTagName(defParaPropertiesNode, "a:defRPr");
		Font2 ft;
		// Each a:defRPr starts from its own copy of the book's default font, so parsing writes to
		// the copy rather than to the default.
		Font2 clonedFont = book.getDefaultFont();
		if (defRprNodesList != null)
		{
			for (int nodeIndex = 0; nodeIndex < defRprNodesList.getLength(); nodeIndex++)
			{
				ft = new Font2(book.getGroup());
				ft.copy(clonedFont);  
				fontPropNode = (Element) defRprNodesList.item(nodeIndex);
				parseRunProperties(ft, fontPropNode);
				// Done for each a:defRPr in turn, so with several of them the label ends up
				// holding the last one's font.
				book.newFont(ft);
				if (labelStyle != null)
				{
					labelStyle.setFont(ft);
				}
			}

		}
	}

	private int parseAlignment(String alignAttribute)
	{
		// Mapping: l gives 0, ctr 2, r 3, just or justLow 5, dist or thaiDist 7; an unknown value
		// gives 0.
		int value = 0;
		if (alignAttribute != null)
		{
			if (alignAttribute.equalsIgnoreCase("ctr"))
			{
				value = 2;
			} else if (alignAttribute.equalsIgnoreCase("just") || alignAttribute.equalsIgnoreCase("justLow"))
			{
				value = 5;
			} else if (alignAttribute.equalsIgnoreCase("dist") || alignAttribute.equalsIgnoreCase("thaiDist"))
			{
				value = 7;
			} else if (alignAttribute.equalsIgnoreCase("dist"))
			{
				value = 4;
			} else if (alignAttribute.equalsIgnoreCase("l"))
			{
				value = 0;
			} else if (alignAttribute.equalsIgnoreCase("r"))
			{
				value = 3;
			}
		}
		return value;
	}

	private void parseParagraphs(MFText richText, Element anElement)
	{
		NodeList paragraphNodeList = XmlHelper.getChildNodesByTagName(anElement, "a:p");
		if (paragraphNodeList != null)
		{
			for (int paraIndex = 0; paraIndex < paragraphNodeList.getLength(); paraIndex++)
			{
				Element paragraph = (Element) paragraphNodeList.item(paraIndex);
				if (paragraph == null)
				{
					// A null item ends the whole parse, leaving any later paragraphs unread.
					return; /* anamalous */
				}

				TextRuns textRuns = null;
				int index = 0;

				String dataBuffer = richText.getText();
				/* Line break handling */
				StyledText charBuffer = new StyledText();
				textRuns = new TextRuns();
				// When the MFText already has text, runs continue in its existing buffer and a
				// newline separates this paragraph; otherwise a fresh buffer and run list start.
				if (dataBuffer != null && dataBuffer.length() != 0)
				{
					charBuffer = richText.getCharBuffer();
					textRuns = charBuffer.m_textRuns;
					charBuffer.append("\n");
				}

				/* paragraph properties */
				Element paragraphPropNode = XmlHelper.getChildNodeByTagName(paragraph, "a:pPr");
				if (paragraphPropNode != null)
				{
					// Only the first a:pPr met during a call is applied; later paragraphs'
					// properties are ignored until ParseRichText resets the flag.
					if (paragraphPropertiesApplied==false)
					{
						parseParagraphProperties(richText, paragraphPropNode);
						paragraphPropertiesApplied = true;
					}
				}
				/* Runs */
				/** Note: Specifies the text run. Contains the actual run of text specified by this text run, and associated run properties. **/
				NodeList textRunList = XmlHelper.getChildNodesByTagName(paragraph, "a:r");
				int runLength = textRunList.getLength();
				/** Note: Rich text Run font **/
				FontPosition[] myRunFont = new FontPosition[runLength];
				for (index = 0; index < runLength; ++index)
				{
					myRunFont[index] = new FontPosition();
					// a line break (a:br) of the paragraph before the run starts a new line
					for (org.w3c.dom.Node n = textRunList.item(index).getPreviousSibling(); n != null && !"a:r".equals(n.getNodeName()); n = n.getPreviousSibling())
						if ("a:br".equals(n.getNodeName()))
							charBuffer.append("\n");
					// The walk back stops at the previous run, adding one newline per a:br, so
					// breaks between two runs land before this run's text.
					parseTextRun(charBuffer, (Element) textRunList.item(index), textRuns);
				}

				Element fontPropNode;
				NodeList defRprList = XmlHelper.getChildNodesByTagName(paragraph, "a:defRPr");
				Font2 ft;
				Font2 clonedFont = book.getDefaultFont(); 
				if (defRprList != null)
				{
					// These fonts are registered on the book but attached to no run.
					for (int nodeIndex = 0; nodeIndex < defRprList.getLength(); nodeIndex++)
					{
						ft = new Font2(book.getGroup());
						ft.copy(clonedFont);  
						fontPropNode = (Element) defRprList.item(nodeIndex);
						parseRunProperties(ft, fontPropNode);
						book.newFont(ft);
					}

				}

				// The buffer and runs are written back even when the existing buffer was reused,
				// so a fresh buffer replaces an empty text.
				charBuffer.m_textRuns = textRuns;
				richText.setCharBuffer(charBuffer);
				richText.setRuns(textRuns);
			}
		}
	}

	private void parseRunProperties(Font2 extractedFont, Element fontPropNode)
	{
		/* Run Font Properties */
		// font Bold
		if (XmlHelper.hasAttribute(fontPropNode, ("b")))
		{
			extractedFont.m_bBold = XmlHelper.getAttributeAsBoolean(fontPropNode, "b");
		}

		// font Italic
		if (XmlHelper.hasAttribute(fontPropNode, ("i")))
		{
			extractedFont.m_bItalic = XmlHelper.getAttributeAsBoolean(fontPropNode, "i");
		}
		if (XmlHelper.hasAttribute(fontPropNode, ("strike")))
		{
			// Any strike value other than noStrike, compared ignoring case, turns strikeout on.
			extractedFont.m_bStrikeout = !XmlHelper.getAttribute(fontPropNode, "strike").equalsIgnoreCase("noStrike");
		}
		if (XmlHelper.hasAttribute(fontPropNode, ("sz")))
		{
			// sz is in hundredths of a point and is stored as points times 20, so sz="1100" gives
			// 11.0 × 20 = 220.
			extractedFont.setSize((short) ((XmlHelper.getAttributeAsInt(fontPropNode, "sz") / 100.0) * 20));
		}
		if (XmlHelper.hasAttribute(fontPropNode, ("u")))
		{
			// Likewise, any u value other than none turns underline on.
			extractedFont.m_bUnderline = !XmlHelper.getAttribute(fontPropNode, "u").equalsIgnoreCase("none");
		}
		/* Run Font Color */
		Element rFontColor = XmlHelper.getChildNodeByTagName(fontPropNode, "a:solidFill");
		if (rFontColor != null)
		{
			parseFontColor(extractedFont, rFontColor);
		}

		/* Run Font Name */
		Element fontName;
		// latin, ea and cs are read in turn, so a later one that is present overrides the name and
		// charset set by an earlier one.
		fontName = XmlHelper.getChildNodeByTagName(fontPropNode, "a:latin");
		if (fontName != null)
		{
			parseFontName(extractedFont, fontName);
		}
		fontName = XmlHelper.getChildNodeByTagName(fontPropNode, "a:ea");
		if (fontName != null)
		{
			parseFontName(extractedFont, fontName);
		}
		fontName = XmlHelper.getChildNodeByTagName(fontPropNode, "a:cs");
		if (fontName != null)
		{
			parseFontName(extractedFont, fontName);
		}

	}

	private void parseFontColor(Font2 extractedFont, Element rFontColor)
	{
		int solidFillColorIndex = 0;
		if (fillReader instanceof TextBoxParser)
		{
			solidFillColorIndex = ((TextBoxParser) fillReader).readSolidFill(rFontColor);
		}
		// Index 0 is used when fillReader is not a TextBoxParser.
		extractedFont.setColor(new Fill(book.getPalette().asPaletteIndex(solidFillColorIndex)));
	}

	private void parseFontName(Font2 extractedFont, Element fontName)
	{
		if (XmlHelper.hasAttribute(fontName, ("typeface")))
		{
			extractedFont.setFontName(XmlHelper.getAttribute(fontName, "typeface"));
		}
		if (XmlHelper.hasAttribute(fontName, ("charset")))
		{
			extractedFont.setCharSet(XmlHelper.getAttributeAsInt(fontName, "charset"));
		}

	}

	private void parseTextRun(StyledText textBuffer, Element textRunNode, TextRuns textRuns)
	{

		// Captured before the text is appended, so the run's font starts at the run's first
		// character.
		int index = textBuffer.getLength();
		Element textNode = XmlHelper.getChildNodeByTagName(textRunNode, "a:t");
		if (textNode != null)
		{
			textBuffer.append(XmlHelper.getValue(textNode));
		}

		Element fontPropertiesNode = XmlHelper.getChildNodeByTagName(textRunNode, "a:rPr");
		Font2 clonedFont, usedFont;
		/* text runs hold the font array, so the font is deep cloned */
		clonedFont = book.getDefaultFont();
		Font2 newFont = new Font2(book.getGroup());
		newFont.copy(clonedFont); // deep copy
		if (fontPropertiesNode != null)
		{
			parseRunProperties(newFont, fontPropertiesNode);
		}
		// The run list stores the font returned by newFont, not newFont itself.
		usedFont = book.newFont(newFont);
		// The first run's font becomes the base font of an empty run list; later ones are added at
		// their start offsets.
		if (textRuns.getNumFonts() == 0)
		{
			textRuns.setFont(usedFont);
		} else
		{
			textRuns.addFont(usedFont, index);
		}
	}

}
