/*
 * Scans the configured Plugins folder for component descriptors and exposes them as a Swing tree:
 * a "Components" root, then each component, then its versions. buildModel parses one descriptor
 * per version folder, groups the resulting versions by component name in componentsMap, then turns
 * each group into a component node and clears the map. Changes made through this class are
 * reported to the registered TreeModelListeners with the parent path, child indices and child
 * nodes. refresh discards every component node and repeats the scan.
 */
package com.privovia.repository.manager;

import com.privovia.repository.core.Logger;
import com.pervasive.cosmos.Config;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ComponentTreeModel implements TreeModel, TreeWillExpandListener {
	private Vector treeModelListeners = new Vector();

	// root of the tree => "Components"
	private DeferredTreeNode root = null;
	/**
	 * Set by each buildModel call and used by newDocument for every descriptor.
	 */
	private DocumentBuilderFactory dbf = null;
	private DocumentBuilder db = null;
	/**
	 * Component name to DJComponent, filled during a scan and emptied at its end.
	 */
	private HashMap componentsMap = null;

	public ComponentTreeModel() {
		root = new DeferredTreeNode("Components");
		root.didExpansion();
		componentsMap = new HashMap();
		
		buildModel();
	}	

	private void buildModel() {	
		try {
			dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities in descriptor files
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			db = dbf.newDocumentBuilder();				
		} catch (ParserConfigurationException pce) {
			String errMsg = "Unable to create document builder";
			Logger.logError("COR0030", errMsg);						
		}
		
		Config cfg = Config.getInstance();
		// The Plugins property of the current ini file names a folder with one subfolder per
		// component and, inside each, one subfolder per version.
		String compLocation = cfg.getCurrentIniFile().getProperty("Plugins").getValue();
		File compFolder = new File(compLocation);
		
		
		if (compFolder.isDirectory()) {
		        File[] components = compFolder.listFiles();
		        
		        for (int i=0; i<components.length; i++) {
		        	// Plain files and empty folders at the component level are skipped, as is any
		        	// version entry with neither descriptor file.
		        	if (components[i].isDirectory() && components[i].listFiles().length > 0) {
		        		File[] versions = components[i].listFiles();
		        		
		        		for(int j=0; j<versions.length; j++) {
		        			String newpath = versions[j].getPath() + File.separator + DJComponentVersion.NEW_DESCRIPTOR_FILE_NAME;
		        			String oldpath = versions[j].getPath()+File.separator + DJComponentVersion.OLD_DESCRIPTOR_FILE_NAME;
		        			
		        			// The new descriptor wins when both exist and is read as a package
		        			// descriptor that may declare several components.
		        			if (new File(newpath).exists()) {
		        				extractComponentAndVersionInfo(new File(newpath), true);
		        			} else if (new File(oldpath).exists()) {
		        				extractComponentAndVersionInfo(new File(oldpath), false);
		        			}
		        		}		        		
		        	}
		        }
		}
		
		// Components enter the tree in HashMap iteration order, which need not match folder order.
		Iterator iterator = componentsMap.values().iterator();
		DJComponent compObj;
		
		while (iterator.hasNext()) {
			compObj = (DJComponent)iterator.next();
			addComponent(compObj);
		}
		// Clearing lets the next refresh group from scratch instead of appending versions to old
		// objects.
		componentsMap.clear();
	}

	// implementation of the TreeModel interface

	/**
	 * Get the child at <code>index</code> in <code>parent</code>'s child array.
	 */
	public Object getChild(Object parent, int index) {
		return ((DeferredTreeNode) parent).getChild(index);
	}

	/**
	 * Get the number of children in <code>parent</code>'s child array.
	 */
	public int getChildCount(Object parent) {
		return ((DeferredTreeNode) parent).getChildCount();
	}
	
	/**
	 * Get the index in <code>parent</code>'s child array of <code>child</code> node
     */
	public int getIndexOfChild(Object parent, Object child) {
		return ((DeferredTreeNode) parent).getIndexOfChild((DeferredTreeNode)child);
	}	

	/**
	 * Get the <code>root</code> of this Tree.
	 */
	public Object getRoot() {
		return root;
	}


	/**
	 * Test whether <code>obj</code> is a leaf. Intermediate nodes should
	 * return false.
	 */
	public boolean isLeaf(Object obj) {
		if (((DeferredTreeNode) obj).hasChildren())
			return false;
		else
			return true;
	}

	public void addComponent(DJComponent component) {
		DeferredTreeNode componentNode = new DeferredTreeNode(component);
		root.addChild(componentNode);

		// Each version goes through addChild, which fires one insertion event per version under
		// the component node's path.
		for (int j = 0; j < component.getChildren().size(); j++) {
			DJComponentVersion compVersion = (DJComponentVersion) component.getChildren().get(j);
			DeferredTreeNode versionNode = new DeferredTreeNode(compVersion);

			addChild(componentNode, versionNode);
		}

		componentNode.didExpansion();
		// The component is then announced at index childCount - 1 of the root, that is, as its
		// last child.
		TreeModelEvent evt = new TreeModelEvent(this,
			root.getPath(),
			new int[] {root.getChildCount() - 1},
			new DeferredTreeNode[] {componentNode});		
		fireTreeNodesInserted(evt);
	}	
	
	/**
	 * Adds nodes only for versions that have none yet; existing nodes are left alone, and a
	 * component with no node is ignored.
	 */
	public void refreshComponent(DJComponent component) {
		DeferredTreeNode compNode = getComponentNode(component);
		
		boolean addedNodes = false;
		Vector indexList = new Vector();
		Vector nodeList = new Vector();
		
		if (compNode != null) {
			for (int i=0; i < component.getChildren().size(); i++) {
				DJComponentVersion compVersion = (DJComponentVersion) component.getChildren().get(i);
				if (compNode.indexOfObject(compVersion) < 0) {
					DeferredTreeNode versionNode = new DeferredTreeNode(compVersion);
					// The node is inserted at i, the version's place in the component's list: with
					// versions [v1, v2, v3] and nodes for v1 and v3, v2 goes in at index 1 and the
					// event lists index 1.
					compNode.addChild(i, versionNode);
					
					indexList.add(new Integer(i));
					nodeList.add(versionNode);
					
					addedNodes = true;
				}
			}
			
			compNode.didExpansion();
		}
		
		// A single batched insertion event is fired, and only if at least one node was added.
		if (addedNodes) {
			int[] intList = new int[indexList.size()];
			for (int i=0; i < indexList.size(); i++) {
				intList[i] = ((Integer)indexList.get(i)).intValue();
			}
			
			TreeModelEvent evt = new TreeModelEvent(this,
				compNode.getPath(),
				intList,
				(DeferredTreeNode[]) nodeList.toArray(new DeferredTreeNode[nodeList.size()]));		
			fireTreeNodesInserted(evt);
		}
	}
		
	/**
	 * Each root child's user object is cast to DJComponent and compared with equals; returns null
	 * when none matches.
	 */
	private DeferredTreeNode getComponentNode(DJComponent comp) {
		DeferredTreeNode[] componentNodes = root.getAllChildren();
		
		for (int i = 0; i < componentNodes.length; i++) {
			DeferredTreeNode componentNode = componentNodes[i];
			
			if (((DJComponent)componentNode.getUserObject()).equals(comp))
				return componentNode;
		}
		
		return null;
	}	
	
	protected void addChild(DeferredTreeNode parent, DeferredTreeNode child) {
		parent.addChild(child);
		TreeModelEvent evt = new TreeModelEvent(this, parent.getPath(),
			new int[] {parent.getChildCount() - 1}, new DeferredTreeNode[] {child});
		fireTreeNodesInserted(evt);
	}

	public void removeChild(DeferredTreeNode parent, DeferredTreeNode child) {
		int index = parent.removeChild(child);
		TreeModelEvent evt = new TreeModelEvent(this, parent.getPath(), new int[] {index},
			new DeferredTreeNode[] {child});	
		fireTreeNodesRemoved(evt);
	}

	/**
	 * The path argument is not read; the whole model is rebuilt from disk.
	 */
	public void refresh(TreePath tp) {
		removeAllChildren(root);
		buildModel();
	}
	
	/**
	 * Adds a listener for the TreeModelEvent posted after the tree changes.
	 */
	public void addTreeModelListener(TreeModelListener l) {
		treeModelListeners.addElement(l);
	}

	/**
	 * Removes a listener previously added with <B>addTreeModelListener()</B>.
	 */
	public void removeTreeModelListener(TreeModelListener l) {
		treeModelListeners.removeElement(l);
	}

	/**
	 * Messaged when the user has altered the value for the item identified by
	 * <I>path</I> to <I>newValue</I>.
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
		int[] childIndex = new int[1];
		DeferredTreeNode[] children = new DeferredTreeNode[1];
		// The event is addressed to the parent's path; a null newValue keeps the user object but
		// still fires a change event.
		DeferredTreeNode node = (DeferredTreeNode) path.getLastPathComponent();
		DeferredTreeNode parent = node.getParent();

		int index = parent.getIndexOfChild(node);

		childIndex[0] = index;
		children[0] = node;

		if (newValue != null) {
			node.setUserObject(newValue);
		}

		TreeModelEvent evt = new TreeModelEvent(this, parent.getPath(), childIndex, children);
		fireTreeNodesChanged(evt);
	}

	protected void fireTreeNodesChanged(TreeModelEvent evt) {
		// The listener count is read once before the loop, in this and the other three fire
		// methods.
		int len = treeModelListeners.size();
		
		for (int i = 0; i < len; i++) {
			((TreeModelListener) treeModelListeners.elementAt(i)).treeNodesChanged(evt);
		}
	}

	protected void fireTreeNodesInserted(TreeModelEvent evt) {
		int len = treeModelListeners.size();

		for (int i = 0; i < len; i++) {
			((TreeModelListener) treeModelListeners.elementAt(i)).treeNodesInserted(evt);
		}
	}

	protected void fireTreeNodesRemoved(TreeModelEvent evt) {
		int len = treeModelListeners.size();

		for (int i = 0; i < len; i++) {
			((TreeModelListener) treeModelListeners.elementAt(i)).treeNodesRemoved(evt);
		}
	}

	protected void fireTreeStructureChanged(TreeModelEvent evt) {
		int len = treeModelListeners.size();
		
		for (int i = 0; i < len; i++)
			((TreeModelListener) treeModelListeners.elementAt(i))
				.treeStructureChanged(evt);
	}

	/**
	 * Returns 0..n-1, for example n = 3 gives {0, 1, 2} and n = 0 an empty array.
	 */
	protected int[] initIndex(int n) {
		int[] childIndex = new int[n];
				
		for (int i = 0; i < n; i++)
			childIndex[i] = i;
			
		return childIndex;
	}
	
	private void removeAllChildren(DeferredTreeNode node) {
		// Indices and children are captured first because after removal the node has nothing left
		// to report.
		int[] indexList = initIndex(node.getChildCount());
		DeferredTreeNode[] childList = node.getAllChildren();
		node.removeAllChildren();
		
		TreeModelEvent evt = new TreeModelEvent(this, node.getPath(), indexList, childList);
		fireTreeNodesRemoved(evt);
	}

	// implementation of the TreeWillExpandListener interface

	public void treeWillCollapse(TreeExpansionEvent e) {
	}

	/**
	 * Expansion is never vetoed.
	 */
	public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {
	}

	/**
	 * Returns null for a null file or a failed parse; parse errors are logged under COR0031 and
	 * read errors under COR0032, each with the file's absolute path.
	 */
	private Document newDocument(File f) {
		Document d = null;

		try {
			if (f != null) {
				d = db.parse(f);
			}				
		} catch (SAXException se) {
			String errMsg = "Unable to create document from file "
				+ f.getAbsolutePath();
			Logger.logError("COR0031", errMsg);			
		} catch (IOException ioe) {
			String errMsg = "Unable to create document from file " + f.getAbsolutePath();
			Logger.logError("COR0032", errMsg);						
		}
		
		return d;
	}	
	

	private void extractComponentAndVersionInfo(File descriptorFile, boolean packageDescriptor) {
		Document descriptorDocument = newDocument(descriptorFile);
		
		if (descriptorDocument == null)
			return;
			
		Element rootE = null;
		if(descriptorDocument.getNodeType() == Node.DOCUMENT_NODE) {		
			rootE = descriptorDocument.getDocumentElement();
		} else if (descriptorDocument.getNodeType() == Node.ELEMENT_NODE) {
			rootE = (Element) descriptorDocument;
		} 
		
		
		if (rootE != null) {
			if (packageDescriptor) {
				// getElementsByTagName finds Component elements at any depth in document order;
				// each becomes a version sharing this file's path and parsed document.
				NodeList compList = rootE.getElementsByTagName("Component");
				
				for (int i=0; i < compList.getLength(); i++) {
					if (compList.item(i) instanceof Element) {
						Element compElement = (Element)compList.item(i);
						
						String compName = compElement.getAttribute("name");
						String version = compElement.getAttribute("version");
						buildComponentTreeModel(compName, version, descriptorFile.getPath(), descriptorDocument, packageDescriptor);						
					}
				}
			} else {
				// An old-style descriptor counts only when its root element is Component, and then
				// it yields exactly one version.
				if (rootE.getNodeName().equals("Component")) {
					String compName = rootE.getAttribute("name");
					String version = rootE.getAttribute("version");
					buildComponentTreeModel(compName, version, descriptorFile.getPath(), descriptorDocument, packageDescriptor);
				}
			}			
		}
	}
	
	private void buildComponentTreeModel(String compName, String version, String descriptorPath, Document descriptorDocument, boolean isPackageDescriptor) {
		DJComponent componentObj = null;
		
		// Descriptors naming the same component, even in different folders, merge into one
		// DJComponent, with versions appended in the order found.
		if (componentsMap.containsKey(compName)) {
			componentObj = (DJComponent) componentsMap.get(compName);
		} else {
			componentObj = new DJComponent(compName);
			componentsMap.put(compName, componentObj);
		}

		DJComponentVersion versionObj = new DJComponentVersion(version, descriptorPath, descriptorDocument, isPackageDescriptor);
		componentObj.addChild(versionObj);
	}
}
