/*
 * Shows one component version's descriptor XML as a Swing tree and maps slash-separated paths onto
 * its nodes. getTree copies the DOM into a fresh DefaultTreeModel rooted at the version object,
 * puts each element's attributes under an "Attributes" folder node and drops whitespace-only text.
 * getSelectionPath walks that same model, so getTree must run first to set treeModel. Clicks send
 * node text to showContent and DJDocument items to showMetadata.
 */
package com.privovia.repository.manager;

import com.privovia.repository.core.DJDocument;
import com.privovia.repository.core.Debug;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ComponentTree {
	private DJComponentVersion versionObj;	
	private DefaultTreeModel treeModel;
	private RepositoryManager reposMgr; 
	/**
	 * Compiled in getTree; while it is null, buildTree keeps every text and CDATA node.
	 */
	private RE filter = null;
	
	public ComponentTree(DJComponentVersion versionObj, RepositoryManager reposMgr) {
		this.versionObj = versionObj;
		this.reposMgr = reposMgr;
	}
		
	public JTree getTree() {
		try {
			// "\\S" matches any single non-whitespace character, so a text node fails only when it
			// is empty or all whitespace, such as the newline and tabs between two tags.
			filter = new RE("\\S");
		} catch (RESyntaxException e) {}	

	    Node rootNode = versionObj.getDescriptorDocument();
		// create root
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(versionObj);
		// Each call builds a new model and replaces this field, so getSelectionPath searches the
		// tree from the latest getTree call.
		treeModel = new DefaultTreeModel(root);
		buildTree(treeModel, root, rootNode);
	 
		// create tree
		JTree tree = new JTree(treeModel);		

		// set selection model
		ElementRenderer renderer = new ElementRenderer();
		tree.getSelectionModel().setSelectionMode(
			TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setShowsRootHandles(true);
		tree.setExpandsSelectedPaths(true);
		tree.setScrollsOnExpand(true);
		tree.setCellRenderer(renderer);
		tree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				treeMouseClicked(evt);
			}
		});
		
		return tree;
	}	
	
	/**
	 * Builds tree
	 */
	private void buildTree(DefaultTreeModel treeModel, DefaultMutableTreeNode root, Node node) {
	
		// first create the attribute list for this element
		NamedNodeMap attrList = node.getAttributes();
		// The folder is made only when the node has at least one attribute, and it is inserted
		// before any child, so it is always the first child; getSelectionPath finds it by its
		// "Attributes" label.
		if (attrList != null && attrList.getLength() > 0) {
			DefaultMutableTreeNode attrListTreeNode = new DefaultMutableTreeNode("Attributes");
			treeModel.insertNodeInto(attrListTreeNode, root, treeModel.getChildCount(root));
			for (int i = 0; i < attrList.getLength(); i++) {
				Node attr = attrList.item(i);
				treeModel.insertNodeInto(new DefaultMutableTreeNode(attr), attrListTreeNode,
					treeModel.getChildCount(attrListTreeNode));
			}
		}
					
		NodeList childList = node.getChildNodes();
		for (int i = 0; i < childList.getLength(); i++) {			
			Node child = childList.item(i);			
			// Comments and other non-text kinds are always kept; only text and CDATA children are
			// tested against the filter.
			short nodeType = child.getNodeType();
			
			// assuming child not null
			
			// don't add whitespace-only text nodes
			if ((nodeType == Node.TEXT_NODE || nodeType == Node.CDATA_SECTION_NODE)
				&& filter != null && !filter.match(child.getNodeValue())) 
				continue;
				
			// Only element children recurse, so text, CDATA and comment nodes stay leaves.
			DefaultMutableTreeNode childTreeNode = new DefaultMutableTreeNode(child);
			treeModel.insertNodeInto(childTreeNode, root,
				treeModel.getChildCount(root));

			// build tree for element child
			if (nodeType == Node.ELEMENT_NODE) 
				buildTree(treeModel, childTreeNode, child);
		}
	}
	
	private void treeMouseClicked(MouseEvent evt) {
		JTree tree = (JTree) evt.getComponent();
		TreePath tp = tree.getSelectionPath();
		if (tp == null) return;
		DefaultMutableTreeNode n = (DefaultMutableTreeNode) tp.getLastPathComponent();
		Object obj = n.getUserObject();

		if (obj instanceof Node) {
			// user clicked on one of the descriptor nodes
			short nodeType = ((Node)obj).getNodeType();
			// Only these node kinds carry a text value; clicks on elements or on the Attributes
			// folder show nothing.
			if (nodeType == Node.ATTRIBUTE_NODE || nodeType == Node.TEXT_NODE
				|| nodeType == Node.CDATA_SECTION_NODE || nodeType == Node.COMMENT_NODE) {
				reposMgr.showContent(((Node)obj).getNodeValue());
			} 
		} else if (obj instanceof DJDocument) {
			// user clicked on a document item
			reposMgr.showMetadata((DJDocument)obj);
		}
	}

	public Object[] getSelectionPath(String nodePath) {
		Debug.println("nodePath " + nodePath);
		
		DefaultMutableTreeNode curTreeNode =
			(DefaultMutableTreeNode) treeModel.getRoot();
		Debug.println("curNode " + curTreeNode.getUserObject());

		Vector pathNodes = new Vector();

		pathNodes.add(curTreeNode);
		StringTokenizer tokenizer = new StringTokenizer(nodePath, "/");
		while (tokenizer.hasMoreTokens()) {
			String pathNodeName = tokenizer.nextToken();

			Debug.println("next token " + pathNodeName);

			boolean isAttribute = false;
			int openBracket, closeBracket;
			int index = 0;

			// An @ token adds the Attributes folder and the matching attribute node but leaves
			// curTreeNode unchanged.
			if (pathNodeName.charAt(0) == '@') {	
				pathNodeName = pathNodeName.substring(1);
				isAttribute = true;
			} else if ((openBracket = pathNodeName.indexOf('[')) >= 0) {
				closeBracket = pathNodeName.indexOf(']');
				try {
					// The index is 1-based, so "Item[2]" gives 2; text that does not parse leaves
					// index at 0, which selects the first match.
					index = Integer.parseInt(pathNodeName.substring(openBracket + 1, closeBracket));
				} catch (Exception e) {}
				pathNodeName = pathNodeName.substring(0, openBracket);
			}
			
			// get element or attribute	
			int childCount = treeModel.getChildCount(curTreeNode);
			Debug.println("childCount " + childCount);
			
			if (isAttribute) {
				// search attribute node named pathNodeName
				for (int i = 0; i < childCount; i++) {
					DefaultMutableTreeNode childTreeNode =
						(DefaultMutableTreeNode) treeModel.getChild(curTreeNode,	i);					
					Object child = childTreeNode.getUserObject();
					Debug.println("attr child " + child);
					// Only the first Attributes folder is searched; if no attribute matches, this
					// token adds nothing.
					if (child instanceof String && child.toString().equals("Attributes")) {
						// search current node's children for attribute named pathNodeName
						int attrCount = treeModel.getChildCount(childTreeNode);					
						
						for (int j = 0; j < attrCount; j++)	{
							DefaultMutableTreeNode attrTreeNode =
								(DefaultMutableTreeNode) treeModel.getChild(childTreeNode, j);
							
							Node attr = (Node) attrTreeNode.getUserObject();
							if (attr.getNodeName().equals(pathNodeName)) {
								pathNodes.add(childTreeNode);
								pathNodes.add(attrTreeNode);
								break;
							}
						}
						break;				
					}
				}
			} else {
				// search current node's children for element named pathNodeName
				for (int i = 0; i < childCount; i++) {
					DefaultMutableTreeNode childTreeNode =
						(DefaultMutableTreeNode) treeModel.getChild(curTreeNode,	i);					
					Object child = childTreeNode.getUserObject();
					Debug.println("element child " + child);
					
					if (!(child instanceof Node))
						continue;

					if (((Node)child).getNodeName().equals(pathNodeName)) {
						// Counts matches down: with index 3 the first two Item matches lower it to
						// 1 and the third is taken.
						if (index > 1) {
							index--;
						} else {
							pathNodes.add(childTreeNode);
							// With tokens left the search descends; if no child matches,
							// curTreeNode stays put and the next token is looked up under the same
							// node.
							if (tokenizer.hasMoreElements()) {
								curTreeNode = childTreeNode;
								Debug.println("curNode " + curTreeNode.getUserObject());
								break;
							} else {
								// in the case of a leaf add the text node to pathNodes
								int j = 0;
								DefaultMutableTreeNode textTreeNode;
								Object textNode;						
								// On the last step this scans for the first child whose user
								// object is a DOM node, skipping the String-labelled Attributes
								// folder, so for <a x="1">hi</a> the text node "hi" is appended;
								// an element with no such child adds nothing more.
								do {
									textTreeNode = j < treeModel.getChildCount(childTreeNode)
										? (DefaultMutableTreeNode) treeModel.getChild(childTreeNode, j) : null;
									textNode = textTreeNode != null ? textTreeNode.getUserObject() : null;
									j++;
								} while (textTreeNode != null && !(textNode instanceof Node));
								if (textTreeNode != null)
									pathNodes.add(textTreeNode);
								break;
							}
						}
					} 	
				}
			}
		}

		return pathNodes.toArray();
	}	
}
