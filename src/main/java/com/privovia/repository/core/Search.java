package com.privovia.repository.core;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.regexp.RE;

/**
 * Holds search settings, runs searches over the top collections and keeps the last result so the
 * next search can narrow it.
 */
public class Search {
  /**
   * The leading comma lets these be appended directly after the first translate() argument, e.g.
   * "translate(x" + ATOZ + atoz + ")" gives translate(x,'A…Z','a…z').
   */
  private final static String atoz = ",'abcdefghijklmnopqrstuvwxyz'";
  private final static String ATOZ = ",'ABCDEFGHIJKLMNOPQRSTUVWXYZ'";

  /**
   * This initial value differs from reset(), which sets isRegexp to false.
   */
  private boolean isRegexp = true;  
  private boolean inText = true;
  private boolean inAttr = false;
  private boolean ignoreCase = false;
  private boolean isWholeWord = false;
  private boolean isCollectionView = true;
  private boolean filterBySearch = true;
  private boolean searchRepos = true;
  private boolean searchSubtree = false;
  private boolean searchResults = false;

  private DJContentList oldSearchResults = new DJContentList();
  private String searchText = "";
  private String fromDate = "";
  private String toDate = "";

  private String docType = "*";
  private String xpathQuery = "";
  private Object topObj = null;
  private Vector colList = new Vector();
  

  public void setInText(boolean tf) {
    inText = tf;
  }
  
  
  public void setInAttr(boolean tf) {
    inAttr = tf;
  }
  
  
  public void setIgnoreCase(boolean tf) {
    ignoreCase = tf;
  }
  

  public void setIsWholeWord(boolean tf) {
    isWholeWord = tf;
  }
  

  public void setIsRegexp(boolean tf) {
    isRegexp = tf;
  }


  public void setSearchRepos(boolean tf) {
    searchRepos = tf;
  }


  public void setSearchSubtree(boolean tf) {
    searchSubtree = tf;
  }


  public void setSearchResults(boolean tf) {
    searchResults = tf;
  }


  public void setFilterBySearch(boolean tf) {
    filterBySearch = tf;
  }


  public void setDocType(String t) {
    docType = t;
  }
  

  public void setFromDate(String d) {
    fromDate = d;
  }


  public void setToDate(String d) {
    toDate = d;
  }
	  

  public void setIsCollectionView(boolean tf) {
    isCollectionView = tf;
  }


  /**
   * Replaces the whole collection list with this single collection.
   */
  public void setTopCollection(DJCollection tc) {
    colList.removeAllElements();
    colList.add(tc);
  }


  public void addTopCollection(DJCollection tc)
    {
      colList.add(tc);
    }
  
  public void addTopCollection(Collection c)
    {
      colList.addAll(c);
    }

  public void addTopCollection(DJCollection[] colArray) {
    for(int i =0; i < colArray.length; i++)
      colList.add(colArray[i]);
  }
	  

  public void setSearchText(String s) {
    searchText = s;
  }


  public void setTopObject(Object o) {
    topObj = o;
  }


  public void setXpathQuery(String q) {
    xpathQuery = q;
  }


  /**
   * Restores the settings only. The previous results survive until clearResults() is called.
   */
  public void reset() {
    isRegexp = false;
    inText = true;
    inAttr = false;
    ignoreCase = false;
    isWholeWord = false;
    isCollectionView = true;
    searchRepos = true;
    searchSubtree = false;
    searchResults = false;
    filterBySearch = true;
    
    searchText = "";
    fromDate = "";
    toDate = "";
    docType = "*";
    topObj = null;
    colList.removeAllElements();
    xpathQuery = "";
  }


  public void clearResults () {
    oldSearchResults = new DJContentList();
  }



  /**
   * Order is: base list, subtree hits, repository hits, then the text filter and the date filter.
   * The outcome becomes the base for the next search when searchResults is set.
   */
  public DJContentList search() {
  DJCollection topCol = null;
  
  DJContentList searchContentList = null;
  

  Debug.println("search() oldSearchResults " + oldSearchResults.length());
  
  // A copy of the old list is filtered, so the list returned last time stays as it was.
  if (searchResults && oldSearchResults != null) {
      searchContentList = new DJContentList();
      searchContentList.append(oldSearchResults); // run search over old search results;
    } else
      searchContentList = new DJContentList();
   

    
    if (searchSubtree && topObj != null) {
      //
      // Opened objects
      //
      if (topObj instanceof DJCollection) {
	searchContentList.append(((DJCollection)topObj).getDocumentsOfType("*", true));
      } else if (topObj instanceof DJDocument) {
        if (isCollectionView)
          searchContentList.add((DJDocument)topObj);
        else {
          searchContentList.append(((DJDocument)topObj).getChildDocuments(true, null));
          // The opened document is placed first, ahead of its descendants.
          searchContentList.add(0, (DJDocument)topObj);
	}
      } else if (topObj instanceof String || topObj instanceof DJDocumentType) {
        // A String top object, or a document-type node, names a document-type label resolved
        // against the first collection. colList must hold at least one entry here, or Vector.get
        // throws.
        topCol = (DJCollection)colList.get(0);
        if (topCol != null) {
          String docType = DJDocumentFactory.labelToType(topObj.toString());
          if (docType != null)
	    searchContentList.append(topCol.getDocumentsOfType(docType, true));
        }
      }
    }
    // Searching within the last results narrows them; the repositories add no hits to them.
    if (searchRepos && !searchResults) {
      Debug.println("SEARCH", "colList size " + colList.size());
      Debug.println("SEARCH", "first " + (colList.isEmpty() ? null : colList.get(0)));
    
      Enumeration e = colList.elements();
      
      while (e.hasMoreElements()) {
	
	topCol = (DJCollection)e.nextElement();
	Debug.println("SEARCH", "Search.search: " + topCol);
      
	
	// Precedence is an XPath query first, then search text, and otherwise every document of
	// docType.
	if (xpathQuery != null && xpathQuery.length() > 0) {
	  //
	  //  XPath query
	  //
	  Debug.println("SEARCH", "xpathQuery " + topCol.getUriPath() + " " + xpathQuery);
	  boolean recurse = true;
	  searchContentList.append(topCol.search(xpathQuery, recurse));
	  Debug.println("SEARCH", "xpathQuery: searchContentList.length() " + searchContentList.length());
	
        } else if (searchText.length() > 0) {
          //
          // Search based on just text in doc
          //   
          Debug.println("SEARCH", "have searchText");
          if (isRegexp) {
	    // Regexp mode collects every document unfiltered. Matching is left to filterBySearch
	    // below, so with filterBySearch false the full list is returned.
	    searchContentList.append(topCol.getDocuments(true));
	    
	    
          } else {
	    boolean recurse = true;
	    Debug.println("SEARCH", "topCol: " + topCol.getUriPath());
	    Debug.println("SEARCH", "docType: " + docType);
	    Debug.println("SEARCH", "inText: " + inText);
	    Debug.println("SEARCH", "inAttr: " + inAttr);
	    // isRegexp is always false on this branch.
	    searchContentList.append(topCol.textAttrSearch
				     (searchText, 
				      docType, 
				      inText, inAttr, 
				      ignoreCase, isWholeWord, isRegexp, recurse));
	    
	    Debug.println("SEARCH", "cl: " + searchContentList.length());
	  }
        } else {
          //
          // Search that lists all documents
          //
          Debug.println("SEARCH", "get all documents");
          boolean recurse = true;
	  searchContentList.append(topCol.getDocumentsOfType(docType, recurse));
          Debug.println("SEARCH", "found " + searchContentList.length());
        }
      }
    }
    //
    // Filter the search results
    //

    if (searchResults) {
      Debug.println("SEARCH", "search searchResults searchContentList.length() " + searchContentList.length());
      // no reason to filter for old search if
      // 	there are no old search results;
     
      if (searchContentList.length() < 1)
        return searchContentList;
    }  
    

    Debug.println("SEARCH", "searchText: " + searchText);
    
    
    if (filterBySearch && searchText != null && searchText.length() > 0) {
      
      searchContentList.filterBySearch
        (searchText, xpathQuery, docType, 
         inText, inAttr, ignoreCase, isWholeWord, isRegexp);                 
      Debug.println("SEARCH", "(filterBySearch) cl: " + searchContentList.length());
    }        
    
    // documents listed without a search text hold no matches
    if (searchText == null || searchText.length() < 1) {
      for (int i = 0; i < searchContentList.length(); i++)
        searchContentList.get(i).resetMatchCount();
      searchContentList.resetMatchCount();
    }

    // Applied when either bound is set. An empty bound is passed through as "".
    if (fromDate.length() > 0 || toDate.length() > 0) {
      searchContentList.filterByDate(fromDate, toDate);
      Debug.println("SEARCH", "(filterByDate) cl: " + searchContentList.length());
    }
    oldSearchResults = searchContentList;
          
    return searchContentList;
  }




  //--------- public static XPATH utilities ---------//


  /**
   * The text as an XPath string literal: in ' quotes, in " quotes when it holds a ', and as a
   * concat() of both kinds when it holds both.
   */
  public static String xpathLiteral(String str) {
    if (str.indexOf('\'') < 0)
      return "'" + str + "'";
    if (str.indexOf('"') < 0)
      return "\"" + str + "\"";
    return "concat('" + str.replace("'", "',\"'\",'") + "')";
  }


  /**
   * Rewrite all occurences of the function: contains (str1, str2)
   * as:  contains(translate(str1, 'A-Z', 'a-z'), str2.toLowerCase())
   */
  public static String ignoreCaseXPathQuery(String query) {
    if (query == null || query.length() < 1)
      return query;
    try {
      // The first argument cannot contain a comma. The second must be a literal as xpathLiteral
      // writes it: quoted with ' or ", or a concat() of such literals.
      RE con = new RE("contains\\(([^,]+),\\s*('[^']+'|\"[^\"]+\"|concat\\((?:'[^']*'|\"[^\"]*\"|,)+\\))\\)");
      int i = 0;
      while (con.match(query, i)) {
        // Paren 0 is the whole matched contains(...) call.
        String contains = con.getParen(0);
        String arg1 = con.getParen(1);
        String arg2 = con.getParen(2);
        if (contains.indexOf("translate") >= 0) {
	  // already did
	  i = con.getParenEnd(0);
        } else {
	  // Example: contains(text(),'Foo') becomes contains(translate(text(),'A…Z','a…z'),'foo'). The
	  // scan then restarts at 0, so it ends only if a rewritten call never matches again as an
	  // unrewritten one.
	  query = query.substring(0, con.getParenStart(0))
	    + "contains(translate(" + arg1 + ATOZ + atoz + ")," 
	    + arg2.toLowerCase() + ")"
	    + query.substring(con.getParenEnd(0));
	  // start from beginning
	  i = 0;
        }
      }
    } catch (Exception e) {
      // On error the query is returned as rewritten so far, not the input.
      String errMsg = "ignoreCaseXPathQuery: " + e.getMessage();
      Logger.logError("COR0901", errMsg);	
    }
    return query;
  }




  /**
   * Construct an XPath query from a search string.
   * @param str string to query
   * @param docType PI dtd name or library search option
   * @param inText search text nodes
   * @param inAttr search attributes
   * @param ignoreCase ignore case sensitivity
  */
  public static String constructXPathQuery(String str, String docType,
					   boolean inText, boolean inAttr, boolean ignoreCase) {
    
    //
    // Construct XPATH query
    //
    
    if (docType == null)
      docType = "*";
  
    // With neither option set, text nodes are searched.
    if (!inAttr && !inText)
      inText  = true;
  

    
    // Only the literal is lowercased here. The node side is lowercased by the translate() rewrite
    // below.
    if (ignoreCase) 
      str = str.toLowerCase();

    StringBuffer query = new StringBuffer("/" + docType + "[descendant-or-self::*[");
    if (inText)
      query.append("contains(text()," + xpathLiteral(str) + ")");
    if (inText && inAttr)
      query.append(" or ");
    if (inAttr)
      query.append("@*[contains(.," + xpathLiteral(str) + ")]");
    query.append("]]");

    String queryStr = query.toString();
    if (ignoreCase) 
      queryStr = ignoreCaseXPathQuery(queryStr);

    Debug.println("SEARCH", "constructXPathQuery " + queryStr);
    return queryStr;
  }

}
