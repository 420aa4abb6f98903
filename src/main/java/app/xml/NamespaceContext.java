/*
 * Ordered list of prefix and URI pairs used to turn XML prefixes into namespace URIs. Slots 0 and
 * 1 hold xml and xmlns, slot 2 holds the default namespace under prefix "", and add appends more.
 * findPrefix returns the first match, so an earlier duplicate wins. merge combines two contexts
 * and caches each result per argument, using equals and hashCode as the cache key.
 */
package app.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NamespaceContext
{

    public NamespaceContext()
    {
        this("");
    }

    public NamespaceContext(String defaultNamespace)
    {
        add("xml", "http://www.w3.org/XML/1998/namespace");
        add("xmlns", "http://www.w3.org/2000/xmlns/");
        add("", defaultNamespace);
        // 2 when a default namespace is set, 3 otherwise
        baseIndex = defaultNamespace.length() <= 0 ? 3 : 2;
    }

    public boolean equals(Object other)
    {
        if(other.getClass() != getClass()) {
            return false;
        } else {
            NamespaceContext ctx = (NamespaceContext)other;
            return prefixes.equals(ctx.prefixes) && namespaceUris.equals(ctx.namespaceUris) && baseIndex == ctx.baseIndex;
        }
    }

    public int hashCode()
    {
        // Derived from the same fields as equals, so equal contexts hash alike.
        return (prefixes.hashCode() ^ namespaceUris.hashCode()) + baseIndex;
    }

    public NamespaceContext merge(NamespaceContext higherPriorityContext)
    {
        if(higherPriorityContext == null) {
            return this;
        }
        if(mergeCache == null) {
            mergeCache = new HashMap();
        } else {
            NamespaceContext mergedContext = (NamespaceContext)mergeCache.get(higherPriorityContext);
            if(mergedContext != null) {
                return mergedContext;
            }
        }
        // The merged default comes from the argument when it set a non-empty one (baseIndex 2),
        // else from this context. Then the argument's own pairs from slot 3 on are copied,
        // followed by this context's pairs whose prefix is not yet present. For example, this
        // {a→u1, b→u2} merged with {b→u3} gives {b→u3, a→u1}.
        NamespaceContext mergedContext = new NamespaceContext(higherPriorityContext.baseIndex != 2 ? (String)namespaceUris.get(2) : (String)higherPriorityContext.namespaceUris.get(2));
        for(int i = 3; i < higherPriorityContext.namespaceUris.size(); i++) {
            mergedContext.add((String)higherPriorityContext.prefixes.get(i), (String)higherPriorityContext.namespaceUris.get(i));

        }

        for(int i = 3; i < namespaceUris.size(); i++) {

            String prefix = (String)prefixes.get(i);
            if(mergedContext.prefixes.contains(prefix)) {
                continue;
            }
            mergedContext.add(prefix, (String)namespaceUris.get(i));
        }

        mergeCache.put(higherPriorityContext, mergedContext);
        return mergedContext;
    }

    /**
     * Duplicates are kept, and the method returns this so calls can be chained.
     */
    public NamespaceContext add(String prefix, String namespaceUri)
    {
        prefixes.add(prefix);
        namespaceUris.add(namespaceUri);
        return this;
    }

    /**
     * An index of -1 from findPrefix throws IndexOutOfBoundsException here.
     */
    public String getURI(int index)
    {
        return (String)namespaceUris.get(index);
    }

    public int findPrefix(String prefix)
    {
        for(int i = 0; i < prefixes.size(); i++) {
            if(((String)prefixes.get(i)).equals(prefix)) {
                return i;
            }
        }

        return -1;
    }

    private final List prefixes = new ArrayList();
    private final List namespaceUris = new ArrayList();
    private final int baseIndex;
    private Map mergeCache;
}
