/*
 * Part of the stand-in for the XML:DB reference driver (see DatabaseImpl): the XUpdateQueryService of a
 * collection, which the Xindice and eXist stand-ins share. No library on Maven Central applies XUpdate
 * through this old API, so it is written here, on the JDK's DOM and XPath. The xupdate:modifications
 * document is parsed, each operation's select runs as XPath in each XML document of the collection (update)
 * or in the one named (updateResource), and the operation is applied to the nodes it selects: insert-before,
 * insert-after, append (content: xupdate:element, xupdate:attribute, xupdate:text and literal elements and
 * text), update, remove and rename. Each changed document is written back; the count returned is the number
 * of nodes modified.
 */
package org.xmldb.api.reference;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.Resource;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.XUpdateQueryService;

public class XUpdateQueryServiceImpl implements XUpdateQueryService {

	static final String NAME = "XUpdateQueryService";
	static final String XUPDATE = "http://www.xmldb.org/xupdate";

	private static final List<String> OPERATIONS =
		Arrays.asList("insert-before", "insert-after", "append", "update", "remove", "rename");

	private CollectionImpl collection;

	XUpdateQueryServiceImpl(CollectionImpl collection) {
		this.collection = collection;
	}

	public String getName() throws XMLDBException {
		return NAME;
	}

	public String getVersion() throws XMLDBException {
		return "1.0";
	}

	public void setCollection(Collection col) throws XMLDBException {
		collection = (CollectionImpl)col;
	}

	public long update(String commands) throws XMLDBException {
		return update(commands, collection.listResources());
	}

	public long updateResource(String id, String commands) throws XMLDBException {
		if (!(collection.getResource(id) instanceof XMLResourceImpl))
			throw new XMLDBException(ErrorCodes.NO_SUCH_RESOURCE, id);
		return update(commands, new String[] { id });
	}

	/**
	 * Applies the operations in order to each XML document of ids, and stores each document they changed.
	 */
	private long update(String commands, String[] ids) throws XMLDBException {
		Element modifications;
		try {
			modifications = XMLResourceImpl.parse(new InputSource(new StringReader(commands))).getDocumentElement();
		}
		catch (Exception e) {
			throw new XMLDBException(ErrorCodes.VENDOR_ERROR, "The XUpdate commands are not XML: " + e.getMessage(), e);
		}
		if (!isXUpdate(modifications, "modifications"))
			throw new XMLDBException(ErrorCodes.VENDOR_ERROR, "The XUpdate commands are not xupdate:modifications");
		long count = 0;
		for (String id : ids) {
			Resource res = collection.getResource(id);
			if (!(res instanceof XMLResourceImpl))
				continue;
			Document doc = (Document)((XMLResourceImpl)res).getContentAsDOM();
			long modified = 0;
			try {
				for (Node op = modifications.getFirstChild(); op != null; op = op.getNextSibling())
					if (op instanceof Element)
						modified += apply((Element)op, doc);
			}
			catch (XMLDBException e) {
				throw e;
			}
			catch (Exception e) {
				throw new XMLDBException(ErrorCodes.VENDOR_ERROR, id + ": " + e, e);
			}
			if (modified > 0)
				collection.storeResource(res);
			count += modified;
		}
		return count;
	}

	/**
	 * Applies one operation to the nodes its select gives in doc, and returns how many they are.
	 */
	private int apply(Element op, Document doc) throws Exception {
		if (!XUPDATE.equals(op.getNamespaceURI()) || !OPERATIONS.contains(op.getLocalName()))
			throw new XMLDBException(ErrorCodes.NOT_IMPLEMENTED, "XUpdate operation not served: " + op.getTagName());
		String select = op.getAttribute("select");
		NodeList nodes = (NodeList)XPathFactory.newInstance().newXPath().evaluate(select, doc, XPathConstants.NODESET);
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			switch (op.getLocalName()) {
			case "insert-before":
				add(op, doc, node.getParentNode(), node);
				break;
			case "insert-after":
				add(op, doc, node.getParentNode(), node.getNextSibling());
				break;
			case "append":
				add(op, doc, node, null);
				break;
			case "update":
				node.setTextContent(op.getTextContent());
				break;
			case "remove":
				if (node instanceof Attr)
					((Attr)node).getOwnerElement().removeAttributeNode((Attr)node);
				else
					node.getParentNode().removeChild(node);
				break;
			default: // rename
				doc.renameNode(node, node.getNamespaceURI(), op.getTextContent().trim());
			}
		}
		return nodes.getLength();
	}

	/**
	 * Adds what the children of instruction build to parent, before the node before (last when it is
	 * null); an attribute is set on parent.
	 */
	private void add(Element instruction, Document doc, Node parent, Node before) throws XMLDBException {
		for (Node c = instruction.getFirstChild(); c != null; c = c.getNextSibling()) {
			Node n = build(c, doc);
			if (n instanceof Attr)
				((Element)parent).setAttributeNodeNS((Attr)n);
			else if (n != null)
				parent.insertBefore(n, before);
		}
	}

	/**
	 * The node of doc that c of the commands builds; null for text of white space only, comments and
	 * processing instructions of the commands.
	 */
	private Node build(Node c, Document doc) throws XMLDBException {
		if (c instanceof Text)
			return c.getNodeValue().trim().isEmpty() ? null : doc.createTextNode(c.getNodeValue());
		if (!(c instanceof Element))
			return null;
		Element e = (Element)c;
		if (!XUPDATE.equals(e.getNamespaceURI()))
			return doc.importNode(e, true);
		String name = e.getAttribute("name");
		if (isXUpdate(e, "element")) {
			Element element = doc.createElementNS(namespace(e, name), name);
			add(e, doc, element, null);
			return element;
		}
		if (isXUpdate(e, "attribute")) {
			Attr attr = doc.createAttributeNS(namespace(e, name), name);
			attr.setValue(e.getTextContent());
			return attr;
		}
		if (isXUpdate(e, "text"))
			return doc.createTextNode(e.getTextContent());
		throw new XMLDBException(ErrorCodes.NOT_IMPLEMENTED, "XUpdate content not served: " + e.getTagName());
	}

	/**
	 * The namespace attribute, else the namespace of the name's prefix in the commands, else none.
	 */
	private static String namespace(Element e, String name) {
		if (e.hasAttribute("namespace"))
			return e.getAttribute("namespace");
		int colon = name.indexOf(':');
		return colon < 0 ? null : e.lookupNamespaceURI(name.substring(0, colon));
	}

	private static boolean isXUpdate(Element e, String localName) {
		return XUPDATE.equals(e.getNamespaceURI()) && localName.equals(e.getLocalName());
	}

	public String getProperty(String name) throws XMLDBException {
		return null;
	}

	public void setProperty(String name, String value) throws XMLDBException { }
}
