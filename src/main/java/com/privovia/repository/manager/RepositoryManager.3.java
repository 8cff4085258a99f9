package com.privovia.repository.manager;
import com.privovia.repository.core.DJCollection;
import com.privovia.repository.core.DJDocument;
import com.privovia.repository.core.DJDocumentFactory;
import com.privovia.repository.core.DJPackageInventoryDocument;
import com.privovia.repository.core.DJProperties;
import com.privovia.repository.core.DJWorkspace;
import com.privovia.repository.core.Debug;
import com.privovia.repository.core.Path;
import com.privovia.repository.core.RepositoryManagerException;
import com.privovia.repository.core.RootCollectionModel;
import com.privovia.repository.report.Report;
import com.privovia.repository.report.ReportFactory;
import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import javax.help.HelpBroker;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Core Repository Manager class for managing Workspaces, Collections and Documents.
 * It also supports searching, analysis, and other operations.
 */
public class RepositoryManager extends JFrame
{

    // Currently selected DJ Document
    private DJDocument currentDoc = null;

    // Document Package fields
    private JTable packageTable = null;
    private JTextField packageNameTextField;
    private JTextField majorTextField;
    private JTextField minorTextField;
    private JCheckBox signCheckBox;
    private JCheckBox sealCheckBox;


    // The root tree
    private JTree docTypeTree = null;
    private JTree collectionTree = null;

    //  Single tab view 
    private JTree xmlTree = null;
    private JScrollPane xmlScrollPane;
    private JTextArea textTree = null;

    private RootCollectionModel rootCollectionModel = null;
    private String[] workspaceList = null;
    
    // Collection/DocumentType view toggle
    private boolean isCollectionView = true;

    // Application properties
    private DJProperties prop = null;

    //  Utility panel for replacing text elements 
    private JTextArea findTextArea;
    private JTextField replaceTextField;
    private JButton replaceFindButton;
    private JButton replaceButton;
    private JTabbedPane searchTabbedPane;

    // Panel showing the match / impact counts
    private JPanel countPanel;

    private ReportFactory reportFactory = null;

    // Help broker
    private HelpBroker hb = null;

    // Open Workspace
    private JMenuItem openWorkspaceMenuItem;

    
    /**
     * A new root collection is created by the same handler as any new collection.
     */
    private void newRootMenuItemActionPerformed(
        java.awt.event.ActionEvent evt)
    {// GEN-FIRST:event_newRootMenuItemActionPerformed
        newCollectionMenuItemActionPerformed(evt);
    }// GEN-LAST:event_newRootMenuItemActionPerformed

    private void contentsMenuItemActionPerformed(
        java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_contentsMenuItemActionPerformed
    }//GEN-LAST:event_contentsMenuItemActionPerformed

    private void viewSubtreeMenuItemActionPerformed(
        java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_viewSubtreeMenuItemActionPerformed
        // Requires a selection whose last node holds a DJDocument.
        DeferredTreeNode treeNode =
            (DeferredTreeNode) getTree().
            getSelectionPath().getLastPathComponent();
        DJDocument doc = (DJDocument) treeNode.getUserObject();
        viewDocumentSubtree(doc);
    }//GEN-LAST:event_viewSubtreeMenuItemActionPerformed

    private void impactAnalysisScrollPaneComponentShown(
        java.awt.event.ComponentEvent evt)
    {// GEN-FIRST:event_impactAnalysisScrollPaneComponentShown
        // The card name must match the one the count panel was built with, or CardLayout shows
        // nothing new.
        CardLayout cardLayout = (CardLayout) countPanel.getLayout();
        cardLayout.show(countPanel, "impactCount");
    }// GEN-LAST:event_impactAnalysisScrollPaneComponentShown

    private void searchResultScrollPaneComponentShown(
        java.awt.event.ComponentEvent evt)
    {// GEN-FIRST:event_searchResultScrollPaneComponentShown
        CardLayout cardLayout = (CardLayout) countPanel.getLayout();
        cardLayout.show(countPanel, "matchCount");
    }// GEN-LAST:event_searchResultScrollPaneComponentShown

    private void sealCheckBoxActionPerformed(
        java.awt.event.ActionEvent evt)
    {// GEN-FIRST:event_sealCheckBoxActionPerformed
    }// GEN-LAST:event_sealCheckBoxActionPerformed

    private void closeMenuItemActionPerformed(
        java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_closeMenuItemActionPerformed
        // Close a Workspace Option
        DeferredTreeNode treeNode =
            (DeferredTreeNode) getTree().
            getSelectionPath().getLastPathComponent();
        DJWorkspace ws =
            (DJWorkspace) treeNode.getUserObject();

        // Each of the workspace's root collections is removed from the shared model; empty slots
        // are skipped.
        for (int i = 0; i < ws.repositoryCount(); i++)
        {
            DJCollection col = null;
            if ((col = ws.getRootCollection(i)) != null)
            {
                rootCollectionModel.removeRootCollection(col);
            }
        }

        // With no root collections left, the menus are disabled.
        if (rootCollectionModel.getSize() <= 0)
            disableMenus();

        // Add workspace back to workspace list
        CollectionTreeModel model =
            (CollectionTreeModel) getTree().getModel();
        model.removeChild(treeNode);

        // The closed workspace's name goes back on the list of workspaces that can be opened, so
        // the open item is re-enabled.
        workspaceList = addEntry(workspaceList, ws.getName());
        openWorkspaceMenuItem.setEnabled(true);

    }//GEN-LAST:event_closeMenuItemActionPerformed

    private void createPkgInvMenuItemActionPerformed(
        java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_createPkgInvMenuItemActionPerformed
        DeferredTreeNode treeNode =
            (DeferredTreeNode) getTree().
            getSelectionPath().getLastPathComponent();
        DJDocument doc = (DJDocument) treeNode.getUserObject();
        createPackageFromInventory(doc);
    }//GEN-LAST:event_createPkgInvMenuItemActionPerformed

    private void createPackageFromInventory(DJDocument doc)
    {
        if (doc instanceof DJPackageInventoryDocument)
        {
            // The package form is initialised from the inventory before its items are added and
            // its fields are overwritten below.
            initPackage(doc);
            DJPackageInventoryDocument pid =
                (DJPackageInventoryDocument) doc;
            int nItem = pid.size();
            Debug.println("CREATEPKG", "nItem " + nItem);
            int mainProcessIndex = pid.mainProcessIndex();
            for (int i = 0; i < nItem; i++)
            {
                String path = pid.getPath(i);
                if (path != null)
                {
                    // Repository paths are resolved through the root collection that owns them.
                    // Any other path is treated as a local file and added only if it names an
                    // existing regular file.
                    if (Path.isXmldbPath(path))
                    {
                        DJCollection col = rootCollectionModel.getRootCollection(path);
                        Debug.println("CREATEPKG", i + " col " +col);
                        if (col != null)
                        {
                            DJDocument d = col.getDJDocument(path, true);
                            Debug.println("CREATEPKG", i + " getDJDocument " + path + " " + doc);
                            if (d != null)
                                addDocumentsToPackage(d, false);
                        }

                    }
                    else
                    {
                        File f = new File(path);
                        if (f.isFile())
                        {
                            PackageTableModel model =
                                (PackageTableModel) packageTable.getModel();
                            model.add(f);
                        }
                    }
                    // The main process index is recorded whenever the path at that position is
                    // non-null, even if the item was not found or not added; a null path at that
                    // index leaves it unset.
                    if (i == mainProcessIndex)
                    {
                        PackageTableModel model =
                            (PackageTableModel) packageTable.getModel();
                        model.setMainProcessIndex(mainProcessIndex);
                    }
                }
            }

            // Set the values of the other fields
            // such as majorVersionno, minorVersionno, signed, sealed
            packageNameTextField.setText(pid.getPackageName());
            majorTextField.setText(
                new Integer(pid.getMajorVersion()).
                toString());
            // The new package gets the inventory's next minor version while the major version is
            // kept, so an inventory at version 2.3 fills the fields with 2 and 4.
            minorTextField.setText(
                new Integer(pid.
                            getMinorVersion() +
                            1).
                toString());
            signCheckBox.setSelected(pid.isSigned());
            sealCheckBox.setSelected(pid.isSealed());
            enableCreatePackageButton();
        }
    }

    private void viewPkgInvMenuItemActionPerformed(
        java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_viewPkgInvMenuItemActionPerformed
        DeferredTreeNode treeNode =
            (DeferredTreeNode) getTree().
            getSelectionPath().getLastPathComponent();
        DJDocument doc = (DJDocument) treeNode.getUserObject();
        viewDocument(doc);
    }//GEN-LAST:event_viewPkgInvMenuItemActionPerformed

    private void deletePkgInvMenuItemActionPerformed(
        java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_deletePkgInvMenuItemActionPerformed
        deleteDocument(evt);

    }//GEN-LAST:event_deletePkgInvMenuItemActionPerformed

    private void viewButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        try
        {
            Report r = reportFactory.getReport("SearchReport");
            if (r != null)
            {
                r.setSearchResults(
                    ((ContentListRetrieval) getSearchTable().getModel()).
                    getContentList());
                r.setAttribute("showDetail", "true");
                r.setAttribute("css", getStylesheetPath());
                // Tab index 1 is the impact analysis tab, so the report is rendered in impact
                // view.
                if (searchTabbedPane.getSelectedIndex() == 1)
                {
                    r.setAttribute("impactView", "true");
                }
                r.view();
            }
        }
        catch (RepositoryManagerException e)
        {
            javax.swing.JOptionPane.showMessageDialog(
                null, "Unable to retrieve selected report.",
                "Error Retrieving Report", JOptionPane.ERROR_MESSAGE);
        }
    }

    private JPanel reportPanel;
    private JComboBox reportComboBox;
    private JPanel noSelectionPanel;

    private void reportComboBoxActionPerformed(
        java.awt.event.ActionEvent evt)
    {// GEN-FIRST:event_reportComboBoxActionPerformed
        String selReportLabel = (String) reportComboBox.getSelectedItem();
        try
        {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.anchor = GridBagConstraints.WEST;
            // Slot 2 of the report panel holds the current report area, which is refilled below at
            // gridy 2. A component must already be there, or remove throws.
            reportPanel.remove(2);
            // An empty label shows the placeholder panel instead of looking up a report.
            if (selReportLabel.length() < 1)
            {
                reportPanel.add(noSelectionPanel, gbc);
            }
            else
            {
                Report r = reportFactory.getReportByLabel(selReportLabel);
                r.setRootCollectionModel(getRootCollectionModel());
                r.setAttribute("css", getStylesheetPath());
                JPanel selReportPanel = r.getPanel();
                reportPanel.add(selReportPanel, gbc);
            }
            // Swapping a child does not re-lay out or redraw the panel on its own, so both calls
            // are needed.
            reportPanel.validate();
            reportPanel.repaint();
        }
        catch (RepositoryManagerException e)
        {
            javax.swing.JOptionPane.showMessageDialog(
                null, "Unable to retrieve selected report.",
                "Error Retrieving Report", JOptionPane.ERROR_MESSAGE);
        }
    }// GEN-LAST:event_reportComboBoxActionPerformed

    private void preferenceMenuItemActionPerformed(
        java.awt.event.ActionEvent evt)
    {// GEN-FIRST:event_preferenceMenuItemActionPerformed
        Rectangle r = getBounds();
        Preferences pref = new Preferences(this, true, prop);
        Rectangle pr = pref.getBounds();
        // Centres the preferences dialog over this frame. For a frame at x=100 and 800 wide with a
        // 400-wide dialog, x = 100 + 400 - 200 = 300; y works the same way.
        pref.
            setLocation(
                (int) (r.getX() + r.getWidth() /
                      2 -
                      pr.getWidth() /
                      2),
                (int) (r.getY() + r.getHeight() /
                      2 -
                      pr.getHeight() /
                      2));

        pref.show();
    }// GEN-LAST:event_preferenceMenuItemActionPerformed

    private void createPkgMenuItemActionPerformed(
        java.awt.event.ActionEvent evt)
    {// GEN-FIRST:event_createPkgMenuItemActionPerformed
        // Only "Process" documents and package inventories start a package; other types are
        // ignored.
        if (currentDoc != null)
        {
            if (currentDoc.getType().equals("Process"))
            {
                initPackage(currentDoc);
            }
            else if (currentDoc.getType().equals(DJDocumentFactory.TYPE_PACKAGE_INV))
            {
                createPackageFromInventory(currentDoc);
            }
        }
    }// GEN-LAST:event_createPkgMenuItemActionPerformed

    private void viewDocMenuItemActionPerformed(
        java.awt.event.ActionEvent evt)
    {// GEN-FIRST:event_viewDocMenuItemActionPerformed
        if (currentDoc != null)
        {
            viewDocument(currentDoc);
        }
    }// GEN-LAST:event_viewDocMenuItemActionPerformed

    private void openDocMenuItemActionPerformed(
        java.awt.event.ActionEvent evt)
    {// GEN-FIRST:event_openDocMenuItemActionPerformed
        if (currentDoc != null)
        {
            openApplication(currentDoc);
        }
    }// GEN-LAST:event_openDocMenuItemActionPerformed

    private void replaceFindButtonActionPerformed(
        java.awt.event.ActionEvent evt)
    {// GEN-FIRST:event_replaceFindButtonActionPerformed
        if (findTextArea.getSelectionEnd() > findTextArea.getSelectionStart())
        {
            findTextArea.
                    replaceSelection(replaceTextField.getText().trim());
            if (currentDoc != null)
            {
                currentDoc.
                    update(findTextArea.getText());
                // Reloading the model fires a structure change that clears the tree's selection,
                // so the path is captured first and then restored and scrolled into view.
                TreePath tp =
                    xmlTree.getSelectionPath();
                ((DefaultTreeModel) xmlTree.getModel()).reload();
                xmlTree.setSelectionPath(tp);
                xmlTree.scrollPathToVisible(tp);
            }
        }
        // Find-next runs even when nothing was selected or replaced.
        findNextButtonActionPerformed(evt);
    }// GEN-LAST:event_replaceFindButtonActionPerformed

    private void replaceButtonActionPerformed(java.awt.event.ActionEvent evt)
    {// GEN-FIRST:event_replaceButtonActionPerformed
        if (findTextArea.getSelectionEnd() > findTextArea.getSelectionStart())
        {
            findTextArea.
                replaceSelection(replaceTextField.getText().trim());
            if (currentDoc != null)
            {
                currentDoc.update(findTextArea.getText());
                // XML documents keep their tree and only refresh it. Other documents get a fresh
                // text area built from the updated content, which needs its help hook and margins
                // set again.
                if (currentDoc.isXmlDocument())
                {
                    TreePath tp = xmlTree.getSelectionPath();
                    ((DefaultTreeModel) xmlTree.getModel()).reload();
                    xmlTree.setSelectionPath(tp);
                    xmlTree.scrollPathToVisible(tp);
                }
                else
                {
                    textTree =
                            new JTextArea(currentDoc.getContent());
                    // Register help on the text panel
                    hb.enableHelp(textTree,
                                  "rm_browsing_collections",
                                  null);
                    textTree.setMargin(new Insets(10,
                                                  10,
                                                  10,
                                                  10));
                    xmlScrollPane.setViewportView(
                        textTree);
                }
            }
        }
        // Replacing consumes the selection, so the buttons are re-evaluated and stay disabled
        // until a new match is selected.
        enableReplaceButtons();
    }// GEN-LAST:event_replaceButtonActionPerformed

    private void replaceTextFieldKeyReleased(java.awt.event.KeyEvent evt)
    {// GEN-FIRST:event_replaceTextFieldKeyReleased
        enableReplaceButtons();
    }// GEN-LAST:event_replaceTextFieldKeyReleased

    private void enableReplaceButtons()
    {
        String repl = replaceTextField.getText().trim();
        String selText = findTextArea.getSelectedText();
        // Both replace buttons need a replacement text that is not blank after trimming and a
        // non-empty selection; whitespace-only input keeps them disabled.
        if (repl.length() > 0 && selText != null && selText.length() > 0)
        {
            replaceButton.setEnabled(true);
            replaceFindButton.setEnabled(true);
        }
        else
        {
            replaceButton.setEnabled(false);
            replaceFindButton.setEnabled(false);
        }
    }

    // Rename the given Collection
    private void renameCollectionMenuItemActionPerformed(
        ActionEvent ae)
    {
        final DJCollection col = getSelectedCollection();
        if (col == null)
            return;

        final JTextField inputField = new JTextField(10);
        final JOptionPane optionPane =
            new JOptionPane(new Object[] { "New Collection Name",
                                           inputField },
                            JOptionPane.QUESTION_MESSAGE,
                            JOptionPane.OK_CANCEL_OPTION);
        final JDialog dialog =
            new JDialog(this, "New Collection Name", true);
        dialog.setContentPane(optionPane);
        // Closing the window does not dispose it directly. The window listener turns it into a
        // CLOSED_OPTION value so every exit goes through the property listener below.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setLocationRelativeTo(RepositoryManager.getInstance());
        dialog.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent we) {
                    optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
                }
            });

        // Focus is requested once the dialog is shown, because a field cannot take focus before
        // its window is visible.
        dialog.addComponentListener(new ComponentAdapter() {
                public void componentShown(ComponentEvent ce) {
                    inputField.requestFocusInWindow();
                }
            });
        optionPane.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    String prop = e.getPropertyName();

                    // The listener acts only on value changes from this pane while the dialog is
                    // showing and carrying an Integer. This skips the UNINITIALIZED_VALUE reset
                    // made after a rejected name.
                    if(!dialog.isVisible() || e.getSource() != optionPane ||
                       !prop.equals(JOptionPane.VALUE_PROPERTY) || !(optionPane.getValue() instanceof Integer)) {
                       return;
                    }
                    int value = ((Integer) optionPane.getValue()).intValue();
                    // Zero is OK_OPTION. Cancel or closing the window hides the dialog with no
                    // rename.
                    if (value != 0)
                    {
                        dialog.setVisible(false);
                        return;
                    }

                    String newColName = inputField.getText();
                    if (newColName == null) {
                        dialog.setVisible(false);
                        return;
                    }

                    newColName = newColName.trim();
                    // A blank name closes the dialog silently instead of reporting an error.
                    if (newColName.length() < 1) {
                        dialog.setVisible(false);
                        return;
                    }
                    // A name containing any of \ / : * ? " < > | is rejected, and the dialog stays
                    // open for another try.
                    if ( (newColName.indexOf('\\') == -1) &&
                         (newColName.indexOf('/') == -1)  &&
                         (newColName.indexOf(':') == -1)  &&
                         (newColName.indexOf('*') == -1)  &&
                         (newColName.indexOf('?') == -1)  &&
                         (newColName.indexOf('\"') == -1)  &&
                         (newColName.indexOf('<') == -1)  &&
                         (newColName.indexOf('>') == -1)  &&
                         (newColName.indexOf('|') == -1)) {
                        try {
                            // newCol is null on a name collision
                            DJCollection newCol;
                            if ((newCol = col.rename(newColName.trim())) != null) {
                                JTree tree = getTree();
                                TreePath tp = tree.getSelectionPath();
                                CollectionTreeModel treeModel = (CollectionTreeModel)tree.getModel();
                                // The selection path is read before the model update and restored
                                // afterwards so the renamed collection stays selected.
                                treeModel.valueForPathChanged(tp, null);
                                refreshMenuItemActionPerformed(new ActionEvent(newCol, 0, null));
                                displayDetails(col);
                                tree.setSelectionPath(tp);
                            }
                            else {
                                javax.swing.JOptionPane.showMessageDialog(null,
                                    "A collection with that name already exists.",
                                    "Error Renaming Collection",
                                    JOptionPane.ERROR_MESSAGE);
                            }
                        } catch (RepositoryManagerException e1) {
                            javax.swing.JOptionPane.showMessageDialog(null,
                                "Unable to rename the selected collection. Review the error log for details.",
                                "Error Renaming Collection",
                                JOptionPane.ERROR_MESSAGE);
                        }
                        // Success, a name collision and a failed rename all end the attempt here.
                        // Only the bad-character branch keeps the dialog open.
                        dialog.setVisible(false); // done with this attempt
                    }
                    else {
                        JOptionPane.showMessageDialog(
                            dialog,
                            "Collection name cannot contain the following special characters: " +
                            "\n \\ / : \" * ? < > | " +
                            "\n Please re-enter the collection name.",
                            "Error Renaming Collection",
                            JOptionPane.ERROR_MESSAGE);
                        // Resetting the value keeps the dialog open. Without it, pressing OK again
                        // would set the same value, fire no property change, and leave the dialog
                        // stuck.
                        optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                        inputField.requestFocusInWindow();
                    }
                }
            });

        dialog.pack();
        dialog.setVisible(true);
    }

    // Rename the given Document
    private void renameDocumentMenuItemActionPerformed(
        ActionEvent evt)
    {
        final DJDocument doc = getSelectedDocument();
        if (doc == null)
            return;

        final JTextField inputField = new JTextField(10);
        final JOptionPane optionPane =
            new JOptionPane(new Object[] { "New Document Name",
                                           inputField },
                            JOptionPane.QUESTION_MESSAGE,
                            JOptionPane.OK_CANCEL_OPTION);
        final JDialog dialog =
            new JDialog(this, "New Document Name", true);
        dialog.setContentPane(optionPane);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setLocationRelativeTo(this);
        dialog.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent we) {
                    optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
                }
            });

        dialog.addComponentListener(new ComponentAdapter() {
                public void componentShown(ComponentEvent ce) {
                    inputField.requestFocusInWindow();
                }
            });
        optionPane.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    String prop = e.getPropertyName();

                    if(!dialog.isVisible() || e.getSource() != optionPane ||
                       !prop.equals(JOptionPane.VALUE_PROPERTY) || !(optionPane.getValue() instanceof Integer)) {
                       return;
                    }
                    int value = ((Integer) optionPane.getValue()).intValue();
                    if (value != 0)
                    {
                        dialog.setVisible(false);
                        return;
                    }

                    String newDocName = inputField.getText();
                    if (newDocName == null) {
                        dialog.setVisible(false);
                        return;
                    }

                    newDocName = newDocName.trim();
                    if (newDocName.length() < 1) {
                        dialog.setVisible(false);
                        return;
                    }
                    // Same character rule as for collection names.
                    if ( (newDocName.indexOf('\\') == -1) &&
                         (newDocName.indexOf('/') == -1)  &&
                         (newDocName.indexOf(':') == -1)  &&
                         (newDocName.indexOf('*') == -1)  &&
                         (newDocName.indexOf('?') == -1)  &&
                         (newDocName.indexOf('\"') == -1)  &&
                         (newDocName.indexOf('<') == -1)  &&
                         (newDocName.indexOf('>') == -1)  &&
                         (newDocName.indexOf('|') == -1)) {
                        // Keep the document's file extension
                        String fileExt = doc.getExtension();
                        // The extension is appended only when it appears nowhere in the new name.
                        // With ".xml", "report" becomes "report.xml", but "a.xml.bak" is left as
                        // is because it already contains ".xml".
                        if(newDocName.lastIndexOf(fileExt) < 0)
                        {
                            newDocName = newDocName+fileExt;
                        }
                        try {
                            if (doc.rename(newDocName)) {
                                JTree tree = getTree();
                                TreePath tp = tree.getSelectionPath();
                                CollectionTreeModel treeModel = (CollectionTreeModel)tree.getModel();
                                treeModel.valueForPathChanged(tp, null);
                                displayDetails(doc);
                                // update the model of the other tree view as well
                                CollectionTreeModel otherModel;
                                // The document appears in both the collection tree and the
                                // document-type tree, so the view not currently shown is updated
                                // too.
                                if (isCollectionView)
                                    otherModel = (CollectionTreeModel)docTypeTree.getModel();
                                else
                                    otherModel = (CollectionTreeModel)collectionTree.getModel();
                                otherModel.valueChanged(doc);
                                tree.setSelectionPath(tp);
                            }
                            else {
                                javax.swing.JOptionPane.showMessageDialog(null,
                                    "Unable to rename the selected document.",
                                    "Error Renaming Document",
                                    JOptionPane.ERROR_MESSAGE);
                            }
                        } catch (RepositoryManagerException e1) {
                            javax.swing.JOptionPane.showMessageDialog(null,
                                "Unable to rename the selected document. Review the error log for details.",
                                "Error Renaming Document",
                                JOptionPane.ERROR_MESSAGE);
                        }
                        // The dialog closes after any rename attempt, successful or not.
                        dialog.setVisible(false); // done with this attempt
                    }
                    else {
                        JOptionPane.showMessageDialog(
                            dialog,
                            "Document name cannot contain the following special characters: " +
                            "\n \\ / : \" * ? < > | " +
                            "\n Please re-enter the document name.",
                            "Error Renaming Document",
                            JOptionPane.ERROR_MESSAGE);
                        // Reset so a repeated OK press fires a new value change.
                        optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                        inputField.requestFocusInWindow();
                    }
                }
            });

        dialog.pack();
        dialog.setVisible(true);
    }

    // Delete the given Collection
    private void deleteCollectionMenuItemActionPerformed(
        java.awt.event.ActionEvent evt)
    {
        final DJCollection col = getSelectedCollection();
        if (col != null)
        {
            int cstatus =
                javax.swing.JOptionPane.showConfirmDialog(
                    null, "Are you sure you want to delete this collection (including any child collections and documents)?",
                    "Confirm Delete",
                    javax.swing.JOptionPane.YES_NO_OPTION,
                    javax.swing.JOptionPane.QUESTION_MESSAGE);
            if (cstatus == javax.swing.JOptionPane.YES_OPTION)
            {
                try
                {
                    // A collection is deleted through its parent, by name. The tree node is
                    // removed only after that succeeds.
                    col.getParentCollection().deleteCollection(col.getName());
                    JTree tree = getTree();
                    TreePath tp = tree.getSelectionPath();
                    CollectionTreeModel treeModel = (CollectionTreeModel)tree.getModel();
                    treeModel.remove(tp);
                    // Selection moves to the parent node because the deleted node's path no longer
                    // exists.
                    tree.setSelectionPath(tp.getParentPath());
                }
                catch (RepositoryManagerException e)
                {
                    javax.swing.JOptionPane.showMessageDialog(
                        null, "Unable to delete the selected collection. Review the error log for details.",
                        "Error Deleting Collection",
                        JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    // Delete the given Document
    private void deleteDocumentMenuItemActionPerformed(
        java.awt.event.ActionEvent evt)
    {
        deleteDocument(evt);
    }
}
