package com.privovia.repository.manager;

import PrivoVia.djar.DJarAttributes;
import PrivoVia.djar.DJarException;
import PrivoVia.djar.DJarFile;
import PrivoVia.djar.DJarManifest;

import com.privovia.repository.core.Constants;
import com.privovia.repository.core.DJCodeModuleDocument;
import com.privovia.repository.core.DJCollection;
import com.privovia.repository.core.DJDTSDocument;
import com.privovia.repository.core.DJDocument;
import com.privovia.repository.core.DJJoinDocument;
import com.privovia.repository.core.DJMapDocument;
import com.privovia.repository.core.DJPackageInventoryDocument;
import com.privovia.repository.core.DJProcessDocument;
import com.privovia.repository.core.DJTransformationDocument;
import com.privovia.repository.core.DJXMLDocument;
import com.privovia.repository.core.DJXSLDocument;
import com.privovia.repository.core.Debug;
import com.privovia.repository.core.Logger;
import com.privovia.repository.core.Path;
import com.privovia.repository.core.RepositoryManagerException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;

/**
 * Builds a .djar package from a mix of Files and DJDocuments by copying them into a temporary
 * directory and zipping that tree. If a process document is among the contents, it also records a
 * package inventory in that document's /System/PackageInventory collection.
 */
public class DJPackage {
	/**
	 * "%d" is swapped in with replaceFirst, not formatted, and the number is the code module map
	 * size plus one. So the first module lands in cm/1, the second in cm/2, and numbering only
	 * advances when a new filesystem path is added to the map.
	 */
	private static String CODE_MODULE_DJAR_PATH = "cm/%d";
	private static String MAIN_PROCESS = "Main-Process";
	private static int BUF_SIZE = 16384;
	private static String PKG_EXT = ".djar";
	private static String PKG_INV_EXT = DJPackageInventoryDocument.extension;
	/**
	 * A negative index means no main process, and makePackage refuses to build in that case.
	 */
	private int mainProcessIndex = -1;
	private Vector contents;
	private String pkgName = null;
	private String version = null;
	private File tmpDir = null;
	private String pkgDirName = null;
	/**
	 * The 'Z' suffix is literal text. It is only accurate because the constructor sets this
	 * formatter to UTC.
	 */
	private DateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	private TimeZone tz = TimeZone.getTimeZone("UTC");
	private DJCollection col = null;
	private static String slash = File.separator;
	private boolean doSeal = false;
	private boolean doSign = false;
	private String password = "";

	/**
	 * Filled while code modules are copied in the first pass. Map and process documents read it in
	 * the second pass, so they must be copied afterwards.
	 */
	private Hashtable codeModulePathMap; // CodeModuleDocument.getFilesystemPath() -> DJAR path
	
	/**
	 * Contents may hold File and DJDocument entries; other objects are ignored. mainProcessIndex
	 * is a position in contents.
	 */
	public DJPackage(Vector contents, int mainProcessIndex,
		String pkgName, String version,
		boolean doSeal, boolean doSign,
		String password, String pkgDirName) {
		Debug.println("PACKAGE", "DJPackage main "+mainProcessIndex+" pkgName "+pkgName+" version "+version);
		this.contents = contents;
		this.mainProcessIndex = mainProcessIndex;
		this.pkgName = pkgName;
		this.version = version;
		this.doSeal = doSeal;
		this.doSign = doSign;
		this.password = password;
		this.pkgDirName = pkgDirName;
		dateFmt.setTimeZone(tz);
		codeModulePathMap = new Hashtable();
	}

	/**
	 * Resolving the package path creates the package directory if it is missing, even when only
	 * checking existence.
	 */
	public boolean exists()
	    throws RepositoryManagerException {
		File pkg = getPackage();
		return pkg.exists();
	}
	
	/**
	 * The result of File.delete is not checked.
	 */
	public void delete()
	    throws RepositoryManagerException {
		File pkg = getPackage();
		pkg.delete();
	}
	
	/**
	 * Returns the inventory collection. It is null when no process document was packaged, and then
	 * no inventory is written.
	 */
	public DJCollection save()
	    throws RepositoryManagerException {
		createPackage();
		return col;
	}
		
	private void createPackage()
	    throws RepositoryManagerException {

	    // Create the package directory (if needed)
	    getPackageDir();
	    
	    // Copy all the files and documents to be packaged to a temporary directory
	    populateTempDirectory();
	    
	    // Zip it all up.
	    makePackage();
	}
	
	/**
	 * Two passes are needed because map and process documents are handed codeModulePathMap, which
	 * must already hold every code module. The second pass skips only code module documents.
	 */
	private void populateTempDirectory()
	    throws RepositoryManagerException {
	    // Create a temporary directory
	    getTempDirectory();

	    // Copy all the code module documents, dts, schemas, and stylesheets first so
	    // the code module paths are known when the remaining documents are copied.
	    for (int i = 0; i < contents.size(); i++) {
		Object obj = contents.get(i);
		if (obj instanceof com.privovia.repository.core.DJCodeModuleDocument) {
		    copyDocToTempDirectory((DJDocument)obj);
		} else if (obj instanceof com.privovia.repository.core.DJDTSDocument) {
		    copyDocToTempDirectory((DJDocument)obj);
		} else if (obj instanceof com.privovia.repository.core.DJXMLDocument) {
		    copyDocToTempDirectory((DJDocument)obj);
		} else if (obj instanceof com.privovia.repository.core.DJXSLDocument) {
		    copyDocToTempDirectory((DJDocument)obj);
		}
	    }
		
	    // Copy all the files and non code module docs to be packaged, and pick the
	    // inventory collection from the process document
	    for (int i = 0; i < contents.size(); i++) {
		Object obj = contents.get(i);
		if (obj instanceof File) {
		    copyFileToTempDirectory((File)obj);
		} else if (obj instanceof DJDocument && !(obj instanceof DJCodeModuleDocument)) {
		    copyDocToTempDirectory((DJDocument)obj);
		    if (obj instanceof DJProcessDocument) {
			// If several process documents are present, the last one decides where the inventory
			// goes.
			col = ((DJDocument)obj).getRootCollection().addCollection("/System/PackageInventory");
		    }
		}
	    }
	}

	
	private void getTempDirectory()
	    throws RepositoryManagerException {
	    // Set up a temporary directory to store all of the stuff that's
	    // going to get zipped up in the jar file.  The temp directory
	    // gets deleted once the package has been made.
	    String tmpDirStr = System.getProperty("java.io.tmpdir")+slash+"rmtmp"+Long.toString(System.currentTimeMillis());
	    Debug.println("PACKAGE", "tempDir: "+tmpDirStr);
	    tmpDir = new File(tmpDirStr);
	    if (!tmpDir.mkdirs()) {
		String errMsg = "Cannot create temporary directory "+tmpDirStr;
		Logger.logError("RPM0302", errMsg);
		throw new RepositoryManagerException(errMsg);
	    }
	}

	
	private void copyDocToTempDirectory(DJDocument doc)
	    throws RepositoryManagerException {
	    
	    Debug.println("PACKAGE", "copyDoc: "+doc.getPathName());
	    
	    File f = null;
	    try {
		String path;
		if (doc instanceof DJCodeModuleDocument) {
		    // Code module documents always go in the directory called out
		    // by CODE_MODULE_DJAR_PATH, which is cm/x (where 'x' is a 1-up counter)
		    path = CODE_MODULE_DJAR_PATH;
		    // replaceFirst takes a regex, but "%d" contains no regex metacharacters, so it matches
		    // literally.
		    path = path.replaceFirst("%d", Integer.toString(codeModulePathMap.size()+1));
		} else {
		    if (doc instanceof DJMapDocument) {
			((DJMapDocument)doc).setCodeModulePathMap(codeModulePathMap);
			((DJMapDocument)doc).setPackageName(this.getJarFileName());
		    }
		    if (doc instanceof DJTransformationDocument) {
			((DJTransformationDocument)doc).setPackageName(this.getJarFileName());
		    }
		    if (doc instanceof DJJoinDocument) {
			((DJJoinDocument)doc).setPackageName(this.getJarFileName());
		    }
		    if (doc instanceof DJProcessDocument) {
			((DJProcessDocument)doc).setCodeModulePathMap(codeModulePathMap);
		    }
		    // If the path name has a leading '/', get rid of it.  This is to make
		    // sure File() knows it's a relative path to the temp directory.
		    path = doc.getPath();
		    // Only one leading '/' is removed. For example, "/a/b" becomes "a/b".
		    int i = path.indexOf("/");
		    if (i == 0) {
			path = path.substring(1);
		    }
		}
		// f is the directory the document is exported into, not the exported file itself.
		f = new File(tmpDir.getAbsolutePath()+slash+path);
		if (!f.isDirectory() && !f.mkdirs()) {
		    String errMsg = "Cannot create temporary directory "+f.getAbsolutePath();
		    Logger.logError("RPM0303", errMsg);
		    throw new RepositoryManagerException(errMsg);
		}
		doc.export(f);
		// Keep a mapping of any and all code module filesystem path names to docs that
		// got assigned to them.  We'll need to reference this map when we reassemble
		// the documents built from these components.
		if (doc instanceof DJCodeModuleDocument) {
		    // Example value: "cm/1/" followed by the document name. This is the entry's path
		    // inside the package.
		    // A code module stored in a FILESYSTEM repository has no filesystem path of its own;
		    // the file its URI names is the one processes and maps refer to.
		    String fsPath = doc.getFilesystemPath();
		    codeModulePathMap.put(fsPath != null ? fsPath : Path.getPath(doc.getUriPath()), path+"/"+doc.getName());
		}
		if (doc instanceof DJDTSDocument) {
		    // No .dtd is generated from the .dts.
		}
		
	    } catch (Exception e) {
		String errMsg = "Unable to write document "+doc.getName()+" to "+f.getAbsolutePath()+": "+e.getMessage();
		Logger.logError("RPM0304", errMsg);
		throw new RepositoryManagerException(errMsg);
	    }
	}
	
	
	/**
	 * Files are copied flat into the temp root under their bare names, so two files with the same
	 * name overwrite each other.
	 */
	private void copyFileToTempDirectory(File fileIn)
	    throws RepositoryManagerException {
	    
	    Debug.println("PACKAGE", "copyFile: "+fileIn.getAbsolutePath());

	    byte[] buf = new byte[BUF_SIZE];
	    String fn = fileIn.getName();
	    FileInputStream fis = null;
	    FileOutputStream fos = null;
	    int len;
	    File fileOut = null;

	    try {
		fileOut = new File(tmpDir, fn);
		fis = new FileInputStream(fileIn);
		fos = new FileOutputStream(fileOut);
		// read returns -1 at end of stream, which ends the loop.
		while ((len = fis.read(buf)) > 0) {
		    fos.write(buf, 0, len);
	    	}
	    } catch (IOException e) {
		String errMsg = "Unable to write file "+fileIn.getAbsolutePath()+" to "+fileOut.getAbsolutePath();
		Logger.logError("RPM0305", errMsg);
		throw new RepositoryManagerException(errMsg);
	    } finally {
		if (fis != null) { try { fis.close(); } catch (IOException ioe) { } }
		if (fos != null) { try { fos.close(); } catch (IOException ioe) { } }
	    }
	}
	
	
	private void makePackage()
	    throws RepositoryManagerException {
	    Debug.println("PACKAGE", "makePackage");
	
	    String jarFileName = getJarFileName();
	    
	    // Checked before any jar file is created, so a missing main process leaves nothing on
	    // disk.
	    if (mainProcessIndex < 0) {
		String errMsg = "Main process not specified for package "+jarFileName;
		Logger.logError("RPM0306", errMsg);
		deleteTempDirectory(tmpDir);
		throw new RepositoryManagerException(errMsg);
	    }
	    
	    boolean recurseDir = true;
	    String mainProcess = null;
	    String jarPath = getPackage().getAbsolutePath();
	    String tmpPath = tmpDir.getAbsolutePath();
	    try {
		// Initialize the new jar file
		DJarFile jarFile = new DJarFile(jarPath, true);
		    
			// Fill the new jar file with contents
		Debug.println("PACKAGE", "addEntry: "+tmpPath);
	    	
		// 8 is the deflated (compressed) storage method
		jarFile.addEntry(".", tmpPath, 8, password, recurseDir);

		// Set the Main-Process attribute
		DJarManifest manifest = jarFile.getManifest();
		DJarAttributes mAttr = manifest.getMainAttributes();
		// An index past the end of contents silently leaves the Main-Process attribute unset.
		if (mainProcessIndex >= 0 && mainProcessIndex < contents.size()) {
		    Object obj = contents.get(mainProcessIndex);
		    if (obj instanceof File) {
			mainProcess = ((File)obj).getName();
		    } else if (obj instanceof DJDocument) {
			mainProcess = ((DJDocument)obj).getPathName();
			// The leading '/' is stripped to match the relative layout that copyDocToTempDirectory
			// used inside the package.
			if (mainProcess.indexOf("/") == 0) {
			    mainProcess = mainProcess.substring(1);
			}
		    }
		    mAttr.setAttribute(MAIN_PROCESS, mainProcess);
		}
	    	
		// Try to sign the jar file
		if (doSign) {
		    jarFile.sign();
		}
	    	
			// Try to Seal the jar file
		if (doSeal) {
		    jarFile.seal();
		}
	    	
		// Save the file to disk, finalize object and release the
			// file handle
		jarFile.save();
		jarFile.close();
		jarFile.finalize();
		jarFile = null;

			// Save the inventory of the package just created
		if (col != null) {
		    // The inventory is written only after the jar has been saved. Failures there are
		    // logged, not thrown.
		    saveInventory();
		}
	    } catch (DJarException de) {
		String errMsg = "Cannot create package "+jarPath;
		Logger.logError("RPM0307", errMsg);
		deleteTempDirectory(tmpDir);
		throw new RepositoryManagerException(errMsg);
	    }
	 
	    // Once we get done packaging up, wack the temp directory structure
    	    deleteTempDirectory(tmpDir);
	}
	
		
	/**
	 * Builds a PackageInventory DOM listing every content entry, marking which one is the main
	 * process. Any exception is logged and swallowed.
	 */
	private void saveInventory() {
	    DocumentImpl doc = null;
	    String inventoryName = getPackageInventoryName();
	    try {
		// Create the DOMDocument that will contain the contents of the
		// Package Inventory, save it in col
		doc = new DocumentImpl();
		Element root = doc.createElement("PackageInventory");
		root.setAttribute("name", pkgName);
		root.setAttribute("referencename", inventoryName);
		root.setAttribute("version", version);
		root.setAttribute("author", System.getProperty("user.name"));
		root.setAttribute("creator", System.getProperty("user.name"));
		String modDate;
		
		String createDate = dateFmt.format(new java.util.Date());
		root.setAttribute("datecreated", createDate);
		root.setAttribute("packagepath", getPackage().getAbsolutePath());
		// Written as "true" or "false".
		root.setAttribute("signed", (new Boolean(doSign)).toString());
		root.setAttribute("sealed", (new Boolean(doSeal)).toString());
		doc.appendChild(root);
		Element c = doc.createElement("Contents");
		Element ce = null;
		String isMain;
		for (int i = 0; i < contents.size(); i++) {
		    isMain = "no";
		    if (i == mainProcessIndex) {
			isMain = "yes";
		    }
		    Object obj = contents.get(i);
		    if (obj instanceof File) {
			ce =doc.createElement("File");
			ce.setAttribute("path", ((File) obj).getAbsolutePath());
			modDate = dateFmt.format(new java.util.Date(((File) obj).lastModified()));
			ce.setAttribute("datemodified", modDate);
			ce.setAttribute("mainProcess", isMain);
		    } else if (obj instanceof DJDocument) {
			DJDocument d = (DJDocument) obj;
			ce = doc.createElement("Document");
			ce.setAttribute("path", d.getUriPath());
			ce.setAttribute("referencename", d.getAttrName());
			ce.setAttribute("version", d.getVersion());
			ce.setAttribute("datecreated", d.getDateAsString("datecreated"));
			ce.setAttribute("datemodified", d.getDateAsString());
			ce.setAttribute("author", d.getAuthor());
			ce.setAttribute("mainProcess", isMain);
		    } else {
			continue;
		    }
		    c.appendChild(ce);
		}
		root.appendChild(c);
		// Now insert the completed doc in the requested collection
		col.insertDocument(inventoryName, doc);
	    } catch (Exception e) {
		String errMsg = "Exception: "+e.getMessage();
		Logger.logError("RPM0308", errMsg);
	    }
	}
	
	
	/**
	 * Example: pkgName "sales" with version "1.2" gives "sales.1.2.djar".
	 */
	public String getJarFileName() {
	    return pkgName+"."+version+PKG_EXT;
	}
	
	private String getPackageInventoryName() {
	    return pkgName+"."+version+PKG_INV_EXT;
	}
	
	/**
	 * A null or empty directory name falls back to Constants.getPackageDir(), and that value is
	 * stored back. The directory is created if needed.
	 */
	private File getPackageDir()
	    throws RepositoryManagerException {
	    // Validate the package directory specified
	    File pkgDir = null;
	    if (pkgDirName == null || pkgDirName.length() < 1) {
		pkgDirName = Constants.getPackageDir();
	    }
	    pkgDir = new File(pkgDirName);
	    if (!pkgDir.isDirectory() && !pkgDir.mkdirs()) {
		String errMsg = "Package directory "+pkgDirName+" is not a directory or cannot be created";
		Logger.logError("RPM0301", errMsg);
		throw new RepositoryManagerException(errMsg);
	    }
	    return pkgDir;
	}
	
	private File getPackage()
	    throws RepositoryManagerException {
	    File pkgDir = getPackageDir();
	    return new File(pkgDir, getJarFileName());
	}
	

	/**
	 * Depth first: each subdirectory is emptied before it is deleted. Delete results are ignored.
	 */
	private void deleteTempDirectory(File dir) {
	    if (dir != null) {
		File allFiles[] = dir.listFiles();
		for (int i = 0; i < allFiles.length; i++) {
		    if (allFiles[i].isDirectory()) {
			deleteTempDirectory(allFiles[i]);
		    }
		    allFiles[i].delete();
		}
		dir.delete();
	    }
	}
}
