/*
 * Read-only view of a document; getUriPath supplies DocumentCache's key.
 */
package com.privovia.repository.core;

public interface DocumentPath {
  public String getUriPath();
  public String getName();
  public int    getChildCount();
}
