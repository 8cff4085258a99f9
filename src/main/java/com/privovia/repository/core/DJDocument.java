/*
 * Wraps one repository document, held either as a DOM node or as plain text, together with the
 * path of the collection that owns it. Metadata getters read attributes of the root element, and
 * the HTML views are built from them. Search is stateful: findFirst fills nodeList and resets
 * nodeListIndex and attrIndex, each findNext call advances those two cursors, and update edits the
 * node they point at before pushing the whole DOM back to the collection. Child and parent
 * discovery fill childList and parentList, which getFormattedImpact lists. A static vector shared
 * by every instance guards recursive child scans against reference loops.
 */
package com.privovia.repository.core;

import com.privovia.repository.IDocument;
import com.privovia.repository.IXmlDocument;
import com.privovia.repository.RepositoryException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;
import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Identity is the URI path: equals and hashCode both use getUriPath, so two instances of the same
 * document compare equal even when their content or search state differs.
 */
public class DJDocument implements DocumentPath, FormattedMetadata {

   private static final String MACRO_START = "$(";  // start of macro
   private static final String MACRO_END = ")";     // end of macro

   private static final String DEFAULT_SCHEMA_VERSION = "1.0";
   /**
    * getNameWithoutExtension lowercases the name before comparing it with this suffix, so
    * "Sales.DJ.XML" also matches and becomes "Sales".
    */
   public static final String extension = ".dj.xml";

   /**
    * Given as the name when the constructor gets no source document, and returned by getName when
    * no other name can be found.
    */
   private final String NAME_UNKNOWN = "???";
   
   /**
    * The constructor sets only one of doc and docStr, chosen by the source's isXmlDocument;
    * getDocument and getContent test isXml rather than which field is null.
    */
   protected Node doc = null;  // Metadata document contains a DOM Node
   protected String docStr = null;  // Metadata document contains text
   protected String docName = null;
   protected String docType = null;

   /**
    * Fallback parser for getDate when an attribute does not fit the UTC pattern; it uses the
    * default locale's short date and medium time forms.
    */
   protected DateFormat fmtIn = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
   /**
    * The literal 'Z' is only matched, not interpreted, so the constructor sets this formatter's
    * time zone to UTC to read the value as UTC.
    */
   protected DateFormat fmtInUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
   private TimeZone tz = TimeZone.getTimeZone("UTC");
   /**
    * No time zone is set on this formatter, so dates parsed as UTC are displayed in the JVM's
    * default time zone.
    */
   private DateFormat fmtOut = new SimpleDateFormat("M/dd/yyyy h:mm:ss a");
   
   /**
    * Nodes walked by findNext, in the order they are visited; filled by findFirst and read again
    * by update.
    */
   protected Vector nodeList = null; // used when searching
   /**
    * Position in nodeList of the current match; -1 means before the first node. After an attribute
    * match it points one node before the matched node.
    */
   protected int nodeListIndex = -1;
   /**
    * Index of the matched attribute within the node's attribute map, or -1 when the last match was
    * text or there is none.
    */
   protected int attrIndex = -1;
   /**
    * May hold several comma-separated values once appendStatus has been used.
    */
   protected String status = "";
   /**
    * URI paths of referencing documents; addParent keeps the entries unique.
    */
   protected Vector parentList = null;
   protected Vector childList = null;
   /**
    * Path of the owning collection, or "" when the document has no collection.
    */
   protected String path = null;
   protected DJCollection parentCollection = null;
   /**
    * Total set by the most recent search or searchXpath call.
    */
   protected int matchCount = 0;
   protected boolean isXml = true;
   protected boolean readOnly = false;
   protected String fsPath = null;  // filesystem path, used instead of the URI path when set
   private static final Vector scanning = new Vector();  // URIs of the documents whose recursive child scan is under way

   /**
    * Builds a document without content: doc stays null and the name is "???".
    */
   public DJDocument(String docType, DJCollection parentCol) {
      this(docType, parentCol, (IDocument)null);
   }

   public DJDocument(String docType, DJCollection parentCol, IDocument d) {
      // Each instance has its own formatter, so the time zone has to be set here for every object.
      fmtInUTC.setTimeZone(tz);
      this.docType = docType;
      parentCollection = parentCol;
      if ( parentCol != null ) path = parentCol.getPath(); else path = "";
      if (d == null) {
         doc = null;
         docName = NAME_UNKNOWN;
      } else {
         // The flag is taken before the content is fetched, so a failed fetch still leaves the
         // type correct with doc null.
         isXml = d.isXmlDocument();
         try {
            if (d.isXmlDocument()) {
               doc = ((IXmlDocument)d).getContentAsDOM();
               doc.normalize();  // need to get adjacent text nodes together
            } else {
               docStr = new String(d.getContent());
            }
            
            docName = d.getName();
            // An empty name from the source falls back to the last path component of the root
            // element's referencename attribute. For a text document doc is null, so getAttrName
            // returns null here.
            if ( docName == null || docName.equals("") ) {
               docName = Path.lastPathComponent(getAttrName());
               if (docName == null) docName = NAME_UNKNOWN;
            }
         } catch (Exception e) {
            try {
               // A failure while logging is swallowed, so the constructor never throws.
               Logger.logError("COR0108", "Unable to retrieve content of document " + parentCol.getUriPath() + "/" + d.getName() + "\n" + e.getMessage());
            } catch (Exception ee) {}
            // If the failure came before getName, docName stays null; getName then tries the
            // referencename attribute, which returns null with doc null, and the result is "???".
            doc = null;
         }
      }
      status = "";
      // Both lists are created here and never replaced, so the add, clear and count methods can
      // rely on them being non-null.
      parentList = new Vector();
      childList = new Vector();
   }

   
   public Node getDocument() {
      if ( isXmlDocument() ) return doc;
      return null;
   }

   /**
    * Alternative method for getting a Node so that we can differentiate between
    * getting a Node for something to update or for a report.
    * Subclasses may override this to return different content for reports.
    */
   public Node getReportDocument() {
      return getDocument();
   }

   /** Used to fetch a text document content */
   public String getContent() {
      if ( !isXmlDocument() ) return docStr;
      return null;
   }
   
   public org.w3c.dom.Document getPackageDocument() {
      if ( !isXmlDocument() ) return null;
      org.w3c.dom.Document d = null;
      Node n = getDocument();
      // A copy of a bare element is placed in a new document for serialization. A document node
      // is used as it is.
      if ( n.getNodeType() == Node.DOCUMENT_NODE ) {
         d = (org.w3c.dom.Document)n;
      } else {
         d = new DocumentImpl();
         // importNode with deep set to true copies the whole subtree into the new document and
         // leaves the original node where it was.
         d.appendChild(d.importNode(n, true));
      }
      return d;
   }

   public boolean hasChildren() { 
      return false; 
   }

   public String getType() { return docType; }

   public String getPath() { return path; }

   /**
    * getName()
    * A document name is normally stored like:
    *    <bireport:Report referencename="/Report.dj.xml">
    *
    * @return The name of the document. If no document name is found then
    *         the string "???" will be returned.
    */
   public String getName() {
      // docName is normally filled by the constructor, so the attribute fallback is used only when
      // it was left null.
      if (docName != null)
         return docName;
      else {
         String s = getAttrName();
         if (s != null)
            return Path.lastPathComponent(s);
      }

      return NAME_UNKNOWN;
   }

   /** Get the full path including the document name. */
   public String getPathName() {
      // The root collection "/" already ends with a slash: "/" gives "/Report.dj.xml", while
      // "/Site" gives "/Site/Report.dj.xml".
      if ( getPath().equals("/") ) return getPath() + getName();
      return getPath() + "/" + getName();
   }

   public DJCollection getCollection() { return parentCollection; }

   public DJCollection getRootCollection() {
      if ( getCollection() != null ) return getCollection().getRootCollection();
      return null;
   }
   
   /**
    * Under the DOM rules an absent attribute comes back as "", not null; null means there is no
    * root element or no name was given.
    */
   public String getAttribute(String attrName) {
      Element e = getRootElement();
      if ( e == null || attrName == null ) return null;
      return e.getAttribute(attrName);
   }

   /**
    * A document node yields its document element and an element node is used as is; any other node
    * type, or no content, gives null.
    */
   protected Element getRootElement() {
      Element e = null;
      if ( doc != null ) {
         if ( doc.getNodeType() == Node.DOCUMENT_NODE ) {
            e = ((org.w3c.dom.Document)doc).getDocumentElement();
         } else if ( doc.getNodeType() == Node.ELEMENT_NODE ) {
            e = (Element)doc;
         }
         return e;
      }
      return null;
   }

   /**
    * Takes the first Description element anywhere below the root, in document order, and reads
    * only its first child node; no element or no child gives "".
    */
   public String getDescription() {
      Element e = getRootElement();
      if ( e != null ) {
         NodeList nl = e.getElementsByTagName("Description");
         if ( nl.getLength() > 0 ) {
            Element desc = (Element)nl.item(0);
            Node descText = desc.getFirstChild();
            if ( descText != null ) return descText.getNodeValue();
         }
      }
      return "";
   }

   /**
    * getAttrName()
    * Document name stored as the 'referencename' attribute of the root element.
    *    <bireport:Report referencename="/Report.dj.xml">
    */
   public String getAttrName() { return getAttribute("referencename"); }

   /** Get the modification date */
   public Date getDate() { return getDate("datemodified"); }

   /**
    * Get a date from a specified field name
    */
   public Date getDate(String keyword) {
      // A null keyword falls back to the modification date. The value is tried against the UTC
      // pattern first, then against the locale pattern. A missing attribute arrives as "", fails
      // both parses and yields null, as does any unparsable value.
      String attrValue = null;
      try {
         if ( keyword == null ) return getDate();
         attrValue = getAttribute(keyword);
         if ( attrValue != null ) return fmtInUTC.parse(attrValue);
      }
      catch (java.text.ParseException ex) {
         try {
            return fmtIn.parse(attrValue);
         } catch (java.text.ParseException ex2) {}
      }
      return null;
   }

   /**
    * Get the date in string format from a specified field name
    */
   public String getDateAsString(String keyword) {
      // getDate is called twice here, parsing the attribute once for the test and again for the
      // output.
      if (doc != null)
         if ( getDate(keyword) != null ) return fmtOut.format( getDate(keyword) );
      return "";
   }

   /**
    * Get the last modification date in string format
    */
   public String getDateAsString() {
      if (doc != null)
         if ( getDate() != null )
            return fmtOut.format( getDate() );
      return "";
   }

   /**
    * Return the schema version or a default
    */
   public String getSchemaVersion() {
      // The length test is needed because a missing attribute reads as "" rather than null.
      String version = getAttribute("schemaVersion");
      if ( version == null || version.length() < 1 ) version = DEFAULT_SCHEMA_VERSION;
      return version;
   }

   /**
    * Each of these gives "" for a missing attribute and null when there is no root element.
    */
   public String getAuthor() { return getAttribute("author"); }
   public String getCreator() { return getAttribute("creator"); }
   public String getVersion() { return getAttribute("version"); }

   /**
    * Return an array of valid document path names for the child documents.
    */
   public String[] getChildDocumentPaths() { return new String[0]; }

   /**
    * Returns the children of this document which are already present
    * in the repository.
    * @param col The collection that is the root of the search for children.  In general, this will be the
    * collection object in which this document is stored.
    * @param recurse True if the search for children should
    * include sub documents of the children, and so on.
    * @param status The status to assign to the returned children.
    */
   public DJContentList getChildDocuments(DJCollection col, boolean recurse, String status) {

      // The child list is rebuilt from scratch so URIs from an earlier scan do not linger; parent
      // lists of the children are only added to.
      clearChildren();
      DJContentList cl = new DJContentList();

      String [] children = getChildDocumentPaths();

      DJDocument doc;
      for ( int i = 0; i < children.length; i++ ) {
         Debug.println("CHILD", "children["+i+"] = " + children[i]);
         // search for the child document in same collection as parent
         doc = getCollection().getDJDocument(children[i], true);

         // ignore self references
         if ( doc != null && !getUriPath().equals(doc.getUriPath()) ) {
            doc.setStatus(status);
            doc.addParent(getUriPath());
            addChild(doc.getUriPath());
            Debug.println("CHILD", getUriPath() + " child: " + doc.getUriPath());
            cl.add(doc);
            // The same status is passed down, so every descendant gets it, and each child's own
            // child list is rebuilt. A child whose scan is already under way further up (two
            // documents that reference each other) is listed but not scanned again.
            if ( recurse && !scanning.contains(doc.getUriPath()) ) {
               // The URI of the document being scanned stays in the shared vector until its
               // recursive call returns, and the finally removes it even if that call throws.
               // Trace: A references B and B references A. Scanning A adds A and recurses into B,
               // and B's list contains A. A is already in the vector, so it is recorded as B's
               // child but not scanned again.
               scanning.add(getUriPath());
               try { cl.append(doc.getChildDocuments(col, recurse, status)); } finally { scanning.remove(getUriPath()); }
            }
         }
      }

      return cl;
   }

   /**
    * @return The children of this document which are already present
    * in the repository.
    * @param recurse True if the search for children should
    * include sub documents of the children, and so on.
    * @param status The status to assign to the returned children.
    */
   public DJContentList getChildDocuments(boolean recurse, String status) {
      DJContentList cl = new DJContentList();

      // Without a collection there is nowhere to look up children, so an empty list is returned.
      if ( parentCollection != null ) return getChildDocuments( getCollection(), recurse, status );
      return cl;
   }

   /**
    * Return a child document object to satisfy the path lookup.  The return can be null if the
    * document cannot be located.
    * @param path The name of the child document to be looked up.
    * @return The child document object or null if it cannot be found in the repository.
    */
   public DJDocument getChildDocument(String path) {
      DJDocument d = null;
      if ( parentCollection != null ) {
         // Returns null when there is no collection or the collection cannot find the path.
         d = parentCollection.getDJDocument(path, true);
      }
      return d;
   }

   /**
    * Return types of documents to be included as children when an impact list
    * is generated.  These types are not necessarily children of a document.
    */
   public static String[] getChildDocumentTypes() { return new String[0]; }

   /**
    * Ask the collection for the documents which reference this document
    * and record each of them as a parent.
    */
   public DJContentList getParentDocuments(DJCollection col, boolean recurse, String status) {
      // The collection does the search; each document it returns is also recorded in this
      // document's parent list.
      DJContentList cl = col.getParentDocuments(this, recurse, status);

      DJDocument d;
      for ( int i = 0; i < cl.length(); i++ ) {
         d = cl.get(i);
         addParent(d.getUriPath());
      }

      return cl;
   }

   /**
    * Return the corequisite documents of this document; none by default.
    * @param col The collection to search.
    */
   public DJContentList getCorequisiteDocuments(DJCollection col) {
      return new DJContentList();
   }

   /** Return the document name without the file extension */
   public String getNameWithoutExtension() {
      String name = getName();
      if ( name.toLowerCase().endsWith( getExtension() ) ) {
         // Example: "Sales.DJ.XML" has 12 characters; removing the 7-character extension leaves
         // substring(0, 5), which is "Sales".
         name = name.substring(0, name.length() - getExtension().length());
      }
      return name;
   }
   
   public String toString() { return DJDocumentFactory.stripFileType( getName() ); }

   /**
    * Expand any macro definitions in the string using macro values sourced from
    * the current parent collection object.
    */
   public String expandMacros(String path) {
      // example path: /Site/$(ProductInstance)/IR/report.xml
      int i, j;
      // Works from the last "$(" backwards and repeats until none is left, so nested macros
      // resolve from the inside out. Trace with "$(A$(B))": the last "$(" is at 3 and the first
      // ")" after it is at 6, so "$(B)" is replaced by B's value v, giving "$(Av)"; the next pass
      // then looks up the macro named "Av".
      while ( (i = path.lastIndexOf(MACRO_START)) >= 0 ) {
         if ( (j = path.indexOf(MACRO_END, i)) > i ) {
            path = path.substring(0, i) + parentCollection.getMacroDefinition( path.substring(i + MACRO_START.length(), j) ) + path.substring(j + 1);
         } else {
            // With no ")" after the last "$(", the loop stops and earlier macros in the string are
            // left unexpanded as well.
            break;  // possible missing end paren
         }
      }
      return path;
   }

   /** Test and return true if there are macros defined in the path */
   public boolean containsMacros(String path) {
      int i, j;
      // Only the first "$(" is tested, and it counts only when a ")" follows it somewhere later.
      if ( ((i = path.indexOf(MACRO_START)) >= 0) && ((j = path.indexOf(MACRO_END, i)) > i) ) return true;
      return false;
   }

   /**
    * Return a string with HTML markup that can be used as a text display
    * for the document.
    */
   public String getFormattedContent() {
      // Builds a two-column HTML table of metadata; attribute values and the description go
      // through html() before insertion.
      StringBuffer buf = new StringBuffer();
      buf.append("<html>\n");
      buf.append("<head><style> body {font-family: Verdana, Arial, Sans-Serif }</style></head>\n");
      buf.append("<body>\n");
      buf.append("<table border=\"0\">\n");
      buf.append("<tr valign=\"top\"><th align=\"right\">Document Name</td><td>" + getName() + "</td></tr>\n");
      buf.append("<tr valign=\"top\"><th align=\"right\">Document Type</td><td>" + getType() + "</td></tr>\n");
      buf.append("<tr valign=\"top\"><th align=\"right\">Schema Version</td><td>" + html(getSchemaVersion()) + "</td></tr>\n");
      buf.append("<tr valign=\"top\"><th align=\"right\">Version</td><td>" + html(getVersion()) + "</td></tr>\n");
      buf.append("<tr valign=\"top\"><th align=\"right\">Collection</td><td>" + getPath() + "</td></tr>\n");
      buf.append("<tr valign=\"top\"><th align=\"right\">Author</td><td>" + html(getAuthor()) + "</td></tr>\n");
      buf.append("<tr valign=\"top\"><th align=\"right\">Creator</td><td>" + html(getCreator()) + "</td></tr>\n");
      buf.append("<tr valign=\"top\"><th align=\"right\">Created</td><td>" + getDateAsString("datecreated") + "</td></tr>\n");
      buf.append("<tr valign=\"top\"><th align=\"right\">Last Modified</td><td>" + getDateAsString() + "</td></tr>\n");
      buf.append("<tr valign=\"top\"><th align=\"right\">Description</td><td>" + html(getDescription()) + "</td></tr>\n");
      buf.append("</table>\n");
      buf.append("</body>\n</html>\n");
      return buf.toString();
   }

   /** The value as HTML text: markup characters in it are shown, not read. */
   private static String html(String s) {
      // String.valueOf turns null into "null", so a null value prints as that word. The "&"
      // replacement runs first so the entities added afterwards are not escaped a second time.
      return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
   }

   /**
    * Lists child URIs, then parent URIs, from childList and parentList; both lists stay empty
    * until a child or parent scan or the add methods have filled them.
    */
   public String getFormattedImpact() {
      int pc = getParentCount();
      int cc = getChildCount();
      StringBuffer buf = new StringBuffer();
      buf.append("<html>\n");
      buf.append("<head><style> body {font-family: Verdana, Arial, Sans-Serif }</style></head>\n");
      buf.append("<body>\n");
      buf.append("<h2>" + getName() + "</h2>\n");
      buf.append("<table border=\"0\">\n");

      if ( cc > 0 ) {
         buf.append("This document references:\n");
         Vector v = getChildList();
         buf.append("<ul>\n");
         for (int i = 0; i < cc; i++) buf.append("<li>" + (String)v.get(i) + "</li>\n");
         buf.append("</ul>\n");
      }
      if ( pc > 0 ) {
         buf.append("This document is referenced by:\n");
         Vector v = getParentList();
         buf.append("<ul>\n");
         for (int i = 0; i < pc; i++) buf.append("<li>" + (String)v.get(i) + "</li>\n");
         buf.append("</ul>\n");
      }

      buf.append("</table>\n");
      buf.append("</body>\n</html>\n");
      return buf.toString();
   }

   public StringPath findFirst(String srch, String xpathQuery, boolean inText, boolean inAttribute, boolean ignoreCase, boolean isWholeWord, boolean isRegexp) {
      if ( xpathQuery != null && xpathQuery.length() > 0 ) {
         // With a query, the nodes to visit come from matchingNodes; otherwise they are the root
         // plus every descendant element, in document order.
         nodeList = matchingNodes(srch, xpathQuery, ignoreCase, isWholeWord, isRegexp);
      } else if ( isXmlDocument() ) {
         Element e = getRootElement();
         if ( e == null ) return null;
         NodeList descendants = e.getElementsByTagName("*");
         nodeList = new Vector(descendants.getLength() + 1);
         nodeList.add(e);
         for ( int i = 0; i < descendants.getLength(); i++ ) {
            nodeList.add( descendants.item(i) );
         }
      }
      // Resetting both cursors makes the findNext call below start at node 0 with no pending
      // attribute.
      nodeListIndex = -1;
      attrIndex = -1;

      return findNext(srch, xpathQuery, inText, inAttribute, ignoreCase, isWholeWord, isRegexp);
   }

   public StringPath findNext(String srchText, String xpathQuery, boolean inText, boolean inAttribute,
                              boolean ignoreCase, boolean isWholeWord, boolean isRegexp) {
      // An XML document whose content failed to load has no nodes to search, so the result is null
      // rather than an empty StringPath.
      if ( isXmlDocument() && doc == null ) return null;

      if ( xpathQuery != null && xpathQuery.length() > 0 ) {
         return findNextXpath(srchText, xpathQuery, ignoreCase, isWholeWord, isRegexp);
      } else {
         if ( isXmlDocument() ) {
            return findNextString(srchText, inText, inAttribute, ignoreCase, isWholeWord, isRegexp);
         } else {
            return findNextText(srchText, inText, inAttribute, ignoreCase, isWholeWord, isRegexp);
         }
      }

   }

   /**
    * Treats the whole text as one unit: only the first call after findFirst, and only with inText
    * set, returns the content with no path; every later call, and a pattern that fails to compile,
    * returns an empty StringPath.
    */
   private StringPath findNextText(String srchText, boolean inText, boolean inAttribute, boolean ignoreCase, boolean isWholeWord, boolean isRegexp) {
      try {
         String reText = srchText;
         // Unless isRegexp is set, the text goes through RegexpUtil.escapeString. With whole-word
         // set it is wrapped in \b on both sides, so "cat" does not match inside "concat".
         if ( !isRegexp ) reText = RegexpUtil.escapeString(srchText);
         if ( isWholeWord ) reText = "\\b" + reText + "\\b";
         RE r = new RE(reText);
         if ( ignoreCase ) r.setMatchFlags(RE.MATCH_CASEINDEPENDENT);
         
         nodeListIndex++;
         if ( nodeListIndex == 0 && inText ) {
            return new StringPath(getContent(), null, r);
         }
      } catch (RESyntaxException e) {
         return new StringPath();
      }
      return new StringPath();
   }
   
   /**
    * Per node, attributes are tried first, resuming after attrIndex, and then the node's text and
    * CDATA children, trimmed. Trace with nodes [root, x], where attributes a0 and a1 of x both
    * match. Call 1 passes root, matches a0, sets attrIndex 0 and backs up to 0. Call 2 advances to
    * 1 and matches a1, with attrIndex 1. Call 3 finds no more attributes, resets attrIndex and
    * tests x's text.
    */
   private StringPath findNextString(String srchText, boolean inText, boolean inAttribute, boolean ignoreCase, boolean isWholeWord, boolean isRegexp) {
      try {
         String reText = srchText;
         if ( !isRegexp ) reText = RegexpUtil.escapeString(srchText);
         if ( isWholeWord ) reText = "\\b" + reText + "\\b";
         RE r = new RE(reText);
         if ( ignoreCase ) r.setMatchFlags(RE.MATCH_CASEINDEPENDENT);
         
         nodeListIndex++;  // next nodeList
         while ( nodeListIndex < nodeList.size() ) {
            Node n = (Node)nodeList.get(nodeListIndex);
            if ( inAttribute && n.getNodeType() == Node.ELEMENT_NODE ) {
               NamedNodeMap attrs = n.getAttributes();
               int len = attrs.getLength();
               for ( int i = attrIndex + 1; i < len; i++ ) {
                  Node attr = attrs.item(i);
                  String s = attr.getNodeValue();
                  if ( r.match(s) ) {
                     attrIndex = i;  // advance for possible next search
                     // Backing up keeps the cursor one node before the match; update relies on
                     // this by reading nodeList at nodeListIndex + 1.
                     nodeListIndex--;  // back up one node, index advanced in the last part of the loop
                     String p = getNodePath(n, (Attr)attr);
                     return new StringPath(s, p, r);
                  }
               }
               attrIndex = -1;  // end of attributes, move to first for next node
            }
            if ( inText ) {
               NodeList children = n.getChildNodes();
               int len = children.getLength();
               for ( int i = 0; i < len; i++ ) {
                  Node child = children.item(i);
                  if ( child.getNodeType() == Node.CDATA_SECTION_NODE || child.getNodeType() == Node.TEXT_NODE ) {
                     // A text match leaves nodeListIndex on this node, so the next call moves on
                     // to the next node and at most one text match is reported per element.
                     String s = child.getNodeValue().trim();
                     if ( r.match(s) ) {
                        Debug.println("DOCUMENT", "findNext: found match: nodeListIndex: " + nodeListIndex);
                        // For a text child the path is that of its parent element.
                        String p = getNodePath(child, null);
                        return new StringPath(s, p, r);
                     }
                  }
               }
            }
            nodeListIndex++;
         }
      } catch (RESyntaxException e) {
         return new StringPath();
      }
      return new StringPath();
   }

   private StringPath findNextXpath(String srchText, String xpathQuery, boolean ignoreCase, boolean isWholeWord, boolean isRegexp) {      
      String s;
      RE r = null;
      
      String attrName = null;
      try {
         if ( ignoreCase ) {
            r = new RE("translate\\(([^,]+),");
         } else {
            r = new RE("contains\\(([^,]+),");
         }
         if ( r.match(xpathQuery) ) {
            s = r.getParen(1);
            int i;
            if ( (i = s.indexOf("@")) >= 0 ) {
               attrName = s.substring(i+1);
               Debug.println("SEARCH", "attrName " + attrName);
            }
         }
         String reText = srchText;
         if ( !isRegexp ) reText = RegexpUtil.escapeString(srchText);
         if ( isWholeWord ) reText = "\\b" + reText + "\\b";
         r = new RE(reText);
         if ( ignoreCase ) r.setMatchFlags(RE.MATCH_CASEINDEPENDENT);

         nodeListIndex++;  // next nodeList
         if ( attrIndex >= 0 ) nodeListIndex++;  // past the node backed up to after an attribute match
         attrIndex = -1;
         while ( nodeListIndex < nodeList.size() ) {
            Node n = (Node)nodeList.get(nodeListIndex);

            Attr a = null;
            short t = n.getNodeType();
            String theText = null;
            if ( t == Node.ATTRIBUTE_NODE || t == Node.TEXT_NODE || t == Node.CDATA_SECTION_NODE ) {
               theText = n.getNodeValue();
            } else if ( t == Node.ELEMENT_NODE ) {
               if ( attrName != null ) {
                  a = ((Element)n).getAttributeNode(attrName);
                  theText = a.getValue();
               } else {
                  // n now points at the text child, so getNodePath below gives the path of its
                  // parent element.
                  n = n.getFirstChild();
                  t = n != null ? n.getNodeType() : 0;
                  if ( t == Node.TEXT_NODE || t == Node.CDATA_SECTION_NODE ) {
                     theText = n.getNodeValue();
                  }
               }
            }

            if ( theText != null && theText.length() > 0 ) {
               if ( r.match(theText) ) {
                  String p = getNodePath(n, a);
                  if ( a != null ) {
                     // as in findNextString, so that update() edits this attribute
                     NamedNodeMap attrs = n.getAttributes();
                     for ( int i = 0; i < attrs.getLength(); i++ ) if ( attrs.item(i) == a ) attrIndex = i;
                     nodeListIndex--;
                  }
                  return new StringPath(theText, p, r);
               }
            }
            nodeListIndex++;
         }
      } catch (RESyntaxException e) {
         return new StringPath();
      }
      return new StringPath();
   }

   public String getNodePath(Node n, Attr attr) {
      String path = "";
      if (n == null) return path;
      if ( attr != null ) return getNodePath(n, null) + "/@" + attr.getName();
      short nodeType = n.getNodeType();
      String nodeName = n.getNodeName();
      switch (nodeType) {
         case Node.ELEMENT_NODE :
            Debug.println("DOCUMENT", "element node");
            path = "/" + n.getNodeName();
            int index = 1;
            boolean hasSiblings = false;

            Node sibNode = n;
            while ( (sibNode = sibNode.getPreviousSibling()) != null ) {
               if (sibNode.getNodeName().equals(nodeName) && sibNode.getNodeType() == nodeType) {
                  index++; 
                  hasSiblings = true;
               }
            }
            // With no earlier same-named sibling the index is 1, but a later one still requires
            // "[1]" so the step stays unambiguous.
            if ( !hasSiblings ) {
               sibNode = n;
               while ( (sibNode = sibNode.getNextSibling()) != null ) {
                  if (sibNode.getNodeName().equals(nodeName) && sibNode.getNodeType() == nodeType) {
                     hasSiblings = true; break;
                  }
               }
            }
            if ( hasSiblings ) path += "[" + index + "]";
            path = getNodePath(n.getParentNode(), null) + path;
            break;
         case Node.TEXT_NODE:
            Debug.println("DOCUMENT", "text node"); 
         // TEXT_NODE has no break and runs on into this case, so text and CDATA both take their
         // parent element's path.
         case Node.CDATA_SECTION_NODE :
            Debug.println("DOCUMENT", "cdata section node");
            path = getNodePath(n.getParentNode(), null);
         break;
      }
      return path;
   }

   /**
    * Counts every match in the document, stores the total in matchCount and returns it; no find
    * cursors are touched.
    */
   public int search(String srchText, boolean inText, boolean inAttribute, boolean ignoreCase, boolean isWholeWord, boolean isRegexp) {
      matchCount = 0;
      
      if ( isXmlDocument() ) {
         Element e = getRootElement();
         if ( e != null ) matchCount = searchNode(e, srchText, inText, inAttribute, ignoreCase, isWholeWord, isRegexp);
      } else {
         matchCount = searchText(srchText, inText, inAttribute, ignoreCase, isWholeWord, isRegexp);
      }
      Debug.println("DOCUMENT", "search " + getName() + " " + matchCount);
      return matchCount;
   }

   private int searchText(String srchText, boolean inText, boolean inAttribute, boolean ignoreCase, boolean isWholeWord, boolean isRegexp) {
      int matchCnt = 0;
      String reText = srchText;
      if ( !isRegexp ) reText = RegexpUtil.escapeString(srchText);
      if ( isWholeWord ) reText = "\\b" + reText + "\\b";
      if ( inText ) {
         try {
            RE r = new RE(reText);
            if ( ignoreCase ) r.setMatchFlags(RE.MATCH_CASEINDEPENDENT);
            if ( r.match(docStr) ) {
               matchCnt++;
               // Each next search starts at the end of the previous match, so matches never
               // overlap: "aa" in "aaaa" counts 2. An empty match ends where it starts, so the
               // search moves one further to avoid matching the same spot forever.
               while ( r.match(docStr, r.getParenEnd(0) > r.getParenStart(0) ? r.getParenEnd(0) : r.getParenEnd(0) + 1) ) {
                  matchCnt++;
               }
            }
         } catch (RESyntaxException e) {
            return matchCnt;
         }
      }
      return matchCnt;
   }

   /**
    * Recurses over the subtree, passing the raw search text and rebuilding the pattern at each
    * node. Elements add their children's counts and then, with inAttribute, matches in their
    * attribute values. Text and CDATA count only with inText. Comments and other node types add
    * nothing.
    */
   private int searchNode(Node n, String srchText, boolean inText, boolean inAttribute, boolean ignoreCase, boolean isWholeWord, boolean isRegexp) {

      int matchCnt = 0;
      String reText = srchText;
      if ( !isRegexp ) reText = RegexpUtil.escapeString(srchText);
      if ( isWholeWord ) reText = "\\b" + reText + "\\b";
      
      try {
         RE r = new RE(reText);
         if ( ignoreCase ) r.setMatchFlags(RE.MATCH_CASEINDEPENDENT);
         String nodeVal;
         switch (n.getNodeType()) {
            case Node.ELEMENT_NODE :
               NodeList children = n.getChildNodes();
               if (children != null) {
                  int len = children.getLength();
                  for (int i = 0 ; i < len; i++) {
                     matchCnt += searchNode(children.item(i), srchText, inText, inAttribute, ignoreCase, isWholeWord, isRegexp);
                  }
               }
               if ( inAttribute ) {
                  NamedNodeMap attrs = n.getAttributes();
                  int len = attrs.getLength();
                  for (int i = 0 ; i < len; i++) {
                     Node attr = attrs.item(i);
                     String attrVal = attr.getNodeValue();
                     if ( r.match(attrVal) ) {
                        matchCnt++;
                        while ( r.match(attrVal, r.getParenEnd(0) > r.getParenStart(0) ? r.getParenEnd(0) : r.getParenEnd(0) + 1) ) {
                           matchCnt++;
                        }
                     }
                  }
               }
            break;
            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE :
               nodeVal = n.getNodeValue();
               if ( inText && r.match(nodeVal) ) {
                  matchCnt++;
                  while ( r.match(nodeVal, r.getParenEnd(0) > r.getParenStart(0) ? r.getParenEnd(0) : r.getParenEnd(0) + 1) ) {
                     matchCnt++;
                  }
               }
            break;
         }
      } catch (RESyntaxException e) {
         return matchCnt;
      }
      return matchCnt;
   }

   /**
    * Counts matches in the nodes picked by the query, reading text the same way findNextXpath
    * does. Here getAttribute returns "" for a missing attribute, and the length test then skips
    * that node. A returned document node is logged and adds nothing.
    */
   public int searchXpath(String srchText, String query, boolean ignoreCase, boolean isWholeWord, boolean isRegexp) {
      Debug.println("SEARCH", "searchXpath " + getName() + " " + srchText + " " + query + " " + isWholeWord);
      
      matchCount = 0;
      String s, attrName = null;
      RE r = null;
      
      Vector v = matchingNodes(srchText, query, ignoreCase, isWholeWord, isRegexp);
      Debug.println("SEARCH", "found " + v.size() + " matchingNodes");
      
      try {
         if ( ignoreCase ) {
            r = new RE("translate\\(([^,]+),");
         } else {
            r = new RE("contains\\(([^,]+),");
         }
         if ( r.match(query) ) {
            s = r.getParen(1);
            int i;
            if ( (i = s.indexOf("@")) >= 0 ) {
               attrName = s.substring(i+1);
               Debug.println("SEARCH", "attrName " + attrName);
            }
         }
         String reText = srchText;
         if ( !isRegexp ) reText = RegexpUtil.escapeString(srchText);
         if ( isWholeWord ) reText = "\\b" + reText + "\\b";
         r = new RE(reText);
         if ( ignoreCase ) r.setMatchFlags(RE.MATCH_CASEINDEPENDENT);
      } catch (RESyntaxException e) {
         String errMsg = "RESyntaxExpression: " + e.getMessage();
         Logger.logError("COR0101", errMsg);
         // A bad search pattern is logged and counts as zero matches.
         return matchCount;
      }
      
      for ( int i = 0; i < v.size(); i++ ) {
         Node matchNode = (Node)v.get(i);
         String name = matchNode.getNodeName();
         Debug.println("SEARCH", "node name: " + name);
         
         short t = matchNode.getNodeType();
         String theText = null;
         if ( t == Node.ATTRIBUTE_NODE || t == Node.TEXT_NODE || t == Node.CDATA_SECTION_NODE ) {
            Debug.println("SEARCH", "node type is ATTRIBUTE or TEXT or CDATA SECTION");
            theText = matchNode.getNodeValue();
         } else if ( t == Node.ELEMENT_NODE ) {
            Debug.println("SEARCH", "node type is ELEMENT");
            if ( attrName != null ) {
               theText = ((Element)matchNode).getAttribute(attrName);
               Debug.println("SEARCH", "attrValue: " + theText);
            } else {
               Node firstChild = matchNode.getFirstChild();
               short firstType = firstChild != null ? firstChild.getNodeType() : 0;
               if ( firstType == Node.TEXT_NODE || firstType == Node.CDATA_SECTION_NODE ) {
                  theText = firstChild.getNodeValue();
               }
            }
         } else if ( t == Node.DOCUMENT_NODE ) {
            Debug.println("SEARCH", "node type is DOCUMENT");
            String errMsg = "XPath query returned a type Document node";
            Logger.logError("COR0102", errMsg);
         }

         Debug.println("SEARCH", "theText: " + theText);
         if ( theText != null && theText.length() > 0 ) {
            if ( r.match(theText) ) {
               matchCount++;
               while ( r.match(theText, r.getParenEnd(0) > r.getParenStart(0) ? r.getParenEnd(0) : r.getParenEnd(0) + 1) ) {
                  matchCount++;
               }
            }
         }
      }
      return matchCount;
   }

   private Vector matchingNodes(String srchText, String query, boolean ignoreCase, boolean isWholeWord, boolean isRegexp) {
      org.w3c.dom.NodeList nl;
      Vector v = new Vector();

      String topPath = null, midPath = null, contains = null, testText = null, tail = null;
      RE r = null;

      Debug.println("SEARCH", "matchingNodes query " + query);

      // flatten a nested predicate into a path step before the contains() test
      try {
         if ( ignoreCase ) {
            r = new RE("^(\\/\\w+)\\[([^\\[]+)(\\[contains\\(translate\\()([^,]+),(.*)\\]$");
         } else {
            r = new RE("^(\\/\\w+)\\[([^\\[]+)(\\[contains\\()([^,]+),(.*)\\]$");
         }
         if ( r.match(query) ) {
            topPath = r.getParen(1);
            midPath = r.getParen(2);
            contains = r.getParen(3);
            testText = r.getParen(4);
            tail = r.getParen(5);
            StringBuffer q = new StringBuffer(topPath);
            q.append("/").append(midPath).append(contains);
            q.append(testText).append(",").append(tail);
            query = q.toString();
         }
         // A search pattern that fails to compile makes the method return the empty vector before
         // any XPath is evaluated.
         String reText = srchText;
         if ( !isRegexp ) reText = RegexpUtil.escapeString(srchText);
         if ( isWholeWord ) reText = "\\b" + reText + "\\b";
         r = new RE(reText);
      } catch (RESyntaxException e) {
         String errMsg = "RESyntaxExpression: " + e.getMessage();
         Debug.println("DOCUMENT", errMsg);
         Logger.logError("COR0103", errMsg);
         return v;
      }
      
      try {
         Debug.println("SEARCH", "XPathAPI.selectNodeList " + query);
         // The query is evaluated with the document or element node itself as the context node.
         nl = XPathAPI.selectNodeList(this.getDocument(), query);
         int nlLen = nl.getLength();
         v = new Vector(nlLen);
         for ( int i = 0; i < nlLen; i++ ) v.add(nl.item(i));
      } catch (TransformerException e) {
         String errMsg = "TransformerException: " + e.getMessage();
         Logger.logError("COR0104", errMsg);
         return v;
      }

      return v;
   }

   public String getStatus() { return status; }
   /**
    * null is stored as "", so getStatus never returns null after this call.
    */
   public void setStatus(String s) { if ( s != null ) status = s; else status = ""; }

   /**
    * Splits s on commas and appends each token that the status did not contain before the call,
    * each preceded by a comma. Starting from "", appending "A,B" gives ",A,B". Tokens are checked
    * against the old status, not against tokens added earlier in the same call.
    */
   public void appendStatus(String s) {
      if ( status == null ) status = "";
      StringBuffer buf = new StringBuffer( status );
      StringTokenizer t = new StringTokenizer(s, ",");
      String st;
      while ( t.hasMoreTokens() ) {
         st = t.nextToken();
         if ( !containsStatus( st ) ) buf.append(",").append(st);
      }
      status = buf.toString();
   }
   
   public void clearStatus() { status = ""; }
   
   /**
    * A substring test, not a token test: "NEW" is found in "RENEWED".
    */
   public boolean containsStatus(String s) {
      if ( status != null && status.indexOf(s) >= 0 ) return true;
      return false;
   }

   /**
    * Duplicates are rejected by string equality, so each URI appears at most once in each list.
    */
   public void addParent(String p) { if ( !parentList.contains(p) ) parentList.add(p); }
   public void addChild(String c) { if ( !childList.contains(c) ) childList.add(c); }
   public void addParent(Vector v) { for ( int i = 0; i < v.size(); i++ ) addParent( (String)v.get(i) ); }
   public void addChild(Vector v) { for ( int i = 0; i < v.size(); i++ ) addChild( (String)v.get(i) ); }

   /** Returns a vector containing the full document URIs of the parent documents */
   public Vector getParentList() { return parentList; }
   public Vector getChildList() { return childList; }

   public int getParentCount() { return parentList.size(); }
   public int getChildCount() { return childList.size(); }

   public void clearChildren() { childList.clear(); }
   public void clearParents() { parentList.clear(); }

   public int getMatchCount() { return matchCount; }

   public void resetMatchCount() { matchCount = 0; }

   public boolean equals(Object obj) {
      if ( ( obj instanceof DJDocument ) && ((DJDocument)obj).getUriPath().equals( getUriPath() ) ) {
         return true;
      }
      return false;
   }

   /**
    * Matches equals, which also compares URI paths; it needs a collection unless fsPath is set.
    */
   public int hashCode() { return getUriPath().hashCode(); }

   /**
    * Collection-level URI: the collection's prefix plus the collection path, without the document
    * name.
    */
   public String getUri() { return getCollection().getUriPrefix() + getPath(); }
   
   public String getUriPath() {
      // A filesystem path, when set, replaces the collection-based URI, which also changes equals
      // and hashCode.
      if ( fsPath != null ) return fsPath;
      return getCollection().getUriPrefix() + getPathName(); 
   }

   /** Write the document into the given directory on the local filesystem. */
   public void export(File dir) throws RepositoryManagerException {
      if ( dir.isDirectory() ) {
         File f = null;
         FileOutputStream fos = null;
         try {
            org.w3c.dom.Document d = getPackageDocument();
            f = new File( dir, getName() );
            fos = new FileOutputStream(f);
            OutputFormat outputFormat = new OutputFormat("xml", "UTF-8", true);
            outputFormat.setPreserveSpace(true);
            (new XMLSerializer(fos, outputFormat)).serialize(d);
         } catch (IOException e) {
            String errMsg = "Unable to write document " + getName() + " to " + dir.getAbsolutePath();
            Logger.logError("COR0105", errMsg);
            throw new RepositoryManagerException(errMsg);
         } finally {
            if (fos != null)
               try { fos.close(); } catch (IOException e) {}
         }
      }
   }

   public String getExtension() { return extension; }

   public boolean isXmlDocument() { return isXml; }
   public boolean isTextDocument() { return !isXml; }

   /**
    * The old URI is read before docName changes, because getUriPath is built from getName. The
    * collection renames under the old name first, then the local name and the cache entry follow.
    * A null or empty name, or no collection, returns false with nothing changed.
    */
   public boolean rename(String newName) throws RepositoryManagerException {
      if ( parentCollection != null && newName != null && newName.length() >= 1 ) {
         String oldUri = getUriPath();
         parentCollection.renameDocument(getName(), newName);
         docName = newName;
         DocumentCache.rename(oldUri, this);
         return true;
      }
      return false;
   }

   /**
    * Writes newValue at the current find position: the matched attribute when attrIndex is set,
    * otherwise the first child of the node at nodeListIndex if that child is text or CDATA. The
    * whole DOM is then stored back into the collection's copy. Errors are logged, not thrown.
    */
   public void update(String newValue) {
      Debug.println("UPDATE", "update nodeListIndex(" + nodeListIndex + ") attrIndex(" + attrIndex + ")");
      Debug.println("UPDATE", "newValue " + newValue);
      if ( nodeList == null ) return;
      // Returns without changes when no search has run or the cursor is past the last node.
      if ( nodeListIndex < -1 || nodeListIndex >= nodeList.size() ) return;
      
      Node n;
      boolean updateAttr = false;
      // attrIndex is 0 or more only after an attribute match in findNextString or findNextXpath. A
      // text match leaves it at -1, so the node's first text child is edited instead.
      if ( attrIndex >= 0 ) updateAttr = true;
      
      try {
         if ( updateAttr ) {
            // the find backed nodeListIndex up by one after an attribute match
            n = (Node)nodeList.get(nodeListIndex + 1);
            Debug.println("UPDATE", "old node name: " + n.getNodeName() + " value: " + n.getNodeValue());
            NamedNodeMap attrs = n.getAttributes();
            // Guards against the attribute map having shrunk since the find recorded attrIndex.
            if ( attrIndex < attrs.getLength() ) {
               Node attr = attrs.item(attrIndex);
               Debug.println("UPDATE", "old attr name: " + attr.getNodeName() + " value: " + attr.getNodeValue());
               ((Element)n).setAttribute(attr.getNodeName(), newValue);
            }
         } else {
            n = (Node)nodeList.get(nodeListIndex);
            Debug.println("UPDATE", "old node name: " + n.getNodeName() + " value: " + n.getNodeValue());
            Node child = n.getFirstChild();
            if ( child != null && (child.getNodeType() == Node.CDATA_SECTION_NODE || child.getNodeType() == Node.TEXT_NODE) ) {
               child.setNodeValue( newValue );
            }
         }
         // set the content as DOM in the collection
         DJCollection col = getCollection();
         Debug.println("UPDATE", "col: " + col);
         if (col != null) {
            // The collection's document is found by this document's current name, and only an XML
            // document there receives the DOM.
            IDocument d = col.getDocument(getName());
            if (d != null && d.isXmlDocument())
               ((IXmlDocument)d).setContentAsDOM(getDocument());
         }
      } catch (DOMException e) {
         String errMsg = "Unable to set node or attribute value for document " + getName() + " in collection " + getCollection().getUriPath();
         Logger.logError("COR0106", errMsg);
      } catch (RepositoryException e) {
         String errMsg = "Unable to set content as DOM for document " + getName() + " in collection " + getCollection().getUriPath();
         Logger.logError("COR0107", errMsg);
      }
   }

   /**
    * Returns "" in this class.
    */
   public String getReportName() { return ""; }

   /**
    * Reports the readOnly field, which is false unless it has been set elsewhere.
    */
   public boolean isReadOnly() { return readOnly; }

   /**
    * null unless a filesystem path was assigned, in which case getUriPath returns it.
    */
   public String getFilesystemPath() { return fsPath; }
   
}
