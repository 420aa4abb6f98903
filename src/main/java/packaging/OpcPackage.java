package packaging;

import java.io.IOException;
import java.io.InputStream;

import ooxml.opc.CopyableObject;
import ooxml.opc.PartNameFactory;

import java.util.zip.ZipEntry;

/**
 * The parts of a package being read, by their names.
 */
public class OpcPackage
{
	private final CopyableObject m_parts;

	public OpcPackage(CopyableObject parts)
	{
		m_parts = parts;
	}

	/** The bytes of the part (an absolute part name); IOException when the package has none. */
	public InputStream GetPart(String partName) throws IOException
	{
		// createPartName throws IllegalArgumentException for a malformed name; the lookup ignores
		// ASCII case.
		ZipEntry entry = m_parts.getPart(PartNameFactory.createPartName(partName));
		if (entry == null)
			throw new IOException("missing part " + partName);
		return m_parts.getInputStream(entry);
	}
}
