package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.codec.LocaleContext;
import app.codec.XmlCharEscaper;
import app.util.PagedByteBuffer;

import java.awt.Color;

import org.junit.Test;

public class XlsxRulesTest {
    private final ReadDirector director = ReadDirector.getReadDirector(new DataPointInfo(new LocaleContext()), new PagedByteBuffer(), 0);

    @Test
    public void themeTintsLightenAndDarkenThroughHls() {
        // accent 1 of the default theme, darker 25% and lighter 80%; white darker 5%
        assertEquals(0x366193, director.ConvertColorByTint(new Color(0x4F81BD), -0.2499).getRGB() & 0xFFFFFF);
        assertEquals(0xDCE6F1, director.ConvertColorByTint(new Color(0x4F81BD), 0.7999).getRGB() & 0xFFFFFF);
        assertEquals(0xF2F2F2, director.ConvertColorByTint(Color.white, -0.0499).getRGB() & 0xFFFFFF);

        HlsValues hls = new HlsValues();
        ReadDirector.ConvertRGBtoHLS(Color.white, hls);
        assertEquals(255, hls.dLuminance, 0);
        assertEquals(0, hls.dSaturation, 0);
        ReadDirector.ConvertRGBtoHLS(new Color(0x4F81BD), hls);
        Color back = ReadDirector.ConvertHLSToRGB(hls.dHue, hls.dLuminance, hls.dSaturation);
        assertEquals(0x4F81BD, back.getRGB() & 0xFFFFFF, 0x010101);
    }

    @Test
    public void sharedStringsKeepEachTextOnce() {
        SharedStringTable table = new SharedStringTable();
        assertEquals(0, table.add("a"));
        assertEquals(1, table.add(" b"));
        assertEquals(0, table.add("a"));
        String xml = table.toXml();
        assertTrue(xml, xml.contains("count=\"3\" uniqueCount=\"2\""));
        assertTrue(xml, xml.contains("<si><t>a</t></si><si><t xml:space=\"preserve\"> b</t></si>"));
    }

    @Test
    public void partTextIsEscapedAndReadsBack() {
        String text = "a<b & \"c\"\u0001_x0041_";
        String escaped = XmlCharEscaper.escapeString(text);
        assertEquals("a&lt;b &amp; &quot;c&quot;_x0001__x005F_x0041_", escaped);
        String decoded = escaped.replace("&lt;", "<").replace("&quot;", "\"").replace("&amp;", "&");
        assertEquals(text, XmlCharEscaper.unescapeString(decoded));
    }

    @Test
    public void conditionalFormatCodesMapBothWays() {
        for (short op = 1; op < SheetXmlWriter.s_cfOperators.length; op++)
            assertEquals(op, director.getCFOperator(SheetXmlWriter.s_cfOperators[op]));
        for (short type = 1; type < SheetXmlWriter.s_cfTypes.length; type++)
            assertEquals(type, director.getCFType(SheetXmlWriter.s_cfTypes[type]));
        assertEquals(0, director.getCFType("somethingElse"));
    }
}
