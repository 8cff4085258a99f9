package com.privovia.repository.manager;

import com.privovia.repository.core.AppInfo;
import com.privovia.repository.core.Constants;
import com.privovia.repository.core.DJProperties;
import com.privovia.repository.core.DocumentCache;
import com.privovia.repository.core.Logger;
import com.privovia.repository.core.RepositoryManagerException;
import com.privovia.repository.core.RootCollectionModel;
import com.privovia.repository.core.license.License;
import com.privovia.repository.report.ReportFactory;
import com.pervasive.cosmos.Config;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeSelectionModel;

public class RepositoryManager extends JFrame  {

    private License license = null;
   
    private boolean finishedInit = false;

    private JTree docTypeTree = null;
    private JTree collectionTree = null;
    private JTree componentTree = null;

    private RootCollectionModel rootCollectionModel = null;
    private DJProperties prop = null;
    private ReportFactory reportFactory = null;
    
    private JScrollPane collectionBrowseScrollPane;
    private JScrollPane componentBrowseScrollPane;
    private JScrollPane docTypeBrowseScrollPane;
    
    // Singleton implementation
    private static RepositoryManager theInstance = null;
    
    private static final int LEVEL_ROOT = 0;
    private static final int LEVEL_WORKSPACE = 1;
    private static final int LEVEL_REPOSITORY = 2;
    private static final int LEVEL_DOCUMENT_TYPE = 3;
    private static final int LEVEL_DOCUMENT_MIN = 3;
    
    private static final String appName = "Repository Manager";
    
    // Primary tab headers
    private static final int TAB_BROWSE = 0;
    private static final int TAB_SEARCH = 1;
    private static final int TAB_REPORT = 2;
    
    // Secondary tab headers for Search tab
    private static final int TAB_SEARCH_RESULTS = 0;
    private static final int TAB_IMPACT_ANALYSIS = 1;
    
    private static final String queryKey = "%STR%";
    
    private static final String RM_FEATURE_CODE = "GUIRM";
    
    // Constants for tree views
    private static final int ROW_HEIGHT = 17;
    private static final int COLLECTION_VIEW = 0;
    private static final int DOCTYPE_VIEW = 1;
    private static final int COMPONENT_VIEW = 2;
    
    // Default to collection view
    private int currentView = COLLECTION_VIEW;

    // Variables for the splash screen
    private final String splashImageName = "RMSplash.jpg";
    private final String splashImageFolder = "SplashImages";
    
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
    	// The constructor may call System.exit, so the first call can end the process instead of
    	// returning.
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
    			 // A bad configuration stops the program only when a license was found; with no
    			 // license, startup goes on despite the failed check.
    			 String errorMsg = "Configuration Error: " + cfg.getLoadStatusMessage();
    			 System.err.println(errorMsg);
    			 System.exit(1);
    		}
    	}
    	
		try {
			// Without readable properties, nothing later can run, so a failure here exits with
			// status 1.
			prop = new DJProperties(Constants.getPropertiesFilePath("RM"), "Repository Manager");	
		}
		catch (RepositoryManagerException e) {
			String errorMsg = e.getMessage();
			System.err.println(errorMsg);
			System.exit(1);
		}

		String logDir = getProperty("LOG_DIRECTORY");
		if (logDir == null){
			System.err.println("LOG_DIRECTORY property is not defined. No error messages will be logged.");
		}
		// This still runs when LOG_DIRECTORY is missing, passing a null directory; the message
		// above is the only warning given.
		Logger.openLogFile(logDir, "RM");

		// 1. Set the font specified in the properties file
		String fontStr = getProperty("REPOS_FONT");
		setFont(fontStr);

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
		// The license is checked only after the windows have been built, so an invalid license
		// still costs the full component setup before exit status 1.
		if (!license.isValid(RM_FEATURE_CODE)) {
		    String errorMsg = "License is not valid. Review the error log for details";
		    System.err.println(errorMsg);
		    System.exit(1);
		}
		
		// 8. Create and display the splash dialog for RM
		JDialog splash = new JDialog();
		splash.setTitle(appName);
		splash.setResizable(false);
		
		// The splash image is looked up below the installation directory
		String installLocation = cfg.getCurrentIniFile().getProperty("InstallPath").getValue();
		String splashImagePath = installLocation + File.separator + splashImageFolder + File.separator + splashImageName;
		URL splashImageURL = null;
		try {
			File splashImageFile = new File(splashImagePath); 
			// A missing splash file leaves the URL null, which selects the default about image
			// below. A MalformedURLException falls back the same way after printing its trace.
			if (splashImageFile.exists()) {
				// Building the URL from the file path
    			splashImageURL = splashImageFile.toURL();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		// Generate an icon based on the splash image or use the default about image
		if (splashImageURL != null)
			splashImage = new ImageIcon(splashImageURL);
		else 
			splashImage = JarImageIcon.loadImage(splash.getClass(), AppInfo.getValue("/AppInfo/AboutImage/@source"));
		
		// The splash label is sized to the chosen image, so either image source produces a dialog
		// that fits it.
		splashWidth = splashImage.getIconWidth();
		splashHeight = splashImage.getIconHeight();
		
		splashLabel = new JLabel();
		splashLabel.setIcon(splashImage);
		splashLabel.setSize(splashWidth, splashHeight);
		
		splash.add(splashLabel);
		splash.pack();
		splash.setLocationRelativeTo(null);
		splash.show();
		
		// 9. Initialize the trees
		IconRenderer renderer = new IconRenderer();
		// All three trees share one renderer instance.
		docTypeTree = initTree(renderer, DOCTYPE_VIEW);
		collectionTree = initTree(renderer, COLLECTION_VIEW);
		componentTree = initTree(renderer, COMPONENT_VIEW);

		// These scroll panes are created by initComponents, so this must stay after step 4 or it
		// throws NullPointerException.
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
		
		try {
			// This keeps the splash visible for at least 1.5 seconds after setup finishes. An
			// interrupt only shortens the wait; it is not an error.
			Thread.sleep(1500);
		}
		catch (Exception e) {
			// do nothing if the sleeping wakes up prematurely 
		}
		splash.hide();
		
		// Position the main RM window in the center of the desktop screen
		this.setLocationRelativeTo(null);
		
	}
    
    private JTree initTree(IconRenderer renderer, int viewType) {
    	
    	TreeModel model = null;
    	// The collection and document-type views share one model class, split by its boolean flag,
    	// and both register with DocumentCache. The component view never registers, so cache
    	// changes do not reach it.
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
    	// The model is cast to TreeWillExpandListener, so every tree model built above must
    	// implement it, or this line throws ClassCastException.
    	tree.addTreeWillExpandListener((TreeWillExpandListener)model);
    	tree.setCellRenderer(renderer);
    	// Selection and mouse events from all three trees go to the same handlers, which receive
    	// the event's source tree.
    	tree.addTreeSelectionListener(
    		new TreeSelectionListener() {
    	        public void valueChanged(TreeSelectionEvent evt) {
    	            treeValueChanged(evt);
		    }
    	});
    	
    	tree.addMouseListener(new MouseAdapter() {
    	    public void mouseReleased(MouseEvent evt) {
			treeMouseReleased(evt);
		    }
    	    public void mouseClicked(MouseEvent evt) {
    	    	treeMouseClicked(evt);
		    }
    	});
    	
		return tree;
    }
}
