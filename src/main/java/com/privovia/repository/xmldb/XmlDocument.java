/*
 * Wraps an XML:DB XMLResource as a repository XML document, adding DOM read and write, XPath
 * queries and XUpdate changes to what the Document base class provides. Writing, querying and
 * updating go through the resource's parent collection, either to store the resource or to fetch a
 * named query service at version "1.0". Each method turns any XMLDBException into a
 * RepositoryException that carries the XML:DB error code, vendor code and message.
 */
package com.privovia.repository.xmldb;

import com.privovia.repository.IQueryResult;
import com.privovia.repository.IXmlDocument;
import com.privovia.repository.RepositoryException;
import com.privovia.repository.RepositoryRC;

import org.w3c.dom.Node;
import org.xmldb.api.base.Resource;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.XMLResource;
import org.xmldb.api.modules.XPathQueryService;
import org.xmldb.api.modules.XUpdateQueryService;

public class XmlDocument extends Document implements IXmlDocument {

    /**
     * Typed view of the resource passed to the constructor, giving access to DOM and document-ID
     * calls; it stays null after the no-argument constructor.
     */
    protected XMLResource Xmldbxmlresource;

    public XmlDocument(Resource xmldbresource) throws RepositoryException {
        super(xmldbresource);
        // The cast throws ClassCastException when the resource is not an XMLResource.
        Xmldbxmlresource = (XMLResource)xmldbresource;

        try {
            // The document name is taken from the resource's document ID.
            Name = Xmldbxmlresource.getDocumentId();
        }
        catch (XMLDBException ex) {
            Object[] args = new Object[3];
            args[0] = new Integer(ex.errorCode);
            args[1] = new Integer(ex.vendorErrorCode);
            args[2] = ex.getMessage();
            throw new RepositoryException(RepositoryException.XMLDBEXCEPTION, RepositoryRC.getResString("excep.xmldb.error", args));
        }

    };

    public XmlDocument() {
    };

    @Override
    public boolean isXmlDocument() {
        return true;
    }

    public Node getContentAsDOM() throws RepositoryException {
        try {
            // Any failure to read the content is reported through the same wrapped XMLDBEXCEPTION
            // as the other methods.
            return Xmldbxmlresource.getContentAsDOM();
        }
        catch (XMLDBException ex) {
            Object[] args = new Object[3];
            args[0] = new Integer(ex.errorCode);
            args[1] = new Integer(ex.vendorErrorCode);
            args[2] = ex.getMessage();
            throw new RepositoryException(RepositoryException.XMLDBEXCEPTION, RepositoryRC.getResString("excep.xmldb.error", args));
        }
    }

    public void setContentAsDOM(Node root) throws RepositoryException {
        try {
             Xmldbxmlresource.setContentAsDOM(root);
             // Content is set before storing, so the store persists the new tree at once. Errors
             // become XMLDBEXCEPTION with error code, vendor code and message.
             Xmldbresource.getParentCollection().storeResource(Xmldbresource);
        }
        catch (XMLDBException ex) {
            Object[] args = new Object[3];
            args[0] = new Integer(ex.errorCode);
            args[1] = new Integer(ex.vendorErrorCode);
            args[2] = ex.getMessage();
            throw new RepositoryException(RepositoryException.XMLDBEXCEPTION, RepositoryRC.getResString("excep.xmldb.error", args));
        }
    }

    /**  Runs an XPath query on this document through the parent collection's XPath query service */ 
    public IQueryResult Query(String xpath) throws RepositoryException {
        try {
            // The service belongs to the parent collection; queryResource runs the XPath against this
            // document only.
            org.xmldb.api.base.Service s = Xmldbresource.getParentCollection().getService("XPathQueryService", "1.0");
            return new QueryResult(((XPathQueryService)s).queryResource(Xmldbxmlresource.getDocumentId(), xpath));
        }
        catch (XMLDBException ex) {
            Object[] args = new Object[3];
            args[0] = new Integer(ex.errorCode);
            args[1] = new Integer(ex.vendorErrorCode);
            args[2] = ex.getMessage();
            throw new RepositoryException(RepositoryException.XMLDBEXCEPTION, RepositoryRC.getResString("excep.xmldb.error", args));
        }
    }

    /**  Applies an XUpdate command to this document through the parent collection's XUpdate query service */
    public long Update(String xupdate) throws RepositoryException {
        try {
            // Like Query, the service is fetched from the parent collection each time, and the
            // update is addressed by this document's ID.
            org.xmldb.api.base.Service s = Xmldbresource.getParentCollection().getService("XUpdateQueryService", "1.0");
            // Returns the long count that updateResource reports for the applied XUpdate.
            return ((XUpdateQueryService)s).updateResource(Xmldbxmlresource.getDocumentId(), xupdate);
        }
        catch (XMLDBException ex) {
            Object[] args = new Object[3];
            args[0] = new Integer(ex.errorCode);
            args[1] = new Integer(ex.vendorErrorCode);
            args[2] = ex.getMessage();
            throw new RepositoryException(RepositoryException.XMLDBEXCEPTION, RepositoryRC.getResString("excep.xmldb.error", args));
        }
    }

}
