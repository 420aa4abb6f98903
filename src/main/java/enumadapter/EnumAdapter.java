/*
 * Builds, for one public enum class, a table of EnumConstantAdapter objects that map each constant
 * to a published ordinal and a published name taken from its annotations. The constructor does all
 * the work in a fixed order. It makes one adapter per constant, then applies a class-level
 * PublishOrdinalBase, then the per-field PublishOrdinal, PublishName and UnpublishName. Last it
 * builds the ordinal index and the name map, rejecting duplicates and conflicts with
 * EnumAdapterException. After construction the object is only read: getEnumAdapter resolves a
 * published name and getEnumAdapterConstants hands out a copy of the adapter array.
 */
package enumadapter;

import app.codec.WrappedError;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import net.sf.retrotranslator.runtime.java.lang.Enum_;
import net.sf.retrotranslator.runtime.java.lang._Class;
import net.sf.retrotranslator.runtime.java.lang._Integer;
import net.sf.retrotranslator.runtime.java.lang.reflect._Field;

public final class EnumAdapter
{
    private final Class enumClass;
    /**
     * One adapter per enum constant, indexed by the constant's ordinal, which is how the field
     * loop finds a field's adapter.
     */
    private final EnumConstantAdapter[] constantAdapters;
    /**
     * Published name to adapter; constants whose name was cleared never appear here.
     */
    private final Map adaptersByName = new HashMap();
    /**
     * Exactly one of adaptersByOrdinal and adaptersByOrdinalMap is non-null after construction,
     * chosen by how dense the published ordinals are.
     */
    private final EnumConstantAdapter[] adaptersByOrdinal;
    private final Map adaptersByOrdinalMap;
    /**
     * These class objects are looked up on first use and then reused by every later instance.
     */
    static Class classPublishName;
    static Class classEnumConstantAdapter;
    static Class classUnpublishName;
    static Class classPublishOrdinalBase;
    static Class classPublishOrdinal;

    /**
     * Creates an EnumConstantAdapter array of the given length through reflection, caching the
     * component class in a static field.
     */
    private EnumConstantAdapter[] newAdapterArray(int length)
    {
        Class arrayComponent = EnumAdapter.classEnumConstantAdapter;

        if (null == arrayComponent)
        {
            arrayComponent = new EnumConstantAdapter[0].getClass().getComponentType();
            EnumAdapter.classEnumConstantAdapter = arrayComponent;
        }

        return (EnumConstantAdapter[]) Array.newInstance(arrayComponent, length);
    }

    /**
     * Reads a static enum constant field, so the receiver is null; an access failure is rethrown
     * as WrappedError.
     */
    private Enum_ readEnumConstant(Field field)
    {
        try
        {
            return (Enum_) field.get(null);
        }
        catch (IllegalAccessException x)
        {
            throw new WrappedError(x);
        }
    }

    EnumAdapter(Class enumClass)
    {
        Enum_[] enumConstants = (Enum_[]) _Class.getEnumConstants(enumClass);

        this.enumClass = enumClass;
        constantAdapters = newAdapterArray(enumConstants.length);

        // Adapter i wraps constant i of getEnumConstants, so constantAdapters can later be indexed
        // by enumValue.ordinal().
        for (int i = 0; i < enumConstants.length; i++)
        {
            Enum_ enumValue = enumConstants[i];

            constantAdapters[i] = new EnumConstantAdapter(enumValue);
        }

        // Max below min marks that no ordinal is published yet; min starts at 0, so without a base
        // the range always reaches down to 0, e.g. lone ordinals 5 and 7 give the range 0..7.
        int minOrdinal = 0;
        int maxOrdinal = -1;

        // Bit 1 is the public modifier; the check runs only after the adapters are built, but a
        // non-public enum still fails here.
        if ((enumClass.getModifiers() & 1) == 0)
        {
            throw new EnumAdapterException("enums used with the EnumAdapter framework must be public");
        }

        Class annotationClassPublishOrdinalBase = EnumAdapter.classPublishOrdinalBase;

        if (null == annotationClassPublishOrdinalBase)
        {
            annotationClassPublishOrdinalBase = new PublishOrdinalBase[0].getClass().getComponentType();
            EnumAdapter.classPublishOrdinalBase = annotationClassPublishOrdinalBase;
        }

        PublishOrdinalBase publishOrdinalBase = (PublishOrdinalBase) _Class.getAnnotation(enumClass,
                annotationClassPublishOrdinalBase);

        // A base numbers constants by declaration position, e.g. base 10 with three constants
        // gives 10, 11, 12 and the range 10..12.
        if (publishOrdinalBase != null)
        {
            int ordinalBase = publishOrdinalBase.ordinalBase();

            for (int i = 0; i < constantAdapters.length; i++)
            {
                constantAdapters[i].setPublishedOrdinal(ordinalBase + i);
            }

            minOrdinal = ordinalBase;
            maxOrdinal = ordinalBase + constantAdapters.length - 1;
        }

        Field[] declaredFields = enumClass.getDeclaredFields();

        for (int i = 0; i < declaredFields.length; i++)
        {
            Field field = declaredFields[i];

            // Only enum constant fields are processed; other declared fields are ignored.
            if (_Field.isEnumConstant(field))
            {
                Enum_ enumValue = readEnumConstant(field);
                Class annotationClassPublishOrdinal = EnumAdapter.classPublishOrdinal;

                if (null == annotationClassPublishOrdinal)
                {
                    annotationClassPublishOrdinal = new PublishOrdinal[0].getClass().getComponentType();
                    EnumAdapter.classPublishOrdinal = annotationClassPublishOrdinal;
                }

                PublishOrdinal publishOrdinal = (PublishOrdinal) _Field.getAnnotation(field, annotationClassPublishOrdinal);
                Class annotationClassPublishName = EnumAdapter.classPublishName;

                if (null == annotationClassPublishName)
                {
                    annotationClassPublishName = new PublishName[0].getClass().getComponentType();
                    EnumAdapter.classPublishName = annotationClassPublishName;
                }

                PublishName publishName = (PublishName) _Field.getAnnotation(field, annotationClassPublishName);
                Class annotationClassUnpublishName = EnumAdapter.classUnpublishName;

                if (null == annotationClassUnpublishName)
                {
                    annotationClassUnpublishName = new UnpublishName[0].getClass().getComponentType();
                    EnumAdapter.classUnpublishName = annotationClassUnpublishName;
                }

                UnpublishName unpublishName = (UnpublishName) _Field.getAnnotation(field, annotationClassUnpublishName);

                // A constant cannot both rename and hide its name.
                if ((publishName != null) && (unpublishName != null))
                {
                    throw new EnumAdapterException(new StringBuffer().append("@PublishName and @UnpublishName conflict for ").append(enumClass.getName()).append(".").append(field.getName()).toString());
                }

                // An explicit ordinal overrides any base-derived one and widens the range.
                if (publishOrdinal != null)
                {
                    int ordinal = publishOrdinal.value();

                    minOrdinal = Math.min(minOrdinal, ordinal);
                    maxOrdinal = Math.max(maxOrdinal, ordinal);
                    constantAdapters[enumValue.ordinal()].setPublishedOrdinal(ordinal);
                }

                // A published name replaces the default enum name; UnpublishName clears it so the
                // constant never enters the name map.
                if (publishName != null)
                {
                    constantAdapters[enumValue.ordinal()].setPublishedName(publishName.value());
                }
                else if (unpublishName != null)
                {
                    constantAdapters[enumValue.ordinal()].clearPublishedName();
                }
            }
        }

        // Dense, non-negative ordinals are indexed by array; anything else goes into a map.
        if (maxOrdinal < minOrdinal)
        {
            // No constant has an ordinal, so the index is an empty array.
            adaptersByOrdinal = newAdapterArray(0);
            adaptersByOrdinalMap = null;
        }
        else if ((minOrdinal >= 0) && (maxOrdinal < (constantAdapters.length * 3)))
        {
            // Array case: min is non-negative and max is under three times the constant count,
            // e.g. four constants with max 11 give a 12-slot array whose unused slots stay null.
            adaptersByOrdinal = newAdapterArray(maxOrdinal + 1);
            adaptersByOrdinalMap = null;

            EnumConstantAdapter[] adapters = constantAdapters;
            int count = adapters.length;

            for (int index = 0; index < count; index++)
            {
                EnumConstantAdapter ca = adapters[index];

                if (ca.hasPublishedOrdinal())
                {
                    int ordinal = ca.getPublishedOrdinal();

                    // A filled slot means two constants share an ordinal.
                    if (adaptersByOrdinal[ordinal] != null)
                    {
                        throw new EnumAdapterException(new StringBuffer().append("Duplicate @PublishOrdinal annotations in ").append(enumClass.getName()).append(": ").append(ordinal).toString());
                    }

                    adaptersByOrdinal[ordinal] = ca;
                }
            }
        }
        else
        {
            // Negative or sparse ordinals go into a map keyed by boxed ordinal; a non-null
            // previous value from put signals a duplicate.
            adaptersByOrdinal = null;
            adaptersByOrdinalMap = new HashMap();

            EnumConstantAdapter[] adapters = constantAdapters;
            int count = adapters.length;

            for (int index = 0; index < count; index++)
            {
                EnumConstantAdapter ca = adapters[index];

                if ((ca.hasPublishedOrdinal()) && (adaptersByOrdinalMap.put(_Integer.valueOf(ca.getPublishedOrdinal()), ca) != null))
                {
                    throw new EnumAdapterException(new StringBuffer().append("Duplicate @PublishOrdinal annotations in ").append(enumClass.getName()).append(": ").append(ca.getPublishedOrdinal()).toString());
                }
            }
        }

        // Names are indexed last, after all renames; a rename equal to another constant's default
        // name also counts as a duplicate.
        EnumConstantAdapter[] adapters = constantAdapters;
        int count = adapters.length;

        for (int index = 0; index < count; index++)
        {
            EnumConstantAdapter ca = adapters[index];

            if (ca.hasPublishedName())
            {
                if (adaptersByName.put(ca.getPublishedName(), ca) != null)
                {
                    throw new EnumAdapterException(new StringBuffer().append("Duplicate @PublishName annotations in ").append(enumClass.getName()).append(": ").append(ca.getPublishedName()).toString());
                }
            }
        }
    }

    /**
     * Returns the adapter for a published name; unknown names, renamed original names and cleared
     * names throw NotPublishedException.
     */
    public EnumConstantAdapter getEnumAdapter(String name)
    {
        EnumConstantAdapter adapter = (EnumConstantAdapter) adaptersByName.get(name);

        if (adapter == null)
        {
            throw new NotPublishedException(new StringBuffer().append("Published name not found in ").append(enumClass).append(":  ").append(name).toString());
        }

        return adapter;
    }

    public EnumConstantAdapter[] getEnumAdapterConstants()
    {
        // Returns a shallow array copy, so callers cannot replace entries in the internal array,
        // though the adapters themselves are shared.
        return this.constantAdapters.clone();
    }
}
