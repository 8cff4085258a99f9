package com.privovia.repository.report;

import com.privovia.repository.core.DJCollection;
import com.privovia.repository.core.DJContentList;
import com.privovia.repository.core.DJDocument;
import com.privovia.repository.core.Debug;
import com.privovia.repository.core.Logger;
import com.privovia.repository.core.RepositoryManagerException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Hashtable;

import javax.swing.ComboBoxModel;
import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Base report. It takes one document from the collection at attribute "path" and wraps it in a new
 * DOM. It transforms that with an XSL file from the report directory into a temporary HTML file,
 * then opens the file in the browser. Subclasses override the steps as needed.
 */
public class ReportImpl implements Report {
	private static String REPORT_EXT = ".html";
	private static int BUFFER_SIZE = 16384;
	
	protected DJContentList srchResults = null;
	protected org.w3c.dom.Document doc = null;
    
	private Hashtable attrs = null;
	private DJCollection col = null;
	private ComboBoxModel rootCollectionModel = null;
	
	// report environment
	private String reportDir = null;
	private String browser = null;
	private File reportFile = null;
	
	public ReportImpl() {
		attrs = new Hashtable();
	}
	
	/**
	 * Not public, so the base class never shows in the label list.
	 */
	public boolean isPublic() { return false; }
	public String getName() { return "Report Implementation Name"; }
	public String getLabel() { return "Report Implementation Label"; }
	public String getDescription() { return "Base Report implementation class"; }
	public void setAttribute(String attrName, String attrValue) {
		attrs.put(attrName, attrValue);
	}
	public String getAttribute(String attrName) {
		return (String)attrs.get(attrName);
	}

	public void setCollection(DJCollection col) { this.col = col; }
	public DJCollection getCollection() { return col; }
	public String getQuery() { return ""; }
	/**
	 * This names a file in the report directory. If it is unset or the file is missing, transform
	 * raises RepositoryManagerException.
	 */
	public String getStylesheetName() { return getAttribute("stylesheetName"); }
	public int getCount() { return 1; }
	
	public JPanel getPanel() { return new JPanel(); }
	
	/**
	 * Search database for document(s) to be displayed, transform document
	 * and then launch report.
	 */
	public void view() throws RepositoryManagerException {
		// find document
		search();
		
		// build report document
		createDocument();
		
		// transform
		transform();

		// The order matters. search fills srchResults for createDocument, and transform sets
		// reportFile for viewReport. CSS files are copied beside the report before the browser
		// opens it, so a stylesheet named by file name alone is found.
		copyStylesheet();
		
		// view
		viewReport();
		
	}
	
	/**
	 * Retrieve the document which will be displayed in this Report.
	 * The DJContentList will contain exactly one object unless 
	 * subclass overrides this method.
	 */
	protected void search() {
		srchResults = new DJContentList();
		// This replaces any list given through setSearchResults.
		DJDocument d = getCollection().getDJDocument(getAttribute("path"), true);
		srchResults.add(d);
	}
	
	/**
	 * Convert results of document request specified by search, and place in
	 * doc variable.  Currently, this implementation assumes srchResults contains
	 * exactly one document.
	 */
	protected void createDocument() {
		try {
			// With no results, doc keeps its earlier value, which is null on the first call.
			if (srchResults.length() > 0) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setValidating(false);
    	        
    	        DocumentBuilder builder = dbf.newDocumentBuilder();
    	        
    	        // create document  -- have to import nodes into doc
    	        doc = builder.newDocument();
		        
		        // add this collection's documents
		        DJDocument djd = srchResults.get(0);
		        org.w3c.dom.Element newRoot;
		        // XML content is copied in as elements. Other content goes into a CDATA section
		        // inside a Content element, so its markup is not parsed.
		        if (djd.isXmlDocument()) {
		        	org.w3c.dom.Node srchDoc = djd.getReportDocument();
		        	
		        	// import all nodes into "newRoot" before attaching to "doc"
					// may be a Document with one child or may be the child
					org.w3c.dom.Element srchRoot;
			        if (srchDoc.getNodeType() == org.w3c.dom.Node.DOCUMENT_NODE) {
			        	srchRoot = ((org.w3c.dom.Document)srchDoc).getDocumentElement();
			        } else {
			        	srchRoot = (org.w3c.dom.Element)srchDoc;
			        }
			        // Nodes from another document cannot be appended directly, so the subtree is
			        // deep-copied into doc first.
			        newRoot = (org.w3c.dom.Element)doc.importNode(srchRoot, true);
		        } else {
		        	newRoot = doc.createElement("Content");
		        	org.w3c.dom.CDATASection content = doc.createCDATASection(djd.getContent());
		        	newRoot.appendChild(content);
		        }
				newRoot.setAttribute("pathname", djd.getUriPath());
				// DOM getAttribute returns "" for an absent attribute, so the document name is
				// added only when the root has no name of its own.
				if (newRoot.getAttribute("name").length() < 1) {
					newRoot.setAttribute("name", djd.getName());
				}
				
				// allow for CSS
				String cssName = getAttribute("css");
				if (cssName != null) {
					newRoot.setAttribute("cssname", cssName);
				}
				doc.appendChild(newRoot);
			}
		} catch (Exception e) {
			// A partly built document is dropped, so transform raises the failure.
			doc = null;
			String errMsg = "Unable to create search results document";
			Logger.logError("RPT0101", errMsg);
		}
	}
	
	/**
	 * Transformation of the new document into a view
	 */
	protected void transform() throws RepositoryManagerException {
		File xslPath = new File(getReportPath(getStylesheetName()));
		if (!(xslPath.isFile())) {
			String errMsg = "Cannot find XSL file " + xslPath.getAbsolutePath();
			Logger.logError("RPT0102", errMsg);
			throw new RepositoryManagerException(errMsg);
		}
		if (doc == null) {
			String errMsg = "No document for report " + getName();
			Logger.logError("RPT0105", errMsg);
			throw new RepositoryManagerException(errMsg);
		}
		
		FileOutputStream fos = null;
		try {
			// Use the static TransformerFactory.newInstance() method to instantiate
			// a TransformerFactory. The javax.xml.transform.TransformerFactory
			// system property setting determines the actual class to instantiate.
			javax.xml.transform.TransformerFactory tFactory =
				javax.xml.transform.TransformerFactory.newInstance();

			// Use the TransformerFactory to instantiate a Transformer that will work with
			// the stylesheet you specify.
			javax.xml.transform.Transformer transformer =
				tFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xslPath));

			// Use the Transformer to apply the stylesheet to the document
			// and write the output to a temporary file.
			reportFile = getTempFile();
			
			// use the Writer variant of OutputStream to allow for
			// UTF-8 character encoding
			fos = new FileOutputStream(reportFile);
			// The charset is fixed to UTF-8 so the HTML does not depend on the platform default
			// encoding.
			OutputStreamWriter writer = new OutputStreamWriter(fos, Charset.forName("UTF-8"));
			transformer.transform(new javax.xml.transform.dom.DOMSource(doc),
				new javax.xml.transform.stream.StreamResult(writer));
			writer.flush();
			writer.close();
		} catch (Exception e) {
		    if (Debug.debugging()) { 
		    		e.printStackTrace();
		    }
		
			String errMsg = "Unable to create report " + getName();
			Logger.logError("RPT0103", errMsg);
			throw new RepositoryManagerException(errMsg);
		} finally {
			if (fos != null) try { fos.close(); } catch (IOException e) {}
		}
	}
	
	/**
	 * View the transformed document
 	 */
	protected void viewReport() throws RepositoryManagerException {
		try {
			Runtime r = Runtime.getRuntime();
			// The browser path and the report file are each one argument, spaces included.
			String cmd[] = { browser, reportFile.getPath() };
			// The browser is started and not waited for. The report file stays in the temp
			// directory.
			r.exec(cmd);
		} catch (IOException e) {
			String errMsg = "Unable to view report " + getName();
			Logger.logError("RPT0104", errMsg);
			throw new RepositoryManagerException(errMsg);
		}
	}
	
	private File getTempFile() {
		// For example, "<tmpdir>/1234567890123.html". Two reports made in the same millisecond get
		// the same name.
		return new File(System.getProperty("java.io.tmpdir") + "/" +
			Long.toString(System.currentTimeMillis()) + REPORT_EXT);
	}
	
	/**
	 * set report directory
	 */
	public void setReportDir(String d) { reportDir = d; }
	
	/**
	 * set viewer
	 */
	public void setBrowser(String b) { browser = b; }
	
	/**
	 * set document to be displayed
	 */
	public void setSearchResults(DJContentList rslts) { srchResults = rslts; }
	
	private String getReportPath(String xslName) {
		return reportDir + "/" + xslName;
	}

	/**
	 * @param model
	 */
	public void setRootCollectionModel(ComboBoxModel model) {
		rootCollectionModel = model;
	}
	public ComboBoxModel getRootCollectionModel() { return rootCollectionModel; }

	/**
	 * Copy the .css files from the report directory into the temp directory
	 * where the report is written.
	 */
	protected void copyStylesheet() {
		// One buffer is reused for every file copied.
		char [] buf = new char[BUFFER_SIZE];
		
		File src = new File(reportDir);
		File dest = new File(System.getProperty("java.io.tmpdir"));
		
		if (src.isDirectory()) {
			File [] cssList = src.listFiles(new FileFilter() {
				public boolean accept(File f) {
					if (f.getName().toLowerCase().endsWith(".css")) {
						return true;
					} else {
						return false;
					}
				}
			});
			// A file of the same name already in the temp directory is overwritten.
			for (int i=0; i<cssList.length; i++) {
				FileReader fr = null;
				FileWriter fw = null;
				try {
					File newFile = new File(dest, cssList[i].getName());
					fr = new FileReader(cssList[i]);
					fw = new FileWriter(newFile);
					int rc;
					// read returns -1 at end of file, so each pass copies up to BUFFER_SIZE chars.
					while ((rc=fr.read(buf)) > 0) {
						fw.write(buf, 0, rc);
					}
				}
				catch (Exception e) {
					
				}
				finally {
					if (fr != null) try { fr.close(); } catch (IOException e) {}
					if (fw != null) try { fw.close(); } catch (IOException e) {}
				}
			}
		}
	}
}
