/*
 * Part of the stand-in for the XML:DB reference driver (see DatabaseImpl): a collection is a directory,
 * kept by its absolute path; its child collections are subdirectories, its resources plain files.
 */
package org.xmldb.api.reference;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.Resource;
import org.xmldb.api.base.Service;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.BinaryResource;
import org.xmldb.api.modules.XMLResource;

public class CollectionImpl implements Collection {

	private final File root;
	private final File dir;

	CollectionImpl(File root, File dir) {
		this.root = root;
		this.dir = dir;
	}

	File getDirectory() {
		return dir;
	}

	public String getName() throws XMLDBException {
		return dir.getName();
	}

	public Service[] getServices() throws XMLDBException {
		return new Service[] { new ServiceImpl(ServiceImpl.MANAGEMENT, this), new ServiceImpl(ServiceImpl.XPATH, this),
			new XUpdateQueryServiceImpl(this) };
	}

	public Service getService(String name, String version) throws XMLDBException {
		if (ServiceImpl.MANAGEMENT.equals(name) || ServiceImpl.XPATH.equals(name))
			return new ServiceImpl(name, this);
		if (XUpdateQueryServiceImpl.NAME.equals(name))
			return new XUpdateQueryServiceImpl(this);
		return null;
	}

	public Collection getParentCollection() throws XMLDBException {
		return dir.equals(root) ? null : new CollectionImpl(root, dir.getParentFile());
	}

	public int getChildCollectionCount() throws XMLDBException {
		return listChildCollections().length;
	}

	public String[] listChildCollections() throws XMLDBException {
		return list(true);
	}

	public Collection getChildCollection(String name) throws XMLDBException {
		File child = new File(dir, name);
		return child.isDirectory() ? new CollectionImpl(root, child) : null;
	}

	public int getResourceCount() throws XMLDBException {
		return listResources().length;
	}

	public String[] listResources() throws XMLDBException {
		return list(false);
	}

	/**
	 * The names of the subdirectories or of the files, sorted.
	 */
	private String[] list(boolean directories) throws XMLDBException {
		File[] files = dir.listFiles();
		if (files == null)
			throw new XMLDBException(ErrorCodes.NO_SUCH_COLLECTION, dir.getPath());
		List<String> names = new ArrayList<String>();
		for (File f : files)
			if (f.isDirectory() == directories)
				names.add(f.getName());
		java.util.Collections.sort(names);
		return names.toArray(new String[names.size()]);
	}

	/**
	 * The new resource is written only by storeResource.
	 */
	public Resource createResource(String id, String type) throws XMLDBException {
		if (id == null || id.length() == 0)
			id = createId();
		if (XMLResource.RESOURCE_TYPE.equals(type))
			return new XMLResourceImpl(this, id, null);
		if (BinaryResource.RESOURCE_TYPE.equals(type))
			return new BinaryResourceImpl(this, id, new byte[0]);
		throw new XMLDBException(ErrorCodes.UNKNOWN_RESOURCE_TYPE, type);
	}

	public void removeResource(Resource res) throws XMLDBException {
		if (res == null || !new File(dir, res.getId()).delete())
			throw new XMLDBException(ErrorCodes.NO_SUCH_RESOURCE, res == null ? dir.getPath() : res.getId());
	}

	public void storeResource(Resource res) throws XMLDBException {
		try {
			Files.write(new File(dir, res.getId()).toPath(), ((ResourceImpl)res).getBytes());
		}
		catch (IOException e) {
			throw new XMLDBException(ErrorCodes.VENDOR_ERROR, e.toString(), e);
		}
	}

	/**
	 * A ".xml" file that parses as XML is an XMLResource, any other file a BinaryResource.
	 */
	public Resource getResource(String id) throws XMLDBException {
		File file = new File(dir, id);
		if (!file.isFile())
			return null;
		byte[] bytes;
		try {
			bytes = Files.readAllBytes(file.toPath());
		}
		catch (IOException e) {
			throw new XMLDBException(ErrorCodes.VENDOR_ERROR, e.toString(), e);
		}
		Document doc = id.toLowerCase().endsWith(".xml") ? XMLResourceImpl.parse(bytes) : null;
		if (doc != null)
			return new XMLResourceImpl(this, id, doc);
		return new BinaryResourceImpl(this, id, bytes);
	}

	public String createId() throws XMLDBException {
		int n = 0;
		while (new File(dir, "resource" + n).exists())
			n++;
		return "resource" + n;
	}

	/**
	 * isOpen gives true even after close, which does nothing in this stub, unlike the XML:DB API,
	 * where a collection that has been closed reports false.
	 */
	public boolean isOpen() throws XMLDBException {
		return true;
	}

	public void close() throws XMLDBException { }

	/**
	 * setProperty ignores its arguments, so getProperty gives null for every name in this stub,
	 * unlike the XML:DB API, whose collections keep the property values set on them.
	 */
	public String getProperty(String name) throws XMLDBException {
		return null;
	}

	public void setProperty(String name, String value) throws XMLDBException { }
}
