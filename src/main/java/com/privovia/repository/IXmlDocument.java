package com.privovia.repository;

import org.w3c.dom.Node;

/**
 * An XML document of a repository, also read and written as a DOM tree.
 */
public interface IXmlDocument extends IDocument {
	public Node getContentAsDOM() throws RepositoryException;
	public void setContentAsDOM(Node root) throws RepositoryException;
}
