/*
 * Loads one workspace from the directory filePath/wsName. The constructor reads Repositories.xml
 * in that directory and builds a DJCollection for each repository element. Collections that open
 * go into one list, and the messages of those that fail go into a separate error list. It then
 * loads macros from the workspace directory and hands their definitions to each collection in the
 * list. The other methods read the two lists by index or count, and the workspace name serves as
 * its string form, URI path and identity.
 */
package com.privovia.repository.core;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class provides services for access to the repositories within a workspace.
 * 
 */
public class DJWorkspace implements DocumentPath
{
	private final String reposFileName = "Repositories.xml";
	private String wsName = null;
	private Vector rootCollectionList = null;
	/**
	 * Holds the message of each repository whose DJCollection constructor threw; its indices do
	 * not line up with rootCollectionList or with the order in the file.
	 */
	private Vector rootCollectionErrorList = null;
	private DJMacros macros = null;
	
	public DJWorkspace(String filePath, String wsName)
			throws RepositoryManagerException
	{
		this.wsName = wsName;
		rootCollectionList = new Vector();
		rootCollectionErrorList = new Vector();
		// The parent path and name are joined with "/", so "/data" and "ws1" give the directory
		// "/data/ws1".
		File wsDir = new File (filePath + "/" + wsName);
		if (wsDir.isDirectory())
		{
			File reposFile = new File (wsDir, reposFileName);
			if (reposFile.isFile())		{
				try
				{
				//	read repositories file
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					dbf.setValidating(false);
					// External general and parameter entities are turned off, so the parser does
					// not load entity content from outside the file.
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					DocumentBuilder builder = dbf.newDocumentBuilder();
					Document d = builder.parse (reposFile);
					Element e = d.getDocumentElement();
					// getElementsByTagName finds repository elements at any depth below the root,
					// in document order.
					NodeList nl = e.getElementsByTagName("repository");
					DJCollection rootCol = null;
					for (int i = 0; i < nl.getLength(); i++)
					{
						Element re = (Element)nl.item(i);
						String name = re.getAttribute("name");
 						String reposType = re.getAttribute("type");
 						String server = re.getAttribute("server");
 						String portNum = re.getAttribute("port");
 						String database = re.getAttribute("location");
 						// A location starting with "./" is resolved against the canonical
 						// workspace directory: "./db" under /data/ws1 becomes "/data/ws1/db",
 						// because substring(1) drops only the dot. A bare "." becomes the
 						// directory itself, and any other value is kept unchanged.
 						if (database.startsWith("./"))
							database = Path.toSlash(wsDir.getCanonicalPath() + database.substring(1));
						else if (database.equals(".")) 
							database = Path.toSlash(wsDir.getCanonicalPath());
						String mru = re.getAttribute("MRU");
						boolean recent = false;
						if (mru != null && mru.equals("1"))
							recent = true;
						
						// Each repository is opened on its own, so one failing DJCollection
						// records its message and the loop goes on with the rest.
						try {
							rootCol = new DJCollection(name, reposType,server,portNum,database, wsName);
							rootCollectionList.add(rootCol);
						} catch (RepositoryManagerException rme) {
							rootCollectionErrorList.add(rme.getMessage());
						}
					} 				
				} catch (FactoryConfigurationError fce) {
					// This failure, and the parser-configuration and IO failures below, are only
					// logged; construction continues with whatever collections were added,
					// possibly none.
					String errMsg = "FactoryConfigurationError: " + fce.getMessage();
					Logger.logError("COR0501", errMsg);
				} catch (ParserConfigurationException pce) {
					String errMsg = "ParserConfigurationException: " + pce.getMessage();
					Logger.logError("COR0502", errMsg);
				} catch (IOException ioe) {
					String errMsg = "IOException: " + ioe.getMessage();
					Logger.logError("COR0503", errMsg);
				} catch (SAXException e) {
					// A parse failure of the repositories file is the only error here that aborts
					// construction.
					String errMsg = "Unable to parse file " + reposFile.getAbsolutePath();
					Logger.logError("COR0504", errMsg);
					throw new RepositoryManagerException(errMsg);
				}
				// Macros are loaded only after the list is complete, so every collection already
				// added receives the same definitions.
				try {
					macros = new DJMacros(wsDir);
					Enumeration e = rootCollectionList.elements();
					while (e.hasMoreElements()) {
						DJCollection col = (DJCollection) e.nextElement(); 
						col.setMacros(macros.getMacroDefinitions());
					}
				} catch(RepositoryManagerException e) {
					// collections are left without macros if they cannot be loaded
				}
			}
			else
			{
				// A missing repositories file or a missing workspace directory both log and throw,
				// so no workspace object is produced.
				String errMsg = "Repositories file " + reposFile.getAbsolutePath() + " does not exist";
				Logger.logError("COR0505", errMsg);
				throw new RepositoryManagerException(errMsg);
			}
		}
		else
		{
			String errMsg = "Workspace directory " + wsDir.getAbsolutePath() + " does not exist";
			Logger.logError("COR0506", errMsg);
			throw new RepositoryManagerException(errMsg);
		}
	}

	// returns array of repository names for the current workspace
	public String[] getReposListNames() 
	{
		// Names come from each collection's toString in list order, so names[i] matches
		// getRootCollection(i).
		int len = rootCollectionList.size();
		String[] names = new String[len];
		for (int i=0; i < len; i++)
		{
			names[i] = ((DJCollection)rootCollectionList.get(i)).toString();
		}
		return names;
	}
	
	public DJCollection getRootCollection (String name)
	{
		return null;
	}
	
	public DJCollection getRootCollection (int index)
	{
		// The index must lie in 0..repositoryCount()-1, otherwise Vector.get throws
		// ArrayIndexOutOfBoundsException.
		return (DJCollection)rootCollectionList.get(index);
	}
	
	public int repositoryCount() 
	{
		return rootCollectionList.size();
	}

	public int errorCount() 
	{
		return rootCollectionErrorList.size();
	}
	
	public String getErrorMsg(int index) 
	{
		// An index past the end yields "", but a negative index still reaches Vector.get and
		// throws.
		if (index < this.errorCount())
			return (String)rootCollectionErrorList.get(index);
		else 
			return "";
	}
	public String toString() 	
	{
		return wsName;
	}

	/**
	 * getUriPath() returns the name of this workspace
	 */
	public String getUriPath() 
	{
		return wsName;
	}
	
	public String getName() {
		return wsName;
	}
	
	/* equals() and hashCode() are overridden to
	 * implement equality on both node-type and name
	 */ 
	public boolean equals(Object ws) {
		// The other object's toString gives its name; because of the wsName null check, a
		// workspace without a name equals nothing.
		if (ws instanceof DJWorkspace  && wsName != null && wsName.equals(ws.toString()))
			return true;
		return false;			
	}

	public int hashCode() {
		// Uses only wsName, matching equals, so equal workspaces hash alike.
		return wsName.hashCode();
	}

	public int getChildCount() {
		// Counts only repositories that opened; failed ones appear in errorCount instead.
		return repositoryCount();
	}
}
