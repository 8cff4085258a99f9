package com.privovia.repository.manager;

import com.privovia.repository.core.CacheListener;
import com.privovia.repository.core.DJCollection;
import com.privovia.repository.core.DJDocument;
import com.privovia.repository.core.DJDocumentFactory;
import com.privovia.repository.core.DJDocumentType;
import com.privovia.repository.core.DJWorkspace;
import com.privovia.repository.core.Debug;
import com.privovia.repository.core.DocumentCache;
import com.privovia.repository.core.DocumentPath;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ProgressMonitor;
import javax.swing.Timer;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class CollectionTreeModel implements TreeModel, CacheListener, TreeWillExpandListener {

	private static final int LEVEL_REPOSITORY = 2;
	
	private Vector treeModelListeners = new Vector();

	private DeferredTreeNode root = null;
	private boolean isCollectionView = true;
	/**
	 * A value of -1 means no cache. At 0 or above, every added node's object passes through
	 * DocumentCache under this index.
	 */
	private int cacheIndex = -1;
	
	private DocumentRetrievalWorker worker = null;
	private ProgressMonitor pm = null;
	private Timer timer = null;
	/**
	 * This is non-null only while a retrieval is running. The pm, timer and worker fields belong
	 * to this one job.
	 */
	private DeferredTreeNode expandingNode = null;

	/**
	 * CollectionTreeModel implements the TreeModel interface for the
	 * workspaces, their repositories and the documents below them.
	 * 
	 * The tree model consists of DeferredTreeNodes.
	 * 
	 * The model takes in a flag indicating the view of the collection, i.e.,
	 * whether to show collections, or documents grouped by document type.
	 */
	
	public CollectionTreeModel(boolean isCollectionView) {
		// Create root node, this will be updated as Workspaces are added.
		// the data for this node will not actually be used anywhere.
		root = new DeferredTreeNode(new DJDocumentType("root",null));
		
		// explicitly mark the root as expanded so it won't lookup the repository
		// for its top-level children.  They are added by addWorkspace instead.
		root.didExpansion();
		this.isCollectionView = isCollectionView;
	}

	public void setCacheIndex(int index) {
		this.cacheIndex = index;
	}

	/*******************************************************************************
	* TreeModel interface
	*******************************************************************************/

	/**
	* Returns the child of <I>parent</I> at index <I>index</I>
	* in the parent's
	* child array.  <I>parent</I> must be a node previously obtained from
	* this data source.  This should not return null if <i>index</i>
	* is a valid index for <i>parent</i> (that is <i>index</i> >= 0 &&
	* <i>index</i> < getChildCount(<I>parent</I>)).
	*
	* @param	parent	a node in the tree, obtained from this data source.
	* @return	the child of <I>parent</I> at index <I>index</I>.
	*/
	public Object getChild(Object parent, int index) {
		return ((DeferredTreeNode)parent).getChild(index);
	}

	/**
	* Returns the number of children of <I>parent</I>.
	* Returns 0 if the node
	* is a leaf or if it has no children.  <i>parent</i> must be a node previously
	* obtained from this data source.
	*
	* @param	parent	a node in the tree, obtained from this data source.
	* @return	the number of children of the node <I>parent</I>.
	*/
	public int getChildCount(Object parent) {
		return ((DeferredTreeNode)parent).getChildCount();
	}

	/**
	* Returns the index of child in parent.
	*/
	public int getIndexOfChild(Object parent, Object child) {
		return ((DeferredTreeNode)parent).getIndexOfChild((DeferredTreeNode)child);
	}
	
	/**
	* Returns the root of the tree.
	* @return	the root of the tree.
	*/
	public Object getRoot() {
		return root;
	}

	/**
	* Returns true if node is a leaf.
	* It is possible for this method to return false
	* even if node has no children.  A directory in a filesystem, for example,
	* may contain no files; the node representing the directory is not a
	* leaf, but it also has no children.
	*
	* @param	obj	a node in this tree, obtained from this data source
	* @return	true if <i>obj</i> is a leaf.
	*/
	public boolean isLeaf(Object obj) {
		Object userObj = ((DeferredTreeNode)obj).getUserObject();
		// In collection view every document is a leaf. A document with child paths is expandable
		// only in document view.
		if (userObj instanceof DJDocument) {
			// the tree is not opened by collections, any node which has
			// children is not considered a leaf.
			if (!isCollectionView && ((DJDocument)userObj).hasChildren() && 
			    ((DJDocument)userObj).getChildDocumentPaths().length>0) {
				return false;
			}
			else {
				return true;
			}
			
		}			
		else {
			// nodes which are not documents are never leaves.
			return false;
		}
	}


	/*******************************************************************************
	* Add/Remove objects to the model
	*******************************************************************************/
	
	public void addWorkspace(DJWorkspace ws) {
		// Add a workspace to the tree, we require the root of each
		// collection to be expanded automatically. The workspace node is
		// cached like any child but announced once, by the event below.
		DeferredTreeNode wsRoot = new DeferredTreeNode(cacheIndex>=0 ? DocumentCache.insert(cacheIndex, ws) : ws);
		root.addChild(wsRoot);
		
		for (int i=0; i <ws.repositoryCount(); ++i) {
			DJCollection col = ws.getRootCollection(i);
			DeferredTreeNode colRoot = new DeferredTreeNode(col);
			addChild(wsRoot, colRoot);
			if (!isCollectionView) {
				addDocumentTypes(colRoot);
				// The type nodes are added directly, so expanding this repository never queries it
				// for collections.
				colRoot.didExpansion();  // skip this step.
			}
		}
		// skip root expansion
		wsRoot.didExpansion();
		
		TreeModelEvent evt = new TreeModelEvent(this, root.getPath(),
		    new int[] { root.getChildCount()-1 },
		    new DeferredTreeNode[] { wsRoot });
		fireTreeNodesInserted(evt);
	}

	/**
	* if a workspace's repository is updated, we need to deal with updating
	* its tree.  Only additions to the workspace are handled: find the
	* workspace and add any newly added repository.
	* Removal of a repository will have no effect.
	*/
	public void refreshWorkspace(DJWorkspace ws) {
		DeferredTreeNode wsRoot = getWorkspaceNode(ws);
		boolean addedNodes = false;
		Vector indexList = new Vector();
		Vector nodeList = new Vector();
		if (wsRoot!=null) {
			for (int i=0; i <ws.repositoryCount(); ++i) {
				// check if the repository is a new one which 
				// we don't know about yet.
				DJCollection col = ws.getRootCollection(i);
				// A repository counts as new when no child node holds its collection. It is
				// inserted at its workspace index, which keeps the tree in workspace order.
				if (wsRoot.indexOfObject(col)<0) {
					// this is a newly added collection, create a 
					// new DeferredTreeNode and add.
					DeferredTreeNode colRoot = new DeferredTreeNode(col);
					wsRoot.addChild(i, colRoot);
					if (!isCollectionView) {
						addDocumentTypes(colRoot);
						colRoot.didExpansion();
					}
					// The loop runs upward, so the reported indices come out in ascending order.
					indexList.add(new Integer(i));
					nodeList.add(colRoot);
					addedNodes = true;
				}
			}
			// skip root expansion
			wsRoot.didExpansion();
		}
		if (addedNodes) {
			int [] intList = new int[indexList.size()];
			for (int i=0; i<indexList.size(); ++i) {
				intList[i] = ((Integer)indexList.get(i)).intValue();
			}
			TreeModelEvent evt = new TreeModelEvent(this, wsRoot.getPath(),
			    intList,
			    (DeferredTreeNode[])	nodeList.toArray(new DeferredTreeNode[nodeList.size()]));
			fireTreeNodesInserted(evt);
		}
	}
	
	/**
	 * Returns null when the workspace has no node, and refreshWorkspace then adds nothing.
	 */
	private DeferredTreeNode getWorkspaceNode(DJWorkspace ws) {
		DeferredTreeNode [] wsList = root.getAllChildren();
		for (int i=0; i<wsList.length; ++i) {
			DeferredTreeNode wsItem = wsList[i];
			// Every child of the root is assumed to be a workspace node.
			if (((DJWorkspace)wsItem.getUserObject()).equals(ws)) {
				return wsItem;
			}
		}
		return null;
	}
	
	// add a child to the parent, calling the addChild method with
	// a new DeferredTreeNode of the DocumentPath.
	public void addChild(DeferredTreeNode parent, DocumentPath child) {
		DeferredTreeNode childNode = new DeferredTreeNode(child);
		addChild(parent, childNode);
	}
	
	// add a child to the parent, if an old node corresponding to the same
	// name exist, that old node will be removed from the model and the
	// new node will be added.  If there was no old node, a new child is added.
	public void updateChild(DeferredTreeNode parent, DocumentPath child) {
		DeferredTreeNode oldChildNode = getChildWithName(parent, child.getName());
		DeferredTreeNode childNode = new DeferredTreeNode(child);
		if (oldChildNode!=null) {
			updateChild(parent, oldChildNode, childNode);
		}
		else {
			addChild(parent,childNode);
		}
	}
	
	protected void addChild(DeferredTreeNode parent, DeferredTreeNode child) {
		// if cacheIndex was set, insert the object into the cache and use
		// the cached object in the node.
		if (cacheIndex>=0) {
			// The node keeps the instance the cache hands back, not the one passed in.
			// removeObjectFromModel later depends on that identity.
			child.setUserObject(DocumentCache.insert(cacheIndex, (DocumentPath)child.getUserObject()));
		}
		parent.addChild(child);
		Debug.println("CACHE", "addChild "+((DocumentPath)parent.getUserObject()).getUriPath()+
		    " "+((DocumentPath)child.getUserObject()).getUriPath());
		    
		TreeModelEvent evt = new TreeModelEvent(this, parent.getPath(),
		    new int[] { parent.getChildCount()-1 },
		    new DeferredTreeNode[] { child });
		fireTreeNodesInserted(evt);
	}
	
	// used by updateChild to replace the child content within a parent.
	protected void updateChild(DeferredTreeNode parent, DeferredTreeNode oldChild, DeferredTreeNode child) {
		// remove old child from model.
		parent.removeChild(oldChild);
		
		// if cacheIndex was set, add the new child to the cache.
		if (cacheIndex>=0) {
			// remove the old child from the cache
			DocumentCache.remove(cacheIndex, (DocumentPath)oldChild.getUserObject());
			// and then add the new content
			child.setUserObject(DocumentCache.insert(cacheIndex, (DocumentPath)child.getUserObject()));
		}
		// add the new child
		parent.addChild(child);
		// The index is read again after the add, because the new child need not take the old
		// child's position.
		int index = parent.getIndexOfChild(child);
		Debug.println("CACHE", "updateChild "+((DocumentPath)parent.getUserObject()).getUriPath()+
		    " "+((DocumentPath)child.getUserObject()).getUriPath());
		    
		TreeModelEvent evt = new TreeModelEvent(this, parent.getPath(),
		    new int[] { index },
		    new DeferredTreeNode[] { child });
		fireTreeNodesChanged(evt);
	}
	
	public void removeChild(DeferredTreeNode child) {
		// In collection view an object has exactly one node, so it is enough to detach it from its
		// parent. In document view the same object can sit under several document-type nodes, so
		// every occurrence is removed by reference.
		if (isCollectionView) {
			DeferredTreeNode parent = child.getParent();
			if (parent!=null) {
				removeChild(parent, child);
			}
		}
		else {
			flushCache(child);
			removeObjectAndFireEvent(child.getUserObject());
			if (cacheIndex>=0) {
				DocumentCache.refreshView(cacheIndex);
			}
		}
	}
	
	public void removeChild(DeferredTreeNode parent, DeferredTreeNode child) {
		flushCache(child);
		int index = parent.removeChild(child);
		Debug.println("CACHE", "removeChild "+((DocumentPath)parent.getUserObject()).getUriPath()+
		    " "+((DocumentPath)child.getUserObject()).getUriPath());
		    
		TreeModelEvent evt = new TreeModelEvent(this, parent.getPath(),
		    new int[] { index },
		    new DeferredTreeNode[] { child });
		fireTreeNodesRemoved(evt);
		if (cacheIndex>=0) {
			// refresh the cache's view
			DocumentCache.refreshView(cacheIndex);
		}
	}
	
	// flush a folder from the cache.  Go through all its children
	// first, then remove the node itself.
	public void flushCache(DeferredTreeNode node) {
		// A negative index means there is no cache, so there is nothing to flush.
		if (cacheIndex<0) return;

		DeferredTreeNode [] children = node.getAllChildren();
		// Descendants are flushed before the node itself is removed from the cache.
		for (int i=children.length-1; i>=0; --i) {
			DeferredTreeNode child = children[i];
			flushCache(child);
		}
		DocumentCache.remove(cacheIndex, (DocumentPath)node.getUserObject());
	}
	
	public void remove(TreePath tp) {
		DeferredTreeNode node = (DeferredTreeNode)tp.getLastPathComponent();
		removeChild(node);
	}
	
	public void refresh(TreePath tp) {
		DeferredTreeNode child = (DeferredTreeNode)tp.getLastPathComponent();
		DeferredTreeNode parent = child.getParent();
		if (parent!=null) {
			removeChild(parent, child);
			// Resetting the flag makes the next expansion of the parent clear its children and
			// read them again from the repository. This is how the removed child comes back.
			parent.resetFirstExpand();
		}
	}

	
	/**
	 * Adds a node for each document type, except the first label, below
	 * a collection node.
	 */
	public void addDocumentTypes(DeferredTreeNode node) {
		DJCollection col = (DJCollection)node.getUserObject();
		String [] docLabels = DJDocumentFactory.getDocumentTypeLabels();
		DeferredTreeNode dt = null;
		// At least one label is required, since label 0 is skipped. With an empty label array the
		// size here is -1 and the allocation throws NegativeArraySizeException.
		int [] childIndex = new int[docLabels.length-1];
		DeferredTreeNode [] children = new DeferredTreeNode[docLabels.length-1];
		for (int i=1; i<docLabels.length; ++i) {
			dt = new DeferredTreeNode(new DJDocumentType(docLabels[i], col));
			node.addChild(dt);
			// The reported indices 0..n-2 assume the node had no children before. Callers pass new
			// nodes or nodes just cleared.
			childIndex[i-1] = i-1;
			children[i-1] = dt;
		}
		
		TreeModelEvent evt = new TreeModelEvent(this, node.getPath(),
		    childIndex,
		    children);
		fireTreeNodesInserted(evt);
	}

	public void addTreeModelListener(TreeModelListener l) {
		treeModelListeners.addElement(l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		treeModelListeners.removeElement(l);
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
		int[] childIndex = new int[1];
		DeferredTreeNode[] children = new DeferredTreeNode[1];
		
		DeferredTreeNode node = (DeferredTreeNode)path.getLastPathComponent();
		DeferredTreeNode parent = node.getParent();
		
		// The path must not end at the root, because the root has no parent and getParent would
		// return null here.
		int index = parent.getIndexOfChild(node);
		childIndex[0] = index;
		children[0] = node;
		
		if (newValue!=null) {
			node.setUserObject(newValue);
		}
		TreeModelEvent evt = new TreeModelEvent(this, parent.getPath(),
		    childIndex,
		    children);
		fireTreeNodesChanged(evt);		
	}
	
	// handle the case when a single object has changed.	
	public void valueChanged(Object obj) {
		// get the collection root for this object
		DeferredTreeNode objRoot = rootCollectionNode(obj);
		if (objRoot==null) return;
		DeferredTreeNode objWs = objRoot.getParent();
		if (objWs==null) return;

		// notify a change for every path leading to the object
		DeferredTreeNode [][] paths = objRoot.pathToObject(obj);
		for (int i=0; i < paths.length; i++) {
			// pathToObject gives paths that start at the repository node, so the root and the
			// workspace are put in front. For example, [repo, folder, doc] becomes [root, ws,
			// repo, folder, doc].
			DeferredTreeNode [] path = new DeferredTreeNode[paths[i].length+2];
			path[0] = root;
			path[1] = objWs;
			System.arraycopy(paths[i],0,path,2,paths[i].length);
			TreePath tp = new TreePath(path);
			// A null value leaves the node's object unchanged and only fires the change event.
			valueForPathChanged(tp, null);
		}
	}
	
	private DeferredTreeNode rootCollectionNode(Object obj) {
		DeferredTreeNode [] rootList = getRootCollectionNodes();
		DJCollection rootCol = null;
		if (obj instanceof DJDocument) {
			rootCol = ((DJDocument)obj).getRootCollection();
		}
		else if (obj instanceof DJCollection) {
			rootCol = ((DJCollection)obj).getRootCollection();
		}
		
		for (int i=0; i<rootList.length; ++i) {
			// If obj is neither a document nor a collection, rootCol stays null, nothing matches
			// and the method returns null.
			if (rootList[i].getUserObject().equals(rootCol)) {
				return rootList[i];
			}
		}
		return null;
	}

	
	protected void fireTreeNodesChanged(TreeModelEvent evt) {
		int len = treeModelListeners.size();
		for (int i=0; i<len; ++i) {
			((TreeModelListener)treeModelListeners.elementAt(i)).treeNodesChanged(evt);
		}
	}

	protected void fireTreeNodesInserted(TreeModelEvent evt) {
		int len = treeModelListeners.size();
		for (int i=0; i<len; ++i) {
			((TreeModelListener)treeModelListeners.elementAt(i)).treeNodesInserted(evt);
		}
	}

	protected void fireTreeNodesRemoved(TreeModelEvent evt) {
		int len = treeModelListeners.size();
		for (int i=0; i<len; ++i) {
			((TreeModelListener)treeModelListeners.elementAt(i)).treeNodesRemoved(evt);
		}
 	}
 	
 	/**
 	* The entire view needs to be refreshed -- used by CacheListener to refresh view.
 	* We will restart from the root node.
 	*/
 	public void refreshView() {
		TreeModelEvent evt = new TreeModelEvent(this, new DeferredTreeNode[] { root });
		Debug.println("CACHE", "refreshView");
		fireTreeStructureChanged(evt);
 	}
 	
 	protected void fireTreeStructureChanged(TreeModelEvent evt) {
 		int len = treeModelListeners.size();
		for (int i=0; i<len; ++i) {
			((TreeModelListener)treeModelListeners.elementAt(i)).treeStructureChanged(evt);
		}
 	}

	protected int[] initIndex(int n) {
		int [] childIndex = new int[n];
		for (int i=0; i<n; ++i) childIndex[i] = i;
		return childIndex;
	}
	
	/*******************************************************************************
	* The following methods are used mainly to remove objects from the tree.  The
	* CacheListener method uses a non-event firing version of this method.
	*******************************************************************************/
	public void removeObject(Object obj) {
		Debug.println("CACHE", "removeObject "+((DocumentPath)obj).getUriPath());
		// Unlike removeObjectAndFireEvent, this fires no events. Affected parents reload on their
		// next expansion instead.
		removeObjectFromModel(root, (DocumentPath)obj, false);
	}
	
	// called by internal classes to remove an object from the model and 
	// fire an event.
	protected void removeObjectAndFireEvent(Object obj) {
		removeObjectFromModel(root, (DocumentPath)obj, true);
	}
	
	protected void removeObjectFromModel(DeferredTreeNode parent, DocumentPath obj, boolean fireEvent) {
		Debug.println("CACHE", "removeObjectFromModel "+parent+" "+obj.getUriPath());
		DeferredTreeNode [] children = parent.getAllChildren();
		for (int i=children.length-1; i>=0;--i) {
			DeferredTreeNode child = children[i];
			DocumentPath dp = (DocumentPath)child.getUserObject();
			// by reference
			if (obj==dp) {
				// found the object, we should remove it from the children list.
				int index = parent.removeChild(child);
				if (fireEvent) {
					TreeModelEvent evt = new TreeModelEvent(this, parent.getPath(),
					new int[] { index },
					new DeferredTreeNode[] { child });
					fireTreeNodesRemoved(evt);
				}
				else {
					// No event is fired on this path. The parent is instead marked for a fresh
					// read on its next expansion, so the stale listing is replaced then.
					parent.resetFirstExpand();
				}
				Debug.println("CACHE", "removeChild "+((DocumentPath)parent.getUserObject()).getUriPath()+
				    " "+dp.getUriPath());
				// In collection view the first match is the only one, so the search stops there.
				// Otherwise it goes on to find every other occurrence.
				if (isCollectionView) {
					return;
				}
			}
			else {
				// keep looking
				removeObjectFromModel(child, obj, fireEvent);
			}
		}
	}
	
	private void removeAllChildren(DeferredTreeNode node) {
		// Indices and children are captured first, because after removeAllChildren the count is 0.
		int [] indexList = initIndex(node.getChildCount());
		DeferredTreeNode [] childList = node.getAllChildren();
		node.removeAllChildren();
		TreeModelEvent evt = new TreeModelEvent(this, node.getPath(),
			indexList,childList);
		fireTreeNodesRemoved(evt);
	}	
	/**
	 * TreeWillExpandListener methods.
	 */
	public void treeWillCollapse(TreeExpansionEvent e) {
	}
	
	public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {
		DeferredTreeNode node = (DeferredTreeNode)e.getPath().getLastPathComponent();
		// Only one retrieval runs at a time, because the worker, monitor and timer fields hold a
		// single job. While expandingNode is set, any other expansion is vetoed rather than
		// queued. The user has to expand again once the current job ends.
		if (expandingNode!=null) {
			// we currently have another thread expanding, veto this.
			throw new ExpandVetoException(e);
		}
		expandNode(node);
	}
	
	private void expandNode(DeferredTreeNode node) {
		// Any children left from an earlier listing are removed, with an event, before the new
		// read. This keeps the indices that the worker's inserts report starting at 0.
		if (node.isFirstExpansion()) {
			if (node.hasChildren()) {
				removeAllChildren(node);
			}
			// Repository nodes sit two levels down: root, then workspace, then repository. In
			// document view they get the type nodes instead of a repository read.
			if (node.getLevel()==LEVEL_REPOSITORY && !isCollectionView) {
				// we are opening in document view, we don't want collection entities to 
				// show.
				addDocumentTypes(node);
				node.didExpansion();
				return;
			}
			
			// this is the first time we are expanding, display a progress bar
			expandingNode = node;
			DocumentPath docPath = (DocumentPath)node.getUserObject();
			// A javax.swing.Timer fires on the event thread. This means the progress updates and
			// the child inserts in TimerListener all happen there, never on the worker's thread.
			timer = new Timer(500, new TimerListener());
			worker = new DocumentRetrievalWorker(docPath);
			pm = new ProgressMonitor(RepositoryManager.getInstance(), "Reading from Repository", worker.getMessage(), worker.getMinCount(), worker.getMaxCount());
			// The monitor decides after 100 ms and pops up only if the job looks longer than 400
			// ms. Quick reads show no dialog.
			pm.setMillisToDecideToPopup(100);
			pm.setMillisToPopup(400);
			worker.start();
			timer.start();
		}
	}
	
	class TimerListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			// This branch runs on both cancel and completion, and it always clears expandingNode,
			// which unblocks expansion again. On a cancel, or when the worker returns null,
			// didExpansion is never called. The node stays in its first-expansion state, so the
			// next expand retries the read.
			if (pm.isCanceled() || worker.isFinished()) {
				pm.close();
				timer.stop();
				worker.stop();
				if (worker.isFinished()) {
					Vector children = (Vector)worker.get();
					if (children!=null && expandingNode!=null) {
						int len = children.size();
						for (int i=0; i<len; ++i) {
							addChild(expandingNode, (DocumentPath)children.get(i));
						}
						expandingNode.didExpansion();
					}
				}
				expandingNode = null;
				pm = null;
				timer = null;
				worker = null;
			}
			else {
				pm.setNote(worker.getMessage());
				pm.setProgress(worker.getCount());
			}
		}
	}
	
	public void addPackageInventory(DJCollection pkgInvCol, String pkgInvName) {
		DeferredTreeNode pkgInvNode = null;
		DJDocument d = null;
		
		if (isCollectionView) {
			pkgInvNode = nodeForPath(pkgInvCol.getUriPath());
			if (pkgInvNode!=null) {
				// only update a folder that was already expanded; otherwise
				// the document shows up when the folder is first expanded.
				if (!pkgInvNode.isFirstExpansion()) {
					d = pkgInvCol.getDJDocument(pkgInvName, true);
					if (d!=null) {
						updateChild(pkgInvNode, d);
					}
				}
			}
			else {
				// We haven't encountered this yet, add the "system" node to
				// the tree.
				DJCollection systemCol = pkgInvCol.getParentCollection();
				DeferredTreeNode systemNode = nodeForPath(systemCol.getUriPath());
				if (systemNode==null) {
					// the system node does not exist, add it under the root
					// of the collection.
					addChild(rootCollectionNode(systemCol), systemCol);
				}
			}
		}
		else {
			// in document view, the Package Inventories are below a node named
			// Package Inventories under the root collection.
			DJCollection rootCol = pkgInvCol.getRootCollection();
			pkgInvNode = nodeForPath(rootCol.getUriPath()+"Package Inventories");
			if (pkgInvNode!=null && !pkgInvNode.isFirstExpansion()) {
				d = pkgInvCol.getDJDocument(pkgInvName, true);
				if (d!=null) {
					updateChild(pkgInvNode, d);
				}
			}
		}
	}
	
	// find the corresponding node given the path, 
	private DeferredTreeNode nodeForPath(String path) {
		if (path==null || path.length()<1) return null;
		
		boolean isRelativePath = true;
		// A "://" after the first character marks an absolute URI. Anything else is treated as
		// relative: it is tried in every repository, and a component that is not found is skipped
		// instead of ending the search.
		if (path.indexOf("://")>0) {
			isRelativePath = false;
		}
		DeferredTreeNode [] reposNodeList = getRootCollectionNodes();
		for (int i=0; i<reposNodeList.length; ++i) {
			String tPath = path;
			DeferredTreeNode node = reposNodeList[i];
			DJCollection col = (DJCollection)node.getUserObject();
			String colPath = col.getUriPath();
			int colPathLen = colPath.length();
			// An absolute path must start with the repository's path and be longer than it, so the
			// repository node itself is never returned. For example, the repository path followed
			// by "/f/d" is cut down to "f/d", then f is matched and then d.
			if ((tPath.startsWith(colPath) && tPath.length()>colPathLen) || isRelativePath) {
				if (!isRelativePath) {
					tPath = tPath.substring(colPathLen);
					if (tPath.startsWith("/")) tPath = tPath.substring(1);
				}
				// A path that ends in "/" empties tPath without reaching the last-component
				// branch. Such a path falls through to the next repository and finally yields
				// null.
				while (tPath.length()>0) {
					int index = tPath.indexOf("/");
					if (index>=0) {
						String comp = tPath.substring(0, index);
						tPath = tPath.substring(index+1);
						DeferredTreeNode childNode = null;
						if ((childNode=getChildWithName(node,comp))!=null) {
							// found the next level, set the lookupnode to this child.
							node = childNode;
						}
						else {
							// The lookup stays at the same node, so the next component is searched
							// at this level.
							if (isRelativePath) {
								// continue
							}
							else {
								// if the path is not found at any level, then we 
								// return null.
								return null;
							}
						}
					}
					else {
						// we've reached the last component.
						String comp = tPath;
						tPath = "";
						DeferredTreeNode childNode = null;
						if ((childNode=getChildWithName(node,comp))!=null) {
							return childNode;
						}
						else {
							if (isRelativePath) {
								// continue
							}
							else {
								// if the path is not found at any level, then we 
								// return null.
								return null;
							}
						}
					}
				}
			}				
		}
		return null;
	}
	
	private DeferredTreeNode[] getRootCollectionNodes() {
		Vector v = new Vector();
		DeferredTreeNode [] wsList = root.getAllChildren();
		for (int i=0; i<wsList.length; ++i) {
			DeferredTreeNode [] reposList = wsList[i].getAllChildren();
			for (int j=0; j<reposList.length; ++j) {
				v.add(reposList[j]);
			}
		}
		return (DeferredTreeNode[])v.toArray(new DeferredTreeNode[0]);
	}
	
	public void printRootCollectionNodes() {
		DeferredTreeNode [] rcList = getRootCollectionNodes();
		for (int i=0; i<rcList.length; ++i) {
			System.out.println(i+" "+rcList[i]);
		}
	}
	
	private DeferredTreeNode getChildWithName(DeferredTreeNode parent, String childName) {
		DeferredTreeNode [] children = parent.getAllChildren();
		for (int i=0; i<children.length; ++i) {
			DeferredTreeNode child = children[i];
			// The first child with that name wins. Every child must hold a DocumentPath.
			if (((DocumentPath)child.getUserObject()).getName().equals(childName)) {
				return child;
			}
		}
		return null;
	}
}
