/*
 * Declares the operations on one repository collection: listing, opening, adding and deleting its
 * child collections and documents, and running an XPath query on it.
 */
package com.privovia.repository;

/**
 * A collection of a repository: it holds child collections and documents.
 */
public interface ICollection {
	/**
	 * For a root collection, DJCollection takes this value, trimmed of trailing slashes, as the
	 * repository URI.
	 */
	public String getPath() throws RepositoryException;
	public long getCollectionCount() throws RepositoryException;
	public String[] getCollectionNames() throws RepositoryException;
	public ICollection getCollection(String name) throws RepositoryException;
	public ICollection AddCollection(String name) throws RepositoryException;
	public void DeleteCollection(String name) throws RepositoryException;
	public long getDocumentCount() throws RepositoryException;
	public String[] getDocumentNames() throws RepositoryException;
	public IDocument getDocument(String name) throws RepositoryException;
	public IDocument AddDocument(String name) throws RepositoryException;
	/**
	 * Returns the XML subtype, so DOM content can be set on the new document.
	 */
	public IXmlDocument AddXmlDocument(String name) throws RepositoryException;
	public void DeleteDocument(String name) throws RepositoryException;
	public IQueryResult Query(String xpath) throws RepositoryException;
}
