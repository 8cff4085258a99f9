/*
 * Runs the window's user-facing jobs against a real RepositoryManager frame. frame() creates the
 * instance reflectively without running its constructor, then replays its setup steps through
 * private fields and methods. The frame is held in the static rm and shared by every test, so a
 * test that changes the view, tab or a preference restores it in finally. Test documents go into a
 * WindowTest folder of the home workspace and are deleted after the class. The helpers click menu
 * items, popup items and buttons through invokeLater, so a modal dialog they open does not block
 * the test thread. dialog() then polls for that dialog by title, and edt() waits for the event
 * queue to drain.
 */
package com.privovia.repository.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.privovia.repository.core.Constants;
import com.privovia.repository.core.DJDocument;
import com.privovia.repository.core.DJProperties;
import com.privovia.repository.core.DocumentCache;
import com.privovia.repository.core.Logger;
import com.privovia.repository.core.RootCollectionModel;
import com.privovia.repository.core.license.License;
import com.privovia.repository.report.ReportFactory;
import com.pervasive.cosmos.Config;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.help.HelpBroker;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The window's jobs (JOBS #2-#5, #7, #9, #14, #16, #17, #19), behind the licence check: the frame is built the
 * way its constructor builds it, minus the licence check and the splash that follows it, and each
 * job is driven through the window's own menus, popups and buttons, dialogs included. Works on the
 * home workspace "Sample", in a collection WindowTest of its own. Needs a display (xvfb-run).
 */
public class RepositoryManagerWindowTest {

	private static RepositoryManager rm;
	/**
	 * Every test file lives here, so the assertions can check the disk directly.
	 */
	private static final File dir = new File(System.getProperty("user.home"), "Workspaces/Sample/Repository/WindowTest");

	/** The constructor's steps, without the licence check and the splash. */
	static RepositoryManager frame() throws Exception {
		// This constructor runs only JFrame's no-argument constructor, skipping
		// RepositoryManager's own constructor and its field initialisers, which is why
		// isCollectionView is set by hand below.
		Constructor<?> c = sun.reflect.ReflectionFactory.getReflectionFactory()
			.newConstructorForSerialization(RepositoryManager.class, JFrame.class.getDeclaredConstructor());
		// theInstance is static, hence the null target in the next step.
		RepositoryManager r = (RepositoryManager)c.newInstance();
		set(r, "isCollectionView", true);	// its only field initialiser that is not a default value
		set(null, "theInstance", r);
		Config.getInstance();
		DJProperties prop = new DJProperties(Constants.getPropertiesFilePath("RM"), "Repository Manager");
		set(r, "prop", prop);
		// getProperty is called only after prop is set.
		Logger.openLogFile(r.getProperty("LOG_DIRECTORY"), "RM");
		r.setFont(r.getProperty("REPOS_FONT"));
		set(r, "reportFactory", new ReportFactory(prop));
		call(r, "initHeaders");
		call(r, "initComponents");
		call(r, "initTabIcons");
		call(r, "initSearchOptions");
		set(r, "license", new License(prop, true));
		IconRenderer renderer = new IconRenderer();
		set(r, "docTypeTree", call(r, "initTree", renderer, 1));
		set(r, "collectionTree", call(r, "initTree", renderer, 0));
		set(r, "componentTree", call(r, "initTree", renderer, 2));
		((JScrollPane)get("docTypeBrowseScrollPane", r)).setViewportView((Component)get("docTypeTree", r));
		((JScrollPane)get("collectionBrowseScrollPane", r)).setViewportView((Component)get("collectionTree", r));
		((JScrollPane)get("componentBrowseScrollPane", r)).setViewportView((Component)get("componentTree", r));
		// The cast makes a single null argument rather than a null array, so the one-parameter
		// handler is found and run to show the collection view.
		call(r, "collectionViewMenuItemActionPerformed", (Object)null);
		set(r, "rootCollectionModel", RootCollectionModel.getInstance());
		set(r, "finishedInit", true);
		// Loads the help set; the hb field it fills is used by the F1 test.
		call(r, "initHelp");
		r.setLocationRelativeTo(null);
		return r;
	}

	@BeforeClass
	public static void openWindow() throws Exception {
		// Skips the whole class with no display.
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		// Written before the frame is built, so the first workspace open already lists them.
		write("Plan.ip.xml", "<Process name=\"Plan\" version=\"1\"><Description>Plans the week</Description></Process>");
		write("Old.ip.xml", "<Process name=\"Old\" version=\"1\"><Description>Old process</Description></Process>");
		write("Rates.rifl", "Function Rate(a)\n  Rate = a * 2\nEnd Function\n");
		write("Gone.rifl", "Function Gone()\nEnd Function\n");
		// Built and shown on the event thread, as Swing requires.
		edt(() -> rm = frame());
		edt(rm::show);
		openWorkspace();
	}

	@AfterClass
	public static void closeWindow() throws Exception {
		// rm is still null when openWindow was skipped or failed before the frame existed.
		if (rm != null)
			SwingUtilities.invokeAndWait(rm::dispose);
		// listFiles returns null when the folder does not exist.
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			files[i].delete();
		dir.delete();
	}

	private static void openWorkspace() throws Exception {
		menu("File", "Open Workspace ...");
		// OK accepts the workspace the dialog offers; the tests expect Sample.
		press(dialog("Select a Workspace"), "OK");
	}

	@Test
	public void workspaceClosesFromItsPopupAndOpensAgain() throws Exception {
		// Labels of Sample's children: its single repository.
		assertEquals("[Sample Repository]", kids("Sample").toString());
		select("Sample");
		popup("Close");
		// Closing removes the workspace from the tree and from the root collection model.
		assertEquals(0, rm.getTree().getModel().getChildCount(rm.getTree().getModel().getRoot()));
		assertEquals(0, rm.getRootCollectionModel().getSize());
		// The root stays visible with no children.
		assertEquals(1, rm.getTree().getRowCount());	// the root's row alone
		openWorkspace();
		// Reopening shows each node once and does not add a second copy.
		assertEquals(3, rm.getTree().getRowCount());	// the root, Sample and its repository, each once
		assertEquals("[Sample Repository]", kids("Sample").toString());
		assertEquals(1, rm.getRootCollectionModel().getSize());
	}

	@Test
	public void browsingShowsCollectionsDocumentsTypesAndDetails() throws Exception {
		assertTrue(kids("Sample", "Sample Repository").contains("WindowTest"));
		assertTrue(kids("Sample", "Sample Repository", "WindowTest").containsAll(Arrays.asList("Plan", "Rates")));
		select("Sample", "Sample Repository", "WindowTest", "Plan");
		// The details pane shows the selected document's file name and its Description text.
		String details = ((JEditorPane)get("htmlPane", rm)).getText();
		assertTrue(details, details.contains("Plan.ip.xml") && details.contains("Plans the week"));
		// In this view the repository's children are type groups such as Processes; finally
		// returns to the collection view the other tests assume.
		menu("View", "Document Type View");
		try {
			assertTrue(kids("Sample", "Sample Repository", "Processes").contains("Plan"));
		} finally {
			menu("View", "Collection View");
		}
	}

	@Test
	public void collectionsAreAddedRenamedAndDeletedFromThePopup() throws Exception {
		select("Sample", "Sample Repository", "WindowTest");
		popup("New Collection ...");
		// Fills the dialog's first text field and presses OK.
		type(dialog("New Collection"), "Sub");
		// A new collection is a directory on disk under WindowTest.
		assertTrue(new File(dir, "Sub").isDirectory());
		select("Sample", "Sample Repository", "WindowTest", "Sub");
		popup("Rename ...");
		type(dialog("New Collection Name"), "Sub2");
		assertTrue(new File(dir, "Sub2").isDirectory());
		assertFalse(new File(dir, "Sub").exists());
		assertTrue(kids("Sample", "Sample Repository", "WindowTest").contains("Sub2"));
		select("Sample", "Sample Repository", "WindowTest", "Sub2");
		popup("Delete");
		press(dialog("Confirm Delete"), "Yes");
		assertFalse(new File(dir, "Sub2").exists());
		assertFalse(kids("Sample", "Sample Repository", "WindowTest").contains("Sub2"));
	}

	@Test
	public void documentsAreRenamedKeepingTheirExtensionAndDeleted() throws Exception {
		select("Sample", "Sample Repository", "WindowTest", "Old");
		popup("Rename ...");
		// Only the base name is typed; the file keeps its .ip.xml extension.
		type(dialog("New Document Name"), "Older");
		assertTrue(new File(dir, "Older.ip.xml").isFile());
		assertFalse(new File(dir, "Old.ip.xml").exists());
		select("Sample", "Sample Repository", "WindowTest", "Older");
		popup("Delete");
		press(dialog("Confirm Delete"), "Yes");
		assertFalse(new File(dir, "Older.ip.xml").exists());
		assertFalse(kids("Sample", "Sample Repository", "WindowTest").contains("Older"));
	}

	/** A delete in the Document Type View takes the document out of the Collection View and the cache too. */
	@Test
	public void deleteInTheDocumentTypeViewLeavesNoStaleDocumentInTheCollectionView() throws Exception {
		select("Sample", "Sample Repository", "WindowTest", "Gone");
		// The document's URI is taken in the collection view before the delete, to check the cache
		// afterwards.
		String uri = ((DJDocument)((DeferredTreeNode)rm.getTree().getSelectionPath().getLastPathComponent()).getUserObject()).getUriPath();
		menu("View", "Document Type View");
		try {
			// In the type view the module is listed under Code Modules.
			select("Sample", "Sample Repository", "Code Modules", "Gone");
			popup("Delete");
			press(dialog("Confirm Delete"), "Yes");
			assertFalse(new File(dir, "Gone.rifl").exists());
			assertFalse(kids("Sample", "Sample Repository", "Code Modules").contains("Gone"));
		} finally {
			menu("View", "Collection View");
		}
		assertFalse(kids("Sample", "Sample Repository", "WindowTest").contains("Gone"));
		// The cache no longer maps the deleted document's URI.
		assertEquals(null, DocumentCache.getDocumentPath(uri));
	}

	/** Open starts the document type's designer from the installation, naming the document. */
	@Test
	public void openStartsTheDesignerOfTheDocument() throws Exception {
		File log = new File("designer.log");	// the designer stand-ins write it in the build directory
		select("Sample", "Sample Repository", "WindowTest", "Plan");
		popup("Open");
		// The log must contain the designer's executable followed by the document's reference,
		// built from the folder's canonical path.
		String expected = "ProcessDesigner.exe xmldb:ref:///" + dir.getCanonicalPath() + "/Plan.ip.xml";
		// The designer runs in another process and writes the log in its own time, so the file is
		// polled for up to 50 × 100 ms = 5 s.
		for (int i = 0; i < 50 && !(log.isFile() && new String(Files.readAllBytes(log.toPath())).contains(expected)); i++)
			Thread.sleep(100);
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains(expected));
	}

	/** Open says so when the designer is missing from the installation. */
	@Test
	public void openReportsADesignerThatCannotBeStarted() throws Exception {
		// The executable sits in the install path from Config; moving it aside makes the launch
		// fail, and finally moves it back for later tests.
		File exe = new File(Config.getInstance().getProperty("UserInfo", "InstallPath"), "ProcessDesigner.exe");
		File aside = new File(exe.getPath() + ".aside");
		assertTrue(exe.renameTo(aside));
		try {
			select("Sample", "Sample Repository", "WindowTest", "Plan");
			popup("Open");
			// dialog fails the test unless the error dialog shows within 10 s.
			press(dialog("Error Opening Document"), "OK");
		} finally {
			aside.renameTo(exe);
		}
	}

	/**
	 * Replace and Find Next selects the next match where the earlier replacements moved it, in a text
	 * document, with no XML document shown before (as on a fresh start).
	 */
	@Test
	public void searchFindsTheDocumentAndReplaceAndFindNextRewritesEachMatch() throws Exception {
		set(rm, "xmlTree", null);
		// Index 1 is selected for the search controls; finally selects index 0 again.
		edt(() -> ((JTabbedPane)get("functionTabbedPane", rm)).setSelectedIndex(1));
		try {
			edt(() -> ((JTextField)get("searchTextField", rm)).setText("Rate"));
			edt(() -> ((JButton)get("searchButton", rm)).doClick());
			JTable results = (JTable)get("rsltTable", rm);
			// Stays -1 when no row holds Rates.rifl, which the assertion below reports.
			int row = -1;
			for (int i = 0; i < results.getRowCount(); i++)
				if (((DJDocument)results.getValueAt(i, 1)).getName().equals("Rates.rifl"))
					row = i;
			assertTrue("Rates.rifl not found", row >= 0);
			final int r = row;
			edt(() -> {
				results.setRowSelectionInterval(r, r);
				Rectangle b = results.getCellRect(r, 1, true);
				// A click event, not just a selection, loads the document into findTextArea with
				// the first match selected.
				results.dispatchEvent(new MouseEvent(results, MouseEvent.MOUSE_CLICKED,
					System.currentTimeMillis(), 0, b.x + 2, b.y + 2, 1, false));
			});
			JTextArea found = (JTextArea)get("findTextArea", rm);
			// The first "Rate", in "Function Rate(a)".
			assertEquals("Rate", found.getSelectedText());
			JTextField replace = (JTextField)get("replaceTextField", rm);
			edt(() -> {
				replace.setText("Fee");
				// setText sends no key events, so a key release is dispatched by hand for
				// listeners that watch typing.
				replace.dispatchEvent(new KeyEvent(replace, KeyEvent.KEY_RELEASED,
					System.currentTimeMillis(), 0, KeyEvent.VK_E, 'e'));
			});
			JButton replaceFind = (JButton)get("replaceFindButton", rm);
			// Replaces the first match at offsets 9-12 with "Fee", one char shorter, so the second
			// match moves from 19 to 18; the selection must follow it there.
			edt(replaceFind::doClick);
			assertEquals("Rate", found.getSelectedText());
			// Replaces the second match; the file on disk must show both replacements.
			edt(replaceFind::doClick);
			assertEquals("Function Fee(a)\n  Fee = a * 2\nEnd Function\n",
				new String(Files.readAllBytes(new File(dir, "Rates.rifl").toPath()), StandardCharsets.UTF_8));
		} finally {
			edt(() -> ((JTabbedPane)get("functionTabbedPane", rm)).setSelectedIndex(0));
		}
	}

	/** A subtree search with a workspace selected asks for a node inside a repository. */
	@Test
	public void subtreeSearchFromAWorkspaceAsksForANodeInARepository() throws Exception {
		// A workspace node lies outside every repository.
		select("Sample");
		edt(() -> ((JTabbedPane)get("functionTabbedPane", rm)).setSelectedIndex(1));
		try {
			edt(() -> ((AbstractButton)get("startPointRadioButton", rm)).setSelected(true));
			// invokeLater because the search opens a modal dialog that would block invokeAndWait.
			SwingUtilities.invokeLater(((JButton)get("searchButton", rm))::doClick);
			press(dialog("Search Subtree"), "OK");
		} finally {
			// Restores the search scope the other searches use.
			edt(() -> ((AbstractButton)get("reposRadioButton", rm)).setSelected(true));
			edt(() -> ((JTabbedPane)get("functionTabbedPane", rm)).setSelectedIndex(0));
		}
	}

	/** A document appended to the results or the impact table gets a row of its own in the table shown. */
	@Test
	public void resultAndImpactTablesShowADocumentAppendedToThem() throws Exception {
		edt(() -> ((JTabbedPane)get("functionTabbedPane", rm)).setSelectedIndex(1));
		try {
			edt(() -> ((JTextField)get("searchTextField", rm)).setText("Plans the week"));
			edt(() -> ((JButton)get("searchButton", rm)).doClick());
			JTable results = (JTable)get("rsltTable", rm);
			// Appends the document of row 0 again; the table's height must then equal the new row
			// count times the row height.
			edt(() -> ((ResultTableModel)results.getModel()).appendDocument((DJDocument)results.getValueAt(0, 1)));
			assertEquals(results.getRowCount() * results.getRowHeight(), results.getHeight());
			edt(() -> results.setRowSelectionInterval(0, 0));
			// Runs impact analysis for the selected row, which fills impactTable.
			edt(() -> ((JButton)get("impactButton", rm)).doClick());
			JTable impact = (JTable)get("impactTable", rm);
			edt(() -> ((ImpactTableModel)impact.getModel()).appendDocument((DJDocument)results.getValueAt(0, 1)));
			assertEquals(impact.getRowCount() * impact.getRowHeight(), impact.getHeight());
		} finally {
			edt(() -> ((JTabbedPane)get("functionTabbedPane", rm)).setSelectedIndex(0));
		}
	}

	@Test
	public void preferencesAreSavedFromTheDialog() throws Exception {
		// The preference is saved to the user's properties file, so the old value is restored in
		// finally.
		String old = rm.getProperty("PACKAGE_DIRECTORY");
		String dest = new File(dir, "packages").getAbsolutePath();
		setPackageDirectory(dest);
		try {
			assertEquals(dest, rm.getProperty("PACKAGE_DIRECTORY"));
			// The new value must be written to the file, not only held in memory.
			String saved = new String(Files.readAllBytes(new File(Constants.getPropertiesFilePath("RM")).toPath()),
				StandardCharsets.UTF_8);
			assertTrue(saved, saved.contains(dest));
		} finally {
			setPackageDirectory(old);
		}
	}

	private static void setPackageDirectory(String value) throws Exception {
		menu("Tools", "Preferences");
		Window w = dialog("Repository Manager Preferences");
		// The field is found by its current text; any field showing the same value is set too.
		for (JTextField f : all(w, JTextField.class))
			if (f.getText().equals(rm.getProperty("PACKAGE_DIRECTORY")))
				edt(() -> f.setText(value));
		press(w, "OK");
	}

	/** F1 shows the page of the popup or menu-bar menu that is open, else the window's own page. */
	@Test
	public void helpKeyShowsTheOpenPopupsPage() throws Exception {
		select("Sample");
		JTree t = rm.getTree();
		JPopupMenu menu = (JPopupMenu)get("workspacePopupMenu", rm);
		HelpBroker hb = (HelpBroker)get("hb", rm);
		// The F1 action registered on the root pane, called directly below.
		ActionListener f1 = rm.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		edt(() -> {
			Rectangle b = t.getPathBounds(t.getSelectionPath());
			// A right-button press opens the workspace popup for the selected node.
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON3_DOWN_MASK, b.x + 2, b.y + 2, 1, true, MouseEvent.BUTTON3));
			f1.actionPerformed(new ActionEvent(rm.getRootPane(), ActionEvent.ACTION_PERFORMED, "F1"));
			// While the popup shows, F1 picks the popup's help id.
			assertEquals("rm_context_menu_workspace", hb.getCurrentID().id);
			menu.setVisible(false);
			// With the popup hidden and the focus on the root pane, F1 falls back to the window's
			// page.
			rm.getRootPane().requestFocusInWindow();
			f1.actionPerformed(new ActionEvent(rm.getRootPane(), ActionEvent.ACTION_PERFORMED, "F1"));
			assertEquals("rm_frame_menus", hb.getCurrentID().id);
			// Hides the help viewer so it does not cover the window for later tests.
			hb.setDisplayed(false);
		});
		// an open menu of the menu bar takes the focus into the root pane
		JMenu file = rm.getJMenuBar().getMenu(0);
		// doClick(0) opens the File menu.
		edt(() -> file.doClick(0));
		// Waits up to 5 s for the focus to reach the root pane.
		for (int i = 0; i < 50 && !rm.getRootPane().hasFocus(); i++)
			Thread.sleep(100);
		edt(() -> {
			f1.actionPerformed(new ActionEvent(rm.getRootPane(), ActionEvent.ACTION_PERFORMED, "F1"));
			javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
			hb.setDisplayed(false);
			// The current id stays set after the menu closes and the viewer hides.
			assertEquals("rm_menu_file", hb.getCurrentID().id);
		});
	}

	/** File > Exit ends the program with status 0, so it runs in a JVM of its own (Exit below). */
	@Test
	public void exitEndsTheProgram() throws Exception {
		// The child JVM gets the same home folder, install.ini and class path, so it finds the
		// same workspace and installation.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-Duser.home=" + System.getProperty("user.home"), "-Dinstall.ini=" + System.getProperty("install.ini"),
			"-cp", System.getProperty("java.class.path"), Exit.class.getName())
			.redirectErrorStream(true).start();
		// waitFor returns false when the process is still alive after 120 s.
		assertTrue("still running", p.waitFor(120, TimeUnit.SECONDS));
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(out, out.contains("window built"));
		// Printed only if the process outlived the 30 s wait after Exit.
		assertFalse(out, out.contains("still running"));
		assertEquals(out, 0, p.exitValue());
	}

	public static class Exit {
		/**
		 * Builds and shows the frame as openWindow does, without opening a workspace.
		 */
		public static void main(String[] args) throws Exception {
			edt(() -> rm = frame());
			edt(rm::show);
			System.out.println("window built");
			menu("File", "Exit");
			// Exit should end the JVM during this wait; reaching the next line means it did not.
			Thread.sleep(30000);
			System.out.println("still running");
		}
	}

	// ---- driving the window

	interface Step {
		/**
		 * Unlike Runnable, a step may throw checked exceptions.
		 */
		void run() throws Exception;
	}

	/**
	 * An Exception from the step is carried back and rethrown on the calling thread; an Error such
	 * as a failed assertion reaches the caller wrapped in InvocationTargetException from
	 * invokeAndWait.
	 */
	private static void edt(Step s) throws Exception {
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				s.run();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null)
			throw failure[0];
		// Events the step queued run before this empty task, so they have finished when edt
		// returns.
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** Clicks a menu item the way the menu does, after its menu was opened (menuSelected). */
	private static void menu(String menu, String item) throws Exception {
		for (int i = 0; i < rm.getJMenuBar().getMenuCount(); i++) {
			JMenu m = rm.getJMenuBar().getMenu(i);
			if (m.getText().equals(menu))
				for (Component c : m.getMenuComponents())
					if (c instanceof JMenuItem && ((JMenuItem)c).getText().equals(item)) {
						// Selecting and deselecting the menu runs its listeners, which may change
						// the item's enabled state, without leaving the menu open.
						edt(() -> m.setSelected(true));
						edt(() -> m.setSelected(false));
						assertTrue(item + " disabled", c.isEnabled());
						// invokeLater so a modal dialog opened by the item does not block this
						// thread.
						SwingUtilities.invokeLater(((JMenuItem)c)::doClick);
						// The pause and the empty edt let the handler start and show any dialog
						// before the caller looks for it.
						Thread.sleep(300);
						edt(() -> { });
						return;
					}
		}
		throw new AssertionError("no menu item " + menu + " > " + item);
	}

	/** A popup trigger on the selected tree row, then a click on the item of the popup shown. */
	private static void popup(String item) throws Exception {
		JTree t = rm.getTree();
		edt(() -> {
			Rectangle b = t.getPathBounds(t.getSelectionPath());
			// a right press is the popup trigger here (X11), as a right release is elsewhere
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON3_DOWN_MASK, b.x + 2, b.y + 2, 1, true, MouseEvent.BUTTON3));
		});
		// The item is looked for in whichever of these popups is showing.
		for (String f : new String[] { "documentPopupMenu", "collectionPopupMenu", "rootCollectionPopupMenu",
				"workspacePopupMenu" }) {
			JPopupMenu p = (JPopupMenu)get(f, rm);
			if (p.isShowing())
				for (Component c : p.getComponents())
					if (c instanceof JMenuItem && ((JMenuItem)c).getText().equals(item)) {
						// Hides the popup first, as a real click on an item would.
						edt(() -> p.setVisible(false));
						SwingUtilities.invokeLater(((JMenuItem)c)::doClick);
						Thread.sleep(300);
						edt(() -> { });
						return;
					}
		}
		throw new AssertionError("no popup item " + item);
	}

	private static Window dialog(String title) throws Exception {
		// Polls up to 100 × 100 ms = 10 s.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog)w).getTitle()))
					return w;
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + title);
	}

	private static void press(Container c, String text) throws Exception {
		// The first button, depth first, whose text matches exactly is pressed.
		for (AbstractButton b : all(c, AbstractButton.class))
			if (text.equals(b.getText())) {
				SwingUtilities.invokeLater(b::doClick);
				Thread.sleep(300);
				edt(() -> { });
				return;
			}
		throw new AssertionError("no button " + text);
	}

	private static void type(Window w, String text) throws Exception {
		// The first text field in component order.
		JTextField f = all(w, JTextField.class).get(0);
		edt(() -> f.setText(text));
		press(w, "OK");
	}

	/**
	 * Depth first over every nested container, matches included in the order found.
	 */
	private static <T> List<T> all(Container c, Class<T> cls) {
		List<T> l = new ArrayList<T>();
		for (Component k : c.getComponents()) {
			if (cls.isInstance(k))
				l.add(cls.cast(k));
			if (k instanceof Container)
				l.addAll(all((Container)k, cls));
		}
		return l;
	}

	/** Selects the node with these names (tree labels or document names), expanding on the way. */
	private static TreePath select(String... names) throws Exception {
		JTree t = rm.getTree();
		// Starts at the model's root and walks one level per name.
		TreePath tp = new TreePath(t.getModel().getRoot());
		for (String name : names) {
			Object found = null;
			// Children can appear some time after expansion, so each level is retried up to 50
			// times, 100 ms apart.
			for (int k = 0; k < 50 && found == null; k++) {
				TreePath at = tp;
				edt(() -> t.expandPath(at));
				for (String[] child : children(t, tp))
					if (child[1].equals(name) || child[2].equals(name))
						found = t.getModel().getChild(tp.getLastPathComponent(), Integer.parseInt(child[0]));
				if (found == null)
					Thread.sleep(100);
			}
			assertNotNull("no node " + name + " under " + tp, found);
			tp = tp.pathByAddingChild(found);
		}
		TreePath at = tp;
		edt(() -> t.setSelectionPath(at));
		return tp;
	}

	private static List<String> kids(String... names) throws Exception {
		JTree t = rm.getTree();
		TreePath tp = select(names);
		edt(() -> t.expandPath(tp));
		// Waits up to 5 s for the first child, then 200 ms more so the rest can arrive.
		for (int k = 0; k < 50 && t.getModel().getChildCount(tp.getLastPathComponent()) == 0; k++)
			Thread.sleep(100);
		Thread.sleep(200);
		List<String> l = new ArrayList<String>();
		for (String[] child : children(t, tp))
			l.add(child[1]);
		return l;
	}

	/** index, label, document name (or label) of each child */
	private static List<String[]> children(JTree t, TreePath tp) {
		List<String[]> l = new ArrayList<String[]>();
		Object node = tp.getLastPathComponent();
		for (int i = 0; i < t.getModel().getChildCount(node); i++) {
			Object child = t.getModel().getChild(node, i);
			// The label as the renderer shows it when that is a JLabel, else the node's toString.
			Component c = t.getCellRenderer().getTreeCellRendererComponent(t, child, false, false, false, 0, false);
			String label = c instanceof javax.swing.JLabel ? ((javax.swing.JLabel)c).getText() : child.toString();
			// Every child of the window's tree is taken to be a DeferredTreeNode.
			Object o = ((DeferredTreeNode)child).getUserObject();
			l.add(new String[] { "" + i, label, o instanceof DJDocument ? ((DJDocument)o).getName() : label });
		}
		return l;
	}

	// ---- the window's private members

	private static Object get(String field, Object o) throws Exception {
		// Only fields declared in RepositoryManager itself are found, not those of JFrame.
		Field f = RepositoryManager.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * o is null for static fields.
	 */
	private static void set(Object o, String field, Object value) throws Exception {
		Field f = RepositoryManager.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(o, value);
	}

	private static Object call(Object o, String name, Object... args) throws Exception {
		// Matched by name and argument count only; the first declared method that fits is invoked.
		for (Method m : RepositoryManager.class.getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				try {
					return m.invoke(o, args);
				} catch (InvocationTargetException e) {
					// Rethrows the method's own exception instead of the reflection wrapper.
					throw (Exception)e.getCause();
				}
			}
		throw new NoSuchMethodException(name);
	}

	private static void write(String name, String text) throws Exception {
		// Creates the folder on the first write.
		dir.mkdirs();
		Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
