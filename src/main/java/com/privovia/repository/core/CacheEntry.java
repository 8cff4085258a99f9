package com.privovia.repository.core;

/**
 * Tracks which of up to three repository indices use a cached object, plus a count of those uses.
 */
class CacheEntry {
  
    // array of index flags
    // element is true if repository is associated with
    // the cache index, false otherwise
    private boolean[] listenerIndex = new boolean[DocumentCache.MODEL_MAX];
  
    // count of the number of repositories associated
    // with this cache entry
    private int listenerCount = 0;
  
    // Object that is cached
    private Object userObject;
  
    /**
    * A Cache entry where the data to be cached is
    * stored as an Object in the cache entry.
    * @param index the repository index to mark
    * @param obj the object to cache
    */
    public CacheEntry(int index, Object obj ) {
        // start with nothing marked
        for ( int i = 0; i < listenerIndex.length; i++) {
            listenerIndex[i] = false;
        }
        // set this index to true
        if ( index >= 0 && index < listenerIndex.length) {
            // Indices outside 0 to 2 are ignored, leaving the entry with no users and a count of
            // zero.
            listenerIndex[index] = true;
            listenerCount++;
        }
        userObject = obj;
    }

    /**
    * Mark document used by this repository to cache.
    * @param index Repository index
    */
    public void setIndex(int index) {
        // An index already marked is not counted again.
        if ( index >= 0 && index < listenerIndex.length && !listenerIndex[index]) {
            listenerIndex[index] = true;
            listenerCount++;
        }
    }

    /**
    * Reset document used by this repository to cache.
    * @param index Repository index
    */
    public void resetIndex(int index) {
        if ( index >= 0 && index < listenerIndex.length) {
            if (listenerIndex[index]) {
                // Decrements only when the flag was set, so clearing an unmarked index leaves the
                // count unchanged.
                listenerCount--;
                listenerIndex[index] = false;
            }
        }
    }
    /**
    * Return whether or not this repository is using this document.
    * @param index Repository index
    */
    public boolean isIndex(int index) {
        // Any out-of-range index reports as not using the entry.
        if ( index >= 0 && index < listenerIndex.length) {
            return listenerIndex[index];
        }
        return false;
    }

    /**
    * Return the object associated with this cache entry.
    * @return Object
    */
    public Object getUserObject() {
        return userObject;
    }

    /**
    * Return the number of repositories using this document.
    */
    public int getListenerCount() {
        return listenerCount;
    }
}
