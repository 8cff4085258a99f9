/*
 * Part of the stand-in for the XML:DB reference driver (see DatabaseImpl): the resources a query found.
 */
package org.xmldb.api.reference;

import java.util.ArrayList;
import java.util.List;

import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.Resource;
import org.xmldb.api.base.ResourceIterator;
import org.xmldb.api.base.ResourceSet;
import org.xmldb.api.base.XMLDBException;

public class ResourceSetImpl implements ResourceSet {

	private final List<Resource> resources = new ArrayList<Resource>();

	public Resource getResource(long index) throws XMLDBException {
		if (index < 0 || index >= resources.size())
			throw new XMLDBException(ErrorCodes.NO_SUCH_RESOURCE, "No resource " + index);
		return resources.get((int)index);
	}

	public void addResource(Resource res) throws XMLDBException {
		resources.add(res);
	}

	public void removeResource(long index) throws XMLDBException {
		getResource(index);
		resources.remove((int)index);
	}

	/**
	 * Throws NOT_IMPLEMENTED in this stub, unlike the XML:DB API, where it gives an iterator over
	 * the set's resources.
	 */
	public ResourceIterator getIterator() throws XMLDBException {
		throw new XMLDBException(ErrorCodes.NOT_IMPLEMENTED);
	}

	public Resource getMembersAsResource() throws XMLDBException {
		throw new XMLDBException(ErrorCodes.NOT_IMPLEMENTED);
	}

	public long getSize() throws XMLDBException {
		return resources.size();
	}

	public void clear() throws XMLDBException {
		resources.clear();
	}
}
