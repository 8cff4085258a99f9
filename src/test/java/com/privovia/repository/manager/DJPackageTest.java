/*
 * Builds packages the way the window's Create Package does and checks what they write. setUp
 * writes a small repository: a process that runs a map, a transformation file, and a code module
 * both refer to by absolute path. It registers the repository in the shared RootCollectionModel
 * and loads the process; tearDown removes it again so no root collection carries over to the next
 * test. Each test fills a PackageTableModel through editorFor, sets a main process, and saves a
 * DJPackage. It then reads the .djar archive with zip4j or JarFile and reads the inventory
 * document saved under /System/PackageInventory.
 */
package com.privovia.repository.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privovia.repository.core.DJCollection;
import com.privovia.repository.core.DJDocument;
import com.privovia.repository.core.DJPackageInventoryDocument;
import com.privovia.repository.core.Path;
import com.privovia.repository.core.RepositoryManagerException;
import com.privovia.repository.core.RootCollectionModel;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Create Package as the window drives it: the package editor's list (PackageTableModel, filled
 * like initPackage and Add File), then DJPackage with name, version, seal, sign and password, on
 * a FILESYSTEM repository holding a process, the map and transformation it runs and a code module.
 */
public class DJPackageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * lib is written first because its absolute path goes into the process and the map; notes lies
	 * outside the repository, so it enters the list as a File; pkgDir is not created here.
	 */
	private File lib, notes, pkgDir;
	/**
	 * Registered in the RootCollectionModel singleton in setUp and removed in tearDown.
	 */
	private DJCollection root;
	private DJDocument proc;

	@Before
	public void setUp() throws Exception {
		File repo = tmp.newFolder("repo");
		lib = write(new File(repo, "code/Lib.rifl"), "Function Add(a, b)\nEnd Function\n");
		// The process names the map by a repository-relative path and the module by an absolute
		// path; the package must rewrite the latter to cm/1/Lib.rifl.
		write(new File(repo, "Orders.ip.xml"), "<Process referencename=\"/Orders.ip.xml\" version=\"3\">"
			+ "<Step type=\"Transformation\" name=\"T1\" processname=\"maps/Orders.map.xml\"/>"
			+ "<Step type=\"Scripting\" location=\"" + lib.getAbsolutePath() + "\"/></Process>");
		write(new File(repo, "maps/Orders.map.xml"), "<Map referencename=\"/maps/Orders.map.xml\">"
			+ "<ExpressionModuleList>" + lib.getAbsolutePath() + "</ExpressionModuleList></Map>");
		write(new File(repo, "maps/Orders.tf.xml"), "<Transformation referencename=\"/maps/Orders.tf.xml\"/>");
		// Kept outside the repository folder so that it reaches the package as a plain file.
		notes = write(new File(tmp.getRoot(), "notes.txt"), "read me");
		pkgDir = new File(tmp.getRoot(), "packages");
		root = new DJCollection("Test", "FILESYSTEM", "", "", repo.getAbsolutePath(), "ws");
		RootCollectionModel.getInstance().addRootCollection(root);
		proc = root.getDJDocument("Orders.ip.xml", true);
	}

	@After
	public void tearDown() {
		RootCollectionModel.getInstance().removeRootCollection(root);
	}

	@Test
	public void createPackageFromProcess() throws Exception {
		PackageTableModel model = editorFor(proc);
		// The process plus the three documents editorFor gathers from it.
		assertEquals(4, model.getRowCount());
		model.add(notes);
		// Row 0 is the process, since editorFor adds it first.
		model.setMainProcessIndex(0);

		// Name "Orders" and version "1.2" give the archive Orders.1.2.djar and the inventory
		// Orders.1.2.inv.xml with major 1, minor 2; the password encrypts the entries.
		DJPackage pkg = new DJPackage(model.getContents(), model.getMainProcessIndex(),
			"Orders", "1.2", true, true, "secret", pkgDir.getPath());
		// Nothing has been written to pkgDir yet.
		assertFalse(pkg.exists());
		DJCollection invCol = pkg.save();
		assertEquals("/System/PackageInventory", invCol.getPath());

		ZipFile zip = new ZipFile(new File(pkgDir, "Orders.1.2.djar"));
		// A TreeSet sorts the names, so the uppercase META-INF comes first; the module is stored
		// under cm/1/ rather than its repository folder code/.
		assertEquals("[META-INF/MANIFEST.MF, Orders.ip.xml, cm/1/Lib.rifl, maps/Orders.map.xml, "
			+ "maps/Orders.tf.xml, notes.txt]", names(zip).toString());
		Manifest mf = manifest(zip);
		assertEquals("Orders.ip.xml", mf.getMainAttributes().getValue("Main-Process"));
		assertEquals("true", mf.getMainAttributes().getValue("Sealed"));
		// The per-entry digest is the Base64 text of the SHA-256 hash of the file's bytes.
		assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
			.digest(Files.readAllBytes(notes.toPath()))),
			mf.getAttributes("notes.txt").getValue("SHA-256-Digest"));

		// the entries open only with the password; the code module is referred to in the package
		try {
			// The manifest was read above with no password, but this entry is encrypted, so zip4j
			// throws.
			read(zip, "notes.txt");
			fail("read without the password");
		} catch (ZipException expected) {
		}
		zip.setPassword("secret".toCharArray());
		assertEquals("read me", read(zip, "notes.txt"));
		// The absolute module path in each document is replaced by the path inside the package.
		assertTrue(read(zip, "Orders.ip.xml").contains("location=\"cm/1/Lib.rifl\""));
		assertTrue(read(zip, "maps/Orders.map.xml").contains(">cm/1/Lib.rifl<"));

		// the inventory rebuilds the same list, as Create Package from the inventory reads it
		DJPackageInventoryDocument inv = (DJPackageInventoryDocument)
			root.getDJDocument("/System/PackageInventory/Orders.1.2.inv.xml", false);
		assertEquals("Orders", inv.getPackageName());
		assertEquals(1, inv.getMajorVersion());
		assertEquals(2, inv.getMinorVersion());
		assertTrue(inv.isSigned() && inv.isSealed());
		assertEquals(0, inv.mainProcessIndex());
		// The four editor rows plus notes.txt, in the editor's order.
		assertEquals(5, inv.size());
		for (int i = 0; i < inv.size(); i++) {
			String p = inv.getPath(i);
			// Paths in repository form resolve through their root collection to a document; any
			// other path is a filesystem file, and the two must match the editor list entry for
			// entry.
			Object item = Path.isXmldbPath(p)
				? RootCollectionModel.getInstance().getRootCollection(p).getDJDocument(p, true) : new File(p);
			assertEquals(model.getContents().get(i), item);
		}
	}

	@Test
	public void withoutMainProcessNothingIsWritten() throws Exception {
		PackageTableModel model = editorFor(proc);
		// No main process was set on the model.
		DJPackage pkg = new DJPackage(model.getContents(), model.getMainProcessIndex(),
			"Orders", "1.0", false, false, "", pkgDir.getPath());
		try {
			pkg.save();
			fail("package without a main process");
		} catch (RepositoryManagerException e) {
			// save fails before writing anything: neither the archive nor the inventory exists
			// afterwards.
			assertTrue(e.getMessage().startsWith("Main process not specified"));
		}
		assertFalse(pkg.exists());
		assertNull(root.getDJDocument("/System/PackageInventory/Orders.1.0.inv.xml", false));
	}

	@Test
	public void existingPackageIsReplacedAfterDelete() throws Exception {
		PackageTableModel model = editorFor(proc);
		model.setMainProcessIndex(0);
		// Writes Orders.1.0.djar, so the next package with the same name and version finds it.
		new DJPackage(model.getContents(), 0, "Orders", "1.0", false, false, "", pkgDir.getPath()).save();

		// a file made the main process; no password, so plain zip readers open the package
		model.add(notes);
		// Index 4 is notes.txt, the row added after the four rows from editorFor.
		model.setMainProcessIndex(4);
		DJPackage again = new DJPackage(model.getContents(), model.getMainProcessIndex(),
			"Orders", "1.0", false, false, "", pkgDir.getPath());
		// exists is decided by name, version and directory, which match the package saved above.
		assertTrue(again.exists());
		again.delete();
		assertFalse(again.exists());
		again.save();

		// With no password the JDK's own JarFile can read the entries.
		java.util.jar.JarFile jar = new java.util.jar.JarFile(new File(pkgDir, "Orders.1.0.djar"));
		assertEquals("notes.txt", jar.getManifest().getMainAttributes().getValue("Main-Process"));
		// Neither sealed nor signed: no Sealed attribute and no per-entry manifest sections.
		assertNull(jar.getManifest().getMainAttributes().getValue("Sealed"));
		assertTrue(jar.getManifest().getEntries().isEmpty());
		assertEquals("read me", new String(jar.getInputStream(jar.getEntry("notes.txt")).readAllBytes()));
		jar.close();
		DJPackageInventoryDocument inv = (DJPackageInventoryDocument)
			root.getDJDocument("/System/PackageInventory/Orders.1.0.inv.xml", false);
		assertEquals(5, inv.size());
		assertEquals(4, inv.mainProcessIndex());
	}

	/** Two processes that run each other are listed once each, and a map naming no code module is packaged. */
	@Test
	public void processesRunningEachOtherAndAMapWithoutCodeModulesArePackaged() throws Exception {
		// The folder setUp created; these files are added beside the others.
		File repo = new File(tmp.getRoot(), "repo");
		write(new File(repo, "A.ip.xml"), "<Process><Step type=\"ProjectStep\" processname=\"B.ip.xml\"/>"
			+ "<Step type=\"Transformation\" name=\"T\" processname=\"maps/Empty.map.xml\"/></Process>");
		write(new File(repo, "B.ip.xml"), "<Process><Step type=\"ProjectStep\" processname=\"A.ip.xml\"/></Process>");
		write(new File(repo, "maps/Empty.map.xml"), "<Map><ExpressionModuleList/></Map>");
		PackageTableModel model = editorFor(root.getDJDocument("A.ip.xml", true));
		// A, B and the map, each once, although A and B run each other.
		assertEquals(3, model.getRowCount());
		model.setMainProcessIndex(0);
		new DJPackage(model.getContents(), 0, "A", "1.0", false, false, "", pkgDir.getPath()).save();
		ZipFile zip = new ZipFile(new File(pkgDir, "A.1.0.djar"));
		assertEquals("[A.ip.xml, B.ip.xml, META-INF/MANIFEST.MF, maps/Empty.map.xml]", names(zip).toString());
		// The map keeps its empty module list unchanged.
		assertTrue(read(zip, "maps/Empty.map.xml").contains("<ExpressionModuleList/>"));
	}

	@Test
	public void removeKeepsTheMainProcessRow() {
		PackageTableModel model = editorFor(proc);
		// The process is already row 0; adding it again leaves the row count at 4.
		model.add(proc);
		assertEquals(4, model.getRowCount());
		model.setMainProcessIndex(2);
		// Removing rows 0 and 3 leaves two rows, and the main process moves from 2 to 1.
		model.remove(new int[] { 0, 3 });
		assertEquals(1, model.getMainProcessIndex());
		// Removing the main process row resets the index to -1.
		model.remove(1);
		assertEquals(-1, model.getMainProcessIndex());
		assertEquals(1, model.getRowCount());
	}

	// the list initPackage makes: the process, its children and their corequisites
	private static PackageTableModel editorFor(DJDocument doc) {
		// The document goes in first, so it is always row 0, which the tests use as main process
		// index.
		PackageTableModel model = new PackageTableModel();
		model.add(doc);
		DJDocument[] docList = doc.getChildDocuments(doc.getRootCollection(), true, "").toArray();
		for (int i = 0; i < docList.length; i++) {
			model.add(docList[i]);
			// Each child's corequisites follow it directly, so the list runs doc, child 1, its
			// corequisites, child 2, and so on.
			DJDocument[] coList = docList[i].getCorequisiteDocuments(docList[i].getRootCollection()).toArray();
			for (int j = 0; j < coList.length; j++)
				model.add(coList[j]);
		}
		return model;
	}

	private static File write(File f, String text) throws Exception {
		// Creates the code/ and maps/ folders as needed.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	private static Set names(ZipFile zip) throws Exception {
		// Sorted, so the assertions do not depend on the order of entries in the archive.
		Set names = new TreeSet();
		for (FileHeader h : zip.getFileHeaders())
			names.add(h.getFileName());
		return names;
	}

	private static Manifest manifest(ZipFile zip) throws Exception {
		// Read before any password is set; the manifest entry opens without one.
		InputStream in = zip.getInputStream(zip.getFileHeader("META-INF/MANIFEST.MF"));
		try {
			return new Manifest(in);
		} finally {
			in.close();
		}
	}

	private static String read(ZipFile zip, String name) throws Exception {
		InputStream in = zip.getInputStream(zip.getFileHeader(name));
		try {
			// Throws ZipException on an encrypted entry while the ZipFile has no password.
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
