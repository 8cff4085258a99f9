/*
 * Wraps one XML:DB collection, giving navigation to child collections, document access and
 * creation, and XPath and XUpdate queries over it. The first constructor builds an xmldb URI from
 * the owning Repository's tag, type, default port and connection properties, then opens the root
 * collection through DatabaseManager. getCollection and AddCollection build children with the
 * second constructor, which reuses an already-open collection and extends the parent's Path by '/'
 * plus the name. XML:DB failures become a RepositoryException with code XMLDBEXCEPTION, mostly
 * through the excep.xmldb.error text formatted from the error code, vendor code and message.
 */
package com.privovia.repository.xmldb;

import com.privovia.repository.ICollection;
import com.privovia.repository.IDocument;
import com.privovia.repository.IQueryResult;
import com.privovia.repository.IXmlDocument;
import com.privovia.repository.RepositoryException;
import com.privovia.repository.RepositoryRC;

import org.xmldb.api.DatabaseManager;
import org.xmldb.api.base.Resource;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.CollectionManagementService;
import org.xmldb.api.modules.XPathQueryService;
import org.xmldb.api.modules.XUpdateQueryService;

/**
 * Specific implementation of the ICollection interface
 * for the XML:DB repositories.
 */

public class Collection implements ICollection {

	private String Path;
	private Repository Rep;

	private org.xmldb.api.base.Collection Xmldbcollection;

	protected Collection(Repository r, String collectionpath) throws RepositoryException {
		Rep = r;
		// FILESYSTEM gives "xmldb:" + tag + ":///" with no server part. For other types the server
		// gets DefaultPort appended when it has no ':' of its own, so "host" and port 8080 give
		// "xmldb:<tag>://host:8080/", followed by the database and '/' when that property is set.
		StringBuffer uri = new StringBuffer("xmldb:");
		uri.append(Rep.URItag).append("://");
		if(Rep.RepositoryType.equals("FILESYSTEM"))
			uri.append('/');
		else {
			String server = Rep.ConnectionProperties.getProperty("server");
			// With no server property, collectionpath by itself is taken as the full URI to open.
			if(server ==  null) {
				uri = new StringBuffer();
				uri.append(collectionpath);
			}
			else {
				if(Rep.DefaultPort!=null && server.indexOf(':')==-1) {
					StringBuffer newserver = new StringBuffer(server);
					newserver.append(':').append(Rep.DefaultPort);
					server = newserver.toString();
				}
				uri.append(server).append('/');
				if(Rep.ConnectionProperties.getProperty("database") != null)
					uri.append(Rep.ConnectionProperties.getProperty("database")).append('/');
			}
		}
		try {
			Xmldbcollection = DatabaseManager.getCollection(uri.toString());
			// A null result from DatabaseManager means no collection was found at that URI; the
			// FILESYSTEM message adds the database property to the URI in its detail.
			if(Xmldbcollection == null)
				if(Rep.RepositoryType.equals("FILESYSTEM"))
					throw new RepositoryException(RepositoryException.UNKNOWN_COLLECTION,
						uri.toString() + Rep.ConnectionProperties.getProperty("database"));
				else
					throw new RepositoryException(RepositoryException.UNKNOWN_COLLECTION, uri.toString());
			// The path kept for FILESYSTEM is the base URI, then the database, then collectionpath
			// when it is not null. The other types use the URI followed by collectionpath (collectionpath
			// alone when, with no server, it is the URI), or the URI without its closing '/' when
			// collectionpath is null.
			if(Rep.RepositoryType.equals("FILESYSTEM")) {
				Path = uri.toString()+Rep.ConnectionProperties.getProperty("database");
				if ( collectionpath != null )
					Path += collectionpath;
			}
			else
				Path = collectionpath != null ? (uri.toString().equals(collectionpath) ? collectionpath : uri + collectionpath) : uri.substring(0, uri.length()-1);
		}
		catch (XMLDBException e) {
			// Here the detail is built directly, not through the excep.xmldb.error text that the
			// other methods use.
			throw new RepositoryException(RepositoryException.XMLDBEXCEPTION,
								"XML:DB error code: " + e.errorCode +
								"; XML:DB vendor error code: " + e.vendorErrorCode +
								"; XMLDBException message: " + e.getMessage());
		}
	}

	/**
	 * Used for children: the caller supplies the open collection and the full path, and nothing is
	 * checked here.
	 */
	protected Collection(org.xmldb.api.base.Collection c, Repository r, String path) throws RepositoryException {
		Rep = r;
		Xmldbcollection = c;
		Path = path;
	}

	public Collection() { }

	public String getPath() throws RepositoryException {
		return Path;
	}

	public long getCollectionCount() throws RepositoryException {
		try {
			return Xmldbcollection.getChildCollectionCount();
		}
		catch(XMLDBException e) {
			// Arguments by position for excep.xmldb.error are the XML:DB error code, the vendor
			// error code, then the message; each catch below passes the same three.
			Object[] args = new Object[]{
				new Integer(e.errorCode),
				new Integer(e.vendorErrorCode),
				e.getMessage()};
			throw new RepositoryException(RepositoryException.XMLDBEXCEPTION,
				RepositoryRC.getResString("excep.xmldb.error", args));
		}
	}

	public String[] getCollectionNames() throws RepositoryException {
		// Covers a child that did not exist, where the wrapped collection is null.
		if(Xmldbcollection == null)
			return null;
		try {
			return Xmldbcollection.listChildCollections();
		}
		catch(XMLDBException e) {
			Object[] args = new Object[]{
				new Integer(e.errorCode),
				new Integer(e.vendorErrorCode),
				e.getMessage()};
			throw new RepositoryException(RepositoryException.XMLDBEXCEPTION,
				RepositoryRC.getResString("excep.xmldb.error", args));
		}
	}

	public ICollection getCollection(String name) throws RepositoryException {
		try {
			// The child is wrapped even when the lookup finds none, and its path is this Path plus
			// '/' and the name, so ".../db" and "sub" give ".../db/sub".
			org.xmldb.api.base.Collection coll = Xmldbcollection.getChildCollection(name);
			return new Collection(coll, Rep, Path+'/'+name);
		}
		catch(XMLDBException e) {
			Object[] args = new Object[]{
				new Integer(e.errorCode),
				new Integer(e.vendorErrorCode),
				e.getMessage()};
			throw new RepositoryException(RepositoryException.XMLDBEXCEPTION,
				RepositoryRC.getResString("excep.xmldb.error", args));
		}
	}

	public ICollection AddCollection(String name) throws RepositoryException {
		try {
			// Creation goes through this collection's CollectionManagementService, version 1.0, so
			// the new child is created under it.
			CollectionManagementService cms =
				(CollectionManagementService)Xmldbcollection.getService("CollectionManagementService", "1.0");
			org.xmldb.api.base.Collection coll = cms.createCollection(name);
			return new Collection(coll, Rep, Path+'/'+name);
		}
		catch(XMLDBException e) {
			Object[] args = new Object[]{
				new Integer(e.errorCode),
				new Integer(e.vendorErrorCode),
				e.getMessage()};
			throw new RepositoryException(RepositoryException.XMLDBEXCEPTION,
				RepositoryRC.getResString("excep.xmldb.error", args));
		}
	}

	public void DeleteCollection(String name) throws RepositoryException {
		try {
			CollectionManagementService cms =
				(CollectionManagementService)Xmldbcollection.getService("CollectionManagementService", "1.0");
			// Removes the child by name through the same management service.
			cms.removeCollection(name);
		}
		catch(XMLDBException e) {
			Object[] args = new Object[]{
				new Integer(e.errorCode),
				new Integer(e.vendorErrorCode),
				e.getMessage()};
			throw new RepositoryException(RepositoryException.XMLDBEXCEPTION,
				RepositoryRC.getResString("excep.xmldb.error", args));
		}
	}

	public long getDocumentCount() throws RepositoryException {
		try {
			// Counts resources in this collection only; child collections are not resources.
			return Xmldbcollection.getResourceCount();
		}
		catch(XMLDBException e) {
			Object[] args = new Object[]{
				new Integer(e.errorCode),
				new Integer(e.vendorErrorCode),
				e.getMessage()};
			throw new RepositoryException(RepositoryException.XMLDBEXCEPTION,
				RepositoryRC.getResString("excep.xmldb.error", args));
		}
	}

	public String[] getDocumentNames() throws RepositoryException {
		if(Xmldbcollection == null)
			return null;
		try {
			return Xmldbcollection.listResources();
		}
		catch(XMLDBException e) {
			Object[] args = new Object[]{
				new Integer(e.errorCode),
				new Integer(e.vendorErrorCode),
				e.getMessage()};
			throw new RepositoryException(RepositoryException.XMLDBEXCEPTION,
				RepositoryRC.getResString("excep.xmldb.error", args));
		}
	}

	public IDocument getDocument(String name) throws RepositoryException {
		try {
			Resource res = Xmldbcollection.getResource(name);
			// A missing resource gives null rather than an exception.
			if ( res == null )
			{
			return null;
			}
			// Resources of type XMLResource get the XML wrapper; any other type, such as
			// BinaryResource, is handled as a plain byte-content Document.
			if("XMLResource".equals(res.getResourceType()))
				return new XmlDocument(res);
			else
				return new Document(res);
		}
		catch(XMLDBException e) {
			Object[] args = new Object[]{
				new Integer(e.errorCode),
				new Integer(e.vendorErrorCode),
				e.getMessage()};
			throw new RepositoryException(RepositoryException.XMLDBEXCEPTION,
				RepositoryRC.getResString("excep.xmldb.error", args));
		}
		catch(Throwable e) {
			throw new RepositoryException(e);
		}
	}

	public IDocument AddDocument(String name) throws RepositoryException {
		try {
			// The new BinaryResource starts empty; Document.setContent later fills it and stores
			// it in its parent collection.
			Resource res = Xmldbcollection.createResource(name, "BinaryResource");
			return new Document(res);
		}
		catch(XMLDBException e) {
			Object[] args = new Object[]{
				new Integer(e.errorCode),
				new Integer(e.vendorErrorCode),
				e.getMessage()};
			throw new RepositoryException(RepositoryException.XMLDBEXCEPTION,
				RepositoryRC.getResString("excep.xmldb.error", args));
		}
	}

	public IXmlDocument AddXmlDocument(String name) throws RepositoryException {
		try {
			// Same as AddDocument, but creates an XMLResource and wraps it as XmlDocument.
			Resource res = Xmldbcollection.createResource(name, "XMLResource");
			return new XmlDocument(res);
		}
		catch(XMLDBException e) {
			Object[] args = new Object[]{
				new Integer(e.errorCode),
				new Integer(e.vendorErrorCode),
				e.getMessage()};
			throw new RepositoryException(RepositoryException.XMLDBEXCEPTION,
				RepositoryRC.getResString("excep.xmldb.error", args));
		}
	}

	public void DeleteDocument(String name) throws RepositoryException {
		try {
			// The resource is looked up by name first, because removal takes the resource object.
			Xmldbcollection.removeResource(Xmldbcollection.getResource(name));
		}
		catch(XMLDBException e) {
			Object[] args = new Object[]{
				new Integer(e.errorCode),
				new Integer(e.vendorErrorCode),
				e.getMessage()};
			throw new RepositoryException(RepositoryException.XMLDBEXCEPTION,
				RepositoryRC.getResString("excep.xmldb.error", args));
		}
	}

	public IQueryResult Query(String xpath) throws RepositoryException {
		try {
			XPathQueryService service =
				(XPathQueryService)Xmldbcollection.getService("XPathQueryService", "1.0");
			return new QueryResult(service.query(xpath));
		}
		catch(XMLDBException e) {
			Object[] args = new Object[]{
				new Integer(e.errorCode),
				new Integer(e.vendorErrorCode),
				e.getMessage()};
			throw new RepositoryException(RepositoryException.XMLDBEXCEPTION,
				RepositoryRC.getResString("excep.xmldb.error", args));
		}
	}

	// Return the number of nodes updated
	public long Update(String xupdate) throws RepositoryException {
		try {
			XUpdateQueryService service =
				(XUpdateQueryService)Xmldbcollection.getService("XUpdateQueryService", "1.0");
			// Runs the XUpdate text against this collection through its XUpdateQueryService,
			// version 1.0.
			return service.update(xupdate);
		}
		catch(XMLDBException e) {
			Object[] args = new Object[]{
				new Integer(e.errorCode),
				new Integer(e.vendorErrorCode),
				e.getMessage()};
			throw new RepositoryException(RepositoryException.XMLDBEXCEPTION,
				RepositoryRC.getResString("excep.xmldb.error", args));
		}
	}

}
