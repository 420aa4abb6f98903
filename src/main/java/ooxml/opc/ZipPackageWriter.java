package ooxml.opc;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes an OPC zip package: each part as a zip item, then the [Content_Types].xml part that
 * names the content type of every part written.
 */
public final class ZipPackageWriter {

    private final ZipOutputStream zipStream;
    private final ArrayList overrides = new ArrayList();

    public ZipPackageWriter(OutputStream out) {
        zipStream = new ZipOutputStream(out);
    }

    /**
     * Writes a part. A part name ending in ".rels" takes the relationships content type from the
     * Default entry, so contentType may then be null.
     */
    public void putPart(String partName, String contentType, byte[] data) throws IOException {
        PartName pn = PartNameFactory.createPartName(partName);
        // The zip item name drops the leading '/', so "/xl/workbook.xml" is stored as
        // "xl/workbook.xml". An item name put twice fails here with a ZipException.
        zipStream.putNextEntry(new ZipEntry(pn.getName().substring(1)));
        zipStream.write(data);
        zipStream.closeEntry();
        // Without a content type the part gets no Override, so it relies on a Default; only the
        // rels and xml extensions have one.
        if (contentType != null)
            overrides.add(new String[] { pn.getName(), contentType });
    }

    /** Writes an XML part in UTF-8. */
    public void putPart(String partName, String contentType, String xml) throws IOException {
        putPart(partName, contentType, xml.getBytes("UTF-8"));
    }

    /** Writes the content types part and ends the zip stream (the output stays open). */
    public void finish() throws IOException {
        // This must come after every putPart, since it lists the overrides gathered so far.
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
        sb.append("<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">");
        sb.append("<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>");
        sb.append("<Default Extension=\"xml\" ContentType=\"application/xml\"/>");
        for (int i = 0; i < overrides.size(); i++) {
            String[] o = (String[]) overrides.get(i);
            sb.append("<Override PartName=\"").append(o[0]).append("\" ContentType=\"").append(o[1]).append("\"/>");
        }
        sb.append("</Types>");
        zipStream.putNextEntry(new ZipEntry("[Content_Types].xml"));
        zipStream.write(sb.toString().getBytes("UTF-8"));
        zipStream.closeEntry();
        // finish, unlike close, leaves the underlying stream open.
        zipStream.finish();
    }
}
