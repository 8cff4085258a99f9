/*
 * Builds a Swing tree model that mirrors a DOM document, and finds tree paths from slash-separated
 * node paths. getTree stores the model in tm and fills it with recursive buildTree calls. The
 * DJDocument is the root, each element gets an "Attributes" group node ahead of its other
 * children, and whitespace-only text is dropped. Clicks go to treeMouseClicked, which passes leaf
 * values, or the root's metadata, to the RepositoryManager. getSelectionPath walks the stored
 * model, so it must run after getTree.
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

/**
 * DocumentTree generates a tree presentation of an xml document DOM.
 */
public class DocumentTree {
	
    private DJDocument doc;
    
    /**
     * Model from the latest getTree call; getSelectionPath reads it, so it stays null until
     * getTree runs.
     */
    private DefaultTreeModel tm;
    
    private RepositoryManager reposMgr; 
  
    /**
     * Matches any non-whitespace character; while it is null, buildTree keeps blank text nodes.
     */
    private RE nonBlankMatcher = null;
    
    /** 
     * Constructor.
     */
    public DocumentTree(DJDocument doc, RepositoryManager reposMgr) {
    	this.doc = doc;
        this.reposMgr = reposMgr;
    }
    
    /**
     * Return a JTree object whose root node is the DJDocument object.
     */
    public JTree getTree() {
    	try {
	        // Built before buildTree runs so the filter is already in place when the recursion
	        // starts.
	        nonBlankMatcher = new RE("\\S");
    	} 
    	catch (RESyntaxException e) {
    		// ignore, won't happen
    	}
        Node docNode = doc.getDocument();
        // The root holds the DJDocument rather than the DOM Document, so the renderer and click
        // handler can tell the root apart with instanceof. The root's children are the
        // document-level nodes, such as the document element.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(doc);
        // Each call replaces tm, so getSelectionPath always searches the most recently built tree.
        tm = new DefaultTreeModel(root);  // model
        buildTree(tm, root, docNode);  // populate the model
        JTree tree = new JTree(tm);  // new view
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
     * Build a tree by adding nodes for elements and their attributes.  
     */	
    private void buildTree(DefaultTreeModel tm,
					DefaultMutableTreeNode root, Node parent) {
    	// process the attributes of this element

    	NamedNodeMap attrList = parent.getAttributes();
    	// DOM returns null attributes for non-element nodes, so the top-level call on the Document
    	// adds no group.
    	if (attrList != null && attrList.getLength() > 0) {
    		DefaultMutableTreeNode attrListTreeNode = 
    				new DefaultMutableTreeNode("Attributes");
    		// The group node's user object is a plain String; getSelectionPath and ElementRenderer
    		// both recognise it that way, so it must stay a String.
    		tm.insertNodeInto(attrListTreeNode, root, tm.getChildCount(root));
    		for (int i=0;i < attrList.getLength(); i++) {
    			Node attr = attrList.item(i);
    			tm.insertNodeInto(new DefaultMutableTreeNode(attr),attrListTreeNode,
    					tm.getChildCount(attrListTreeNode));  			
    		}
    	}
    	
    	// process the child nodes of this element
    	
    	NodeList childList = parent.getChildNodes();
    	for (int i=0;i < childList.getLength(); i++) {
    		Node child = childList.item(i);
    		short nodeType = child.getNodeType();
    		// Whitespace-only text or CDATA, such as indentation between tags, gets no tree node.
    		if ((nodeType == Node.TEXT_NODE || nodeType == Node.CDATA_SECTION_NODE)
    				&& nonBlankMatcher != null 
    				&& !(nonBlankMatcher.match(child.getNodeValue()))) {
    			continue;
    		}
    		DefaultMutableTreeNode childTreeNode = new DefaultMutableTreeNode(child);
    		tm.insertNodeInto(childTreeNode,root,tm.getChildCount(root));
    		// Only elements recurse; text, CDATA and comment nodes become leaves. For example, <a
    		// x="1">hi<b/></a> gives a with children Attributes(x), "hi" and b.
    		if (nodeType == Node.ELEMENT_NODE) {
                buildTree(tm,childTreeNode,child);  // process child node
    		}
    	}
    }
       
    /**
     * Process a mouse click.
     */
    private void treeMouseClicked(MouseEvent evt) {
    	// find the node being clicked
        JTree tree = (JTree)evt.getComponent(); // the tree
        // Reads the current selection rather than the click point; single-selection mode keeps it
        // to at most one path.
        TreePath selectedPath = tree.getSelectionPath();
        if (selectedPath == null) {
        	return;
        }
        DefaultMutableTreeNode selected = 
        				(DefaultMutableTreeNode)selectedPath.getLastPathComponent();
        Object obj = selected.getUserObject();
        if (obj instanceof Node) {
	        short nodeType = ((Node)obj).getNodeType();
	        // Only leaf-like nodes show content; clicks on element nodes and on the "Attributes"
	        // group do nothing.
	        if (nodeType == Node.ATTRIBUTE_NODE ||
	        	nodeType == Node.TEXT_NODE ||
	        	nodeType == Node.CDATA_SECTION_NODE ||
	        	nodeType == Node.COMMENT_NODE) {
	        		// user clicked a terminal node, so display it somewhere.
	                reposMgr.showContent(((Node)obj).getNodeValue());
	        }
        }
        else if (obj instanceof DJDocument) {
        	// user clicked the root node.  Display some metadata.
        	reposMgr.showMetadata((DJDocument)obj);
        }
    } 

    /**
     * Return the path to a node of a tree.
     * @param nodePath string representing path to node that user is looking for.
     */
    public Object[] getSelectionPath(String nodePath){
    	// Returns root-first tree nodes for a path such as "/order/item[2]/@id", which gives root,
    	// order, the second item, Attributes and id.
    	Debug.println("nodePath " + nodePath);
    	DefaultMutableTreeNode curTreeNode = (DefaultMutableTreeNode)tm.getRoot();
    	Debug.println("curNode " + curTreeNode.getUserObject());
    	Vector pathNodes = new Vector();
    	pathNodes.add(curTreeNode);
    	// StringTokenizer skips empty tokens, so a leading or doubled slash adds no step.
    	StringTokenizer tokens = new StringTokenizer(nodePath, "/");
    	while (tokens.hasMoreTokens()) {
    		// 0 or 1 picks the first sibling with the name; n picks the nth.
    		int index = 0;
    		String pathNodeName = tokens.nextToken();
    		Debug.println("next token " + pathNodeName);
    		boolean isAttribute = false;
            if (pathNodeName.charAt(0) == '@') {
            	// attribute
            	pathNodeName = pathNodeName.substring(1);
            	isAttribute = true;
            }
            else {
            	int openBracket;
            	// "item[2]" becomes name "item" and index 2. If the bracket text does not parse,
            	// index stays 0, which still selects the first match.
            	if ((openBracket = pathNodeName.indexOf('[')) >= 0) {
            		int closeBracket = pathNodeName.indexOf(']');
            		try {
	            		index = 
	            			Integer.parseInt(pathNodeName.substring(openBracket+1,closeBracket));
            		}
            		catch (Exception e) {
            		}
            		pathNodeName = pathNodeName.substring(0,openBracket);
            	}
            }        		



    		int childCount = tm.getChildCount(curTreeNode);
    		Debug.println("childCount " + childCount);
    		// Attribute steps leave curTreeNode unchanged, so they only make sense as the last
    		// step.
    		if (isAttribute) {
	    		// search the children for "Attributes"
    			for (int i=0;i < childCount; i++) {  			
					DefaultMutableTreeNode childTreeNode = 
							(DefaultMutableTreeNode)tm.getChild(curTreeNode,i);
					Object child = childTreeNode.getUserObject();
					Debug.println("attr child " + child);
					if (child instanceof String && child.toString().equals("Attributes")) {
	    				int attrCount = tm.getChildCount(childTreeNode);
	    				for (int j=0; j<attrCount; j++) {
	    					DefaultMutableTreeNode attrTreeNode = 
	    								(DefaultMutableTreeNode)tm.getChild(childTreeNode,j);
	    					Node attr = (Node)attrTreeNode.getUserObject();
							if (attr.getNodeName().equals(pathNodeName)) {
								// Both the group node and the attribute are added, so the result
								// is a full tree path.
								pathNodes.add(childTreeNode);
								pathNodes.add(attrTreeNode);
							    break;
				        	}
	    				}
	    				break;
	    			}
    			}
    		}
    		else {
    			// search the elements
				for (int i=0;i < childCount; i++) {
					DefaultMutableTreeNode childTreeNode = 
							(DefaultMutableTreeNode)tm.getChild(curTreeNode,i);
					Object child = childTreeNode.getUserObject();
   					Debug.println("element child " + child);
   					if (child instanceof Node) {
   						if (((Node)child).getNodeName().equals(pathNodeName)) {
   							// Each earlier same-named sibling lowers index by one. With "[2]" the
   							// first match drops index to 1 and the second match is accepted.
   							if (index <= 1) {
						    	pathNodes.add(childTreeNode);
						    	// A step is matched against children of curTreeNode; if no child
						    	// matches, nothing is added and the next step searches the same
						    	// node.
						    	if (tokens.hasMoreElements()) {
						    		// prepare for next token
						    		curTreeNode = childTreeNode;
   					            	Debug.println("curNode " + curTreeNode.getUserObject());
						    		break;
						    	}
						    	// search for a terminal node
						    	int j = 0;
						    	int textCount = tm.getChildCount(childTreeNode);
						    	DefaultMutableTreeNode textTreeNode = null;
						    	Object textNode = null;
						    	// On the last step, the first child holding a DOM node is
						    	// appended, usually its text. The "Attributes" String is skipped,
						    	// so "/a/b" ends with b's first such child.
						    	while (j < textCount && !(textNode instanceof Node)) {
						    		textTreeNode = 
						    				(DefaultMutableTreeNode)tm.getChild(childTreeNode,j);
						    		textNode = textTreeNode.getUserObject();
						    		j++;
						    	}
						    	
						    	if (textNode instanceof Node) {
						    		pathNodes.add(textTreeNode);
						    	}
       							break;
						    }
						    else {
						    	// skip earlier siblings with the same name
						    	index--;
						    }
       					}
       				}
       			}
       		}
       	}
    return pathNodes.toArray();
    }
}
