package com.privovia.repository.core;

import com.privovia.repository.IDocument;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A process document built from Step elements. Its child paths and packaged form depend on each
 * step's type attribute.
 */
public class DJProcessDocument extends DJDocument {

   public static final String extension = ".ip.xml";
   public static final String type = "Process";

   private Hashtable codeModulePathMap = null;

   public DJProcessDocument(String docType, DJCollection parent) {
    super(docType, parent);
   }

   public DJProcessDocument
     (String docType, DJCollection parent, IDocument doc) {
    super(docType, parent, doc);
   }

  /**
   * Returns <code>true</code> always (is made from Steps).
   *
   * @return <code>true</code>
   */
  public boolean hasChildren()
  {
    return true;
  }
  /**
   * Returns the direct child document URI paths.
   *
   * @return  an array of URI paths as strings
   */
  public String[] getChildDocumentPaths() {

    Vector v = new Vector();
    NodeList nl = null;

    if (doc == null)
      return new String[0];

    // The process may be held as a DOM Document or as a DOM Element.
    if (doc.getNodeType() ==Document.DOCUMENT_NODE)
       nl =  ((Document)doc).getElementsByTagName("Step");
    else if (doc.getNodeType() ==Document.ELEMENT_NODE)
       nl =  ((Element)doc).getElementsByTagName("Step");

    // Steps are found at any depth, in document order.
    if (nl != null  && nl.getLength() > 0)  {
      int len = nl.getLength();
      for (int i = 0; i < len; i++) {
        Element e =  (Element)nl.item(i);
        String type = e.getAttribute("type");

        if (type.equals("Transformation")) {
          String location = expandMacros(e.getAttribute("processname"));
          v.add(location);
          Debug.println("PROCESS", "childPath " + location);

          //Also add the transformation path: toString() + "$" + step name + transformation extension
          String tfPath = toString() + "$"
        		+ e.getAttribute("name") +
        		DJDocumentFactory.typeToExtension("Transformation");

          int t = location.lastIndexOf('/');
          // The folder is prefixed only when the last slash is past position 0. For
          // "/proj/sub/X.ip.xml", "/proj/sub/" is put in front.
          if (t > 0)
	          tfPath = location.substring(0,t+1) //the folderpath
	          	+ tfPath; //filename

          v.add(tfPath);
          Debug.println("PROCESS", "childPath " + tfPath);
        }
        else if (type.equals("ProjectStep")) {
          String location = expandMacros(e.getAttribute("processname"));
          v.add(location);
          Debug.println("PROCESS", "childPath " + location);
        }
        else if (type.equals("DTS")) {
          String packageType = e.getAttribute("packagetype");
          // Only file-based DTS packages contribute a child path.
          if (packageType.equals("File")) {
          	String location = e.getAttribute("location");
          	v.add(location);
          }
        }
        else if (type.equals("XSLT")) {
          String stylesht = e.getAttribute("stylesheet");
          v.add(stylesht);
        }
        else if (type.equals("Start") || type.equals("Stop") || type.equals("Scripting")) {
          String location = e.getAttribute("location");

          v.add(location);
        }
      }
    }

    // Missing attributes show up as empty strings, and duplicates are kept.
    return  (String[] ) v.toArray( new String[0] );
  }

  public static String[] getChildDocumentTypes() {
  	return new String[]{"Process","Transformation","Map"};
  }

  public String getType() {
    return type;
  }

  public String getExtension() {
    return extension;
  }

  public void setCodeModulePathMap(Hashtable map) {
    codeModulePathMap = map;
  }

  public Document getPackageDocument() {

    Document d = null;
    Node n = getDocument();

	// When the held node is a Document, the edits below change it in place, not a copy.
	if (n.getNodeType() == Document.DOCUMENT_NODE)
      d = (Document) n;
    else {
      // A copy of a lone element is wrapped in a new document so the same lookups work on both forms.
      d = new DocumentImpl();
      d.appendChild(d.importNode(n, true));
    }

    // Remove the first PresentationInfo element.
    NodeList nl = d.getElementsByTagName("PresentationInfo");
    // Only the first PresentationInfo element is removed.
    if (nl != null && nl.getLength() > 0) {
      Node pi = nl.item(0);
      Node par = pi.getParentNode();
      if (par != null)
        par.removeChild(pi);
    }

    // For each step, remove or remap location information.
    String rooturi = getRootCollection().getUriPath();

	nl = d.getElementsByTagName("Step");

    if (nl != null  && nl.getLength() > 0) {

      for (int i = 0; i < nl.getLength(); i++) {

        Element step = (Element) nl.item(i);
        String st = step.getAttribute("type");

        // Strip location info.
        if (st.equals("Transformation"))
          step.setAttribute("location", "");
        else if (st.equals("ProjectStep")) {
          // Need to translate relative links into project-internal reference
          String subloc = step.getAttribute("location");
          // Case-insensitive prefix test, and the location must be longer than the root. With root
          // "/Repo", location "/Repo/P/S" and processname "x/A.ip.xml", the processname becomes
          // "/P/S/A.ip.xml".
          if (subloc.toLowerCase().startsWith(rooturi.toLowerCase()) &&
              subloc.length() > rooturi.length()) {
            String pname = step.getAttribute("processname");
            int pos = pname.lastIndexOf("/");
            if (pos > -1)
              pname = pname.substring(pos+1);
            step.setAttribute("processname",
              subloc.substring(rooturi.length()) + "/" + pname );
          }
          // Location is cleared whether or not the processname was rewritten.
          step.setAttribute("location", "");
        }
        else if (st.equals("Start") || st.equals("Stop") || st.equals("Scripting")) {
          // Map the code module location through the code module path map.
          String p = step.getAttribute("location");
          File pFile = new File(p);
          // Without setCodeModulePathMap (an export outside a package) no location is mapped.
          Iterator j = (codeModulePathMap != null ? codeModulePathMap : new Hashtable()).keySet().iterator();

          while (j.hasNext()) {
            String actPath = (String) j.next();
            File actPathFile = new File(actPath);
            // Pathnames are compared without resolving them, and case sensitivity follows the
            // platform. Unmatched locations are kept unchanged.
            if (actPathFile.compareTo(pFile) == 0) {
              String newPath = (String) codeModulePathMap.get(actPath);
              Debug.println("PROCESS", "code module mapped: " +
                p + " -> " + newPath);
              if (newPath != null)
                p = newPath;
              else
                p = "";
            }
          }
          step.setAttribute("location", p);
        }
      }
    }
    return d;
  }
}
