/*
 * Loads the children of a DocumentPath as a background SwingWorker task and returns them in a
 * Vector. Progress is kept in fields the UI can poll while it runs: a count against maxCount, a
 * status message and a finished flag. Collections yield their subcollections first and then their
 * documents, documents yield their child documents looked up by path, and document types yield
 * their documents by index.
 */
package com.privovia.repository.manager;

import com.privovia.repository.core.DJCollection;
import com.privovia.repository.core.DJDocument;
import com.privovia.repository.core.DJDocumentType;
import com.privovia.repository.core.DocumentPath;

import java.util.Vector;

public class DocumentRetrievalWorker extends SwingWorker {
    private DocumentPath docPath = null;
    private boolean isFinished = false;
    private int minCount = 0;
    private int maxCount = 0;
    private int count = 0;
    private String msg = "";

    public DocumentRetrievalWorker(DocumentPath docPath) {
	this.docPath = docPath;
	// maxCount is fixed here from getChildCount. In the collection and document cases, count can
	// end below it because children that come back null are neither added nor counted.
	this.maxCount = docPath.getChildCount();
    }
    
    public Object construct() {
	return fetchContents();
    }
    
    public int getMinCount() { return minCount; }
    public int getMaxCount() { return maxCount; }
    public int getCount() { return count;}
    public String getMessage() { return msg; }
    public void stop() { interrupt(); }
    public boolean isFinished() { return isFinished; }
    
    private Vector fetchContents() {
        String[] childNames;
	Vector v = new Vector();
    
	///////// Case 1:  Collection object
	if (docPath instanceof DJCollection) {
	    DJCollection col = ((DJCollection)docPath);
	    DJCollection childCol;
            
	    // Add collections in this collection
	    childNames = col.getCollectionNames();
	    if (childNames.length > 0) {
		for (int i=0; i<childNames.length; i++) {
	            msg = "Reading collection "+(i + 1)+" of "+childNames.length;
		    childCol = col.getCollection(childNames[i]);
		    if (childCol != null) {
			v.add(childCol);
			count++;
		    }
		}
	    }
            
	    // Add documents in this collection
	    DJDocument doc;
	    childNames = col.getDocumentNames();
	    if (childNames.length > 0) {
		for (int i=0; i<childNames.length; i++) {
	            msg = "Reading document "+(i + 1)+" of "+childNames.length;
		    doc = col.getDJDocument(childNames[i], true);
	
		    if (doc != null) {
			v.add(doc);
			count++;
		    }
		}
	    }
	    
	    ///////// Case 2:  DJDocument object
	} else if (docPath instanceof DJDocument) {
	    DJDocument childDoc;
	    DJDocument parentDoc = (DJDocument)docPath;
	    String children[] = ((DJDocument)docPath).getChildDocumentPaths();

	    for (int i = 0; i < children.length; i++) {
		msg = "Reading document "+(i + 1)+" of "+children.length;
		childDoc = parentDoc.getChildDocument(children[i]);
		if (childDoc != null) {
		    v.add(childDoc);
		    count++;
                }
            }
        
	    ///////// Case 3:  Document Type object
	} else if (docPath instanceof DJDocumentType) {
	    DJDocumentType dt = (DJDocumentType)docPath;
	    int len = docPath.getChildCount();
	    DJDocument d;
	    for (int i=0; i<len; i++) {
	        msg = "Reading document "+(i + 1)+" of "+len;
		d = dt.getDocument(i);
                if (d != null) {
		    v.add(d);
		}
	        // Unlike the other cases, count rises even when getDocument returns null, e.g. 5
	        // documents with one null give count 5 but a Vector of 4.
	        count++;
            }
        }
	// A docPath of none of the three kinds reaches here with an empty Vector and count 0.
	isFinished = true;
        return v;
    }
}
