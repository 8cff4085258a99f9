package com.privovia.repository;

/**
 * The documents an XPath query found.
 */
public interface IQueryResult {
	public long Count() throws RepositoryException;
	public IDocument getDocument(long index) throws RepositoryException;
}
