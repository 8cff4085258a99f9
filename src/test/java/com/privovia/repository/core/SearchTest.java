package com.privovia.repository.core;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The search modes of the Search tab (JOBS #7) through core's Search, as the window sets it up,
 * on the workspace of Sample (see there where "Total" occurs).
 */
public class SearchTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private DJCollection root;
	private Search search;

	@Before
	public void open() throws Exception {
		Sample.make(tmp.getRoot());
		root = Sample.open(tmp.getRoot());
		search = new Search();
		search.reset();
		search.setTopCollection(root);
	}

	/** Runs the search and checks the names found and the total match count. */
	private DJContentList expect(int matches, String... names) {
		DJContentList cl = search.search();
		Set found = new TreeSet();
		for (int i = 0; i < cl.length(); i++)
			found.add(cl.get(i).getName());
		assertEquals(new TreeSet(Arrays.asList(names)), found);
		assertEquals(matches, cl.getMatchCount());
		return cl;
	}

	@Test
	public void plainText() {
		search.setSearchText("Total");
		DJContentList cl = expect(4, "Convert.dts", "Orders.map.xml", "Common.rifl");
		cl.sort();
		assertEquals("Common.rifl", cl.get(0).getName());
		assertEquals("Orders.map.xml", cl.get(2).getName());
	}

	@Test
	public void wholeWord() {
		search.setSearchText("Total");
		search.setIsWholeWord(true);
		expect(3, "Orders.map.xml", "Common.rifl");
	}

	@Test
	public void regularExpression() {
		search.setSearchText("Func[a-z]+");
		search.setIsRegexp(true);
		expect(2, "Common.rifl");
	}

	@Test
	public void ignoreCase() {
		search.setSearchText("TOTAL");
		search.setIgnoreCase(true);
		expect(5, "Convert.dts", "Orders.map.xml", "Common.rifl", "Customers.xml");
	}

	@Test
	public void inTextAndOrAttributes() {
		search.setSearchText("Total");
		search.setInText(false);
		search.setInAttr(true);
		expect(1, "Orders.map.xml");
		search.setInText(true);
		expect(5, "Convert.dts", "Orders.map.xml", "Common.rifl");
	}

	@Test
	public void oneDocumentType() {
		search.setSearchText("Total");
		search.setDocType(DJDocumentFactory.labelToType("Code Modules"));
		expect(2, "Common.rifl");
	}

	@Test
	public void dateRange() {
		search.setFromDate("1/1/2004");
		search.setToDate("12/31/2004");
		expect(0, "Orders.ip.xml", "Orders.map.xml");
	}

	@Test
	public void subtreeOfACollectionOrADocumentType() {
		search.setSearchText("Total");
		search.setSearchRepos(false);
		search.setSearchSubtree(true);
		search.setTopObject(root.getCollection("Maps"));
		expect(1, "Orders.map.xml");
		search.setTopObject(new DJDocumentType("Code Modules", root));
		expect(2, "Common.rifl");
	}

	@Test
	public void narrowingTheLastResults() {
		search.setSearchText("Total");
		expect(4, "Convert.dts", "Orders.map.xml", "Common.rifl");
		search.reset();
		search.setSearchRepos(false);
		search.setSearchResults(true);
		search.setSearchText("Function");
		expect(2, "Common.rifl");
	}

	/** Narrowing keeps to the last results, with the repository still the domain, and leaves them as they were. */
	@Test
	public void narrowingAddsNothingFromTheRepository() {
		search.setSearchText("Total");
		DJContentList last = expect(4, "Convert.dts", "Orders.map.xml", "Common.rifl");
		search.setSearchResults(true);
		search.setSearchText("Function");
		expect(2, "Common.rifl");
		assertEquals(3, last.length());
	}

	/** A search without text lists the documents with no matches, though the views' objects were searched before. */
	@Test
	public void anEmptySearchCountsNoMatches() {
		DJDocument rifl = (DJDocument)DocumentCache.insert(0, root.getDJDocument("Code/Common.rifl", false));
		try {
			search.setSearchText("Function");
			expect(2, "Common.rifl");
			search.reset();
			search.clearResults();
			search.setTopCollection(root);
			DJContentList cl = search.search();
			assertEquals(12, cl.length());
			assertEquals(0, cl.getMatchCount());
			assertEquals(0, rifl.getMatchCount());
		} finally {
			DocumentCache.remove(0, rifl);
		}
	}

	/** Each saved Process pattern of the shipped config/SearchOptions.xml finds the step that names the text, and Find steps to it. */
	@Test
	public void shippedPatternsFindAndStepThroughTheAttributeTheyName() throws Exception {
		SearchPattern[] patterns = new SearchOptions(Constants.getSearchOptionsPath()).getPatterns("Process");
		String[][] found = { { "Load", "Load" }, { "Archive", "Archive.ip.xml" }, { "Convert", "Convert.dts" },
			{ "Orders", "Orders.xsl" } };
		assertEquals(found.length + 1, patterns.length);
		assertEquals("", patterns[0].getQuery());
		for (int i = 0; i < found.length; i++) {
			String query = patterns[i + 1].getQuery().replace("%STR%", "'" + found[i][0] + "'");
			search.reset();
			search.setTopCollection(root);
			search.setSearchText(found[i][0]);
			search.setDocType("Process");
			search.setXpathQuery(query);
			DJDocument orders = expect(1, "Orders.ip.xml").get(0);
			assertEquals(patterns[i + 1].toString(), found[i][1],
				orders.findFirst(found[i][0], query, true, false, false, false, false).getString());
			assertNull(orders.findNext(found[i][0], query, true, false, false, false, false).getString());
		}
	}

	/** A pattern that selects an empty element finds no text in it, in the search and in Find First. */
	@Test
	public void aPatternSelectingAnEmptyElementCountsNoText() {
		String query = "//Field[contains(../Description,'Total')]";
		search.setSearchText("Total");
		search.setXpathQuery(query);
		expect(0);
		assertNull(root.getDJDocument("Maps/Orders.map.xml", false).findFirst("Total", query, true, false, false, false, false).getString());
	}

	@Test
	public void xpathQueryOfTheCollectionAndBelow() {
		assertEquals(1, root.search("//Field[@name='Total']", true).length());
		assertEquals(0, root.search("//Field[@name='Total']", false).length());
		assertEquals(0, root.search("//Field[", true).length());
	}

	/** Text with an apostrophe, or both kinds of quote, makes a query that finds it, in either case. */
	@Test
	public void quotesInTheTextMakeAQueryThatFindsIt() throws Exception {
		Sample.write(new File(tmp.getRoot(), "ws/repo"), "Note.xml", "<Note>It's \"Done\"</Note>");
		String[] texts = { "It's", "IT'S", "IT'S \"DONE\"" };
		for (int i = 0; i < texts.length; i++)
			assertEquals(texts[i], 1, root.search(Search.constructXPathQuery(texts[i], "*", true, false, i > 0), true).length());
	}

	@Test
	public void everyMatchCountsAndAQuoteNeedsNoQuery() throws Exception {
		Sample.write(new File(tmp.getRoot(), "ws/repo"), "Note.xml", "<Note code=\"aa\">Process it's done</Note>");
		DJContentList cl = root.textAttrSearch("it's", "*", true, false, false, false, false, true);
		assertEquals(1, cl.length());
		DJDocument note = cl.get(0);
		assertEquals("Note.xml", note.getName());
		assertEquals(3, note.search("s", true, false, false, false, false));
		assertEquals(2, note.search("a", false, true, false, false, false));
	}
}
