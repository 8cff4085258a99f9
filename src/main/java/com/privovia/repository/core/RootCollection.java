/*
 * Pairs a root collection with a count that starts at 1; RootCollectionModel raises and lowers it
 * on add and remove.
 */
package com.privovia.repository.core;

class RootCollection {

  private int count = 0;
  private DJCollection col = null;

  public RootCollection(DJCollection col) {
    this.col = col;
    count = 1;
  }


  public int incrCount() {
    count++;
    return count;
  }


  public int decrCount() {
    count--;
    return count;
  }


  public DJCollection getCollection() {
    return col;
  }
}
