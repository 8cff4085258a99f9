package com.privovia.repository.core;

import java.util.Enumeration;
import java.util.Hashtable;

/**
* DocumentCache maintains a cache of documents opened by the
* application, keyed by their URI, and informs the registered
* listeners about removals and view refreshes.
*/

public class DocumentCache {

    ////////////////////////////////////////
    // constants
    ////////////////////////////////////////

    // size of cache hashtable
    private static final int INITIAL_CAPACITY = 500;
    private static final int CAPACITY_INCREMENT = 100;
    private static Hashtable theCache = new Hashtable(INITIAL_CAPACITY,
                                                      CAPACITY_INCREMENT);

    //statistics
    private static int statRequests = 0;
    private static int statHits = 0;

    // maintain a set of listeners for this cache.
    static final int MODEL_MAX = 3;
    /**
     * At most MODEL_MAX (3) listeners; a listener's slot number is the index passed to insert,
     * remove and refreshView.
     */
    private static CacheListener [] listeners = new CacheListener[MODEL_MAX];
    private static int listenerCount=0;

    public static int registerListener(CacheListener obj) {
	int i;

	// Finds the first empty slot; slots are never cleared here, so once three listeners are
	// registered, later registrations return -1.
	for (i=0; i<MODEL_MAX && listeners[i] != null; i ++) {};

	if (i<MODEL_MAX) {
	    listeners[i] = obj;
	    listenerCount++;
	    return i;
	} else {
	    return -1;
	}
    }

    /**
    * insert DocumentPath into the DocumentCache.
    * The method checks the unique URI from the DocumentPath and adds or updates
    * the corresponding cache entry. If an entry already exists, the cached
    * DocumentPath is returned instead of the given one.
    */

    public static DocumentPath insert(int index, DocumentPath obj) {

	// Every call is counted, including uncached ones with an empty URI, so the hit ratio covers
	// all requests.
	statRequests++;

	String uri = obj.getUriPath();
	// A path with a null or empty URI is never cached and is returned unchanged.
	if (uri != null && uri.length() > 0) {
	  CacheEntry ce;
	    if ((ce = (CacheEntry)theCache.get(uri)) != null) {
		Debug.println("CACHE", "Cache ind ("+index+") " + uri);
		// All listeners share one instance per URI: the caller's index is recorded on the entry
		// and the cached object is returned in place of obj.
		ce.setIndex(index); // this listener index now holds the entry
		statHits++;
		obj = null;
		return (DocumentPath) ce.getUserObject();
	    } else {
		// cache document has not been viewed yet.  Add to cache.
		Debug.println("CACHE", "Cache add ("+index+") " + uri);
		theCache.put(uri, new CacheEntry(index, obj));
		return obj;
	    }
	} else {
	    return obj;
	}
    }

    /**
    * Return the DocumentPath associated with the named URI from
    * the cache. null if not found
    */
    public static DocumentPath getDocumentPath(String uri) {
	CacheEntry ce;
	DocumentPath documentPath = null;
	if (uri != null && uri.length() > 0) {
	    if ((ce = (CacheEntry)theCache.get(uri)) != null) {
		documentPath = (DocumentPath) ce.getUserObject();
	    }
	}
	return documentPath;
    }

    /**
    * Keep the cache entry of a renamed DocumentPath under its new URI.
    */
    public static void rename(String oldUri, DocumentPath obj) {
	CacheEntry ce = (CacheEntry)theCache.get(oldUri);
	if (ce != null && ce.getUserObject() == obj) {
	    theCache.remove(oldUri);
	    theCache.put(obj.getUriPath(), ce);
	}
    }

    /**
    * Remove the DocumentPath object from the cache (-1 index)
    * and inform all listeners to remove the object
    */
    public static void remove(Object obj) {
	remove(-1, obj);
    }

    /**
     * index is the caller's own slot, which is not notified; -1 notifies every listener holding
     * the entry. obj must be a DocumentPath.
     */
    public static void remove(int index, Object obj) {
	// check uri and remove entry
	// inform all others to remove tree

	String uri = ((DocumentPath) obj).getUriPath();
	if (uri != null && uri.length() > 0) {
	  CacheEntry ce = (CacheEntry)theCache.remove(uri);
	    if (ce != null) {
		Debug.println("CACHE", "Cache remove " + uri);
		// Only listeners whose index is recorded on the removed entry are told to drop it.
		for (int i = 0; i < listenerCount; i++) {
		    if (ce.isIndex(i) && i != index) {
			Debug.println("CACHE", "Cache inform " + i);
			listeners[i].removeObject(obj);
		    }
		}
	    }
	}
    }

    /**
    * informs all registered listeners to call the refreshView method
    * excluding the listener which is specified in the index.
    */
    public static void refreshView(int index) {
    // An index of -1 refreshes every registered listener.
    for (int i=0; i<listenerCount; i++) {
        if (i != index) {
            listeners[i].refreshView();
        }
    }
    }

    /**
     * Drops this listener index from every entry and evicts entries no listener holds any longer.
     */
    public static void removeByIndex(int index) {

	String key;
	for (Enumeration e = theCache.keys(); e.hasMoreElements() ;) {
	    key = (String) e.nextElement();
	    CacheEntry ce = (CacheEntry) theCache.get(key);
	    ce.resetIndex(index);
	    if (ce.getListenerCount() == 0)
		theCache.remove(key);
	}
    }

    public static String getStatistics() {
	StringBuffer buf = new StringBuffer();
	buf.append("size: "+theCache.size()+"\n");
	// For example "hits: 3/10" means 3 of 10 insert calls returned an already cached object.
	buf.append("hits: "+statHits+"/"+statRequests+"\n");
	return buf.toString();
    }
}
