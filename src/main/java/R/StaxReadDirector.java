package R;

import app.util.SelectionDraggable;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stax.StAXSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads an xlsx package as DomReadDirector does, with each part read by a StAX stream reader
 * (external entities and DTDs switched off) into the element tree the part readers walk.
 */
class StaxReadDirector extends DomReadDirector
{
	StaxReadDirector(DataPointInfo source, SelectionDraggable archive)
	{
		super(source, archive);
	}

	protected Element parse(InputStream in) throws IOException
	{
		try {
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// DTDs and external entities are switched off before the reader is made, because the
			// properties apply only to readers created afterwards.
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			// Namespace aware, so that elements keep the namespaces the part readers match.
			factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.TRUE);
			XMLStreamReader reader = factory.createXMLStreamReader(in);
			DOMResult result = new DOMResult();
			TransformerFactory.newInstance().newTransformer().transform(new StAXSource(reader), result);
			// Closing the StAX reader does not close in; the caller still owns the stream.
			reader.close();
			return ((Document)result.getNode()).getDocumentElement();
		}
		catch (Exception e) {
			// Any parse or transform failure reaches the caller as an IOException, with the
			// original as its cause.
			IOException io = new IOException("bad XML in the package: " + e.getMessage());
			io.initCause(e);
			throw io;
		}
	}
}
