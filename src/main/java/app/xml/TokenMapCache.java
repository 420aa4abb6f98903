/*
 * Hands out one EnumTokenMap per enum class, namespace context and unqualified-name flag, building
 * each on first request. The entries sit in a static MirrorableMap shared by every Cache, so any
 * TokenMapCache sees maps built by the others. Each Cache reads through its own mirror view, which
 * answers repeat lookups from a local snapshot; only a miss takes the shared lock in getOrCreate.
 */
package app.xml;

import enumadapter.EnumAdapterFactory;

import java.util.HashMap;
import java.util.Map;

class TokenMapCache
{

    TokenMapCache(EnumAdapterFactory adapters)
    {
        cache = new Cache();
        this.adapters = adapters;
    }

    EnumTokenMap getTokenMap(Class enumClass, NamespaceContext namespaceContext, boolean unqualifiedAllowed)
    {
        // Keys compare the class and context by identity, so an equal but distinct
        // NamespaceContext gets its own map.
        Key key = (new Key()).init(enumClass, namespaceContext);
        key.unqualifiedAllowed = unqualifiedAllowed;
        EnumTokenMap tokenMap = cache.lookup(key);
        // The unqualifiedAllowed flag is part of the key, so each flag value gets its own map
        // for a class and context.
        if(tokenMap == null) {
            tokenMap = cache.getOrCreate(key, enumClass, namespaceContext, adapters, unqualifiedAllowed);
        }
        return tokenMap;
    }

    private final Cache cache;
    private final EnumAdapterFactory adapters;

    private static final class Cache
    {

        EnumTokenMap getOrCreate(Key key, Class enumClass, NamespaceContext namespaceContext, EnumAdapterFactory factory, boolean unqualifiedAllowed)
        {
            // This is the lock BackingMap's own methods use, so the view's calls made inside it
            // re-enter the same monitor.
            synchronized(mirror.getMutex()) {
                // Check and put are done under the lock, so only one thread builds a map for a
                // key; replacing an entry is refused.
                if(view.containsKey(key)) {
                    return lookup(key);
                }
                EnumTokenMap result = new EnumTokenMap(enumClass, namespaceContext, factory, unqualifiedAllowed);
                view.put(key, result);
                return result;
            }
        }

        EnumTokenMap lookup(Key key)
        {
            return (EnumTokenMap)view.get(key);
        }

        /**
         * createMap gives a HashMap, both for the shared map and for each mirror's snapshot.
         */
        private static MirrorableMap mirror = new MirrorableMap() {
            protected Map createMap() {
                return new HashMap();
            }
        };
        Map view;


        Cache()
        {
            view = mirror.createMirror();
        }
    }

    // Identity-based key of an enum class and a namespace context.
    private static final class Key
    {

        Key init(Class enumClass, NamespaceContext namespaceContext)
        {
            type = enumClass;
            this.namespaceContext = namespaceContext;
            // The flag is not part of the hash, so the two flag variants of a pair share a bucket
            // and are told apart by equals.
            hash = System.identityHashCode(type) ^ System.identityHashCode(this.namespaceContext);
            return this;
        }

        public int hashCode()
        {
            return hash;
        }

        public boolean equals(Object other)
        {
            if(!(other instanceof Key)) {
                return false;
            } else {
                Key key = (Key)other;
                return type == key.type && namespaceContext == key.namespaceContext
                    && unqualifiedAllowed == key.unqualifiedAllowed;
            }
        }

        private Class type;
        private NamespaceContext namespaceContext;
        private boolean unqualifiedAllowed;
        private int hash;
    }

}
