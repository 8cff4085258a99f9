/*
 * Part of the stand-in for the XML:DB reference driver (see DatabaseImpl): a file that is not XML, its
 * content a byte[].
 */
package org.xmldb.api.reference;

import java.nio.charset.StandardCharsets;

import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.BinaryResource;

public class BinaryResourceImpl extends ResourceImpl implements BinaryResource {

	private byte[] content;

	BinaryResourceImpl(CollectionImpl parent, String id, byte[] content) {
		super(parent, id);
		this.content = content;
	}

	public String getResourceType() throws XMLDBException {
		return RESOURCE_TYPE;
	}

	public Object getContent() throws XMLDBException {
		return content;
	}

	public void setContent(Object value) throws XMLDBException {
		if (value instanceof byte[])
			content = (byte[])value;
		else if (value instanceof String)
			content = ((String)value).getBytes(StandardCharsets.UTF_8);
		else
			throw new XMLDBException(ErrorCodes.WRONG_CONTENT_TYPE);
	}

	byte[] getBytes() {
		return content;
	}
}
