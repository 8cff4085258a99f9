package com.privovia.repository.manager;

import com.privovia.repository.core.AppInfo;
import com.privovia.repository.core.DJDocumentFactory;
import com.privovia.repository.core.DateDocument;
import com.privovia.repository.core.WholeNumberDocument;
import com.privovia.repository.report.ReportFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class RepositoryManager extends javax.swing.JFrame 
{         
    /**
     * Starts at 0, which goes with the collection view. initComponents sets this again together
     * with isCollectionView when it selects the Collection View menu item, so the two fields and
     * the selected item agree from the start.
     */
    private int currentView = 0;

    /**
     * Must match the selection in viewButtonGroup. Only the collection view is selected at
     * start-up.
     */
    private boolean isCollectionView = true;

    /**
     * The six headers start null and are handed to their scroll panes inside initComponents, so
     * they must be built before initComponents runs for any header to appear. setColumnHeaderView
     * stores the object it is given at that moment, so assigning one of these fields later does
     * not change what its scroll pane shows.
     */
    private ScrollColumnHeader collectionHeader = null;
    private ScrollColumnHeader documentTypeHeader = null;
    
    private ScrollColumnHeader componentsHeader = null;
    
    private ScrollColumnHeader documentHeader = null;
    private ScrollColumnHeader detailHeader = null;
    private ScrollColumnHeader attributeHeader = null;

    /**
     * initComponents calls getReportList on this factory while it builds the Report tab, so the
     * field must be set before initComponents runs.
     */
    private ReportFactory reportFactory = null;

    private JPanel packageInfoPanel;
    private JMenuItem aboutMenuItem;
    private JButton addFileButton;
    private JButton addReferencedButton;
    private JMenuItem addToPackageMenuItem;
    private JPopupMenu addToPackagePopupMenu;
    private JCheckBox attributeCheckBox;
    private JPanel blankPanel;
    private JPanel browsePanel;
    private JPanel buttonPanel;
    private JButton cancelButton;
    private JPanel checkBoxPanel;
    private JButton clearButton;
    private JMenuItem closeMenuItem;
    private JScrollPane collectionBrowseScrollPane;
    private JScrollPane componentBrowseScrollPane;
    private JPopupMenu collectionPopupMenu;
    private JPopupMenu componentPopupMenu;
    private JRadioButtonMenuItem collectionViewMenuItem;
    private JScrollPane contentScrollPane;
    private JTextArea contentTextArea;
    private JMenuItem contentsMenuItem;
    private JPanel countPanel;
    private JButton createPackageButton;
    private JMenuItem createPkgInvMenuItem;
    private JMenuItem createPkgMenuItem;
    private JPopupMenu createPkgPopupMenu;
    private JRadioButton currentResultsRadioButton;
    private JPanel dateRangePanel;
    private JPanel defaultPanel;
    private JMenuItem deleteCollectionMenuItem;
    private JMenuItem deleteDocumentMenuItem;
    private JMenuItem deletePkgInvMenuItem;
    private JSplitPane detailSplitPane;
    private JScrollPane docTypeBrowseScrollPane;
    private JPanel docTypePanel;
    private JRadioButtonMenuItem docTypeViewMenuItem;
    private JRadioButtonMenuItem componentViewMenuItem;
    private JPopupMenu documentPopupMenu;
    private JComboBox documentTypesComboBox;
    private ButtonGroup domainButtonGroup;
    private JPanel domainPanel;
    private JLabel dotLabel;
    private JMenu editMenu;
    private JMenuItem exitMenuItem;
    private JFileChooser exportFileChooser;
    private JMenuItem exportMenuItem;
    private JMenuItem fieldHelpMenuItem;
    private JMenu fileMenu;
    private JButton findFirstButton;
    private JPanel findFirstPanel;
    private JButton findNextButton;
    private JLabel findPathLabel;
    private JTextField findPathTextField;
    private JScrollPane findScrollPane;
    private JTextArea findTextArea;
    private JLabel fromExLabel;
    private JLabel fromLabel;
    private JTextField fromTextField;
    private JTabbedPane functionTabbedPane;
    private JMenu helpMenu;
    private JEditorPane htmlPane;
    private JScrollPane htmlScrollPane;
    private JCheckBox ignoreCaseCheckBox;
    private JScrollPane impactAnalysisScrollPane;
    private JButton impactButton;
    private JLabel impactCountLabel;
    private JFileChooser importFileChooser;
    private JMenuItem importMenuItem;
    private JMenuItem jMenuItem19;
    private JMenuItem jMenuItem9;
    private JSeparator jSeparator1;
    private JSeparator jSeparator10;
    private JSeparator jSeparator11;
    private JSeparator jSeparator12;
    private JSeparator jSeparator14;
    private JSeparator jSeparator15;
    private JSeparator jSeparator16;
    private JSeparator jSeparator2;
    private JSeparator jSeparator4;
    private JSeparator jSeparator5;
    private JSeparator jSeparator6;
    private JSeparator jSeparator8;
    private JSeparator jSeparator9;
    private JMenuItem mainProcessMenuItem;
    private JSplitPane mainSplitPane;
    private JTextField majorTextField;
    private JLabel matchCountLabel;
    private JTextField minorTextField;
    private JPanel nameVersionPanel;
    private JMenuItem newCollectionMenuItem;
    private JMenuItem updateProcessMenuItem;
    private JMenuItem newRootMenuItem;
    private JPanel noSelectionPanel;
    private JMenuItem openDocMenuItem;
    private JMenuItem openDocumentMenuItem;
    private JMenuItem openWorkspaceMenuItem;
    private JPanel optionsPanel;
    private JFileChooser packageFileChooser;
    private JMenuItem packageMenuItem;
    private JLabel packageNameLabel;
    private JTextField packageNameTextField;
    private JPanel packagePanel;
    private JPopupMenu packagePopupMenu;
    private JLabel passwordLabel;
    private JTextField passwordTextField;
    private JPanel pkgButtonPanel;
    private JScrollPane pkgContentScrollPane;
    private JMenuItem preferenceMenuItem;

    /**
     * Builds every widget, wires each one to its handler, assembles the frame and packs it. Before
     * it runs, reportFactory and the six column headers must already be set, because they are read
     * here and not read again.
     */
    private void initComponents() {
        // Every widget is constructed in this first block. Because of that, the wiring and layout
        // code further down can refer to any field no matter in which order the panels are put
        // together.
        documentPopupMenu = new JPopupMenu();
        openDocumentMenuItem = new JMenuItem();
        jSeparator6 = new JSeparator();
        viewDocumentMenuItem = new JMenuItem();
        viewSubtreeMenuItem = new JMenuItem();
        jSeparator5 = new JSeparator();
        deleteDocumentMenuItem = new JMenuItem();
        renameDocumentMenuItem = new JMenuItem();
        jSeparator10 = new JSeparator();
        packageMenuItem = new JMenuItem();
        collectionPopupMenu = new JPopupMenu();
        componentPopupMenu = new JPopupMenu();
        newCollectionMenuItem = new JMenuItem();
        updateProcessMenuItem = new JMenuItem();
        newCollectionMenuItem = new JMenuItem();
        jSeparator11 = new JSeparator();
        deleteCollectionMenuItem = new JMenuItem();
        renameCollectionMenuItem = new JMenuItem();
        rootCollectionPopupMenu = new JPopupMenu();
        newRootMenuItem = new JMenuItem();
        packagePopupMenu = new JPopupMenu();
        jMenuItem19 = new JMenuItem();
        jSeparator8 = new JSeparator();
        jMenuItem9 = new JMenuItem();
        viewButtonGroup = new ButtonGroup();
        searchStringButtonGroup = new ButtonGroup();
        createPkgPopupMenu = new JPopupMenu();
        mainProcessMenuItem = new JMenuItem();
        jSeparator2 = new JSeparator();
        removeFromPackageMenuItem = new JMenuItem();
        addToPackagePopupMenu = new JPopupMenu();
        addToPackageMenuItem = new JMenuItem();
        packageFileChooser = new JFileChooser();
        importFileChooser = new JFileChooser();
        exportFileChooser = new JFileChooser();
        resultDocPopupMenu = new JPopupMenu();
        openDocMenuItem = new JMenuItem();
        jSeparator9 = new JSeparator();
        viewDocMenuItem = new JMenuItem();
        jSeparator14 = new JSeparator();
        createPkgMenuItem = new JMenuItem();
        pkgInvPopupMenu = new JPopupMenu();
        viewPkgInvMenuItem = new JMenuItem();
        jSeparator15 = new JSeparator();
        deletePkgInvMenuItem = new JMenuItem();
        jSeparator16 = new JSeparator();
        createPkgInvMenuItem = new JMenuItem();
        workspacePopupMenu = new JPopupMenu();
        closeMenuItem = new JMenuItem();
        domainButtonGroup = new ButtonGroup();
        mainSplitPane = new JSplitPane();
        functionTabbedPane = new JTabbedPane();
        browsePanel = new JPanel();
        collectionBrowseScrollPane = new JScrollPane();
        docTypeBrowseScrollPane = new JScrollPane();
        componentBrowseScrollPane = new JScrollPane();
        searchPanel = new JPanel();
        searchCriteriaPanel = new JPanel();
        dateRangePanel = new JPanel();
        fromLabel = new JLabel();
        fromTextField = new JTextField();
        // The DateDocument is set right after the field is constructed. The text and any document
        // listeners belong to the document, so anything attached to the old document would not
        // carry over to this one.
        fromTextField.setDocument(new DateDocument());
        fromExLabel = new JLabel();
        toLabel = new JLabel();
        toTextField = new JTextField();
        toTextField.setDocument(new DateDocument());
        toExLabel = new JLabel();
        buttonPanel = new JPanel();
        searchButton = new JButton();
        impactButton = new JButton();
        clearButton = new JButton();
        viewButton = new JButton();
        searchStringPanel = new JPanel();
        searchTextField = new JTextField();
        wholeWordCheckBox = new JCheckBox();
        ignoreCaseCheckBox = new JCheckBox();
        regexpCheckBox = new JCheckBox();
        checkBoxPanel = new JPanel();
        textCheckBox = new JCheckBox();
        attributeCheckBox = new JCheckBox();
        domainPanel = new JPanel();
        startPointRadioButton = new JRadioButton();
        currentResultsRadioButton = new JRadioButton();
        reposRadioButton = new JRadioButton();
        repositoryComboBox = new JComboBox<>();
        reposLabel = new JLabel();
        docTypePanel = new JPanel();
        documentTypesComboBox = new JComboBox<>();
        // The item list is a snapshot of the document type labels taken when the frame is built.
        // Later changes to the types show up only if a new model is installed.
        documentTypesComboBox.setModel(new DefaultComboBoxModel<>(DJDocumentFactory.getDocumentTypeLabels()));
        optionsPanel = new JPanel();
        defaultPanel = new JPanel();
        countPanel = new JPanel();
        matchCountLabel = new JLabel();
        impactCountLabel = new JLabel();
        searchTabbedPane = new JTabbedPane();
        searchResultScrollPane = new JScrollPane();
        impactAnalysisScrollPane = new JScrollPane();
        reportPanel = new JPanel();
        selectReportLabel = new JLabel();
        reportComboBox = new JComboBox<>();
        // fill the report list only when the factory provides one
        Vector v = reportFactory.getReportList();
        // When the factory returns null, the combo box keeps the empty model it was created with,
        // so the Report tab shows a list with nothing to choose.
        if (v != null) {
            reportComboBox.setModel(new DefaultComboBoxModel<>(reportFactory.getReportList()));
        }
        noSelectionPanel = new JPanel();
        rightPanel = new JPanel();
        detailSplitPane = new JSplitPane();
        xmlScrollPane = new JScrollPane();
        blankPanel = new JPanel();
        resultPanel = new JPanel();
        htmlScrollPane = new JScrollPane();
        htmlPane = new JEditorPane();
        findFirstPanel = new JPanel();
        findFirstButton = new JButton();
        findNextButton = new JButton();
        findScrollPane = new JScrollPane();
        findTextArea = new JTextArea();
        findPathLabel = new JLabel();
        replaceWithLabel = new JLabel();
        replaceButton = new JButton();
        replaceFindButton = new JButton();
        replaceTextField = new JTextField();
        findPathTextField = new JTextField();
        contentScrollPane = new JScrollPane();
        contentTextArea = new JTextArea();
        packagePanel = new JPanel();
        pkgContentScrollPane = new JScrollPane();
        packageInfoPanel = new JPanel();
        createPackageButton = new JButton();
        cancelButton = new JButton();
        securityPanel = new JPanel();
        signCheckBox = new JCheckBox();
        sealCheckBox = new JCheckBox();
        passwordLabel = new JLabel();
        passwordTextField = new JTextField();
        nameVersionPanel = new JPanel();
        packageNameLabel = new JLabel();
        packageNameTextField = new JTextField();
        versionLabel = new JLabel();
        versionPanel = new JPanel();
        majorTextField = new JTextField();
        // The WholeNumberDocument is set before the key listener is added. The handler then always
        // reads text held by this document.
        majorTextField.setDocument(new WholeNumberDocument());
        dotLabel = new JLabel();
        minorTextField = new JTextField();
        minorTextField.setDocument(new WholeNumberDocument());
        pkgButtonPanel = new JPanel();
        addReferencedButton = new JButton();
        addFileButton = new JButton();
        theMenuBar = new JMenuBar();
        fileMenu = new JMenu();
        openWorkspaceMenuItem = new JMenuItem();
        jSeparator4 = new JSeparator();
        importMenuItem = new JMenuItem();
        exportMenuItem = new JMenuItem();
        jSeparator12 = new JSeparator();
        exitMenuItem = new JMenuItem();
        editMenu = new JMenu();
        searchMenuItem = new JMenuItem();
        viewMenu = new JMenu();
        collectionViewMenuItem = new JRadioButtonMenuItem();
        docTypeViewMenuItem = new JRadioButtonMenuItem();
        componentViewMenuItem = new JRadioButtonMenuItem();
        jSeparator1 = new JSeparator();
        refreshMenuItem = new JMenuItem();
        toolsMenu = new JMenu();
        reportsMenuItem = new JMenuItem();
        preferenceMenuItem = new JMenuItem();
        helpMenu = new JMenu();
        contentsMenuItem = new JMenuItem();
        fieldHelpMenuItem = new JMenuItem();
        aboutMenuItem = new JMenuItem();

        openDocumentMenuItem.setText("Open");
        openDocumentMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openDocumentMenuItemActionPerformed(evt);
            }
        });

        documentPopupMenu.add(openDocumentMenuItem);

        documentPopupMenu.add(jSeparator6);

        viewDocumentMenuItem.setText("View/Print");
        viewDocumentMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                viewDocumentMenuItemActionPerformed(evt);
            }
        });

        documentPopupMenu.add(viewDocumentMenuItem);

        // This item starts disabled. Nothing in this method enables it.
        viewSubtreeMenuItem.setText("View/Print Subtree");
        viewSubtreeMenuItem.setEnabled(false);
        viewSubtreeMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                viewSubtreeMenuItemActionPerformed(evt);
            }
        });

        documentPopupMenu.add(viewSubtreeMenuItem);

        documentPopupMenu.add(jSeparator5);

        deleteDocumentMenuItem.setText("Delete");
        deleteDocumentMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteDocumentMenuItemActionPerformed(evt);
            }
        });

        documentPopupMenu.add(deleteDocumentMenuItem);

        renameDocumentMenuItem.setText("Rename ...");
        renameDocumentMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                renameDocumentMenuItemActionPerformed(evt);
            }
        });

        documentPopupMenu.add(renameDocumentMenuItem);

        documentPopupMenu.add(jSeparator10);

        packageMenuItem.setText("Create Package ...");
        packageMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                packageMenuItemActionPerformed(evt);
            }
        });

        documentPopupMenu.add(packageMenuItem);

        newCollectionMenuItem.setText("New Collection ...");
        newCollectionMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                newCollectionMenuItemActionPerformed(evt);
            }
        });

        collectionPopupMenu.add(newCollectionMenuItem);

        collectionPopupMenu.add(jSeparator11);

        deleteCollectionMenuItem.setText("Delete");
        deleteCollectionMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteCollectionMenuItemActionPerformed(evt);
            }
        });

        collectionPopupMenu.add(deleteCollectionMenuItem);

        renameCollectionMenuItem.setText("Rename ...");
        renameCollectionMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                renameCollectionMenuItemActionPerformed(evt);
            }
        });

        collectionPopupMenu.add(renameCollectionMenuItem);

        newRootMenuItem.setText("New Collection ...");
        newRootMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                newRootMenuItemActionPerformed(evt);
            }
        });

        rootCollectionPopupMenu.add(newRootMenuItem);

        updateProcessMenuItem.setText("Update Processes");
        updateProcessMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                updateProcessMenuItemActionPerformed(evt);
            }
        });

        componentPopupMenu.add(updateProcessMenuItem);

        jMenuItem19.setText("Print");
        packagePopupMenu.add(jMenuItem19);

        packagePopupMenu.add(jSeparator8);

        jMenuItem9.setText("Recreate Package");
        packagePopupMenu.add(jMenuItem9);

        mainProcessMenuItem.setText("Main Process");
        mainProcessMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mainProcessMenuItemActionPerformed(evt);
            }
        });

        createPkgPopupMenu.add(mainProcessMenuItem);

        createPkgPopupMenu.add(jSeparator2);

        removeFromPackageMenuItem.setText("Remove");
        removeFromPackageMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeFromPackageMenuItemActionPerformed(evt);
            }
        });

        createPkgPopupMenu.add(removeFromPackageMenuItem);

        addToPackageMenuItem.setText("Add to Package");
        addToPackageMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addToPackageMenuItemActionPerformed(evt);
            }
        });

        addToPackagePopupMenu.add(addToPackageMenuItem);

        packageFileChooser.setDialogTitle("Add File to Package");
        // This one filter is shared by the package chooser and the import chooser. Its description
        // is built from the AppInfo company name plus " Documents", so both dialogs show the same
        // label.
        DJDocumentFileFilter ff = new DJDocumentFileFilter();
        ff.setDescription(AppInfo.getValue("/AppInfo/Company/Name") + " Documents");
        packageFileChooser.addChoosableFileFilter(ff);
        packageFileChooser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                packageFileChooserActionPerformed(evt);
            }
        });

        // Turning off the accept-all filter before setFileFilter leaves the shared filter as the
        // only entry, and that entry is selected. The package chooser above keeps the accept-all
        // entry beside it.
        importFileChooser.setAcceptAllFileFilterUsed(false);
        importFileChooser.setDialogTitle("Select Files or a Directory to Import");
        importFileChooser.setFileFilter(ff);
        // Files and directories can be mixed in one multi-selection, so the import handler may
        // receive both kinds together.
        importFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        importFileChooser.setMultiSelectionEnabled(true);
        importFileChooser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                importFileChooserActionPerformed(evt);
            }
        });

        // A save-type dialog limited to directories, with no accept-all filter. The user can pick
        // only a folder.
        exportFileChooser.setDialogTitle("Select Target Directory for Export");
        exportFileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        exportFileChooser.setAcceptAllFileFilterUsed(false);
        exportFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        openDocMenuItem.setText("Open");
        openDocMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openDocMenuItemActionPerformed(evt);
            }
        });

        resultDocPopupMenu.add(openDocMenuItem);

        resultDocPopupMenu.add(jSeparator9);

        viewDocMenuItem.setText("View/Print");
        viewDocMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                viewDocMenuItemActionPerformed(evt);
            }
        });

        resultDocPopupMenu.add(viewDocMenuItem);

        resultDocPopupMenu.add(jSeparator14);

        createPkgMenuItem.setText("Create Package");
        createPkgMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                createPkgMenuItemActionPerformed(evt);
            }
        });

        resultDocPopupMenu.add(createPkgMenuItem);

        viewPkgInvMenuItem.setText("View/Print");
        viewPkgInvMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                viewPkgInvMenuItemActionPerformed(evt);
            }
        });

        pkgInvPopupMenu.add(viewPkgInvMenuItem);

        pkgInvPopupMenu.add(jSeparator15);

        deletePkgInvMenuItem.setText("Delete");
        deletePkgInvMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deletePkgInvMenuItemActionPerformed(evt);
            }
        });

        pkgInvPopupMenu.add(deletePkgInvMenuItem);

        pkgInvPopupMenu.add(jSeparator16);

        createPkgInvMenuItem.setText("Create Package ...");
        createPkgInvMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                createPkgInvMenuItemActionPerformed(evt);
            }
        });

        pkgInvPopupMenu.add(createPkgInvMenuItem);

        closeMenuItem.setText("Close");
        closeMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeMenuItemActionPerformed(evt);
            }
        });

        workspacePopupMenu.add(closeMenuItem);

        // The content pane holds only the main split pane, laid out along the horizontal axis.
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.X_AXIS));

        // The title and the file filter description both come from the same AppInfo key, so
        // changing that value renames both.
        setTitle(AppInfo.getValue("/AppInfo/Company/Name") + " Repository Manager");
        setIconImage(JarImageIcon.loadImage(getClass(), "/images/rmLogo.gif").getImage());
        setBackground(new Color(255, 255, 255));
        // Closing the window goes to exitForm, while File > Exit goes to exitApplication. These
        // are two separate entry points for shutting down.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });

        mainSplitPane.setDividerSize(6);
        // Tabs sit along the bottom edge. The whole tabbed pane starts disabled.
        functionTabbedPane.setTabPlacement(JTabbedPane.BOTTOM);
        functionTabbedPane.setBackground(new Color(255, 255, 255));
        functionTabbedPane.setEnabled(false);
        functionTabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                functionTabbedPaneStateChanged(evt);
            }
        });

        // The browse panel holds one card per tree view. The names "collection", "components" and
        // "docType" are the keys that CardLayout.show must receive, so they must stay spelled
        // exactly as here. The first card added, "collection", is the one shown at start-up.
        browsePanel.setLayout(new CardLayout());

        collectionBrowseScrollPane.setBackground(new Color(255, 255, 255));
        // If collectionHeader is still null here, no header is shown and none will be shown later,
        // because the scroll pane keeps this reference.
        collectionBrowseScrollPane.setColumnHeaderView(collectionHeader);

        browsePanel.add(collectionBrowseScrollPane, "collection");

        componentBrowseScrollPane.setBackground(new Color(255, 255, 255));
        componentBrowseScrollPane.setColumnHeaderView(componentsHeader);

        browsePanel.add(componentBrowseScrollPane, "components");

        docTypeBrowseScrollPane.setBackground(new Color(255, 255, 255));
        // This 300 by 300 request is one of the preferred sizes the tabbed pane takes its own size
        // from, and so it affects how wide the left side of the main split is after pack.
        docTypeBrowseScrollPane.setPreferredSize(new Dimension(300, 300));
        docTypeBrowseScrollPane.setColumnHeaderView(documentTypeHeader);

        browsePanel.add(docTypeBrowseScrollPane, "docType");

        // The Browse tab is added first, so it is the one selected at start-up.
        functionTabbedPane.addTab("Browse", null, browsePanel, "null");

        searchPanel.setLayout(new BorderLayout());

        searchCriteriaPanel.setLayout(new GridBagLayout());

        dateRangePanel.setLayout(new GridBagLayout());

        dateRangePanel.setBorder(new TitledBorder("Date Range"));
        fromLabel.setText("From");
        fromLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        // With default constraints, the label takes row 0, column 0, and the text field added next
        // takes column 1 of the same row. The "To" row sets its grid positions explicitly.
        dateRangePanel.add(fromLabel, new GridBagConstraints());

        // Ten columns fit the ten characters of "mm/dd/yyyy", for example 03/15/2004.
        fromTextField.setColumns(10);
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.insets = new Insets(0, 5, 0, 5);
        dateRangePanel.add(fromTextField, gridBagConstraints1);

        fromExLabel.setText("(mm/dd/yyyy)");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 0;
        dateRangePanel.add(fromExLabel, gridBagConstraints1);

        toLabel.setText("To");
        toLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets(2, 0, 0, 0);
        dateRangePanel.add(toLabel, gridBagConstraints1);

        toTextField.setColumns(10);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.insets = new Insets(2, 5, 0, 5);
        dateRangePanel.add(toTextField, gridBagConstraints1);

        toExLabel.setText("(mm/dd/yyyy)");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.insets = new Insets(2, 0, 0, 0);
        dateRangePanel.add(toExLabel, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        searchCriteriaPanel.add(dateRangePanel, gridBagConstraints1);

        buttonPanel.setLayout(new GridBagLayout());

        searchButton.setToolTipText("Search for documents");
        searchButton.setText("Search");
        searchButton.setMargin(new Insets(0, 2, 0, 2));
        searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                searchButtonActionPerformed(evt);
            }
        });

        // The buttons are added in the order Search, Impact, Clear, View, but gridx places them
        // left to right as Search (0), Impact (1), View (2), Clear (3).
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 2, 0, 2);
        buttonPanel.add(searchButton, gridBagConstraints);

        impactButton.setToolTipText("Determine impact of selected documents on other documents");
        impactButton.setText("Impact");
        impactButton.setMargin(new Insets(0, 2, 0, 2));
        impactButton.setEnabled(false);
        impactButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                impactButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 2);
        buttonPanel.add(impactButton, gridBagConstraints);

        clearButton.setToolTipText("Clear the search criteria");
        clearButton.setText("Clear");
        clearButton.setMargin(new Insets(0, 2, 0, 2));
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clearButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 2);
        buttonPanel.add(clearButton, gridBagConstraints);

        viewButton.setToolTipText("View the search results in a browser window");
        viewButton.setText("View");
        viewButton.setMargin(new Insets(0, 2, 0, 2));
        viewButton.setEnabled(false);
        viewButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                viewButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 2);
        buttonPanel.add(viewButton, gridBagConstraints);

        // Rows of the criteria panel, by gridy: date range is row 1, domain row 2, document type
        // row 3, buttons row 4 and counts row 5. The search-text panel uses default constraints.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets(0, 0, 5, 0);
        searchCriteriaPanel.add(buttonPanel, gridBagConstraints1);

        searchStringPanel.setLayout(new GridBagLayout());

        searchStringPanel.setBorder(new TitledBorder("Search Text"));
        // Pressing Enter in the search field fires this action.
        searchTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                searchTextFieldActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        searchStringPanel.add(searchTextField, gridBagConstraints1);

        wholeWordCheckBox.setText("Whole word");
        wholeWordCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                wholeWordCheckBoxActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        searchStringPanel.add(wholeWordCheckBox, gridBagConstraints1);

        ignoreCaseCheckBox.setText("Ignore case");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        searchStringPanel.add(ignoreCaseCheckBox, gridBagConstraints1);

        regexpCheckBox.setText("Regexp");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 1;
        searchStringPanel.add(regexpCheckBox, gridBagConstraints1);

        checkBoxPanel.setLayout(new GridBagLayout());

        checkBoxPanel.setBorder(new TitledBorder("Search In"));
        textCheckBox.setSelected(true);
        textCheckBox.setText("Text");
        textCheckBox.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        checkBoxPanel.add(textCheckBox, gridBagConstraints);

        attributeCheckBox.setText("Attributes");
        attributeCheckBox.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        checkBoxPanel.add(attributeCheckBox, gridBagConstraints);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        searchStringPanel.add(checkBoxPanel, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        searchCriteriaPanel.add(searchStringPanel, gridBagConstraints1);

        domainPanel.setLayout(new GridBagLayout());

        domainPanel.setBorder(new TitledBorder("Search Domain"));
        startPointRadioButton.setText("Browse tree selection subtree");
        // The three domain buttons share one group, so choosing one clears the others.
        domainButtonGroup.add(startPointRadioButton);
        startPointRadioButton.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        domainPanel.add(startPointRadioButton, gridBagConstraints1);

        currentResultsRadioButton.setText("Current search results");
        domainButtonGroup.add(currentResultsRadioButton);
        currentResultsRadioButton.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.gridwidth = 2;
        // gridwidth 2 lets the two lower radio buttons span both columns, since they have no combo
        // box beside them.
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        domainPanel.add(currentResultsRadioButton, gridBagConstraints1);

        // The repository button has no text of its own. The "Repository" label in row 0 above the
        // combo box names it. Because this button is selected when it joins the group, the group
        // starts with exactly one domain chosen.
        reposRadioButton.setSelected(true);
        domainButtonGroup.add(reposRadioButton);
        reposRadioButton.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        domainPanel.add(reposRadioButton, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        // The combo box takes column 1 of row 1, beside the repository button. Its label sits
        // above it in row 0.
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        domainPanel.add(repositoryComboBox, gridBagConstraints1);

        reposLabel.setText("Repository");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        domainPanel.add(reposLabel, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        searchCriteriaPanel.add(domainPanel, gridBagConstraints1);

        docTypePanel.setLayout(new GridBagLayout());

        docTypePanel.setBorder(new TitledBorder("Document Type"));
        // JComboBox fires an action event both when the user picks a type and when the selection
        // is set from code, so the handler runs in both cases.
        documentTypesComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                documentTypesComboBoxActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        docTypePanel.add(documentTypesComboBox, gridBagConstraints);

        // Only the "default" card is added here. Showing any other name does nothing until a card
        // with that name has been added.
        optionsPanel.setLayout(new CardLayout());

        optionsPanel.add(defaultPanel, "default");

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        docTypePanel.add(optionsPanel, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        searchCriteriaPanel.add(docTypePanel, gridBagConstraints1);

        // The match and impact counts share one spot. The "matchCount" card is added first, so it
        // is visible until another card is shown by name.
        countPanel.setLayout(new CardLayout());

        matchCountLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        countPanel.add(matchCountLabel, "matchCount");

        impactCountLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        countPanel.add(impactCountLabel, "impactCount");

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        searchCriteriaPanel.add(countPanel, gridBagConstraints1);

        searchPanel.add(searchCriteriaPanel, BorderLayout.NORTH);

        searchResultScrollPane.setBackground(new Color(255, 255, 255));
        // A width of 10 leaves the width to the criteria panel above. The height of 200, also used
        // as the minimum, keeps room for the results list.
        searchResultScrollPane.setPreferredSize(new Dimension(10, 200));
        searchResultScrollPane.setMinimumSize(new Dimension(10, 200));
        // componentShown fires when this tab becomes the selected tab, because JTabbedPane makes
        // only the selected component visible. The handler therefore runs on every switch to the
        // results tab, not just once.
        searchResultScrollPane.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                searchResultScrollPaneComponentShown(evt);
            }
        });

        searchTabbedPane.addTab("Search Results", searchResultScrollPane);

        impactAnalysisScrollPane.setEnabled(false);
        // Disabling the scroll pane does not disable its tab. The Impact Analysis tab can still be
        // selected, which then fires componentShown.
        impactAnalysisScrollPane.addComponentListener(new ComponentAdapter() {
            // Both tabs of the search result area report when they are shown. That event is the
            // only hook for reacting to a tab switch inside them.
            public void componentShown(ComponentEvent evt) {
                impactAnalysisScrollPaneComponentShown(evt);
            }
        });

        searchTabbedPane.addTab("Impact Analysis", impactAnalysisScrollPane);

        searchPanel.add(searchTabbedPane, BorderLayout.CENTER);

        functionTabbedPane.addTab("Search", null, searchPanel, "null");

        reportPanel.setLayout(new GridBagLayout());

        selectReportLabel.setText("Select a Report");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        reportPanel.add(selectReportLabel, gridBagConstraints);

        // The report handler runs whenever the selection changes. This includes changes made from
        // code, not just clicks.
        reportComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                reportComboBoxActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        reportPanel.add(reportComboBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        reportPanel.add(noSelectionPanel, gridBagConstraints);

        functionTabbedPane.addTab("Report", reportPanel);

        mainSplitPane.setLeftComponent(functionTabbedPane);

        // The right side switches between the "detail" and "package" cards. "detail" is added
        // first, so it is shown first.
        rightPanel.setLayout(new CardLayout());

        detailSplitPane.setDividerSize(6);
        // The XML view sits on top and the result cards below. Both dividers are 6 pixels wide.
        detailSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        xmlScrollPane.setBackground(new Color(255, 255, 255));
        // The top pane asks for 600 by 200 pixels. Until a document is shown, it displays a plain
        // white panel.
        xmlScrollPane.setPreferredSize(new Dimension(600, 200));
        // The detail header is fixed at this point, in the same way as the browse headers.
        xmlScrollPane.setColumnHeaderView(documentHeader);

        blankPanel.setBackground(new Color(255, 255, 255));
        xmlScrollPane.setViewportView(blankPanel);

        detailSplitPane.setTopComponent(xmlScrollPane);

        // The result area switches between the "metadata", "findFirst" and "content" cards.
        // "metadata" is added first, so the HTML attribute view is what appears at start-up.
        resultPanel.setLayout(new CardLayout());

        resultPanel.setBackground(new Color(255, 255, 255));
        // An explicit preferred size overrides what CardLayout would work out from the cards. The
        // bottom half of the detail split asks for 400 pixels of width and almost no height, so
        // the 200-pixel-high XML pane above it sets the initial split.
        resultPanel.setPreferredSize(new Dimension(400, 10));
        htmlScrollPane.setColumnHeaderView(attributeHeader);

        // This pane only displays HTML. The user cannot edit what it shows.
        htmlPane.setEditable(false);
        htmlPane.setContentType("text/html");
        // -1 is DebugGraphics.NONE_OPTION, which turns off debug painting for the pane.
        htmlPane.setDebugGraphicsOptions(-1);
        htmlScrollPane.setViewportView(htmlPane);

        resultPanel.add(htmlScrollPane, "metadata");

        // Rows of the find panel, by gridy: path label is row 0, path field row 1, find buttons
        // row 2, found text row 3, replace label row 4, replace field row 5 and replace buttons
        // row 6.
        findFirstPanel.setLayout(new GridBagLayout());

        findFirstButton.setText("Find First");
        findFirstButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                findFirstButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        findFirstPanel.add(findFirstButton, gridBagConstraints);

        findNextButton.setText("Find Next");
        findNextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                findNextButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        findFirstPanel.add(findNextButton, gridBagConstraints);

        findScrollPane.setPreferredSize(new Dimension(300, 200));
        findScrollPane.setMinimumSize(new Dimension(300, 200));
        // Lines wrap at word boundaries, so long matches do not need horizontal scrolling. The
        // found text is read-only.
        findTextArea.setWrapStyleWord(true);
        findTextArea.setLineWrap(true);
        findTextArea.setEditable(false);
        findTextArea.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        findTextArea.setMargin(new Insets(10, 10, 10, 10));
        // A null minimum size makes the text area use the size its look and feel computes.
        findTextArea.setMinimumSize(null);
        findScrollPane.setViewportView(findTextArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        findFirstPanel.add(findScrollPane, gridBagConstraints);

        findPathLabel.setText("Location Path (XPath)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 3, 5);
        findFirstPanel.add(findPathLabel, gridBagConstraints);

        replaceWithLabel.setText("Replace highlighted text with ...");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        findFirstPanel.add(replaceWithLabel, gridBagConstraints);

        replaceButton.setText("Replace");
        // Both replace buttons start disabled. Nothing in this method enables them.
        replaceButton.setEnabled(false);
        replaceButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                replaceButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        findFirstPanel.add(replaceButton, gridBagConstraints);

        replaceFindButton.setText("Replace and Find Next");
        replaceFindButton.setEnabled(false);
        replaceFindButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                replaceFindButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        findFirstPanel.add(replaceFindButton, gridBagConstraints);

        // Fifty columns sets the preferred width of the replace field. It also fills its
        // two-column row horizontally.
        replaceTextField.setColumns(50);
        // keyReleased runs after the typed character is already in the field, so the handler sees
        // the updated text. The same holds for the name, major and minor listeners below.
        replaceTextField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                replaceTextFieldKeyReleased(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 5);
        findFirstPanel.add(replaceTextField, gridBagConstraints);

        // This field is for display only. Making it read-only, with a white background and an
        // empty border, makes it look like a label while its text can still be selected and
        // copied.
        findPathTextField.setEditable(false);
        findPathTextField.setBackground(new Color(255, 255, 255));
        findPathTextField.setBorder(new EmptyBorder(new Insets(1, 1, 1, 1)));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 3, 5);
        findFirstPanel.add(findPathTextField, gridBagConstraints);

        resultPanel.add(findFirstPanel, "findFirst");

        contentScrollPane.setColumnHeaderView(detailHeader);

        // Same wrapping as the found text. The content view cannot be edited.
        contentTextArea.setWrapStyleWord(true);
        contentTextArea.setLineWrap(true);
        contentTextArea.setEditable(false);
        contentTextArea.setMargin(new Insets(5, 5, 5, 5));
        contentScrollPane.setViewportView(contentTextArea);

        resultPanel.add(contentScrollPane, "content");

        detailSplitPane.setBottomComponent(resultPanel);

        rightPanel.add(detailSplitPane, "detail");

        packagePanel.setLayout(new GridBagLayout());

        // A null preferred size lets the scroll pane compute its own size again. The 200 by 200
        // minimum is what GridBagLayout uses when space runs short.
        pkgContentScrollPane.setPreferredSize(null);
        pkgContentScrollPane.setMinimumSize(new Dimension(200, 200));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // No weights are set anywhere in this panel, so extra space is not handed out. BOTH only
        // stretches the list to the width of its column.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        packagePanel.add(pkgContentScrollPane, gridBagConstraints);

        packageInfoPanel.setLayout(new GridBagLayout());

        createPackageButton.setToolTipText("Add document(s), assign Main Process, name, and version");
        createPackageButton.setText("Create Package");
        // The package can only be created once this button is enabled. It starts disabled, and
        // nothing in this method enables it.
        createPackageButton.setEnabled(false);
        createPackageButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                createPackageButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        packageInfoPanel.add(createPackageButton, gridBagConstraints);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        packageInfoPanel.add(cancelButton, gridBagConstraints);

        securityPanel.setLayout(new GridBagLayout());

        securityPanel.setBorder(new TitledBorder("Package Security"));
        signCheckBox.setText("Sign package");
        signCheckBox.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        securityPanel.add(signCheckBox, gridBagConstraints);

        sealCheckBox.setText("Seal package");
        sealCheckBox.setMargin(new Insets(0, 0, 0, 0));
        // Only the seal box has a handler. Toggling the sign box runs no code here.
        sealCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sealCheckBoxActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        securityPanel.add(sealCheckBox, gridBagConstraints);

        passwordLabel.setText("Password");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        securityPanel.add(passwordLabel, gridBagConstraints);

        // Ten columns sets the width of the password field. It sits in column 1, row 2, beside its
        // label.
        passwordTextField.setColumns(10);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        securityPanel.add(passwordTextField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        packageInfoPanel.add(securityPanel, gridBagConstraints);

        nameVersionPanel.setLayout(new GridBagLayout());

        nameVersionPanel.setBorder(new TitledBorder("Package Label"));
        packageNameLabel.setText("Name");
        packageNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        nameVersionPanel.add(packageNameLabel, gridBagConstraints);

        packageNameTextField.setColumns(20);
        // GridBagLayout falls back to minimum sizes when it cannot fit preferred sizes. This keeps
        // the name field at 352 by 21 pixels instead of letting it shrink to almost nothing.
        packageNameTextField.setMinimumSize(new Dimension(352, 21));
        packageNameTextField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                packageNameTextFieldKeyReleased(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        nameVersionPanel.add(packageNameTextField, gridBagConstraints);

        versionLabel.setText("Version");
        versionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 5);
        nameVersionPanel.add(versionLabel, gridBagConstraints);

        versionPanel.setLayout(new GridBagLayout());

        majorTextField.setColumns(5);
        // Same fallback as the name field: each version part keeps at least 55 by 21 pixels.
        // Together with the dot label, the two parts show a version as major.minor, for example
        // 2.10.
        majorTextField.setMinimumSize(new Dimension(55, 21));
        majorTextField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                majorTextFieldKeyReleased(evt);
            }
        });

        // Default constraints place the major part, the dot and the minor part in one row, in the
        // order they are added.
        versionPanel.add(majorTextField, new GridBagConstraints());

        dotLabel.setText(".");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        versionPanel.add(dotLabel, gridBagConstraints);

        minorTextField.setColumns(5);
        minorTextField.setMinimumSize(new Dimension(55, 21));
        minorTextField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                minorTextFieldKeyReleased(evt);
            }
        });

        versionPanel.add(minorTextField, new GridBagConstraints());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        nameVersionPanel.add(versionPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        packageInfoPanel.add(nameVersionPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        packagePanel.add(packageInfoPanel, gridBagConstraints);

        // One row of two equal-width cells with a 5-pixel gap, so both buttons end up as wide as
        // the wider label.
        pkgButtonPanel.setLayout(new GridLayout(1, 2, 5, 0));

        addReferencedButton.setToolTipText("Add all documents referenced by the document selected in the Browse tree");
        addReferencedButton.setText("Add Referenced");
        addReferencedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addReferencedButtonActionPerformed(evt);
            }
        });

        pkgButtonPanel.add(addReferencedButton);

        addFileButton.setToolTipText("Add a file from the filesystem");
        addFileButton.setText("Add File");
        addFileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addFileButtonActionPerformed(evt);
            }
        });

        pkgButtonPanel.add(addFileButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        packagePanel.add(pkgButtonPanel, gridBagConstraints);

        rightPanel.add(packagePanel, "package");

        mainSplitPane.setRightComponent(rightPanel);

        getContentPane().add(mainSplitPane);

        fileMenu.setMnemonic('F');
        fileMenu.setText("File");
        // menuSelected runs every time the File menu opens, before its items are shown. Only that
        // event has a handler here.
        fileMenu.addMenuListener(new MenuListener() {
            public void menuCanceled(MenuEvent evt) {
            }

            public void menuDeselected(MenuEvent evt) {
            }

            public void menuSelected(MenuEvent evt) {
                fileMenuMenuSelected(evt);
            }
        });

        openWorkspaceMenuItem.setMnemonic('O');
        openWorkspaceMenuItem.setText("Open Workspace ...");
        openWorkspaceMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openWorkspaceMenuItemActionPerformed(evt);
            }
        });

        fileMenu.add(openWorkspaceMenuItem);

        fileMenu.add(jSeparator4);

        importMenuItem.setMnemonic('I');
        importMenuItem.setText("Import ...");
        // Import, export, the Edit menu, Reports and two of the three view items all start
        // disabled. Only the Component View item among the views starts enabled.
        importMenuItem.setEnabled(false);
        importMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                importMenuItemActionPerformed(evt);
            }
        });

        fileMenu.add(importMenuItem);

        exportMenuItem.setMnemonic('E');
        exportMenuItem.setText("Export ...");
        exportMenuItem.setEnabled(false);
        exportMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exportMenuItemActionPerformed(evt);
            }
        });

        fileMenu.add(exportMenuItem);

        fileMenu.add(jSeparator12);

        exitMenuItem.setMnemonic('x');
        exitMenuItem.setText("Exit");
        exitMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exitApplication(evt);
            }
        });

        fileMenu.add(exitMenuItem);

        theMenuBar.add(fileMenu);

        editMenu.setMnemonic('E');
        editMenu.setText("Edit");
        editMenu.setEnabled(false);
        searchMenuItem.setMnemonic('S');
        searchMenuItem.setText("Search");
        searchMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                searchMenuItemActionPerformed(evt);
            }
        });

        editMenu.add(searchMenuItem);

        theMenuBar.add(editMenu);

        viewMenu.setMnemonic('V');
        viewMenu.setText("View");
        collectionViewMenuItem.setMnemonic('C');
        collectionViewMenuItem.setSelected(true);
        collectionViewMenuItem.setText("Collection View");
        // All three view items share viewButtonGroup, so choosing one clears the other two. The
        // fields set on the next two lines record the starting choice.
        viewButtonGroup.add(collectionViewMenuItem);
        this.isCollectionView = true;
        this.currentView = 0;
        collectionViewMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                collectionViewMenuItemActionPerformed(evt);
            }
        });

        collectionViewMenuItem.setEnabled(false);
        viewMenu.add(collectionViewMenuItem);

        docTypeViewMenuItem.setMnemonic('D');
        docTypeViewMenuItem.setText("Document Type View");
        viewButtonGroup.add(docTypeViewMenuItem);
        docTypeViewMenuItem.addActionListener(new ActionListener() {
            // newRootMenuItem shows the same text as newCollectionMenuItem but belongs to the root
            // popup and calls its own handler.
            public void actionPerformed(ActionEvent evt) {
                docTypeViewMenuItemActionPerformed(evt);
            }
        });

        docTypeViewMenuItem.setEnabled(false);
        viewMenu.add(docTypeViewMenuItem);

        componentViewMenuItem.setMnemonic('m');
        componentViewMenuItem.setText("Component View");
        viewButtonGroup.add(componentViewMenuItem);
        componentViewMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                componentViewMenuItemActionPerformed(evt);
            }
        });

        viewMenu.add(componentViewMenuItem);

        viewMenu.add(jSeparator1);

        refreshMenuItem.setMnemonic('R');
        refreshMenuItem.setText("Refresh");
        refreshMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                refreshMenuItemActionPerformed(evt);
            }
        });

        viewMenu.add(refreshMenuItem);

        theMenuBar.add(viewMenu);

        toolsMenu.setMnemonic('T');
        toolsMenu.setText("Tools");
        reportsMenuItem.setMnemonic('R');
        reportsMenuItem.setText("Reports");
        reportsMenuItem.setEnabled(false);
        reportsMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                reportsMenuItemActionPerformed(evt);
            }
        });

        toolsMenu.add(reportsMenuItem);

        preferenceMenuItem.setMnemonic('P');
        preferenceMenuItem.setText("Preferences");
        preferenceMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                preferenceMenuItemActionPerformed(evt);
            }
        });

        toolsMenu.add(preferenceMenuItem);

        theMenuBar.add(toolsMenu);

        helpMenu.setMnemonic('H');
        helpMenu.setText("Help");
        helpMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                helpMenuActionPerformed(evt);
            }
        });

        contentsMenuItem.setMnemonic('C');
        contentsMenuItem.setText("Contents");
        helpMenu.add(contentsMenuItem);

        fieldHelpMenuItem.setMnemonic('I');
        fieldHelpMenuItem.setText("On Item");
        helpMenu.add(fieldHelpMenuItem);

        aboutMenuItem.setMnemonic('A');
        aboutMenuItem.setText("About");
        aboutMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                aboutMenuItemActionPerformed(evt);
            }
        });

        helpMenu.add(aboutMenuItem);

        theMenuBar.add(helpMenu);

        // The menu bar is installed before pack, so its height is counted in the frame size.
        setJMenuBar(theMenuBar);

        // Sizes the frame from the preferred sizes set above. This call must stay last, after
        // every component and the menu bar have been added.
        pack();
    }
}
