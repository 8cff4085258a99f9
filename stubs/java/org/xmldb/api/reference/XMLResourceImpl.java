/*
 * Part of the stand-in for the XML:DB reference driver (see DatabaseImpl): a file that parses as XML,
 * held as a mutable DOM document and serialised when it is stored.
 */
package org.xmldb.api.reference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.XMLResource;

public class XMLResourceImpl extends ResourceImpl implements XMLResource {

	private Document dom;

	XMLResourceImpl(CollectionImpl parent, String id, Document dom) {
		super(parent, id);
		this.dom = dom;
	}

	public String getResourceType() throws XMLDBException {
		return RESOURCE_TYPE;
	}

	public String getDocumentId() throws XMLDBException {
		return id;
	}

	public Node getContentAsDOM() throws XMLDBException {
		return dom;
	}

	/**
	 * A node other than a document becomes the root of a new document.
	 */
	public void setContentAsDOM(Node node) throws XMLDBException {
		if (node instanceof Document)
			dom = (Document)node;
		else {
			dom = builder().newDocument();
			dom.appendChild(dom.importNode(node, true));
		}
	}

	public Object getContent() throws XMLDBException {
		return dom == null ? null : new String(getBytes(), StandardCharsets.UTF_8);
	}

	public void setContent(Object value) throws XMLDBException {
		Document doc = null;
		try {
			if (value instanceof byte[])
				doc = parse(new InputSource(new ByteArrayInputStream((byte[])value)));
			else if (value instanceof String)
				doc = parse(new InputSource(new StringReader((String)value)));
		}
		catch (Exception e) { }
		if (doc == null)
			throw new XMLDBException(ErrorCodes.WRONG_CONTENT_TYPE, "The content is not XML");
		dom = doc;
	}

	/**
	 * The document serialised in UTF-8; empty when no content was set.
	 */
	byte[] getBytes() throws XMLDBException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (dom != null)
			try {
				Transformer t = TransformerFactory.newInstance().newTransformer();
				t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				t.transform(new DOMSource(dom), new StreamResult(out));
			}
			catch (Exception e) {
				throw new XMLDBException(ErrorCodes.VENDOR_ERROR, e.toString(), e);
			}
		return out.toByteArray();
	}

	/**
	 * The bytes as a DOM document, or null when they are not XML.
	 */
	static Document parse(byte[] bytes) {
		try {
			return parse(new InputSource(new ByteArrayInputStream(bytes)));
		}
		catch (Exception e) {
			return null;
		}
	}

	static Document parse(InputSource in) throws Exception {
		DocumentBuilder b = builder();
		// Fail silently instead of printing each parse error
		b.setErrorHandler(new ErrorHandler() {
			public void warning(SAXParseException e) { }
			public void error(SAXParseException e) { }
			public void fatalError(SAXParseException e) throws SAXParseException { throw e; }
		});
		return b.parse(in);
	}

	private static DocumentBuilder builder() throws XMLDBException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return f.newDocumentBuilder();
		}
		catch (Exception e) {
			throw new XMLDBException(ErrorCodes.VENDOR_ERROR, e.toString(), e);
		}
	}

	/**
	 * SAX is not served in this stub: both methods throw NOT_IMPLEMENTED, unlike the XML:DB API,
	 * which streams the content to a handler or builds it from SAX events.
	 */
	public void getContentAsSAX(ContentHandler handler) throws XMLDBException {
		throw new XMLDBException(ErrorCodes.NOT_IMPLEMENTED);
	}

	public ContentHandler setContentAsSAX() throws XMLDBException {
		throw new XMLDBException(ErrorCodes.NOT_IMPLEMENTED);
	}

	/**
	 * setSAXFeature ignores its arguments and getSAXFeature gives false for every feature in this
	 * stub, unlike the XML:DB API, which keeps the features for the SAX events the resource
	 * produces.
	 */
	public void setSAXFeature(String feature, boolean value) { }

	public boolean getSAXFeature(String feature) {
		return false;
	}
}
