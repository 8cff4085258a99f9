/*
 * Presents the resource set returned by an XPath query as a counted, indexed list of documents,
 * wrapping each resource only when it is asked for.
 */
package com.privovia.repository.xmldb;

import com.privovia.repository.IDocument;
import com.privovia.repository.IQueryResult;
import com.privovia.repository.RepositoryException;
import com.privovia.repository.RepositoryRC;

import org.xmldb.api.base.Resource;
import org.xmldb.api.base.ResourceSet;
import org.xmldb.api.base.XMLDBException;

/**
 * Specific implementation of the IQueryResult interface
 * for the XML:DB repositories.
 */

public class QueryResult implements IQueryResult {

	private ResourceSet Xmldbresourceset;

	public QueryResult(ResourceSet r) throws RepositoryException {
		Xmldbresourceset = r;
	}

	public long Count() throws RepositoryException {
		try {
			// Reports the size of the resource set, with XML:DB failures mapped to XMLDBEXCEPTION.
			return Xmldbresourceset.getSize();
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

	public IDocument getDocument(long index) throws RepositoryException {
		try {
			// The index goes straight to the resource set, so its range follows that set's rules;
			// a null resource yields null.
			Resource res = Xmldbresourceset.getResource(index);
			if(res == null)
				return null;
			// Same choice as Collection.getDocument: XMLResource becomes XmlDocument, and anything
			// else becomes a plain Document.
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
	}

}
