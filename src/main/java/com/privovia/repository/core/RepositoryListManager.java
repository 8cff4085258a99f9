package com.privovia.repository.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A persistent list of xml Repositories, stored in a configuration file.
 *
 */


public class RepositoryListManager implements Serializable {

  /**
   * This constructor sets the configuration file path for the given
   * application. The list itself is read lazily on first access.
   *
   * @param appCode used for constructing a unique file for each application.
   */
  public RepositoryListManager(String appCode) {
    // The list is kept both as a Hashtable keyed by name and as the DOM doc; every change is
    // written back to the configuration file.
    reposConfigFilePath = Constants.getConfigFilePath(appCode);
  } // end of constructor()

  /**
   * This constructor uses the default application code "IM".
   */
  public RepositoryListManager() {
    this("IM");
  } // end of constructor()


  /**
   * public abstractions for repository manipulation
   */

  /**
   * return the repository object corresponding to the
   * given String name.
   * @param name the search key for the corresponding repository object.
   * @return the repository corresponding to the given key.
   */

  public XMLRepository getRepos(String name) {
    // Loaded on first use. A failed read is logged and leaves an empty table, and doc is set only
    // when the file parses or is missing, so later edits depend on a successful read.
    if (reposList == null) { readReposList(); }
    return (XMLRepository) reposList.get(name);
  } // end of getRepos()

  /**
   * Return a HashTable containing the complete list of repository names as keys
   * and the corresponding repository objects.
   * @return a Hashtable of the full list of repositories to choose from.
   */

  public Hashtable getReposList() {
    // This is the live table; changes made through it are not written to the file.
    if (reposList == null) { readReposList(); }
    return reposList;
  } // end of getReposList()


  /**
   * Return an Array of String objects containing the name keys for all of the
   * repositories.  This method sorts the Array using the natural comparator for
   * the String class.
   * @return an Array of Strings for the complete list of repositories.
   */
  public String[] getReposListNames() {
    if (reposList == null) { readReposList(); }
    Vector v = new Vector(reposList.size());
    Iterator i = reposList.keySet().iterator();
    while (i.hasNext()) {
      v.add(i.next());
    }
    // Natural String order puts uppercase names before lowercase ones.
    Collections.sort(v);
    return (String[]) v.toArray(new String[0]);
  } // end of getReposListNames()

  /**
   * Add a new repository to this list.  If the repository already exists in
   * the name key this method will do nothing.  If the repository is new it will
   * be added into the list of repositories and the file updated on disk.
   * @param repos the repository to add.
   */
  public void addRepos(XMLRepository repos) {
    if (reposList == null) { readReposList(); }
    String reposName = repos.getName();
    // An existing name leaves the stored repository in place.
    if (!contains(reposName)) {
      reposList.put(reposName, repos);
      addReposToDOM(repos);
      writeReposList();
    }
  } // end of addRepos()

  /**
   * Update a repository in this list.  If the repository already exists the
   * repository with the same key will be removed and replaced with given
   * repository and the file updated.
   * @param repos the repository to update or replace.
   */

  public void updateRepos(XMLRepository repos) {
    if (reposList == null) { readReposList(); }
    String reposName = repos.getName();
    if (contains(reposName)) {
      reposList.remove(reposName);
      reposList.put(reposName, repos);
      Element e = doc.getDocumentElement();
      NodeList children = e.getChildNodes();
      for (int i = 0; i < children.getLength(); i++) {
        // skip whitespace and other non-element nodes
        if (!(children.item(i) instanceof Element)) {
          continue;
        }
        Element child = (Element) children.item(i);
        String name = child.getAttribute("name");
        if (name != null && name.equals(reposName)) {
          e.removeChild(child);
          // The new element goes to the end of the root, so a replaced entry moves to the end of
          // the file.
          addReposToDOM(repos);
          // The file is rewritten for each element whose name matches.
          writeReposList();
        }
      }
    }
  } // end updateRepos()

  /**
   * Remove a repository from this list. If the repository exists, delete the
   * repository with the given key name and update the file.  If the name key
   * does not already exist in the repository simply return.
   * @param reposName the key value for the repository to become extirpated.
   */

  public void removeRepos(String reposName) {
    if (reposList == null) { readReposList(); }
    if (contains(reposName)) {
      reposList.remove(reposName);
      Element e = doc.getDocumentElement();
      NodeList children = e.getChildNodes();
      for (int i = 0; i < children.getLength(); i++) {
        // skip whitespace and other non-element nodes
        if (!(children.item(i) instanceof Element)) {
          continue;
        }
        Element child = (Element) children.item(i);
        String name = child.getAttribute("name");
        if (name != null && name.equals(reposName)) {
          e.removeChild(child);
          writeReposList();
        }
      }
    }
  }  // end removeRepos()

  /**
   * Change the key name of a given repository in this list.  If the repository
   * exists, update the key name and update the file.
   * @param reposName
   * @param newReposName
   */

  public void renameRepos(String reposName, String newReposName) {
     if (reposList == null) { readReposList(); }
    if (contains(reposName)) {
      XMLRepository repos = (XMLRepository)reposList.get(reposName);
      repos.setName(newReposName);
      reposList.remove(reposName);
      reposList.put(newReposName, repos);
      Element e = doc.getDocumentElement();
      NodeList children = e.getChildNodes();
      for (int i = 0; i < children.getLength(); i++) {
        // skip whitespace and other non-element nodes
        if (!(children.item(i) instanceof Element)) {
          continue;
        }
        Element child = (Element) children.item(i);
        String name = child.getAttribute("name");
        if (name != null && name.equals(reposName)) {
          // Only the name attribute changes; the element keeps its position and its other
          // attributes.
          child.setAttribute("name", newReposName);
          writeReposList();
        }
      }
    }
  } // end renameRepos()

  // RepositoryListManager fields

  private Hashtable reposList = null;
  private String reposConfigFilePath = null;
  private Document doc = null;

  // RepositoryListManager implementation details

  public void readReposList() {

    // The table is replaced before parsing, so after any read error the list is empty rather than
    // holding old entries.
    reposList = new Hashtable();

    try {
	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	// Parsers that do not support one of these features throw ParserConfigurationException, which
	// is ignored; parsing then goes on with that parser's default.
	dbf.setValidating(false);
	// do not resolve external entities or DTDs
	try {
	    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	} catch (ParserConfigurationException pce) { }
        DocumentBuilder builder = dbf.newDocumentBuilder();

	// A missing file starts an empty list document; an unreadable one is logged as COR0703 and
	// leaves the list empty.
	File file = new File(reposConfigFilePath);
	doc = file.exists() ? builder.parse(file) : null;
	// Matches Repository elements at any depth, not only direct children of the root.
	NodeList children = doc != null ? doc.getElementsByTagName("Repository") : null;

	if (children != null) {
	    int len = children.getLength();
	    for (int i=0; i<len; i++) {
		Element repos = (Element) children.item(i);
		String name = repos.getAttribute("name");
		String reposType = repos.getAttribute("type");
	  String prefix = repos.getAttribute("prefix");
		String server = repos.getAttribute("server");
		int portNum = 0;
		try {
		    // A missing or non-numeric portnum attribute becomes 0, because a missing attribute
		    // reads as "".
		    portNum = Integer.parseInt(repos.getAttribute("portnum"));
		} catch (NumberFormatException nfe) { }
		String database = repos.getAttribute("database");
		String mru = repos.getAttribute("MRU");
		// Only the exact text "true" marks an entry as recent; a missing attribute reads as false.
		boolean recent = mru.equals("true");

		// If two elements share a name, the later one replaces the earlier in the table.
		reposList.put(name,
			      new XMLRepository(name, reposType, prefix,
					         server, portNum, 
					         database, recent));
	    }
	} else {
	    // Create an empty repository list document
	    doc = builder.newDocument();
	    Element repos = doc.createElement("Repositories");
	    doc.appendChild(repos);
	}
    } catch (FactoryConfigurationError fce) {
	String errMsg = "FactoryConfigurationError: " + fce.getMessage();
	Logger.logError("COR0701", errMsg);
    } catch (ParserConfigurationException pce) {
	String errMsg = "ParserConfigurationException: " + pce.getMessage();
	Logger.logError("COR0702", errMsg);
    } catch (IOException ioe) {
	String errMsg = "IOException: " + ioe.getMessage();
	Logger.logError("COR0703", errMsg);
    } catch (SAXException e) {
      String errMsg = "Cannot parse " + reposConfigFilePath +
      "\n" + e.getMessage();
      Logger.logError("COR0704", errMsg);
    }
  } // end readReposList()


  private void writeReposList() {

    FileOutputStream out = null;
    try {
	// Overwrites the whole file from doc; the true argument asks for indented output.
	out = new FileOutputStream(reposConfigFilePath);
	XMLSerializer output =  new XMLSerializer(
	    out, new OutputFormat("xml", "UTF-8", true));
	output.serialize(doc);

    } catch (IOException e) {
	String errMsg = "Unable to write "+reposConfigFilePath;
	// A write failure is only logged, so the in-memory list keeps the change.
	Logger.logError("COR0705", errMsg);
    } finally {
	if (out != null) {
	    try {
		out.close();
	    } catch (IOException e) { }
	 }
    }
  } // end writeReposList()


  private boolean contains(String reposName) {
    return reposList.containsKey(reposName);
  } // end of contains()


  private void addReposToDOM(XMLRepository repos) {
    Element e = doc.getDocumentElement();
    Element child = doc.createElement("Repository");
    child.setAttribute("name", repos.getName());
    child.setAttribute("type", repos.getReposType());
    child.setAttribute("prefix", repos.getPrefix());
    child.setAttribute("server", repos.getServer());
    // Written as a decimal string so readReposList can parse it back with parseInt.
    child.setAttribute("portnum",
      new Integer(repos.getPortNum()).toString());
    child.setAttribute("database",repos.getDatabase());
    // Written as "true" or "false", matching the exact test in readReposList.
    child.setAttribute("MRU", new Boolean(repos.isRecent()).toString());
    e.appendChild(child);

  } // end of addReposToDOM()

} // end of class RepositoryListManager

// end of file
