/*
 * Loads a table mapping repository type names to prefixes from the XML file whose path Constants
 * supplies, and answers lookups in both directions. getInstance builds one shared instance on its
 * first call. The constructor reads every RepositoryType element anywhere under the root and takes
 * its type and prefix attributes. If construction throws, no instance is kept, so the next
 * getInstance call tries again. After loading, the table is only read.
 */
package com.privovia.repository.core;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class RepositoryTypes {

  /**
   * Set by the first getInstance call whose constructor succeeds, and returned unchanged after
   * that.
   */
  private static RepositoryTypes theInstance = null;
  /* associates repository type with repository prefix */
  private Hashtable reposTypeList = null;


  public static RepositoryTypes getInstance() throws RepositoryManagerException {
    if (theInstance == null)
      theInstance = new RepositoryTypes();
    return theInstance;
  }


  /**
   * A missing path, a missing file or any error reading it throws. Factory, parser-configuration
   * and IO errors are logged as well.
   */
  private RepositoryTypes() throws RepositoryManagerException {
  
    String filePath = Constants.getRepositoryTypesFilePath();   
    if(filePath == null)
      {
	String errMsg = "Cannot determine repository types file path";
	throw new RepositoryManagerException(errMsg);
      }    
    File f = new File(filePath);
    // The path must name an existing regular file, so a directory at that path fails too.
    if (!f.exists() || !f.isFile())
     {
	String errMsg = "Repository types file " + filePath + " does not exist";
	throw new RepositoryManagerException(errMsg);
      }	

    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setValidating(false);
      // do not resolve external entities
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder builder = dbf.newDocumentBuilder();
      Document d = builder.parse(f);
      Element e = d.getDocumentElement();
      NodeList nl = e.getElementsByTagName("RepositoryType");
      // Sized to the element count. An element missing an attribute contributes an empty string
      // for it, and a repeated type keeps the prefix of its last occurrence.
      reposTypeList = new Hashtable(nl.getLength());
      for (int i = 0; i < nl.getLength(); i++) {
	Element rt = (Element) nl.item(i);
	String reposType = rt.getAttribute("type");
	String reposPrefix = rt.getAttribute("prefix");
	reposTypeList.put(reposType, reposPrefix);
      }
    }	     

    catch (FactoryConfigurationError fce) {
      String errMsg = "FactoryConfigurationError: " + fce.getMessage();
      Logger.logError("COR0801", errMsg);	
      throw new RepositoryManagerException(errMsg);
    } catch (ParserConfigurationException pce) {
      String errMsg = "ParserConfigurationException: " + pce.getMessage();
      Logger.logError("COR0802", errMsg);
      throw new RepositoryManagerException(errMsg);
    } catch (IOException ioe) {
      String errMsg = "IOException: " + ioe.getMessage();
      Logger.logError("COR0803", errMsg);	
      throw new RepositoryManagerException(errMsg);
    } catch (SAXException e) {
      String errMsg = "Unable to parse repository types file\n" + e.getMessage();
      throw new RepositoryManagerException(errMsg);
    }
  }



  /**
   * Returns the prefix recorded for the type, or null when the type is not listed.
   */
  public String prefixForType(String type) {
    if(reposTypeList != null)
      return (String)reposTypeList.get(type);
    else 
      return null;
  }



  /**
   * Reverse lookup by scanning the keys; containsValue first skips the scan when no type has this
   * prefix. If several types share the prefix, the one returned depends on Hashtable enumeration
   * order. Returns null when none matches.
   */
  public String typeForPrefix(String prefix) {
    if (reposTypeList != null && reposTypeList.containsValue(prefix)) {
      Enumeration keyList = reposTypeList.keys();
      while (keyList.hasMoreElements()) {
	String key = (String)keyList.nextElement(); 
	if (((String)reposTypeList.get(key)).equals(prefix)) 
	  return key;
      }
    } 
    return null;
  }  


}
