package com.privovia.repository.core;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * <p>Class for handling lists of DJDocument objects.</p>
 *
 */
public class DJContentList {

    private static final int INITIAL_CAPACITY = 100;
    private static final int CAPACITY_INCREMENT = 50;

    /**
     * Holds DJDocument objects only. add, remove and append keep matchCount equal to the sum of
     * their match counts.
     */
    private Vector docs = null;
    /**
     * SimpleDateFormat keeps parse state, so one list must not be filtered from several threads at
     * once.
     */
    private DateFormat fromDateFmt = new SimpleDateFormat("M/d/yyyy");
    private DateFormat toDateFmt = new SimpleDateFormat("M/d/yyyy H:m:s");
    private int matchCount = 0;

    /**
     * Create a DJContentList with default capacity.
     */
    public DJContentList() {
    
        docs = new Vector(INITIAL_CAPACITY, CAPACITY_INCREMENT);
    }

    /**
     * Create a DJContentList with capacity.
     */
    public DJContentList(int size) {
    
        // A negative size makes Vector throw IllegalArgumentException.
        docs = new Vector(size, CAPACITY_INCREMENT);
    }

    /**
     * Create a DJContentList and populate with a DJDocument.
     */
    public DJContentList(DJDocument d) {
    
        this();
    
        add(d);
    }

    /**
     * Return length of the list.
     */
    public int length() { return docs.size(); }

    /**
     * Return the length of list for a specified status.
     * @param status Status flag to count.
     */
    public int length(String status) {
        int len = length();
        int cnt = 0;
    
        for ( int i = 0; i < len; i++ ) {
            DJDocument doc = get(i);
            if ( doc.containsStatus(status) ) cnt++;
        }
        return cnt;
    }

    /**
     * Append a DJDocument to the list.
     */
    public void add(DJDocument d) {
        add(docs.size(), d);
    }

    /**
     * Insert a DJDocument into the DJContentList.
     */
    public void add(int index, DJDocument d) {
        docs.add(index, d);
        matchCount += d.getMatchCount();
    }

    /**
    * Delete a DJDocument from the DJContentList.
    */
    private void remove(int i) {
    
        matchCount -= ((DJDocument)docs.get(i)).getMatchCount();
        docs.remove(i);
    }

    /**
     * Append a DJContentList to this list.
     */
    public void append(DJContentList cl) {
                                
        docs.addAll(cl.docs);
        
        matchCount += cl.getMatchCount();
    }

    /**
     * Append a Collection to this list.
     */
    public void append(Collection c) {
                                
        // Elements are added before they are cast, so a non-DJDocument element throws
        // ClassCastException after the list has already grown.
        docs.addAll(c);
        
        Iterator i = c.iterator();
        while ( i.hasNext() ) {
            DJDocument d = (DJDocument)i.next();
            matchCount += d.getMatchCount();
        }
    }

    /**
     * Retrieve a DJDocument in the list.
     */
    public DJDocument get(int index) {
    
        return (DJDocument)docs.get(index);
    }

    /**
     * Return the list of DJDocument objects as an array.
     */
    public DJDocument[] toArray() {
    
        return (DJDocument[])docs.toArray(new DJDocument[length()]);
    }

    /**
     * Remove rows that are not between the specified from
     * and to dates.
     * A date that cannot be parsed leaves that bound open.
     */
    public void filterByDate(String fromDate, String toDate) {
      
        if ( length() < 1 ) return;
      
        Date from = null, to = null;
      
        try { from = fromDateFmt.parse(fromDate); }
        catch (ParseException e) {}
        try {
            // Makes the to-date inclusive: it becomes the end of that day, 23:59:59.
            String toDateTime = toDate + " 23:59:59";
            to = toDateFmt.parse(toDateTime);
        }
        catch (ParseException e) {}
      
        filterByDate(from, to);
    }

    /**
     * Remove rows that are not between the specified from
     * and to dates.
     * A null bound is not checked; rows without a date are removed.
     */
    public void filterByDate(Date fromDate, Date toDate) {
      
        // Walks backwards so removing an entry never shifts entries still to be visited.
        for ( int i = length()-1; i >= 0; i-- ) {
            DJDocument d = get(i);
            Date date = d.getDate();
          
            // Both bounds are inclusive: a date equal to fromDate or toDate is kept.
            if ( date == null )
                remove(i);
            else if ( fromDate != null && fromDate.compareTo(date) > 0 )
                remove(i);
            else if ( toDate != null && toDate.compareTo(date) < 0 )
                remove(i);
        }
    }

    /**
    * Search in the repository and remove documents from the content
    * list that do not match the search criteria.
    *
    * @param srchText Document must contain this string.
    * @param xpathQuery Document must match this XPath query,
    *  or null or an empty string if no XPath search is to be done.
    * @param docType Type of sources to search.
    * @param isWholeWord true if search is for exact words in document.
    * @param isRegexp true if search query is a regular expression.
    * @return Count of matches in all documents selected.
    */
    public int filterBySearch(String srchText, String xpathQuery,
          String docType, boolean inText, boolean inAttribute,
          boolean ignoreCase, boolean isWholeWord, boolean isRegexp) {
      
        // The total is rebuilt from zero over the documents still in the list.
        resetMatchCount();
      
        int docMatchCount = 0;
      
        // Check for wildcard: all documents
        if ( null == docType || docType.equals("*") ) docType = "";
      
        for ( int i = length()-1; i >= 0; i-- ) {
            DJDocument d = get(i);
            Debug.println("SEARCH", "filterBySearch filter "+i+" "+d.getName());
          
            // Filter by document type
            if ( docType.length() > 0 && !docType.equals(d.getType()) ) {
                // Offsets the subtraction in remove, so a document dropped by type adds nothing to
                // the total.
                matchCount += d.getMatchCount();
                remove(i);
                Debug.println("SEARCH", "filterBySearch remove "+i);
            }
            else {
              
                // If search expression is an XPath expression for
                // an XML document, use it.
                if ( null != xpathQuery && xpathQuery.length() > 0 ) {
                  
                    docMatchCount = d.searchXpath(srchText, xpathQuery, ignoreCase, isWholeWord, isRegexp);
                    Debug.println("SEARCH", d.getName()+" XPath search matchCount "+docMatchCount);
                  
                    if ( docMatchCount <= 0 ) remove(i);
                }  
                else if ( null != srchText && srchText.length() > 0 ) {
                    docMatchCount = d.search(srchText, inText, inAttribute, ignoreCase, isWholeWord, isRegexp);
                    Debug.println("SEARCH", d.getName()+" String search matchCount "+docMatchCount);
                    if ( docMatchCount <= 0 ) remove(i);
                }
                matchCount += docMatchCount;
            }
        }
        return matchCount;
    }

    /**
     * Filter by documents of specified type.
     */
    public void filterByDocumentType(String docType) {
        // Null or "*" means every type, leaving the list unchanged.
        if ( null == docType || docType.equals("*") ) return;
        for ( int i = length()-1; i >= 0; i-- ) {
            DJDocument d = get(i);
            if ( !d.getType().equals(docType) ) remove(i);
        }
    }

    /**
     * Remove duplicate rows from the content list.
     */
    public void removeDuplicates() {
        // Keeps the earliest of each set of equal documents and merges the later ones' parents,
        // children and status into it. Every pair is compared, so cost grows with the square of
        // the length.
        DJDocument docj, doci;
        int i = 0, j = 0;
        int len = length();

        // Starting at the end lets remove(i) happen without disturbing the indices j below it.
        for ( i = len-1; i > 0; i-- ) {
            doci = get(i);
            for ( j = 0; j < i; j++ ) {
                docj = get(j);
                // If these are duplicates, combine parent and
                // children vectors.
                if ( doci.equals(docj) ) {
                    docj.addParent(doci.getParentList());
                    docj.addChild(doci.getChildList());
                    docj.appendStatus(doci.getStatus());
                    remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Sort the content list on document name.
     */
    public void sort() {
        // Order comes from nameSort; matchCount is unaffected since the same documents remain.
        Collections.sort(docs, new nameSort());
    }

    public int getMatchCount() { return matchCount; }

    public void resetMatchCount() { matchCount = 0; }
}
