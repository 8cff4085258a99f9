package com.privovia.repository.core;

import com.privovia.repository.IDocument;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class handles data junction Map documents.
 * 
 */

public class DJMapDocument extends DJDocument 
{
	// maps original code module path names to package paths
	private Hashtable codeModulePathMap = null;

    public static final String extension = ".map.xml";
    public static final String type = "Map";

	private String packageName = "";

    /** Creates a map document using a null DOM*/
    public DJMapDocument(String docType, DJCollection parentCol)
	{
        super(docType, parentCol);
	}

    /** constructor consumes a map IDocument */
    public DJMapDocument(String docType, DJCollection parentCol, IDocument d)
	{
        super(docType, parentCol, d);
	}

    /** returns true since Map documents have children */
    public boolean hasChildren() { return true; }

	public String getDateAsString()
	{
		return getDateAsString("datemodified");
	}

	/**
	 * Reads the first ExpressionModuleList's text, one path per line. Each line is macro-expanded,
	 * then trimmed and converted to forward slashes. For example "a.cms\r\nb.cms" gives "a.cms"
	 * and "b.cms", and a blank line gives an empty entry.
	 */
	public Vector getCodeModulePaths()
	{
		Vector refs = new Vector();
			
		NodeList nl = null; 
		if (doc.getNodeType() == Node.DOCUMENT_NODE)
			nl = ((Document) doc).getElementsByTagName("ExpressionModuleList");
		else if (doc.getNodeType() == Node.ELEMENT_NODE)
			nl = ((Element) doc).getElementsByTagName("ExpressionModuleList");

		if (nl != null && nl.getLength() > 0)
		{
			Element e = (Element) nl.item(0);
			Node n = e.getFirstChild();
			if (n != null && n.getNodeType() == Node.TEXT_NODE)
			{
				String s = n.getNodeValue();
				Debug.println("MAP", "ExpressionModuleList " + s);
				String[] cms = s.split("\n");
				for (int i = 0; i < cms.length; i++)
				{
					String path = expandMacros(cms[i]);
					Debug.println("MAP", "next code module " + path);
					refs.add(Path.toSlash(path.trim()));
				}
			}
		}
		return refs;
	}

	protected Vector getSchemaReferencePaths()
	{
		Vector refs = new Vector();
			
		NodeList nl = null; 
		if (doc.getNodeType() == Node.DOCUMENT_NODE)
			nl = ((Document) doc).getElementsByTagName("MapSchema");
		else if (doc.getNodeType() == Node.ELEMENT_NODE)
			nl = ((Element) doc).getElementsByTagName("MapSchema");

		if (nl != null && nl.getLength() > 0)
		{
			for (int i = 0; i < nl.getLength(); i++)
			{
				Element e = (Element) nl.item(i);
				String schemaName = e.getAttribute("schemaname");
				// Only the last segment of schemaname is kept and joined to originallocation, for
				// example "x/y/s.xml" under "dir" gives "dir/s.xml" before macro expansion.
				if (schemaName.lastIndexOf("/") != -1)
					schemaName =
						schemaName.substring
							(schemaName.lastIndexOf("/") + 1);
				String schemaPath = expandMacros
					(e.getAttribute("originallocation") + "/" + schemaName);

				refs.add(Path.toSlash(schemaPath));
			}
		}
		return refs;
	}


    /** returns an array of path names of supplemental files:
		the code module paths followed by the schema reference paths.
	 */
	public String[] getChildDocumentPaths()
	{
		if (doc == null)
			return new String[0];

		Vector refs = new Vector();

		// Code modules come first, then schema references.
		refs.addAll(getCodeModulePaths());
		refs.addAll(getSchemaReferencePaths());
		
		return (String[]) refs.toArray(new String[0]);
	}

    /** returns list of child documents */
	public DJContentList getChildDocuments
		(DJCollection col, boolean recurse, String status)
	{
		// recurse is forced to false, so children of a map are never expanded further.
		return super.getChildDocuments(col, false, status);
	}

    /** returns list of co-requisite documents.
		For a map call the corequisite transform.
	 */
	public DJContentList getCorequisiteDocuments(DJCollection col)
	{
		DJContentList cl = new DJContentList();
		String pathName = getPathName();
		String tfPathName = null;
		// The transform is found by replacing the last "map" with "tf", for example
		// "orders.map.xml" becomes "orders.tf.xml". A match at index 0 is not replaced.
		int i = pathName.lastIndexOf("map");
		if (i > 0)
		{ 
			tfPathName = pathName.substring(0, i)
				+ "tf" + pathName.substring(i + 3);
		}

		DJDocument d = col.getDJDocument(tfPathName, true);
		if (d != null)
		{
			Debug.println("CHILD", getUriPath() + " coreq: " + d.getUriPath());
			cl.add(d);
			cl.append(d.getCorequisiteDocuments(d.getRootCollection()));
		}
		return cl;
	}

	public static String[] getChildDocumentTypes()
	{
		return new String[] { "CodeModule",
							  "Schema" };
	}

    /** returns document type */
	public String getType() { return type; }

    /** returns document file extension */
	public String getExtension() { return extension; }

	/**
	 * Keys are original full code module paths, and values are their paths inside the package.
	 */
	public void setCodeModulePathMap(Hashtable map)
	{
		codeModulePathMap = map;
	}

	public String getPackageName()
	{
		return packageName;
	}

	public void setPackageName(String packageName)
	{
	    this.packageName = packageName;
	}


    /** Get Document DOM suitable for writing into a package.
	 Update MapSchema names and code module paths.
	 **/
	public Document getPackageDocument()
	{
		Document d = null;
		Node nd = getDocument();
		if (nd.getNodeType() == Node.DOCUMENT_NODE)
			d = (Document) nd;
		else
		{
			d = new DocumentImpl();
			d.appendChild(d.importNode(nd, true));
		}
		NodeList nl = d.getElementsByTagName("MapSchema");
		if (nl != null && nl.getLength() > 0)
		{
			for (int i = 0; i < nl.getLength(); i++)
			{
				Element schema = (Element) nl.item(i);
				// A schema that resolves in the root collection gets schemaname = its path without
				// the leading slash, plus "/", plus the file name, and originallocation is
				// cleared. For example "/pkg/sch" and "s.xml" give "pkg/sch/s.xml". Schemas that
				// do not resolve are left unchanged.
				if (schema.hasAttribute("originallocation"))
				{
					String newLocation = "";
					String schemaName = "";
					if (schema.hasAttribute("schemaname"))
						schemaName = schema.getAttribute("schemaname");
					if (schemaName.lastIndexOf("/") != -1)
						schemaName = schemaName.substring
							(schemaName.lastIndexOf("/") + 1);
					String schemaPath = expandMacros
						(schema.getAttribute("originallocation") + "/"
						 + schemaName);
					
					DJDocument doc = 
						getRootCollection().getDJDocument(schemaPath, true);
					if (doc != null)
					{
						String docPath = doc.getPath();
						if (packageName != null)
						{
							if (docPath.length() > 0
								&& docPath.charAt(0) == '/')
							{
								docPath = docPath.substring(1);
							}

							if (docPath != null)
								newLocation = docPath;
							if (newLocation.length() > 0 &&
								newLocation.charAt(newLocation.length()-1)
								!= '/')
								newLocation += "/";
							schema.setAttribute("schemaname",
												newLocation + schemaName);
							schema.setAttribute("originallocation", "");
						}
					}
				}
			}
		}
		if (codeModulePathMap != null)
		{
			// replace code module paths with their mapped package paths
			nl = d.getElementsByTagName("ExpressionModuleList");
			if (nl != null && nl.getLength() > 0)
			{
				Element e = (Element) nl.item(0);
				Node n = e.getFirstChild();
				if (n != null && n.getNodeType() == Node.TEXT_NODE)
				{
					String s = n.getNodeValue();
					Debug.println("MAP", "ExpressionModuleList " + s);
					String[] cms = s.split("\n");
					for (int i = 0; i < cms.length; i++)
					{
						String p = cms[i].trim();
						// if the path has macros, leave it alone
						if (!containsMacros(p))
						{
							// Must construct a full path to compare
							// with original paths from codeModulePathMap.
							// Convert separators since o/s may vary
							p = Path.toSlash(p);
							// if this is an XMLDB local path,
							// then construct a full path name
							if (!Path.isAbsolutePath(p)
								&& Path.isXmldbFilesystemPath(getUri()))
								p = Path.getPath(getUri()) + "/" + p;
							File pFile = new File(p);
							
							// look for paths in codeModulePathMap
							Iterator j = codeModulePathMap.keySet().iterator();
							while (j.hasNext())
							{
								String actPath = (String) j.next();
								File actPathFile =
									new File(actPath);
								// File.compareTo compares path names by the platform's rules, so
								// on Windows the match ignores case.
								if (actPathFile.compareTo(pFile) == 0)
								{
									// replace old path name with
									// new package path name
									String newPath = (String)
										codeModulePathMap.get(actPath);
									Debug.println("MAP", "code module mapped: " +
												  cms[i] + " -> " + newPath);
									// A null mapping blanks the line but keeps its position, so
									// the line count is unchanged.
									if (newPath != null)
										cms[i] = newPath;
									else
										cms[i] = "";
								}
							}
						}
					}
					// Lines are rejoined with the platform separator, so "\n" input may be written
					// back as "\r\n". Lines that were not remapped keep their original, untrimmed
					// text.
					String newLine = System.getProperty
						("line.separator", "\n");
					if (cms.length > 0)
					{
						StringBuffer buf = new StringBuffer();
						buf.append(cms[0]);
						for (int i = 1; i < cms.length; i++)
						{
							buf.append(newLine);
							buf.append(cms[i]);
						}
						((CharacterData)n).setData(buf.toString());
					}
				}
			}
		}
		return d;
	}
}
