package com.privovia.repository;

/**
 * A document of a repository, read and written as bytes.
 */
public interface IDocument {
	public boolean isXmlDocument();
	public String getName() throws RepositoryException;
	public void setName(String name) throws RepositoryException;
	public byte[] getContent() throws RepositoryException;
	public void setContent(byte[] buffer) throws RepositoryException;
}
