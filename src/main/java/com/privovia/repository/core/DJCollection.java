package com.privovia.repository.core;

import com.privovia.repository.ICollection;
import com.privovia.repository.IDocument;
import com.privovia.repository.IQueryResult;
import com.privovia.repository.IXmlDocument;
import com.privovia.repository.RepositoryException;
import com.privovia.repository.RepositoryManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * A collection of a repository, opened through the repository API. The root collection of a
 * repository is built from the repository's settings in a workspace; every other collection is
 * reached from it. Paths are "/" for the root and "/a/b" below it; the URI of a collection is the
 * repository URI (getUriPrefix) followed by its path. For a FILESYSTEM repository the repository
 * URI is "xmldb:ref:///" followed by its absolute directory, so Path.getPath(uri) gives the file.
 */
public class DJCollection implements DocumentPath, FormattedMetadata
{
	private static final String MACRO_START = "$(";  // start of macro
	private static final String MACRO_END = ")";     // end of macro

	private String name = null;         // repository name for the root, else the last path part
	private String path = null;         // "/" for the root, "/a/b" below it
	private ICollection col = null;
	private DJCollection parentCol = null;
	private DJCollection rootCol = null;

	// set on the root collection only
	private String reposName = null;
	private String reposType = null;
	private String uriPrefix = null;
	private String wsName = null;
	private Hashtable macros = new Hashtable();

	/**
	 * Opens the root collection of a repository: the repository API is set to the type and
	 * connected with the database, server and port. A repository that cannot be opened throws
	 * with a message naming it.
	 */
	public DJCollection(String name, String type, String server, String port,
						String database, String wsName)
			throws RepositoryManagerException
	{
		this.name = name;
		this.reposName = name;
		this.reposType = type;
		this.wsName = wsName;
		this.path = "/";
		this.rootCol = this;
		StringBuffer conn = new StringBuffer("database=").append(database);
		if (server != null && server.length() > 0) {
			conn.append(";server=").append(server);
			if (port != null && port.length() > 0)
				conn.append(':').append(port);
		}
		try {
			RepositoryManager rm = new RepositoryManager();
			rm.setRepositoryType(type);
			col = rm.Connect(conn.toString());
			uriPrefix = col.getPath();
			while (uriPrefix.endsWith("/"))
				uriPrefix = uriPrefix.substring(0, uriPrefix.length() - 1);
		} catch (RepositoryException e) {
			String errMsg = "Unable to open repository " + name + " (" + type + " " + database + "): " + e.getMessage();
			Logger.logError("COR1101", errMsg);
			throw new RepositoryManagerException(errMsg);
		}
	}

	// a collection below the root
	private DJCollection(DJCollection parent, ICollection col, String name)
	{
		this.parentCol = parent;
		this.rootCol = parent.rootCol;
		this.col = col;
		this.name = name;
		this.path = parent.childPath(name);
	}

	private String childPath(String childName)
	{
		if (isRoot())
			return "/" + childName;
		return path + "/" + childName;
	}

	//
	// Names and paths
	//

	public String getName() { return name; }

	public String toString() { return getName(); }

	public String getPath() { return path; }

	public boolean isRoot() { return parentCol == null; }

	public String getRepositoryName() { return rootCol.reposName; }

	public String getRepositoryType() { return rootCol.reposType; }

	public DJCollection getRootCollection() { return rootCol; }

	public DJCollection getParentCollection() { return parentCol; }

	/** The repository URI, without a trailing slash. */
	public String getUriPrefix() { return rootCol.uriPrefix; }

	/** The repository URI followed by the path; the root's ends with "/". */
	public String getUriPath() { return getUriPrefix() + path; }

	public boolean equals(Object obj)
	{
		return (obj instanceof DJCollection) && ((DJCollection)obj).getUriPath().equals(getUriPath());
	}

	public int hashCode() { return getUriPath().hashCode(); }

	//
	// Macros
	//

	public void setMacros(Hashtable macros)
	{
		if (macros != null)
			rootCol.macros = macros;
	}

	/**
	 * The value of a workspace macro with the macros in it expanded; "" for an unknown name. The
	 * result never holds "$(", so expanding a path with it always ends.
	 */
	public String getMacroDefinition(String macroName)
	{
		String value = (String)rootCol.macros.get(macroName);
		if (value == null)
			return "";
		int i, j, n = 0;
		// a macro that names itself, directly or not, stops after a fixed number of rounds
		while ((i = value.lastIndexOf(MACRO_START)) >= 0 && n++ < 32) {
			if ((j = value.indexOf(MACRO_END, i)) > i) {
				String def = (String)rootCol.macros.get(value.substring(i + MACRO_START.length(), j));
				value = value.substring(0, i) + (def == null ? "" : def) + value.substring(j + 1);
			} else {
				break;
			}
		}
		while ((i = value.indexOf(MACRO_START)) >= 0)
			value = value.substring(0, i) + value.substring(i + MACRO_START.length());
		return value;
	}

	private String expandMacros(String p)
	{
		int i, j;
		while ((i = p.lastIndexOf(MACRO_START)) >= 0 && (j = p.indexOf(MACRO_END, i)) > i)
			p = p.substring(0, i) + getMacroDefinition(p.substring(i + MACRO_START.length(), j)) + p.substring(j + 1);
		return p;
	}

	//
	// Child collections
	//

	public String[] getCollectionNames()
	{
		String[] names = null;
		try {
			names = col.getCollectionNames();
		} catch (RepositoryException e) {
			Logger.logError("COR1102", "Unable to list the collections of " + getUriPath() + ": " + e.getMessage());
		}
		return sorted(names);
	}

	/** A sorted copy of the names the repository gave, none for null. */
	private static String[] sorted(String[] names)
	{
		if (names == null)
			return new String[0];
		names = names.clone();
		Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
		return names;
	}

	/** The child collection of that name, or null when there is none. */
	public DJCollection getCollection(String childName)
	{
		String[] names = getCollectionNames();
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(childName)) {
				try {
					ICollection c = col.getCollection(childName);
					if (c != null)
						return new DJCollection(this, c, childName);
				} catch (RepositoryException e) {
					Logger.logError("COR1103", "Unable to open collection " + childPath(childName) + " of " + getUriPrefix() + ": " + e.getMessage());
				}
				return null;
			}
		}
		return null;
	}

	/** The child collection of that name; a missing one is added when create is set, else null. */
	public DJCollection getChildCollection(String childName, boolean create)
			throws RepositoryManagerException
	{
		DJCollection c = getCollection(childName);
		if (c == null && create)
			c = addCollection(childName);
		return c;
	}

	/**
	 * Adds the collections of the path that are missing, one level after the other, and returns
	 * the deepest. A path starting with "/" is taken from the root collection.
	 */
	public DJCollection addCollection(String colPath)
			throws RepositoryManagerException
	{
		DJCollection c = colPath.startsWith("/") ? rootCol : this;
		String[] parts = Path.toSlash(colPath).split("/");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() < 1)
				continue;
			DJCollection next = c.getCollection(parts[i]);
			if (next == null) {
				try {
					next = new DJCollection(c, c.col.AddCollection(parts[i]), parts[i]);
				} catch (RepositoryException e) {
					String errMsg = "Unable to add collection " + c.childPath(parts[i]) + " to " + getUriPrefix() + ": " + e.getMessage();
					Logger.logError("COR1104", errMsg);
					throw new RepositoryManagerException(errMsg);
				}
			}
			c = next;
		}
		return c;
	}

	/** Deletes the child collection, with everything in it. */
	public void deleteCollection(String childName)
			throws RepositoryManagerException
	{
		if (getCollection(childName) == null) {
			String errMsg = "Collection " + childPath(childName) + " does not exist in " + getUriPrefix();
			Logger.logError("COR1105", errMsg);
			throw new RepositoryManagerException(errMsg);
		}
		try {
			col.DeleteCollection(childName);
		} catch (RepositoryException e) {
			String errMsg = "Unable to delete collection " + childPath(childName) + " of " + getUriPrefix() + ": " + e.getMessage();
			Logger.logError("COR1105", errMsg);
			throw new RepositoryManagerException(errMsg);
		}
	}

	/**
	 * Renames this collection: a collection of the new name is added beside it, everything is
	 * copied into it and this one is deleted; this object then stands for the new collection and
	 * is returned. Returns null when the parent already holds a collection of that name.
	 */
	public DJCollection rename(String newName)
			throws RepositoryManagerException
	{
		if (isRoot()) {
			String errMsg = "The root collection of repository " + getRepositoryName() + " cannot be renamed";
			Logger.logError("COR1106", errMsg);
			throw new RepositoryManagerException(errMsg);
		}
		if (parentCol.getCollection(newName) != null)
			return null;
		try {
			ICollection newCol = parentCol.col.AddCollection(newName);
			copyCollection(col, newCol);
			parentCol.col.DeleteCollection(name);
			col = newCol;
			name = newName;
			path = parentCol.childPath(newName);
		} catch (RepositoryException e) {
			String errMsg = "Unable to rename collection " + getUriPath() + " to " + newName + ": " + e.getMessage();
			Logger.logError("COR1106", errMsg);
			throw new RepositoryManagerException(errMsg);
		}
		return this;
	}

	private static void copyCollection(ICollection from, ICollection to)
			throws RepositoryException
	{
		String[] names = from.getDocumentNames();
		for (int i = 0; names != null && i < names.length; i++)
			copyDocument(from, names[i], to, names[i]);
		names = from.getCollectionNames();
		for (int i = 0; names != null && i < names.length; i++)
			copyCollection(from.getCollection(names[i]), to.AddCollection(names[i]));
	}

	private static void copyDocument(ICollection from, String fromName, ICollection to, String toName)
			throws RepositoryException
	{
		IDocument d = from.getDocument(fromName);
		if (d == null)
			throw new RepositoryException(RepositoryException.UNKNOWN_ERROR, "document " + fromName + " not found");
		if (d.isXmlDocument())
			to.AddXmlDocument(toName).setContentAsDOM(((IXmlDocument)d).getContentAsDOM());
		else
			to.AddDocument(toName).setContent(d.getContent());
	}

	//
	// Documents
	//

	public String[] getDocumentNames()
	{
		String[] names = null;
		try {
			names = col.getDocumentNames();
		} catch (RepositoryException e) {
			Logger.logError("COR1107", "Unable to list the documents of " + getUriPath() + ": " + e.getMessage());
		}
		return sorted(names);
	}

	/** The number of child collections and documents. */
	public int getChildCount()
	{
		return getCollectionNames().length + getDocumentNames().length;
	}

	/** The repository document of that name in this collection, or null. */
	public IDocument getDocument(String docName) throws RepositoryException
	{
		return col.getDocument(docName);
	}

	/**
	 * Finds a document and builds it through DJDocumentFactory, or gives null. The name may be a
	 * plain document name, a path relative to this collection ("a/b.map.xml", "../c.rifl"), a
	 * path from the repository's root ("/a/b.map.xml"), an xmldb URI, or a filesystem path; macros
	 * in it are expanded first. A filesystem path inside the directory of an open FILESYSTEM
	 * repository gives that repository's document, and a text document elsewhere on disk is read
	 * from its file. With useCache the instance the views hold for that URI is returned.
	 */
	public DJDocument getDJDocument(String nameOrPath, boolean useCache)
	{
		if (nameOrPath == null)
			return null;
		String p = Path.toSlash(expandMacros(nameOrPath.trim()));
		if (p.length() < 1)
			return null;

		if (Path.isXmldbPath(p)) {
			if (isBelow(p, getUriPrefix()))
				return rootCol.findDocument(p.substring(getUriPrefix().length()), useCache);
			DJCollection other = RootCollectionModel.getInstance().getRootCollection(p);
			if (other != null && !other.equals(rootCol) && isBelow(p, other.getUriPrefix()))
				return other.getDJDocument(p, useCache);
			if (!Path.isXmldbFilesystemPath(p))
				return null;
			return getFileDocument(Path.getPath(p), useCache);
		}
		String dir = rootCol.getDirectory();
		if (dir != null && isBelow(p, dir))
			return rootCol.findDocument(p.substring(dir.length()), useCache);
		if (p.startsWith("/") || !Path.isAbsolutePath(p)) {
			DJDocument d = findDocument(p, useCache);
			if (d != null || !Path.isAbsolutePath(p))
				return d;
		}
		return getFileDocument(p, useCache);
	}

	// true when p is base itself or lies below it
	private static boolean isBelow(String p, String base)
	{
		return p.startsWith(base) && (p.length() == base.length() || p.charAt(base.length()) == '/' || base.endsWith("/"));
	}

	// the directory of a FILESYSTEM repository, else null
	private String getDirectory()
	{
		String uri = getUriPrefix();
		if (!Path.isXmldbFilesystemPath(uri))
			return null;
		return Path.getPath(uri);
	}

	// resolves a path relative to this collection, or to the root when it starts with "/"
	private DJDocument findDocument(String relPath, boolean useCache)
	{
		DJCollection c = relPath.startsWith("/") ? rootCol : this;
		String[] parts = relPath.split("/");
		int last = parts.length - 1;
		if (last < 0 || parts[last].length() < 1)
			return null;
		for (int i = 0; i < last && c != null; i++) {
			if (parts[i].length() < 1 || parts[i].equals("."))
				continue;
			if (parts[i].equals(".."))
				c = c.getParentCollection();
			else
				c = c.getCollection(parts[i]);
		}
		if (c == null)
			return null;
		return c.makeDocument(parts[last], useCache);
	}

	// builds the document of that name in this collection
	private DJDocument makeDocument(String docName, boolean useCache)
	{
		if (useCache) {
			// a document renamed since it was cached no longer answers to its old URI
			String uri = getUriPrefix() + (isRoot() ? "/" : path + "/") + docName;
			DocumentPath dp = DocumentCache.getDocumentPath(uri);
			if (dp instanceof DJDocument && uri.equals(dp.getUriPath()))
				return (DJDocument)dp;
		}
		try {
			IDocument d = col.getDocument(docName);
			if (d != null)
				return DJDocumentFactory.getDJDocument(null, this, d);
		} catch (RepositoryException e) {
			Logger.logError("COR1108", "Unable to read document " + docName + " in " + getUriPath() + ": " + e.getMessage());
		}
		return null;
	}

	// a document given by a filesystem path outside this repository
	private DJDocument getFileDocument(String p, boolean useCache)
	{
		String uri = RootCollectionModel.getInstance().toReposUriPath(p);
		if (uri.length() > 0) {
			DJCollection other = RootCollectionModel.getInstance().getRootCollection(uri);
			if (other != null && !other.equals(rootCol))
				return other.getDJDocument(uri, useCache);
		}
		File f = new File(p);
		if (!f.isFile() || Path.isXmlFile(p))
			return null;
		if (useCache) {
			DocumentPath dp = DocumentCache.getDocumentPath(Path.toSlash(f.getAbsolutePath()));
			if (dp instanceof DJDocument)
				return (DJDocument)dp;
		}
		return DJDocumentFactory.getDJDocument(null, this, new TextDocument(f));
	}

	/**
	 * The document the name or path gives, in a list: for a plain name that does not resolve
	 * here, every document of that name in this collection and below.
	 */
	public DJContentList getDocumentByName(String docName)
	{
		DJContentList cl = new DJContentList();
		DJDocument d = getDJDocument(docName, true);
		if (d != null)
			cl.add(d);
		else if (docName.indexOf('/') < 0) {
			String[] names = getCollectionNames();
			for (int i = 0; i < names.length; i++) {
				DJCollection c = getCollection(names[i]);
				if (c != null)
					cl.append(c.getDocumentByName(docName));
			}
		}
		return cl;
	}

	/**
	 * Names of the documents of a type ("*" for all); with recurse those of the collections below
	 * too, as paths relative to this collection ("a/b/x.ip.xml").
	 */
	public String[] getNamesOfType(String docType, boolean recurse)
	{
		Vector v = new Vector();
		addNamesOfType(docType, recurse, "", v);
		return (String[])v.toArray(new String[0]);
	}

	private void addNamesOfType(String docType, boolean recurse, String prefix, Vector v)
	{
		String[] names = namesOfType(getDocumentNames(), docType);
		for (int i = 0; i < names.length; i++)
			v.add(prefix + names[i]);
		if (recurse) {
			String[] cols = getCollectionNames();
			for (int i = 0; i < cols.length; i++) {
				DJCollection c = getCollection(cols[i]);
				if (c != null)
					c.addNamesOfType(docType, recurse, prefix + cols[i] + "/", v);
			}
		}
	}

	// names of this collection's documents of that type
	private String[] namesOfType(String[] names, String docType)
	{
		if (docType == null || docType.equals(DJDocumentFactory.TYPE_ALL))
			return names;
		String[] filtered = DJDocumentFactory.filterNames(names, docType);
		if (filtered != names)
			return filtered;
		// a type the extension does not tell: ask each document
		Vector v = new Vector();
		for (int i = 0; i < names.length; i++) {
			DJDocument d = makeDocument(names[i], true);
			if (d != null && docType.equals(d.getType()))
				v.add(names[i]);
		}
		return (String[])v.toArray(new String[0]);
	}

	/** The documents of a type ("*" for all), with recurse those below too. */
	public DJContentList getDocumentsOfType(String docType, boolean recurse)
	{
		DJContentList cl = new DJContentList();
		String[] names = namesOfType(getDocumentNames(), docType);
		for (int i = 0; i < names.length; i++) {
			DJDocument d = makeDocument(names[i], true);
			if (d != null)
				cl.add(d);
		}
		if (recurse) {
			String[] cols = getCollectionNames();
			for (int i = 0; i < cols.length; i++) {
				DJCollection c = getCollection(cols[i]);
				if (c != null)
					cl.append(c.getDocumentsOfType(docType, recurse));
			}
		}
		return cl;
	}

	public DJContentList getDocuments(boolean recurse)
	{
		return getDocumentsOfType(DJDocumentFactory.TYPE_ALL, recurse);
	}

	/** Renames a document of this collection: it is copied to the new name, then deleted. */
	public void renameDocument(String oldName, String newName)
			throws RepositoryManagerException
	{
		String errMsg = null;
		if (oldName.equals(newName))
			return;
		try {
			if (col.getDocument(oldName) == null)
				errMsg = "Document " + oldName + " does not exist in " + getUriPath();
			else if (col.getDocument(newName) != null)
				errMsg = "A document named " + newName + " already exists in " + getUriPath();
			else {
				copyDocument(col, oldName, col, newName);
				col.DeleteDocument(oldName);
			}
		} catch (RepositoryException e) {
			errMsg = "Unable to rename document " + oldName + " in " + getUriPath() + " to " + newName + ": " + e.getMessage();
		}
		if (errMsg != null) {
			Logger.logError("COR1109", errMsg);
			throw new RepositoryManagerException(errMsg);
		}
	}

	public void deleteDocument(String docName)
			throws RepositoryManagerException
	{
		String errMsg = null;
		try {
			if (col.getDocument(docName) == null)
				errMsg = "Document " + docName + " does not exist in " + getUriPath();
			else
				col.DeleteDocument(docName);
		} catch (RepositoryException e) {
			errMsg = "Unable to delete document " + docName + " in " + getUriPath() + ": " + e.getMessage();
		}
		if (errMsg != null) {
			Logger.logError("COR1110", errMsg);
			throw new RepositoryManagerException(errMsg);
		}
	}

	/** Stores the DOM as the XML document of that name, replacing its content if it exists. */
	public void insertDocument(String docName, org.w3c.dom.Document d)
			throws RepositoryManagerException
	{
		try {
			IDocument old = col.getDocument(docName);
			if (old != null && old.isXmlDocument())
				((IXmlDocument)old).setContentAsDOM(d);
			else {
				if (old != null)
					col.DeleteDocument(docName);
				col.AddXmlDocument(docName).setContentAsDOM(d);
			}
		} catch (RepositoryException e) {
			String errMsg = "Unable to store document " + docName + " in " + getUriPath() + ": " + e.getMessage();
			Logger.logError("COR1111", errMsg);
			throw new RepositoryManagerException(errMsg);
		}
	}

	/**
	 * Imports files into this collection, a folder as a child collection of its name with its
	 * files and folders. "*.xml" files are stored as XML documents, all others as they are. Files
	 * that cannot be imported are named in the exception thrown once the others are in.
	 */
	public void importFiles(File[] files)
			throws RepositoryManagerException
	{
		StringBuffer errors = new StringBuffer();
		importFiles(files, errors);
		if (errors.length() > 0) {
			String errMsg = "Unable to import:" + errors.toString();
			Logger.logError("COR1112", errMsg);
			throw new RepositoryManagerException(errMsg);
		}
	}

	private void importFiles(File[] files, StringBuffer errors)
	{
		for (int i = 0; files != null && i < files.length; i++) {
			File f = files[i];
			try {
				if (f.isDirectory())
					getChildCollection(f.getName(), true).importFiles(f.listFiles(), errors);
				else if (Path.isXmlFile(f.getName())) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					dbf.setNamespaceAware(true);
					dbf.setValidating(false);
					// do not resolve external entities
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					DocumentBuilder builder = dbf.newDocumentBuilder();
					// parse errors are reported through the exception only
					builder.setErrorHandler(new DefaultHandler());
					insertDocument(f.getName(), builder.parse(f));
				}
				else {
					byte[] content;
					FileInputStream in = new FileInputStream(f);
					try {
						content = in.readAllBytes();
					} finally {
						in.close();
					}
					if (col.getDocument(f.getName()) != null)
						col.DeleteDocument(f.getName());
					col.AddDocument(f.getName()).setContent(content);
				}
			} catch (Exception e) {
				errors.append("\n").append(f.getAbsolutePath()).append(": ").append(e.getMessage());
			}
		}
	}

	/**
	 * Exports this collection into a folder of its name in dir, holding its documents and, as
	 * folders, its child collections.
	 */
	public void export(File dir)
			throws RepositoryManagerException
	{
		File target = new File(dir, getName());
		if (!dir.isDirectory() || !(target.isDirectory() || target.mkdir())) {
			String errMsg = "Unable to create folder " + target.getAbsolutePath();
			Logger.logError("COR1113", errMsg);
			throw new RepositoryManagerException(errMsg);
		}
		String[] names = getDocumentNames();
		for (int i = 0; i < names.length; i++) {
			DJDocument d = makeDocument(names[i], false);
			if (d != null)
				d.export(target);
			else {
				// a document of no known type is written as it is stored
				try {
					IDocument id = col.getDocument(names[i]);
					if (id != null && !id.isXmlDocument()) {
						FileOutputStream out = new FileOutputStream(new File(target, names[i]));
						try {
							out.write(id.getContent());
						} finally {
							out.close();
						}
					}
				} catch (Exception e) {
					String errMsg = "Unable to write document " + names[i] + " to " + target.getAbsolutePath() + ": " + e.getMessage();
					Logger.logError("COR1113", errMsg);
					throw new RepositoryManagerException(errMsg);
				}
			}
		}
		names = getCollectionNames();
		for (int i = 0; i < names.length; i++) {
			DJCollection c = getCollection(names[i]);
			if (c != null)
				c.export(target);
		}
	}

	//
	// Searches
	//

	/** The documents the XPath query selects, in this collection and with recurse below it. */
	public DJContentList search(String xpath, boolean recurse)
	{
		DJContentList cl = new DJContentList();
		Vector found = new Vector();
		try {
			IQueryResult r = col.Query(xpath);
			long n = r.Count();
			for (long i = 0; i < n; i++) {
				IDocument d = r.getDocument(i);
				if (d == null || found.contains(d.getName()))
					continue;
				found.add(d.getName());
				DJDocument dj = makeDocument(d.getName(), true);
				if (dj != null)
					cl.add(dj);
			}
		} catch (RepositoryException e) {
			Logger.logError("COR1114", "XPath query " + xpath + " failed in " + getUriPath() + ": " + e.getMessage());
		}
		if (recurse) {
			String[] cols = getCollectionNames();
			for (int i = 0; i < cols.length; i++) {
				DJCollection c = getCollection(cols[i]);
				if (c != null)
					cl.append(c.search(xpath, recurse));
			}
		}
		return cl;
	}

	/**
	 * The documents of a type ("*" for all) holding the text, each with its match count. XML
	 * documents are first picked by an XPath query on the collection, text documents are read.
	 */
	public DJContentList textAttrSearch(String text, String docType, boolean inText, boolean inAttr,
										boolean ignoreCase, boolean isWholeWord, boolean isRegexp,
										boolean recurse)
	{
		DJContentList cl = new DJContentList();
		String[] names = namesOfType(getDocumentNames(), docType);
		Vector xmlHits = null;
		if (!isRegexp) {
			try {
				IQueryResult r = col.Query(Search.constructXPathQuery(text, DJDocumentFactory.TYPE_ALL, inText, inAttr, ignoreCase));
				xmlHits = new Vector();
				long n = r.Count();
				for (long i = 0; i < n; i++) {
					IDocument d = r.getDocument(i);
					if (d != null)
						xmlHits.add(d.getName());
				}
			} catch (RepositoryException e) {
				// the query failed: every XML document is read instead
				Logger.logError("COR1115", "Text query failed in " + getUriPath() + ": " + e.getMessage());
			}
		}
		for (int i = 0; i < names.length; i++) {
			if (xmlHits != null && Path.isXmlFile(names[i]) && !xmlHits.contains(names[i]))
				continue;
			DJDocument d = makeDocument(names[i], true);
			if (d != null && d.search(text, inText, inAttr, ignoreCase, isWholeWord, isRegexp) > 0)
				cl.add(d);
		}
		if (recurse) {
			String[] cols = getCollectionNames();
			for (int i = 0; i < cols.length; i++) {
				DJCollection c = getCollection(cols[i]);
				if (c != null)
					cl.append(c.textAttrSearch(text, docType, inText, inAttr, ignoreCase, isWholeWord, isRegexp, recurse));
			}
		}
		return cl;
	}

	/**
	 * The documents in this collection and below that reference the document (impact analysis):
	 * those of the types DJDocumentFactory.getParentTypes gives whose child paths resolve to it.
	 * Each gets the status and the document as a child; with recurse their parents follow.
	 */
	public DJContentList getParentDocuments(DJDocument doc, boolean recurse, String status)
	{
		DJContentList cl = new DJContentList();
		Vector seen = new Vector();
		seen.add(doc.getUriPath());
		addParentDocuments(doc, recurse, status, cl, seen);
		return cl;
	}

	private void addParentDocuments(DJDocument doc, boolean recurse, String status,
									DJContentList cl, Vector seen)
	{
		String uri = doc.getUriPath();
		String[] types = DJDocumentFactory.getParentTypes(doc.getType());
		for (int t = 0; t < types.length; t++) {
			DJContentList candidates = getDocumentsOfType(types[t], true);
			for (int i = 0; i < candidates.length(); i++) {
				DJDocument p = candidates.get(i);
				if (seen.contains(p.getUriPath()))
					continue;
				String[] paths = p.getChildDocumentPaths();
				for (int j = 0; j < paths.length; j++) {
					DJDocument child = p.getChildDocument(paths[j]);
					if (child != null && uri.equals(child.getUriPath())) {
						seen.add(p.getUriPath());
						p.setStatus(status);
						p.addChild(uri);
						cl.add(p);
						if (recurse)
							addParentDocuments(p, recurse, status, cl, seen);
						break;
					}
				}
			}
		}
	}

	/**
	 * Return a string with HTML markup that can be used as a text display
	 * for the collection.
	 */
	public String getFormattedContent()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("<html>\n");
		buf.append("<head><style> body {font-family: Verdana, Arial, Sans-Serif }</style></head>\n");
		buf.append("<body>\n");
		buf.append("<table border=\"0\">\n");
		buf.append("<tr valign=\"top\"><th align=\"right\">Collection Name</td><td>" + getName() + "</td></tr>\n");
		buf.append("<tr valign=\"top\"><th align=\"right\">Repository</td><td>" + getRepositoryName() + "</td></tr>\n");
		buf.append("<tr valign=\"top\"><th align=\"right\">Repository Type</td><td>" + getRepositoryType() + "</td></tr>\n");
		buf.append("<tr valign=\"top\"><th align=\"right\">Workspace</td><td>" + rootCol.wsName + "</td></tr>\n");
		buf.append("<tr valign=\"top\"><th align=\"right\">Path</td><td>" + getPath() + "</td></tr>\n");
		buf.append("<tr valign=\"top\"><th align=\"right\">URI</td><td>" + getUriPath() + "</td></tr>\n");
		buf.append("<tr valign=\"top\"><th align=\"right\">Collections</td><td>" + getCollectionNames().length + "</td></tr>\n");
		buf.append("<tr valign=\"top\"><th align=\"right\">Documents</td><td>" + getDocumentNames().length + "</td></tr>\n");
		buf.append("</table>\n");
		buf.append("</body>\n</html>\n");
		return buf.toString();
	}
}
