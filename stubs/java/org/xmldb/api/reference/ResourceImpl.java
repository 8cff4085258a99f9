/*
 * Part of the stand-in for the XML:DB reference driver (see DatabaseImpl): a resource is a file of its
 * collection's directory, named by its id.
 */
package org.xmldb.api.reference;

import org.xmldb.api.base.Collection;
import org.xmldb.api.base.Resource;
import org.xmldb.api.base.XMLDBException;

abstract class ResourceImpl implements Resource {

	protected final CollectionImpl parent;
	protected final String id;

	ResourceImpl(CollectionImpl parent, String id) {
		this.parent = parent;
		this.id = id;
	}

	public Collection getParentCollection() throws XMLDBException {
		return parent;
	}

	public String getId() throws XMLDBException {
		return id;
	}

	/**
	 * The bytes storeResource writes to the file.
	 */
	abstract byte[] getBytes() throws XMLDBException;
}
