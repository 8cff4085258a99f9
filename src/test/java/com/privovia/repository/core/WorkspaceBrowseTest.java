/*
 * Checks core's workspace, collection and document classes against the files Sample writes into a
 * fresh temporary folder before each test. The tests cover which repositories open and which are
 * reported, how names, paths, URIs and document types resolve to documents, how macros expand, and
 * how processes, maps and code modules link to their children and parents. Expected URIs are built
 * by uri from the absolute repository folder, so they hold wherever the temporary folder lies.
 * Some tests also use state shared beyond that folder: RootCollectionModel's single instance,
 * DocumentCache, the configuration folder and the workspaces DJWorkspaces finds by default.
 */
package com.privovia.repository.core;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Opening workspaces, browsing collections and documents, impact analysis and package
 * inventories (JOBS #2, #3, #8, #13) through core, on the workspace of Sample.
 */
public class WorkspaceBrowseTest {

	/**
	 * JUnit makes a new temporary folder for each test and deletes it afterwards, so every test
	 * starts from Sample's files as written, even after packageInventoryViewsAndDeletes deletes
	 * one.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The folder ws/repo that Sample.make returns; uri and the file checks build on its absolute
	 * path.
	 */
	private File repo;
	/**
	 * Root collection of repository "Main"; it is opened only after the files exist, because a
	 * DJWorkspace reports its repositories and errors as soon as it is built.
	 */
	private DJCollection root;

	@Before
	public void open() throws Exception {
		repo = Sample.make(tmp.getRoot());
		root = Sample.open(tmp.getRoot());
	}

	/**
	 * URI paths of a content list, in list order, so results compare as strings; order counts only
	 * where a test compares lists with equals.
	 */
	private static List uris(DJContentList cl) {
		List l = new ArrayList();
		for (int i = 0; i < cl.length(); i++)
			l.add(cl.get(i).getUriPath());
		return l;
	}

	private String uri(String path) {
		return "xmldb:ref:///" + Path.toSlash(repo.getAbsolutePath()) + path;
	}

	@Test
	public void workspaceOpensItsRepositoriesAndReportsThoseThatFail() throws Exception {
		DJWorkspace ws = new DJWorkspace(tmp.getRoot().getPath(), "ws");
		// Only "Main" opens: "Lost" names a folder that does not exist and "Odd" an unknown type,
		// and each failure is kept as a message in the order of Repositories.xml.
		assertArrayEquals(new String[] { "Main" }, ws.getReposListNames());
		assertEquals(2, ws.errorCount());
		assertTrue(ws.getErrorMsg(0), ws.getErrorMsg(0).contains("Lost"));
		assertTrue(ws.getErrorMsg(1), ws.getErrorMsg(1).contains("Odd"));
		assertTrue(root.isRoot());
		assertEquals("Main", root.getRepositoryName());
		assertEquals(uri(""), root.getUriPrefix());
		assertEquals(uri("/"), root.getUriPath());
		// getPath gives back the repository folder in slash form, and getDatabaseName gives the
		// "ref" between the scheme and the path.
		assertEquals(Path.toSlash(repo.getAbsolutePath()), Path.getPath(root.getUriPrefix()));
		assertEquals("ref", new Path().getDatabaseName(root.getUriPrefix()));
	}

	/** Closing a repository keeps the one selected, or selects its neighbour when it was the one. */
	@Test
	public void removingARootCollectionKeepsTheSelectionInTheList() {
		// The model is a single shared instance, so the test removes both collections it adds
		// before it ends.
		RootCollectionModel m = RootCollectionModel.getInstance();
		DJCollection maps = root.getCollection("Maps");
		m.addRootCollection(root);
		m.addRootCollection(maps);
		m.setSelectedItem(maps);
		// Removing a collection that is not selected leaves the selection alone.
		m.removeRootCollection(root);
		assertEquals(maps, m.getSelectedItem());
		m.addRootCollection(root);
		m.setSelectedItem(root);
		// Removing the selected collection selects the one still in the list.
		m.removeRootCollection(root);
		assertEquals(maps, m.getSelectedItem());
		m.removeRootCollection(maps);
	}

	/** A view that let go of a document it was given twice leaves it to be read again. */
	@Test
	public void aDocumentAViewHeldTwiceLeavesTheCacheWithTheView() {
		DJDocument d = root.getDJDocument("Orders.ip.xml", true);
		DocumentCache.insert(2, d);
		DocumentCache.insert(2, d);
		// One removal by index drops the entry, although the document went in twice, so
		// getDocumentPath then finds nothing for its URI.
		DocumentCache.removeByIndex(2);
		assertNull(DocumentCache.getDocumentPath(d.getUriPath()));
	}

	@Test
	public void shippedWorkspaceOpens() throws Exception {
		// Reads the default workspaces, not the temporary folder, so only lower bounds are checked
		// for their contents.
		DJWorkspaces wss = new DJWorkspaces();
		assertArrayEquals(new String[] { "Sample" }, wss.getWorkspaceNames());
		DJWorkspace ws = wss.getWorkspace("Sample");
		assertEquals(0, ws.errorCount());
		assertEquals(1, ws.repositoryCount());
		DJCollection col = ws.getRootCollection(0);
		assertTrue(col.getDocumentsOfType("*", true).length() >= 10);
		DJDocument p = col.getDJDocument("Orders.ip.xml", true);
		assertTrue(p.getChildDocuments(false, "").length() >= 4);
	}

	/** The list starts its file and keeps a prefix and a non-ASCII name (the build runs this class again under US-ASCII). */
	@Test
	public void repositoryListIsWrittenAndReadBack() throws Exception {
		// The list file lives in the shared configuration folder, so it is deleted both before the
		// test and in finally.
		File file = new File(Constants.getConfigFilePath("RM"));
		file.delete();
		try {
			// The managers used below are built anew after this one has added the entry, so the
			// checks see what a new manager loads for "RM".
			new RepositoryListManager("RM").addRepos(new XMLRepository("Z\u00fcrich", "FILESYSTEM", "xmldb:ref://", "", 0, "/data", false));
			RepositoryListManager list = new RepositoryListManager("RM");
			assertEquals("xmldb:ref://", list.getRepos("Z\u00fcrich").getPrefix());
			// After the rename the old name finds nothing, and a manager built afterwards lists
			// only the new one.
			list.renameRepos("Z\u00fcrich", "Main");
			assertNull(list.getRepos("Z\u00fcrich"));
			assertEquals("Main", list.getRepos("Main").getName());
			assertArrayEquals(new String[] { "Main" }, new RepositoryListManager("RM").getReposListNames());
		} finally {
			file.delete();
		}
	}

	@Test
	public void collectionsAndDocumentsListWithTheirTypes() throws Exception {
		// Alphabetical order, not the order in which Sample created the folders (Maps, Schemas,
		// Code, System).
		assertArrayEquals(new String[] { "Code", "Maps", "Schemas", "System" }, root.getCollectionNames());
		// Each of the twelve documents Sample writes into the repository, given by its path from
		// the root, with the type label getType must report for it.
		String[][] expected = {
			{ "Archive.ip.xml", "Process" }, { "Convert.dts", "DTS File" }, { "Customers.xml", "XML Document" },
			{ "Orders.ip.xml", "Process" }, { "Orders.xsl", "XSLT Stylesheet" },
			{ "Maps/Orders$Load.tf.xml", "Transformation" }, { "Maps/Orders.join.xml", "JoinSpec" },
			{ "Maps/Orders.map.xml", "Map" }, { "Schemas/Customers.ss.xml", "Schema" },
			{ "Schemas/Invoice.ds.xml", "DocumentSchema" }, { "Code/Common.rifl", "CodeModule" },
			{ "System/PackageInventory/Orders.1.0.inv.xml", "PackageInventory" } };
		for (int i = 0; i < expected.length; i++) {
			DJDocument d = root.getDJDocument(expected[i][0], true);
			assertNotNull(expected[i][0], d);
			assertEquals(expected[i][0], expected[i][1], d.getType());
		}
		DJCollection maps = root.getCollection("Maps");
		assertEquals("/Maps", maps.getPath());
		assertEquals(root, maps.getParentCollection());
		assertEquals(root, maps.getRootCollection());
		// Maps has no subfolders, so all three children counted are its documents.
		assertEquals(3, maps.getChildCount());
		// The content comes back exactly as written, CRLF line ends included.
		assertEquals(Sample.RIFL, root.getDJDocument("Code/Common.rifl", true).getContent());
		assertTrue(maps.getFormattedContent().contains("/Maps"));

		// The type node takes the plural label and lists both Process documents, with Archive
		// first.
		DJDocumentType processes = new DJDocumentType("Processes", root);
		assertEquals(2, processes.getChildCount());
		assertEquals("Archive.ip.xml", processes.getDocument(0).getName());
		// The flag chooses whether subcollections are searched: the only Map lies in Maps, so
		// without them the root has none.
		assertArrayEquals(new String[] { "Maps/Orders.map.xml" }, root.getNamesOfType("Map", true));
		assertEquals(0, root.getNamesOfType("Map", false).length);
		assertEquals(1, root.getDocumentsOfType("XML Document", true).length());
	}

	@Test
	public void documentsResolveFromEveryKindOfPath() throws Exception {
		DJCollection maps = root.getCollection("Maps");
		String map = uri("/Maps/Orders.map.xml");
		// Seven spellings of one document seen from Maps: the bare name, "./", "../" back into
		// Maps, root-absolute, the full URI, the URI without its scheme, and the REPO macro from
		// macrodef.xml.
		String[] paths = { "Orders.map.xml", "./Orders.map.xml", "../Maps/Orders.map.xml", "/Maps/Orders.map.xml",
			map, Path.getPath(map), "$(REPO)/Maps/Orders.map.xml" };
		for (int i = 0; i < paths.length; i++) {
			DJDocument d = maps.getDJDocument(paths[i], false);
			assertNotNull(paths[i], d);
			assertEquals(paths[i], map, d.getUriPath());
		}
		// Paths that lead nowhere give null rather than throwing: a missing file, an unknown
		// collection, a path climbing above the root from Maps, a URI to a missing file and the
		// empty path.
		assertNull(maps.getDJDocument("Missing.map.xml", false));
		assertNull(maps.getDJDocument("/Nowhere/Orders.map.xml", false));
		assertNull(maps.getDJDocument("../../Orders.ip.xml", false));
		assertNull(maps.getDJDocument(uri("/Maps/Missing.map.xml"), false));
		assertNull(maps.getDJDocument("", false));

		// a code module outside every repository is read from its file
		File outside = tmp.newFile("Outside.rifl");
		// tmp.newFile puts it beside ws, outside the repository folder, so its URI path below is
		// the plain slash path, with no xmldb prefix.
		Sample.write(outside.getParentFile(), outside.getName(), "Function X()\r\n");
		DJDocument d = maps.getDJDocument(outside.getAbsolutePath(), false);
		assertEquals("CodeModule", d.getType());
		assertEquals(Path.toSlash(outside.getAbsolutePath()), d.getUriPath());
	}

	@Test
	public void macrosExpandNestedAndUndefinedOnesVanish() {
		java.util.Hashtable m = new java.util.Hashtable();
		// A refers to B, B refers to the undefined C, and SELF refers to itself.
		m.put("A", "$(B)/a");
		m.put("B", "/b$(C)");
		m.put("SELF", "x$(SELF)");
		root.setMacros(m);
		// C expands to "", so B is "/b" and A is "/b" + "/a".
		assertEquals("/b/a", root.getMacroDefinition("A"));
		assertEquals("", root.getMacroDefinition("NONE"));
		// Only the absence of any remaining "$(" is fixed for the self-reference, not the exact
		// text.
		assertFalse(root.getMacroDefinition("SELF").contains("$("));
		// A subcollection reads the macros set on its root.
		assertEquals("/b/a", root.getCollection("Maps").getMacroDefinition("A"));
	}

	/** A backslash that ends the text is kept as it is. */
	@Test(timeout = 10000)
	public void unescapeKeepsATrailingBackslash() {
		// The Java literal is a, backslash, t, b, backslash: "\t" becomes a tab and the lone final
		// backslash stays; the timeout turns a hang into a failure.
		assertEquals("a\tb\\", StringUtil.unescape("a\\tb\\"));
	}

	@Test
	public void processGivesItsChildrenAndMapItsParents() throws Exception {
		DJDocument process = root.getDJDocument("Orders.ip.xml", true);
		List children = uris(process.getChildDocuments(false, "child"));
		assertTrue(children.toString(), children.containsAll(Arrays.asList(uri("/Maps/Orders.map.xml"),
			uri("/Maps/Orders$Load.tf.xml"), uri("/Archive.ip.xml"), uri("/Convert.dts"), uri("/Orders.xsl"))));
		// Each entry of the process's child list yields exactly one resolved document.
		assertEquals(process.getChildList().size(), children.size());

		DJDocument map = root.getDJDocument("Maps/Orders.map.xml", true);
		List mapChildren = uris(map.getChildDocuments(false, "child"));
		// In order: the code module named through $(REPO) in ExpressionModuleList, then the schema
		// in MapSchema's xmldb location.
		assertEquals(Arrays.asList(uri("/Code/Common.rifl"), uri("/Schemas/Customers.ss.xml")), mapChildren);

		// One parent is the process whose Load step names the map, the other the transformation
		// whose TransformationMap names it.
		List parents = uris(map.getParentDocuments(root, true, "parent"));
		assertEquals(2, parents.size());
		assertTrue(parents.containsAll(Arrays.asList(uri("/Orders.ip.xml"), uri("/Maps/Orders$Load.tf.xml"))));
		assertEquals(2, map.getParentCount());

		DJDocument rifl = root.getDJDocument("Code/Common.rifl", true);
		// With false only the map is found; with true three documents are; each document returned
		// carries the status passed in.
		DJContentList riflParents = root.getParentDocuments(rifl, false, "parent");
		assertEquals(Arrays.asList(uri("/Maps/Orders.map.xml")), uris(riflParents));
		assertEquals("parent", riflParents.get(0).getStatus());
		assertEquals(3, uris(root.getParentDocuments(rifl, true, "parent")).size());
	}

	@Test
	public void packageInventoryViewsAndDeletes() throws Exception {
		// The collection holding the inventory Sample wrote, so its file can be opened by name.
		DJCollection inv = root.addCollection(Constants.packageInventoryCollection);
		DJPackageInventoryDocument d = (DJPackageInventoryDocument)inv.getDJDocument("Orders.1.0.inv.xml", true);
		assertEquals(2, d.size());
		// The first Document entry has mainProcess="yes", so the index is 0.
		assertEquals(0, d.mainProcessIndex());
		assertEquals(Arrays.asList(uri("/Orders.ip.xml"), uri("/Maps/Orders.map.xml")), uris(d.getChildDocuments(false, "")));
		assertEquals(0, d.getParentDocuments(root, true, "").length());
		inv.deleteDocument(d.getName());
		assertEquals(0, inv.getDocumentNames().length);
		// Deleting removes the file from disk, not only the name from the collection.
		assertFalse(new File(repo, "System/PackageInventory/Orders.1.0.inv.xml").exists());
		// A second delete of the same name must throw a RepositoryManagerException naming the
		// document.
		try {
			inv.deleteDocument(d.getName());
			fail("a missing document was deleted");
		} catch (RepositoryManagerException e) {
			assertTrue(e.getMessage().contains("Orders.1.0.inv.xml"));
		}
	}
}
