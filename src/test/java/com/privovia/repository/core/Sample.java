package com.privovia.repository.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Test data written into a folder: workspace "ws" with a FILESYSTEM repository "Main" (folder
 * ws/repo) holding a document of each kind, a repository "Lost" whose folder is missing and one
 * "Odd" of an unknown type. The process runs the map, the map uses the code module (through the
 * macro REPO) and a schema (through an xmldb URI); "Total" occurs in the DTS file once (inside
 * "OrderTotal"), in the map's text and in one of its attributes, twice in the code module and, in
 * lower case, once in Customers.xml.
 */
final class Sample {

	static final String RIFL = "Function Total(order, tax)\r\n  Total = order + tax\r\nEnd Function\r\n";

	/** Writes the workspace into top and returns the repository folder. */
	static File make(File top) throws IOException {
		File ws = new File(top, "ws");
		File repo = new File(ws, "repo");
		String dir = Path.toSlash(repo.getAbsolutePath());
		write(ws, "Repositories.xml", "<Repositories>"
			+ "<repository name=\"Main\" type=\"FILESYSTEM\" server=\"\" port=\"\" location=\"./repo\" MRU=\"1\"/>"
			+ "<repository name=\"Lost\" type=\"FILESYSTEM\" location=\"./lost\"/>"
			+ "<repository name=\"Odd\" type=\"NOSUCH\" location=\"./repo\"/></Repositories>");
		write(ws, "macrodef.xml", "<macros><macro name=\"REPO\" value=\"" + dir + "\"/></macros>");
		write(repo, "Orders.ip.xml", "<Process name=\"Orders\" version=\"2\" author=\"ann\""
			+ " datemodified=\"2004-03-05T14:07:09Z\"><Description>Loads the daily orders</Description>"
			+ "<Step name=\"Load\" type=\"Transformation\" processname=\"Maps/Orders.map.xml\"/>"
			+ "<Step name=\"Keep\" type=\"ProjectStep\" processname=\"Archive.ip.xml\"/>"
			+ "<Step name=\"Convert\" type=\"DTS\" packagetype=\"File\" location=\"Convert.dts\"/>"
			+ "<Step name=\"Style\" type=\"XSLT\" stylesheet=\"Orders.xsl\"/></Process>");
		write(repo, "Archive.ip.xml", "<Process name=\"Archive\" datemodified=\"2005-06-01T08:00:00Z\">"
			+ "<Description>Archives old orders</Description></Process>");
		write(repo, "Convert.dts", "Package Convert\r\nOrderTotal step\r\n");
		write(repo, "Orders.xsl", "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
			+ "<xsl:template match=\"/\">Orders</xsl:template></xsl:stylesheet>");
		write(repo, "Customers.xml", "<Customers><Customer name=\"Acme\">total 12</Customer></Customers>");
		write(repo, "Maps/Orders.map.xml", "<Map name=\"Orders\" datemodified=\"2004-04-01T09:00:00Z\">"
			+ "<Description>Computes the Total of an order</Description><Field name=\"Total\"/>"
			+ "<ExpressionModuleList>$(REPO)/Code/Common.rifl</ExpressionModuleList>"
			+ "<MapSchema schemaname=\"Customers.ss.xml\" originallocation=\"xmldb:ref:///" + dir + "/Schemas\"/></Map>");
		write(repo, "Maps/Orders$Load.tf.xml", "<Transformation name=\"Load\">"
			+ "<TransformationMap mapname=\"Orders.map.xml\" originallocation=\"\"/><ConnectionInfo>"
			+ "<ResMgrSession type=\"Join engine\"/><ConnectionDetail originallocation=\"\" location=\"Orders.join.xml\"/>"
			+ "</ConnectionInfo></Transformation>");
		write(repo, "Maps/Orders.join.xml", "<JoinSpec name=\"Orders\">"
			+ "<Reference originallocation=\"../Schemas/\" name=\"Customers.ss.xml\"/>"
			+ "<Reference originallocation=\"../Schemas/\" name=\"Invoice.ds.xml\"/></JoinSpec>");
		write(repo, "Schemas/Customers.ss.xml", "<Schema name=\"Customers\"><Record name=\"Customer\"/></Schema>");
		write(repo, "Schemas/Invoice.ds.xml", "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
			+ "<xsd:element name=\"Invoice\"/></xsd:schema>");
		write(repo, "Code/Common.rifl", RIFL);
		write(repo, "System/PackageInventory/Orders.1.0.inv.xml", "<PackageInventory name=\"Orders\" version=\"1.0\""
			+ " signed=\"false\" sealed=\"false\"><Contents>"
			+ "<Document path=\"xmldb:ref:///" + dir + "/Orders.ip.xml\" mainProcess=\"yes\"/>"
			+ "<Document path=\"xmldb:ref:///" + dir + "/Maps/Orders.map.xml\" mainProcess=\"no\"/>"
			+ "</Contents></PackageInventory>");
		return repo;
	}

	/** The root collection of repository "Main" in the workspace under top. */
	static DJCollection open(File top) throws Exception {
		return new DJWorkspace(top.getPath(), "ws").getRootCollection(0);
	}

	static void write(File dir, String name, String text) throws IOException {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
