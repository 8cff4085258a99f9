/*
 * A tree node that holds any user object, an ordered list of child nodes and a link to its parent,
 * plus a first-expansion flag so children can be filled in lazily the first time a node is
 * expanded and refilled after a reset. The add methods keep the parent links consistent with the
 * child lists. getLevel and getPath walk those links upward to the root. pathToObject searches
 * downward for nodes whose user object equals a target, and treePathToObject wraps each match as a
 * Swing TreePath.
 */
package com.privovia.repository.manager;

import java.util.Vector;

import javax.swing.tree.TreePath;

public class DeferredTreeNode {

    private static final int INITIAL_CAPACITY = 20;
    private static final int CAPACITY_INCREMENT = 50;
    /**
     * Stays true until didExpansion is called; reset and resetFirstExpand set it back so the next
     * expansion repopulates the children.
     */
    private boolean firstExpand = true;
    private Object userObject = null;
    private Vector children = null;
    private DeferredTreeNode parent = null;

    public DeferredTreeNode(Object userObject) {
	// pre-allocate room for children
	children = new Vector(INITIAL_CAPACITY, CAPACITY_INCREMENT);
	this.userObject = userObject;
    }

    public boolean isFirstExpansion()  { return firstExpand; }
    public void didExpansion()         { firstExpand = false; }

    // Node Data

    public Object getUserObject()            { return userObject; }
    public void setUserObject(Object object) { userObject = object; }

    public DeferredTreeNode getParent()                { return parent; }
    public void setParent(DeferredTreeNode newParent)  { parent = newParent; }

    public void addChild(DeferredTreeNode child) {
	// Remember to set the child's parent
	children.add(child);
	// The parent link is set after the add, so getLevel and getPath of the child see this node.
	child.setParent(this);
    }

    public void addChild(int index, DeferredTreeNode child) {
	// Remember to set the child's parent
	children.add(index, child);
	child.setParent(this);
    }

    /**
     * Vector.get throws ArrayIndexOutOfBoundsException for an index outside the list; that case
     * returns null instead, e.g. index 3 on a node with 3 children.
     */
    public DeferredTreeNode getChild(int index) {
	try {
	    return (DeferredTreeNode)children.get(index);
	} catch (ArrayIndexOutOfBoundsException aioobe) {
	    return null;
	}
    }

    public DeferredTreeNode[] getAllChildren() {
	return (DeferredTreeNode [])children.toArray(new DeferredTreeNode [getChildCount()]);
    }

    public int getChildCount()     { return children.size(); }
    public boolean hasChildren()   { return children.size() > 0; }
    public boolean isRoot()        { if (parent == null) return true; else return false; }

    public int getIndexOfChild(DeferredTreeNode child) {
	return children.indexOf(child);
    }

    /**
     * Returns the index of the first child whose user object equals obj, or -1 if none matches.
     */
    public int indexOfObject(Object obj) {
	int n = getChildCount();
	for (int i=0; i<n; i++) {
	    DeferredTreeNode child = getChild(i);
	    if (child.getUserObject().equals(obj)) {
		return i;
	    }
	}
	return -1;
    }


    /**
     * Gives one TreePath per match from pathToObject, each ordered from this node down to the
     * matching node.
     */
    public TreePath[] treePathToObject(Object obj) {

	TreePath[] paths = null;
	
	DeferredTreeNode[][] array = pathToObject(obj);
	paths = new TreePath[array.length];

	for (int i=0; i<array.length; i++) {
	    paths[i] = new TreePath(array[i]);
	}

	return paths;
    }


    //
    // pathToObject
    //
    // Given an object, return the full path (as an array) of DeferredTreeNodes to the object.
    // There may be many solutions.
    //

    public DeferredTreeNode[][] pathToObject(Object obj) {

	int n = getChildCount();
	Vector v = new Vector();
	DeferredTreeNode[] path = null;

	// test this node for a match

	if (obj.equals(getUserObject())) {
	    path = new DeferredTreeNode[1];
	    path[0] = this;
	    v.add(path);
	}

	// test this node's children for a match - not applicable
	// if we are asking for a path to obj and "this" is the tree root.

	if (isRoot()) {
	    // A node with no parent skips its children, so calling this on the tree root can only
	    // match the root itself.
	    n = 0;
	}

	for (int i=0; i<n; i++) {
	    DeferredTreeNode[][] childPaths = getChild(i).pathToObject(obj);
	    if (childPaths.length > 0) {
		// match found
		// add "this" to the over all path

		for (int j=0; j<childPaths.length; j++) {
		    int childPathLen = childPaths[j].length;
		    path = new DeferredTreeNode[childPathLen + 1];
		    // Shifts the child's path one slot right and puts this node first, e.g. a child path
		    // [B, C] becomes [this, B, C].
		    System.arraycopy(childPaths[j], 0, path, 1, childPathLen);
		    path[0]=this;
		    v.add(path);
		}
	    }
	}
	return (DeferredTreeNode[][])v.toArray(new DeferredTreeNode[0][]);
    }


    /**
     * Returns the index the child had before removal, or -1 if it was not a child, in which case
     * nothing is removed.
     */
    public int removeChild(DeferredTreeNode child) {
	int index = getIndexOfChild(child);
        
	if (index >= 0) {
	    children.remove(child);
        }
	return index;
    }

    /**
     * Returns the removed index, or -1 when the index is out of range.
     */
    public int removeChild(int index) {
	try {
	    children.remove(index);
	    return index;
	} catch (ArrayIndexOutOfBoundsException aioobe) {
	    return -1;
	}
    }

    public void removeAllChildren() { children.removeAllElements(); }

    public void reset() { removeAllChildren(); firstExpand = true; }
    public void resetFirstExpand() { firstExpand = true; }

    /**
     * Counts parent links up to the root: the root is 0 and its children are 1.
     */
    public int getLevel() {
	if (parent != null) 
	    return parent.getLevel() + 1;
	else
	    return 0;
    }

    /**
     * Builds the path from the root down by copying the parent's path and appending this node,
     * e.g. root R, child A, grandchild B gives [R, A, B].
     */
    public DeferredTreeNode[] getPath() {

	DeferredTreeNode[] thisPath;

	if (parent == null) {
	    thisPath = new DeferredTreeNode [1];
	    thisPath[0] = this;
	}
	else {
	    DeferredTreeNode[] parentPath = parent.getPath();
	    int len = parentPath.length;
	    thisPath = new DeferredTreeNode [len + 1];
	    System.arraycopy(parentPath, 0, thisPath, 0, len);   // parent path
	    thisPath[len] = this;
	}
	return thisPath;
    }

    public String toString() {
	return (userObject != null ? userObject.toString() : "(null)");
    }

}
