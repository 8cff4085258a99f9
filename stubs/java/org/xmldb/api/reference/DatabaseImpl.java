/*
 * Stand-in for the XML:DB reference driver org.xmldb.api.reference.DatabaseImpl (not served on Maven
 * Central). A real filesystem store: a collection is a directory, a child collection a subdirectory, a
 * document a plain file. xmldb:ref:///path opens the directory of the property xmldb.data.dir, or the path
 * relative to it when the path is not empty; a missing directory gives null.
 */
package org.xmldb.api.reference;

import java.io.File;
import java.util.Properties;

import org.xmldb.api.base.Collection;
import org.xmldb.api.base.Database;
import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.XMLDBException;

public class DatabaseImpl implements Database {

	public static final String DATA_DIR = "xmldb.data.dir";

	private final Properties properties = new Properties();

	/**
	 * DatabaseManager keeps one driver per name and replaces it on each registration.
	 */
	public String getName() throws XMLDBException {
		return "ref";
	}

	/**
	 * The folder the paths of the URIs are taken in, or null when none is set.
	 */
	protected String getBaseDirectory() throws XMLDBException {
		return getProperty(DATA_DIR);
	}

	/**
	 * The folder a system property names, for the stand-ins of the database servers.
	 */
	protected static String getSettingDirectory(String setting) throws XMLDBException {
		String dir = System.getProperty(setting);
		if (dir == null)
			throw new XMLDBException(ErrorCodes.INVALID_DATABASE, "The system property " + setting + " names no folder");
		return dir;
	}

	/**
	 * The uri comes without "xmldb:", as "tag://host:port/path"; the path after the host and port
	 * (empty for ref) is taken in the base directory.
	 */
	public Collection getCollection(String uri, String user, String password) throws XMLDBException {
		int start = uri.indexOf("://");
		if (start < 0)
			throw new XMLDBException(ErrorCodes.INVALID_URI, uri);
		String base = getBaseDirectory();
		if (base == null)
			return null;
		File root = new File(base).getAbsoluteFile();
		int slash = uri.indexOf('/', start + 3);
		File dir = slash < 0 ? root : new File(root.getPath() + uri.substring(slash));
		return dir.isDirectory() ? new CollectionImpl(root, dir) : null;
	}

	public boolean acceptsURI(String uri) throws XMLDBException {
		return uri.startsWith(getName() + ":");
	}

	public String getConformanceLevel() throws XMLDBException {
		return "0";
	}

	public String getProperty(String name) throws XMLDBException {
		return properties.getProperty(name);
	}

	public void setProperty(String name, String value) throws XMLDBException {
		if (value == null)
			properties.remove(name);
		else
			properties.setProperty(name, value);
	}
}
