/*
 * Reads the search-options XML file into a table from document type to an array of SearchPattern
 * objects. The file is read on the first getPatterns call, or on the first hasPattern call with a
 * non-empty type. doInit marks itself done in a finally block, so an unreadable or unparsable file
 * is logged, leaves the table empty and is not read again. Lookups after that only read the table.
 */
package com.privovia.repository.core;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stores and retrieves Search patterns
 * @see SearchPattern
 */ 
public class SearchOptions {

  private boolean didInit = false;
  private Hashtable docTypePatterns;
  private String optionsFilePath;


  public SearchOptions(String optionsFilePath) {
    this.optionsFilePath = optionsFilePath;
  }



  /**
   * @return search Patterns for a docType
   */ 
  public SearchPattern[] getPatterns(String docType) {
    if (!didInit)
      doInit();
    // Unknown types get a new empty array; known types get the stored array itself, which all
    // callers share.
    SearchPattern[] patterns= (SearchPattern[])docTypePatterns.get(docType);
    if (patterns == null)
      return new SearchPattern[0];
    else
      return patterns;
  }


  /** 
   * @return true if docType has search patterns
   */
  public boolean hasPattern(String docType) {
    // A null or empty type answers false without loading the file.
    if (docType == null || docType.length() < 1)
      return false;
    else {
      if (!didInit)
	doInit();
      if (docTypePatterns.containsKey(docType))
	return true;
      else
	return false;
    }
  }



  private void doInit() {
    docTypePatterns = new Hashtable();
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setValidating(false);
      // do not resolve external entities
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder builder = dbf.newDocumentBuilder();
      Document doc = builder.parse(optionsFilePath);
      Element root = doc.getDocumentElement();
 
      NodeList docTypeNodes = root.getElementsByTagName("DocumentType");
      
      int docTypeNodesLen = docTypeNodes.getLength();
      for (int i = 0; i < docTypeNodesLen; i++) {
	// Each type's array begins with a default SearchPattern, followed by every nested Pattern that
	// has both a label and a query. Example: two complete Patterns and one without a query give an
	// array of three.
	Vector v = new Vector();
	v.add(new SearchPattern());
	Element docTypeNode = (Element)docTypeNodes.item(i);
	String docType = docTypeNode.getAttribute("type");
	NodeList patternNodes = docTypeNode.getElementsByTagName("Pattern");
	
	int patternNodesLen = patternNodes.getLength();
	for (int j = 0; j < patternNodesLen; j++) {
	  Element pattern = (Element)patternNodes.item(j);
	  String label = pattern.getAttribute("label");
	  String query = pattern.getAttribute("query");
	if (label.length() > 0 && query.length() > 0)
	  v.add(new SearchPattern(label, query));
	}
	// A type is stored only if it has a name and at least one real pattern beyond the default, and
	// a repeated type replaces the earlier entry.
	if (docType.length() > 0 && v.size() > 1) {
	  SearchPattern[] patterns = (SearchPattern[])v.toArray(new SearchPattern[0]);
	  docTypePatterns.put(docType, patterns);
	}
      }
    }
    catch (IOException ioe)
      {
	String errMsg = "Cannot open search options file: " + optionsFilePath;
	Logger.logError("COR1001", errMsg);	
      }    
    catch (Exception e) 
      {
	String errMsg = "Error parsing search options: " + e.getMessage() +
	  "\n" + optionsFilePath + " is corrupted.";
	Logger.logError("COR1002", errMsg);	
      }
    finally { didInit = true; }
  }
}
