package com.privovia.repository.core;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// provide static interface for string path manipulation
public final class Path {

    private static final String XMLDB_PREFIX = "xmldb:";
    private static final String REF_PREFIX = "ref:";

    private static String[] roots = null;

    public static boolean isXmldbPath(String path) {
	if (path.startsWith(XMLDB_PREFIX)) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * True for paths that begin "xmldb:ref:".
     */
    public static boolean isXmldbFilesystemPath(String path) {
	if (isXmldbPath(path) &&
	    path.substring(XMLDB_PREFIX.length()).startsWith(REF_PREFIX)) {
	    return true;
	} else {
	    return false;
	}
    }

    public static String getXmldbPrefix() {
	return XMLDB_PREFIX;
    }

    /**
    * returns whether path is an absolute path string acccording to
    * filesystem
    */
    public static boolean isAbsolutePath(String path) {
	// check for double backslash in windows env
	path = path.toLowerCase();
	// toSlash keeps a leading double backslash on Windows, so the network-path test below still
	// sees it.
	path = toSlash(path);
	if (isWindows()) {
	    if (path.startsWith("\\\\")) {
		// check for leading double slash
		return true;
	    } else if (roots == null) {
		// get drives listing
		File[] fileRoots = File.listRoots();
		roots = new String[fileRoots.length];
		for (int i=0; i<fileRoots.length; i++) {
		    roots[i] = toSlash(fileRoots[i].getAbsolutePath().toLowerCase());
		}
	    }
	    for (int i=0; i<roots.length; i++) {
		//check for each root
		if (path.startsWith(roots[i]))
		    return true;
	    }
	    // failing all those tests return false
	} else {
	    // On other systems a path is absolute only if it starts with "/".
	    if (path.startsWith("/")) {
		return true;
	    }
	}
	return false;
    }

    /**
    * test whether the given URI path is an XMLDB or an absolute path in the filesystem
    */

    public static boolean isPath(String path) {
	return isXmldbPath(path) || isAbsolutePath(path);
    }

    public static boolean isXmlFile(String path) {
	if (path.toLowerCase().endsWith(".xml")) {
	    return true;
	} else {
	    return false;
	}
    }



    /**
     * Drops every "$(...)" variable and then returns the text after the last "/"; a backslash is
     * used only when there is no "/". Example: "$(INT_PATH)/docs/a.xml" gives "a.xml", and "a/b\c"
     * gives "b\c".
     */
    public static String lastPathComponent(String path) {
	String slash = "/";
	String backslash = "\\";
	int i, j;

	// if path contains variables like "$(INT_PATH)"
	// remove them and interpret the rest

	while ((i=path.indexOf("$(")) >= 0 &&
	    (j=path.indexOf(")", i)) >= 0) {
	    // A "$(" without a closing ")" ends the loop and stays in the path.
	    path = path.substring(0, i) + path.substring(j+1);
	}

	if ((i=path.lastIndexOf(slash)) >= 0 ||
	    (i=path.lastIndexOf(backslash)) >= 0)
	    path = path.substring(i+1);
	return path;
    }

    public static boolean isWindows() {
	if (System.getProperty("os.name").indexOf("Windows") >= 0) {
	    return true;
	} else {
	    return false;
	}
    }

    // convert backslash to forwardslash (platform independent)
    public static String toSlash(String s) {
	StringBuffer buf = new StringBuffer(s);
	// Only platforms whose separator is a backslash convert; elsewhere the string comes back
	// unchanged.
	if (File.separatorChar == '\\') {
	    int i = -1;
	    while ((i = s.indexOf('\\', i)) >= 0) {
		// A leading double backslash (network path) is skipped on Windows; every later backslash
		// becomes "/".
		if (i == 0 && isWindows() && s.charAt(1) == '\\') {
		    // don't convert network file syntax
		    i += 2;
		} else {
		    buf.setCharAt(i, '/');
		    i += 1;
		}
	    }
	}
	return buf.toString();
    }

    /**
     * returns the part of the uri between the xmldb prefix
     * and the "://" separator
     */
    public String getDatabaseName(String uriPath) {
      String retValue = "";
      int i;
      if (isXmldbPath(uriPath) &&
          (i=uriPath.indexOf("://")) >= 0) {
        retValue = uriPath.substring(getXmldbPrefix().length(), i);
      }
      return retValue;
    }

    public String getHostPort(String uriPath) {
	String retValue = "";
	int i;
	int j;

	if (isXmldbPath(uriPath) &&
	    (i=uriPath.indexOf("://")) >= 0 &&
	    (j=uriPath.indexOf("/", i+3)) >= 0) {
	    retValue = uriPath.substring(i+3, j);
	}
	return retValue;
    }

    public static String getPath(String uriPath) {
	String retValue = "";
	int i;
	int j;
	if (isXmldbPath(uriPath) &&
	    (i=uriPath.indexOf("://")) >= 0 &&
	    (j=uriPath.indexOf("/", i+3)) >= 0) {
	    retValue = uriPath.substring(j+1);
	}
	return retValue;
    }

    /**
     * Return a relative path from the absolute (canonical) home directory
     * to the given file uri.
     */
    public static String getRelativePath(File home, File f) {
	// Both lists run from the file up to the root, so walking them from the end compares them from
	// the root down.
	List homelist = getPathList(home);
	List filelist = getPathList(f);
	String relativePath = "";

	if (homelist != null && filelist != null) {
	    // Find common path
	    int i,j;
	    for (i=homelist.size()-1, j=filelist.size()-1;
		i>=0 && j>=0;
		i--,j--) {
		    if (!homelist.get(i).equals(filelist.get(j))) {
			break;
		    }
	    }
	    // Found common path element. Add '..' to path.
	    for (; i>=0; i--) {
		relativePath += "../";
	    }
	    // Add remaining file path elements
	    for (; j>=1; j--) {
		relativePath += filelist.get(j) + "/";
	    }
	    if (j>=0) {
		// should always be true unless home == file
		relativePath += filelist.get(j);
	    }
	    return relativePath;
	} else {
	    // Returned when either canonical path cannot be determined.
	    return "";
	}
    }

    // Return a list of the element names from the given (canonical)
    // file up to the root: index 0 holds the name of the file itself
    // and the last index the name of the root element.
    // Returns null if the canonical file cannot be determined.
    private static List getPathList(File f) {
	List list = new ArrayList();
	File r;
	try {
	    // The canonical form resolves "." and "..", so equal directories give equal name lists.
	    r = f.getCanonicalFile();
	    do {
		list.add(r.getName());
	    } while ((r = r.getParentFile()) != null);
	} catch (IOException e) {
	    list = null;
	}
	return list;
    }

}
