package com.privovia.repository;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.xmldb.api.base.ResourceSet;
import org.xmldb.api.modules.XMLResource;

/**
 * The repository API as a caller uses it (JOBS #20), on a filesystem repository and on the stand-ins of
 * the Xindice and eXist servers.
 */
public class RepositoryManagerTest {

	private static final String RIFL = "Function Check(a)\r\n  Check = a > 0\r\nEnd Function\r\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Two XML documents, a code module and a subcollection with one more document. */
	private File fill(File dir) throws Exception {
		new File(dir, "sub").mkdir();
		write(new File(dir, "a.xml"), "<?xml version=\"1.0\"?><Process name=\"p1\"><Step name=\"s1\"/></Process>");
		write(new File(dir, "b.xml"), "<Map name=\"m1\"><Source/></Map>");
		write(new File(dir, "code.rifl"), RIFL);
		write(new File(dir, "sub/c.xml"), "<Process name=\"p2\"/>");
		return dir;
	}

	private static void write(File f, String s) throws Exception {
		Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** The XUpdate operations as an xupdate:modifications document. */
	private static String xupdate(String operations) {
		return "<xupdate:modifications version=\"1.0\" xmlns:xupdate=\"http://www.xmldb.org/xupdate\">" + operations
			+ "</xupdate:modifications>";
	}

	/** The example: an XUpdate through the collection root of the folder dir. */
	private static void appendLine(ICollection root, File dir) throws Exception {
		write(new File(dir, "new.xml"), "<Memo to=\"Ann\"/>");
		assertEquals(1, ((com.privovia.repository.xmldb.Collection)root).Update(xupdate(
			"<xupdate:append select=\"/Memo\"><xupdate:element name=\"Line\">one</xupdate:element></xupdate:append>")));
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Memo to=\"Ann\"><Line>one</Line></Memo>",
			read(new File(dir, "new.xml")));
	}

	@Test
	public void filesystemRepository() throws Exception {
		File dir = fill(tmp.newFolder("repo"));
		use("FILESYSTEM", "database=" + dir.getPath(), dir, "xmldb:ref:///" + dir.getAbsolutePath());
	}

	@Test
	public void xindiceRepository() throws Exception {
		System.setProperty("xmldb.xindice.dir", tmp.getRoot().getPath());
		File dir = fill(tmp.newFolder("db"));
		use("XINDICE", "server=localhost:4080;database=db", dir, "xmldb:xindice://localhost:4080/db");
	}

	@Test
	public void existRepository() throws Exception {
		System.setProperty("xmldb.exist.dir", tmp.getRoot().getPath());
		File dir = fill(tmp.newFolder("db"));
		use("EXIST", "server=localhost:8088;database=db", dir, "xmldb:exist://localhost:8088/db");
	}

	/** The calls of the job on a repository whose root is dir and whose URI is uri. */
	private void use(String type, String connection, File dir, String uri) throws Exception {
		RepositoryManager rm = new RepositoryManager();
		rm.setRepositoryType(type);
		ICollection root = rm.Connect(connection);
		assertEquals(uri, root.getPath());
		assertArrayEquals(new String[] { "sub" }, root.getCollectionNames());
		assertArrayEquals(new String[] { "a.xml", "b.xml", "code.rifl" }, root.getDocumentNames());
		ICollection sub = root.getCollection("sub");
		assertArrayEquals(new String[] { "c.xml" }, sub.getDocumentNames());

		Document dom = (Document)((IXmlDocument)root.getDocument("a.xml")).getContentAsDOM();
		assertEquals("Process", dom.getDocumentElement().getTagName());
		IDocument rifl = root.getDocument("code.rifl");
		assertFalse(rifl.isXmlDocument());
		assertArrayEquals(RIFL.getBytes(StandardCharsets.UTF_8), rifl.getContent());

		ICollection added = root.AddCollection("added");
		IXmlDocument doc = added.AddXmlDocument("new.xml");
		dom.getDocumentElement().setAttribute("name", "copy");
		doc.setContentAsDOM(dom);
		File file = new File(dir, "added/new.xml");
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("<Process name=\"copy\">"));
		added.DeleteDocument("new.xml");
		assertFalse(file.exists());
		root.DeleteCollection("added");
		assertFalse(file.getParentFile().exists());

		assertTrue(rm.documentExists(uri + "/a.xml"));
		IDocument c = rm.getDocument(sub.getPath() + "/c.xml");
		assertEquals("c.xml", c.getName());
		assertEquals("p2", ((Document)((IXmlDocument)c).getContentAsDOM()).getDocumentElement().getAttribute("name"));
		assertFalse(rm.documentExists(uri + "/missing.xml"));
		// A missing document comes back as a new one that is not stored
		assertEquals("missing.xml", rm.getDocument(uri + "/missing.xml").getName());
		assertFalse(new File(dir, "missing.xml").exists());

		IQueryResult result = root.Query("//*[@name='s1' or @name='m1']");
		List<String> names = new ArrayList<String>();
		for (long i = 0; i < result.Count(); i++)
			names.add(result.getDocument(i).getName());
		assertEquals(Arrays.asList("a.xml", "b.xml"), names);
	}

	@Test
	public void xupdateOperations() throws Exception {
		File dir = fill(tmp.newFolder("repo"));
		RepositoryManager rm = new RepositoryManager();
		rm.setRepositoryType("FILESYSTEM");
		ICollection root = rm.Connect("database=" + dir);
		appendLine(root, dir);
		// Each XML document of the collection, not those of its subcollections
		assertEquals(6, ((com.privovia.repository.xmldb.Collection)root).Update(xupdate(
			"<xupdate:insert-before select=\"/Process/Step\"><xupdate:element name=\"Start\"/></xupdate:insert-before>"
			+ "<xupdate:insert-after select=\"/Process/Step\"><End/></xupdate:insert-after>"
			+ "<xupdate:update select=\"/Process/@name\">p9</xupdate:update>"
			+ "<xupdate:remove select=\"//Step\"/>"
			+ "<xupdate:rename select=\"/Map/Source\">Input</xupdate:rename>"
			+ "<xupdate:append select=\"/Map\"><xupdate:attribute name=\"kind\">flat</xupdate:attribute>"
			+ "<xupdate:text>t</xupdate:text></xupdate:append>")));
		assertTrue(read(new File(dir, "a.xml")).endsWith("><Process name=\"p9\"><Start/><End/></Process>"));
		assertTrue(read(new File(dir, "b.xml")).endsWith("><Map kind=\"flat\" name=\"m1\"><Input/>t</Map>"));
		assertEquals("<Process name=\"p2\"/>", read(new File(dir, "sub/c.xml")));
		// XmlDocument.Update goes through its collection's service, on that document alone
		IXmlDocument b = (IXmlDocument)root.getDocument("b.xml");
		assertEquals(1, ((com.privovia.repository.xmldb.XmlDocument)b).Update(xupdate("<xupdate:remove select=\"/Map/@kind\"/>")));
		assertTrue(read(new File(dir, "b.xml")).endsWith("><Map name=\"m1\"><Input/>t</Map>"));
		assertTrue(read(new File(dir, "a.xml")).endsWith("><Process name=\"p9\"><Start/><End/></Process>"));
	}

	/** XmlDocument.Query and Update reach that document, not the others of its collection. */
	@Test
	public void xmlDocumentQueryAndUpdateReachThatDocumentAlone() throws Exception {
		File dir = fill(tmp.newFolder("repo"));
		RepositoryManager rm = new RepositoryManager();
		rm.setRepositoryType("FILESYSTEM");
		com.privovia.repository.xmldb.XmlDocument b = (com.privovia.repository.xmldb.XmlDocument)rm.Connect("database=" + dir).getDocument("b.xml");
		IQueryResult result = b.Query("/*[@name]");
		assertEquals(1, result.Count());
		assertEquals("b.xml", result.getDocument(0).getName());
		assertEquals(1, b.Update(xupdate("<xupdate:update select=\"/*/@name\">m2</xupdate:update>")));
		assertTrue(read(new File(dir, "b.xml")).endsWith("><Map name=\"m2\"><Source/></Map>"));
		assertTrue(read(new File(dir, "a.xml")).contains("<Process name=\"p1\">"));
	}

	/** A driver may give the resource type as a string built at run time. */
	@Test
	public void xmlResourceTypeIsComparedByItsText() throws Exception {
		Object res = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { XMLResource.class },
			(p, m, a) -> m.getName().equals("getResourceType") ? new String("XMLResource") : "a.xml");
		Object set = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ResourceSet.class }, (p, m, a) -> res);
		assertTrue(new com.privovia.repository.xmldb.QueryResult((ResourceSet)set).getDocument(0).isXmlDocument());
	}

	/** A collection opened by its URI alone (no server) has that URI as its path. */
	@Test
	public void collectionOpenedByUri() throws Exception {
		System.setProperty("xmldb.xindice.dir", tmp.getRoot().getPath());
		System.setProperty("xmldb.exist.dir", tmp.getRoot().getPath());
		File dir = fill(tmp.newFolder("db"));
		for (String[] t : new String[][] { { "XINDICE", "xmldb:xindice://localhost:4080/db" }, { "EXIST", "xmldb:exist://localhost:8088/db" } }) {
			RepositoryManager rm = new RepositoryManager();
			rm.setRepositoryType(t[0]);
			ICollection root = rm.Connect("path=" + t[1]);
			assertEquals(t[1], root.getPath());
			assertEquals(t[1] + "/sub", root.getCollection("sub").getPath());
			assertArrayEquals(new String[] { "a.xml", "b.xml", "code.rifl" }, root.getDocumentNames());
			appendLine(root, dir);
			new File(dir, "new.xml").delete();
		}
	}

	@Test
	public void typeNameIgnoresCase() throws Exception {
		File dir = fill(tmp.newFolder("repo"));
		RepositoryManager rm = new RepositoryManager();
		rm.setRepositoryType("FileSystem");
		assertArrayEquals(new String[] { "sub" }, rm.Connect("database=" + dir).getCollectionNames());
	}

	@Test
	public void errors() throws Exception {
		ResourceBundle bundle = ResourceBundle.getBundle("com.privovia.repository.repository");
		RepositoryManager rm = new RepositoryManager();
		try {
			rm.setRepositoryType("ORACLE");
			fail();
		} catch (RepositoryException e) {
			assertEquals(RepositoryException.UNKNOWN_REPOSITORY_TYPE, e.getErrorcode());
			assertEquals(bundle.getString("error.unknown.rep.type") + ": ORACLE", e.getMessage());
		}
		for (String bad : new String[] { "database", "database;server=x" })
			try {
				rm.Connect(bad);
				fail(bad);
			} catch (RepositoryException e) {
				assertEquals(RepositoryException.INVALID_CONNECTIONSTRING, e.getErrorcode());
				assertEquals(bundle.getString("error.invalid.conn.string") + ": " + bad, e.getMessage());
			}
		try {
			rm.Connect("database=" + new File(tmp.getRoot(), "missing"));
			fail();
		} catch (RepositoryException e) {
			assertEquals(RepositoryException.UNKNOWN_COLLECTION, e.getErrorcode());
		}
	}
}
