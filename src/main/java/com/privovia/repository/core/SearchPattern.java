package com.privovia.repository.core;

/**
 * A saved search: a label shown in the search panel and its XPath query, in which %STR% stands
 * for the text the user typed. The default pattern has an empty label and query.
 * @see SearchOptions
 */
public class SearchPattern {

  private String label;
  private String query;


  public SearchPattern() {
    this("", "");
  }


  public SearchPattern(String label, String query) {
    this.label = label;
    this.query = query;
  }


  public String getQuery() {
    return query;
  }


  public String toString() {
    return label;
  }
}
