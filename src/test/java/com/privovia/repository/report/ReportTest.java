/*
 * Tests that reports from ReportFactory turn repository documents, search results and impact lists
 * into HTML and hand that file to the browser named by BROWSER_PATH. The properties, factory and
 * root collection are opened once and shared by every test. BROWSER_PATH points at a generated
 * shell script that logs each file it is given. A run records the log length, views a report,
 * waits for the log to grow, then reads the HTML file named on its last line. Tests that change
 * BROWSER_PATH or the RootCollectionModel singleton restore them in a finally block, so later
 * tests see the shared state unchanged.
 */
package com.privovia.repository.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privovia.repository.core.DJCollection;
import com.privovia.repository.core.DJContentList;
import com.privovia.repository.core.DJDocument;
import com.privovia.repository.core.DJProperties;
import com.privovia.repository.core.DJWorkspaces;
import com.privovia.repository.core.RepositoryManagerException;
import com.privovia.repository.core.RootCollectionModel;

import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * View/Print, View/Print Subtree, the results' View and the Report tab (JOBS #10, #11, #13), with
 * the calls the window makes on ReportFactory and its reports, the plug-ins the build puts in the
 * default REPORT_DIRECTORY, and the browser stand-in, which logs the file it is given.
 */
public class ReportTest {
	/**
	 * A class rule keeps the properties file, scripts and log for all tests and deletes them after
	 * the last.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static DJProperties prop;
	private static ReportFactory factory;
	private static DJCollection col;
	/**
	 * Only its length and last line are read; each run compares against the length taken before
	 * it.
	 */
	private static File log;

	@BeforeClass
	public static void openWorkspace() throws Exception {
		// a first start's properties: REPORT_DIRECTORY derived from InstallPath; BROWSER_PATH set
		// as the user would in Tools > Preferences, here to the stand-in with its log in this test's folder
		prop = new DJProperties(new File(tmp.getRoot(), "ReposMgrProperties.xml").getPath(), "Repository Manager");
		log = new File(tmp.getRoot(), "browser.log");
		prop.setProperty("BROWSER_PATH", browser("browser"));
		factory = new ReportFactory(prop);
		DJWorkspaces wss = new DJWorkspaces();
		// Documents are looked up by type or name in this first root collection of the first
		// workspace.
		col = wss.getWorkspace(wss.getWorkspaceNames()[0]).getRootCollection(0);
	}

	/** The browser stand-in, logging to this test's log, as a program in the given folder. */
	private static String browser(String folder) throws Exception {
		// TemporaryFolder.newFolder fails on an existing name, so each folder name can make a
		// script only once per run.
		File b = new File(tmp.newFolder(folder), "browser");
		// Single and double quotes keep the log path, the shared script path and each forwarded
		// argument whole even when they contain spaces.
		Files.write(b.toPath(), ("#!/bin/sh\nBROWSER_LOG='" + log + "' exec sh '"
			+ new File(System.getProperty("basedir"), "stubs/browser/browser") + "' \"$@\"\n").getBytes());
		// Without the execute bit the report could not launch the script.
		b.setExecutable(true);
		return b.getPath();
	}

	private static DJDocument first(String type) {
		DJContentList cl = col.getDocumentsOfType(type, true);
		// Fails with the type named when none exists, rather than an index error from get(0).
		assertTrue("a " + type + " in the workspace", cl.length() > 0);
		return cl.get(0);
	}

	/** Runs the report and returns the HTML file the browser was given. */
	private static String view(Report r) throws Exception {
		// Taken before view so browsed can tell a new log entry from older ones.
		long before = log.length();
		r.view();
		return browsed(before);
	}

	/** The HTML file the browser stand-in logged after the log had the given length. */
	private static String browsed(long before) throws Exception {
		// Polls every 100 ms, up to 100 times (about ten seconds), because the browser may write
		// its log after view returns.
		for (int i = 0; i < 100 && log.length() == before; i++) Thread.sleep(100);
		List<String> lines = Files.readAllLines(log.toPath());
		// The last logged line is taken as the file this run produced.
		File html = new File(lines.get(lines.size() - 1));
		assertTrue(html.getName().endsWith(".html"));
		return new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8);
	}

	/** View/Print from the document popup (and the inventory popup). */
	private static String viewDocument(DJDocument doc) throws Exception {
		String reportName = doc.getReportName();
		// A document's own report name wins; an empty one falls back to the type, so a Process
		// with no report name uses ProcessReport.
		Report r = reportName.length() > 0 ? factory.getReport(reportName)
			: factory.getReport(doc.getType() + "Report");
		r.setCollection(doc.getCollection());
		r.setAttribute("document", doc.getName());
		r.setAttribute("path", doc.getUriPath());
		r.setAttribute("css", "report.css");
		return view(r);
	}

	@Test
	public void viewPrintShowsTheDocumentsContent() throws Exception {
		for (String type : new String[] {"Process", "Map", "DocumentSchema", "CodeModule"}) {
			DJDocument doc = first(type);
			String html = viewDocument(doc);
			assertTrue(type, html.contains("<p class=\"path\">" + doc.getUriPath() + "</p>"));
			assertTrue(type, html.contains("href=\"report.css\""));
			// XML documents are checked by their root element shown as a tag span; other content
			// by its first non-blank line.
			if (doc.isXmlDocument()) {
				String root = ((org.w3c.dom.Document)doc.getReportDocument()).getDocumentElement().getNodeName();
				assertTrue(type, html.contains("<span class=\"tag\">" + root + "</span>"));
			} else {
				// & is replaced before <, otherwise the & in &lt; would itself be escaped to
				// &amp;lt;.
				String line = doc.getContent().trim().split("\n")[0].trim().replace("&", "&amp;").replace("<", "&lt;");
				assertTrue(type, html.contains(line));
			}
		}
		// Checks that the runs left report.css as a file in java.io.tmpdir.
		assertTrue(new File(System.getProperty("java.io.tmpdir"), "report.css").isFile());
	}

	@Test
	public void viewPrintRunsABrowserFromAFolderWithASpace() throws Exception {
		// Kept so the finally block can restore the shared property for later tests.
		String browser = prop.getProperty("BROWSER_PATH");
		// A second copy of the script in a folder named with a space puts a space in the browser
		// path.
		prop.setProperty("BROWSER_PATH", browser("web browser"));
		try {
			DJDocument doc = first("Process");
			assertTrue(viewDocument(doc).contains(doc.getUriPath()));
		} finally {
			prop.setProperty("BROWSER_PATH", browser);
		}
	}

	@Test
	public void viewPrintOfAPackageInventoryListsItsContents() throws Exception {
		DJDocument inv = first("PackageInventory");
		String html = viewDocument(inv);
		org.w3c.dom.Element contents = (org.w3c.dom.Element)((org.w3c.dom.Document)inv.getDocument())
			.getElementsByTagName("Contents").item(0);
		// "*" matches every element below Contents at any depth; each one's path attribute must
		// appear in the HTML.
		org.w3c.dom.NodeList entries = contents.getElementsByTagName("*");
		assertTrue(entries.getLength() > 0);
		for (int i = 0; i < entries.getLength(); i++) {
			assertTrue(html.contains(((org.w3c.dom.Element)entries.item(i)).getAttribute("path")));
		}
	}

	@Test
	public void viewPrintSubtreeListsTheProcessAndItsChildDocuments() throws Exception {
		DJDocument doc = col.getDJDocument("Orders.ip.xml", true);
		Report r = factory.getReport("SearchReport");
		// The list starts with the process itself; removeDuplicates drops a child reached more
		// than once, and a length above one proves at least one child.
		DJContentList cl = new DJContentList(doc);
		cl.append(doc.getChildDocuments(true, ""));
		cl.removeDuplicates();
		assertTrue("the process has child documents", cl.length() > 1);
		r.setSearchResults(cl);
		r.setAttribute("showDetail", "true");
		// The stylesheet name switches SearchReport to the subtree layout, whose headings are
		// checked below.
		r.setAttribute("stylesheetName", "Subtree.xsl");
		r.setAttribute("css", "report.css");
		String html = view(r);
		assertTrue(html.contains("<h1>" + doc.getName() + " and its child documents</h1>"));
		for (int i = 0; i < cl.length(); i++) {
			assertTrue(html.contains("<h2>" + cl.get(i).getName() + "</h2>"));
		}
	}

	@Test
	public void resultsViewListsTheFoundDocumentsAndTheImpactList() throws Exception {
		DJContentList found = col.getDocumentsOfType("*", true);
		Report r = factory.getReport("SearchReport");
		r.setSearchResults(found);
		r.setAttribute("showDetail", "true");
		r.setAttribute("css", "report.css");
		String html = view(r);
		assertTrue(html.contains(found.length() + " documents"));
		for (int i = 0; i < found.length(); i++) {
			assertTrue(html.contains("<td>" + found.get(i).getName() + "</td>"));
		}
		assertTrue(html.contains("<th>Author</th>"));

		// the Impact Analysis tab: a process, its parents and its children
		DJDocument doc = col.getDJDocument("Orders.ip.xml", true);
		doc.setStatus("search");
		DJContentList impact = new DJContentList(doc);
		// Parents and then children follow the process, so the last entry is a child whenever the
		// process has any.
		impact.append(doc.getParentDocuments(col, false, "impact"));
		impact.append(doc.getChildDocuments(col, false, "impact"));
		r = factory.getReport("SearchReport");
		r.setSearchResults(impact);
		r.setAttribute("showDetail", "true");
		r.setAttribute("css", "report.css");
		r.setAttribute("impactView", "true");
		html = view(r);
		assertTrue(html.contains("<h1>Impact Analysis</h1>"));
		DJDocument child = impact.get(impact.length() - 1);
		assertTrue(html.contains("<td>" + child.getUriPath() + "</td>"));
		// The same path must appear both in a table cell and in a div.
		assertTrue(html.contains("<div>" + child.getUriPath() + "</div>"));
	}

	@Test
	public void reportTabRunsThePublicReportFromItsPanel() throws Exception {
		// the empty entry first, then the public reports only
		List labels = factory.getReportList();
		// Index 0 holds the empty entry; only public reports follow, so the search report's label
		// is absent.
		assertEquals("", labels.get(0));
		assertTrue(labels.contains("Repository Contents"));
		assertFalse(labels.contains("Search Results"));

		// The panel's combo box shows the shared model's root collections; col is removed in
		// finally to leave the singleton as found.
		RootCollectionModel.getInstance().addRootCollection(col);
		Report r = factory.getReportByLabel("Repository Contents");
		r.setRootCollectionModel(RootCollectionModel.getInstance());
		r.setAttribute("css", "report.css");
		JPanel panel = r.getPanel();
		JComboBox repositories = null;
		JButton viewButton = null;
		// Only direct children are searched; with several of one kind, the last found is used.
		for (Component c : panel.getComponents()) {
			if (c instanceof JComboBox) repositories = (JComboBox)c;
			if (c instanceof JButton) viewButton = (JButton)c;
		}
		try {
			repositories.setSelectedItem(col);
			long before = log.length();
			// doClick runs the panel's action as a user's click would; its output is read from the
			// log like the other runs.
			viewButton.doClick();
			String html = browsed(before);
			assertTrue(html.contains("<h1>Repository Contents</h1>"));
			assertTrue(html.contains("<td>" + first("Process").getName() + "</td>"));
		} finally {
			RootCollectionModel.getInstance().removeRootCollection(col);
		}
	}

	@Test
	public void unknownReportsAndMissingStylesheetsAreRaised() throws Exception {
		try {
			factory.getReport("NoSuchReport");
			fail();
		} catch (RepositoryManagerException e) {
			assertEquals("Report class NoSuchReport not found", e.getMessage());
		}
		try {
			factory.getReportByLabel("No Such Report");
			fail();
		} catch (RepositoryManagerException e) {
			// A label that matches no report gives the same message format as an unknown class
			// name, with the label in it.
			assertEquals("Report class No Such Report not found", e.getMessage());
		}
		Report r = factory.getReport("SearchReport");
		// An empty result list means the failure can only come from the missing stylesheet.
		r.setSearchResults(new DJContentList());
		r.setAttribute("stylesheetName", "Missing.xsl");
		try {
			r.view();
			fail();
		} catch (RepositoryManagerException e) {
			assertTrue(e.getMessage().startsWith("Cannot find XSL file"));
		}
	}
}
