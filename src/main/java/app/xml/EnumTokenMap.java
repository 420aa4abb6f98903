/*
 * Resolves a namespace URI and local name read from XML to the enum constant whose adapter
 * publishes that name. The constructor walks the adapters once and splits each published name into
 * a prefix and a local part. It turns the prefix into a URI through the given NamespaceContext and
 * files the constant under that pair. getToken then does a single hash lookup. Constants without a
 * published name can't be found.
 */
package app.xml;

import app.codec.TextBuffer;

import enumadapter.EnumAdapterFactory;
import enumadapter.EnumConstantAdapter;

import java.util.HashMap;

import net.sf.retrotranslator.runtime.java.lang.Enum_;
import net.sf.retrotranslator.runtime.java.lang._Class;

public final class EnumTokenMap
{
    private final NamespaceContext namespaceContext;
    /**
     * Filled only in the constructor; if two constants resolve to the same pair, the later one
     * wins.
     */
    private final HashMap<MapKey, Enum_> tokenMap = new HashMap<MapKey, Enum_>();

    /**
     * Indexed by enum ordinal; slots of constants without a published name stay null.
     */
    private final String[] namespaceUris;
    private final String[] prefixNames;
    private final String[] localNames;
    private final TextBuffer[] prefixBuffers;
    private final TextBuffer[] localBuffers;
    private final boolean unqualifiedAllowed;

    EnumTokenMap(Class enumClass, NamespaceContext namespaceContext, EnumAdapterFactory adapters, boolean unqualifiedAllowed)
    {
        final EnumConstantAdapter[] enumConstantAdapters = adapters.getClassAdapter(enumClass).getEnumAdapterConstants();
        final Enum_[] enumConstants = (Enum_[]) _Class.getEnumConstants(enumClass);
        this.namespaceContext = namespaceContext;
        this.namespaceUris = new String[enumConstants.length];
        this.prefixNames = new String[enumConstants.length];
        this.localNames = new String[enumConstants.length];
        this.prefixBuffers = new TextBuffer[enumConstants.length];
        this.localBuffers = new TextBuffer[enumConstants.length];
        this.unqualifiedAllowed = unqualifiedAllowed;
        for (EnumConstantAdapter constant : enumConstantAdapters) {

            if (!constant.hasPublishedName()) {
                continue;
            }

            Enum_ token = constant.getEnumValue();
            final int ordinal = token.ordinal();
            // A published name "prefix_local" is split at the first '_' after position 0.
            final String publishedName = constant.getPublishedName();
            // For example "ss_Row" gives prefix "ss" and local "Row", and "Row" gives prefix ""
            // and local "Row". "_x_y" finds '_' at index 0, so it stays whole as the local name.
            final int separatorChar = publishedName.indexOf('_');
            final String prefix = separatorChar > 0 ? publishedName.substring(0, separatorChar) : "";
            final String local = separatorChar > 0 ? publishedName.substring(separatorChar + 1) : publishedName;
            // Prefixed names, and unprefixed ones when unqualified names are not allowed, take the
            // URI of the first matching prefix. An unprefixed name finds the "" entry, which is
            // the default namespace; otherwise the namespace is "". A prefix missing from the
            // context gives index -1, and getURI throws IndexOutOfBoundsException.
            final String namespace = separatorChar > 0 || !unqualifiedAllowed ? namespaceContext.getURI(namespaceContext.findPrefix(prefix)) : "";
            final MapKey key = new MapKey(namespace, local);
            tokenMap.put(key, token);
            namespaceUris[ordinal] = namespace;
            prefixNames[ordinal] = prefix;
            localNames[ordinal] = local;
            prefixBuffers[ordinal] = new TextBuffer(prefix);
            localBuffers[ordinal] = new TextBuffer(local);
        }
    }

    public Enum_ getToken(String namespaceUri, String localName)
    {
        // A fresh key is made per call. A null URI is stored as "", matching unqualified names,
        // and a missing pair returns null.
        return tokenMap.get(new MapKey().setKey(namespaceUri, localName));
    }

    private static final class MapKey
    {
        MapKey setKey(String namespaceUri, String localName)
        {
            this.namespaceUri = namespaceUri == null ? "" : namespaceUri;
            this.localName = localName;
            hashCode = this.namespaceUri.hashCode() ^ this.localName.hashCode();
            return this;
        }

        public int hashCode()
        {
            return hashCode;
        }

        public boolean equals(Object other)
        {
            if(other == this) {
                return true;
            }
            // Unequal cached hashes are rejected cheaply before the strings are compared.
            if(other.hashCode() != hashCode || !(other instanceof MapKey)) {
                return false;
            } else {
                MapKey key = (MapKey)other;
                return localName.equals(key.localName) && namespaceUri.equals(key.namespaceUri);
            }
        }

        MapKey()
        {
        }

        MapKey(String namespaceUri, String localName)
        {
            setKey(namespaceUri, localName);
        }

        private String namespaceUri;
        private String localName;
        private int hashCode;
    }
}
