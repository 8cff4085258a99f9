/*
 * Keeps one shared list of root collections behind a Swing combo box and counts how often each was
 * added, so a collection leaves the list only after as many removals. Entries are RootCollection
 * wrappers, but getElementAt and getSelectedItem hand out the wrapped DJCollection, and entries
 * are matched with equals. The selection is an index that setSelectedItem and removeRootCollection
 * keep in range, and changes are reported to the registered ListDataListeners. The model also maps
 * paths to the root that contains them.
 */
package com.privovia.repository.core;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class RootCollectionModel implements ComboBoxModel {
  private Vector rootColList = new Vector();
  private Vector listDataListeners = new Vector();
  /**
   * Starts at 0 even while the list is empty; getSelectedItem then returns null.
   */
  private int selectedIndex = 0;
  
  private static RootCollectionModel theInstance = null;


  public static synchronized RootCollectionModel getInstance() {
    if (theInstance == null)
      theInstance = new RootCollectionModel();
    return theInstance;
  }


  private RootCollectionModel() {}


  public int getSize() {
    return rootColList.size();
  }


  public Object getElementAt(int index) {
    if (index < rootColList.size())
      return ((RootCollection)rootColList.elementAt(index)).getCollection();
    else
      return null;
  }

  
  public void addListDataListener(ListDataListener l) {
    listDataListeners.addElement(l);
  }


  public void removeListDataListener(ListDataListener l) {
    listDataListeners.removeElement(l);
  }


  public Object getSelectedItem() {
    if (selectedIndex >= 0 && selectedIndex < getSize())
      return ((RootCollection)rootColList.elementAt(selectedIndex)).getCollection();
    else
      return null;
  }


  /**
   * An unknown item, or one that is not a DJCollection, selects index 0 instead of clearing the
   * selection. Listeners are told that the contents changed.
   */
  public void setSelectedItem(Object anItem) {
    int index;
    if ((index = indexOf(anItem)) >= 0)
      // anitem is already in the list of root collections
      selectedIndex = index;
    else
      selectedIndex = 0;
    fireContentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, -1, -1));
  }


  private int indexOf(Object anItem) {
    if (anItem instanceof DJCollection) {      
      int len = rootColList.size();
      for (int i = 0; i < len; i++) {
	if (((DJCollection)anItem).equals
	    (((RootCollection)rootColList.elementAt(i)).getCollection()))
	  return i;
      }
    }
    return -1;   
  }


  private void fireContentsChanged(ListDataEvent e) {
    int len = listDataListeners.size();
    for (int i = 0; i < len; i++) 
      ((ListDataListener)listDataListeners.elementAt(i)).contentsChanged(e);
  }


  private void fireIntervalAdded(ListDataEvent e) {
    int len = listDataListeners.size();
    for (int i = 0; i < len; i++) 
      ((ListDataListener)listDataListeners.elementAt(i)).intervalAdded(e);
  }


  private void fireIntervalRemoved(ListDataEvent e) {
    int len = listDataListeners.size();
    for (int i = 0; i < len; i++) 
      ((ListDataListener)listDataListeners.elementAt(i)).intervalRemoved(e);
  }


  /**
   * Returns the first root, in list order, whose URI path is a case-insensitive prefix of uriPath,
   * or null. With roots "/db" and then "/db/sub", a path under "/db/sub" matches "/db" first.
   */
  public DJCollection getRootCollection(String uriPath) {
    int nRoot = getSize();
    for (int i = 0; i < nRoot; i++) {
      DJCollection col = ((RootCollection)rootColList.elementAt(i)).getCollection();
      if (uriPath.toLowerCase().startsWith(col.getUriPath().toLowerCase()))
	return col;
    }
    return null;
  }


  /**
   * Paths that Path.isXmldbPath accepts pass through unchanged. Other paths are converted to
   * slashes and matched case-sensitively against each root's path part, and the first match swaps
   * that part for the root's URI path. For a root path "/r" and the input "/r/a.xml", the result
   * is the root's URI path followed by "/a.xml". When no root matches, the result is an empty
   * string.
   */
  public String toReposUriPath(String path) {
    if (Path.isXmldbPath(path)) 
      return path;
    else {
      path = Path.toSlash(path);
      int nRoot = getSize();
      for (int i = 0; i < nRoot; i++) {
	DJCollection col = ((RootCollection)rootColList.elementAt(i)).getCollection();
	String colUriPath = col.getUriPath();
	String colPath = Path.getPath(colUriPath);
	if (path.startsWith(colPath)) {
	  return colUriPath + path.substring(colPath.length());
	}     
      }
    }
    return "";
  }

  public void addRootCollection(DJCollection col) {
    int index;
    // A collection that is already listed only has its count raised, but an interval-added event
    // still fires at its existing index.
    if ((index = indexOf(col)) >= 0) 
      ((RootCollection)rootColList.elementAt(index)).incrCount();
    else {
      index = getSize();
      rootColList.addElement(new RootCollection(col));
    }
    ListDataEvent e = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, index, index);
    fireIntervalAdded(e);
  }


  public void removeRootCollection(DJCollection col) {
    int index;
    if ((index = indexOf(col)) >= 0) {
      // An unlisted collection is ignored, and no event fires while other additions still hold the
      // collection.
      int count = ((RootCollection)rootColList.elementAt(index)).decrCount();
      if(count <= 0) {
	// Example: with three roots and index 2 selected, removing index 2 moves the selection to 1,
	// and removing index 0 also moves it to 1, which keeps the same collection.
	rootColList.remove(index);
	// the selection stays on its collection, or moves to a neighbour of the removed one
	if (index < selectedIndex || (selectedIndex > 0 && selectedIndex == getSize()))
	  selectedIndex--;
	ListDataEvent e = new ListDataEvent
	  (this, ListDataEvent.INTERVAL_REMOVED, index, index);
	fireIntervalRemoved(e);
      }
    }
  }


  /**
   * Writes each root's index and URI path to standard output.
   */
  public void printRootCollections() {
    int nRoot = getSize();
    System.out.println("root collections:");
    for (int i = 0; i < nRoot; i++) {
      DJCollection col = ((RootCollection)rootColList.elementAt(i)).getCollection();
      System.out.println(i + " " + col.getUriPath());
    }
  }
}
