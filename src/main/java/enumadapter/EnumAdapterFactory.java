/*
 * Hands out one EnumAdapter per enum class through a per-instance mirror of a single static
 * MirrorableMap keyed by Class identity. Its loadMissing builds a new EnumAdapter for a class that
 * is not yet present.
 */
package enumadapter;

import java.util.IdentityHashMap;
import java.util.Map;

import app.xml.MirrorableMap;

public class EnumAdapterFactory
{
    private static final MirrorableMap enumAdapterFactory =
        new MirrorableMap()
        {
            protected Map createMap()
            {
                return new IdentityHashMap();
            }

            protected EnumAdapter newClassAdapter(Class key)
            {
                return new EnumAdapter(key);
            }

            protected Object loadMissing(Object key)
            {
                return newClassAdapter((Class) key);
            }
        };
    private final Map mirror;

    public EnumAdapterFactory()
    {
        mirror = EnumAdapterFactory.enumAdapterFactory.createMirror();
    }

    public EnumAdapter getClassAdapter(Class cls)
    {
        return (EnumAdapter) mirror.get(cls);
    }

    /**
     * Resolves in two steps: construction errors surface as EnumAdapterException, unknown names as
     * NotPublishedException.
     */
    public EnumConstantAdapter getAdapter(Class enumClass, String name)
    {
        return getClassAdapter(enumClass).getEnumAdapter(name);
    }
}
