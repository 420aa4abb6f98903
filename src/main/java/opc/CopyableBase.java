package opc;

/**
 * The target of a relationship and its type.
 */
public class CopyableBase
{
    private final String m_target, m_type;

    public CopyableBase(String target, String type)
    {
        // Both values are stored as given and written into the XML unchanged.
        m_target = target;
        m_type = type;
    }

    public String getTarget() { return m_target; }
    public String getType() { return m_type; }
}
