package com.privovia.repository.manager;
import com.privovia.repository.core.DJCollection;
import com.privovia.repository.core.DJDocument;
import com.privovia.repository.core.DJProperties;
import com.privovia.repository.core.DJWorkspaces;
import com.privovia.repository.core.Logger;
import com.privovia.repository.core.RepositoryManagerException;
import com.privovia.repository.core.RootCollectionModel;
import com.privovia.repository.core.Search;
import com.privovia.repository.core.SearchOptions;
import com.privovia.repository.core.StringPath;
import com.privovia.repository.core.license.License;
import com.privovia.repository.report.ReportFactory;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Font;
import java.net.URL;

import javax.help.CSH;
import javax.help.DefaultHelpBroker;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.WindowPresentation;
import javax.swing.ComboBoxModel;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;

public class RepositoryManager extends javax.swing.JFrame {
	
	/**
	 * The button is enabled only when the package name, major and minor fields are non-blank after
	 * trimming and a main process row is chosen. A field holding only spaces trims to length 0 and
	 * keeps the button disabled, as does a main process index of -1.
	 */
	private void enableCreatePackageButton() {
		int mainProcessIndex =
			((PackageTableModel)packageTable.getModel()).getMainProcessIndex();
		String pkgText = packageNameTextField.getText().trim();
		int pkgLen = pkgText.length();
		String majorText = majorTextField.getText().trim();
		int majorLen = majorText.length();
		String minorText = minorTextField.getText().trim();
		int minorLen = minorText.length();
		if (pkgLen >= 1 && majorLen >= 1 && minorLen >= 1 &&
		mainProcessIndex >= 0)
			createPackageButton.setEnabled(true);
		else
			createPackageButton.setEnabled(false);
	}

    public String getProperty(String propName){
	return prop.getProperty(propName);
    }

    // 0 = collection view, 2 = component view, otherwise document type view
    public JTree getTree() {
    	if (currentView == 0)
    		return collectionTree;
    	else if (currentView == 2)
    		return componentTree;
    	else
    		return docTypeTree;
    }
    
    /**
     * Only the Browse tab yields a document. The result is null when nothing is selected, when the
     * selected node holds something other than a DJDocument, or when another tab is active. Tree
     * nodes are expected to be DeferredTreeNode.
     */
    public DJDocument getSelectedDocument() {
    	if (isBrowseTab()) {
	    	JTree tree = getTree();
	    	TreePath tp = tree.getSelectionPath();
	    	if (tp == null)
	    		return null;
	    	DeferredTreeNode n = (DeferredTreeNode)tp.getLastPathComponent();
	    	Object obj = n.getUserObject();
	    	if (obj instanceof DJDocument)
	    		return (DJDocument)obj;
    	}
    	else if (isSearchTab()) {
    		// The Search tab never supplies a selected document here.
    		return null;
    	}
    	return null;
    }

    /**
     * This follows the same rules as getSelectedDocument(), but for collections. It returns null
     * outside the Browse tab, with no selection, or when the node is not a DJCollection.
     */
    public DJCollection getSelectedCollection() {
    	if (isBrowseTab()) {
    		JTree tree = getTree();
	    	TreePath tp = tree.getSelectionPath();
	    	if (tp == null)
	    		return null;
	    	DeferredTreeNode n = (DeferredTreeNode)tp.getLastPathComponent();
	    	Object obj = n.getUserObject();
	    	if (obj instanceof DJCollection)
	    		return (DJCollection)obj;
    	}
    	return null;
    }

	/**
	 * Returns true if the Browse tab of the function tabbed pane
	 * has focus, false otherwise
	 */
	public boolean isBrowseTab() {
		// These tab indices depend on the tab order: 0 is Browse, 1 is Search and 2 is Report.
		// initPackage() relies on the same order.
		if (functionTabbedPane.getSelectedIndex() == 0)
			return true;
		else
			return false;
	}

	/**
	 * Returns true if the Search tab of the function tabbed pane
	 * has focus, false otherwise
	 */
	public boolean isSearchTab() {
		if (functionTabbedPane.getSelectedIndex() == 1)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns true if the Report tab of the function tabbed pane
	 * has focus, false otherwise
	 */
	public boolean isReportTab() {
		if (functionTabbedPane.getSelectedIndex() == 2)
			return true;
		else
			return false;
	}

	public ComboBoxModel getRootCollectionModel() {
		return rootCollectionModel;
	}

    public void deleteDocument(java.awt.event.ActionEvent evt) {
    	DJDocument doc = getSelectedDocument();
		if (doc != null) {
			// A result of 0 is JOptionPane.YES_OPTION, so No and closing the dialog both leave the
			// document in place.
			if (0 == JOptionPane.showConfirmDialog(null,
			"Are you sure you want to delete this document?",
			"Confirm Delete",
			JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE)) {
				try {
					JTree tree = getTree();
					// The selection path is read before the delete so it can still be used to
					// remove the node and to find its parent once the document is gone.
					TreePath tp = tree.getSelectionPath();
					// The repository delete runs first, so if it throws, the tree keeps the node
					// and only the error dialog is shown.
					doc.getCollection().deleteDocument(doc.getName());
					CollectionTreeModel treeModel =
						(CollectionTreeModel)tree.getModel();
					// This cast assumes the tree returned by getTree() for the current view uses a
					// CollectionTreeModel.
					treeModel.remove(tp);
					// Moving the selection to the parent keeps the selection from pointing at the
					// removed node.
					tree.setSelectionPath(tp.getParentPath());
				}
				catch (RepositoryManagerException e) {
					JOptionPane.showMessageDialog(null,
					"Unable to delete the selected document. Review the error log for details.",
					"Error Deleting Document",
					JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}
	
	/**
	 * This opens the package editor for a document. Each call builds a fresh table and model,
	 * clears the password, sign and seal settings, names the package after the document and sets
	 * version 1.0. It then shows the "package" card and sets creatingPackage.
	 */
	public void initPackage(DJDocument d) {
		PackageTableModel model = new PackageTableModel();
		packageTable = new JTable(model);
		packageTable.getTableHeader().setReorderingAllowed(false);
		packageTable.setDefaultRenderer(DJDocument.class,
										new DJDocumentRenderer());
		packageTable.setShowHorizontalLines(false);
		packageTable.setShowVerticalLines(false);
		packageTable.setDefaultRenderer(Object.class,
										new PackageContentRenderer());
		packageTable.setRowHeight(17);
		// Column 0 is capped at 25 pixels and column 1 starts at 200.
		TableColumn tc = packageTable.getColumnModel().getColumn(0);
		tc.setMaxWidth(25);
		tc = packageTable.getColumnModel().getColumn(1);
		tc.setPreferredWidth(200);
		packageTable.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseReleased(java.awt.event.MouseEvent evt) {
				packageTableMouseReleased(evt);
			}
		});
		passwordTextField.setText("");
		signCheckBox.setSelected(false);
		sealCheckBox.setSelected(false);
		// The table and its model must exist before this call and before
		// enableCreatePackageButton(), since both work through packageTable's model.
		addDocumentsToPackage(d, true);
		packageNameTextField.setText(d.getNameWithoutExtension());
		majorTextField.setText("1");
		minorTextField.setText("0");
		// This runs after the name and version fields are filled, so the button state reflects the
		// defaults "1" and "0" and the main process index.
		enableCreatePackageButton();
		pkgContentScrollPane.setViewportView(packageTable);
		CardLayout cardLayout = (CardLayout)rightPanel.getLayout();
		cardLayout.show(rightPanel, "package");
		// Tabs 1 and 2 are Search and Report, so only Browse stays usable while a package is being
		// built.
		functionTabbedPane.setEnabledAt(1, false);
		functionTabbedPane.setEnabledAt(2, false);
		creatingPackage = true;
	}
	
	/**
	 * This delegates to hb, so it relies on initHelp() having created the broker.
	 */
	public void enableHelp(Component comp, String id, HelpSet hs) {
		hb.enableHelp(comp, id, hs);
	}

	/**
	 * This delegates to hb, so it relies on initHelp() having created the broker.
	 */
	public void enableHelpKey(Component comp, String id, HelpSet hs) {
		hb.enableHelpKey(comp, id, hs);
	}

	/**
	 * Index 0 is the results tab, and any other index maps to the impact table.
	 */
	private JTable getSearchTable() {
		if (searchTabbedPane.getSelectedIndex() == 0)
			return rsltTable;
		else
			return impactTable;
	}
	public void setFont(String fontStr) {
        MyMetalTheme mt = new MyMetalTheme();
		// Nothing changes for a null font string or one equal to the last one applied.
		if (fontStr != null && !fontStr.equals(oldFontStr)) {
			// The string is recorded before the switch, so if the switch throws, a later call with
			// the same string does nothing.
			oldFontStr = fontStr;
			mt.setFont(fontStr);
			MetalLookAndFeel.setCurrentTheme(mt);
			// Reinstalling the cross-platform look and feel applies the new Metal theme. The popup
			// menus are not part of the frame's component tree, so each one is updated on its own.
			try {
				UIManager.setLookAndFeel(
					UIManager.getCrossPlatformLookAndFeelClassName());
					SwingUtilities.updateComponentTreeUI(this);
					SwingUtilities.updateComponentTreeUI(documentPopupMenu);
					SwingUtilities.updateComponentTreeUI(collectionPopupMenu);
					SwingUtilities.updateComponentTreeUI(componentPopupMenu);
					SwingUtilities.updateComponentTreeUI(rootCollectionPopupMenu);
					SwingUtilities.updateComponentTreeUI(packagePopupMenu);
					SwingUtilities.updateComponentTreeUI(createPkgPopupMenu);
					SwingUtilities.updateComponentTreeUI(addToPackagePopupMenu);
					SwingUtilities.updateComponentTreeUI(resultDocPopupMenu);
					SwingUtilities.updateComponentTreeUI(pkgInvPopupMenu);
					SwingUtilities.updateComponentTreeUI(workspacePopupMenu);
					// Packing resizes the frame to fit the new font metrics.
					pack();
					hb.setFont(Font.decode(fontStr));
			}
			catch (Exception e) {
			}
		}
	}
	
	/**
	 * This loads the help set and wires it to the menus and panels. If the help set cannot be
	 * found, the error is logged and the method returns early, so hb stays null and no help
	 * listeners or help ids are attached.
	 */
	private void initHelp() {
		HelpSet reposMgrHs = null;
		ClassLoader cl = this.getClass().getClassLoader();
		try {
			URL reposMgrUrl = HelpSet.findHelpSet(cl,
				"ReposMgrHelp/repository_manager.hs");
			reposMgrHs = new HelpSet(null, reposMgrUrl);
		}
		catch (Exception e) {
			e.printStackTrace();
			Logger.logError("RPM0002", "HelpSet "+e.getMessage());
			Logger.logError("RPM0002", "HelpSet ReposMgrHelp/repository_manager.hs not found");
			return;
		}
		hb = reposMgrHs.createHelpBroker();
		contentsMenuItem.addActionListener(new CSH.DisplayHelpFromSource(hb));
		fieldHelpMenuItem.addActionListener(new CSH.DisplayHelpAfterTracking(hb));
		
		// The cast to DefaultHelpBroker gives access to the window presentation.
		// createHelpWindow() must run first so that getHelpWindow() returns a window whose icon
		// can be set.
		WindowPresentation pres =
			((DefaultHelpBroker)hb).getWindowPresentation();
		pres.createHelpWindow();
		// This assumes the help window is a JFrame.
		JFrame win = (JFrame)pres.getHelpWindow();
		
		win.setIconImage(JarImageIcon.loadImage(getClass(), "/images/rmLogo.gif").getImage());
		
		// Enable Help on various components
		hb.enableHelp(theMenuBar, "rm_frame_menus", null);
		// Menus
		hb.enableHelp(fileMenu, "rm_menu_file", null);
		hb.enableHelp(editMenu, "rm_menu_edit", null);
		hb.enableHelp(viewMenu, "rm_menu_view", null);
		hb.enableHelp(toolsMenu, "rm_menu_tools", null);
		hb.enableHelp(helpMenu, "rm_menu_help", null);
 		// Context Menus
		hb.enableHelp(addToPackagePopupMenu, "rm_context_menu_add_to_package", null);
		hb.enableHelp(collectionPopupMenu, "rm_context_menu_collection", null);
		hb.enableHelp(createPkgPopupMenu, "rm_context_menu_create_package", null);
		hb.enableHelp(documentPopupMenu, "rm_context_menu_document", null);
		hb.enableHelp(pkgInvPopupMenu, "rm_context_menu_package_inventory_document", null);
		hb.enableHelp(resultDocPopupMenu, "rm_context_menu_results", null);
		hb.enableHelp(rootCollectionPopupMenu, "rm_context_menu_repository", null);
		hb.enableHelp(workspacePopupMenu, "rm_context_menu_workspace", null);
		// Browse Panel
		hb.enableHelp(collectionTree, "rm_browsing_collections", null);
		hb.enableHelp(docTypeTree, "rm_browsing_document_types", null);
		hb.enableHelp(htmlPane, "rm_browsing_collections", null);
		// Search Panel
		hb.enableHelp(searchPanel, "rm_search_panel", null);
		hb.enableHelp(searchStringPanel, "rm_search_panel_search_text", null);
		hb.enableHelp(dateRangePanel, "rm_search_panel_date_range", null);
		hb.enableHelp(domainPanel, "rm_search_panel_search_domain", null);
		hb.enableHelp(docTypePanel, "rm_search_panel_document_type", null);
		hb.enableHelp(buttonPanel, "rm_search_panel_search_buttons", null);
		hb.enableHelp(searchTabbedPane, "rm_search_panel_search_results", null);
		// Find String panel
		hb.enableHelp(findFirstPanel, "rm_modifying_a_document", null);
		// Report Panel
		hb.enableHelp(reportPanel, "rm_reports_panel", null);
	}
	
	/**
	 * If STYLESHEET_PATH is missing or empty, "report.css" is used instead.
	 */
	private String getStylesheetPath() {
		String css = prop.getProperty("STYLESHEET_PATH");
		if (css == null || css.length() < 1)
			css = "report.css";
		return css;
	}

	private SearchOptions searchOptions = null;
	private License license = null;
	private DJDocument currentDoc = null;
	private StringPath currentStringPath = null;
	private String searchText = null;
	private String xpathQuery = null;
	private JTable rsltTable = null;
	private JTable impactTable = null;
	private JTable packageTable = null;
	private boolean finishedInit = false;
	private DocumentTree xmlDocTree = null;
	private ComponentTree xmlCompTree = null;
 	private JTree docTypeTree = null;
 	private JTree collectionTree = null;
 	private JTree componentTree = null;
 	private JTree xmlTree = null;
 	private JTextArea textTree = null;
 	private RootCollectionModel rootCollectionModel = null;
 	/**
 	 * This selects the tree returned by getTree(): 0 is the collection tree, 2 is the component
 	 * tree and any other value is the document type tree.
 	 */
 	private int currentView = 0;
	private String[] workspaceList = null;
	private DJWorkspaces workspaces = null;
	private boolean isCollectionView = true;
	/**
	 * initPackage() sets this to true when the package editor is shown.
	 */
	private boolean creatingPackage = false;
 	private ScrollColumnHeader collectionHeader = null;
 	private ScrollColumnHeader documentTypeHeader = null;
 	private ScrollColumnHeader componentsHeader = null;
 	private ScrollColumnHeader documentHeader = null;
 	private ScrollColumnHeader detailHeader = null;
 	private ScrollColumnHeader attributeHeader = null;
 	private ScrollColumnHeader impactHeader = null;
 	private DJProperties prop = null;
 	private ReportFactory reportFactory = null;
 	private Search search = null;
    private Object detailObject = null;
    /**
     * This stays null if the help set failed to load in initHelp().
     */
    private HelpBroker hb = null;
    /**
     * This holds the last font string applied by setFont(), and is null until the first change.
     */
    private String oldFontStr = null;
    private javax.swing.JPanel packageInfoPanel;
    private javax.swing.JMenuItem aboutMenuItem;
    private javax.swing.JButton addFileButton;
    private javax.swing.JButton addReferencedButton;
    private javax.swing.JMenuItem addToPackageMenuItem;
    private javax.swing.JPopupMenu addToPackagePopupMenu;
    private javax.swing.JCheckBox attributeCheckBox;
    private javax.swing.JPanel blankPanel;
    private javax.swing.JPanel browsePanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel checkBoxPanel;
    private javax.swing.JButton clearButton;
    private javax.swing.JMenuItem closeMenuItem;
    private javax.swing.JScrollPane collectionBrowseScrollPane;
    private javax.swing.JScrollPane componentBrowseScrollPane;
    private javax.swing.JPopupMenu collectionPopupMenu;
    private javax.swing.JPopupMenu componentPopupMenu;
    private javax.swing.JRadioButtonMenuItem collectionViewMenuItem;
    private javax.swing.JScrollPane contentScrollPane;
    private javax.swing.JTextArea contentTextArea;
    private javax.swing.JMenuItem contentsMenuItem;
    private javax.swing.JPanel countPanel;
    private javax.swing.JButton createPackageButton;
    private javax.swing.JMenuItem createPkgInvMenuItem;
    private javax.swing.JMenuItem createPkgMenuItem;
    private javax.swing.JPopupMenu createPkgPopupMenu;
    private javax.swing.JRadioButton currentResultsRadioButton;
    private javax.swing.JPanel dateRangePanel;
    private javax.swing.JPanel defaultPanel;
    private javax.swing.JMenuItem deleteCollectionMenuItem;
    private javax.swing.JMenuItem deleteDocumentMenuItem;
    private javax.swing.JMenuItem deletePkgInvMenuItem;
    private javax.swing.JSplitPane detailSplitPane;
    private javax.swing.JScrollPane docTypeBrowseScrollPane;
    private javax.swing.JPanel docTypePanel;
    private javax.swing.JRadioButtonMenuItem docTypeViewMenuItem;
    private javax.swing.JRadioButtonMenuItem componentViewMenuItem;
    private javax.swing.JPopupMenu documentPopupMenu;
    private javax.swing.JComboBox documentTypesComboBox;
    private javax.swing.ButtonGroup domainButtonGroup;
    private javax.swing.JPanel domainPanel;
    private javax.swing.JLabel dotLabel;
    private javax.swing.JMenu editMenu;
    private javax.swing.JMenuItem exitMenuItem;
    private javax.swing.JFileChooser exportFileChooser;
    private javax.swing.JMenuItem exportMenuItem;
    private javax.swing.JMenuItem fieldHelpMenuItem;
    private javax.swing.JMenu fileMenu;
    private javax.swing.JButton findFirstButton;
    private javax.swing.JPanel findFirstPanel;
    private javax.swing.JButton findNextButton;
    private javax.swing.JLabel findPathLabel;
    private javax.swing.JTextField findPathTextField;
    private javax.swing.JScrollPane findScrollPane;
    private javax.swing.JTextArea findTextArea;
    private javax.swing.JLabel fromExLabel;
    private javax.swing.JLabel fromLabel;
    private javax.swing.JTextField fromTextField;
    private javax.swing.JTabbedPane functionTabbedPane;
    private javax.swing.JMenu helpMenu;
    private javax.swing.JEditorPane htmlPane;
    private javax.swing.JScrollPane htmlScrollPane;
    private javax.swing.JCheckBox ignoreCaseCheckBox;
    private javax.swing.JScrollPane impactAnalysisScrollPane;
    private javax.swing.JButton impactButton;
    private javax.swing.JLabel impactCountLabel;
    private javax.swing.JFileChooser importFileChooser;
    private javax.swing.JMenuItem importMenuItem;
    private javax.swing.JMenuItem jMenuItem19;
    private javax.swing.JMenuItem jMenuItem9;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator10;
    private javax.swing.JSeparator jSeparator11;
    private javax.swing.JSeparator jSeparator12;
    private javax.swing.JSeparator jSeparator14;
    private javax.swing.JSeparator jSeparator15;
    private javax.swing.JSeparator jSeparator16;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSeparator jSeparator4;
    private javax.swing.JSeparator jSeparator5;
    private javax.swing.JSeparator jSeparator6;
    private javax.swing.JSeparator jSeparator8;
    private javax.swing.JSeparator jSeparator9;
    private javax.swing.JMenuItem mainProcessMenuItem;
    private javax.swing.JSplitPane mainSplitPane;
    private javax.swing.JTextField majorTextField;
    private javax.swing.JLabel matchCountLabel;
    private javax.swing.JTextField minorTextField;
    private javax.swing.JPanel nameVersionPanel;
    private javax.swing.JMenuItem newCollectionMenuItem;
    private javax.swing.JMenuItem updateProcessMenuItem;
    private javax.swing.JMenuItem newRootMenuItem;
    private javax.swing.JPanel noSelectionPanel;
    private javax.swing.JMenuItem openDocMenuItem;
    private javax.swing.JMenuItem openDocumentMenuItem;
    private javax.swing.JMenuItem openWorkspaceMenuItem;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JFileChooser packageFileChooser;
    private javax.swing.JMenuItem packageMenuItem;
    private javax.swing.JLabel packageNameLabel;
    private javax.swing.JTextField packageNameTextField;
    private javax.swing.JPanel packagePanel;
    private javax.swing.JPopupMenu packagePopupMenu;
    private javax.swing.JLabel passwordLabel;
    private javax.swing.JTextField passwordTextField;
    private javax.swing.JPanel pkgButtonPanel;
    private javax.swing.JScrollPane pkgContentScrollPane;
    private javax.swing.JPopupMenu pkgInvPopupMenu;
    private javax.swing.JMenuItem preferenceMenuItem;
    private javax.swing.JMenuItem refreshMenuItem;
    private javax.swing.JCheckBox regexpCheckBox;
    private javax.swing.JMenuItem removeFromPackageMenuItem;
    private javax.swing.JMenuItem renameCollectionMenuItem;
    private javax.swing.JMenuItem renameDocumentMenuItem;
    private javax.swing.JButton replaceButton;
    private javax.swing.JButton replaceFindButton;
    private javax.swing.JTextField replaceTextField;
    private javax.swing.JLabel replaceWithLabel;
    private javax.swing.JComboBox reportComboBox;
    private javax.swing.JPanel reportPanel;
    private javax.swing.JMenuItem reportsMenuItem;
    private javax.swing.JLabel reposLabel;
    private javax.swing.JRadioButton reposRadioButton;
    private javax.swing.JComboBox repositoryComboBox;
    private javax.swing.JPopupMenu resultDocPopupMenu;
    private javax.swing.JPanel resultPanel;
    private javax.swing.JPanel rightPanel;
    private javax.swing.JPopupMenu rootCollectionPopupMenu;
    private javax.swing.JCheckBox sealCheckBox;
    private javax.swing.JButton searchButton;
    private javax.swing.JPanel searchCriteriaPanel;
    private javax.swing.JMenuItem searchMenuItem;
    private javax.swing.JPanel searchPanel;
    private javax.swing.JScrollPane searchResultScrollPane;
    private javax.swing.ButtonGroup searchStringButtonGroup;
    private javax.swing.JPanel searchStringPanel;
    private javax.swing.JTabbedPane searchTabbedPane;
    private javax.swing.JTextField searchTextField;
    private javax.swing.JPanel securityPanel;
    private javax.swing.JLabel selectReportLabel;
    private javax.swing.JCheckBox signCheckBox;
    private javax.swing.JRadioButton startPointRadioButton;
    private javax.swing.JCheckBox textCheckBox;
    private javax.swing.JMenuBar theMenuBar;
    private javax.swing.JLabel toExLabel;
    private javax.swing.JLabel toLabel;
    private javax.swing.JTextField toTextField;
    private javax.swing.JMenu toolsMenu;
    private javax.swing.JLabel versionLabel;
    private javax.swing.JPanel versionPanel;
    private javax.swing.JButton viewButton;
    private javax.swing.ButtonGroup viewButtonGroup;
    private javax.swing.JMenuItem viewDocMenuItem;
    private javax.swing.JMenuItem viewDocumentMenuItem;
    private javax.swing.JMenu viewMenu;
    private javax.swing.JMenuItem viewPkgInvMenuItem;
    private javax.swing.JMenuItem viewSubtreeMenuItem;
    private javax.swing.JCheckBox wholeWordCheckBox;
    private javax.swing.JPopupMenu workspacePopupMenu;
    private javax.swing.JScrollPane xmlScrollPane;
    private com.privovia.repository.manager.UpdateProcessesDialog updateProcessesDialog;
    
}
