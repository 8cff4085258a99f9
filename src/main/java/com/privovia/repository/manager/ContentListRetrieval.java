package com.privovia.repository.manager;

import com.privovia.repository.core.DJContentList;

/**
 * Interface which allows access to a
 * {@link com.privovia.repository.core.DJContentList}s.
 * 
 */
public interface ContentListRetrieval {
	/**
	 * Retrieval a content list containing the documents of this container.
	 * 
	 * @return The DJContentList of the document collections.
	 */
	public DJContentList getContentList();
}
