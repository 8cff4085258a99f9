package com.privovia.repository.core;

import com.privovia.repository.IDocument;
import com.privovia.repository.RepositoryException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

// this class represents a DJDocument that is a text document

public class DJTextDocument extends DJDocument {
	private static final String REPORT_NAME = "TextReport";
	
	
	//constructors

	DJTextDocument(String docType, DJCollection parentCol)
	{
		super(docType, parentCol );
		isXml = false;
	}

	DJTextDocument(String docType, DJCollection parentCol, IDocument doc)
	{
		super(docType, parentCol, doc);
		// fsPath is set only when wrapping a TextDocument. update() uses it to decide between
		// writing a file and pushing content to the collection.
		if (doc instanceof TextDocument)
			fsPath = ((TextDocument)doc).getPath();
		isXml = false;
	}

	public void replaceContent(String content)
	{
   	    docStr = content;
	}

   public int search (String srchText,       boolean inText, boolean inAttribute,
   			          boolean ignoreCase,    boolean isWholeWord, boolean isRegexp) {
   	// The count restarts at zero on every call. It stays 0 when inText is false, when there is no
   	// content, or when the expression does not compile.
   	matchCount = 0;
 	if (inText && docStr != null) {
 		try {
			String reText = srchText;
			// Plain search text is escaped so that regular expression metacharacters in it match
			// literally.
			if (!isRegexp)
				reText = RegexpUtil.escapeString(srchText);
			// The \b anchors make a match count only when it is not part of a longer word, e.g.
			// "cat" does not match inside "concat".
			if (isWholeWord)
				reText = "\\b" + reText + "\\b";
			RE r = new RE(reText);
			if (ignoreCase)
				r.setMatchFlags(RE.MATCH_CASEINDEPENDENT);
			// Each later match starts where the previous one ended. An empty match restarts one
			// position further on, so the loop always ends.
			if (r.match(docStr)) { //is there a match
	  	    	matchCount++;
	  		    // continue right after the previous match, stepping past empty matches
	  		    while (r.match(docStr, r.getParenEnd(0) > r.getParenStart(0) ? r.getParenEnd(0) : r.getParenEnd(0) + 1)) {
	  		    	matchCount++;
	  		    }
			}
 		}
 		catch (RESyntaxException e) {
 			// assume no matches if exception occurs
 		}
    }	
	return matchCount;
   }
   /**
    * @param srchText - phrase or regular expression to search for
    * @param xpathQuery - path to search for xml query within text document
    * @param inText -true/false - search in text body of element
    * @param inAttribute - true/false - search in attribute values of element
    * @param ignoreCase - true/false - ignore the case of the search string
    * @param isWholeWord - true/false - search only for whole word(s)
    * @param isRegexp - is the search phrase a regular expression?
    */
	public StringPath findFirst(String srchText,  //search phrase
			                String xpathQuery, //XML search path, e.g. @metakey 
   	                        boolean inText,    //match in text body
   	                        boolean inAttribute, //match in attribute values, any or given attribute
   	                        boolean ignoreCase, //ignore case for match
   	                        boolean isWholeWord, //match whole word
   	                        boolean isRegexp) { //phrase is regular expression   	
		RE r = null;
		// The expression is built the same way as in search(). A count above zero means it already
		// compiled once, so r is set when the StringPath is built.
		if (search(srchText, inText, inAttribute, ignoreCase, isWholeWord, isRegexp) > 0) {
			try {
				String reText = srchText;
				if (!isRegexp)
					reText = RegexpUtil.escapeString(srchText);
				if (isWholeWord)
					reText = "\\b" + reText + "\\b";
				r = new RE(reText);
				if (ignoreCase)
					r.setMatchFlags(RE.MATCH_CASEINDEPENDENT);
			}
			catch(RESyntaxException e) {
				//we should never get to this point
			}
		    return new StringPath(docStr, "", r);		
		} 
		// When there is no match, an empty StringPath is returned rather than null.
		return new StringPath();
	}
	
	/**
	 * findNext: find next occurrence of searchexp
	 */
	public StringPath findNext(String srchText, String xpathQuery, boolean inText, boolean inAttribute, boolean ignoreCase, boolean isWholeWord, boolean isRegexp) {
		return new StringPath(); //just return an empty StringPath
	}
	
	
	
	
	// write this document to specified directory
	public void export(File dir) throws RepositoryManagerException 
	{ 
		// Nothing is written and no error is raised when dir is not a directory. An existing file
		// with the document's name is overwritten.
		if ( dir.isDirectory() )
		{
			File f = null;
			FileWriter fw = null;
			try
			{
				f = new File(dir, getName() );
				fw = new FileWriter(f);
				fw.write(docStr);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				String errMsg = "Unable to write document " + getName() + " to " + dir.getAbsolutePath();
				Logger.logError("COR0401", errMsg);
				throw new RepositoryManagerException(errMsg);
			} finally
			{
				// A failure to close is ignored, so that any write error already reported is the
				// one the caller sees.
				if (fw != null)
					try {fw.close();} catch(IOException ioe) {}
			}
		}
	
	}
	
	public String getDescription() {
		return "";
	}

	public String getFormattedContent() {
	   StringBuffer buf = new StringBuffer();
	   buf.append("<html>\n");
	   buf.append("<head>");
   	   buf.append("<style> ");
	   buf.append("body {font-family: Verdana, Arial, Sans-Serif }");
	   buf.append("</style>");
	   buf.append("</head>\n");
	   buf.append("<body>\n");
	   buf.append("<table border=\"0\">\n");
	   buf.append("<tr valign=\"top\"><th align=\"right\">Document Name</td><td>" + getName() + "</td></tr>\n");
	   buf.append("<tr valign=\"top\"><th align=\"right\">Document Type</td><td>" + getType() + "</td></tr>\n");
	   buf.append("<tr valign=\"top\"><th align=\"right\">Collection</td><td>" + getPath() + "</td></tr>\n");
	   buf.append("</table>\n");
	   buf.append("</body>\n</html>\n");
       return buf.toString();
	}
	
	public String getReportName() {
		return REPORT_NAME;
	}

	
	/**
 	 * update
	 * Replaces the content if a new value is given and writes it back to
	 * the file system or to the containing collection
	 */	
	public void update(String newValue) 
	{
		Debug.println("UPDATE", "update content");
		// A null value keeps the current content, but that content is still written back.
		if (newValue != null)
			docStr = newValue;
		try {
			// With a file path, the content goes straight to that file. Otherwise it goes to the
			// same-named document in the parent collection, and XML documents there are left
			// untouched. getBytes() uses the platform default charset.
			if (fsPath != null) {
				FileWriter fw =  new FileWriter(fsPath);
				try { fw.write(getContent()); } finally { fw.close(); }
			}
			else {
				DJCollection col = getCollection();
				Debug.println("UPDATE", "col: " + col);
				if (col != null) {
					IDocument d = col.getDocument(getName());
					if (d != null && !d.isXmlDocument())
						d.setContent(getContent().getBytes());
				}
			}
		} catch (IOException ioe) {
			// Update failures are only logged, never thrown to the caller.
			String errMsg = "Error updating " + fsPath + ": " +ioe.getMessage();
			Logger.logError("COR0402", errMsg);
		} catch (RepositoryException e) {
			String errMsg = "Unable to set content as DOM for document " + getName() + " in collection " + getCollection().getUriPath();
			Logger.logError("COR0403", errMsg);
		}
	}

	
	
}
