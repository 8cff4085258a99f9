package com.privovia.repository.manager;

import com.privovia.repository.core.DJCollection;
import com.privovia.repository.core.DJContentList;
import com.privovia.repository.core.DJDocument;
import com.privovia.repository.core.DJDocumentFactory;
import com.privovia.repository.core.DJPackageInventoryDocument;
import com.privovia.repository.core.DJProperties;
import com.privovia.repository.core.DJWorkspaces;
import com.privovia.repository.core.Debug;
import com.privovia.repository.core.RepositoryManagerException;
import com.privovia.repository.core.RootCollectionModel;
import com.privovia.repository.core.SearchOptions;
import com.privovia.repository.core.SearchPattern;
import com.privovia.repository.core.license.License;
import com.privovia.repository.report.Report;
import com.privovia.repository.report.ReportFactory;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.MenuEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.tree.TreePath;

public class RepositoryManager extends JFrame {

    /**
     * 0 is the collection view, 1 the document type view and 2 the component view, as set by the
     * view menu handlers.
     */
    private int currentView = 0;

    /* 
    * Description of instance variables:
    * searchOptions: a structure for keeping track of the search options selected 
    * license: the license (if any)
    * currentDoc: the current selected document
    * packageTable: the table holding the package contents
    * workspaceList - listing of all workspaces available from the Repository Manager
    * workspaces - object storing the list of workspaces available from the Repository manager
    * prop - object containing properties used by the Repository manager
    */
    private SearchOptions searchOptions = null;
    private License license = null;
    private DJDocument currentDoc = null;
    private JTable packageTable = null;
    private JTree docTypeTree = null;
    private JTree collectionTree = null;
    private RootCollectionModel rootCollectionModel = null;
    private String []workspaceList = null;
    private DJWorkspaces workspaces = null;
    /**
     * True only in the collection view; the document type and component views set it false.
     */
    private boolean isCollectionView = true;
    // indicates current operating state - true if working on creating a pkg
    private boolean creatingPackage = false;
    private DJProperties prop = null;
    private ReportFactory reportFactory = null;

    private JCheckBox attributeCheckBox;
    private JPanel browsePanel;
    private JRadioButtonMenuItem collectionViewMenuItem;
    private JComboBox documentTypesComboBox;
    private JFileChooser exportFileChooser;
    private JMenuItem exportMenuItem;
    private JTextField fromTextField;
    private JTabbedPane functionTabbedPane;
    private JCheckBox ignoreCaseCheckBox;
    private JFileChooser importFileChooser;
    private JMenuItem importMenuItem;
    private JTextField majorTextField;
    private JTextField minorTextField;
    private JPanel optionsPanel;
    private JFileChooser packageFileChooser;
    private JTextField packageNameTextField;
    private JTextField passwordTextField;
    private JCheckBox regexpCheckBox;
    private JPanel reportPanel;
    private JRadioButton reposRadioButton;
    private JPanel rightPanel;
    private JCheckBox sealCheckBox;
    private JPanel searchPanel;
    private JTextField searchTextField;
    private JCheckBox signCheckBox;
    private JCheckBox textCheckBox;
    private JTextField toTextField;
    private JMenuItem viewSubtreeMenuItem;
    private JCheckBox wholeWordCheckBox;

    /**
     * Nothing happens when the dialog is cancelled, no target is chosen, or nothing is selected in
     * the tree.
     */
    private void exportMenuItemActionPerformed(ActionEvent evt) {
        int rc = exportFileChooser.showDialog(this, "Export");

        if (rc == JFileChooser.APPROVE_OPTION) {
            File targetDir = exportFileChooser.getSelectedFile();
            if (targetDir == null) return;

            JTree tree = getTree();
            TreePath tp = tree.getSelectionPath();
            if (tp == null) return;

            // Every node in these trees is taken to be a DeferredTreeNode.
            DeferredTreeNode n = (DeferredTreeNode)tp.getLastPathComponent();
            Object obj = n.getUserObject();

                try {
                    // A node holding neither a collection nor a document is skipped without a
                    // message.
                    if (obj instanceof DJCollection) {
                        ((DJCollection)obj).export(targetDir);
                    } else if (obj instanceof DJDocument) {
                        ((DJDocument)obj).export(targetDir);
                    }
                } catch (RepositoryManagerException e) {
                    JOptionPane.showMessageDialog(null,
                        "Unable to export selected document or collection. Review the error log for details.",
                        "Error Exporting", JOptionPane.ERROR_MESSAGE);
                }
        }
    }

    private void importFileChooserActionPerformed(ActionEvent evt) {
    }

    private void importMenuItemActionPerformed(ActionEvent evt) {
        int rc = importFileChooser.showDialog(this, "Import");

        if (rc == JFileChooser.APPROVE_OPTION) {
            File[] fileList = importFileChooser.getSelectedFiles();

            JTree tree = getTree();

            // get the selected node
            TreePath tp = tree.getSelectionPath();
            if (tp == null) return;

            DeferredTreeNode n = (DeferredTreeNode)tp.getLastPathComponent();
            Object obj = n.getUserObject();

            // Importing is possible only into a selected collection. The refresh below runs even
            // after an import error.
            if (obj instanceof DJCollection) {
                try {
                    ((DJCollection)obj).importFiles(fileList);
                } catch (RepositoryManagerException e) {
                    JOptionPane.showMessageDialog(null, e.getMessage(), "Error Importing", 
                            JOptionPane.ERROR_MESSAGE);
                }

                // refresh collection
                refreshMenuItemActionPerformed(new ActionEvent(n, 0, null));
            }
        }
    }

    private void viewDocumentMenuItemActionPerformed(ActionEvent evt) {

        // Requires a tree selection whose user object is a DJDocument.
        DeferredTreeNode treeNode = (DeferredTreeNode)getTree().getSelectionPath().getLastPathComponent();
        DJDocument doc = (DJDocument)treeNode.getUserObject();
        viewDocument(doc);
    }

    private void viewDocument(DJDocument doc) {

        DJCollection col = doc.getCollection();

        try {
            Report r;
            String reportName = doc.getReportName();

            // An empty report name falls back to a report named after the type, e.g. type "X"
            // gives "XReport". getReportName() must not return null.
            if (reportName.length() > 0)
                r = reportFactory.getReport(reportName);
            else
                r = reportFactory.getReport(doc.getType() + "Report");

            Debug.println("report " + r);
            // If no report matches, nothing is shown and no message appears.
            if (r != null) {
                r.setCollection(col);
                r.setAttribute("document", doc.getName());
                r.setAttribute("path", doc.getUriPath());
                Debug.println("VIEW", "setAttribute document " + doc.getName());
                r.setAttribute("css", getStylesheetPath());
                r.view();
            }
        } catch (RepositoryManagerException e) {
            JOptionPane.showMessageDialog(null, "Unable to view document. Review the error log for details.",
                        "Error Viewing Document", JOptionPane.ERROR_MESSAGE);
        }
    }

    protected void viewDocumentSubtree(DJDocument doc) {

        try {
            Report r = reportFactory.getReport("SearchReport");

            if (r != null) {
                // The list starts with the document itself, followed by its child documents. Any
                // document that appears more than once is kept only once.
                DJContentList cl = new DJContentList(doc);
                cl.append(doc.getChildDocuments(true, ""));
                cl.removeDuplicates();
                r.setSearchResults(cl);
                r.setAttribute("showDetail", "true");
                r.setAttribute("stylesheetName", "Subtree.xsl");
                r.setAttribute("css", getStylesheetPath());
                r.view();
            }
        } catch (RepositoryManagerException e) {
            JOptionPane.showMessageDialog(null, "Unable to retrieve selected report.",
                        "Error Retrieving Report", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void refreshMenuItemActionPerformed(ActionEvent evt) {
        refreshTree();
    }

    private void refreshTree() {

        //refresh the selected node
        JTree tree = getTree();
        TreePath tp = tree.getSelectionPath();
        if (tp != null) {
            TreePath parentPath = tp.getParentPath();
            DeferredTreeNode treeNode = (DeferredTreeNode)tp.getLastPathComponent();

            // refresh tree to reflect changes
            if (tree.getModel() instanceof CollectionTreeModel) {
                CollectionTreeModel treeModel = (CollectionTreeModel)tree.getModel();
                treeModel.refresh(tp);
            } else if (tree.getModel() instanceof ComponentTreeModel) {
                ComponentTreeModel treeModel = (ComponentTreeModel)tree.getModel();
                treeModel.refresh(tp);
            }

            // selected node is a component so refresh component
            if (treeNode.getUserObject() instanceof DJComponent) {
                // Component nodes are assumed to come only from the component tree, so its model
                // is cast without a check.
                ComponentTreeModel treeModel = (ComponentTreeModel)tree.getModel();
                treeModel.refreshComponent((DJComponent)(treeNode.getUserObject()));

            // selected node is a component version, nothing more to do
            } else if (treeNode.getUserObject() instanceof DJComponentVersion) {

            // selected node is a workspace, re-initialise it
            } else if (treeNode.getLevel() == 1) {

                String wn = treeNode.getUserObject().toString();
                initWorkspace(wn);

            // selected node is a collection ...
            } else if (treeNode.getLevel() == 2) {

                String wn = treeNode.getParent().getUserObject().toString();
                try {
                    ((CollectionTreeModel)collectionTree.getModel()).
                        refreshWorkspace(workspaces.getWorkspace(wn));
                    ((CollectionTreeModel)docTypeTree.getModel()).
                        refreshWorkspace(workspaces.getWorkspace(wn));
                } catch (RepositoryManagerException e) {}

            } else {
                Debug.println("selection path " + tree.getSelectionPath());
                // Collapsing and then re-expanding the parent makes the tree ask again for the
                // parent's children, so the selected node's siblings are rebuilt.
                tree.collapsePath(parentPath);
                tree.expandPath(parentPath);
            }
        }
    }

    private void createPackageButtonActionPerformed(ActionEvent evt) {
        // get the content list from the table model
        PackageTableModel model = (PackageTableModel)packageTable.getModel();

        String pkgName = packageNameTextField.getText().trim();
        // The version is the trimmed major and minor fields joined by a dot, e.g. "1" and "2" give
        // "1.2".
        String version = majorTextField.getText().trim() + "." + minorTextField.getText().trim();
        boolean doSign = signCheckBox.isSelected();
        boolean doSeal = sealCheckBox.isSelected();
        String psw =  passwordTextField.getText().trim();

        DJPackage pkg =
            new DJPackage(model.getContents(), model.getMainProcessIndex(),
                pkgName, version, doSeal, doSign, psw, prop.getProperty("PACKAGE_DIRECTORY"));

        try {
            if (pkg.exists()) {
                // 0 is JOptionPane.YES_OPTION. Any other answer, including closing the dialog,
                // leaves the existing package alone. A yes deletes it before the new one is saved.
                if (0 != JOptionPane.showConfirmDialog(this,
                        "A package with this name already exists. Do you want to overwrite it?",
                        "Confirm Overwrite",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE))
                    return;
                else
                    pkg.delete();
            }
        } catch (RepositoryManagerException e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), "Error Creating Package", 
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        try {
            DJCollection pkgInvCol = pkg.save();
            // The package table is dropped once save returns. Handlers that read packageTable need
            // it set up again before the next use.
            packageTable = null;

            // update trees with new package inventory document
            if (pkgInvCol != null) {
                CollectionTreeModel treeModel = (CollectionTreeModel)collectionTree.getModel();
                // The inventory document name is name.version plus the extension. For example,
                // name "core" with major "1" and minor "2" gives "core.1.2" followed by
                // DJPackageInventoryDocument.extension.
                treeModel.addPackageInventory(pkgInvCol, pkgName + "." + version + 
                        DJPackageInventoryDocument.extension);
                treeModel = (CollectionTreeModel)docTypeTree.getModel();
                treeModel.addPackageInventory(pkgInvCol, pkgName + "." + version + 
                        DJPackageInventoryDocument.extension);
            }

            CardLayout cardLayout = (CardLayout)rightPanel.getLayout();
            cardLayout.show(rightPanel, "detail");

            // Tabs 1 and 2 are enabled again when package creation ends, whether it succeeds or is
            // cancelled.
            functionTabbedPane.setEnabledAt(1, true);
            functionTabbedPane.setEnabledAt(2, true);

            creatingPackage = false;

            // display success message
            if (pkgInvCol != null)
                JOptionPane.showMessageDialog(this, "Package created successfully: " +
                        pkg.getJarFileName());
            pkg = null;
            refreshTree();
        } catch (RepositoryManagerException e) {
            // An exception without a message falls back to the generic text.
            if (e.getMessage() != null)
                JOptionPane.showMessageDialog(this, e.getMessage(), "Error Creating Package", 
                        JOptionPane.ERROR_MESSAGE);
            else
                JOptionPane.showMessageDialog(this,
                        "Unable to create package. Review the error log for details.",
                        "Error Creating Package", JOptionPane.ERROR_MESSAGE);
        }
        pkg = null;
    }

    /**
     * The create button state is checked again after every key in the package fields.
     */
    private void minorTextFieldKeyReleased(KeyEvent evt) {
        enableCreatePackageButton();
    }

    private void majorTextFieldKeyReleased(KeyEvent evt) {
        enableCreatePackageButton();
    }

    private void packageNameTextFieldKeyReleased(KeyEvent evt) {
        enableCreatePackageButton();
    }

    private void addToPackageMenuItemActionPerformed(ActionEvent evt) {
        DJDocument d = getSelectedDocument();

        if (d != null)
            addDocumentsToPackage(d, false);
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        packageTable = null;
        CardLayout cardLayout = (CardLayout)rightPanel.getLayout();
        cardLayout.show(rightPanel, "detail");

        functionTabbedPane.setEnabledAt(1, true);
        functionTabbedPane.setEnabledAt(2, true);

        creatingPackage = false;
    }

    private void removeFromPackageMenuItemActionPerformed(ActionEvent evt) {
        int[] selRows = packageTable.getSelectedRows();
        PackageTableModel model = (PackageTableModel)packageTable.getModel();

        // An empty selection changes nothing, but the button state is still checked again.
        if (selRows.length > 0)
            model.remove(selRows);

        enableCreatePackageButton();
    }

    private void mainProcessMenuItemActionPerformed(ActionEvent evt) {
        int selRow = packageTable.getSelectedRow();
        PackageTableModel model = (PackageTableModel)packageTable.getModel();

        // -1 means no row is selected, so nothing changes.
        if (selRow >= 0) {
            model.setMainProcessIndex(selRow);
            enableCreatePackageButton();
        }
    }

    private void packageFileChooserActionPerformed(ActionEvent evt) {
    }

    private void addFileButtonActionPerformed(ActionEvent evt) {
        int rc = packageFileChooser.showDialog(this, "Add");

        if (rc == JFileChooser.APPROVE_OPTION) {
            File f = packageFileChooser.getSelectedFile();

            PackageTableModel model = (PackageTableModel)packageTable.getModel();
            model.add(f);
        }
    }

    private void packageMenuItemActionPerformed(ActionEvent evt) {
        initPackage(getSelectedDocument());
    }

    private void addReferencedButtonActionPerformed(ActionEvent evt) {
        DJDocument d;

        // On the browse tab the tree selection is used; on the search tab the selected table row
        // is used.
        if (isBrowseTab()) {
            d = getSelectedDocument();
            if (d != null) addDocumentsToPackage(d, true);
        } else if (isSearchTab()) {
            JTable table = getSearchTable();

            int selRow = table.getSelectedRow();
            if (selRow < 0) return;
            // The chosen row's document also becomes currentDoc.
            currentDoc = (DJDocument)table.getValueAt(selRow, 1);
            addDocumentsToPackage(currentDoc, true);
        }
    }

    private void wholeWordCheckBoxActionPerformed(ActionEvent evt) {
    }

    private void docTypeViewMenuItemActionPerformed(ActionEvent evt) {
        functionTabbedPane.setSelectedIndex(0);
        CardLayout cardLayout = (CardLayout)browsePanel.getLayout();
        cardLayout.show(browsePanel, "docType");
        isCollectionView = false;
        currentView = 1;

        viewSubtreeMenuItem.setEnabled(true);
    }

    private void componentViewMenuItemActionPerformed(ActionEvent evt) {
        functionTabbedPane.setSelectedIndex(0);
        CardLayout cardLayout = (CardLayout)browsePanel.getLayout();
        cardLayout.show(browsePanel, "components");
        isCollectionView = false;
        currentView = 2;
        functionTabbedPane.setSelectedIndex(0);
        functionTabbedPane.setEnabled(true);
        viewSubtreeMenuItem.setEnabled(true);
    }

    private void collectionViewMenuItemActionPerformed(ActionEvent evt) {
        functionTabbedPane.setSelectedIndex(0);
        CardLayout cardLayout = (CardLayout)browsePanel.getLayout();
        cardLayout.show(browsePanel, "collection");
        isCollectionView = true;
        currentView = 0;
        viewSubtreeMenuItem.setEnabled(false);
    }

    /**
     * Builds an impact list from the chosen search rows, each followed by its parents and
     * children. The wait cursor is shown while the list is built.
     */
    private void impactButtonActionPerformed(ActionEvent evt) {
        JTable table = getSearchTable();

        // with no selection, every row is used
        int selCount = table.getSelectedRowCount();

        int rowCount = table.getRowCount();

        DJContentList cl = new DJContentList();
        DJCollection rootCol = null;

        // set cursor in this window
        setCursor(new Cursor(Cursor.WAIT_CURSOR));

        for (int i = 0; i < rowCount; i++) {
            if (selCount == 0 || table.isRowSelected(i)) {
                // Column 1 of the search table holds the DJDocument itself.
                DJDocument doc = (DJDocument)table.getValueAt(i, 1);

                // Documents picked from the search table are marked "search", while those added
                // through the lookups carry "impact".
                doc.setStatus("search");
                cl.add(doc);
                // The root collection of the first document processed is used for the parent and
                // child lookups of every row after it.
                if (rootCol == null) rootCol = doc.getRootCollection();

                cl.append(doc.getParentDocuments(rootCol, false, "impact"));
                cl.append(doc.getChildDocuments(rootCol, false, "impact"));
            }
        }

        if (Debug.debugging("SEARCH")) {
            System.out.println("cl.length(): " + cl.length());
            for (int i = 0; i < cl.length(); i++) {
                DJDocument d = cl.get(i);
                System.out.println("doc: " + d.getName() + " status: " + d.getStatus());
            }
        }

        // sort the list first ...
        cl.sort();

        // ... then remove duplicates
        cl.removeDuplicates();

        if (Debug.debugging("SEARCH")) {
            System.out.println("cl.length(): " + cl.length());
            for (int i = 0; i < cl.length(); i++) {
                DJDocument d = cl.get(i);
                System.out.println("doc: " + d.getName() + " status: " + d.getStatus());
            }
        }

        // restore cursor in this window
        setCursor(Cursor.getDefaultCursor());

        displayImpactResults(cl);
    }

    /**
     * Runs each time the menu opens, so the items match the current selection. Import needs a
     * collection; export needs a collection or a document.
     */
    private void fileMenuMenuSelected(MenuEvent evt) {

        if (getSelectedCollection() != null)
            importMenuItem.setEnabled(true);
        else
            importMenuItem.setEnabled(false);

        if (getSelectedCollection() == null && getSelectedDocument() == null)
            exportMenuItem.setEnabled(false);
        else
            exportMenuItem.setEnabled(true);
    }

    private void reportsMenuItemActionPerformed(ActionEvent evt) {
        functionTabbedPane.setSelectedComponent(reportPanel);
    }

    private void searchMenuItemActionPerformed(ActionEvent evt) {
        functionTabbedPane.setSelectedComponent(searchPanel);
    }

    private void openWorkspaceMenuItemActionPerformed(ActionEvent evt) {
        try {

        // The workspaces and their names are loaded once and reused for the life of the frame.
        if (workspaces == null) workspaces = new DJWorkspaces();
        if (workspaceList == null) workspaceList = workspaces.getWorkspaceNames();

        disableMenus();

        String wn = (String)JOptionPane.showInputDialog(this,
                "Select a Workspace",
                "Select a Workspace",
                JOptionPane.QUESTION_MESSAGE,
                null,
                workspaceList,
                workspaceList[0]);

        if (wn != null) {
            initWorkspace(wn);
            functionTabbedPane.setSelectedIndex(0);
            // Switches the browse panel to the collection view through the menu item's own
            // handler.
            collectionViewMenuItem.doClick();
        } else if (rootCollectionModel.getSize() > 0) {
            enableMenus();
        }

        } catch (RepositoryManagerException e) {
            JOptionPane.showMessageDialog(null,
                    "Unable to open list of workspaces. Review the error log for details.",
                    "Error Getting Workspaces", JOptionPane.ERROR_MESSAGE);
            return;
        }
    }

    private void aboutMenuItemActionPerformed(ActionEvent evt) {
        Rectangle r = getBounds();
        String browserPath = prop.getProperty("BROWSER_PATH");
        AboutBox ab = new AboutBox(this, true, license, browserPath);

        Rectangle abr = ab.getBounds();
        // Centres the box on the frame. For a frame at x 100 with width 800 and a box 300 wide, x
        // = 100 + 400 - 150 = 350.
        ab.setLocation((int)(r.getX() + r.getWidth()/2.0 - abr.getWidth()/2.0),
                (int)(r.getY() + r.getHeight()/2.0 - abr.getHeight()/2.0));
        ab.show();
    }

    private void clearButtonActionPerformed(ActionEvent evt) {
        searchTextField.setText("");
        wholeWordCheckBox.setSelected(false);
        ignoreCaseCheckBox.setSelected(false);
        textCheckBox.setSelected(true);
        attributeCheckBox.setSelected(false);
        fromTextField.setText("");
        toTextField.setText("");
        reposRadioButton.setSelected(true);
        documentTypesComboBox.setSelectedIndex(0);

        // clear each of the panels
        int panelCnt = optionsPanel.getComponentCount();
        // Component 0 of each options panel is taken to be a combo box, and it is reset to its
        // first entry.
        for (int i = 0; i < panelCnt; i++) {
            JPanel panel = (JPanel)optionsPanel.getComponent(i);

            // not all panels have combo boxes
            if (panel.getComponentCount() > 0) {
                ((JComboBox)panel.getComponent(0)).setSelectedIndex(0);
            }
        }
    }

    private void documentTypesComboBoxActionPerformed(ActionEvent evt) {

        String sel = (String)documentTypesComboBox.getSelectedItem();
        String docType = DJDocumentFactory.labelToType(sel);

        CardLayout cardLayout = (CardLayout)optionsPanel.getLayout();

        // enable the regular expression check box
        regexpCheckBox.setEnabled(true);

        // The card has to be shown before the loop below, because the loop picks the visible panel
        // through isShowing(). Types with no search pattern fall back to the "default" card.
        if (searchOptions.hasPattern(docType))
            cardLayout.show(optionsPanel, docType);
        else
            cardLayout.show(optionsPanel, "default");

        // handle case of enabling/disabling regular expression check box
        int panelCnt = optionsPanel.getComponentCount();
        // Only the first showing panel that has components is checked. If its selected pattern has
        // a non-empty query, the regular expression check box is disabled again right after being
        // enabled above.
        for (int i = 0; i < panelCnt; i++) {
            JPanel panel = (JPanel)optionsPanel.getComponent(i);

            // if visible document type, turn off regular expression
            // checkbox if the selected pattern has a query; some panels
            // don't have combo boxes
            if (panel.isShowing() && panel.getComponentCount() > 0) {
                JComboBox comboBox = (JComboBox)panel.getComponent(0);
                // Component 0 of such a panel is taken to be a combo box whose selected item is a
                // SearchPattern with a non-null query.
                String query = ((SearchPattern)comboBox.getSelectedItem()).getQuery();

                if (query.length() > 0)
                    regexpCheckBox.setEnabled(false);
                break;
            }
        }
    }

    private void docTreeTreeExpanded(TreeExpansionEvent evt) {
    }

}
