package opc;

import java.util.ArrayList;
import java.util.List;

/**
 * The relationships of a part: ids rId1, rId2... with their targets, written as a relationships
 * part.
 */
public class Relationships
{
    private final List m_ids = new ArrayList(), m_targets = new ArrayList();

    /** The id the next relationship takes. */
    public String GenerateRelationId()
    {
        // The id comes from the count: after two Adds it is "rId3". It changes only with Add, so
        // two calls in a row give the same id.
        return "rId" + (m_ids.size() + 1);
    }

    public void Add(String id, CopyableBase target)
    {
        m_ids.add(id);
        m_targets.add(target);
    }

    public int size()
    {
        return m_ids.size();
    }

    public String toXml()
    {
        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
        sb.append("<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">");
        for (int i = 0; i < m_ids.size(); i++) {
            CopyableBase t = (CopyableBase) m_targets.get(i);
            // Relationships are written in the order they were added.
            sb.append("<Relationship Id=\"" + m_ids.get(i) + "\" Type=\"" + t.getType() + "\" Target=\"" + t.getTarget() + "\"/>");
        }
        return sb.append("</Relationships>").toString();
    }
}
