package book;

/**
 * A reference to a pivot table by its name (as the table part names it).
 */
public class PivotRef
{
    private final String m_name;

    public PivotRef(String name)
    {
        // The name is kept as given, with no check for null or empty.
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }
}
