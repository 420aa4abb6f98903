/*
 * Creates StAX-based XmlReader instances. createXMLReader looks up cached token maps for the
 * element and attribute enum classes. It then builds an XmlStaxReader with the adapter factory and
 * a fresh XMLInputFactory whose external entity support is switched off.
 */
package app.xml;

import enumadapter.EnumAdapterFactory;

import xml.reader.XmlStaxReader;

import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;

public class XmlReaderFactory
{

    public static XmlReaderFactory newInstance()
    {
        try {
            return new XmlReaderFactory();
        } catch(Throwable e) {
            // Any failure during construction yields null instead of an exception.
            return null;
        }
    }

    public XmlReader createXMLReader(NamespaceContext namespaceCtx, Class elementClass, Class attributeClass, InputStream in)
        throws XmlReadException
    {
        // Elements resolve unprefixed names to the default namespace, while attributes (flag true)
        // leave them with no namespace.
        EnumTokenMap elementNames = getTokenMap(elementClass, namespaceCtx, false);
        EnumTokenMap attributeMap = getTokenMap(attributeClass, namespaceCtx, true);
        return createXMLReader(elementNames, attributeMap, createXMLReader(), in, namespaceCtx);
    }

    private XMLInputFactory createFactory()
    {
        XMLInputFactory factory;
        try
        {
            factory = XMLInputFactory.newInstance();
        }
        catch(Throwable classnotfound)
        {
            // If the default lookup throws, the factory is looked up again by its interface name
            // through this class's loader.
            factory = XMLInputFactory.newInstance("javax.xml.stream.XMLInputFactory", getClass().getClassLoader());
        }
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        return factory;
    }

    public XmlReader createXMLReader(EnumTokenMap rootNames, EnumTokenMap attributeNames, EnumAdapterFactory adapterFactory, InputStream in, NamespaceContext namespaceContext)
        throws XmlReadException
    {
        return new XmlStaxReader(this, rootNames, attributeNames, adapterFactory, in, createFactory(), namespaceContext);
    }

    public EnumTokenMap getTokenMap(Class token, NamespaceContext namespaceContext, boolean attributeMap)
    {
        return tokenMapCache.getTokenMap(token, namespaceContext, attributeMap);
    }

    /**
     * Overridable source of the adapter factory handed to readers; token maps are always built
     * with the field instead.
     */
    protected EnumAdapterFactory createXMLReader()
    {
        return adapterFactory;
    }

    private final EnumAdapterFactory adapterFactory = new EnumAdapterFactory();
    private final TokenMapCache tokenMapCache;

    public XmlReaderFactory()
    {

        tokenMapCache = new TokenMapCache(adapterFactory);
    }

    private static XmlReaderFactory instance = newInstance();

}
