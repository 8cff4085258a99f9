/*
 * Wraps one XML:DB resource as a document with a name and byte content. The name is read from the
 * resource id when the object is constructed. Content is written by setting it on the resource and
 * then storing the resource back in its parent collection.
 */
package com.privovia.repository.xmldb;

import com.privovia.repository.IDocument;
import com.privovia.repository.RepositoryException;
import com.privovia.repository.RepositoryRC;

import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.Resource;
import org.xmldb.api.base.XMLDBException;

/**
 * Specific implementation of the IDocument interface
 * for the XML:DB repositories.
 */

public class Document implements IDocument {

	protected String Name;
	protected Resource Xmldbresource;

	public Document(Resource r) throws RepositoryException {
		Xmldbresource = r;
		try {
			// A failure reading the id aborts construction with an XMLDBEXCEPTION
			// RepositoryException.
			Name = Xmldbresource.getId();
		} catch(XMLDBException e) {
			Object[] args = new Object[]{
				new Integer(e.errorCode),
				new Integer(e.vendorErrorCode),
				e.getMessage()};
			throw new RepositoryException(RepositoryException.XMLDBEXCEPTION,
				RepositoryRC.getResString("excep.xmldb.error", args));
		}
	}

	public Document() { }

	public boolean isXmlDocument() {
		return false;
	}

	/**
	 * Changes only the name held here; the resource id is not touched.
	 */
	public void setName(String name) throws RepositoryException {
		Name = name;
	}

	public String getName() throws RepositoryException {
		return Name;
	}


	public void setContent(byte[] buffer) throws RepositoryException {
		try {
			Xmldbresource.setContent(buffer);
			// storeResource writes the resource with its new content into the collection, so it
			// must come after setContent.
			Xmldbresource.getParentCollection().storeResource(Xmldbresource);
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

	public byte[] getContent() throws RepositoryException {
		try {
			Object content = Xmldbresource.getContent();
			// Content that is not a byte array, such as a String from an XML resource, is
			// rejected. The message excep.xmldb.error2 gets the fixed argument WRONG_CONTENT_TYPE.
			if(! (content instanceof byte[])) {
				Object[] args = new Object[]{
					new Integer(ErrorCodes.WRONG_CONTENT_TYPE)};
				throw new RepositoryException(RepositoryException.XMLDBEXCEPTION,
					RepositoryRC.getResString("excep.xmldb.error2", args));
			}
			return (byte[])content;
		}
		catch(XMLDBException e) {
			// The RepositoryException thrown for a wrong content type is not caught here and
			// reaches the caller unchanged.
			Object[] args = new Object[]{
				new Integer(e.errorCode),
				new Integer(e.vendorErrorCode),
				e.getMessage()};
			throw new RepositoryException(RepositoryException.XMLDBEXCEPTION,
				RepositoryRC.getResString("excep.xmldb.error", args));
		}
	}

}
