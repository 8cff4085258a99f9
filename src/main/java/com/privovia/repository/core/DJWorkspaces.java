/*
 * Reads the workspaces file whose path Constants supplies. The root element's location attribute
 * is kept as the base directory, and the name of each workspace element is kept in a list.
 * getWorkspaceNames hands out those names, and getWorkspace opens a new DJWorkspace under the base
 * directory on every call.
 */
package com.privovia.repository.core;

import java.io.File;
import java.io.IOException;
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
 * This class provides services for access to the workspaces.
 * 
 */
public class DJWorkspaces
{
	/**
	 * Stays null if parsing stopped through one of the logged exceptions before the root element
	 * was read.
	 */
	private String path = null;
	private Vector workspaceList = null;
		
	public DJWorkspaces()
			throws RepositoryManagerException
	{
		workspaceList = new Vector();
		String wsFilePath = Constants.getWorkspacesFilePath();
		// Without a path the constructor throws before touching the file system.
		if (wsFilePath == null)
		{
			String errMsg = "Cannot get workspaces file path";
			Logger.logError("COR0601", errMsg);
			throw new RepositoryManagerException(errMsg);
		}
		File f = new File (wsFilePath);
		// The path must name an existing regular file; a directory falls through to the error
		// branch.
		if (f.exists() && f.isFile())
		{
			try
			{
				// load and parse the workspaces file
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setValidating(false);
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder builder = dbf.newDocumentBuilder();
				Document d = builder.parse (f);
				
				Element e = d.getDocumentElement();
				path = e.getAttribute("location");
				NodeList nl = e.getElementsByTagName("workspace");
				for (int i = 0; i < nl.getLength(); i++)
				{
					Element wse = (Element)nl.item(i);
					String name = wse.getAttribute("name");
					// Names are stored in document order and duplicates are kept.
					workspaceList.add(name);
				}
			} catch (FactoryConfigurationError fce) {
				// Configuration and IO failures are only logged, leaving an empty or partial list
				// and a base path that may still be null.
				String errMsg = "FactoryConfigurationError: " + fce.getMessage();
				Logger.logError("COR0602", errMsg);
			} catch (ParserConfigurationException pce) {
				String errMsg = "ParserConfigurationException: " + pce.getMessage();
				Logger.logError("COR0603", errMsg);
			} catch (IOException ioe) {
				String errMsg = "IOEXception: " + ioe.getMessage();
				Logger.logError("COR0604", errMsg);
			} catch (SAXException e) {
				// A parse error aborts construction, and the message carries the parser's own
				// text.
				String errMsg = "Cannot parse " + wsFilePath + "\n" + e.getMessage();
				Logger.logError("COR0605", errMsg);
				throw new RepositoryManagerException(errMsg);
			}
		}
		else
		{
			String errMsg = "Workspaces file " + wsFilePath + " does not exist";
			Logger.logError("COR0606", errMsg);
			throw new RepositoryManagerException(errMsg);
		}
	}

	// return an array of workspace names
	public String[] getWorkspaceNames()
	{
		// A new array is built on each call, so callers changing it do not alter the list.
		return (String[])workspaceList.toArray(new String[0]);
	}
	
	public DJWorkspace getWorkspace(String name)
			throws RepositoryManagerException
			{
		// The name is not checked against workspaceList; the DJWorkspace constructor throws if
		// that directory or its repositories file is missing.
		return new DJWorkspace(path, name);
	}
}
