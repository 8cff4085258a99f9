/*
 * Tests editing through the core classes on a sample workspace: before each test a fresh copy is
 * made under a temporary folder and opened, then each test changes it through DJCollection and
 * DJDocument and reads the files back with Sample.read. The find tests pair findFirst or findNext,
 * which give a StringPath for the match, with update, which stores the changed text; once no match
 * is left, findNext gives a StringPath whose string is null.
 */
package com.privovia.repository.core;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Find and replace in documents, managing collections and documents, import and export
 * (JOBS #4, #5, #6, #9) through core, on the workspace of Sample; every change is checked on disk.
 */
public class EditTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * repo is the workspace folder on disk and root the collection opened on it, both fresh for
	 * each test.
	 */
	private File repo;
	private DJCollection root;

	@Before
	public void open() throws Exception {
		repo = Sample.make(tmp.getRoot());
		root = Sample.open(tmp.getRoot());
	}

	/** The text of the match replaced by with, as the window's Replace builds it. */
	private static String replace(StringPath sp, int start, String with) {
		// Everything from start up to getMatchEnd is dropped, so start may be the first match or a
		// later one.
		String s = sp.getString();
		return s.substring(0, start) + with + s.substring(sp.getMatchEnd());
	}

	@Test
	public void findAndReplaceInAnXmlDocument() throws Exception {
		DJDocument map = root.getDJDocument("Maps/Orders.map.xml", true);
		StringPath sp = map.findFirst("Total", "", true, true, false, false, false);
		// The first match is in the text of Description, reported by its path in the document.
		assertEquals("/Map/Description", sp.getPath());
		assertEquals("Computes the Total of an order", sp.getString());
		map.update(replace(sp, sp.getFirstMatchStart(), "Sum"));
		// After update the search resumes past the replaced text and finds Total next in Field's
		// name attribute.
		sp = map.findNext("Total", "", true, true, false, false, false);
		assertEquals("/Map/Field/@name", sp.getPath());
		map.update(replace(sp, sp.getFirstMatchStart(), "Sum"));
		assertNull(map.findNext("Total", "", true, true, false, false, false).getString());

		String onDisk = Sample.read(new File(repo, "Maps/Orders.map.xml"));
		assertTrue(onDisk, onDisk.contains("<Field name=\"Sum\"/>"));
		assertTrue(onDisk, onDisk.contains("Computes the Sum of an order"));
		// A fresh read of the stored document holds no Total; search returns the match count.
		assertEquals(0, root.getDJDocument("Maps/Orders.map.xml", false).search("Total", true, true, false, false, false));
	}

	@Test
	public void findAndReplaceInACodeModule() throws Exception {
		DJDocument rifl = root.getDJDocument("Code/Common.rifl", true);
		// Lowercase total still finds Total here, at offsets 9 and 30 of the module text.
		StringPath sp = rifl.findFirst("total", "", true, false, true, true, false);
		int first = sp.getFirstMatchStart();
		assertEquals(9, first);
		// Called for its effect only; the value is discarded before the next start is read.
		sp.getMatchEnd();
		int second = sp.getNextMatchStart();
		assertEquals(30, second);
		// Only the match at 30 is replaced; in the file only the Total after two spaces changes.
		rifl.update(replace(sp, second, "Sum"));
		assertEquals(Sample.RIFL.replace("  Total", "  Sum"), Sample.read(new File(repo, "Code/Common.rifl")));
		// One Total is left, the one at offset 9.
		assertEquals(1, rifl.search("Total", true, false, false, true, false));
	}

	/** Replace after a saved pattern's Find First changes the attribute the pattern names, and Find Next moves on. */
	@Test
	public void replaceAfterAPatternFindChangesItsAttribute() throws Exception {
		DJDocument orders = root.getDJDocument("Orders.ip.xml", true);
		// A pattern's XPath: every Step under Process whose name contains o.
		String query = "/Process//Step[contains(@name,'o')]";
		StringPath sp = orders.findFirst("o", query, true, false, false, false, false);
		// The match path ends at the attribute the query names, on the first Step.
		assertEquals("/Process/Step[1]/@name", sp.getPath());
		// The o in that name becomes i; the file holds Liad afterwards.
		orders.update(replace(sp, sp.getFirstMatchStart(), "i"));
		// findNext moves on to the next matching Step, Convert, and after it there is none.
		assertEquals("Convert", orders.findNext("o", query, true, false, false, false, false).getString());
		assertNull(orders.findNext("o", query, true, false, false, false, false).getString());
		String onDisk = Sample.read(new File(repo, "Orders.ip.xml"));
		assertTrue(onDisk, onDisk.contains("name=\"Liad\""));
	}

	@Test
	public void collectionsAreAddedRenamedAndDeleted() throws Exception {
		// The missing collections a and b are made too; paths start at the root with a slash.
		DJCollection c = root.addCollection("a/b/c");
		assertEquals("/a/b/c", c.getPath());
		assertTrue(new File(repo, "a/b/c").isDirectory());
		// Adding an existing path, with or without the leading slash, gives an equal collection
		// rather than failing.
		assertEquals(c, root.addCollection("/a/b/c"));
		// With false a missing child is null; with true it is created.
		assertNull(root.getChildCollection("x", false));
		assertEquals("/x", root.getChildCollection("x", true).getPath());
		c.insertDocument("Note.xml", root.getDJDocument("Customers.xml", false).getPackageDocument());

		DJCollection a = root.getCollection("a");
		// rename gives null when a sibling already has the name, and the same object on success.
		assertNull(a.rename("Maps"));
		assertSame(a, a.rename("z"));
		assertEquals("/z", a.getPath());
		assertEquals("z", a.toString());
		// The folder moves, with the nested collections and Note.xml inside it.
		assertFalse(new File(repo, "a").exists());
		assertTrue(Sample.read(new File(repo, "z/b/c/Note.xml")).contains("total 12"));
		assertNotNull(a.getDJDocument("b/c/Note.xml", false));

		root.deleteCollection("z");
		assertFalse(new File(repo, "z").exists());
		// z is gone and x, made by getChildCollection, is listed.
		assertArrayEquals(new String[] { "Code", "Maps", "Schemas", "System", "x" }, root.getCollectionNames());
		try {
			// A second delete fails, and its message holds the collection's path.
			root.deleteCollection("z");
			fail("a missing collection was deleted");
		} catch (RepositoryManagerException e) {
			assertTrue(e.getMessage().contains("/z"));
		}
		try {
			// The root cannot be renamed; the message holds its name, Main.
			root.rename("Other");
			fail("the root collection was renamed");
		} catch (RepositoryManagerException e) {
			assertTrue(e.getMessage().contains("Main"));
		}
	}

	@Test
	public void documentsAreRenamedAndDeleted() throws Exception {
		DJDocument d = root.getDJDocument("Archive.ip.xml", true);
		// With the document in DocumentCache, lookups with true give back this same object.
		DocumentCache.insert(-1, d);
		assertSame(d, root.getDJDocument("Archive.ip.xml", true));
		assertTrue(d.rename("Old.ip.xml"));
		assertEquals("Old.ip.xml", d.getName());
		// After the rename the cache answers only to the new name.
		assertNull(root.getDJDocument("Archive.ip.xml", true));
		assertSame(d, root.getDJDocument("Old.ip.xml", true));	// the views' object, under its new name
		assertFalse(new File(repo, "Archive.ip.xml").exists());
		// A fresh read under the new name keeps the description, so the content moved with the
		// file.
		assertEquals("Archives old orders", root.getDJDocument("Old.ip.xml", false).getDescription());

		DJDocument rifl = root.getDJDocument("Code/Common.rifl", true);
		// A code module is renamed too, its text kept exactly.
		assertTrue(rifl.rename("Shared.rifl"));
		assertEquals(Sample.RIFL, Sample.read(new File(repo, "Code/Shared.rifl")));
		try {
			// Renaming onto an existing document fails and leaves both files as they were.
			d.rename("Orders.ip.xml");
			fail("a document was renamed onto another");
		} catch (RepositoryManagerException e) {
			assertTrue(Sample.read(new File(repo, "Orders.ip.xml")).contains("Loads the daily orders"));
			assertTrue(new File(repo, "Old.ip.xml").exists());
		}
		// Deletion goes through the document's collection; afterwards neither the file nor a
		// lookup finds it.
		d.getCollection().deleteDocument("Old.ip.xml");
		assertFalse(new File(repo, "Old.ip.xml").exists());
		assertNull(root.getDJDocument("Old.ip.xml", false));
	}

	@Test
	public void filesAndAFolderAreImported() throws Exception {
		File in = tmp.newFolder("in");
		Sample.write(in, "New.ip.xml", "<Process name=\"New\"/>");
		Sample.write(in, "New.rifl", "Function New()\r\n");
		Sample.write(in, "Lib/Sub/Deep.map.xml", "<Map name=\"Deep\"/>");
		Sample.write(in, "Bad.xml", "<Broken>");
		// Bad.xml comes last, after two files and a folder.
		File[] files = { new File(in, "New.ip.xml"), new File(in, "New.rifl"), new File(in, "Lib"), new File(in, "Bad.xml") };
		try {
			root.importFiles(files);
			fail("a file that is not XML was imported");
		} catch (RepositoryManagerException e) {
			// The failure names the bad file, yet everything listed before it was imported, as the
			// checks below show.
			assertTrue(e.getMessage().contains("Bad.xml"));
		}
		assertEquals("Process", root.getDJDocument("New.ip.xml", false).getType());
		assertEquals("Function New()\r\n", root.getDJDocument("New.rifl", false).getContent());
		// The folder arrives as collections Lib and Lib/Sub, with the document inside.
		assertEquals("Map", root.getDJDocument("/Lib/Sub/Deep.map.xml", false).getType());
		assertTrue(new File(repo, "Lib/Sub/Deep.map.xml").isFile());
		// The malformed file is not written into the workspace.
		assertFalse(new File(repo, "Bad.xml").exists());
	}

	@Test
	public void aCollectionAndADocumentAreExported() throws Exception {
		File out = tmp.newFolder("out");
		// A collection is exported as a folder of its own name inside out.
		root.getCollection("Schemas").export(out);
		assertTrue(Sample.read(new File(out, "Schemas/Customers.ss.xml")).contains("<Record name=\"Customer\"/>"));
		assertTrue(Sample.read(new File(out, "Schemas/Invoice.ds.xml")).contains("Invoice"));
		// A single document lands directly in out, without its collection's folder.
		root.getDJDocument("Code/Common.rifl", false).export(out);
		assertEquals(Sample.RIFL, Sample.read(new File(out, "Common.rifl")));
		// An empty collection is exported as an empty folder.
		root.addCollection("Maps/Empty");
		root.getCollection("Maps").export(out);
		assertTrue(new File(out, "Maps/Empty").isDirectory());
		assertTrue(new File(out, "Maps/Orders.join.xml").isFile());
		try {
			// The target folder must exist; the error message names it.
			root.export(new File(out, "missing"));
			fail("exported into a missing folder");
		} catch (RepositoryManagerException e) {
			assertTrue(e.getMessage().contains("missing"));
		}
	}

	/** Documents held as an element of another DOM, as a driver may give them, are exported. */
	@Test
	public void documentsHeldAsAnElementAreExported() throws Exception {
		File out = tmp.newFolder("out");
		// Five documents from the root and Maps, one with a $ in its name.
		String[] names = { "Customers.xml", "Orders.ip.xml", "Maps/Orders.map.xml", "Maps/Orders$Load.tf.xml", "Maps/Orders.join.xml" };
		for (int i = 0; i < names.length; i++) {
			DJDocument d = root.getDJDocument(names[i], false);
			// doc now holds the root element rather than the DOM; the exported file must still
			// hold that element's tag.
			d.doc = d.getRootElement();
			d.export(out);
			assertTrue(names[i], Sample.read(new File(out, d.getName())).contains("<" + d.getRootElement().getTagName()));
		}
	}
}
