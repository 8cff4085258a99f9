package com.privovia.repository.core;

/**
 * Callbacks a repository receives for cache removals and cache changes.
 */
public interface CacheListener {

    /** 
    * Tell repository to remove this object from the cache,
    * and perform any clean up necessary
    */
    public void removeObject(Object object);
    /** 
    * Repository cache has been changed
    * and views should be updated
    */
    public void refreshView();

}
