/*
 * Answers questions about a package inventory held as a DOM document: the signed and sealed flags,
 * the package name and the version from the root element's attributes, and the ordered entries
 * under the first Contents element. The entry list is built once and cached, so size, getPath,
 * mainProcessIndex and getChildDocumentPaths all agree on each entry's position. The name, the
 * version numbers and the main process index are cached only once they hold a usable value.
 */
package com.privovia.repository.core;

import com.privovia.repository.IDocument;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class  DJPackageInventoryDocument extends  DJDocument{

   public static String extension = ".inv.xml";
   public static String type = "PackageInventory";

/**
 * Element children of the first Contents element, in document order; null until getContents first
 * runs, and never rebuilt after that, so later DOM changes are not seen here.
 */
private Vector contentList = null;//ElementArray
private String packageName = null;
/**
 * Version caches where -1 means not yet parsed or not parseable, which makes the getters read the
 * version attribute again on every call.
 */
private int majorVersion = -1;
private int minorVersion = -1;
private int mainProcessIndex = -1;
private boolean isSigned = false;
private boolean isSealed = false;

public DJPackageInventoryDocument
  (String docType, DJCollection parent) {

  super(docType, parent);
  readOnly = true;
}

public DJPackageInventoryDocument
  (String docType, DJCollection parent, IDocument doc) {

  super(docType, parent, doc);
  readOnly = true;
}

public String getType(){
  return type;
}

public String getExtension() {
  return extension;
}

public boolean isSigned() {
  boolean isSigned = false;

  if (doc.getNodeType() ==Document.DOCUMENT_NODE) {
    Element pkgInv =  ((Document)doc).getDocumentElement();
    // Parsing gives true only for the text "true" in any case, so an absent attribute or a
    // non-Document node gives false.
    isSigned = (new Boolean(pkgInv.getAttribute("signed"))).booleanValue();
  }

  return isSigned;
}
public boolean isSealed() {
  boolean isSealed = false;

  if (doc.getNodeType() ==Document.DOCUMENT_NODE) {
    Element pkgInv =  ((Document)doc).getDocumentElement();
    isSealed = (new Boolean(pkgInv.getAttribute("sealed"))).booleanValue();
  }

  return isSealed;
}


public int size () {

  getContents();
  if (contentList != null)
    return contentList.size();

  return 0;
}


public int mainProcessIndex() {

  if (mainProcessIndex >= 0)
    return mainProcessIndex;

  getContents();
  int len = size();

  if (contentList != null) {
    // Every entry is checked, so if several carry mainProcess="yes" the last one's index is kept.
    for (int i=0; i < len; i++)  {
      Element e = (Element)contentList.get(i);
      if (e.getAttribute("mainProcess").equals("yes"))
        mainProcessIndex = i;
    }
  }

  return mainProcessIndex;
}

public String getPath (int i) {

  getContents();
  String path = null;

  if (contentList != null) {
    // No bounds check here, so an index outside 0..size()-1 makes Vector.get throw.
    Element e = (Element)contentList.get(i);
    path = e.getAttribute("path");
  }

  return path;
}


private void getContents() {

  if (contentList == null) {
    contentList = new Vector();

    // Collect the element children of the first Contents element.
    if (doc.getNodeType() ==Document.DOCUMENT_NODE) {
      NodeList nl =  ((Document)doc).getElementsByTagName("Contents");

      if (nl.getLength() > 0) {
        Element contents = (Element) nl.item(0);
        nl = contents.getChildNodes();
        for (int i=0; i < nl.getLength(); i++) {
          Node n = nl.item(i);
          if (n != null  && n.getNodeType()==Node.ELEMENT_NODE)
            contentList.add(n);
        }
      }
    }
  }
}

public String getPackageName() {

  if (packageName != null)
    return packageName;

 if (doc.getNodeType() ==Document.DOCUMENT_NODE) {
    Element pkgInv =  ((Document)doc).getDocumentElement();
    packageName = pkgInv.getAttribute("name");
    packageName = DJDocumentFactory.stripFileType(packageName);
 }

// Strip off the version number, if present.
  String version =
    (new Integer(getMajorVersion())).toString() + "." +
    (new Integer(getMinorVersion())).toString();

  // Example: a stripped name "Orders_2.15" with version "2.15" is cut at lastIndexOf minus one,
  // dropping the separator before the version and leaving "Orders".
  if (packageName.endsWith(version))
    packageName = packageName.substring
      (0,packageName.lastIndexOf(version) -1);

 return packageName;
}

public int getMajorVersion() {

  if (majorVersion >= 0)
    return majorVersion;

 if (doc.getNodeType() ==Document.DOCUMENT_NODE) {
    Element pkgInv =  ((Document)doc).getDocumentElement();
    String version = pkgInv.getAttribute("version");
    int i = version.indexOf(".");
    // The dot must exist and not come first, so "2.15" gives 2, while "2" or ".5" leave -1.
    if (i > 0) {
      version = version.substring(0,i);
      try {
        majorVersion = (new Integer(version)).intValue();
      }
      catch (NumberFormatException e)  {
        majorVersion = -1;
      }
    }
 }

 return majorVersion;
}

public int getMinorVersion() {

  if (minorVersion >= 0)
    return minorVersion;

 if (doc.getNodeType() ==Document.DOCUMENT_NODE) {
    Element pkgInv =  ((Document)doc).getDocumentElement();
    String version = pkgInv.getAttribute("version");
    int i = version.indexOf(".");

    if (i > 0) {
      // Everything after the first dot is parsed, so "2.15" gives 15 but "2.15.3" fails to parse
      // and yields -1.
      version = version.substring(i+1);
      try {
        minorVersion = (new Integer(version)).intValue();
      }
      catch (NumberFormatException e)  {
        minorVersion = -1;
      }
    }
 }

 return minorVersion;
}

public DJContentList getParentDocuments
          (DJCollection col,
		   boolean recurse, String status) {
    // A package inventory has no parent documents.
    return new DJContentList();
 }

/**
 * Returns the direct child document URI paths.
 *
 * @return  an array of URI paths as strings
 */
public String[] getChildDocumentPaths() {

  int len = size();
  String[] children = new String[len];

  for (int i=0; i < len; i++) {
    children[i] = getPath(i);
  }

  return children;
}

}
