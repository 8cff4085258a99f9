/*
 * Stand-in for the XML:DB driver of the eXist server (org.exist.xmldb.DatabaseImpl): no eXist server can
 * be had, so xmldb:exist://host:port/db/... is served from the local folder the system property
 * xmldb.exist.dir names (the URI's path is taken in that folder, host and port are not checked), through
 * the filesystem store of the reference driver stand-in.
 */
package org.exist.xmldb;

import org.xmldb.api.base.XMLDBException;

public class DatabaseImpl extends org.xmldb.api.reference.DatabaseImpl {

	public static final String DIRECTORY = "xmldb.exist.dir";

	public String getName() throws XMLDBException {
		return "exist";
	}

	protected String getBaseDirectory() throws XMLDBException {
		return getSettingDirectory(DIRECTORY);
	}
}
