/*
 * Builds OPC packages in memory with java.util.zip and reads them back with ZipPackageReader. It
 * checks which entries count as parts, case-insensitive part lookup, and XML parsing of a part
 * through XmlHelper, including an escaped character and a byte order mark.
 */
package ooxml.opc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.w3c.dom.Element;

public class ZipPackageReaderTest {

    /**
     * Writes the entries in the order given, each name paired with the data at the same index;
     * data needs at least as many entries as names.
     */
    private static byte[] zip(String[] names, byte[][] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        for (int i = 0; i < names.length; i++) {
            zip.putNextEntry(new ZipEntry(names[i]));
            zip.write(data[i]);
            zip.closeEntry();
        }
        zip.close();
        return out.toByteArray();
    }

    @Test
    public void readsPartsAndParsesOne() throws Exception {
        String workbook = "<workbook xmlns='urn:main'><sheets><sheet name='A' sheetId='1'/></sheets>"
            + "<definedName>x_x000D_y</definedName></workbook>";
        byte[] pkg = zip(new String[] {"[Content_Types].xml", "xl/", "xl/workbook.xml", "xl/styles.xml"},
            new byte[][] {"<Types/>".getBytes("UTF-8"), new byte[0], workbook.getBytes("UTF-8"),
                "<styleSheet/>".getBytes("UTF-8")});

        ZipPackageReader reader = new ZipPackageReader(new ByteArrayInputStream(pkg));
        // the content types part and the folder item are not parts
        assertEquals(2, reader.getPartsImpl().length);
        assertNull(reader.getPartImpl(PartNameFactory.createPartName("/[Content_Types].xml")));

        // part names match without regard to ASCII case
        ZipEntry part = reader.getPartImpl(PartNameFactory.createPartName("/XL/Workbook.xml"));
        Element root = XmlHelper.parseXML(reader.getInputStream(part)).getDocumentElement();
        assertEquals("workbook", root.getLocalName());
        Element sheet = XmlHelper.getChildNodeByTagName(
            XmlHelper.getChildNodeByTagName(root, "sheets"), "sheet");
        assertEquals("A", XmlHelper.getAttribute(sheet, "name"));
        assertEquals(1, XmlHelper.getAttributeAsInt(sheet, "sheetId"));
        // The _x000D_ escape in the text comes back as a carriage return.
        assertEquals("x\ry", XmlHelper.getValue(XmlHelper.getChildNodeByTagName(root, "definedName")));
    }

    @Test
    public void parsesInTheEncodingOfTheByteOrderMark() throws Exception {
        byte[] text = "<t>caf\u00e9</t>".getBytes("UTF-16LE");
        byte[] part = new byte[text.length + 2];
        // FF FE is the UTF-16 little-endian byte order mark; with no XML declaration, the parser
        // finds the encoding from it alone.
        part[0] = (byte) 0xFF;
        part[1] = (byte) 0xFE;
        System.arraycopy(text, 0, part, 2, text.length);
        Element t = XmlHelper.parseXML(new ByteArrayInputStream(part)).getDocumentElement();
        assertEquals("caf\u00e9", XmlHelper.getValue(t));
    }
}
