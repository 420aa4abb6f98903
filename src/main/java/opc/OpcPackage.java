package opc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ooxml.opc.ZipPackageWriter;

/**
 * A package being written: parts made by CreatePart gather their bytes and go into the zip
 * package when the writer flushes them (putParts).
 */
public class OpcPackage
{
    private final List m_parts = new ArrayList();

    /** One part: its name, content type and the bytes written to it. */
    public static class Part extends ByteArrayOutputStream
    {
        final String m_name, m_contentType;

        Part(String name, String contentType)
        {
            m_name = name;
            m_contentType = contentType;
        }
    }

    /** Makes a part of that path (e.g. xl/pivotCache/pivotCacheRecords1.xml) and content type. */
    public Part CreatePart(String path, String contentType)
    {
        // The leading '/' is added, so "xl/a.xml" and "/xl/a.xml" name the same part.
        Part part = new Part(path.startsWith("/") ? path : "/" + path, contentType);
        m_parts.add(part);
        return part;
    }

    /** Puts the parts made so far into the zip package. */
    public void putParts(ZipPackageWriter pkg) throws IOException
    {
        for (int i = 0; i < m_parts.size(); i++) {
            Part part = (Part) m_parts.get(i);
            // The bytes are taken now, so writes made after CreatePart still count.
            pkg.putPart(part.m_name, part.m_contentType, part.toByteArray());
        }
        // The list is cleared so that a second putParts does not put the same parts again.
        m_parts.clear();
    }
}
