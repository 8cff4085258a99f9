package com.privovia.repository.core;

import com.privovia.repository.IDocument;

import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class handles data junction JoinSpec documents.
 * It inherits from the DJDocument class.
 */

public class DJJoinDocument extends DJDocument 
{
    public static final String extension = ".join.xml";
    public static final String type = "JoinSpec";

	private String packageName = "";

    /** Creates a JoinSpec document using a null DOM*/
    public DJJoinDocument(String docType, DJCollection parentCol)
	{
        super(docType, parentCol);
	}

    /** constructor consumes a JoinSpec IDocument */
    public DJJoinDocument(String docType, DJCollection parentCol, IDocument d)
	{
        super(docType, parentCol, d);
	}

    /** returns true since JoinSpec documents have children */
    public boolean hasChildren() { return true; }

    /** returns an array of path names of supplemental files */
	public String[] getChildDocumentPaths()
	{
		// With no DOM loaded there are no children, so this returns an empty array.
		if (doc == null)
			return new String[0];

		Vector refs = getSourceDocumentPaths();

		return (String[]) refs.toArray(new String[0]);
	}

	protected Vector getSourceDocumentPaths()
	{
		Vector v = new Vector();

		Element root = getRootElement();
		NodeList nl = null;

		nl = root.getElementsByTagName("Reference");
		// Only the first two Reference elements are used, and only when at least two exist; a
		// single reference yields no paths. The name is appended to originallocation with no
		// separator, so the location must already end with one.
		if (nl != null && nl.getLength() > 1)
		{
			Element ref = (Element) nl.item(0);
			String location = ref.getAttribute("originallocation") +
				expandMacros(ref.getAttribute("name"));
			v.add(location);
			Debug.println("JOIN", "Reference path " + location);

			ref = (Element) nl.item(1);
			location = ref.getAttribute("originallocation") +
				expandMacros(ref.getAttribute("name"));
			v.add(location);
			Debug.println("JOIN", "Reference path " + location);
		}	

		return v;
	}

    /** returns list of co-requisite documents */
	public DJContentList getCorequisiteDocuments(DJCollection col)
	{
		DJContentList cl = new DJContentList();
		String[] supFils = getChildDocumentPaths();
		for (int i = 0; i < supFils.length; i++)
		{
			DJDocument d = col.getDJDocument(supFils[i], true);
			if (d != null)
			{
				Debug.println("CHILD", getUriPath() + " coreq: "
							  + d.getUriPath());
				cl.add(d);
				// Each resolved child is added before its own co-requisites, so the list is
				// depth-first. Paths that do not resolve are skipped.
				cl.append(d.getCorequisiteDocuments(d.getRootCollection()));
			}
		}
		return cl;
	}

	public static String[] getChildDocumentTypes()
	{
		// Joins may reference other joins as well as source views.
		return new String[] { type, "SourceView" };
	}

    /** returns document type */
	public String getType() { return type; }

    /** returns document file extension */
	public String getExtension() { return extension; }

	public String getPackageName()
	{
		return packageName;
	}

	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}

	/** Get Document DOM suitable for writing into a package.
	 Remove Picture and DiagramData elements. Update Reference locations.
	 **/
	public Document getPackageDocument()
	{
		Document d = null;
		Node n = getDocument();
		// A copy of any node other than a Document is wrapped in a new DocumentImpl so the
		// Document-level tag search below can run.
		if (n.getNodeType() == Node.DOCUMENT_NODE)
			d = (Document) n;
		else
		{
			d = new DocumentImpl();
			d.appendChild(d.importNode(n, true));
		}
		// Only the first Picture and the first DiagramData element are removed.
		NodeList nl = d.getElementsByTagName("Picture");
		if (nl.getLength() > 0)
		{
			Node pi = nl.item(0);
			Node par = pi.getParentNode();
			if (par != null)
			{
				par.removeChild(pi);
			}
		}
		nl = d.getElementsByTagName("DiagramData");
		if (nl.getLength() > 0)
		{
			Node pi = nl.item(0);
			Node par = pi.getParentNode();
			if (par != null)
			{
				par.removeChild(pi);
			}
		}
		// docPaths[i] pairs with Reference i because both come from items 0 and 1. Each location
		// becomes the resolved document's path plus the file name, for example "/pkg" and
		// "a.join.xml" give "/pkg/a.join.xml".
		nl = d.getDocumentElement().getElementsByTagName("Reference");
		if (nl != null && nl.getLength() > 1)
		{
			String[] docPaths = getChildDocumentPaths();
			for (int i = 0; i < docPaths.length; i++)
			{
				String newLocation = "";
				DJDocument doc = 
					getRootCollection().getDJDocument(docPaths[i], true);
				if (doc != null)
				{
					String docPath = doc.getPath();
					if (packageName != null && docPath.length() > 1)
					{
						newLocation = docPath + "/" 
							+ Path.lastPathComponent(docPaths[i]);
					}
					Element ref = (Element) nl.item(i);
					ref.setAttribute("originallocation", newLocation);
				}
			}
		}
		return d;
	}
}
