package com.privovia.repository.manager;

import com.privovia.repository.core.Constants;
import com.privovia.repository.core.DJCollection;
import com.privovia.repository.core.DJContentList;
import com.privovia.repository.core.DJDocument;
import com.privovia.repository.core.DJDocumentFactory;
import com.privovia.repository.core.DJWorkspace;
import com.privovia.repository.core.DJWorkspaces;
import com.privovia.repository.core.DocumentCache;
import com.privovia.repository.core.FormattedMetadata;
import com.privovia.repository.core.RepositoryManagerException;
import com.privovia.repository.core.RootCollectionModel;
import com.privovia.repository.core.SearchOptions;
import com.privovia.repository.core.SearchPattern;
import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import javax.help.HelpBroker;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;

public class RepositoryManager extends javax.swing.JFrame {

    private SearchOptions searchOptions = null;
    private DJDocument currentDoc = null;
    private JTable rsltTable = null;
    private JTable impactTable = null;
    private JTable packageTable = null;
    private DocumentTree xmlDocTree = null;
    private ComponentTree xmlCompTree = null;
    private JTree docTypeTree = null;
    private JTree collectionTree = null;
    private JTree xmlTree = null;
    private JTextArea textTree = null;
    private RootCollectionModel rootCollectionModel = null;
    private String[] workspaceList = null;
    private DJWorkspaces workspaces = null;
    // column header panels
    private ScrollColumnHeader collectionHeader = null;
    private ScrollColumnHeader documentTypeHeader = null;
    private ScrollColumnHeader componentsHeader = null;
    private ScrollColumnHeader documentHeader = null;
    private ScrollColumnHeader detailHeader = null;
    private ScrollColumnHeader attributeHeader = null;
    private ScrollColumnHeader impactHeader = null;
    private Object detailObject = null;
    private HelpBroker hb = null;

    private javax.swing.JPanel blankPanel;
    private javax.swing.JButton clearButton;
    private javax.swing.JRadioButtonMenuItem collectionViewMenuItem;
    private javax.swing.JTextArea contentTextArea;
    private javax.swing.JPanel countPanel;
    private javax.swing.JRadioButtonMenuItem docTypeViewMenuItem;
    private javax.swing.JMenu editMenu;
    private javax.swing.JMenuItem exportMenuItem;
    private javax.swing.JButton findFirstButton;
    private javax.swing.JTabbedPane functionTabbedPane;
    private javax.swing.JEditorPane htmlPane;
    private javax.swing.JScrollPane htmlScrollPane;
    private javax.swing.JScrollPane impactAnalysisScrollPane;
    private javax.swing.JButton impactButton;
    private javax.swing.JLabel impactCountLabel;
    private javax.swing.JMenuItem importMenuItem;
    private javax.swing.JLabel matchCountLabel;
    private javax.swing.JMenuItem openWorkspaceMenuItem;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JCheckBox regexpCheckBox;
    private javax.swing.JTextField replaceTextField;
    private javax.swing.JMenuItem reportsMenuItem;
    private javax.swing.JComboBox repositoryComboBox;
    private javax.swing.JPanel resultPanel;
    private javax.swing.JButton searchButton;
    private javax.swing.JScrollPane searchResultScrollPane;
    private javax.swing.JTabbedPane searchTabbedPane;
    private javax.swing.JButton viewButton;
    private javax.swing.JScrollPane xmlScrollPane;
    // End of variables declaration//GEN-END:variables

    private void displaySearchResults(DJContentList cl) {
        // Update the match count
        StringBuffer buf = new StringBuffer();
        // Only the document count is pluralized. For example, 5 matches in 2 documents gives "5
        // matches in 2 documents", and 1 document gives "document".
        buf.append(cl.getMatchCount()).append(" matches in ");
        buf.append(cl.length()).append(" document");
        if (cl.length() != 1) {
            buf.append("s");
        }
        matchCountLabel.setText(buf.toString());
        // Set the content for the result table
        ResultTableModel model;
        // The table is built once, on the first search, and then reused. Later calls only replace
        // the content, so the mouse listener and cache registration are never added twice.
        if (rsltTable == null) {
            model = new ResultTableModel();
            // The model is registered with DocumentCache only once, when the table is built, and
            // keeps the index that the registration returns.
            model.setCacheIndex(DocumentCache.registerListener(model));
            rsltTable = new JTable(model);
            hb.enableHelp(rsltTable, "rm_search_panel_search_results", null);
            rsltTable.getTableHeader().setReorderingAllowed(false);
            rsltTable.setDefaultRenderer(DJDocument.class, 
                new DJDocumentRenderer());
            rsltTable.setShowHorizontalLines(false);
            rsltTable.setShowVerticalLines(false);
            // Once the columns exist, automatic column creation is turned off so that a structure
            // change from setContent does not rebuild the columns and drop the widths set below.
            rsltTable.setAutoCreateColumnsFromModel(false);
            TableColumn tc = rsltTable.getColumnModel().getColumn(0);
            // The first column is capped at 25 pixels.
            tc.setMaxWidth(25);
            tc = rsltTable.getColumnModel().getColumn(1);
            tc.setPreferredWidth(200);
            tc = rsltTable.getColumnModel().getColumn(2);
            tc.setPreferredWidth(15);
            searchResultScrollPane.setViewportView(rsltTable);
            rsltTable.addMouseListener(new MouseAdapter() {
                public void mouseClicked(java.awt.event.MouseEvent evt) {
                    rsltTableMouseClicked(evt);
                }
                public void mouseReleased(java.awt.event.MouseEvent evt) {
                    rsltTableMouseReleased(evt);
                }        
            });
        } else {
            model = (ResultTableModel) rsltTable.getModel();
        }
        model.setContent(cl);
        // Empty results never enable the buttons, and this method never disables them.
        if (cl.length() > 0) {
            impactButton.setEnabled(true);
            viewButton.setEnabled(true);
        }
    }
        
    private void rsltTableMouseClicked(java.awt.event.MouseEvent evt) {
        int selRow = rsltTable.getSelectedRow();
        // A click that leaves no row selected changes nothing.
        if (selRow < 0) {
            return;
        }
        // Column 1 holds the DJDocument. getValueAt takes a view column, and column reordering is
        // turned off, so view column 1 stays model column 1 and this cast holds.
        currentDoc = (DJDocument)rsltTable.getValueAt(selRow, 1);
        CardLayout cardLayout = (CardLayout)resultPanel.getLayout();
        if (currentDoc.isXmlDocument()) {
            xmlDocTree = new DocumentTree(currentDoc, this);
            xmlTree = xmlDocTree.getTree();
            hb.enableHelp(xmlTree, "rm_browsing_collections", null);
            xmlScrollPane.setViewportView(xmlTree);
        } else {
            textTree = new JTextArea(currentDoc.getContent());
            hb.enableHelp(textTree, "rm_browsing_collections", null);
            textTree.setMargin(new Insets(10, 10, 10, 10));
            xmlScrollPane.setViewportView(textTree);
        }
        // Runs the find-first handler as if the button had been pressed. It must come after the
        // viewport holds the new document's view.
        findFirstButtonActionPerformed(new ActionEvent(findFirstButton, 0, ""));
        replaceTextField.setText("");
        // Replacement is offered only for documents that are not read-only. The field is cleared
        // on every selection.
        if (currentDoc.isReadOnly()) {
            replaceTextField.setEnabled(false);
        } else {
            replaceTextField.setEnabled(true);
        }
        cardLayout.show(resultPanel, "findFirst");
    }

    /**
     * Unlike a click in the search results, this shows the metadata card with the relationships
     * header and the document's formatted impact.
     */
    private void impactTableMouseClicked(java.awt.event.MouseEvent evt) {
        int selRow = impactTable.getSelectedRow();
        if (selRow < 0) {
            return;
        }
        currentDoc = (DJDocument)impactTable.getValueAt(selRow, 1);
        CardLayout cardLayout = (CardLayout)resultPanel.getLayout();
        if (currentDoc.isXmlDocument()) {
            // show the document tree in the xmlScrollPane
            xmlDocTree = new DocumentTree(currentDoc, this);
            xmlTree = xmlDocTree.getTree();
            hb.enableHelp(xmlTree, "rm_browsing_collections", null);
            xmlScrollPane.setViewportView(xmlTree);
        } else {
            textTree = new JTextArea(currentDoc.getContent());
            hb.enableHelp(textTree, "rm_browsing_collections", null);
            textTree.setMargin(new Insets(10, 10, 10, 10));
            xmlScrollPane.setViewportView(textTree);
        }
        // set the content of the htmlScrollPane to the rendered impact view
        htmlScrollPane.setColumnHeaderView(impactHeader);
        htmlPane.setText(currentDoc.getFormattedImpact());
        // The card switch comes last, after both panes hold the new document.
        cardLayout.show(resultPanel, "metadata");
    }

    public static void main(String[] args) {
        getInstance().show();
    }

    private void openApplication(DJDocument d) {
        try {
            ApplicationLauncher.open(d);
        } catch (RepositoryManagerException e) {
            javax.swing.JOptionPane.showMessageDialog(null,
                "Unable to open document.", "Error Opening Document",
                javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }
    
    private void initWorkspace(String wn) {
        // A null name, for example from a cancelled choice, is ignored.
        if (wn == null) {
            return;
        }
        try {
            DJWorkspace ws = workspaces.getWorkspace(wn);
            // Display error messages if we have them
            if (ws.errorCount() > 0) {
                StringBuffer buf = new StringBuffer();
                for (int i = 0; i < ws.errorCount(); i++) {
                    // Each error goes on its own line of the dialog.
                    buf.append(ws.getErrorMsg(i)).append("\n");                 
                }
                javax.swing.JOptionPane.showMessageDialog(null,
                    buf, "Error Opening Repository", javax.swing.JOptionPane.ERROR_MESSAGE);
            }
            // Now add the workspace to the trees and the root collection model
            if (ws.repositoryCount() > 0) {
                // add the workspace to the collectionTreeModel
                CollectionTreeModel treeModel = 
                    (CollectionTreeModel) collectionTree.getModel();
                treeModel.addWorkspace(ws);
                collectionTree.setRootVisible(true);
                  // The new workspace is taken to be the root's last child, so this is right only
                  // if addWorkspace appends rather than inserts; otherwise another workspace's
                  // node gets expanded.
                  DeferredTreeNode rootNode = (DeferredTreeNode) treeModel.getRoot();
                DeferredTreeNode lastWsNode = 
                    rootNode.getChild(rootNode.getChildCount() - 1);
                collectionTree.expandPath(new TreePath(lastWsNode.getPath()));
                // add the workspace to the docTypeTreeModel
                treeModel = (CollectionTreeModel) docTypeTree.getModel();
                treeModel.addWorkspace(ws);
                docTypeTree.setRootVisible(true);
                rootNode = (DeferredTreeNode) treeModel.getRoot();
                lastWsNode = rootNode.getChild(rootNode.getChildCount() - 1);
                docTypeTree.expandPath(new TreePath(lastWsNode.getPath()));
                // now add the root collections
                for (int i = 0; i < ws.repositoryCount(); i++) {
                    DJCollection rootCol = ws.getRootCollection(i);
                    // Null root collections are skipped, not added to the combo box model.
                    if (rootCol != null) {
                        rootCollectionModel.addRootCollection(rootCol);
                    }
                }
            }
            // enable the menu items
            enableMenus();
            // Remove the element from the workspaceList
            workspaceList = removeEntry(workspaceList, wn);
            if (workspaceList.length < 1) {
                openWorkspaceMenuItem.setEnabled(false);
            }
            // refresh the repository combo box
            repositoryComboBox.setModel(rootCollectionModel);
        } catch (RepositoryManagerException e) {
            javax.swing.JOptionPane.showMessageDialog(null,
                "Cannot open workspace " + wn + ". Review the error log for details.", 
                "Cannot Open Workspace", javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Mirrors disableMenus, so an item added to one should be added to the other.
     */
    private void enableMenus() {
        editMenu.setEnabled(true);
        collectionViewMenuItem.setEnabled(true);
        docTypeViewMenuItem.setEnabled(true);
        reportsMenuItem.setEnabled(true);
        importMenuItem.setEnabled(true);
        exportMenuItem.setEnabled(true);
        functionTabbedPane.setEnabled(true);
    }

    private void disableMenus() {
        editMenu.setEnabled(false);
        collectionViewMenuItem.setEnabled(false);
        docTypeViewMenuItem.setEnabled(false);
        reportsMenuItem.setEnabled(false);
        importMenuItem.setEnabled(false);
        exportMenuItem.setEnabled(false);
        functionTabbedPane.setEnabled(false);
    }

    private void displayImpactResults(DJContentList cl) {
        ImpactTableModel model;
        if (impactTable == null) {
            model = new ImpactTableModel();
            impactTable = new JTable(model);
            hb.enableHelp(impactTable, "rm_search_panel_impact_analysis", null);
            impactTable.getTableHeader().setReorderingAllowed(false);
            impactTable.setDefaultRenderer(DJDocument.class, 
                new ImpactDocumentRenderer());
            impactTable.setShowHorizontalLines(false);
            impactTable.setShowVerticalLines(false);
            impactTable.setAutoCreateColumnsFromModel(false);
            // The impact table has four columns. Columns 2 and 3 get the same small width.
            TableColumn tc = impactTable.getColumnModel().getColumn(0);
            tc.setMaxWidth(25);
            tc = impactTable.getColumnModel().getColumn(1);
            tc.setPreferredWidth(200);
            tc = impactTable.getColumnModel().getColumn(2);
            tc.setPreferredWidth(15);      
            tc = impactTable.getColumnModel().getColumn(3);
            tc.setPreferredWidth(15);      
            impactAnalysisScrollPane.setViewportView(impactTable);
            impactTable.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(java.awt.event.MouseEvent evt) {
                        impactTableMouseClicked(evt);
                    }
                    public void mouseReleased(java.awt.event.MouseEvent evt) {
                        impactTableMouseReleased(evt);
                    }        
             });
        } else {
            model = (ImpactTableModel) impactTable.getModel();
        }
        model.setContent(cl);
        // Figure out how many impacted documents there are and set the count
        int impactCount = 0;
        int len = cl.length();
        for (int i = 0; i < len; i++) {
            DJDocument doc = cl.get(i);
            if (doc.containsStatus("impact")) {
                impactCount++;
            }
        }
        // Switch to the impact tab and enable it
        searchTabbedPane.setEnabledAt(1, true);
        searchTabbedPane.setSelectedIndex(1);
        // Update the impact count
        StringBuffer buf = new StringBuffer();
        buf.append(impactCount).append(" impacted document");
        if (impactCount != 1) {
            buf.append("s");
        }
        impactCountLabel.setText(buf.toString());
        CardLayout cardLayout = (CardLayout)countPanel.getLayout();
        cardLayout.show(countPanel, "impactCount");
    }

    /**
     * Returns the same array when str is absent. Otherwise it returns a new array without the
     * first match, so only one copy is removed. For example, removing "b" from {"a","b","c"} gives
     * {"a","c"}. equals is called on the list entries, so a null entry throws.
     */
    private String[] removeEntry(String[] list, String str) {
        int len = list.length;
        int iMatch;
        for (iMatch = 0; iMatch < len; iMatch++) {
            if (list[iMatch].equals(str)) break;
        }
        if (iMatch >= len) {
            return list;
        }
        String[] newList = new String[len - 1];
        int j = 0;
        for (int i = 0; i < len; i++) {
            if (i != iMatch) {
                newList[j] = list[i];
                j++;
            }
        }
        return newList;
    }

    /**
     * Always returns a new array one longer, with str last.
     */
    private String[] addEntry(String[] list, String str) {
        int len = list.length;
        String[] newList = new String[len + 1];
        System.arraycopy(list, 0, newList, 0, len);
        newList[len] = str;
        return newList;
    }
    
    public DJDocument getCurrentDoc() {
        return currentDoc;
    }

    public void showContent(String content) {
        contentTextArea.setText(content);
        CardLayout cardLayout = (CardLayout)resultPanel.getLayout();
        cardLayout.show(resultPanel, "content");
    }

    public void displayDetails(Object obj) {
        // Kept even when obj is null or an unknown type.
        detailObject = obj; // save the object for future use
        // The first matching branch wins for an object that fits more than one type. Each branch
        // that calls showMetadata casts to FormattedMetadata, so those types must implement it.
        // For null or any other type, the detail area and the metadata pane are cleared.
        if (obj instanceof DJComponentVersion) {
            xmlCompTree = new ComponentTree((DJComponentVersion)obj, this);
            xmlTree = xmlCompTree.getTree();
            xmlScrollPane.setViewportView(xmlTree);
            showMetadata((FormattedMetadata)obj);
        } else if (obj instanceof DJDocument) {
            if (((DJDocument)obj).isXmlDocument()) {
                xmlDocTree = new DocumentTree((DJDocument)obj, this);
                xmlTree = xmlDocTree.getTree();
                hb.enableHelp(xmlTree, "rm_browsing_collections", null);
                xmlScrollPane.setViewportView(xmlTree);
            } else {
                textTree = new JTextArea(((DJDocument)obj).getContent());
                hb.enableHelp(textTree, "rm_browsing_collections", null);
                textTree.setMargin(new Insets(10, 10, 10, 10));
                xmlScrollPane.setViewportView(textTree);
            }
            showMetadata((FormattedMetadata)obj);
        } else if (obj instanceof DJCollection) {
            xmlScrollPane.setViewportView(blankPanel);
            showMetadata((FormattedMetadata)obj);
        } else {
            xmlScrollPane.setViewportView(blankPanel);
            // The header is removed so that no stale Attributes or Relationships header stays
            // above the empty pane.
            htmlScrollPane.setColumnHeaderView(null);
            htmlPane.setText("");
        }
    }

    public void showMetadata(FormattedMetadata doc) {
        htmlScrollPane.setColumnHeaderView(attributeHeader);
        htmlPane.setText(doc.getFormattedContent());
        CardLayout cardLayout = (CardLayout)resultPanel.getLayout();
        cardLayout.show(resultPanel, "metadata");
    }

    /**
     * Does nothing until a document tree has been built.
     */
    public void selectPathInXmlTree(String s) {
        if (xmlTree == null || xmlDocTree == null) {
            return;
        }
        TreePath tp = new TreePath(xmlDocTree.getSelectionPath(s));
        xmlTree.setSelectionPath(tp);
        xmlTree.scrollPathToVisible(tp);
    }
    
    /**
     * Does nothing until a component tree has been built.
     */
    public void selectPathInXmlComponentTree(String s) {
        if (xmlTree == null || xmlCompTree == null) {
            return;
        }
        TreePath tp = new TreePath(xmlCompTree.getSelectionPath(s));
        xmlTree.setSelectionPath(tp);
        xmlTree.scrollPathToVisible(tp);
    }
    
    private void initHeaders() {
        collectionHeader = new ScrollColumnHeader(this, "Collections");
        documentTypeHeader = new ScrollColumnHeader(this, "Document Types");
        componentsHeader = new ScrollColumnHeader(this, "Components");
        documentHeader = new ScrollColumnHeader(this, "Document");
        detailHeader = new ScrollColumnHeader(this, "Detail");
        attributeHeader = new ScrollColumnHeader(this, "Attributes");
        impactHeader = new ScrollColumnHeader(this, "Relationships"); 
    }

    /**
     * Indices 0, 1 and 2 must match the order of the browse, search and report tabs.
     */
    private void initTabIcons() {
        functionTabbedPane.setToolTipTextAt(0, 
            "Browse documents in repository");
        functionTabbedPane.setToolTipTextAt(1,
            "Search for text in documents");
        functionTabbedPane.setToolTipTextAt(2,            
            "Report on information in repository");
        functionTabbedPane.setIconAt(0, 
            JarImageIcon.loadImage(getClass(), "/images/browseTab.gif"));
        functionTabbedPane.setIconAt(1, 
            JarImageIcon.loadImage(getClass(), "/images/searchTab.gif"));
        functionTabbedPane.setIconAt(2, 
            JarImageIcon.loadImage(getClass(), "/images/reportTab.gif"));
        // Set icons for the search tab
        searchButton.setIcon(
            JarImageIcon.loadImage(getClass(), "/images/searchTab.gif"));
        impactButton.setIcon(
            JarImageIcon.loadImage(getClass(), "/images/impactIcon.gif"));
        viewButton.setIcon(
            JarImageIcon.loadImage(getClass(), "/images/reportTab.gif"));
        clearButton.setIcon(
            JarImageIcon.loadImage(getClass(), "/images/clearIcon.gif"));
    }

    /**
     * Adds one options card per document type that has search patterns, named by the type string.
     * Types without patterns get no card.
     */
    private void initSearchOptions() {
        searchOptions = new SearchOptions(Constants.getSearchOptionsPath());
        String[] docLabels = DJDocumentFactory.getDocumentTypeLabels();
        for (int i = 0; i < docLabels.length; i++) {
            String docType = DJDocumentFactory.labelToType(docLabels[i]);
            SearchPattern[] patterns = searchOptions.getPatterns(docType);
            if (patterns.length > 0) {
                JPanel panel = new JPanel();
                panel.setLayout(new GridBagLayout());
                JComboBox comboBox = new JComboBox(patterns);
                comboBox.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        docTypeSearchOptionsComboBoxActionPerformed(evt);
                    }
                });
                GridBagConstraints gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.gridy = 0;
                gridBagConstraints.anchor = GridBagConstraints.WEST;
                gridBagConstraints.insets = new Insets(2, 0, 0, 0);
                panel.add(comboBox, gridBagConstraints);
                // The card name is the type string, not the label, so the card must be shown by
                // type.
                optionsPanel.add(panel, docType);
            }
        }
    }
    
    private void docTypeSearchOptionsComboBoxActionPerformed(ActionEvent evt) {
        JComboBox cb = (JComboBox)evt.getSource();
        SearchPattern sp = (SearchPattern)cb.getSelectedItem();
        // Disable/enable the regular expressions checkbox
        if (sp.getQuery().length() > 0) {
            regexpCheckBox.setEnabled(false);
        } else {
            regexpCheckBox.setEnabled(true);
        }
    }

    private void addDocumentsToPackage(DJDocument doc, boolean recurse) {
        // A null document is ignored.
        if (doc == null) {
            return;
        }
        PackageTableModel model = (PackageTableModel)packageTable.getModel();        
        // A recursive "Process" adds the process, its child documents, each child's corequisites,
        // and their corequisites, two levels deep. The same document can be passed to add more
        // than once.
        if (recurse && doc.getType().equals("Process")) {
            DJDocument[] docList = doc.getChildDocuments(doc.getRootCollection(), 
                true, "").toArray();
            model.add(doc);
            for (int i = 0; i < docList.length; i++) {
                model.add(docList[i]);
                DJDocument[] coList = 
                    docList[i].getCorequisiteDocuments(
                    docList[i].getRootCollection()).toArray();
                for (int j = 0; j < coList.length; j++) {
                    model.add(coList[j]);
                    DJDocument[] jnList = 
                        coList[j].getCorequisiteDocuments(
                        coList[j].getRootCollection()).toArray();
                    for (int k = 0; k < jnList.length; k++) {
                        model.add(jnList[k]);
                    }
                }
            }
        } else if (!doc.getType().equals(DJDocumentFactory.TYPE_PACKAGE_INV)) {
            model.add(doc);
        }        
    }
}
