/*
 * Chooses each repository tree row's icon, and sometimes its text and font, from the node's depth
 * and user object. DJComponent and DJComponentVersion objects are checked first, then the root,
 * workspace and repository levels. Deeper rows get document icons through IconMapper, with bold
 * text for documents marked as impacted.
 */
package com.privovia.repository.manager;

import com.privovia.repository.core.DJCollection;
import com.privovia.repository.core.DJDocument;
import com.privovia.repository.core.DJProcessDocument;
import com.privovia.repository.core.Debug;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer that finds a small icon corresponding to each node's user object.
 */
class IconRenderer extends DefaultTreeCellRenderer {

    private static final int LEVEL_ROOT = 0;
    private static final int LEVEL_WORKSPACE = 1;
    private static final int LEVEL_REPOSITORY = 2;
    private static final int LEVEL_DOCUMENT_TYPE = 3;
    private static final int LEVEL_DOCUMENT_MIN = 3;
    
    Font normalFont;
    Font impactFont;
    IconMapper iconMapper = null;

    public IconRenderer() {
    	iconMapper = new IconMapper();
        normalFont = MetalLookAndFeel.getUserTextFont();
        impactFont = normalFont.deriveFont(Font.BOLD);
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean sel, boolean expanded, boolean leaf, int row, 
            boolean hasFocus) {

        super.getTreeCellRendererComponent(tree, value, sel, 
                        expanded, leaf, row, hasFocus);
        // The one renderer component serves every row, so each row starts in the normal font.
        setFont(normalFont);

        // Assumes every node in the tree is a DeferredTreeNode; any other node type fails this
        // cast.
        int level = ((DeferredTreeNode)value).getLevel();

        Object obj = ((DeferredTreeNode)value).getUserObject();
        
        Debug.println("renderer for: " + obj.toString() + " row " + row + " level " + level);

        // These type checks come before the level checks, so components and versions get their
        // icons at any depth.
        if (obj instanceof DJComponent) {
            setIcon(iconMapper.getComponentIcon());
        }
        else if (obj instanceof DJComponentVersion) {
            setIcon(iconMapper.getComponentVersionIcon());
        }        
        else if (level == LEVEL_ROOT) {
            setIcon(iconMapper.getRootIcon());
        }
        else if (level == LEVEL_WORKSPACE) {
            setIcon(iconMapper.getWorkspaceIcon());
        }
        else if (level == LEVEL_REPOSITORY) {
            setIcon(iconMapper.getRootCollectionIcon());

            // A root collection shows its repository name instead of the default text.
            if (obj instanceof DJCollection) {
                if (((DJCollection)obj).isRoot()) {
                    setText(((DJCollection)obj)
                            .getRepositoryName());
                    }
            }
        }
        else {
             // Rows whose String value is empty are drawn with no icon.
             if (obj instanceof String && "".equals(value.toString())) {
                setIcon(null);
             }
             else if (obj instanceof DJDocument) {
                // Impacted documents are bold; every other row keeps the normal font set above,
                // because one renderer component is reused for every row.
                if (((DJDocument)obj).containsStatus("impact")) {
                    setFont(impactFont);
                }
                else {
                    setFont(normalFont);
                }
                String docType = ((DJDocument)obj).getType();
                String ext = ((DJDocument)obj).getExtension();
                setIcon(iconMapper.getIconForType(docType,ext));
                Debug.println("docType : " + docType + " " + tree.getPathForRow(row-1));
                // A process nested under another process document is shown with the subprocess
                // icon.
                if (docType.equals("Process")) {
                    DeferredTreeNode parent = ((DeferredTreeNode)value).getParent();
                    if (parent != null) {
                        Object parentObj = parent.getUserObject();
                        if (parentObj != null && parentObj instanceof DJProcessDocument) {
                            setIcon(iconMapper.getIconForType("Subprocess",ext));
                        }
                    }
                }
             }	   
        }
            
        return this;
    }
    
}
