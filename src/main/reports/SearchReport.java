import com.privovia.repository.core.DJContentList;
import com.privovia.repository.core.DJDocument;
import com.privovia.repository.core.Logger;
import com.privovia.repository.report.ReportImpl;

import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Lists the documents given through setSearchResults with their details: the search results
 * (View), the impact list (View on the Impact Analysis tab, attribute impactView) and a document
 * with its child documents (View/Print Subtree, attribute stylesheetName Subtree.xsl). Each entry
 * also holds the document's own report input, built by ReportImpl.createDocument.
 */
public class SearchReport extends ReportImpl {
	public SearchReport() {
		setAttribute("stylesheetName", "Search.xsl");
	}

	public String getName() { return "SearchReport"; }
	public String getLabel() { return "Search Results"; }
	public String getDescription() { return "Documents with their details"; }

	/**
	 * The documents are those given through setSearchResults.
	 */
	protected void search() {
	}

	protected void createDocument() {
		DJContentList results = srchResults;
		Document list;
		try {
			list = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception e) {
			Logger.logError("RPT0101", "Unable to create search results document");
			return;
		}
		Element root = list.createElement("Documents");
		set(root, "name", "true".equals(getAttribute("impactView")) ? "Impact Analysis" : getLabel());
		set(root, "cssname", getAttribute("css"));
		set(root, "showDetail", getAttribute("showDetail"));
		set(root, "impactView", getAttribute("impactView"));
		list.appendChild(root);
		for (int i = 0; i < results.length(); i++) {
			DJDocument d = results.get(i);
			Element e = list.createElement("Document");
			set(e, "name", d.getName());
			set(e, "type", d.getType());
			set(e, "collection", d.getPath());
			set(e, "uri", d.getUriPath());
			set(e, "version", d.getVersion());
			set(e, "author", d.getAuthor());
			set(e, "created", d.getDateAsString("datecreated"));
			set(e, "modified", d.getDateAsString());
			set(e, "description", d.getDescription());
			set(e, "matches", String.valueOf(d.getMatchCount()));
			set(e, "status", d.getStatus());
			add(e, "ChildDocument", d.getChildList());
			add(e, "ParentDocument", d.getParentList());
			// the document's own content, built as for a single document report
			srchResults = new DJContentList(d);
			doc = null;
			super.createDocument();
			if (doc != null) {
				e.appendChild(list.importNode(doc.getDocumentElement(), true));
			}
			root.appendChild(e);
		}
		srchResults = results;
		doc = list;
	}

	private static void set(Element e, String name, String value) {
		if (value != null) e.setAttribute(name, value);
	}

	private static void add(Element e, String name, Vector uris) {
		for (int i = 0; i < uris.size(); i++) {
			Element u = e.getOwnerDocument().createElement(name);
			u.setAttribute("uri", (String)uris.get(i));
			e.appendChild(u);
		}
	}
}
