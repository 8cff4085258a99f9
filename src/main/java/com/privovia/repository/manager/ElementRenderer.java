/*
 * Supplies the icon and label for each row of the tree DocumentTree builds, based on the row's
 * user object: the DJDocument root, the "Attributes" group string, or a DOM node by its node type.
 * Icons are loaded once in the constructor and reused for every row.
 */
package com.privovia.repository.manager;

import com.privovia.repository.core.DJDocument;

import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;

/**
 * ElementRenderer renders the presentation of nodes in an XML DOM tree.
 */
public class ElementRenderer extends DefaultTreeCellRenderer {
    final static int maxStringLen = 50;
    
    ImageIcon rootElementIcon;
    ImageIcon commentIcon;
    ImageIcon elementIcon;
    ImageIcon textIcon;
    ImageIcon cdataIcon; 
    ImageIcon attributesIcon; 
    ImageIcon attributeIcon;

    Font normalFont;
    Font matchFont;

    /** 
     * Constructor: preload xml node icons. 
     */
    public ElementRenderer() {
    	// JarImageIcon.loadImage returns null when a resource fails to load, and setIcon(null)
    	// then shows no icon for that kind of row.
    	Class cls = getClass();
        rootElementIcon = JarImageIcon.loadImage(cls, "/xmlImages/xmlObject.gif");
        commentIcon = JarImageIcon.loadImage(cls, "/xmlImages/commentNode.gif");
        elementIcon = JarImageIcon.loadImage(cls, "/xmlImages/elementNode.gif");
        textIcon = JarImageIcon.loadImage(cls,  "/xmlImages/textNode.gif");
        cdataIcon = JarImageIcon.loadImage(cls, "/xmlImages/cdataSectionNode.gif");
        attributesIcon = JarImageIcon.loadImage(cls, "/xmlImages/elementAttributesNode.gif");
        attributeIcon = JarImageIcon.loadImage(cls, "/xmlImages/attributeNode.gif");
        
        normalFont = MetalLookAndFeel.getUserTextFont();
        matchFont = normalFont.deriveFont(Font.BOLD);
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean sel, boolean expanded, boolean leaf, int row, 
            boolean hasFocus) {
        // The superclass sets selection colours and a default text, the user object's toString;
        // the branches below only override icon and text.
        super.getTreeCellRendererComponent(tree, value, sel, 
        								expanded, leaf, row, hasFocus);
        Object obj = ((DefaultMutableTreeNode)value).getUserObject();
        if (obj instanceof DJDocument) {
        	setIcon(rootElementIcon);
        	setText(((DJDocument)obj).getPathName());
        }
        else if (obj instanceof String) {
        	// Only the "Attributes" group node holds a String, and its text stays as set by the
        	// superclass.
        	setIcon(attributesIcon);
        }
        else if (obj instanceof Node) {
        	Node node = (Node)obj;
        	short nodeType = node.getNodeType();
        	switch (nodeType) {
	        	case Node.ELEMENT_NODE :
	                setText(node.getNodeName());
	                setIcon(elementIcon);
	                break;
	        	case Node.TEXT_NODE :
	                setText(getLabel(node));
	                setIcon(textIcon);
	                break;
	        	case Node.CDATA_SECTION_NODE :
	                setText(getLabel(node));
	                setIcon(cdataIcon);
	                break;
	        	case Node.ATTRIBUTE_NODE :
	        		// attribute node: item is: <attribute-name> " = " <value> 
	        		setText(((Attr)node).getName() + " = " + ((Attr)node).getValue());
	        		setIcon(attributeIcon);
	        		break;
	        	case Node.COMMENT_NODE :
	        		setText(getLabel(node));
	        		setIcon(commentIcon);
	        		break;
	        	// The document node keeps the superclass text; other node types keep both the
	        	// default text and the default icon.
	        	case Node.DOCUMENT_NODE:
	        		setIcon(rootElementIcon);
	        		break;
    	    }        	
        }
        return this;
    }

    /**
     * Shorten long node values for display.
     */
    private String getLabel(Node node) {
    	String label = node.getNodeValue();
    	if (label.length() > maxStringLen) {
    		label = label.substring(0,maxStringLen) + " ...";
    	}
    	return label;
    }
}
