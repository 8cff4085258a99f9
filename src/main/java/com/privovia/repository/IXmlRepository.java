package com.privovia.repository;

import java.util.Properties;

/**
 * A repository of XML documents, opened with Connect and addressed by collection and document names.
 */
public interface IXmlRepository {
	public void Connect(Properties p) throws RepositoryException;
	public ICollection getCollection(String collectionname) throws RepositoryException;
	public ICollection newCollection(String collectionname) throws RepositoryException;
	public IDocument getDocument(String name) throws RepositoryException;
	public IDocument newDocument(String name) throws RepositoryException;
	public boolean documentExists(String name) throws RepositoryException;
}
