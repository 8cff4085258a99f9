package com.privovia.repository.core;

import com.privovia.repository.IDocument;

import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A transformation document whose XML refers by path to maps, option files and join specifications
 * held in the repository.
 */
public class DJTransformationDocument extends DJDocument
{
	public static final String extension = ".tf.xml";
	public static final String type = "Transformation";
	private static final String JOIN_ENGINE_SESSION_TYPE = "Join engine";

	private String packageName = "";

	public DJTransformationDocument(String docType, DJCollection parentCol)
	{
		super(docType, parentCol );
	}

	public DJTransformationDocument(String docType, DJCollection parentCol, IDocument d)
	{
		super(docType, parentCol, d );
	}

	public boolean hasChildren()
	{
		return true;
	}
	public String getType()
	{
		return type;
	}

	public String getDateAsString() {
		return getDateAsString("datemodified");
	}

	// return an array of the paths (relative to the collection containing this document)
	// of the documents that are referenced by this document (e.g. maps, join specs, etc.)
	public String[] getChildDocumentPaths()
	{
		// Without a loaded DOM there are no references, and an empty array is returned.
		if (doc == null)
			return new String[0]; // return empty array

		Vector refs = getTransformationReferencePaths();

		return (String[])refs.toArray(new String[0]);
	}

	/**
	 * Paths come in this order: maps, source option files, target option files, joins. Duplicates
	 * are kept.
	 */
	protected Vector getTransformationReferencePaths() {
		// get map reference paths defined  with the TransformationMap element
		Vector refs = getMapReferencePaths();

		// get the file options from the TransformationSourceOptions section
		refs.addAll(getOptionReferencePaths("TransformationSourceOptions"));

		// get the file options from the TransformationTargetOptions section
		refs.addAll(getOptionReferencePaths("TransformationTargetOptions"));

		// get join reference paths defined in the ConnectionDetail/ResMgrSession element
		refs.addAll(getJoinReferencePaths());

		return refs;
	}

	protected Vector getMapReferencePaths() {
		Vector refs = new Vector();
		NodeList nl= null;
		// The content may be a Document or an Element. Any other node type leaves nl null and
		// gives an empty list.
		if (doc.getNodeType() == Node.DOCUMENT_NODE)
			nl = ((Document)doc).getElementsByTagName("TransformationMap");
		else { // must be element
			if (doc.getNodeType() == Node.ELEMENT_NODE)
				nl = ((Element)doc).getElementsByTagName("TransformationMap");
		}
		if (nl != null && nl.getLength() > 0) {
			int len = nl.getLength();
			Element e = null;
			String mapPath = "";
			for (int i=0; i < len; i++) {
				e = (Element)nl.item(i);
				mapPath=e.getAttribute("originallocation");
				// Examples: originallocation "/a" with mapname "m" gives "/a/m", "/a/" gives
				// "/a/m", and an empty originallocation gives "m". Only mapname has macros
				// expanded.
				if (mapPath != null && (!mapPath.equals(""))) {
					if (mapPath.charAt(mapPath.length()-1) != '/')
						mapPath = mapPath + "/" + expandMacros(e.getAttribute("mapname"));
					else
						mapPath = mapPath + expandMacros(e.getAttribute("mapname"));
				}
				else
					mapPath = expandMacros(e.getAttribute("mapname"));
				refs.add(mapPath);
			}
		}
		return refs;
	}


	/**
	 * A ConnectionInfo counts only when its ResMgrSession type equals "Join engine" exactly, case
	 * included. If several ConnectionDetail children exist, the last one's path is used.
	 */
	protected Vector getJoinReferencePaths() {
		Vector refs = new Vector();
		NodeList nl= null;
		if (doc.getNodeType() == Node.DOCUMENT_NODE)
			nl = ((Document)doc).getElementsByTagName("ConnectionInfo");
		else { // must be element
			if (doc.getNodeType() == Node.ELEMENT_NODE)
				nl = ((Element)doc).getElementsByTagName("ConnectionInfo");
		}
		if (nl != null && nl.getLength() > 0) {
			int len = nl.getLength();
			Element e = null;
			Node n = null;
			for (int i=0; i < len; i++) {
				e = (Element)nl.item(i);
				// for each ConnectionInfo, there is an element
				// named ResMgrSession with an attribute type=="Join engine"
				// if correct type, then get ConnectionDetail.location
				NodeList children = e.getChildNodes();
				String sessionType = "";
				String joinPath = "";
				for (int j=0; j < children.getLength(); j++) {
					n = children.item(j);
					if (n.getNodeType() == Node.ELEMENT_NODE) {
						if (n.getNodeName().equals("ResMgrSession"))
							sessionType = ((Element)n).getAttribute("type");
						else {
							if (n.getNodeName().equals("ConnectionDetail")) {
								joinPath = ((Element)n).getAttribute("originallocation");
								// Example: originallocation "/x" with location "j.join.xml" gives
								// "/x/j.join.xml".
								if (joinPath.length() > 0)
									    joinPath=joinPath + "/" + expandMacros(((Element)n).getAttribute("location"));
								else joinPath =expandMacros(((Element)n).getAttribute("location") );
							}
						}
					}
				}
				if (sessionType.equals(JOIN_ENGINE_SESSION_TYPE))
					refs.add(joinPath);
			}
		}
		return refs;
	}

	/** getOptionReferencePaths - extract and return vector of path reference from elements of type Option
	 */
	protected Vector getOptionReferencePaths(String tagName) {
		Vector refs = new Vector();
		NodeList nl = null;

		if (doc.getNodeType() == Node.DOCUMENT_NODE)
			nl = ((Document)doc).getElementsByTagName(tagName);
		else {
			if (doc.getNodeType() == Node.ELEMENT_NODE)
				nl = ((Element)doc).getElementsByTagName(tagName);
		}
		if (nl != null && nl.getLength() > 0) {
			for (int i=0; i < nl.getLength(); i++) {
				// this element contains many children nodes of type "Option"
				// each Option has an attributename and an attributevalue
				// For each Option with an attribute name that ends with "file"
				// the attributevalue is the path to another document.
				NodeList options = ((Element)nl.item(i)).getElementsByTagName("Option");
				for (int j=0; j< options.getLength(); j++) {
					Element e = (Element)options.item(j);
					String name = e.getAttribute("name");
					String value = e.getAttribute("value");
					// Only options whose name ends in "file" (case-sensitive) and whose value
					// Path.isPath accepts are taken as references.
					if (name.endsWith("file") && Path.isPath(value)) {
						String refPath = expandMacros(value);
						refs.add(refPath);
					}
				}
			}
		}
		return refs;
	}

	/**
	 * Same sources as the reference list except maps. Paths that do not resolve in col are left
	 * out of the result.
	 */
	public DJContentList getCorequisiteDocuments(DJCollection col) {
		Vector refs = getOptionReferencePaths("TransformationSourceOptions");
		refs.addAll(getOptionReferencePaths("TransformationTargetOptions"));
		refs.addAll(getJoinReferencePaths());
		DJContentList cl = new DJContentList();
		for (int i = 0; i<refs.size(); i++) {
			String pathName = (String) refs.get(i);
			DJDocument d = col.getDJDocument(pathName, true);
			if (d != null) {
				Debug.println("CHILD",  this.getUriPath() + " coreq: " + d.getUriPath());
				cl.add(d);
			}
		}
		return cl;
	}


	// return array of document types referenced by this document
	public static String[] getChildDocumentTypes()
	{
		// These are fixed types, the same for every instance.
		return new String[] { "JoinSpec",
							  "Map",
		                      "ExtractSchema",
							  "DocumentSchema" };
	}

	public String getExtension() 
	{
		return extension;	
	}

	public String getPackageName() {
		return packageName;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	/* 
	 * getPackageDocument
	 * set the location of all referenced documents to be relative to the
	 * root collection of this document, or set location to blank if
	 * appropriate, and return this documents content as a W3C DOM Document
	 */
	public org.w3c.dom.Document getPackageDocument() {
		// The node from getDocument() is edited in place. A copy of an element is first placed in a
		// new DocumentImpl so that a Document can be returned, and the copy is edited.
		Document d = null;
		Node n = getDocument();
		if (n.getNodeType() == Node.DOCUMENT_NODE)
			d = (Document)n;
		else {
			d = new DocumentImpl();
			d.appendChild(d.importNode(n, true));
		}
		NodeList nl= d.getElementsByTagName("TransformationMap");
		if (nl != null && nl.getLength() > 0) {
			Element map = null;
			for (int i=0; i < nl.getLength(); i++)
			{
				map = (Element)nl.item(i);
				// Clearing originallocation reduces each map reference to its expanded mapname
				// alone.
				map.setAttribute("originallocation", "");
			}
		}
		String [] optionRefsTags = { "TransformationSourceOptions", "TransformationTargetOptions"} ;
		for (int tagIndex = 0; tagIndex < optionRefsTags.length; tagIndex++) {
			 nl = d.getElementsByTagName(optionRefsTags[tagIndex]);
			 NodeList options = null;
		if (nl != null && nl.getLength() > 0) {
			for (int i=0; i < nl.getLength(); i++) {
				// get list of options and check each for a path
				options = ((Element)nl.item(i)).getElementsByTagName("Option");
				for (int j=0; j< options.getLength(); j++) {
					Element e = (Element)options.item(j);
					String name = e.getAttribute("name");
					String value = e.getAttribute("value");
					if (name.endsWith("file") && Path.isPath(value)) {
						// value is a path, get the doc, new loc is doc.location (coll path) or "",
						// plus name
						String newLocation = "";
						// Option paths are resolved against the root collection. Unresolved values
						// keep their text. Example: docPath "/src" with value ".../in.txt" gives
						// "src/in.txt". A null docPath gives "".
						DJDocument doc = this.getRootCollection().getDJDocument(value, true);
						if (doc != null) {
							String docPath = doc.getPath();
							// A null packageName leaves option values unchanged. It starts as "",
							// so rewriting happens by default.
							if (packageName != null) {
								if (docPath != null ) {
										if (docPath.length() > 0 && docPath.charAt(0) == '/') 
											docPath = docPath.substring(1);
										newLocation = docPath + "/" + Path.lastPathComponent(value);
								}											
								e.setAttribute("value", newLocation);
							}
						}
					}
				}
			  }
			}
		}
		if (doc.getNodeType() == Node.DOCUMENT_NODE)
			nl = ((Document)doc).getElementsByTagName("ConnectionInfo");
		else { // must be element, copied into d above
			if (doc.getNodeType() == Node.ELEMENT_NODE)
				nl = d.getElementsByTagName("ConnectionInfo");
		}
		if (nl != null && nl.getLength() > 0) {
			int len = nl.getLength();
			Element e = null;
			for (int i=0; i < len; i++) {
				e = (Element)nl.item(i);
				// for each ConnectionDetail of a ConnectionInfo that refers to a join
				// document, set its originallocation to the path of that document
				NodeList children = e.getChildNodes();
				String joinPath = "";
				for (int j=0; j < children.getLength(); j++) {
					n = children.item(j);
					if (n.getNodeType() == Node.ELEMENT_NODE) {
						if (n.getNodeName().equals("ConnectionDetail")) {
							joinPath = ((Element)n).getAttribute("originallocation");
							if (joinPath.length() > 0)
								 joinPath = joinPath + "/" + expandMacros(((Element)n).getAttribute("location"));
							else joinPath = expandMacros(((Element)n).getAttribute("location") );
							// Only connection locations ending in ".join.xml" are rewritten.
							// originallocation becomes the document's path, or "" when that path
							// is one character or shorter, such as "/".
							if (joinPath.endsWith(".join.xml"))
							{
								DJDocument doc = this.getRootCollection().getDJDocument(joinPath, true);
								if (doc != null) {
									String newLocation = "";
									String docPath = doc.getPath();
									if (packageName != null) {
										if (docPath.length() > 1)
											newLocation = docPath;
										((Element)n).setAttribute("originallocation", newLocation);          
									}
								}
							}
						}
					}
				}
			}
		}
		return d;
	}
}
