/*
 * Holds one enum constant with its optional published ordinal and name, which EnumAdapter sets
 * while it is being constructed.
 */
package enumadapter;

import net.sf.retrotranslator.runtime.java.lang.Enum_;
import net.sf.retrotranslator.runtime.java.lang._Integer;

public final class EnumConstantAdapter
{
    private final Enum_ enumValue;
    /**
     * Null means no published ordinal.
     */
    private Integer intValue;
    private String name;

    EnumConstantAdapter(Enum_ enumValue)
    {
        this.enumValue = enumValue;
        intValue = null;
        // The name defaults to the constant's own name until it is renamed or cleared.
        name = enumValue.name();
    }

    void setPublishedOrdinal(int i)
    {
        intValue = _Integer.valueOf(i);
    }

    void setPublishedName(String n)
    {
        name = n;
    }

    void clearPublishedName()
    {
        name = null;
    }

    public Enum_ getEnumValue()
    {
        return enumValue;
    }

    public boolean hasPublishedOrdinal()
    {
        return intValue != null;
    }

    /**
     * Throws NotPublishedException when no ordinal was set; callers check hasPublishedOrdinal
     * first, and getPublishedName follows the same rule.
     */
    public int getPublishedOrdinal()
    {
        if (intValue == null)
        {
            throw new NotPublishedException("No published ordinal");
        }

        return intValue.intValue();
    }

    public boolean hasPublishedName()
    {
        return name != null;
    }

    public String getPublishedName()
    {
        if (name == null)
        {
            throw new NotPublishedException("No published name");
        }

        return name;
    }
}
