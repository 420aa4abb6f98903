/*
 * Serializes a text object or an axis label into DrawingML text markup (a:bodyPr, a:lstStyle and
 * one a:p) appended to a StringWriter. Each writeTextContainer call first stores its input in
 * source. resolveFont reads source when writeDefaultRunProps writes the paragraph's default run
 * properties, so it must be set before any paragraph is written. Run and default properties are
 * compared with the book's default font, and strike, underline and colour are written only where
 * they differ. Solid fills are delegated to the xmlWriter when it is a ShapeXmlWriter or a
 * ChartXmlWriter.
 */
package R;

import app.codec.AbstractCollection;
import app.codec.XmlCharEscaper;
import app.geometry.Font2;
import app.geometry.TextBodyStyle;
import app.geometry.MFText;
import app.geometry.TextRuns;
import chart.AxisLabelStyle;

import java.io.StringWriter;

public class DrawingTextWriter
{

    public DrawingTextWriter(DataPointInfo datapointinfo, Object obj)
    {
        book = datapointinfo;
        xmlWriter = obj;
    }

    /**
     * Wraps the output in xdr:txBody. Fonts come from the given text object.
     */
    public void writeTextContainer(MFText textobject, StringWriter stringwriter)
    {
        // Stored first because writeDefaultRunProps takes its font from source, here font 0 of
        // this text object.
        source = textobject;
        stringwriter.write("<xdr:txBody>");
        writeBodyProps(textobject.getStyle(), stringwriter);
        writeListStyle(textobject, stringwriter);
        writeParagraphs(textobject, stringwriter);
        stringwriter.write("</xdr:txBody>");
    }

    /**
     * Sets source to the axis label, so font lookups here read it. No txBody wrapper is written.
     */
    public void writeTextContainer(AxisLabelStyle axislabelstyle, StringWriter stringwriter)
    {
        source = axislabelstyle;
        // A temporary MFText lets the shared paragraph code run: it carries the label text, if
        // any, and a copy of the label's text style, while source stays the label so defRPr uses
        // the label's font.
        MFText textobject = new MFText();
        String text = axislabelstyle.getText();
        if (text != null)
            textobject.getCharBuffer().append(text);
        textobject.getStyle().copy(axislabelstyle.getTextStyle(), null);
        writeBodyProps(axislabelstyle.getTextStyle(), stringwriter);
        writeListStyle(textobject, stringwriter);
        writeParagraphs(textobject, stringwriter);
    }

    private void writeColor(int i, StringWriter stringwriter)
    {
        // The two checks are independent; an xmlWriter of neither type writes no fill, leaving the
        // colour out.
        if (xmlWriter instanceof ShapeXmlWriter)
            ((ShapeXmlWriter)xmlWriter).writeSolidFill(i, stringwriter);
        if (xmlWriter instanceof ChartXmlWriter)
            ((ChartXmlWriter)xmlWriter).writeSolidFill(i, stringwriter);
    }

    private Font2 resolveFont()
    {
        Font2 font = null;
        // Any other source type, or null, yields null, and then no a:defRPr is written.
        if (source instanceof AxisLabelStyle)
            return ((AxisLabelStyle)source).getFont();
        if (source instanceof MFText)
            font = ((MFText)source).getFont(0);
        return font;
    }

    private void writeBodyProps(TextBodyStyle textbodystyle, StringWriter stringwriter)
    {
        stringwriter.write("<a:bodyPr");
        // Attributes appear only for settings that are not automatic, so a fully automatic style
        // yields an empty a:bodyPr element.
        if (!textbodystyle.isVerticalAlignmentAuto())
            stringwriter.write(" anchor=\"" + verticalAnchorName(textbodystyle.getVerticalAlignment()) + "\"");
        if (!textbodystyle.isOrientationAuto())
        {
            // the rotation is written the same way for every orientation type
            textbodystyle.getOrientationType();
            // The orientation value is scaled by angleScale, truncated and negated: a value of 45
            // is written as rot="-2700000".
            stringwriter.write(" rot=\"" + -(int)(textbodystyle.getOrientationValue() * angleScale) + "\"");
        }
        stringwriter.write(">");
        stringwriter.write("</a:bodyPr>");
    }

    private String verticalAnchorName(int i)
    {
        switch (i)
        {
            case 0:
                return "t";

            case 1:
                return "ctr";

            case 2:
                return "b";

            case 3:
                return "just";

            case 4:
                return "dist";
        }
        return null;
    }

    private void writeListStyle(MFText textobject, StringWriter stringwriter)
    {
        stringwriter.write("<a:lstStyle/>");
    }

    private void writeParagraphs(MFText textobject, StringWriter stringwriter)
    {
        // A null or empty text becomes an empty string, so one a:p is still written, holding only
        // its a:pPr.
        String s = textobject.getText();
        if (AbstractCollection.isNullOrEmpty(s, false))
            s = "";
        writeParagraph(s, textobject, stringwriter);
    }

    private void writeParagraph(String s, MFText textobject, StringWriter stringwriter)
    {
        // The book's default font is the baseline that each run's font is compared against.
        Font2 font = book.getDefaultFont();
        stringwriter.write("<a:p>");
        writeParagraphProps(textobject, stringwriter);
        TextBodyStyle textbodystyle = textobject.getStyle();
        if (AbstractCollection.isNotNullOrEmpty(s, false))
        {
            TextRuns textruns = textobject.getRuns();
            if (textruns != null && textruns.getNumFonts() > 0)
            {
                int i = textruns.getNumFonts();
                for (int j = 0; j < i; j++)
                {
                    // Run j covers the text from its start up to the next run's start, and the
                    // last run goes to the end; for "Hello world" with starts 0 and 6 the runs are
                    // "Hello " and "world".
                    int k = textruns.getStart(j);
                    String runText;
                    if (j == i - 1)
                        runText = s.substring(k);
                    else
                        runText = s.substring(k, textruns.getStart(j + 1));
                    writeRun(textobject, font, textruns.getFont(j), runText, stringwriter);
                }

            } else
            {
                // Without run information the whole string becomes one run with no a:rPr.
                writeRun(textobject, font, null, s, stringwriter);
            }
        }
        stringwriter.write("</a:p>");
    }

    private void writeParagraphProps(MFText textobject, StringWriter stringwriter)
    {
        TextBodyStyle textbodystyle = textobject.getStyle();
        stringwriter.write("<a:pPr");
        if (!textbodystyle.isHorizontalAlignmentAuto())
            stringwriter.write(" algn=\"" + horizontalAlignName(textbodystyle.getHorizontalAlignment()) + "\"");
        // Only reading order 2 adds rtl; any other value writes nothing.
        if (textbodystyle.getReadingOrder() == 2)
            stringwriter.write(" rtl=\"1\"");
        stringwriter.write(">");
        writeDefaultRunProps(textobject, stringwriter);
        stringwriter.write("</a:pPr>");
    }

    private String horizontalAlignName(int i)
    {
        switch (i)
        {
            // Codes 0 and 1 both give left alignment.
            case 0:
            case 1:
                return "l";

            case 2:
                return "ctr";

            case 3:
                return "r";

            case 5:
                return "just";

            case 7:
                return "dist";
        }
        return null;
    }

    private void writeRun(MFText textobject, Font2 font, Font2 font1, String s, StringWriter stringwriter)
    {
        stringwriter.write("<a:r>");
        // a:rPr is written only when the run has its own font that compares different from the
        // default; otherwise the run carries no properties of its own.
        if (font1 != null && font1.compare(font) != 0)
        {
            stringwriter.write("<a:rPr");
            boolean flag = font1.getBold();
            // Once a:rPr is present, bold, italic and size are always written, while strike,
            // underline and colour appear only when they differ from the default font.
            stringwriter.write(" b=\"" + (flag ? "1" : "0") + "\"");
            boolean flag1 = font1.getItalic();
            stringwriter.write(" i=\"" + (flag1 ? "1" : "0") + "\"");
            boolean flag2 = font1.getStrikeout();
            if (flag2 != font.getStrikeout())
                stringwriter.write(" strike=\"" + (flag2 ? "sngStrike" : "noStrike") + "\"");
            int i = font1.getHeight();
            // height is in twips, sz in hundredths of a point
            int j = (int)(((double)i / 20D) * 100D);
            stringwriter.write(" sz=\"" + (short)j + "\"");
            boolean flag3 = font1.getUnderline();
            if (flag3 != font.getUnderline())
                stringwriter.write(" u=\"" + (flag3 ? "sng" : "none") + "\"");
            stringwriter.write(">");
            if (font1.getColor().getIndex() != font.getColor().getIndex())
                writeColor(font1.getColor().getIndex(), stringwriter);
            writeTypeface("a:latin", font1, stringwriter);
            writeTypeface("a:ea", font1, stringwriter);
            writeTypeface("a:cs", font1, stringwriter);
            stringwriter.write("</a:rPr>");
        }
        // Run text goes through XmlCharEscaper so that markup characters in it stay element
        // content.
        stringwriter.write("<a:t>" + XmlCharEscaper.escapeString(s) + "</a:t>");
        stringwriter.write("</a:r>");
    }

    private void writeTypeface(String s, Font2 font, StringWriter stringwriter)
    {
        stringwriter.write("<" + s);
        stringwriter.write(" typeface=\"" + font.getName() + "\"");
        int i = font.getCharSet();
        // Charset is written only for values 0, 1 and 2; any other charset is left out.
        if (i == 0 || i == 1 || i == 2)
            stringwriter.write(" charset=\"" + i + "\"");
        stringwriter.write(" />");
    }

    private void writeDefaultRunProps(MFText textobject, StringWriter stringwriter)
    {
        Font2 font = resolveFont();
        Font2 font1 = book.getDefaultFont();
        if (font != null)
        {
            stringwriter.write("<a:defRPr");
            boolean flag = font.getBold();
            stringwriter.write(" b=\"" + (flag ? "1" : "0") + "\"");
            boolean flag1 = font.getItalic();
            stringwriter.write(" i=\"" + (flag1 ? "1" : "0") + "\"");
            boolean flag2 = font.getStrikeout();
            if (flag2 != font1.getStrikeout())
                stringwriter.write(" strike=\"" + (flag2 ? "sngStrike" : "noStrike") + "\"");
            int i = font.getHeight();
            // Same conversion as in writeRun: a height of 220 gives 220 / 20 * 100 = 1100.
            int j = (int)(((double)i / 20D) * 100D);
            stringwriter.write(" sz=\"" + (short)j + "\"");
            boolean flag3 = font.getUnderline();
            if (flag3 != font1.getUnderline())
                stringwriter.write(" u=\"" + (flag3 ? "sng" : "none") + "\"");
            stringwriter.write(">");
            // Color is written only when it differs from the book default font's (the automatic
            // colour), which a reader keeps for a text without one.
            if (font.getColor().getIndex() != font1.getColor().getIndex())
                writeColor(font.getColor().getIndex(), stringwriter);
            writeTypeface("a:latin", font, stringwriter);
            writeTypeface("a:ea", font, stringwriter);
            writeTypeface("a:cs", font, stringwriter);
            stringwriter.write("</a:defRPr>");
        }
    }

    DataPointInfo book;
    /**
     * Set by each writeTextContainer call and read by resolveFont; holds an MFText or an
     * AxisLabelStyle.
     */
    Object source;
    Object xmlWriter;
    /**
     * Multiplier applied to the orientation value before it is negated and written as rot.
     */
    protected static double  angleScale  = 60000D;
}
