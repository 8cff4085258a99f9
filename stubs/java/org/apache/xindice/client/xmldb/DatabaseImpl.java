/*
 * Stand-in for the XML:DB driver of the Xindice server (org.apache.xindice.client.xmldb.DatabaseImpl):
 * no Xindice server can be had, so xmldb:xindice://host:port/db/... is served from the local folder the
 * system property xmldb.xindice.dir names (the URI's path is taken in that folder, host and port are not
 * checked), through the filesystem store of the reference driver stand-in.
 */
package org.apache.xindice.client.xmldb;

import org.xmldb.api.base.XMLDBException;

public class DatabaseImpl extends org.xmldb.api.reference.DatabaseImpl {

	public static final String DIRECTORY = "xmldb.xindice.dir";

	public String getName() throws XMLDBException {
		return "xindice";
	}

	protected String getBaseDirectory() throws XMLDBException {
		return getSettingDirectory(DIRECTORY);
	}
}
