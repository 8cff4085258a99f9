/*
 * Part of the stand-in for the XML:DB reference driver (see DatabaseImpl): the services of a collection.
 * CollectionManagementService makes and removes subdirectories; XPathQueryService evaluates the XPath over
 * each XML document of the collection and gives the resources of the documents it matches.
 */
package org.xmldb.api.reference;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NodeList;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.Resource;
import org.xmldb.api.base.ResourceSet;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.CollectionManagementService;
import org.xmldb.api.modules.XPathQueryService;

public class ServiceImpl implements CollectionManagementService, XPathQueryService {

	static final String MANAGEMENT = "CollectionManagementService";
	static final String XPATH = "XPathQueryService";

	private final String name;
	private CollectionImpl collection;

	ServiceImpl(String name, CollectionImpl collection) {
		this.name = name;
		this.collection = collection;
	}

	public String getName() throws XMLDBException {
		return name;
	}

	public String getVersion() throws XMLDBException {
		return "1.0";
	}

	public void setCollection(Collection col) throws XMLDBException {
		collection = (CollectionImpl)col;
	}

	/**
	 * An existing subdirectory is kept as it is.
	 */
	public Collection createCollection(String name) throws XMLDBException {
		File dir = new File(collection.getDirectory(), name);
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new XMLDBException(ErrorCodes.INVALID_COLLECTION, dir.getPath());
		return collection.getChildCollection(name);
	}

	/**
	 * Removes the subdirectory with everything in it.
	 */
	public void removeCollection(String name) throws XMLDBException {
		File dir = new File(collection.getDirectory(), name);
		if (!dir.isDirectory())
			throw new XMLDBException(ErrorCodes.NO_SUCH_COLLECTION, dir.getPath());
		try (Stream<Path> paths = Files.walk(dir.toPath())) {
			for (Path p : (Iterable<Path>)paths.sorted(Comparator.reverseOrder())::iterator)
				Files.delete(p);
		}
		catch (IOException e) {
			throw new XMLDBException(ErrorCodes.VENDOR_ERROR, e.toString(), e);
		}
	}

	public ResourceSet query(String xpath) throws XMLDBException {
		return query(xpath, collection.listResources());
	}

	public ResourceSet queryResource(String id, String xpath) throws XMLDBException {
		return query(xpath, new String[] { id });
	}

	/**
	 * A document matches when the XPath gives a non-empty node set, or, for an expression of another
	 * type, when its value is true as a boolean.
	 */
	private ResourceSet query(String xpath, String[] ids) throws XMLDBException {
		ResourceSetImpl result = new ResourceSetImpl();
		try {
			XPathExpression expr = XPathFactory.newInstance().newXPath().compile(xpath);
			for (String id : ids) {
				Resource res = collection.getResource(id);
				if (!(res instanceof XMLResourceImpl))
					continue;
				Object doc = ((XMLResourceImpl)res).getContentAsDOM();
				boolean match;
				try {
					match = ((NodeList)expr.evaluate(doc, XPathConstants.NODESET)).getLength() > 0;
				}
				catch (XPathExpressionException e) {
					match = (Boolean)expr.evaluate(doc, XPathConstants.BOOLEAN);
				}
				if (match)
					result.addResource(res);
			}
		}
		catch (XPathExpressionException e) {
			throw new XMLDBException(ErrorCodes.VENDOR_ERROR, xpath + ": " + e.getMessage(), e);
		}
		return result;
	}

	public void setNamespace(String prefix, String uri) throws XMLDBException {
		throw new XMLDBException(ErrorCodes.NOT_IMPLEMENTED);
	}

	public String getNamespace(String prefix) throws XMLDBException {
		return null;
	}

	public void removeNamespace(String prefix) throws XMLDBException { }

	public void clearNamespaces() throws XMLDBException { }

	public String getProperty(String name) throws XMLDBException {
		return null;
	}

	public void setProperty(String name, String value) throws XMLDBException { }
}
