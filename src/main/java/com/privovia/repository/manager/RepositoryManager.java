/*
 * Builds and runs the single main window of a repository browser. The private constructor checks
 * configuration, properties and the license, then assembles every Swing component, builds the
 * collection, document type and component trees and wires the help system; getInstance hands out
 * the one instance. Tree selections flow into displayDetails, which shows a document tree or text
 * with HTML metadata on the right, and popup triggers pick a context menu by node type and depth.
 * The Search tab fills a reused Search object whose results feed lazily built tables, and a click
 * on a result starts a find/replace session kept in currentDoc, currentStringPath, searchText and
 * xpathQuery. Package creation reuses the same state: while creatingPackage is true the right side
 * shows the package card and the Search and Report tabs are disabled.
 */
package com.privovia.repository.manager;

import com.privovia.repository.core.AppInfo;
import com.privovia.repository.core.Constants;
import com.privovia.repository.core.DJCollection;
import com.privovia.repository.core.DJContentList;
import com.privovia.repository.core.DJDocument;
import com.privovia.repository.core.DJDocumentFactory;
import com.privovia.repository.core.DJPackageInventoryDocument;
import com.privovia.repository.core.DJProperties;
import com.privovia.repository.core.DJWorkspace;
import com.privovia.repository.core.DJWorkspaces;
import com.privovia.repository.core.DateDocument;
import com.privovia.repository.core.Debug;
import com.privovia.repository.core.DocumentCache;
import com.privovia.repository.core.FormattedMetadata;
import com.privovia.repository.core.Logger;
import com.privovia.repository.core.Path;
import com.privovia.repository.core.RepositoryManagerException;
import com.privovia.repository.core.RootCollectionModel;
import com.privovia.repository.core.Search;
import com.privovia.repository.core.SearchOptions;
import com.privovia.repository.core.SearchPattern;
import com.privovia.repository.core.StringPath;
import com.privovia.repository.core.WholeNumberDocument;
import com.privovia.repository.core.license.License;
import com.privovia.repository.report.Report;
import com.privovia.repository.report.ReportFactory;
import com.pervasive.cosmos.Config;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;
import javax.help.CSH;
import javax.help.DefaultHelpBroker;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.WindowPresentation;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DebugGraphics;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Core Repository Manager class for managing Workspaces, Collections and Documents.
 * It also supports searching, analysis, and other operations.
 *
 * Main window of the repository browser. It keeps the state of the current find/replace session
 * and of the last search, and it turns tree and table clicks into popup menus.
 */
public class RepositoryManager extends JFrame  {

    /**
     * Set once in the constructor from the loaded properties. The constructor ends the process
     * when the license is not valid for the feature code, so any later code can rely on a valid
     * license. The About box receives this object.
     */
    private License license = null;
   
    /**
     * Turns true near the end of the constructor, after the trees and the startup view are in
     * place. functionTabbedPaneStateChanged ignores every tab change until then.
     */
    private boolean finishedInit = false;

    // The root tree
    private JTree docTypeTree = null;
    /**
     * initTree builds all three trees after initComponents has created their scroll panes. getTree
     * picks one of them by currentView, and nearly every menu action works on the tree that
     * getTree returns.
     */
    private JTree collectionTree = null;
    private JTree componentTree = null;

    /**
     * Shared model of the open root collections. initWorkspace adds to it, closing a workspace
     * removes from it, and it also serves as the repository combo box model and as the model
     * handed to reports. It is assigned only after the trees are built.
     */
    private RootCollectionModel rootCollectionModel = null;
    // Application properties
    private DJProperties prop = null;
    /**
     * Created before initComponents because initComponents reads its report list to fill the
     * report combo box. It also supplies the reports used to view documents, search results and
     * subtrees.
     */
    private ReportFactory reportFactory = null;
    
    /**
     * These panes are created in initComponents but get their trees only later in the constructor,
     * once initTree has run.
     */
    private JScrollPane collectionBrowseScrollPane;
    private JScrollPane componentBrowseScrollPane;
    private JScrollPane docTypeBrowseScrollPane;
    
    // Singleton implementation
    private static RepositoryManager theInstance = null;
    
    /**
     * Node depths as returned by getLevel on tree nodes: the root is 0, a workspace 1 and a
     * repository 2. The value 3 serves both as the document type level and as the lowest depth at
     * which openDocumentMenuItemActionPerformed treats a node as a document.
     */
    private static final int LEVEL_ROOT = 0;
    private static final int LEVEL_WORKSPACE = 1;
    private static final int LEVEL_REPOSITORY = 2;
    private static final int LEVEL_DOCUMENT_TYPE = 3;
    private static final int LEVEL_DOCUMENT_MIN = 3;
    
    /**
     * Used as the splash dialog title and as the application name when the properties file is
     * loaded.
     */
    private static final String appName = "Repository Manager";
    
    // Primary tab headers
    private static final int TAB_BROWSE = 0;
    /**
     * The tab indices follow the order in which initComponents adds the tabs: Browse, then Search,
     * then Report. Reordering the addTab calls means changing these values as well.
     */
    private static final int TAB_SEARCH = 1;
    private static final int TAB_REPORT = 2;
    
    // Secondary tab headers for Search tab
    private static final int TAB_SEARCH_RESULTS = 0;
    /**
     * Indices in searchTabbedPane, in the order the tabs are added. The results tab comes first
     * and the impact analysis tab second.
     */
    private static final int TAB_IMPACT_ANALYSIS = 1;
    
    /**
     * Marker inside a search pattern query. searchButtonActionPerformed replaces every occurrence
     * of it with the search text, written as an XPath literal, before it runs the query.
     */
    private static final String queryKey = "%STR%";
    
    /**
     * Feature code checked against the license in the constructor. A failed check prints a message
     * and exits with status 1.
     */
    private static final String RM_FEATURE_CODE = "GUIRM";
    
    // Constants for tree views
    private static final int ROW_HEIGHT = 17;
    /**
     * View codes stored in currentView and passed to initTree. getTree and the browse panel cards
     * both switch on these values.
     */
    private static final int COLLECTION_VIEW = 0;
    private static final int DOCTYPE_VIEW = 1;
    private static final int COMPONENT_VIEW = 2;
    
    // Default to collection view
    /**
     * Starts at 0, which goes with the collection view. initComponents sets this again together
     * with isCollectionView when it selects the Collection View menu item, so the two fields and
     * the selected item agree from the start.
     *
     * 0 is the collection view, 1 the document type view and 2 the component view, as set by the
     * view menu handlers.
     *
     * Subtree searches are ignored when this is 2.
     *
     * This selects the tree returned by getTree(): 0 is the collection tree, 2 is the component
     * tree and any other value is the document type tree.
     */
    private int currentView = COLLECTION_VIEW;

    // Variables for the splash screen
    private final String splashImageName = "RMSplash.jpg";
    /**
     * The splash image path is the install path, then this folder, then the image name, joined
     * with the platform separator. When that file does not exist, the about image named in the
     * application info is loaded from the jar instead.
     */
    private final String splashImageFolder = "SplashImages";
    
    /**
     * The width and height are read from whichever icon was loaded and applied to the label, so
     * the splash dialog packs to exactly the size of the image.
     */
    private ImageIcon splashImage = null;
    private int splashWidth;
    private int splashHeight;
    private JLabel splashLabel;
    
    /**
     * Returns an instance of RepositoryManager
     * 
     * @return an instance of RepositoryManager
     */
    public static synchronized RepositoryManager getInstance() {
    	// Creates the single window on the first call and returns the same one afterwards. The
    	// method is synchronized so that two threads cannot both see null and build two frames.
    	// The whole startup, including any System.exit on a configuration or license failure, runs
    	// inside that first call.
    	if (theInstance == null)
    		theInstance = new RepositoryManager();
    	
    	return theInstance;
    }
    
    /**
     * RM Constructor
     */
    private RepositoryManager() {
    	
    	// Check the configuration before proceeding
    	Config cfg = Config.getInstance(); 
    	
    	// Check for valid installation
    	if (!cfg.configIsOk()) {
    		// Only report the error if a license was found
    		if (cfg.getCurrentLicense() != null) {
    			 // A failed configuration check is fatal only when a license is present. With no
    			 // license the constructor goes on, and the later license check decides whether
    			 // the application may run.
    			 String errorMsg = "Configuration Error: " + cfg.getLoadStatusMessage();
    			 System.err.println(errorMsg);
    			 System.exit(1);
    		}
    	}
    	
		try {
			// Loads this application's properties. Nothing else can be configured without them, so
			// a load failure prints the message and exits with status 1.
			prop = new DJProperties(Constants.getPropertiesFilePath("RM"), appName);	
		}
		catch (RepositoryManagerException e) {
			String errorMsg = e.getMessage();
			System.err.println(errorMsg);
			System.exit(1);
		}

		// A missing LOG_DIRECTORY only prints a warning. openLogFile is still called, with null as
		// the directory.
		String logDir = getProperty("LOG_DIRECTORY");
		if (logDir == null){
			System.err.println("LOG_DIRECTORY property is not defined. No error messages will be logged.");
		}
		Logger.openLogFile(logDir, "RM");

		// 1. Set the font specified in the properties file
		String fontStr = getProperty("REPOS_FONT");
		// Runs before initComponents so the theme is chosen before the components exist. setFont
		// compares the string with oldFontStr, which is still null here, so any non-null font
		// string is applied.
		setFont(fontStr);

		// Must exist before initComponents runs, because initComponents fills the report combo box
		// from getReportList.
		reportFactory = new ReportFactory(prop);
		
		// 3. Initialize headers for JTables displayed in the application
		initHeaders();
		
		// 4. initialize Swing components
		initComponents();
		
		// 5. initialize tab icons
		initTabIcons();
			
		// 6. load search options
		initSearchOptions();
		
		// 7. Check the license
		license = new License(prop, true);
		// The license is checked only after the window has been built. An invalid license prints a
		// message and exits with status 1 before the splash is ever shown.
		if (!license.isValid(RM_FEATURE_CODE)) {
		    String errorMsg = "License is not valid. Review the error log for details";
		    System.err.println(errorMsg);
		    System.exit(1);
		}
		
		// 8. Create and display the splash dialog for RM
		JDialog splash = new JDialog();
		// The splash dialog stays up while the trees, the models and help are set up below, and it
		// is hidden after a fixed pause.
		splash.setTitle(appName);
		splash.setResizable(false);
		
		// The splash image is looked up below the installation directory
		String installLocation = cfg.getCurrentIniFile().getProperty("InstallPath").getValue();
		// Builds the path from the installation directory read from the current ini file, then the
		// splash folder, then the image name.
		String splashImagePath = installLocation + File.separator + splashImageFolder + File.separator + splashImageName;
		URL splashImageURL = null;
		try {
			File splashImageFile = new File(splashImagePath); 
			// The URL is built only when the file exists. Otherwise splashImageURL stays null and
			// the bundled about image is used.
			if (splashImageFile.exists()) {
				// Building the URL from the file path
    			splashImageURL = splashImageFile.toURL();
			}
		} catch (MalformedURLException e) {
			// A malformed URL is only printed. splashImageURL stays null, so the fallback image is
			// used.
			e.printStackTrace();
		}
		
		// Generate an icon based on the splash image or use the default about image
		if (splashImageURL != null)
			splashImage = new ImageIcon(splashImageURL);
		else 
			splashImage = JarImageIcon.loadImage(getClass(), AppInfo.getValue("/AppInfo/AboutImage/@source"));
		
		// Both sizes come from the icon that was actually loaded, whether it is the installed
		// splash image or the fallback.
		splashWidth = splashImage.getIconWidth();
		splashHeight = splashImage.getIconHeight();
		
		splashLabel = new JLabel();
		splashLabel.setIcon(splashImage);
		splashLabel.setSize(splashWidth, splashHeight);
		
		splash.add(splashLabel);
		splash.pack();
		splash.setLocationRelativeTo(null);
		// The splash dialog has no owner and is not modal, so show returns at once and startup
		// carries on while it is visible.
		splash.show();
		
		// 9. Initialize the trees
		IconRenderer renderer = new IconRenderer();
		// One renderer instance is shared by all three trees. The trees are created here, after
		// initComponents, because their scroll panes must already exist for setViewportView.
		docTypeTree = initTree(renderer, DOCTYPE_VIEW);
		collectionTree = initTree(renderer, COLLECTION_VIEW);
		componentTree = initTree(renderer, COMPONENT_VIEW);

		// Each tree goes into the scroll pane that initComponents registered under its CardLayout
		// card, so showing a card shows the matching tree.
		docTypeBrowseScrollPane.setViewportView(docTypeTree);
		collectionBrowseScrollPane.setViewportView(collectionTree);
		componentBrowseScrollPane.setViewportView(componentTree);

		// Call the event handler programmatically to select the Collection View on startup
		collectionViewMenuItemActionPerformed(null);
		
		// 10. Retrieve the collection model instance
		rootCollectionModel = RootCollectionModel.getInstance();
		
		// the application has been initialized
		finishedInit = true;
		
		// Initialize the help system
		initHelp();

		// Log that the initialization was successful
		String statusMsg = "Repository Manager initialization complete";
		Logger.logMessage("RPM0001", statusMsg);
		
		// initHelp above runs after the trees and panels exist, since it registers help IDs on
		// them. This wait keeps the splash on screen for 1.5 seconds after initialization; an
		// interrupt only ends the wait early.
		try {
			Thread.sleep(1500);
		}
		catch (Exception e) {
			// do nothing if the sleeping wakes up prematurely 
		}
		// The splash is hidden, not disposed. The main window is then centred on the screen before
		// main makes it visible.
		splash.hide();
		
		// Position the main RM window in the center of the desktop screen
		this.setLocationRelativeTo(null);
		
	}
    
    /**
     * Builds one browse tree for a view code. The collection and document type views both use
     * CollectionTreeModel, differing only in the constructor flag, and register with
     * DocumentCache, keeping the index it returns. The component view uses ComponentTreeModel with
     * no cache registration. Any other code leaves the model null.
     */
    private JTree initTree(IconRenderer renderer, int viewType) {
    	
    	TreeModel model = null;
    	if(viewType == COLLECTION_VIEW) {
	    	model = new CollectionTreeModel(true);
	    	((CollectionTreeModel)model).setCacheIndex(DocumentCache.registerListener((CollectionTreeModel)model));
		}
    	else if(viewType == DOCTYPE_VIEW) {
    		model = new CollectionTreeModel(false);
    		((CollectionTreeModel)model).setCacheIndex(DocumentCache.registerListener((CollectionTreeModel)model));
    	}
    	else if(viewType == COMPONENT_VIEW) {
    		model = new ComponentTreeModel();
    	}
    	
    	JTree tree = new JTree(model);
    	tree.getSelectionModel().setSelectionMode(
    			TreeSelectionModel.SINGLE_TREE_SELECTION);
    	tree.setRowHeight(ROW_HEIGHT);
    	
    	// Hide the root element for the DocType and Collection views, show it for the Component view
    	if(viewType == DOCTYPE_VIEW || viewType == COLLECTION_VIEW)
    		tree.setRootVisible(false);
    	else if(viewType == COMPONENT_VIEW)
    		tree.setRootVisible(true);
    	
    	// Display the root handles
    	tree.setShowsRootHandles(true);
    	// The model itself is used as the will-expand listener, so every model created above must
    	// implement TreeWillExpandListener or this cast fails.
    	tree.addTreeWillExpandListener((TreeWillExpandListener)model);
    	tree.setCellRenderer(renderer);
    	// Selection changes and mouse clicks both end in treeChanged, which shows the details of
    	// the selected node.
    	tree.addTreeSelectionListener(
    		new TreeSelectionListener() {
    	        public void valueChanged(TreeSelectionEvent evt) {
    	            treeValueChanged(evt);
		    }
    	});
    	
    	// Press and release both go to treeMouseReleased because the popup trigger comes on press
    	// on some platforms and on release on others. treeMouseReleased returns at once for events
    	// that are not triggers.
    	tree.addMouseListener(new MouseAdapter() {
    	    public void mousePressed(MouseEvent evt) {
			treeMouseReleased(evt);
		    }
    	    public void mouseReleased(MouseEvent evt) {
			treeMouseReleased(evt);
		    }
    	    public void mouseClicked(MouseEvent evt) {
    	    	treeMouseClicked(evt);
		    }
    	});
    	
		return tree;
    }

    // Collection/DocumentType view toggle
    /**
     * True only in the collection view; the document type and component views set it false.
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
    // column header panels
    private ScrollColumnHeader collectionHeader = null;
    private ScrollColumnHeader documentTypeHeader = null;
    
    private ScrollColumnHeader componentsHeader = null;
    
    private ScrollColumnHeader documentHeader = null;
    private ScrollColumnHeader detailHeader = null;
    private ScrollColumnHeader attributeHeader = null;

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
    private JPopupMenu collectionPopupMenu;
    private JPopupMenu componentPopupMenu;
    private JRadioButtonMenuItem collectionViewMenuItem;
    private JScrollPane contentScrollPane;
    private JTextArea contentTextArea;
    private JMenuItem contentsMenuItem;
    // Panel showing the match / impact counts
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
    /**
     * Read-only field that shows the location path of the current find match, or stays empty when
     * the match has no path.
     */
    private JTextField findPathTextField;
    private JScrollPane findScrollPane;
    //  Utility panel for replacing text elements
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
    private JMenuItem printPackageMenuItem;
    private JMenuItem recreatePackageMenuItem;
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
    // Open Workspace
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
     * Creates every component, wires each widget to its handler method and lays out the whole
     * window. It runs once from the constructor, after initHeaders and before the trees exist. The
     * card names given here for browsePanel, countPanel, optionsPanel, resultPanel and rightPanel
     * are the strings that the handlers later pass to CardLayout.show, so both places must change
     * together.
     */
    private void initComponents() {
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
        jSeparator11 = new JSeparator();
        deleteCollectionMenuItem = new JMenuItem();
        renameCollectionMenuItem = new JMenuItem();
        rootCollectionPopupMenu = new JPopupMenu();
        newRootMenuItem = new JMenuItem();
        packagePopupMenu = new JPopupMenu();
        printPackageMenuItem = new JMenuItem();
        jSeparator8 = new JSeparator();
        recreatePackageMenuItem = new JMenuItem();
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
        // The date fields get their DateDocument before any text is set, so all typed input goes
        // through it. searchButtonActionPerformed also checks where the last slash sits before
        // searching.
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
        // Left without items here. initWorkspace later sets its model to rootCollectionModel, so
        // it lists the open root collections.
        repositoryComboBox = new JComboBox<>();
        reposLabel = new JLabel();
        docTypePanel = new JPanel();
        documentTypesComboBox = new JComboBox<>();
        // The model is set before the action listener is attached further down, so filling it
        // fires no documentTypesComboBoxActionPerformed during setup.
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
        // The major and minor fields use WholeNumberDocument as their text model.
        // createPackageButtonActionPerformed joins their trimmed texts with a dot to form the
        // version.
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

        viewSubtreeMenuItem.setText("View/Print Subtree");
        // Starts disabled. The document type and component view handlers enable it, and the
        // collection view handler disables it again.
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

        // Repository nodes get their own popup with the same New Collection action.
        // newRootMenuItemActionPerformed simply forwards to the ordinary handler.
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

        printPackageMenuItem.setText("Print");
        packagePopupMenu.add(printPackageMenuItem);

        packagePopupMenu.add(jSeparator8);

        recreatePackageMenuItem.setText("Recreate Package");
        packagePopupMenu.add(recreatePackageMenuItem);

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
        // One filter instance serves both the package chooser and the import chooser. Its
        // description is a name read from the application info followed by the word Documents.
        DJDocumentFileFilter ff = new DJDocumentFileFilter();
        ff.setDescription(AppInfo.getValue("/AppInfo/Company/Name") + " Documents");
        packageFileChooser.addChoosableFileFilter(ff);
        packageFileChooser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                packageFileChooserActionPerformed(evt);
            }
        });

        // Import accepts only the document filter and allows several files or directories at once.
        // importMenuItemActionPerformed therefore reads the choice with getSelectedFiles.
        importFileChooser.setAcceptAllFileFilterUsed(false);
        importFileChooser.setDialogTitle("Select Files or a Directory to Import");
        importFileChooser.setFileFilter(ff);
        importFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        importFileChooser.setMultiSelectionEnabled(true);
        importFileChooser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                importFileChooserActionPerformed(evt);
            }
        });

        // Export only asks for a target directory. The save dialog type changes the wording of the
        // chooser, not what gets written.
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

        // The content pane holds only mainSplitPane, laid out along the x axis.
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.X_AXIS));

        setTitle(AppInfo.getValue("/AppInfo/Company/Name") + " Repository Manager");
        setIconImage(JarImageIcon.loadImage(getClass(), "/images/rmLogo.gif").getImage());
        setBackground(new Color(255, 255, 255));
        // Closing the window exits the JVM with status 0 through exitForm, with no confirmation.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });

        mainSplitPane.setDividerSize(6);
        functionTabbedPane.setTabPlacement(JTabbedPane.BOTTOM);
        functionTabbedPane.setBackground(new Color(255, 255, 255));
        // The tabs stay disabled until enableMenus runs after a workspace is opened, or until the
        // component view is chosen. disableMenus turns them off again.
        functionTabbedPane.setEnabled(false);
        functionTabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                functionTabbedPaneStateChanged(evt);
            }
        });

        // Browse cards are named collection, components and docType. The view menu handlers show
        // the card that matches currentView.
        browsePanel.setLayout(new CardLayout());

        collectionBrowseScrollPane.setBackground(new Color(255, 255, 255));
        collectionBrowseScrollPane.setColumnHeaderView(collectionHeader);

        browsePanel.add(collectionBrowseScrollPane, "collection");

        componentBrowseScrollPane.setBackground(new Color(255, 255, 255));
        componentBrowseScrollPane.setColumnHeaderView(componentsHeader);

        browsePanel.add(componentBrowseScrollPane, "components");

        docTypeBrowseScrollPane.setBackground(new Color(255, 255, 255));
        docTypeBrowseScrollPane.setPreferredSize(new Dimension(300, 300));
        docTypeBrowseScrollPane.setColumnHeaderView(documentTypeHeader);

        browsePanel.add(docTypeBrowseScrollPane, "docType");

        // This is the first tab added, which fixes TAB_BROWSE at 0. Search and Report follow.
        functionTabbedPane.addTab("Browse", null, browsePanel, "null");

        searchPanel.setLayout(new BorderLayout());

        searchCriteriaPanel.setLayout(new GridBagLayout());

        dateRangePanel.setLayout(new GridBagLayout());

        dateRangePanel.setBorder(new TitledBorder("Date Range"));
        fromLabel.setText("From");
        fromLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        // Date grid layout: row 0 holds From, its field and the format hint, and row 1 holds To,
        // its field and its hint.
        dateRangePanel.add(fromLabel, new GridBagConstraints());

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
        // searchCriteriaPanel stacks its blocks by gridy: dates at 1, domain at 2, document type
        // at 3, buttons at 4 and the count display at 5.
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

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 2, 0, 2);
        buttonPanel.add(searchButton, gridBagConstraints);

        impactButton.setToolTipText("Determine impact of selected documents on other documents");
        impactButton.setText("Impact");
        impactButton.setMargin(new Insets(0, 2, 0, 2));
        // Impact and View stay disabled until displaySearchResults receives a non-empty list.
        // Every new search turns them off again first.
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
        // Button columns are Search 0, Impact 1, View 2 and Clear 3. View is added after Clear but
        // placed in column 2.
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

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets(0, 0, 5, 0);
        searchCriteriaPanel.add(buttonPanel, gridBagConstraints1);

        searchStringPanel.setLayout(new GridBagLayout());

        searchStringPanel.setBorder(new TitledBorder("Search Text"));
        // Pressing Enter in the search field runs the same search as the Search button.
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
        // Text is the default search target; clearButtonActionPerformed restores this default.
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
        // The three domain buttons share domainButtonGroup, so exactly one is selected.
        // searchButtonActionPerformed reads them as subtree search, search within the current
        // results, or search in a whole repository.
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
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        domainPanel.add(currentResultsRadioButton, gridBagConstraints1);

        // Whole-repository search is the default. The repository is chosen in repositoryComboBox
        // next to this button, and the Repository label above the combo box names the choice.
        reposRadioButton.setSelected(true);
        domainButtonGroup.add(reposRadioButton);
        reposRadioButton.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        domainPanel.add(reposRadioButton, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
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
        documentTypesComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                documentTypesComboBoxActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        docTypePanel.add(documentTypesComboBox, gridBagConstraints);

        // optionsPanel starts with only the default card. initSearchOptions adds one card per
        // document type that has patterns, named after the type. Several loops cast each child to
        // JPanel and take child 0 as a JComboBox, so every added card must keep that shape.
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

        countPanel.setLayout(new CardLayout());

        matchCountLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        // countPanel shows either the match count or the impact count. The scroll pane listeners
        // below and displayImpactResults switch between the two cards.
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
        searchResultScrollPane.setPreferredSize(new Dimension(10, 200));
        searchResultScrollPane.setMinimumSize(new Dimension(10, 200));
        // Showing the results tab brings back the match count, just as showing the impact tab
        // brings up the impact count.
        searchResultScrollPane.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                searchResultScrollPaneComponentShown(evt);
            }
        });

        searchTabbedPane.addTab("Search Results", searchResultScrollPane);

        // The impact tab exists from the start. Each search disables it, and displayImpactResults
        // enables and selects it.
        impactAnalysisScrollPane.setEnabled(false);
        impactAnalysisScrollPane.addComponentListener(new ComponentAdapter() {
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
        // noSelectionPanel is the third child of reportPanel, after the label and the combo box.
        // reportComboBoxActionPerformed replaces the child at index 2, so the order of these adds
        // matters.
        reportPanel.add(noSelectionPanel, gridBagConstraints);

        functionTabbedPane.addTab("Report", reportPanel);

        mainSplitPane.setLeftComponent(functionTabbedPane);

        // Right side cards: detail for browsing and results, and package while a package is being
        // built.
        rightPanel.setLayout(new CardLayout());

        detailSplitPane.setDividerSize(6);
        detailSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        xmlScrollPane.setBackground(new Color(255, 255, 255));
        xmlScrollPane.setPreferredSize(new Dimension(600, 200));
        xmlScrollPane.setColumnHeaderView(documentHeader);

        blankPanel.setBackground(new Color(255, 255, 255));
        // The top pane starts blank. displayDetails and the result table handlers later replace
        // its view with a document tree or a text area.
        xmlScrollPane.setViewportView(blankPanel);

        detailSplitPane.setTopComponent(xmlScrollPane);

        // Bottom cards: metadata for the HTML pane, findFirst for the find and replace controls,
        // and content for plain text from showContent.
        resultPanel.setLayout(new CardLayout());

        resultPanel.setBackground(new Color(255, 255, 255));
        resultPanel.setPreferredSize(new Dimension(400, 10));
        htmlScrollPane.setColumnHeaderView(attributeHeader);

        htmlPane.setEditable(false);
        // The HTML pane is read-only and renders the formatted metadata or impact text that other
        // methods put into it.
        htmlPane.setContentType("text/html");
        htmlPane.setDebugGraphicsOptions(DebugGraphics.NONE_OPTION);
        htmlScrollPane.setViewportView(htmlPane);

        resultPanel.add(htmlScrollPane, "metadata");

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
        findTextArea.setWrapStyleWord(true);
        findTextArea.setLineWrap(true);
        // The text area cannot be edited by typing. It changes only through setText and through
        // the replaceSelection calls in the replace handlers.
        findTextArea.setEditable(false);
        findTextArea.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        findTextArea.setMargin(new Insets(10, 10, 10, 10));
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
        // Both replace buttons start disabled. enableReplaceButtons and enableFindButtons turn
        // them on only when there is a match and replacement text that is not blank.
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

        replaceTextField.setColumns(50);
        // Every key release re-checks the replace buttons against the typed text and the current
        // selection.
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

        contentTextArea.setWrapStyleWord(true);
        contentTextArea.setLineWrap(true);
        contentTextArea.setEditable(false);
        contentTextArea.setMargin(new Insets(5, 5, 5, 5));
        contentScrollPane.setViewportView(contentTextArea);

        resultPanel.add(contentScrollPane, "content");

        detailSplitPane.setBottomComponent(resultPanel);

        rightPanel.add(detailSplitPane, "detail");

        packagePanel.setLayout(new GridBagLayout());

        pkgContentScrollPane.setPreferredSize(null);
        pkgContentScrollPane.setMinimumSize(new Dimension(200, 200));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        packagePanel.add(pkgContentScrollPane, gridBagConstraints);

        packageInfoPanel.setLayout(new GridBagLayout());

        createPackageButton.setToolTipText("Add document(s), assign Main Process, name, and version");
        createPackageButton.setText("Create Package");
        // Create Package stays disabled until enableCreatePackageButton sees a name, both version
        // parts and a main process.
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
        packageNameTextField.setMinimumSize(new Dimension(352, 21));
        // Every key release in the name or version fields re-checks whether Create Package may be
        // enabled.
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
        majorTextField.setMinimumSize(new Dimension(55, 21));
        majorTextField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                majorTextFieldKeyReleased(evt);
            }
        });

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
        // Opening the File menu lets fileMenuMenuSelected recompute Import and Export from the
        // current selection.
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
        // Import and Export start disabled. enableMenus and fileMenuMenuSelected turn them on.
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
        // The Edit menu waits for enableMenus, like the collection and document type view items
        // and the Reports item.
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
        viewButtonGroup.add(collectionViewMenuItem);
        this.isCollectionView = true;
        this.currentView = COLLECTION_VIEW;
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
            public void actionPerformed(ActionEvent evt) {
                docTypeViewMenuItemActionPerformed(evt);
            }
        });

        docTypeViewMenuItem.setEnabled(false);
        viewMenu.add(docTypeViewMenuItem);

        // The component view item is never disabled, neither here nor in disableMenus. Its handler
        // also enables the tab pane, so this view works before any workspace is opened.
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
        // Contents and On Item get their listeners from the help broker in initHelp. If help fails
        // to load, they do nothing.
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

        setJMenuBar(theMenuBar);

        // pack sizes the frame from the preferred sizes set above, such as 300 by 300 for the
        // document type pane and 600 by 200 for the document pane.
        pack();
    }


    // Currently selected DJ Document
    private DJDocument currentDoc = null;

    // Document Package fields
    private JTable packageTable = null;
    private JCheckBox signCheckBox;
    private JCheckBox sealCheckBox;

    //  Single tab view 
    private JTree xmlTree = null;
    private JScrollPane xmlScrollPane;
    private JTextArea textTree = null;
    /**
     * Names of the workspaces that can still be opened. The list is filled from DJWorkspaces on
     * the first Open Workspace, shrunk by initWorkspace and grown again when a workspace is
     * closed.
     */
    private String[] workspaceList = null;
    private JTextField replaceTextField;
    private JButton replaceFindButton;
    private JButton replaceButton;
    private JTabbedPane searchTabbedPane;

    // Help broker
    private HelpBroker hb = null;

    
    /**
     * Creating a collection under a repository node works the same as under any other collection,
     * so this forwards to newCollectionMenuItemActionPerformed.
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
        // Works on the selection of the current tree and casts its user object to DJDocument. The
        // menu item is enabled only in the document type and component views.
        DeferredTreeNode treeNode =
            (DeferredTreeNode) getTree().
            getSelectionPath().getLastPathComponent();
        DJDocument doc = (DJDocument) treeNode.getUserObject();
        viewDocumentSubtree(doc);
    }//GEN-LAST:event_viewSubtreeMenuItemActionPerformed

    private void impactAnalysisScrollPaneComponentShown(
        java.awt.event.ComponentEvent evt)
    {// GEN-FIRST:event_impactAnalysisScrollPaneComponentShown
        // Switches the count area to the impact count whenever the impact tab becomes visible.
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
        // Closes the selected workspace. Each of its root collections leaves rootCollectionModel,
        // its node leaves the current tree, and its name goes back into workspaceList so Open
        // Workspace can offer it again.
        DJWorkspace ws =
            (DJWorkspace) treeNode.getUserObject();

        for (int i = 0; i < ws.repositoryCount(); i++)
        {
            DJCollection col = null;
            // getRootCollection may return null. Those entries are skipped, which matches
            // initWorkspace, since it added only the non-null ones.
            if ((col = ws.getRootCollection(i)) != null)
            {
                rootCollectionModel.removeRootCollection(col);
            }
        }

        // With no root collection left, the menus that need a workspace are disabled again.
        if (rootCollectionModel.getSize() <= 0)
            disableMenus();

        // Remove the workspace from the tree
        CollectionTreeModel model =
            (CollectionTreeModel) getTree().getModel();
        // The model is cast to CollectionTreeModel, so this action expects the collection or
        // document type view to be current.
        model.removeChild(treeNode);

        // For example, closing B while workspaceList holds A gives A, B. addEntry does not check
        // for duplicates.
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

    /**
     * Rebuilds the package form from a package inventory document. initPackage starts a new table,
     * then each listed path is added again, either as a repository document found through its root
     * collection or as a plain file that still exists. The package name and security flags are
     * copied, and the version moves up one minor step.
     */
    private void createPackageFromInventory(DJDocument doc)
    {
        if (doc instanceof DJPackageInventoryDocument)
        {
            // initPackage passes doc to addDocumentsToPackage, which adds nothing for a document
            // of the package inventory type. The rows come from the loop below.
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
                    // Repository paths are resolved through the root collection that owns them. A
                    // path whose collection or document is not found is skipped without any
                    // message.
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
                        // Any other path is treated as a file system path and added only if it is
                        // still a regular file.
                        File f = new File(path);
                        if (f.isFile())
                        {
                            PackageTableModel model =
                                (PackageTableModel) packageTable.getModel();
                            model.add(f);
                        }
                    }
                    // The main process is marked with the inventory's own index, once the entry at
                    // that index has been handled.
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
            // The name from initPackage is replaced by the inventory's stored package name.
            majorTextField.setText(
                new Integer(pid.getMajorVersion()).
                toString());
            // The minor version goes up by one for the new package. An inventory at version 2.3
            // fills the fields with 2 and 4.
            minorTextField.setText(
                new Integer(pid.
                            getMinorVersion() +
                            1).
                toString());
            signCheckBox.setSelected(pid.isSigned());
            sealCheckBox.setSelected(pid.isSealed());
            // The name, the version and the main process were all set above, so the button state
            // is re-checked.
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
        // An inventory document is deleted through the same confirm-and-remove path as any other
        // document.
        deleteDocument(evt);

    }//GEN-LAST:event_deletePkgInvMenuItemActionPerformed

    /**
     * Sends the rows of whichever search table is showing to the search report, with detail on and
     * the configured stylesheet. On the impact tab the report is also told to use its impact view.
     * A null report does nothing.
     */
    private void viewButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        try
        {
            Report r = reportFactory.getReport("SearchReport");
            if (r != null)
            {
                // getSearchTable picks the results table or the impact table from the selected
                // inner tab. The content list comes from that table's model.
                r.setSearchResults(
                    ((ContentListRetrieval) getSearchTable().getModel()).
                    getContentList());
                r.setAttribute("showDetail", "true");
                r.setAttribute("css", getStylesheetPath());
                if (searchTabbedPane.getSelectedIndex() == TAB_IMPACT_ANALYSIS)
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

    /**
     * Replaces the third child of reportPanel with the chosen report's panel, or with
     * noSelectionPanel when the label is empty. The report gets the root collection model and the
     * stylesheet before its panel is requested.
     */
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
            // Index 2 is the grid cell below the label and the combo box. Removing it first keeps
            // exactly one panel in that cell.
            reportPanel.remove(2);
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
            // validate and repaint are needed because components were removed and added after the
            // panel had been shown.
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
        // Centres the preferences dialog on the main window. For a frame at x 100 that is 800 wide
        // and a dialog 400 wide, x is 100 + 400 - 200 = 300; y is found the same way.
        Rectangle r = getBounds();
        Preferences pref = new Preferences(this, true, prop);
        Rectangle pr = pref.getBounds();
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
        // Acts on the document last clicked in a search table. A Process starts a new package from
        // it, a package inventory rebuilds one, and any other type does nothing.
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
        // Replaces the highlighted match, writes the whole edited text back into currentDoc and,
        // for XML, reloads the document tree. With no selection it only moves on to the next
        // match.
        if (findTextArea.getSelectionEnd() > findTextArea.getSelectionStart())
        {
            // The replacement text is trimmed, so spaces typed at either end of the field are
            // never inserted.
            findTextArea.
                    replaceSelection(replaceTextField.getText().trim());
            if (currentDoc != null)
            {
                // update receives the full text of the shown string, not just the replacement.
                currentDoc.
                    update(findTextArea.getText());
                if (currentDoc.isXmlDocument())
                {
                    // reload rebuilds the tree and collapses it, so the selected path is saved
                    // first and then selected and scrolled to again.
                    TreePath tp =
                        xmlTree.getSelectionPath();
                    ((DefaultTreeModel) xmlTree.getModel()).reload();
                    xmlTree.setSelectionPath(tp);
                    xmlTree.scrollPathToVisible(tp);
                }
            }
        }
        findNextButtonActionPerformed(evt);
    }// GEN-LAST:event_replaceFindButtonActionPerformed

    private void replaceButtonActionPerformed(java.awt.event.ActionEvent evt)
    {// GEN-FIRST:event_replaceButtonActionPerformed
        // Works like replace-and-find but stays on the current match. For non-XML documents it
        // rebuilds the text view from the updated content. The final button check turns both
        // replace buttons off, because replaceSelection has removed the selection.
        if (findTextArea.getSelectionEnd() > findTextArea.getSelectionStart())
        {
            findTextArea.
                replaceSelection(replaceTextField.getText().trim());
            if (currentDoc != null)
            {
                currentDoc.update(findTextArea.getText());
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
        enableReplaceButtons();
    }// GEN-LAST:event_replaceButtonActionPerformed

    private void replaceTextFieldKeyReleased(java.awt.event.KeyEvent evt)
    {// GEN-FIRST:event_replaceTextFieldKeyReleased
        enableReplaceButtons();
    }// GEN-LAST:event_replaceTextFieldKeyReleased

    private void enableReplaceButtons()
    {
        // Both replace buttons are on only when the trimmed replacement text is not empty and
        // findTextArea has a selection that is not empty. A replacement of only spaces trims to
        // empty and keeps them off.
        String repl = replaceTextField.getText().trim();
        String selText = findTextArea.getSelectedText();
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
        // Only a collection selected in the Browse tab can be renamed. Elsewhere
        // getSelectedCollection returns null and nothing happens.
        final DJCollection col = getSelectedCollection();
        if (col == null)
            return;

        final JTextField inputField = new JTextField(10);
        // The JOptionPane sits inside a custom modal JDialog so the dialog can stay open after an
        // invalid name and let the user try again.
        final JOptionPane optionPane =
            new JOptionPane(new Object[] { "New Collection Name",
                                           inputField },
                            JOptionPane.QUESTION_MESSAGE,
                            JOptionPane.OK_CANCEL_OPTION);
        final JDialog dialog =
            new JDialog(this, "New Collection Name", true);
        dialog.setContentPane(optionPane);
        // The close box does nothing by itself. The window listener below turns it into
        // CLOSED_OPTION on the option pane, so closing is handled like Cancel.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setLocationRelativeTo(RepositoryManager.getInstance());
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
        // Every outcome is handled in this listener. setVisible(true) at the end blocks until the
        // listener hides the dialog, because the dialog is modal.
        optionPane.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    String prop = e.getPropertyName();

                    // Ignores every event except a new Integer value while the dialog is showing.
                    // This includes the reset to UNINITIALIZED_VALUE that follows an invalid name.
                    if(!dialog.isVisible() || e.getSource() != optionPane ||
                       !prop.equals(JOptionPane.VALUE_PROPERTY) || !(optionPane.getValue() instanceof Integer)) {
                       return;
                    }
                    int value = ((Integer) optionPane.getValue()).intValue();
                    // Cancel or closing the window hides the dialog with no rename.
                    if (value != JOptionPane.OK_OPTION)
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
                    // A blank name closes the dialog with no rename and no message.
                    if (newColName.length() < 1) {
                        dialog.setVisible(false);
                        return;
                    }
                    // Accepts the name only when it contains none of the nine characters listed in
                    // the error message below.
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
                            // rename returns null when the name is already taken, and that case is
                            // reported. On success the node is refreshed, the tree is refreshed at
                            // its selection, details are shown and the selection is restored.
                            if ((newCol = col.rename(newColName.trim())) != null) {
                                JTree tree = getTree();
                                TreePath tp = tree.getSelectionPath();
                                CollectionTreeModel treeModel = (CollectionTreeModel)tree.getModel();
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
                        // Resetting the value lets the next OK press register as a new value. A
                        // property change is reported only when the value differs from the current
                        // one, and it would otherwise still be OK_OPTION.
                        optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                        inputField.requestFocusInWindow();
                    }
                }
            });

        dialog.pack();
        // Blocks here until the listener hides the dialog.
        dialog.setVisible(true);
    }

    // Rename the given Document
    private void renameDocumentMenuItemActionPerformed(
        ActionEvent evt)
    {
        // Only a document selected in the Browse tab can be renamed; the dialog below works the
        // same way as the collection rename.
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
                    if (value != JOptionPane.OK_OPTION)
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
                        // The extension is added only when it appears nowhere in the typed name.
                        // If getExtension returns .xml, then orders becomes orders.xml, while
                        // orders.xml and orders.xml.old stay as typed.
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
                                // After a rename the visible node is refreshed, and the same
                                // document is passed with valueChanged to the other
                                // collection-type tree, so both views show the new name.
                                displayDetails(doc);
                                // update the model of the other tree view as well
                                CollectionTreeModel otherModel;
                                // In the collection view the other tree is the document type tree.
                                // In any other view it is the collection tree.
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
        // Deletes through the parent collection by name, then removes the node from the current
        // tree and selects its parent. The prompt warns that child collections and documents go as
        // well, and any answer other than Yes leaves everything in place.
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
                    col.getParentCollection().deleteCollection(col.getName());
                    JTree tree = getTree();
                    TreePath tp = tree.getSelectionPath();
                    CollectionTreeModel treeModel = (CollectionTreeModel)tree.getModel();
                    // The tree changes only after the repository delete succeeds. If the delete
                    // throws, these lines are skipped and the node stays.
                    treeModel.remove(tp);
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
        // Shares deleteDocument with the package inventory menu.
        deleteDocument(evt);
    }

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
    /**
     * Created on the first Open Workspace and reused for every later lookup of a workspace by
     * name.
     */
    private DJWorkspaces workspaces = null;
    // indicates current operating state - true if working on creating a pkg
    private boolean creatingPackage = false;
    private JCheckBox regexpCheckBox;
    private JRadioButton reposRadioButton;
    private JPanel rightPanel;
    private JPanel searchPanel;
    private JTextField searchTextField;
    private JCheckBox textCheckBox;
    private JTextField toTextField;
    private JMenuItem viewSubtreeMenuItem;
    private JCheckBox wholeWordCheckBox;

    /**
     * Exports the collection or document at the current tree selection into the chosen directory.
     * It returns quietly when no directory is chosen or nothing is selected.
     */
    private void exportMenuItemActionPerformed(ActionEvent evt) {
        int rc = exportFileChooser.showDialog(this, "Export");

        if (rc == JFileChooser.APPROVE_OPTION) {
            File targetDir = exportFileChooser.getSelectedFile();
            if (targetDir == null) return;

            JTree tree = getTree();
            TreePath tp = tree.getSelectionPath();
            if (tp == null) return;

            DeferredTreeNode n = (DeferredTreeNode)tp.getLastPathComponent();
            Object obj = n.getUserObject();

                // Other node types, such as workspaces, fail both checks, so nothing is written
                // for them.
                try {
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
        // Imports the chosen files and directories into the selected collection, then refreshes
        // the tree even when the import reported an error, so the tree shows whatever is now in
        // the collection.
        int rc = importFileChooser.showDialog(this, "Import");

        if (rc == JFileChooser.APPROVE_OPTION) {
            File[] fileList = importFileChooser.getSelectedFiles();

            JTree tree = getTree();

            // get the selected node
            TreePath tp = tree.getSelectionPath();
            if (tp == null) return;

            DeferredTreeNode n = (DeferredTreeNode)tp.getLastPathComponent();
            Object obj = n.getUserObject();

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

        // Casts the selected node's user object to DJDocument; this item is on the document popup
        // only.
        DeferredTreeNode treeNode = (DeferredTreeNode)getTree().getSelectionPath().getLastPathComponent();
        DJDocument doc = (DJDocument)treeNode.getUserObject();
        viewDocument(doc);
    }

    private void viewDocument(DJDocument doc) {

        // Chooses the report by the document's report name or, when that is empty, by its type
        // followed by Report; a Process with no report name gets ProcessReport. The report
        // receives the document's collection, name, URI path and stylesheet. A null report is
        // skipped without a message.
        DJCollection col = doc.getCollection();

        try {
            Report r;
            String reportName = doc.getReportName();

            if (reportName.length() > 0)
                r = reportFactory.getReport(reportName);
            else
                r = reportFactory.getReport(doc.getType() + "Report");

            Debug.println("report " + r);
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

        // Builds a list that starts with the document, appends the child documents returned for
        // flag true and an empty status, removes duplicates and shows the list through the search
        // report with the Subtree.xsl stylesheet.
        try {
            Report r = reportFactory.getReport("SearchReport");

            if (r != null) {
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

    /**
     * Refreshes the selected node through the current tree's model, then does more by node kind. A
     * component is also refreshed in the component model, and a component version needs nothing
     * more. A workspace at depth 1 goes through initWorkspace again, and for a repository at depth
     * 2 its workspace is refreshed in both collection-type trees. Any deeper node has its parent
     * collapsed and re-expanded. With no selection nothing happens.
     */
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
                // The cast expects the component tree to be current whenever a DJComponent node is
                // selected.
                ComponentTreeModel treeModel = (ComponentTreeModel)tree.getModel();
                treeModel.refreshComponent((DJComponent)(treeNode.getUserObject()));

            // selected node is a component version, nothing more to do
            } else if (treeNode.getUserObject() instanceof DJComponentVersion) {

            // selected node is a workspace, re-initialise it
            } else if (treeNode.getLevel() == LEVEL_WORKSPACE) {

                // The text of the node's user object is taken as the workspace name.
                String wn = treeNode.getUserObject().toString();
                initWorkspace(wn);

            // selected node is a collection ...
            } else if (treeNode.getLevel() == LEVEL_REPOSITORY) {

                // The parent of a repository node is its workspace, and the workspace's text names
                // it. Both the collection and the document type trees are refreshed, whichever one
                // is showing.
                String wn = treeNode.getParent().getUserObject().toString();
                try {
                    ((CollectionTreeModel)collectionTree.getModel()).
                        refreshWorkspace(workspaces.getWorkspace(wn));
                    ((CollectionTreeModel)docTypeTree.getModel()).
                        refreshWorkspace(workspaces.getWorkspace(wn));
                } catch (RepositoryManagerException e) {
                    JOptionPane.showMessageDialog(null,
                        "Cannot refresh workspace " + wn + ". Review the error log for details.",
                        "Cannot Refresh Workspace", JOptionPane.ERROR_MESSAGE);
                }

            } else {
                Debug.println("selection path " + tree.getSelectionPath());
                // Collapsing and re-expanding the parent redraws its children under the refreshed
                // model.
                tree.collapsePath(parentPath);
                tree.expandPath(parentPath);
            }
        }
    }

    private void createPackageButtonActionPerformed(ActionEvent evt) {
        // get the content list from the table model
        PackageTableModel model = (PackageTableModel)packageTable.getModel();

        String pkgName = packageNameTextField.getText().trim();
        // The version is major.minor: fields holding 1 and 0 give 1.0.
        String version = majorTextField.getText().trim() + "." + minorTextField.getText().trim();
        boolean doSign = signCheckBox.isSelected();
        boolean doSeal = sealCheckBox.isSelected();
        String psw =  passwordTextField.getText().trim();

        DJPackage pkg =
            new DJPackage(model.getContents(), model.getMainProcessIndex(),
                pkgName, version, doSeal, doSign, psw, prop.getProperty("PACKAGE_DIRECTORY"));

        try {
            if (pkg.exists()) {
                // Any answer but yes, including closing the dialog,
                // leaves the existing package alone. A yes deletes it before the new one is saved.
                if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this,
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
            // When save returns null, no tree node is added and no success message is shown, but
            // the form still closes.
            DJCollection pkgInvCol = pkg.save();
            packageTable = null;

            // update trees with new package inventory document
            if (pkgInvCol != null) {
                CollectionTreeModel treeModel = (CollectionTreeModel)collectionTree.getModel();
                // For example, the name Orders with version 1.0 adds a node called Orders.1.0
                // followed by the inventory extension.
                treeModel.addPackageInventory(pkgInvCol, pkgName + "." + version + 
                        DJPackageInventoryDocument.extension);
                treeModel = (CollectionTreeModel)docTypeTree.getModel();
                treeModel.addPackageInventory(pkgInvCol, pkgName + "." + version + 
                        DJPackageInventoryDocument.extension);
            }

            CardLayout cardLayout = (CardLayout)rightPanel.getLayout();
            cardLayout.show(rightPanel, "detail");

            functionTabbedPane.setEnabledAt(TAB_SEARCH, true);
            functionTabbedPane.setEnabledAt(TAB_REPORT, true);

            creatingPackage = false;

            // display success message
            if (pkgInvCol != null)
                JOptionPane.showMessageDialog(this, "Package created successfully: " +
                        pkg.getJarFileName());
            pkg = null;
            refreshTree();
        } catch (RepositoryManagerException e) {
            // If saving fails, the form stays open and creatingPackage stays true, so the user can
            // change the input and try again.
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
        // Leaves package mode without saving: the table is dropped, the detail card comes back,
        // and the Search and Report tabs are enabled again.
        packageTable = null;
        CardLayout cardLayout = (CardLayout)rightPanel.getLayout();
        cardLayout.show(rightPanel, "detail");

        functionTabbedPane.setEnabledAt(TAB_SEARCH, true);
        functionTabbedPane.setEnabledAt(TAB_REPORT, true);

        creatingPackage = false;
    }

    private void removeFromPackageMenuItemActionPerformed(ActionEvent evt) {
        // Removes every selected row, then re-checks Create Package, since the rows it depends on
        // may have changed.
        int[] selRows = packageTable.getSelectedRows();
        PackageTableModel model = (PackageTableModel)packageTable.getModel();

        if (selRows.length > 0)
            model.remove(selRows);

        enableCreatePackageButton();
    }

    private void mainProcessMenuItemActionPerformed(ActionEvent evt) {
        // Marks the lowest selected row as the main process. getSelectedRow returns the smallest
        // selected index, or -1 when nothing is selected.
        int selRow = packageTable.getSelectedRow();
        PackageTableModel model = (PackageTableModel)packageTable.getModel();

        if (selRow >= 0) {
            model.setMainProcessIndex(selRow);
            enableCreatePackageButton();
        }
    }

    private void packageFileChooserActionPerformed(ActionEvent evt) {
    }

    private void addFileButtonActionPerformed(ActionEvent evt) {
        // Adds the chosen file as a package row. The chooser lists repository documents through
        // its filter, but it also keeps the accept-all filter.
        int rc = packageFileChooser.showDialog(this, "Add");

        if (rc == JFileChooser.APPROVE_OPTION) {
            File f = packageFileChooser.getSelectedFile();

            PackageTableModel model = (PackageTableModel)packageTable.getModel();
            model.add(f);
        }
    }

    private void packageMenuItemActionPerformed(ActionEvent evt) {
        // Starts a package from the document selected in the Browse tree. treeMouseReleased
        // enables this item only for Process and package inventory documents.
        initPackage(getSelectedDocument());
    }

    private void addReferencedButtonActionPerformed(ActionEvent evt) {
        DJDocument d;

        // Adds the document and, for a Process, what it references. On the Browse tab the document
        // is the tree selection. On the Search tab it is the selected row of the visible search
        // table, which also becomes currentDoc; this covers packages started from search results,
        // where the Search tab stays selected.
        if (isBrowseTab()) {
            d = getSelectedDocument();
            if (d != null) addDocumentsToPackage(d, true);
        } else if (isSearchTab()) {
            JTable table = getSearchTable();

            int selRow = table.getSelectedRow();
            if (selRow < 0) return;
            currentDoc = (DJDocument)table.getValueAt(selRow, 1);
            addDocumentsToPackage(currentDoc, true);
        }
    }

    private void wholeWordCheckBoxActionPerformed(ActionEvent evt) {
    }

    private void docTypeViewMenuItemActionPerformed(ActionEvent evt) {
        // Selects the Browse tab, shows the document type card, records the view in both flags and
        // enables View/Print Subtree.
        functionTabbedPane.setSelectedIndex(TAB_BROWSE);
        CardLayout cardLayout = (CardLayout)browsePanel.getLayout();
        cardLayout.show(browsePanel, "docType");
        isCollectionView = false;
        currentView = DOCTYPE_VIEW;

        viewSubtreeMenuItem.setEnabled(true);
    }

    private void componentViewMenuItemActionPerformed(ActionEvent evt) {
        // Unlike the other two view handlers, this one also enables the tab pane, so the component
        // view can be used before any workspace is opened.
        functionTabbedPane.setSelectedIndex(TAB_BROWSE);
        CardLayout cardLayout = (CardLayout)browsePanel.getLayout();
        cardLayout.show(browsePanel, "components");
        isCollectionView = false;
        currentView = COMPONENT_VIEW;
        functionTabbedPane.setSelectedIndex(TAB_BROWSE);
        functionTabbedPane.setEnabled(true);
        viewSubtreeMenuItem.setEnabled(true);
    }

    private void collectionViewMenuItemActionPerformed(ActionEvent evt) {
        // Also called with null from the constructor to set the startup view. It disables
        // View/Print Subtree, which the other two views offer.
        functionTabbedPane.setSelectedIndex(TAB_BROWSE);
        CardLayout cardLayout = (CardLayout)browsePanel.getLayout();
        cardLayout.show(browsePanel, "collection");
        isCollectionView = true;
        currentView = COLLECTION_VIEW;
        viewSubtreeMenuItem.setEnabled(false);
    }

    private void impactButtonActionPerformed(ActionEvent evt) {
        // Builds the impact list from the selected rows of the visible search table, or from every
        // row when none is selected. Each document is marked with the search status and added,
        // followed by its parent and child documents found with the impact status. All lookups use
        // the root collection of the first document taken. The list is sorted, stripped of
        // duplicates and shown in the impact table, with a wait cursor during the work.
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
                // Column 1 of both search tables holds the DJDocument.
                DJDocument doc = (DJDocument)table.getValueAt(i, 1);

                doc.setStatus("search");
                cl.add(doc);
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

    private void fileMenuMenuSelected(MenuEvent evt) {

        // Import needs a selected collection, and Export needs a selected collection or document.
        // Both lookups return null outside the Browse tab, so both items turn off there.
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
        // Lists the workspaces not yet opened and opens the chosen one. The menus are disabled
        // while the dialog is up, and after Cancel they come back only if some root collection is
        // already open. The first entry in the list is preselected.
        try {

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
            functionTabbedPane.setSelectedIndex(TAB_BROWSE);
            // doClick runs the collection view handler, so the Browse tab shows the collection
            // tree with the new workspace in it.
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
        // Centres the About box on the main window the same way as the preferences dialog, but
        // divides by 2.0.
        Rectangle r = getBounds();
        String browserPath = prop.getProperty("BROWSER_PATH");
        AboutBox ab = new AboutBox(this, true, license, browserPath);

        Rectangle abr = ab.getBounds();
        ab.setLocation((int)(r.getX() + r.getWidth()/2.0 - abr.getWidth()/2.0),
                (int)(r.getY() + r.getHeight()/2.0 - abr.getHeight()/2.0));
        ab.show();
    }

    private void clearButtonActionPerformed(ActionEvent evt) {
        // Puts the search form back to its defaults and resets the pattern combo box in each
        // document type card to its first entry. The default card has no children and is skipped.
        searchTextField.setText("");
        wholeWordCheckBox.setSelected(false);
        ignoreCaseCheckBox.setSelected(false);
        textCheckBox.setSelected(true);
        attributeCheckBox.setSelected(false);
        fromTextField.setText("");
        toTextField.setText("");
        reposRadioButton.setSelected(true);
        // Selecting index 0 also fires documentTypesComboBoxActionPerformed, which shows the
        // options card that fits the first type.
        documentTypesComboBox.setSelectedIndex(0);

        // clear each of the panels
        int panelCnt = optionsPanel.getComponentCount();
        for (int i = 0; i < panelCnt; i++) {
            JPanel panel = (JPanel)optionsPanel.getComponent(i);

            // not all panels have combo boxes
            if (panel.getComponentCount() > 0) {
                ((JComboBox)panel.getComponent(0)).setSelectedIndex(0);
            }
        }
    }

    private void documentTypesComboBoxActionPerformed(ActionEvent evt) {

        // Shows the options card for the selected type when the search options define patterns for
        // it, and the default card otherwise. Regexp is then disabled if the chosen pattern on the
        // showing card has a query. A type whose selected pattern has an empty query leaves Regexp
        // enabled.
        String sel = (String)documentTypesComboBox.getSelectedItem();
        String docType = DJDocumentFactory.labelToType(sel);

        CardLayout cardLayout = (CardLayout)optionsPanel.getLayout();

        // enable the regular expression check box
        regexpCheckBox.setEnabled(true);

        // Card names are the document type strings that initSearchOptions used when it added the
        // cards.
        if (searchOptions.hasPattern(docType))
            cardLayout.show(optionsPanel, docType);
        else
            cardLayout.show(optionsPanel, "default");

        // handle case of enabling/disabling regular expression check box
        int panelCnt = optionsPanel.getComponentCount();
        for (int i = 0; i < panelCnt; i++) {
            JPanel panel = (JPanel)optionsPanel.getComponent(i);

            // if visible document type, turn off regular expression
            // checkbox if the selected pattern has a query; some panels
            // don't have combo boxes
            if (panel.isShowing() && panel.getComponentCount() > 0) {
                JComboBox comboBox = (JComboBox)panel.getComponent(0);
                String query = ((SearchPattern)comboBox.getSelectedItem()).getQuery();

                if (query.length() > 0)
                    regexpCheckBox.setEnabled(false);
                // Only the first card that is showing is checked, since CardLayout shows at most
                // one card at a time.
                break;
            }
        }
    }

    private void docTreeTreeExpanded(TreeExpansionEvent evt) {
    }
  /**
   * The current find match: the matched string, its location path and the match offsets. It is set
   * by findFirst and findNext on currentDoc.
   */
  private StringPath currentStringPath = null;
  /**
   * The trimmed text of the last search and the XPath query built for it. Find and replace reuse
   * both, so edits to the search form have no effect on finding until Search runs again.
   */
  private String searchText = null;
  private String xpathQuery = null;
  /**
   * Both result tables are built on first use in displaySearchResults and displayImpactResults and
   * reused after that.
   */
  private JTable rsltTable = null;
  private JTable impactTable = null;
  /**
   * One Search object is kept across searches. searchButtonActionPerformed resets it and clears
   * its earlier results unless the current-results domain is chosen.
   */
  private Search search = null;
  private JPopupMenu pkgInvPopupMenu;
  private JMenuItem renameDocumentMenuItem;
  private JComboBox repositoryComboBox;
  private JPopupMenu resultDocPopupMenu;
  private JPanel resultPanel;
  private JPopupMenu rootCollectionPopupMenu;
  private JRadioButton startPointRadioButton;
  private JButton viewButton;
  private JPopupMenu workspacePopupMenu;


  private void openDocumentMenuItemActionPerformed( java.awt.event.ActionEvent evt )
  {
    // Opens the selected node's document in its external application. Nodes above depth 3, namely
    // the root, workspaces and repositories, are ignored.
    JTree tree = getTree();
    TreePath tp = tree.getSelectionPath();
    if ( tp == null ) 
      return;
    DeferredTreeNode n = ( DeferredTreeNode ) tp.getLastPathComponent();

    // only nodes below level 3 are documents that can be opened
    int level = n.getLevel();
    Debug.println( "launch level "+ level );
    if ( level < LEVEL_DOCUMENT_MIN )
      return;

    Object obj = n.getUserObject();
    // Every node at depth 3 or deeper is cast to DJDocument.
    DJDocument d = ( DJDocument ) obj;
    openApplication( d );
  }

  private void searchTextFieldActionPerformed( java.awt.event.ActionEvent evt )
  {
    searchButtonActionPerformed( evt );
  }

  private void findNextButtonActionPerformed( java.awt.event.ActionEvent evt )
  {
    // Moves the highlight to the next match. When the shown string has no more matches, it asks
    // currentDoc for the next string that matches, using the last search's text and query and the
    // current checkbox states.
    if ( currentDoc == null )
      return;
    if ( currentStringPath == null )
      return;

    boolean inText = textCheckBox.isSelected();
    boolean inAttr = attributeCheckBox.isSelected();
    boolean ignoreCase = ignoreCaseCheckBox.isSelected();
    boolean isWholeWord = wholeWordCheckBox.isSelected();
    boolean isRegexp = regexpCheckBox.isSelected();

    String s;
    String p;

    // getNextMatchStart is negative when the shown string has no further match.
    int indexStart =  currentStringPath.getNextMatchStart();
    int indexEnd =  currentStringPath.getMatchEnd();
    // Replacements made in the shown string moved its later matches by the change in length.
    int shift = findTextArea.getText().length() - currentStringPath.getString().length();
    if ( indexStart < 0 )
    {
      // Moves to the next matching string in the document. shift goes back to 0 because the new
      // string is shown unchanged.
      currentStringPath =  currentDoc.findNext( searchText, xpathQuery, inText, inAttr, ignoreCase, isWholeWord, isRegexp );
      if ( (s = currentStringPath.getString()) != null )
      {
        findTextArea.setText( s );
        indexStart =  currentStringPath.getFirstMatchStart();
        indexEnd =  currentStringPath.getMatchEnd();
        shift = 0;
        p = currentStringPath.getPath();
        if ( p != null)
        {
          findPathTextField.setText( p );
          selectPathInXmlTree( p );
        }
        else
          findPathTextField.setText("");
      }
      else
      {
        // No further match: every find button turns off except Find First, so the session can
        // start again from the top.
        indexStart = -1;
        disableFindButtons();
        findFirstButton.setEnabled( true );
      }
    }

    if ( indexStart >= 0 )
    {
      // Example: a 3-character match replaced by 6 characters makes the shown text 3 longer, so
      // shift is 3 and a later match at 20 to 25 is highlighted at 23 to 28. setCaretPosition
      // followed by moveCaretPosition selects that range.
      findTextArea.setCaretPosition( indexStart + shift );
      findTextArea.moveCaretPosition( indexEnd + shift );
      findTextArea.requestFocus();
    }
    enableReplaceButtons();

  }

  private void findFirstButtonActionPerformed( java.awt.event.ActionEvent evt )
  {
    // Starts a find session in currentDoc with the last search's text and XPath query and the
    // current checkbox states. It shows the first matching string and its path and highlights the
    // match. Any missing result turns off the find and replace buttons, Find First included.
    Debug.println("findFirstButton pressed");
    if ( currentDoc == null )
      return;

    boolean inText = textCheckBox.isSelected();
    boolean inAttr = attributeCheckBox.isSelected();
    boolean ignoreCase = ignoreCaseCheckBox.isSelected();
    boolean isWholeWord = wholeWordCheckBox.isSelected();
    boolean isRegexp = regexpCheckBox.isSelected();

    String s;
    String p;
    currentStringPath = currentDoc.findFirst( searchText, xpathQuery, inText, inAttr, ignoreCase, isWholeWord, isRegexp );
    if ( currentStringPath != null )
    {
      Debug.println("currentStringPath not null");
      if ( (s = currentStringPath.getString()) == null )
      {
        disableFindButtons();
        return; 
      }
      findTextArea.setText( s );
      if ( (p = currentStringPath.getPath()) != null)
      {
        findPathTextField.setText( p );
        selectPathInXmlTree( p );
      }
      else
        findPathTextField.setText("");

      int indexStart = currentStringPath.getFirstMatchStart();
      int indexEnd =  currentStringPath.getMatchEnd();
      Debug.println("indexStart "+ indexStart +" indexEnd "+ indexEnd);
      if ( indexStart >= 0 )
      {
        findTextArea.setCaretPosition( indexStart );
        findTextArea.moveCaretPosition( indexEnd );
        enableFindButtons();
      }
      else
        disableFindButtons();
    }
    else
    {
      Debug.println("string not found");
      disableFindButtons();
    }
    enableReplaceButtons();
    findTextArea.requestFocus();

  }

  private void disableFindButtons()
  {
    // Turns off all four find and replace buttons; findNextButtonActionPerformed turns Find First
    // back on when a session simply runs out of matches.
    findFirstButton.setEnabled( false );
    findNextButton.setEnabled( false );
    replaceButton.setEnabled( false );
    replaceFindButton.setEnabled( false );
  }

  private void enableFindButtons()
  {
    findFirstButton.setEnabled( true );
    findNextButton.setEnabled( true );
    // Replace is offered only for documents that are not read-only and only when the replacement
    // text is not blank.
    if ( !currentDoc.isReadOnly()
        && replaceTextField.getText().trim().length() >= 1 )
    {
      replaceButton.setEnabled( true );
      replaceFindButton.setEnabled( true );
    }
    else
    {
      replaceButton.setEnabled( false );
      replaceFindButton.setEnabled( false );
    }
  }

  private void functionTabbedPaneStateChanged( javax.swing.event.ChangeEvent evt )
  {
    // Returning to the Browse tab brings back the metadata card. Changes made before finishedInit
    // are ignored while the panels are still being built.
    if (! finishedInit )
      return;
    int index = functionTabbedPane.getSelectedIndex();
    if ( index == TAB_BROWSE )
    {
      CardLayout cardLayout = ( CardLayout ) resultPanel.getLayout();
      cardLayout.show( resultPanel, "metadata" );
    }
  }

  private void searchButtonActionPerformed( java.awt.event.ActionEvent evt )
  {

    // Reads the whole search form into the reused Search object, runs it and shows the results.
    // Impact and View are turned off and the results tab is selected first, so an empty or failed
    // search leaves them off.
    impactButton.setEnabled( false );
    viewButton.setEnabled( false );
    searchTabbedPane.setEnabledAt( TAB_IMPACT_ANALYSIS, false );
    searchTabbedPane.setSelectedIndex( TAB_SEARCH_RESULTS );
    DJCollection rootCol = null;
    JTree tree = getTree();

    searchText = searchTextField.getText().trim();
    xpathQuery = "";

    boolean inText = textCheckBox.isSelected();
    boolean inAttr = attributeCheckBox.isSelected();
    boolean ignoreCase = ignoreCaseCheckBox.isSelected();
    boolean isWholeWord = wholeWordCheckBox.isSelected();
    // Regexp counts only while its box is enabled, since a pattern query disables it.
    boolean isRegexp = false ;
    if ( regexpCheckBox.isEnabled() )
      isRegexp = regexpCheckBox.isSelected();
    boolean searchRepos = reposRadioButton.isSelected();
    boolean searchSubtree = startPointRadioButton.isSelected();
    boolean searchResults = currentResultsRadioButton.isSelected();

    String fromDate = fromTextField.getText().trim();
    // The last slash must be at least four characters from the end. 01/02/2003 (length 10, last
    // slash at 5) passes, while 01/02/03 (length 8, last slash at 5, limit 3) is rejected.
    if ( fromDate.length() > 0 && fromDate.lastIndexOf( '/' ) > fromDate.length() - 5 )
    {
      JOptionPane.showMessageDialog( null, "Invalid Date Entered. Please re-enter.", "Invalid Date",
          JOptionPane.ERROR_MESSAGE );
      fromTextField.requestFocusInWindow();
      return;
    }

    String toDate = toTextField.getText().trim();
    if ( toDate.length() > 0 && toDate.lastIndexOf( '/' ) > toDate.length() - 5 )
    {
      JOptionPane.showMessageDialog( null, "Invalid Date Entered. Please re-enter.", "Invalid Date",
          JOptionPane.ERROR_MESSAGE );
      toTextField.requestFocusInWindow();
      return;
    }

    if ( search == null )
      search =  new Search();
    else
    {
      // Earlier results are kept only for the current-results domain, which searches within them.
      search.reset();
      if ( ! searchResults )
        search.clearResults();
    }
    search.setInText( inText );
    search.setInAttr( inAttr );
    search.setIgnoreCase( ignoreCase );
    search.setIsWholeWord( isWholeWord );
    search.setIsRegexp( isRegexp );
    search.setSearchRepos( searchRepos );
    search.setSearchSubtree( searchSubtree );
    search.setSearchResults( searchResults );
    search.setDocType( DJDocumentFactory.labelToType( (String ) documentTypesComboBox.getSelectedItem() ) );
    search.setFromDate ( fromDate );
    search.setToDate ( toDate );
    search.setIsCollectionView ( isCollectionView );
    search.setSearchText( searchText );

    // Path component 2 is taken as the repository collection, so the selection must be at least
    // three nodes deep. The combo box is moved to that collection to match it. Without a selection
    // the method returns before searching; a workspace selected is reported.
    if ( currentView != COMPONENT_VIEW && searchSubtree )
    {
      TreePath tp = tree.getSelectionPath();
      if ( tp == null ) 
        return;
      if ( tp.getPathCount() < 3 )
      {
        JOptionPane.showMessageDialog( null, "Select a repository, collection or document to search from.",
            "Search Subtree", JOptionPane.ERROR_MESSAGE );
        return;
      }
      DeferredTreeNode rootColTreeNode = ( DeferredTreeNode ) tp.getPathComponent( 2 );
      rootCol = ( DJCollection ) rootColTreeNode.getUserObject();
      repositoryComboBox.setSelectedItem( rootCol );
      DeferredTreeNode n = ( DeferredTreeNode ) tp.getLastPathComponent();
      Object obj = n.getUserObject();
      search.setTopObject( obj );
      search.setTopCollection( rootCol );
    }
    else if ( searchRepos )
    {
      // The repository domain searches the root collection chosen in the combo box.
      rootCol = ( DJCollection ) repositoryComboBox.getSelectedItem();
      search.setTopCollection( rootCol );
    }

    // Finds the options card that is showing. optionsPanel always holds at least the default card,
    // so panel is set after the loop; when no card is showing, the last card is kept and fails the
    // isShowing test below.
    int panelCnt = optionsPanel.getComponentCount();
    JPanel panel = null;
    for ( int i = 0; i < panelCnt; i++ )
    {
      panel = ( JPanel ) optionsPanel.getComponent( i );
      if ( panel.isShowing() ) 
        break;
    }

    if ( panel.isShowing() && panel.getComponentCount() > 0 )
    {
      JComboBox comboBox = (JComboBox) panel.getComponent( 0 );
      String query = ( (SearchPattern) comboBox.getSelectedItem() ).getQuery();
      if ( query.length() > 0 && searchText.length() > 0 )
      {
        int i;
        StringBuffer buf;
        // replace each %STR% marker with the search text as an XPath literal
        while ( ( i = query.indexOf( queryKey ) ) >= 0 )
        {
          // Rebuilds the query around the first remaining marker, putting the quoted search text
          // in its place. The loop repeats until no marker is left, so a query with two markers
          // gets the text in both places.
          buf = new StringBuffer( query.substring( 0, i ) );
          buf.append( Search.xpathLiteral( searchText ) )
            .append( query.substring( i + queryKey.length() ) );
          query = buf.toString();
        }
        xpathQuery = query;
        // With Ignore case on, the finished query is rewritten by ignoreCaseXPathQuery.
        if ( ignoreCase ) 
          xpathQuery = Search.ignoreCaseXPathQuery( xpathQuery );
        search.setXpathQuery( xpathQuery );
      }
    }

    setCursor( new Cursor(Cursor.WAIT_CURSOR) );
    DJContentList searchContentList = search.search();
    setCursor( Cursor.getDefaultCursor() );
    // A null result shows nothing and leaves the previous table contents in place.
    if ( searchContentList != null )
    {
      displaySearchResults( searchContentList );
    }
  }

  private void newCollectionMenuItemActionPerformed( java.awt.event.ActionEvent evt )
  {
    // Adds a child collection under the selected collection after asking for a name. A cancelled
    // or blank entry does nothing, and a name already used by a child is refused with a message.
    // The name is used as typed, and only its trimmed length is checked.
    JTree tree = getTree();
    CollectionTreeModel treeModel = null;
    TreePath tp = tree.getSelectionPath();
    if ( tp == null ) 
      return;
    DeferredTreeNode n = ( DeferredTreeNode ) tp.getLastPathComponent();
    Object obj = n.getUserObject();

    if ( obj instanceof DJCollection )
    {
      String newColName = JOptionPane.showInputDialog( this, "New Collection Name", "New Collection", JOptionPane.QUESTION_MESSAGE );
      if ( newColName != null && newColName.trim().length() > 0 )
      {
        DJCollection col = ( DJCollection ) obj;
        try
        {
          DJCollection childCol = col.getChildCollection( newColName, false );
          if ( childCol == null )
          {
            treeModel = ( CollectionTreeModel ) tree.getModel();
            childCol = col.addCollection( newColName );
            treeModel.addChild( n, childCol );
            tree.expandPath( tp );
          }
          else
            JOptionPane.showMessageDialog( this, "A collection with that name already exists.", "Collection Name Already Exists", JOptionPane.ERROR_MESSAGE );
        }
        catch ( RepositoryManagerException e ) 
        {
          JOptionPane.showMessageDialog( this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
        }
      }
    }
  }

  private void updateProcessMenuItemActionPerformed( java.awt.event.ActionEvent evt )
  {
    // Runs a ComponentVersionSearch for the selected component version; any other node is ignored.
    TreePath tp = getTree().getSelectionPath();
    if ( tp == null ) 
      return;
    DeferredTreeNode n = ( DeferredTreeNode ) tp.getLastPathComponent();
    Object obj = n.getUserObject();
    if ( obj instanceof DJComponentVersion )
    {
      ComponentVersionSearch compVersionSearch = new ComponentVersionSearch();
      compVersionSearch.setComponentVersionObj ( (DJComponentVersion) obj );
      compVersionSearch.search();
    }

  }

  private void treeValueChanged( javax.swing.event.TreeSelectionEvent evt )
  {
    treeChanged( evt );
  }

  private void treeMouseClicked( java.awt.event.MouseEvent evt )
  {
    treeChanged( evt );
  }

  private void treeChanged( java.util.EventObject evt )
  {
    // Shows the details of the selected node. Selecting the root itself, a path of one node,
    // clears the selection instead.
    JTree tree = getTree();
    TreePath tp = tree.getSelectionPath();
    if ( tp == null ) 
      return;
    if ( tp.getPathCount() - 1 < 1 )
    {
      tree.clearSelection();
      return;
    }
    DeferredTreeNode n = ( DeferredTreeNode ) tp.getLastPathComponent();
    Object obj = n.getUserObject();
    displayDetails( obj );
  }

  private void exitApplication( java.awt.event.ActionEvent evt )
  {
    // Exits the JVM with status 0, without confirmation.
    System.exit( 0 );
  }

  private void treeMouseReleased( java.awt.event.MouseEvent evt )
  {
    JTree tree = getTree();
    // Menus open only on a popup trigger (a press on some platforms, a release on others). They act
    // on the current selection, not on the node under the pointer.
    if ( ! evt.isPopupTrigger() )
      return;
    TreePath tp = tree.getSelectionPath();
    if ( tp == null ) 
      return;
    DeferredTreeNode n = ( DeferredTreeNode ) tp.getLastPathComponent();
    int level = n.getLevel();
    Object obj = n.getUserObject();

    // While a package is being built, only documents that are not package inventories offer Add to
    // Package. Every other popup is suppressed.
    if ( creatingPackage )
    {
      if ( obj instanceof DJDocument && ! ( obj instanceof DJPackageInventoryDocument ) )
        addToPackagePopupMenu.show( evt.getComponent(), evt.getX(), evt.getY() );
    }
    else
    {
      if ( obj instanceof DJDocument )
      {
        // Open is enabled again for each document, because the CodeModule branch below turns off
        // this shared menu item.
        openDocumentMenuItem.setEnabled( true );
        DJDocument d = ( DJDocument ) obj;
        String docType = d.getType();
        if ( docType.equals( "Package" ) )
          packagePopupMenu.show( evt.getComponent(), evt.getX(), evt.getY() );
        else if ( docType.equals( DJDocumentFactory.TYPE_PACKAGE_INV ) )
        {
          packageMenuItem.setEnabled( true );
          pkgInvPopupMenu.show( evt.getComponent(), evt.getX(), evt.getY() );
        }
        else if ( docType.equals( "Process" ) )
        {
          packageMenuItem.setEnabled( true );
          documentPopupMenu.show( evt.getComponent(), evt.getX(), evt.getY() );
        }
        else if ( docType.equals( "CodeModule" ) )
        {
          // CodeModule documents show the document menu with Open and Create Package disabled.
          openDocumentMenuItem.setEnabled( false );
          packageMenuItem.setEnabled( false );
          documentPopupMenu.show( evt.getComponent(), evt.getX(), evt.getY() );
        }
        else
        {
          // Rename is offered only for documents that are not read-only.
          if ( d.isReadOnly() )
            renameDocumentMenuItem.setEnabled( false );
          else
            renameDocumentMenuItem.setEnabled( true );
          packageMenuItem.setEnabled( false );
          documentPopupMenu.show( evt.getComponent(), evt.getX(), evt.getY());
        }
      }
      else if ( obj instanceof DJCollection )
      {
        // Repositories at depth 2 get the root popup only in the collection view. In the other
        // views they get no popup.
        if ( level == LEVEL_REPOSITORY )
        {
          if ( isCollectionView )
            rootCollectionPopupMenu.show( evt.getComponent(), evt.getX(), evt.getY());
        }
        else
        {
          collectionPopupMenu.show( evt.getComponent(), evt.getX(), evt.getY());
        }
      }
      else if ( obj instanceof DJWorkspace )
      {
        workspacePopupMenu.show( evt.getComponent(), evt.getX(), evt.getY() );
      }
      else if ( obj instanceof DJComponentVersion )
      {
        componentPopupMenu.show( evt.getComponent(), evt.getX(), evt.getY() );
      }
    }
  }

  private void helpMenuActionPerformed( java.awt.event.ActionEvent evt )
  { }

  private void exitForm( java.awt.event.WindowEvent evt )
  {
    System.exit( 0 );
  }

  private void rsltTableMouseReleased( java.awt.event.MouseEvent evt )
  {
    // Chooses the popup for the selected result row. Package documents get the package menu. Other
    // documents get the result menu, with Create Package for Process and inventory documents and
    // Open for everything except inventories.
    if ( ! evt.isPopupTrigger() )
      return;
    int selRow = rsltTable.getSelectedRow();
    if ( selRow < 0 )
      return;
    DJDocument d = ( DJDocument ) rsltTable.getValueAt( selRow, 1 );
    String docType = d.getType();
    if ( docType.equals( "Package" ) )
      packagePopupMenu.show( evt.getComponent(), evt.getX(), evt.getY() );
    else
    {
      if ( docType.equals( "Process" )
          || docType.equals( DJDocumentFactory.TYPE_PACKAGE_INV  ) )
        createPkgMenuItem.setEnabled( true );
      else
        createPkgMenuItem.setEnabled( false );
      if ( docType.equals( DJDocumentFactory.TYPE_PACKAGE_INV  ) )
        openDocMenuItem.setEnabled( false );
      else
        openDocMenuItem.setEnabled( true );
      resultDocPopupMenu.show( evt.getComponent(), evt.getX(), evt.getY() );
    }
  }

  private void impactTableMouseReleased( java.awt.event.MouseEvent evt )
  {
    // Same choice as for the results table, except that here Create Package is enabled for Process
    // documents only.
    if ( ! evt.isPopupTrigger() )
      return;
    int selRow = impactTable.getSelectedRow();
    if ( selRow < 0 )
      return;
    DJDocument d = ( DJDocument ) impactTable.getValueAt( selRow, 1 );
    String docType = d.getType();
    if ( docType.equals( "Package" ) )
      packagePopupMenu.show( evt.getComponent(), evt.getX(), evt.getY() );
    else
    {
      if ( d.getType().equals( "Process" ) )
        createPkgMenuItem.setEnabled( true );
      else
        createPkgMenuItem.setEnabled( false );
      if ( d.getType().equals( DJDocumentFactory.TYPE_PACKAGE_INV ) )
        openDocMenuItem.setEnabled( false );
      else
        openDocMenuItem.setEnabled( true );
      resultDocPopupMenu.show( evt.getComponent(), evt.getX(), evt.getY() );
    }
  }

  private void packageTableMouseReleased( java.awt.event.MouseEvent evt )
  {
    // Shows the package popup, with Main Process and Remove, when a row is selected.
    if ( ! evt.isPopupTrigger() )
      return;
    int selRow = packageTable.getSelectedRow();
    if ( selRow < 0 )
      return;
    createPkgPopupMenu.show( evt.getComponent(), evt.getX(), evt.getY() );
  }
    /**
     * Helpers behind the tree shown in xmlScrollPane. selectPathInXmlTree and
     * selectPathInXmlComponentTree act only once the matching helper has been built.
     */
    private DocumentTree xmlDocTree = null;
    private ComponentTree xmlCompTree = null;
    /**
     * Built in initHeaders and set on the HTML pane when an impact row is clicked. showMetadata
     * puts the attribute header back.
     */
    private ScrollColumnHeader impactHeader = null;
    private Object detailObject = null;
    private javax.swing.JMenuItem reportsMenuItem;
    private javax.swing.JButton searchButton;
    private javax.swing.JScrollPane searchResultScrollPane;
    // End of variables declaration//GEN-END:variables

    private void displaySearchResults(DJContentList cl) {
        // Update the match count
        StringBuffer buf = new StringBuffer();
        // Example: 12 matches in 3 documents gives "12 matches in 3 documents", while a single
        // document drops the s, as in "4 matches in 1 document".
        buf.append(cl.getMatchCount()).append(" matches in ");
        buf.append(cl.length()).append(" document");
        if (cl.length() != 1) {
            buf.append("s");
        }
        matchCountLabel.setText(buf.toString());
        // Set the content for the result table
        ResultTableModel model;
        // The table is built on the first search only. Later searches replace the model's content
        // and keep the column widths and listeners.
        if (rsltTable == null) {
            model = new ResultTableModel();
            // The model registers with DocumentCache and keeps the returned index, as the tree
            // models do.
            model.setCacheIndex(DocumentCache.registerListener(model));
            rsltTable = new JTable(model);
            hb.enableHelp(rsltTable, "rm_search_panel_search_results", null);
            rsltTable.getTableHeader().setReorderingAllowed(false);
            rsltTable.setDefaultRenderer(DJDocument.class, 
                new DJDocumentRenderer());
            rsltTable.setShowHorizontalLines(false);
            rsltTable.setShowVerticalLines(false);
            // Turning off automatic column creation keeps the widths set below when the model
            // reports a change in structure.
            rsltTable.setAutoCreateColumnsFromModel(false);
            TableColumn tc = rsltTable.getColumnModel().getColumn(0);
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
                public void mousePressed(java.awt.event.MouseEvent evt) {
                    rsltTableMouseReleased(evt);
                }
                public void mouseReleased(java.awt.event.MouseEvent evt) {
                    rsltTableMouseReleased(evt);
                }        
            });
        } else {
            model = (ResultTableModel) rsltTable.getModel();
        }
        model.setContent(cl);
        // Impact and View are enabled only for a non-empty list. searchButtonActionPerformed has
        // already turned them off.
        if (cl.length() > 0) {
            impactButton.setEnabled(true);
            viewButton.setEnabled(true);
        }
    }
        
    private void rsltTableMouseClicked(java.awt.event.MouseEvent evt) {
        // Makes the clicked result currentDoc, shows it as an XML tree or as plain text, starts a
        // find session on it and switches to the find card. The replacement field is cleared, and
        // it is disabled for read-only documents.
        int selRow = rsltTable.getSelectedRow();
        if (selRow < 0) {
            return;
        }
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
        // findFirst uses searchText and xpathQuery from the search that produced this row.
        findFirstButtonActionPerformed(new ActionEvent(findFirstButton, 0, ""));
        replaceTextField.setText("");
        if (currentDoc.isReadOnly()) {
            replaceTextField.setEnabled(false);
        } else {
            replaceTextField.setEnabled(true);
        }
        cardLayout.show(resultPanel, "findFirst");
    }

    private void impactTableMouseClicked(java.awt.event.MouseEvent evt) {
        // Works like a click on a result but starts no find session. The HTML pane shows the
        // document's formatted impact under the Relationships header.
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
        cardLayout.show(resultPanel, "metadata");
    }

    public static void main(String[] args) {
        // Creating the instance runs the whole startup, and show then makes the frame visible. The
        // call is made on the thread that runs main.
        getInstance().show();
    }

    private void openApplication(DJDocument d) {
        // Any failure to open the document in its external application shows one generic message.
        try {
            ApplicationLauncher.open(d);
        } catch (RepositoryManagerException e) {
            javax.swing.JOptionPane.showMessageDialog(null,
                "Unable to open document.", "Error Opening Document",
                javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }
    
    private void initWorkspace(String wn) {
        // Opens the named workspace. All repository errors are listed in one message, but opening
        // continues. A workspace with repositories is added to both collection-type trees with its
        // node expanded, and its root collections join rootCollectionModel. The name then leaves
        // workspaceList, and the repository combo box is pointed at rootCollectionModel.
        if (wn == null) {
            return;
        }
        try {
            DJWorkspace ws = workspaces.getWorkspace(wn);
            // Display error messages if we have them
            if (ws.errorCount() > 0) {
                StringBuffer buf = new StringBuffer();
                for (int i = 0; i < ws.errorCount(); i++) {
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
                  DeferredTreeNode rootNode = (DeferredTreeNode) treeModel.getRoot();
                // The workspace node expanded is the last child of the root.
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
                    if (rootCol != null) {
                        rootCollectionModel.addRootCollection(rootCol);
                    }
                }
            }
            // enable the menu items
            enableMenus();
            // Remove the element from the workspaceList
            workspaceList = removeEntry(workspaceList, wn);
            // Example: opening B from A, B leaves A. Opening A after that leaves an empty list and
            // disables the menu item.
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

    private void enableMenus() {
        // Turns on the items that need an open workspace. The component view item and Open
        // Workspace are not touched.
        editMenu.setEnabled(true);
        collectionViewMenuItem.setEnabled(true);
        docTypeViewMenuItem.setEnabled(true);
        reportsMenuItem.setEnabled(true);
        importMenuItem.setEnabled(true);
        exportMenuItem.setEnabled(true);
        functionTabbedPane.setEnabled(true);
    }

    private void disableMenus() {
        // Turns off the same items that enableMenus turns on, including the whole tab pane.
        editMenu.setEnabled(false);
        collectionViewMenuItem.setEnabled(false);
        docTypeViewMenuItem.setEnabled(false);
        reportsMenuItem.setEnabled(false);
        importMenuItem.setEnabled(false);
        exportMenuItem.setEnabled(false);
        functionTabbedPane.setEnabled(false);
    }

    private void displayImpactResults(DJContentList cl) {
        // Fills the impact table, built once with four columns, with the list and counts the
        // documents whose status contains impact. It then enables and selects the impact tab and
        // shows the count. Example: 5 rows of which 3 carry impact give "3 impacted documents";
        // exactly 1 gives "1 impacted document".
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
                    public void mousePressed(java.awt.event.MouseEvent evt) {
                        impactTableMouseReleased(evt);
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
        searchTabbedPane.setEnabledAt(TAB_IMPACT_ANALYSIS, true);
        searchTabbedPane.setSelectedIndex(TAB_IMPACT_ANALYSIS);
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

    private String[] removeEntry(String[] list, String str) {
        // Returns a copy without the first entry equal to str, or the same array when there is no
        // such entry. Removing b from a, b, c gives a, c. Entries must not be null, because each
        // one is compared with equals.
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

    private String[] addEntry(String[] list, String str) {
        // Returns a new array one longer with str at the end. list must not be null.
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
        // Shows plain text in the content card of the bottom panel.
        contentTextArea.setText(content);
        CardLayout cardLayout = (CardLayout)resultPanel.getLayout();
        cardLayout.show(resultPanel, "content");
    }

    public void displayDetails(Object obj) {
        // Shows obj on the right. A component version becomes a component tree, a document becomes
        // an XML tree or plain text, and a collection gets a blank top pane; each of these shows
        // its formatted metadata below. Anything else, such as a workspace, blanks both panes and
        // removes the header.
        detailObject = obj; // save the object for future use
        if (obj instanceof DJComponentVersion) {
            xmlCompTree = new ComponentTree((DJComponentVersion)obj, this);
            xmlTree = xmlCompTree.getTree();
            xmlScrollPane.setViewportView(xmlTree);
            // Component versions, documents and collections are cast to FormattedMetadata here.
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
            htmlScrollPane.setColumnHeaderView(null);
            htmlPane.setText("");
        }
    }

    public void showMetadata(FormattedMetadata doc) {
        // Puts back the attribute header, which a click on an impact row replaces.
        htmlScrollPane.setColumnHeaderView(attributeHeader);
        htmlPane.setText(doc.getFormattedContent());
        CardLayout cardLayout = (CardLayout)resultPanel.getLayout();
        cardLayout.show(resultPanel, "metadata");
    }

    public void selectPathInXmlTree(String s) {
        // Selects and scrolls to the XML node for a location path. It does nothing until a
        // document tree has been shown.
        if (xmlTree == null || xmlDocTree == null) {
            return;
        }
        TreePath tp = new TreePath(xmlDocTree.getSelectionPath(s));
        xmlTree.setSelectionPath(tp);
        xmlTree.scrollPathToVisible(tp);
    }
    
    public void selectPathInXmlComponentTree(String s) {
        if (xmlTree == null || xmlCompTree == null) {
            return;
        }
        TreePath tp = new TreePath(xmlCompTree.getSelectionPath(s));
        xmlTree.setSelectionPath(tp);
        xmlTree.scrollPathToVisible(tp);
    }
    
    private void initHeaders() {
        // Must run before initComponents, which hands these headers to their scroll panes. The
        // impact header is used later by impactTableMouseClicked.
        collectionHeader = new ScrollColumnHeader(this, "Collections");
        documentTypeHeader = new ScrollColumnHeader(this, "Document Types");
        componentsHeader = new ScrollColumnHeader(this, "Components");
        documentHeader = new ScrollColumnHeader(this, "Document");
        detailHeader = new ScrollColumnHeader(this, "Detail");
        attributeHeader = new ScrollColumnHeader(this, "Attributes");
        impactHeader = new ScrollColumnHeader(this, "Relationships"); 
    }

    private void initTabIcons() {
        // Runs after initComponents, because the tabs and buttons must already exist. The icons
        // are loaded from the jar through JarImageIcon.
        functionTabbedPane.setToolTipTextAt(TAB_BROWSE, 
            "Browse documents in repository");
        functionTabbedPane.setToolTipTextAt(TAB_SEARCH,
            "Search for text in documents");
        functionTabbedPane.setToolTipTextAt(TAB_REPORT,            
            "Report on information in repository");
        functionTabbedPane.setIconAt(TAB_BROWSE, 
            JarImageIcon.loadImage(getClass(), "/images/browseTab.gif"));
        functionTabbedPane.setIconAt(TAB_SEARCH, 
            JarImageIcon.loadImage(getClass(), "/images/searchTab.gif"));
        functionTabbedPane.setIconAt(TAB_REPORT, 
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

    private void initSearchOptions() {
        // For each document type with search patterns, adds an options card named after the type
        // that holds one pattern combo box as child 0. The search, clear and type handlers all
        // read the cards in that shape. Types without patterns get no card and use the default
        // one.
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
                optionsPanel.add(panel, docType);
            }
        }
    }
    
    private void docTypeSearchOptionsComboBoxActionPerformed(ActionEvent evt) {
        // A pattern with a query disables Regexp, and one without a query enables it again.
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
        // Adds rows to the current package table, so initPackage must have run. For a Process with
        // recurse set, it adds the process, each child document, each child's corequisites and
        // each of their corequisites, two levels deep. Otherwise it adds the document unless its
        // type is the package inventory type. Null does nothing.
        if (doc == null) {
            return;
        }
        PackageTableModel model = (PackageTableModel)packageTable.getModel();        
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

	
	private void enableCreatePackageButton() {
		// Enables Create Package only when the name, major and minor fields are all non-blank
		// after trimming and a main process row is set, that is an index of 0 or more.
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
	// Reads from the loaded properties; an undefined name gives null, which the LOG_DIRECTORY
	// check in the constructor relies on.
	return prop.getProperty(propName);
    }

    // 0 = collection view, 2 = component view, otherwise document type view
    public JTree getTree() {
    	if (currentView == COLLECTION_VIEW)
    		return collectionTree;
    	else if (currentView == COMPONENT_VIEW)
    		return componentTree;
    	else
    		return docTypeTree;
    }
    
    public DJDocument getSelectedDocument() {
    	// Only the Browse tab's tree selection counts. On the Search or Report tab this returns
    	// null, so menu actions built on it do nothing there.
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
    		return null;
    	}
    	return null;
    }

    public DJCollection getSelectedCollection() {
    	// Only the Browse tab's tree selection counts; on any other tab, or for a node that is not
    	// a collection, the result is null.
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
		if (functionTabbedPane.getSelectedIndex() == TAB_BROWSE)
			return true;
		else
			return false;
	}

	/**
	 * Returns true if the Search tab of the function tabbed pane
	 * has focus, false otherwise
	 */
	public boolean isSearchTab() {
		if (functionTabbedPane.getSelectedIndex() == TAB_SEARCH)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns true if the Report tab of the function tabbed pane
	 * has focus, false otherwise
	 */
	public boolean isReportTab() {
		if (functionTabbedPane.getSelectedIndex() == TAB_REPORT)
			return true;
		else
			return false;
	}

	public ComboBoxModel getRootCollectionModel() {
		// Exposed as a ComboBoxModel so it can serve both the repository combo box and the
		// reports.
		return rootCollectionModel;
	}

    public void deleteDocument(java.awt.event.ActionEvent evt) {
    	// Deletes the document selected in the Browse tree from its collection after a Yes, then
    	// removes its node from the current tree and selects the parent.
    	DJDocument doc = getSelectedDocument();
		if (doc != null) {
			// No and closing the dialog both leave the document in place.
			if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(null,
			"Are you sure you want to delete this document?",
			"Confirm Delete",
			JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE)) {
				try {
					JTree tree = getTree();
					TreePath tp = tree.getSelectionPath();
					// The repository delete comes first. If it throws, the tree is left as it was.
					doc.getCollection().deleteDocument(doc.getName());
					CollectionTreeModel treeModel =
						(CollectionTreeModel)tree.getModel();
					treeModel.remove(tp);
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
	
	public void initPackage(DJDocument d) {
		// Enters package mode for document d. A new table and model replace any earlier package,
		// the security fields are cleared, and d is added together with its references. The name
		// defaults to d's name without extension and the version to 1.0. The right side shows the
		// package card.
		PackageTableModel model = new PackageTableModel();
		packageTable = new JTable(model);
		packageTable.getTableHeader().setReorderingAllowed(false);
		packageTable.setDefaultRenderer(DJDocument.class,
										new DJDocumentRenderer());
		packageTable.setShowHorizontalLines(false);
		packageTable.setShowVerticalLines(false);
		packageTable.setDefaultRenderer(Object.class,
										new PackageContentRenderer());
		// Uses the same 17-pixel row height as the trees.
		packageTable.setRowHeight(17);
		TableColumn tc = packageTable.getColumnModel().getColumn(0);
		tc.setMaxWidth(25);
		tc = packageTable.getColumnModel().getColumn(1);
		tc.setPreferredWidth(200);
		// The popup trigger arrives on press or on release depending on the platform, so both go
		// to packageTableMouseReleased.
		packageTable.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mousePressed(java.awt.event.MouseEvent evt) {
				packageTableMouseReleased(evt);
			}
			public void mouseReleased(java.awt.event.MouseEvent evt) {
				packageTableMouseReleased(evt);
			}
		});
		passwordTextField.setText("");
		signCheckBox.setSelected(false);
		sealCheckBox.setSelected(false);
		addDocumentsToPackage(d, true);
		// d is used directly here, so it must not be null, even though addDocumentsToPackage
		// tolerates null.
		packageNameTextField.setText(d.getNameWithoutExtension());
		majorTextField.setText("1");
		minorTextField.setText("0");
		enableCreatePackageButton();
		pkgContentScrollPane.setViewportView(packageTable);
		CardLayout cardLayout = (CardLayout)rightPanel.getLayout();
		cardLayout.show(rightPanel, "package");
		// Search and Report stay disabled until the package is saved or cancelled. creatingPackage
		// changes what the tree popups offer.
		functionTabbedPane.setEnabledAt(TAB_SEARCH, false);
		functionTabbedPane.setEnabledAt(TAB_REPORT, false);
		creatingPackage = true;
	}
	
	public void enableHelp(Component comp, String id, HelpSet hs) {
		// Forwards to the help broker, so it works only after initHelp has created hb.
		hb.enableHelp(comp, id, hs);
	}

	public void enableHelpKey(Component comp, String id, HelpSet hs) {
		hb.enableHelpKey(comp, id, hs);
	}

	private JTable getSearchTable() {
		// Returns the results table, or the impact table when the impact tab is selected. Either
		// one is null until it is first displayed.
		if (searchTabbedPane.getSelectedIndex() == TAB_SEARCH_RESULTS)
			return rsltTable;
		else
			return impactTable;
	}
	public void setFont(String fontStr) {
        // Applies a font string through a Metal theme and the cross-platform look and feel, then
        // refreshes the frame and each popup menu, since hidden popups are not part of the frame's
        // component tree. The same string as last time does nothing, and any failure during the
        // switch is ignored.
        MyMetalTheme mt = new MyMetalTheme();
		if (fontStr != null && !fontStr.equals(oldFontStr)) {
			oldFontStr = fontStr;
			mt.setFont(fontStr);
			MetalLookAndFeel.setCurrentTheme(mt);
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
					pack();
					hb.setFont(Font.decode(fontStr));
			}
			catch (Exception e) {
			}
		}
	}
	
	private void initHelp() {
		// Loads the help set from the class path, creates the broker, wires Contents and On Item
		// and gives the help window the application icon. It then registers help IDs on menus,
		// popups, trees and panels. If the help set is not found, it logs and returns with hb left
		// null; every hb call elsewhere needs it set.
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
		// Contents shows help for the ID of the item that was chosen. On Item lets the user click
		// a component and shows that component's help.
		contentsMenuItem.addActionListener(new CSH.DisplayHelpFromSource(hb));
		fieldHelpMenuItem.addActionListener(new CSH.DisplayHelpAfterTracking(hb));
		
		WindowPresentation pres =
			((DefaultHelpBroker)hb).getWindowPresentation();
		pres.createHelpWindow();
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
		// F1 shows the page of the focused component; while a menu is open Swing gives the focus to
		// the root pane, so the root pane then answers with the open menu's page.
		hb.enableHelpKey(getRootPane(), "rm_frame_menus", null);
		CSH.addManager(new CSH.Manager() {
			public HelpSet getHelpSet(Object comp, java.awt.AWTEvent e) { return null; }
			public String getHelpIDString(Object comp, java.awt.AWTEvent e) {
				javax.swing.MenuElement[] path = javax.swing.MenuSelectionManager.defaultManager().getSelectedPath();
				// a menu-bar menu's path starts at the menu bar; the open menu follows it
				int open = path.length > 1 && path[0] instanceof JMenuBar ? 1 : 0;
				// Example: with the File menu open the path starts at the menu bar, so open is 1
				// and the File menu's ID is returned. With a popup open the path starts at the
				// popup, so open is 0. For any other component, or with no menu open, null is
				// returned.
				return comp == getRootPane() && path.length > 0 ? CSH.getHelpIDString(path[open].getComponent()) : null;
			}
		});
	}
	
	private String getStylesheetPath() {
		// Uses STYLESHEET_PATH when it is set and not empty, and the default from Constants
		// otherwise.
		String css = prop.getProperty("STYLESHEET_PATH");
		if (css == null || css.length() < 1)
			css = Constants.STYLESHEET_DEFAULT;
		return css;
	}
    /**
     * The last font string applied by setFont. It starts null, so the first non-null font string
     * is always applied.
     */
    private String oldFontStr = null;
    private javax.swing.JMenuItem refreshMenuItem;
    private javax.swing.JMenuItem removeFromPackageMenuItem;
    private javax.swing.JMenuItem renameCollectionMenuItem;
    private javax.swing.JLabel replaceWithLabel;
    private javax.swing.JLabel reposLabel;
    private javax.swing.JPanel searchCriteriaPanel;
    private javax.swing.JMenuItem searchMenuItem;
    private javax.swing.ButtonGroup searchStringButtonGroup;
    private javax.swing.JPanel searchStringPanel;
    private javax.swing.JPanel securityPanel;
    private javax.swing.JLabel selectReportLabel;
    private javax.swing.JMenuBar theMenuBar;
    private javax.swing.JLabel toExLabel;
    private javax.swing.JLabel toLabel;
    private javax.swing.JMenu toolsMenu;
    private javax.swing.JLabel versionLabel;
    private javax.swing.JPanel versionPanel;
    private javax.swing.ButtonGroup viewButtonGroup;
    private javax.swing.JMenuItem viewDocMenuItem;
    private javax.swing.JMenuItem viewDocumentMenuItem;
    private javax.swing.JMenu viewMenu;
    private javax.swing.JMenuItem viewPkgInvMenuItem;
    private com.privovia.repository.manager.UpdateProcessesDialog updateProcessesDialog;
}
