/*
 * Holds a string with its path and an optional regular expression, and steps through the
 * expression's matches in the string. Call getFirstMatchStart, then getMatchEnd, then
 * getNextMatchStart, which resumes at the stored end. A start of -1 makes getMatchEnd return -1,
 * which stops further searching.
 */
package com.privovia.repository.core;

import org.apache.regexp.RE;

public class StringPath {
  private String str;
  private String path;
  private RE r;
  private int indexStart, indexEnd;
  
  public StringPath() {
    str = null;
    path = null;
    r = null;
  }


  public StringPath(String str, String path) {
    this.str = str;
    this.path = path;
    r = null;
  }


  public StringPath(String str, String path, RE r) {
    this(str, path);
    this.r = r;
  }


  public String getString() {
    return str;
  }


  public String getPath() {
    return path;
  }


  public int getFirstMatchStart() {
    indexStart = -1;
    if (r != null && r.match(str))
      indexStart = r.getParenStart(0);
    return indexStart;
  }


  public int getNextMatchStart() {
    indexStart = -1;
    if (indexEnd >= 0 && r != null && r.match(str, indexEnd))
      indexStart = r.getParenStart(0);
    return indexStart;
  }


  public int getMatchEnd() {
    indexEnd = indexStart;
    if (r != null && indexStart >= 0)
      indexEnd = r.getParenEnd(0);
    return indexEnd;
  }



}
