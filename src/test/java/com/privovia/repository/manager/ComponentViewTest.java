/*
 * Tests the component tree, the version search and the Update Processes dialog and its table
 * against the Plugins folder named in the installation's configuration and the Weekly process in
 * the user's home workspace. Because those files are shared, the bytes of Weekly.ip.xml are kept
 * before each test and written back after it, and any copy a test opened is taken out of
 * DocumentCache. Helpers find tree nodes by their labels, run a version search on the calling
 * thread, and click buttons or find the status pane by walking the dialog's components.
 */
package com.privovia.repository.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privovia.repository.core.DJCollection;
import com.privovia.repository.core.DJDocument;
import com.privovia.repository.core.DJWorkspaces;
import com.privovia.repository.core.DocumentCache;
import com.pervasive.cosmos.Config;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

import org.apache.xpath.XPathAPI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Node;

/**
 * Component view and Update Processes (JOBS #15), behind the licence check: the pieces the window
 * joins. The stand-in installation's Plugins folder holds LineReader 1.0 and 1.1 and RecordWriter
 * 2.0; the home workspace's Weekly.ip.xml (version 1.4, with a Start step and PresentationInfo)
 * uses LineReader 1.0 in QueueSessions and RecordWriter 2.0 in Components.
 */
public class ComponentViewTest {

	private File weekly;
	/**
	 * The bytes of Weekly.ip.xml before the test; restoreProcess writes them back and
	 * noProcessToUpdate compares the file with them.
	 */
	private byte[] original;
	/**
	 * URI of the Weekly document that openWeekly put in the cache; it stays null in a test that
	 * opened none, so restoreProcess knows whether to remove anything.
	 */
	private String openUri;

	@Before
	public void keepProcess() throws Exception {
		// A fixed path in the user's home folder: the tests read and write the real file.
		weekly = new File(System.getProperty("user.home"), "Workspaces/Sample/Repository/Weekly.ip.xml");
		original = Files.readAllBytes(weekly.toPath());
	}

	@After
	public void restoreProcess() throws Exception {
		// Runs after a failed test as well, so the file goes back to its first bytes either way.
		Files.write(weekly.toPath(), original);
		if (openUri != null)
			DocumentCache.remove(0, DocumentCache.getDocumentPath(openUri));
	}

	/**
	 * Scans the children of parent for the one whose user object prints as name; null when none
	 * does, and callers then fail on that null.
	 */
	private static DeferredTreeNode node(ComponentTreeModel model, Object parent, String name) {
		for (int i = 0; i < model.getChildCount(parent); i++) {
			DeferredTreeNode n = (DeferredTreeNode)model.getChild(parent, i);
			if (n.getUserObject().toString().equals(name))
				return n;
		}
		return null;
	}

	/**
	 * The version labels go into a TreeSet, so the string is sorted, e.g. "[1.0, 1.1]", whatever
	 * order the model gives.
	 */
	private static String versions(ComponentTreeModel model, String component) {
		DeferredTreeNode c = node(model, model.getRoot(), component);
		TreeSet<String> v = new TreeSet<String>();
		for (int i = 0; i < model.getChildCount(c); i++)
			v.add(model.getChild(c, i).toString());
		return v.toString();
	}

	/**
	 * A new model for each lookup, so the plugins are read as they are at the call.
	 */
	private static DJComponentVersion version(String component, String version) {
		ComponentTreeModel model = new ComponentTreeModel();
		return (DJComponentVersion)node(model, node(model, model.getRoot(), component), version).getUserObject();
	}

	private static List search(DJComponentVersion v) {
		ComponentVersionSearch s = new ComponentVersionSearch();
		s.setComponentVersionObj(v);
		// construct is called directly, so the search runs on this thread and its result is ready
		// when it returns; isFinished shows the worker marked itself done.
		List found = (List)s.construct();
		assertTrue(s.isFinished());
		return found;
	}

	/** The Weekly process opened as the tree opens a document: put in the cache. */
	private DJDocument openWeekly() throws Exception {
		DJWorkspaces wss = new DJWorkspaces();
		DJCollection root = wss.getWorkspace("Sample").getRootCollection(0);
		// Index 0 is the index restoreProcess removes the document from.
		DJDocument d = (DJDocument)DocumentCache.insert(0, root.getDJDocument("Weekly.ip.xml", false));
		openUri = d.getUriPath();
		return d;
	}

	private static String value(Node n, String xpath) throws Exception {
		// str gives the string value of the XPath result, which is empty when the path selects
		// nothing.
		return XPathAPI.eval(n, xpath).str();
	}

	/**
	 * Clicks every button with that label anywhere below c, so a label must be unique in the
	 * dialog to stand for one action.
	 */
	private static void click(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && text.equals(((AbstractButton)k).getText()))
				((AbstractButton)k).doClick();
			else if (k instanceof Container)
				click((Container)k, text);
		}
	}

	/**
	 * Depth-first, returning the first JTextPane found; the tests take it as the dialog's status
	 * pane.
	 */
	private static JTextPane statusPane(Container c) {
		for (Component k : c.getComponents()) {
			JTextPane p = k instanceof JTextPane ? (JTextPane)k : k instanceof Container ? statusPane((Container)k) : null;
			if (p != null)
				return p;
		}
		return null;
	}

	@Test
	public void componentViewListsThePluginsAndRefreshRereadsWithoutDoubling() throws Exception {
		ComponentTreeModel model = new ComponentTreeModel();
		// A JTree on the model, so the row count after the refresh shows what a view would
		// display.
		JTree view = new JTree(model);
		assertEquals(2, model.getChildCount(model.getRoot()));
		assertEquals("[1.0, 1.1]", versions(model, "LineReader"));
		assertEquals("[2.0]", versions(model, "RecordWriter"));

		// selecting a version: its descriptor as a tree and its details
		DJComponentVersion v = (DJComponentVersion)node(model, node(model, model.getRoot(), "LineReader"), "1.1").getUserObject();
		// Under the root of the descriptor's tree, the first child is the Package element, with an
		// Attributes node first below it.
		TreeModel tree = new ComponentTree(v, null).getTree().getModel();
		DefaultMutableTreeNode pkg = (DefaultMutableTreeNode)tree.getChild(tree.getRoot(), 0);
		assertEquals("Package", ((Node)pkg.getUserObject()).getNodeName());
		assertEquals("Attributes", pkg.getFirstChild().toString());
		String html = v.getFormattedContent();
		assertTrue(html.contains("<td>LineReader</td>") && html.contains("skips blank lines") && html.contains("package.xml"));

		// View > Refresh with a component selected, as the window does it, after a version was added
		File added = new File(Config.getInstance().getCurrentIniFile().getProperty("Plugins").getValue(),
			"RecordWriter/2.1/MC-INF/package.xml");
		// The new version goes into the configured Plugins folder, and finally deletes the file
		// and its two new folders, deepest first.
		try {
			added.getParentFile().mkdirs();
			Files.write(added.toPath(), "<Package><Component name=\"RecordWriter\" version=\"2.1\"/></Package>"
				.getBytes(StandardCharsets.UTF_8));
			DeferredTreeNode selected = node(model, model.getRoot(), "LineReader");
			// The refresh runs in two steps, as in the window: the whole model, then the selected
			// component, which must not add its versions a second time.
			model.refresh(null);
			model.refreshComponent((DJComponent)selected.getUserObject());
			assertEquals(2, model.getChildCount(model.getRoot()));
			assertEquals("[1.0, 1.1]", versions(model, "LineReader"));
			assertEquals("[2.0, 2.1]", versions(model, "RecordWriter"));
			for (int i = 0; i < view.getRowCount(); i++)
				view.expandRow(i);
			// Seven rows once all are expanded: the root, two components and four versions;
			// getRowCount is read again on each pass, so rows opened by expandRow are reached as
			// well.
			assertEquals(7, view.getRowCount());
		} finally {
			added.delete();
			added.getParentFile().delete();
			added.getParentFile().getParentFile().delete();
		}
	}

	/** A descriptor path ending at an element with no content (attributes only, or none) selects that element. */
	@Test
	public void descriptorPathToAnElementWithoutContent() throws Exception {
		org.w3c.dom.Document d = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
			new org.xml.sax.InputSource(new java.io.StringReader("<Package><Component name=\"Empty\" version=\"1.0\"/><Notes/></Package>")));
		// A version built straight from a parsed descriptor, without the Plugins folder; getTree
		// builds the tree before any paths are looked up.
		ComponentTree tree = new ComponentTree(new DJComponentVersion("1.0", "package.xml", d, true), null);
		tree.getTree();
		// The path starts with the version label, followed by one node per element, each printed
		// as its name and a null value.
		assertEquals("[1.0, [Package: null], [Component: null]]", java.util.Arrays.toString(tree.getSelectionPath("Package/Component")));
		assertEquals("[1.0, [Package: null], [Notes: null]]", java.util.Arrays.toString(tree.getSelectionPath("Package/Notes")));
	}

	@Test
	public void versionSearchFindsTheProcessUsingAnEarlierVersionAndLeavesTheOpenDocument() throws Exception {
		DJDocument open = openWeekly();
		// Weekly's LineReader session is at 1.0, earlier than 1.1, so Weekly is the only process
		// found.
		List found = search(version("LineReader", "1.1"));
		assertEquals(1, found.size());
		assertTrue(found.get(0).toString().endsWith("/Weekly.ip.xml"));
		// the search only reads: the open document keeps its layout and its step location
		assertEquals("40", value(open.getDocument(), "/Process/PresentationInfo/Position/@x"));
		assertEquals("Code/Common.rifl", value(open.getDocument(), "/Process/Step/@location"));
		// a worker without a version finishes at once with nothing to show
		assertEquals(null, search(null));
	}

	/** Non-ASCII text stays, whatever the platform charset (the build runs this class again with US-ASCII). */
	@Test
	public void updateProcessesRaisesTheVersionsOnDiskAndInTheOpenDocument() throws Exception {
		// The file on disk is changed before it is opened: a non-ASCII author and description, and
		// a second LineReader session already at 1.2, written as UTF-8 so the bytes do not depend
		// on the platform charset.
		Files.write(weekly.toPath(), new String(original, StandardCharsets.UTF_8).replace("author=\"sample\"", "author=\"J\u00fcrgen\"")
			.replace("Reads the weekly order lines and writes them as records", "Gr\u00f6\u00dfe \u2013 \u00dcbersicht (\u20ac)")
			.replace("</QueueSessions>", "  <Session name=\"Later\" type=\"LineReader\" version=\"1.2\"/>\n  </QueueSessions>")
			.getBytes(StandardCharsets.UTF_8));
		DJDocument open = openWeekly();
		DJComponentVersion v = version("LineReader", "1.1");
		List found = search(v);
		// The dialog has no owner window and takes the search result and the version directly.
		UpdateProcessesDialog dialog = new UpdateProcessesDialog(null, found, v);
		try {
			click(dialog.getContentPane(), "Select All");
			// Select All ticks every process row; Update Processes then starts the update, which
			// writes its status into the pane later.
			click(dialog.getContentPane(), "Update Processes");
			JTextPane status = statusPane(dialog.getContentPane());
			// Polls up to 100 times with 100 ms pauses, about ten seconds; the next assertion
			// shows the text if no update was reported.
			for (int i = 0; i < 100 && !status.getText().contains("updated"); i++)
				Thread.sleep(100);
			assertTrue(status.getText(), status.getText().contains("Process " + found.get(0) + " updated to version 1.1"));
		} finally {
			dialog.dispose();
		}
		// Parsed afresh from disk, so the same paths check both the file and the open cached
		// document.
		Node disk = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(weekly);
		for (Node n : new Node[] { disk, open.getDocument() }) {
			// The process version goes from 1.4 to 1.5, while the component, the layout and the
			// non-ASCII text must come through the rewrite unchanged.
			assertEquals("1.5", value(n, "/Process/@version"));
			// With no predicate the path takes the first Session in document order, the one that
			// was at 1.0.
			assertEquals("1.1", value(n, "/Process/QueueSessions/Session/@version"));
			assertEquals("1.2", value(n, "/Process/QueueSessions/Session[@name='Later']/@version"));	// a later one stays
			assertEquals("2.0", value(n, "/Process/Components/Component/@version"));
			assertEquals("40", value(n, "/Process/PresentationInfo/Position/@x"));
			assertEquals("J\u00fcrgen", value(n, "/Process/@author"));
			assertEquals("Gr\u00f6\u00dfe \u2013 \u00dcbersicht (\u20ac)", value(n, "/Process/Description"));
		}
	}

	/** The table of processes: a row appended after it was built has its checkbox; with no rows the column class is still asked. */
	@Test
	public void processTableTakesAnAppendedRowAndNoRows() {
		// The paths are passed as a mutable ArrayList; a row appended after construction reads
		// FALSE in column 0, the checkbox column.
		UpdateProcessesTableModel m = new UpdateProcessesTableModel(new java.util.ArrayList<String>(List.of("a")));
		m.appendPath("b");
		assertEquals(Boolean.FALSE, m.getValueAt(1, 0));
		// With no rows, getColumnClass(0) still answers, with Object.class.
		assertEquals(Object.class, new UpdateProcessesTableModel(new java.util.ArrayList<String>()).getColumnClass(0));
	}

	@Test
	public void noProcessToUpdate() throws Exception {
		// Weekly already uses RecordWriter 2.0, so no process is found.
		DJComponentVersion v = version("RecordWriter", "2.0");
		List found = search(v);
		assertEquals(0, found.size());
		UpdateProcessesDialog dialog = new UpdateProcessesDialog(null, found, v);
		try {
			click(dialog.getContentPane(), "Select All");
			click(dialog.getContentPane(), "Update Processes");
			JTextPane status = statusPane(dialog.getContentPane());
			// Waits for any status text at all, for about ten seconds at most.
			for (int i = 0; i < 100 && status.getText().isEmpty(); i++)
				Thread.sleep(100);
			assertEquals("No process uses an earlier version of RecordWriter than 2.0", status.getText().trim());
		} finally {
			dialog.dispose();
		}
		// The file must be exactly as it was, byte for byte: an update with nothing found writes
		// nothing.
		assertTrue(java.util.Arrays.equals(original, Files.readAllBytes(weekly.toPath())));
	}
}
