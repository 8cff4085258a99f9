package com.privovia.repository.core;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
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
 * This class reads macro definitions in a workspace and constructs
 * a summary table for use in macro expansion.
 */

public class DJMacros
{
	// Hashtable with macro name, macro value pairs for current workspace.
	private Hashtable macros = null;

	private String path = null;
	private Vector workspaceList = null;

	public final String macrosFileName = "macrodef.xml";

	/** Create a DJMacros object from the macrodef.xml file found in
		the workspace directory specified in wsDir.  If the file cannot
		be parsed, an error is logged and a RepositoryManagerException
		is thrown */
    public DJMacros(File wsDir)
		throws RepositoryManagerException
	{	
		macros = new Hashtable();

		File macroFile = new File(wsDir, macrosFileName);
		// A missing macrodef.xml leaves an empty table and raises no error.
		if (macroFile.isFile())
		{
			try
			{
				DocumentBuilderFactory dbf =
					DocumentBuilderFactory.newInstance();
				dbf.setValidating(false);
				// do not resolve external entities
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder builder = dbf.newDocumentBuilder();
				Document d = builder.parse(macroFile);
				Element e = d.getDocumentElement();
					
				NodeList nl = e.getElementsByTagName("macro");
				for (int i = 0; i < nl.getLength(); i++)
				{
					Element m = (Element) nl.item(i);
					String name = m.getAttribute("name");
					String value = m.getAttribute("value");
					// put overwrites, so when a name is defined twice the last definition wins.
					if (name != null && value != null)
						macros.put(name, value);
				}
			}
			catch (FactoryConfigurationError fce)
			{
				String errMsg = "FactoryConfigurationError: " + fce.getMessage();
				Logger.logError("COR0301", errMsg);
			}
			catch (ParserConfigurationException pce)
			{
				String errMsg = "ParserConfigurationException: " + pce.getMessage();
				Logger.logError("COR0302", errMsg);
			}
			catch (IOException ioe)
			{
				String errMsg = "IOException: " + ioe.getMessage();
				Logger.logError("COR0303", errMsg);
			}
			catch (SAXException e)
			{
				String errMsg = "Cannot parse " + macroFile.getAbsolutePath() +
					"\n" + e.getMessage();
				Logger.logError("COR0304", errMsg);
				throw new RepositoryManagerException(errMsg);
			}
		}
    }

    /** return hashtable of macro definitions
     */
	public Hashtable getMacroDefinitions()
	{
		// Returns the live table, so a caller's changes affect later expansions.
		return macros;
	}

}
