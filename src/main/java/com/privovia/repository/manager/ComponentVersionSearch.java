/*
 * Finds every process document, across all workspaces, that references an older version of a given
 * component, and then offers them for update. search() first counts the process documents to size
 * a ProgressMonitor, then starts the worker, whose construct() runs getMatchingDocumentsPath().
 * That scan checks each document with isMatchingDocument(), which uses isEarlierVersion(). The
 * worker publishes count, msg and isFinished, and a Timer on the event thread polls them every 500
 * ms. When the scan ends, the timer hands the collected URI paths to UpdateProcessesDialog.
 */
package com.privovia.repository.manager;

import com.privovia.repository.core.DJCollection;
import com.privovia.repository.core.DJContentList;
import com.privovia.repository.core.DJDocumentFactory;
import com.privovia.repository.core.DJProcessDocument;
import com.privovia.repository.core.DJWorkspace;
import com.privovia.repository.core.DJWorkspaces;
import com.privovia.repository.core.Logger;
import com.privovia.repository.core.RepositoryManagerException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ComponentVersionSearch extends SwingWorker {
	/*
	 * Process version descriptors and component descriptors
	 */
	
	private DJComponentVersion componentVersionObj = null;
	
	/**
	 * Both queries are run on every process document. A Session or Component element matches when
	 * its type attribute names the component and its version attribute is older.
	 */
	public static final String[] VERSION_XPATH = new String[] {"/Process/QueueSessions/Session","/Process/Components/Component"};
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_VERSION = "version";
	
	/**
	 * The document type that getNamesOfType filters on, both in the pre-count and in the scan.
	 */
	private static final String TYPE_PROCESS = DJDocumentFactory.labelToType("Processes");
	
	// written by the worker, read by the timer on the event thread
	private volatile boolean isFinished = false;
	/**
	 * minCount is passed to the ProgressMonitor as its minimum. maxCount is filled in by search()
	 * before the monitor is built, because the monitor takes its maximum only once, in its
	 * constructor.
	 */
	private int minCount = 0;
	private int maxCount = 0;
	/**
	 * Incremented once per scanned document, whether it matched or not, so it tracks the monitor's
	 * progress against maxCount.
	 */
	private volatile int count = 0;
	private volatile String msg = "";
	private ProgressMonitor pm = null;
	private Timer timer = null;
	
	/**
	 * Created lazily and shared by search() and the worker, so the pre-count and the scan walk the
	 * same workspace set.
	 */
	private DJWorkspaces workspaces;

	/*
	 * Determine whether the component reference in the process document matches the given
	 * component version object. 
	 */
	private boolean isMatchingDocument(DJProcessDocument processDoc) {
		boolean isMatching = false;

		if (componentVersionObj == null) {
			return isMatching;
		}
		
		Node document = processDoc.getDocument();
		
		if (document != null) {
			try {
				for (int k = 0; k<ComponentVersionSearch.VERSION_XPATH.length; k++) {
					String query = ComponentVersionSearch.VERSION_XPATH[k];

					// Each query is evaluated against the whole DOM of the process document. An
					// empty result simply contributes no match.
					NodeList nl = XPathAPI.selectNodeList(document, query);
					int nlLen = nl.getLength();
					
					if (nlLen > 0) {
						for (int j = 0; j < nlLen; j++) {
							Element node = (Element) nl.item(j);
							// The type comparison ignores case, and its target is the name of the
							// version's parent component, so getParent() must be set.
							if (node.getAttribute(ComponentVersionSearch.ATTR_TYPE).equalsIgnoreCase(this.componentVersionObj.getParent().getName())) {
								if (isEarlierVersion(node.getAttribute(ComponentVersionSearch.ATTR_VERSION), this.componentVersionObj.getVersion())) {
									// Once set, the flag stays true. The break leaves only the
									// inner loop, but the remaining queries cannot reset it.
									isMatching = true;
									break;
								}
							}
						}
					}
				}
			}
			catch (TransformerException e1) {
				Logger.logError("COR4200", e1.getMessage());
			}
			
		}
		
		return isMatching;
	}

	
	/**
	 * Worker body. It walks every workspace, every repository root in it, and every process
	 * document under each root recursively. It returns the URI paths of the matching documents and
	 * sets isFinished on every path out.
	 */
	private List getMatchingDocumentsPath() {
		
		if (this.componentVersionObj == null) {
			isFinished = true;
			return null;
		}
		
		ArrayList pathList = new ArrayList();
		
		try {
			if (workspaces == null) {
				workspaces = new DJWorkspaces();
			}
			
			String[] workspaceNameList = workspaces.getWorkspaceNames();
			
			for (int i = 0; i < workspaceNameList.length; i++) {
				String wn = workspaceNameList[i];
				
				DJWorkspace ws = workspaces.getWorkspace(wn);
				
				// Errors a workspace reports are gathered and shown, and the scan then still goes
				// on through any repositories the workspace does have.
				if ((ws != null ) && (ws.errorCount() > 0)) {
					// Error getting the repositories in the workspace
					// Alert the user and add to the log list
					StringBuffer buf = new StringBuffer();
					for (int j = 0; j<ws.errorCount(); j++) {
						buf.append(ws.getErrorMsg(j)).append("\n");
					}
					// shown on the event thread; the scan waits until it is closed
					try {
						// The dialog is run on the event thread. invokeAndWait blocks this worker
						// until the user dismisses it, so the scan pauses meanwhile.
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								JOptionPane.showMessageDialog(null, buf, 
										"Error Opening Repository", JOptionPane.ERROR_MESSAGE);
							}
						});
					} catch (InterruptedException | InvocationTargetException e) {}
				}

				if ((ws != null) && (ws.repositoryCount() > 0)) {
					for (int j = 0; j<ws.repositoryCount(); j++) {
						DJCollection topCol = ws.getRootCollection(j);
						if ( topCol != null ) {
	
							// run through the collection tree recursively to find 
							// all documents of type Process
							boolean recurse = true;
							String[] docNames = topCol.getNamesOfType(TYPE_PROCESS, recurse);
							for (int k = 0; k<docNames.length; k++) {
								// The note is built before count is incremented. With maxCount 10,
								// the first document reads "Scanning document 1 of 10".
								msg = "Scanning document " + (count+1)
										+ " of " +  maxCount;
								// process each document and look for the component reference
								String name = docNames[k];
								DJContentList cl = topCol.getDocumentByName(name);
								// Only the first entry of the content list is examined, and it
								// must be a DJProcessDocument before it can match.
								if (cl.length() > 0  && cl.get(0) != null 
										&& cl.get(0) instanceof DJProcessDocument
										&& isMatchingDocument((DJProcessDocument)cl.get(0))) {
									pathList.add(((DJProcessDocument)cl.get(0)).getUriPath());
								}
								count++;
							}
						}
					}
				}
			}
		}
		catch (RepositoryManagerException e) {
			JOptionPane.showMessageDialog(null, 
										"Unable to open list of workspaces. Review the error log for details.", 
										"Error Getting Workspaces", 
										JOptionPane.ERROR_MESSAGE);
		}

		isFinished = true;
		return pathList;
	}

	/**
	 * Compares dot-separated numeric parts from left to right, and returns true if compVersion is
	 * later than docVersion. Examples: doc "2.0" with comp "2.1" is true at part 1. Doc "1.2" with
	 * comp "1.2.1" is true, because the doc runs out of parts while all earlier parts were equal.
	 * Doc "1.3" with comp "1.2.5" is false. A comp shorter than an equal-prefixed doc is also
	 * false.
	 */
	public static boolean isEarlierVersion(String docVersion, String compVersion) {
		// true if given version (compVersion) is later than the version embedded in the document (docVersion)
		
		if (docVersion.equals("")||compVersion.equals("")){
			return false;
		}
		
		boolean isEarlierVersion = false;
		String[] compVersions = compVersion.split("\\.");
		String[] docVersions = docVersion.split("\\.");
		
		boolean checkNext = true;
		for (int i = 0; i < compVersions.length; i++) {
			// checkNext becomes false once a doc part is larger. After that, every later part is
			// skipped and the result stays false.
			if (checkNext && (docVersions.length > i)) {
				try {
					// Empty parts, as in "1..2", count as 0.
					if (compVersions[i].equals("")) {compVersions[i] = "0";}
					if (docVersions[i].equals("")) {docVersions[i] = "0";}
					if (Integer.parseInt(compVersions[i]) > Integer.parseInt(docVersions[i])) {
						isEarlierVersion = true;
						break;
					}
					else if (Integer.parseInt(compVersions[i]) == Integer.parseInt(docVersions[i])) {
						checkNext = true;
					}
					else {
						checkNext = false;
					}
				}
				catch (NumberFormatException ex) {
					// Any part that is not an integer makes the whole comparison false.
					isEarlierVersion = false;
					break;
				}
			}
			else if (checkNext) {
				isEarlierVersion = true;
				break;
			}
		}
		return isEarlierVersion;
	}
	
	public DJComponentVersion getComponentVersionObj() {
		return componentVersionObj;
	}

	public void setComponentVersionObj(DJComponentVersion componentVersionObj) {
		this.componentVersionObj = componentVersionObj;
	}

        /**
         * Runs on the worker when start() is called. Its return value is what get() hands to the
         * TimerListener.
         */
        @Override
	public Object construct() {
		return (getMatchingDocumentsPath());
	}
	
	public int getMinCount() {
		return this.minCount;
	}

	public int getMaxCount() {
		return this.maxCount;
	}

	public int getCount() {
		return this.count;
	}

	public String getMessage() {
		return msg;
	}
	
	/**
	 * Interrupts the worker. The TimerListener calls it on both cancel and normal completion.
	 */
	public void stop() {
		interrupt();
	}
	
	public boolean isFinished() {
		return isFinished;
	}

	/**
	 * Must run on the event thread, because it builds Swing components. The pre-count pass sums
	 * the process documents of every repository root, so that the monitor's range matches the
	 * increments of count.
	 */
	public void search() {

		try {
			if (workspaces == null) {
				workspaces = new DJWorkspaces();
			}
			
			String[] workspaceNameList = workspaces.getWorkspaceNames();
			
			for (int i = 0; i < workspaceNameList.length; i++) {
				String wn = workspaceNameList[i];
				
				DJWorkspace ws = workspaces.getWorkspace(wn);
				
				if ( ws == null ) continue;
				
				for (int j = 0; j<ws.repositoryCount(); j++) {
					maxCount += ws.getRootCollection(j).getNamesOfType(TYPE_PROCESS, true).length;
				}
			}

		}
		catch (RepositoryManagerException e) {

		}
	
		
		// Open task functionality.
        timer = new Timer(500, new TimerListener());        
        pm = new ProgressMonitor(RepositoryManager.getInstance(), "Scanning Process Documents", 
                getMessage(), getMinCount(), getMaxCount());
        pm.setMillisToDecideToPopup(100);
        pm.setMillisToPopup(400);
        // The worker is started before the timer, so the first tick can already see progress. The
        // monitor only pops up if the scan runs long enough, as set by the two delays above.
        start();
        timer.start();
        
	}

    /**
     * Each tick either updates the monitor's note and progress from the volatile fields, or tears
     * everything down. The dialog opens only when the worker finished and returned a non-null
     * list.
     */
    class TimerListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            // A cancel from the user and normal completion share the same teardown: close the
            // monitor, stop the timer and interrupt the worker.
            if (pm.isCanceled() || isFinished()) {
        		pm.close();
        		timer.stop();
                stop();
            	pm = null;
            	timer = null;
            	if (isFinished()) {
            		List uriPathList = (List)get();
            		
            		if (uriPathList != null) {
	            		UpdateProcessesDialog upd = new UpdateProcessesDialog(RepositoryManager.getInstance(), uriPathList, componentVersionObj);
	            		RepositoryManager.getInstance().enableHelpKey(upd.getRootPane(), "update_processes_panel", null);
	            		upd.show();
            		}

            	}
            } else {
                pm.setNote(getMessage());
                pm.setProgress(getCount());
            }
        }
    }

}
