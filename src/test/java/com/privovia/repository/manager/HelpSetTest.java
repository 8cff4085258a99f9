/*
 * Checks that the help set the window loads resolves every help id it uses. The set is found by
 * resource name through the test's class loader before each test. Each id given by the window, the
 * help set's home id, and every leaf of the table of contents must map through the combined map to
 * a URL. Each such page must yield at least one byte.
 */
package com.privovia.repository.manager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

import javax.help.HelpSet;
import javax.help.Map;
import javax.help.TOCItem;
import javax.help.TOCView;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Before;
import org.junit.Test;

/**
 * The help set the window loads in initHelp(): same class loader, same name.
 */
public class HelpSetTest {

	/** Every help id the window, its tables and trees, and the Update Processes dialog set. */
	private static final String[] WINDOW_IDS = {
		"rm_frame_menus", "rm_menu_file", "rm_menu_edit", "rm_menu_view", "rm_menu_tools",
		"rm_menu_help", "rm_context_menu_add_to_package", "rm_context_menu_collection",
		"rm_context_menu_create_package", "rm_context_menu_document",
		"rm_context_menu_package_inventory_document", "rm_context_menu_results",
		"rm_context_menu_repository", "rm_context_menu_workspace", "rm_browsing_collections",
		"rm_browsing_document_types", "rm_search_panel", "rm_search_panel_search_text",
		"rm_search_panel_date_range", "rm_search_panel_search_domain",
		"rm_search_panel_document_type", "rm_search_panel_search_buttons",
		"rm_search_panel_search_results", "rm_search_panel_impact_analysis",
		"rm_modifying_a_document", "rm_reports_panel", "update_processes_panel" };

	/**
	 * Loaded anew before each test.
	 */
	private HelpSet hs;

	@Before
	public void loadHelpSet() throws Exception {
		ClassLoader cl = getClass().getClassLoader();
		// findHelpSet returns null when the resource is not on the class path, hence the check
		// below.
		URL url = HelpSet.findHelpSet(cl, "ReposMgrHelp/repository_manager.hs");
		assertNotNull("help set not on the class path", url);
		hs = new HelpSet(null, url);
	}

	@Test
	public void everyWindowIdAndTheHomeOpenAPage() throws Exception {
		for (int i = 0; i < WINDOW_IDS.length; i++)
			assertPage(WINDOW_IDS[i]);
		assertNotNull("no home id", hs.getHomeID());
		assertPage(hs.getHomeID().id);
	}

	@Test
	public void everyTableOfContentsTopicOpensAPage() throws Exception {
		// "TOC" is the navigator view's name in the help set file.
		TOCView toc = (TOCView)hs.getNavigatorView("TOC");
		DefaultMutableTreeNode root = toc.getDataAsTree();
		// A tree with no topics still counts its root as one leaf, so this requires at least two
		// leaves.
		assertTrue("empty table of contents", root.getLeafCount() > 1);
		for (Enumeration e = root.breadthFirstEnumeration(); e.hasMoreElements(); ) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
			// Only leaves are checked; inner nodes may be headings with no target.
			if (node.isLeaf()) {
				TOCItem item = (TOCItem)node.getUserObject();
				// getID is null when the topic's target is not in the map.
				assertNotNull("topic without a valid target: " + item.getName(), item.getID());
				assertPage(item.getID().id);
			}
		}
	}

	private void assertPage(String id) throws Exception {
		// getURLFromID returns null for an id that no map of the set contains.
		URL page = hs.getCombinedMap().getURLFromID(Map.ID.create(id, hs));
		assertNotNull("no page for " + id, page);
		InputStream in = page.openStream();
		try {
			// read() returns -1 for an empty page.
			assertTrue("empty page for " + id, in.read() >= 0);
		} finally {
			in.close();
		}
	}
}
