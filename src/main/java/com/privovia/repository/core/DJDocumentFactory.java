/*
 * Maps document type names to plural labels, simple class names and filename extensions through
 * four static tables that are filled once in the static block, and builds the matching DJDocument
 * subclass for a repository document. getDJDocument works in two passes: with a null or "*" type
 * it first works out a concrete type, from the XML root element name or from the filename suffix,
 * then calls itself with that type and picks a constructor through a chain of string comparisons.
 * filterNames, getFileExt and the isXxx helpers test lower-cased filenames against the extension
 * constants. getParentTypes loads each class named in typeToClass by reflection and asks it for
 * its child document types.
 */
package com.privovia.repository.core;

import com.privovia.repository.IDocument;
import com.privovia.repository.IXmlDocument;
import com.privovia.repository.RepositoryException;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Every member is static, so callers use the class directly and never create an instance.
 */
public class DJDocumentFactory
{
  // DJ Document types
  public static final String TYPE_PROCESS = "Process";
  public static final String TYPE_TRANSFORMATION = "Transformation";
  public static final String TYPE_MAP = "Map";
  public static final String TYPE_STRUCTURED_SCHEMA = "Schema";
  /**
   * Also reached from a root element named "schema" or "prefix:schema" when the file name ends in
   * ".ds.xml".
   */
  public static final String TYPE_DOCUMENT_SCHEMA = "DocumentSchema";
  public static final String TYPE_DOCUMENT_SCHEMA_CODE_SET = "DocumentSchemaCodeSet";
  public static final String TYPE_DOCUMENT_SCHEMA_RULES = "DocumentSchemaRules";
  public static final String TYPE_EXTRACT_SCHEMA = "ExtractSchema";
  /**
   * Has no entry in any of the four tables; only filterNames uses it, to return source and target
   * connection names together.
   */
  public static final String TYPE_CONNECTION = "Connection";
  public static final String TYPE_SOURCE_CONNECTION = "SourceConnection";
  public static final String TYPE_TARGET_CONNECTION = "TargetConnection";
  public static final String TYPE_CODE_MODULE = "CodeModule";
  public static final String TYPE_WEB_EXTRACTION = "WebExtraction";
  public static final String TYPE_PACKAGE = "Package";
  /**
   * The value is read from DJPackageInventoryDocument, so a change to that class's type changes
   * the key used in every table here.
   */
  public static final String TYPE_PACKAGE_INV = DJPackageInventoryDocument.type;
  public static final String TYPE_JOIN = "JoinSpec";
  /**
   * No root element carries this name, so getDJDocument reaches this type only from a root "Map"
   * plus an ".svf.xml" file name.
   */
  public static final String TYPE_SOURCE_MAP = "SourceViewSchema";
  /**
   * Reached the same way from a root "Transformation" plus an ".sv.xml" file name.
   */
  public static final String TYPE_SOURCE_TRANSFORMATION = "SourceView";

  // DJ Util types
  public static final String TYPE_PROCESS_DTS = "DTS File";
  public static final String TYPE_XSLT_XML = "XML Document";
  public static final String TYPE_XSLT_XSL = "XSLT Stylesheet";

  // Special types
  public static final String TYPE_DEFAULT = "Default";
  /**
   * A null or "*" type makes getDJDocument detect the real type. This value is in the label tables
   * but not in typeToClass or typeToExt, so getParentTypes and isValidFileExt ignore it.
   */
  public static final String TYPE_ALL = "*";

  // DJ Document labels (plural)
  public static final String LABEL_PROCESS = "Processes";
  public static final String LABEL_PROCESS_DTS = "DTS Files";
  public static final String LABEL_XSLT_XML = "XSLT Sources";
  public static final String LABEL_XSLT_XSL = "XSLT Stylesheets";
  public static final String LABEL_TRANSFORMATION = "Transformations";
  public static final String LABEL_MAP = "Maps";
  public static final String LABEL_STRUCTURED_SCHEMA = "Structured Schemas";
  public static final String LABEL_DOCUMENT_SCHEMA = "Document Schemas";
  public static final String LABEL_DOCUMENT_SCHEMA_CODE_SET = "Document Schema Code Sets";
  public static final String LABEL_DOCUMENT_SCHEMA_RULES = "Document Schema Rules";
  public static final String LABEL_EXTRACT_SCHEMA = "Extract Schemas";
  public static final String LABEL_SOURCE_CONNECTION = "Source Connections";
  public static final String LABEL_TARGET_CONNECTION = "Target Connections";
  public static final String LABEL_CODE_MODULE = "Code Modules";
  public static final String LABEL_WEB_EXTRACTION = "Web Extraction Scripts";
  public static final String LABEL_PACKAGE = "Packages";
  public static final String LABEL_PACKAGE_INV = "Package Inventories";
  public static final String LABEL_JOIN = "Join Specifications";
  public static final String LABEL_SOURCE_MAP = "Join Source View Schemas";
  public static final String LABEL_SOURCE_TRANSFORMATION = "Join Source Views";
  public static final String LABEL_DEFAULT = "Default Documents";
  public static final String LABEL_ALL = "All";

  // DJ Document Java classes
  private static final String CLASS_PROCESS = "DJProcessDocument";
  private static final String CLASS_DTS = "DTSFile";
  private static final String CLASS_XSLT_XML = "XSLTXMLFile";
  private static final String CLASS_XSLT_XSL = "XSLTXLSFile";
  private static final String CLASS_TRANSFORMATION = "DJTransformationDocument";
  private static final String CLASS_MAP = "DJMapDocument";
  private static final String CLASS_STRUCTURED_SCHEMA = "DJStructuredSchemaDocument";
  private static final String CLASS_DOCUMENT_SCHEMA = "DJDocumentSchemaDocument";
  private static final String CLASS_DOCUMENT_SCHEMA_CODE_SET = "DJDocumentSchemaCodeSetDocument";
  private static final String CLASS_DOCUMENT_SCHEMA_RULES = "DJDocumentSchemaRulesDocument";
  private static final String CLASS_EXTRACT_SCHEMA = "DJExtractSchemaDocument";
  private static final String CLASS_SOURCE_CONNECTION = "DJSourceConnectionDocument";
  private static final String CLASS_TARGET_CONNECTION = "DJTargetConnectionDocument";
  private static final String CLASS_CODE_MODULE = "DJCodeModuleDocument";
  private static final String CLASS_WEB_EXTRACTION = "DJWebExtractionDocument";
  private static final String CLASS_PACKAGE = "DJPackageDocument";
  private static final String CLASS_PACKAGE_INV = "DJPackageInventoryDocument";
  private static final String CLASS_JOIN = "DJJoinDocument";
  private static final String CLASS_SOURCE_MAP = "DJSourceMapDocument";
  private static final String CLASS_SOURCE_TRANSFORMATION = "DJSourceTransformationDocument";
  private static final String CLASS_DEFAULT = "DJDocument";

  // DJ Document extensions
  private static final String EXT_PROCESS = ".ip.xml";
  private static final String EXT_PROCESS_DTS = ".dts";
  /**
   * Its length also sets where getFileExt starts looking for the dot that comes before ".xml".
   */
  private static final String EXT_XSLT_XML = ".xml";
  private static final String EXT_XSLT_XSL = ".xsl";
  private static final String EXT_TRANSFORMATION = ".tf.xml";
  private static final String EXT_MAP = ".map.xml";
  private static final String EXT_STRUCTURED_SCHEMA = ".ss.xml";
  private static final String EXT_DOCUMENT_SCHEMA = ".ds.xml";
  private static final String EXT_DOCUMENT_SCHEMA_CODE_SET = ".dsc.xml";
  private static final String EXT_DOCUMENT_SCHEMA_RULES = ".dsr.xml";
  private static final String EXT_EXTRACT_SCHEMA = ".cxl";
  private static final String EXT_SOURCE_CONNECTION = ".sc.xml";
  private static final String EXT_TARGET_CONNECTION = ".tc.xml";
  private static final String EXT_CODE_MODULE = ".rifl";
  private static final String EXT_WEB_EXTRACTION = ".wisl";
  private static final String EXT_PACKAGE = ".djar";
  /**
   * Read from DJPackageInventoryDocument, like TYPE_PACKAGE_INV.
   */
  private static final String EXT_PACKAGE_INV = DJPackageInventoryDocument.extension;
  private static final String EXT_JOIN = ".join.xml";
  private static final String EXT_SOURCE_MAP = ".svf.xml";
  private static final String EXT_SOURCE_TRANSFORMATION = ".sv.xml";
  private static final String EXT_DEFAULT = ".dj.xml";

  /**
   * Hashtable does not allow null keys, so a lookup through any of these tables with a null
   * argument throws NullPointerException instead of returning null.
   */
  private static Hashtable labelToType = new Hashtable();
  /**
   * The inverse of labelToType; the two tables must stay in step so that a label and its type
   * convert in both directions.
   */
  private static Hashtable typeToLabel = new Hashtable();
  /**
   * Type to simple class name; getParentTypes walks its keys, so each entry must name a loadable
   * class in this package.
   */
  private static Hashtable typeToClass = new Hashtable();
  /**
   * Its values form the set of extensions that isValidFileExt accepts.
   */
  private static Hashtable typeToExt = new Hashtable();

  // NOTE: This array is based on labels (not types).
  private static String []docLabels = new String[] {
      LABEL_ALL,
      LABEL_PROCESS,
      LABEL_PROCESS_DTS,
      LABEL_XSLT_XML,
      LABEL_XSLT_XSL,
      LABEL_TRANSFORMATION,
      LABEL_MAP,
      LABEL_CODE_MODULE,
      LABEL_STRUCTURED_SCHEMA,
      LABEL_DOCUMENT_SCHEMA,
      LABEL_EXTRACT_SCHEMA,
      LABEL_JOIN,
      LABEL_SOURCE_TRANSFORMATION,
      LABEL_SOURCE_MAP,
      LABEL_PACKAGE_INV
    };

  /**
   * Runs once when the class is initialised. typeToClass and typeToExt have the same 21 keys, and
   * the two label tables add TYPE_ALL to these. A new type needs an entry in all four tables, plus
   * branches in getDJDocument and filterNames.
   */
  static
  {
    // Label to type; getDocumentTypeLabels hands out labels that callers turn back into types
    // here.
    labelToType.put(LABEL_PROCESS, TYPE_PROCESS);
    labelToType.put(LABEL_PROCESS_DTS, TYPE_PROCESS_DTS);
    labelToType.put(LABEL_XSLT_XML, TYPE_XSLT_XML);
    labelToType.put(LABEL_XSLT_XSL, TYPE_XSLT_XSL);
    labelToType.put(LABEL_TRANSFORMATION, TYPE_TRANSFORMATION);
    labelToType.put(LABEL_MAP, TYPE_MAP);
    labelToType.put(LABEL_STRUCTURED_SCHEMA, TYPE_STRUCTURED_SCHEMA);
    labelToType.put(LABEL_DOCUMENT_SCHEMA, TYPE_DOCUMENT_SCHEMA);
    labelToType.put(LABEL_DOCUMENT_SCHEMA_CODE_SET, TYPE_DOCUMENT_SCHEMA_CODE_SET);
    labelToType.put(LABEL_DOCUMENT_SCHEMA_RULES, TYPE_DOCUMENT_SCHEMA_RULES);
    labelToType.put(LABEL_EXTRACT_SCHEMA, TYPE_EXTRACT_SCHEMA);
    labelToType.put(LABEL_SOURCE_CONNECTION, TYPE_SOURCE_CONNECTION);
    labelToType.put(LABEL_TARGET_CONNECTION, TYPE_TARGET_CONNECTION);
    labelToType.put(LABEL_CODE_MODULE, TYPE_CODE_MODULE);
    labelToType.put(LABEL_WEB_EXTRACTION, TYPE_WEB_EXTRACTION);
    labelToType.put(LABEL_PACKAGE, TYPE_PACKAGE);
    labelToType.put(LABEL_PACKAGE_INV, TYPE_PACKAGE_INV);
    labelToType.put(LABEL_JOIN, TYPE_JOIN);
    labelToType.put(LABEL_SOURCE_MAP, TYPE_SOURCE_MAP);
    labelToType.put(LABEL_SOURCE_TRANSFORMATION, TYPE_SOURCE_TRANSFORMATION);
    labelToType.put(LABEL_DEFAULT, TYPE_DEFAULT);
    // TYPE_ALL gets a label pair so that the "All" entry at the head of docLabels converts back to
    // "*".
    labelToType.put(LABEL_ALL, TYPE_ALL);

    // Type to plural label, the mirror of the block above.
    typeToLabel.put(TYPE_PROCESS, LABEL_PROCESS);
    typeToLabel.put(TYPE_PROCESS_DTS, LABEL_PROCESS_DTS);
    typeToLabel.put(TYPE_XSLT_XML, LABEL_XSLT_XML);
    typeToLabel.put(TYPE_XSLT_XSL, LABEL_XSLT_XSL);
    typeToLabel.put(TYPE_TRANSFORMATION, LABEL_TRANSFORMATION);
    typeToLabel.put(TYPE_MAP, LABEL_MAP);
    typeToLabel.put(TYPE_STRUCTURED_SCHEMA, LABEL_STRUCTURED_SCHEMA);
    typeToLabel.put(TYPE_DOCUMENT_SCHEMA, LABEL_DOCUMENT_SCHEMA);
    typeToLabel.put(TYPE_DOCUMENT_SCHEMA_CODE_SET, LABEL_DOCUMENT_SCHEMA_CODE_SET);
    typeToLabel.put(TYPE_DOCUMENT_SCHEMA_RULES, LABEL_DOCUMENT_SCHEMA_RULES);
    typeToLabel.put(TYPE_EXTRACT_SCHEMA, LABEL_EXTRACT_SCHEMA);
    typeToLabel.put(TYPE_SOURCE_CONNECTION, LABEL_SOURCE_CONNECTION);
    typeToLabel.put(TYPE_TARGET_CONNECTION, LABEL_TARGET_CONNECTION);
    typeToLabel.put(TYPE_CODE_MODULE, LABEL_CODE_MODULE);
    typeToLabel.put(TYPE_WEB_EXTRACTION, LABEL_WEB_EXTRACTION);
    typeToLabel.put(TYPE_PACKAGE, LABEL_PACKAGE);
    typeToLabel.put(TYPE_PACKAGE_INV, LABEL_PACKAGE_INV);
    typeToLabel.put(TYPE_JOIN, LABEL_JOIN);
    typeToLabel.put(TYPE_SOURCE_MAP, LABEL_SOURCE_MAP);
    typeToLabel.put(TYPE_SOURCE_TRANSFORMATION, LABEL_SOURCE_TRANSFORMATION);
    typeToLabel.put(TYPE_DEFAULT, LABEL_DEFAULT);
    typeToLabel.put(TYPE_ALL, LABEL_ALL);

    // Type to simple class name, read only by getParentTypes.
    typeToClass.put(TYPE_PROCESS, CLASS_PROCESS);
    typeToClass.put(TYPE_PROCESS_DTS, CLASS_DTS);
    typeToClass.put(TYPE_XSLT_XML, CLASS_XSLT_XML);
    typeToClass.put(TYPE_XSLT_XSL, CLASS_XSLT_XSL);
    typeToClass.put(TYPE_TRANSFORMATION, CLASS_TRANSFORMATION);
    typeToClass.put(TYPE_MAP, CLASS_MAP);
    typeToClass.put(TYPE_STRUCTURED_SCHEMA, CLASS_STRUCTURED_SCHEMA);
    typeToClass.put(TYPE_DOCUMENT_SCHEMA, CLASS_DOCUMENT_SCHEMA);
    typeToClass.put(TYPE_DOCUMENT_SCHEMA_CODE_SET, CLASS_DOCUMENT_SCHEMA_CODE_SET);
    typeToClass.put(TYPE_DOCUMENT_SCHEMA_RULES, CLASS_DOCUMENT_SCHEMA_RULES);
    typeToClass.put(TYPE_EXTRACT_SCHEMA, CLASS_EXTRACT_SCHEMA);
    typeToClass.put(TYPE_SOURCE_CONNECTION, CLASS_SOURCE_CONNECTION);
    typeToClass.put(TYPE_TARGET_CONNECTION, CLASS_TARGET_CONNECTION);
    typeToClass.put(TYPE_CODE_MODULE, CLASS_CODE_MODULE);
    typeToClass.put(TYPE_WEB_EXTRACTION, CLASS_WEB_EXTRACTION);
    typeToClass.put(TYPE_PACKAGE, CLASS_PACKAGE);
    typeToClass.put(TYPE_PACKAGE_INV, CLASS_PACKAGE_INV);
    typeToClass.put(TYPE_JOIN, CLASS_JOIN);
    typeToClass.put(TYPE_SOURCE_MAP, CLASS_SOURCE_MAP);
    typeToClass.put(TYPE_SOURCE_TRANSFORMATION, CLASS_SOURCE_TRANSFORMATION);
    typeToClass.put(TYPE_DEFAULT, CLASS_DEFAULT);

    // Type to extension, read by typeToExtension and isValidFileExt.
    typeToExt.put(TYPE_PROCESS, EXT_PROCESS);
    typeToExt.put(TYPE_PROCESS_DTS, EXT_PROCESS_DTS);
    typeToExt.put(TYPE_XSLT_XML, EXT_XSLT_XML);
    typeToExt.put(TYPE_XSLT_XSL, EXT_XSLT_XSL);
    typeToExt.put(TYPE_TRANSFORMATION, EXT_TRANSFORMATION);
    typeToExt.put(TYPE_MAP, EXT_MAP);
    typeToExt.put(TYPE_STRUCTURED_SCHEMA, EXT_STRUCTURED_SCHEMA);
    typeToExt.put(TYPE_DOCUMENT_SCHEMA, EXT_DOCUMENT_SCHEMA);
    typeToExt.put(TYPE_DOCUMENT_SCHEMA_CODE_SET, EXT_DOCUMENT_SCHEMA_CODE_SET);
    typeToExt.put(TYPE_DOCUMENT_SCHEMA_RULES, EXT_DOCUMENT_SCHEMA_RULES);
    typeToExt.put(TYPE_EXTRACT_SCHEMA, EXT_EXTRACT_SCHEMA);
    typeToExt.put(TYPE_SOURCE_CONNECTION, EXT_SOURCE_CONNECTION);
    typeToExt.put(TYPE_TARGET_CONNECTION, EXT_TARGET_CONNECTION);
    typeToExt.put(TYPE_CODE_MODULE, EXT_CODE_MODULE);
    typeToExt.put(TYPE_WEB_EXTRACTION, EXT_WEB_EXTRACTION);
    typeToExt.put(TYPE_PACKAGE, EXT_PACKAGE);
    typeToExt.put(TYPE_PACKAGE_INV, EXT_PACKAGE_INV);
    typeToExt.put(TYPE_JOIN, EXT_JOIN);
    typeToExt.put(TYPE_SOURCE_MAP, EXT_SOURCE_MAP);
    typeToExt.put(TYPE_SOURCE_TRANSFORMATION, EXT_SOURCE_TRANSFORMATION);
    typeToExt.put(TYPE_DEFAULT, EXT_DEFAULT);
  }

  /**
   * Returns null for a label that is not in the table, such as one spelled with different case.
   */
  public static String labelToType(String label)
  {
    return (String) labelToType.get(label);
  }

  /**
   * Returns null for an unknown type, including TYPE_CONNECTION.
   */
  public static String typeToLabel(String type)
  {
    return (String) typeToLabel.get(type);
  }

  /**
   * Returns null for TYPE_ALL and TYPE_CONNECTION, because neither has an extension entry.
   */
  public static String typeToExtension(String type)
  {
    return (String) typeToExt.get(type);
  }

  /**
   * Returns the DJDocument subclass for doc, or null when no type can be settled. doc is
   * dereferenced outside any guard, so it must not be null. A null or "*" docType is resolved to a
   * concrete type first, and the method then calls itself once with that type.
   */
  public static DJDocument getDJDocument(String docType,
                                         DJCollection parentCol,
                                         IDocument doc)
  {
    // Starting with an empty name lets the suffix tests below run even when the name cannot be
    // read.
    String docName = "";
    try
    {
      // If getName throws, docName stays empty, so no suffix test below matches it.
      docName = doc.getName();
      // Converting a null name to "" means the later toLowerCase calls cannot throw.
      if (docName == null)
        docName = "";

      // Inside the same try block as getName, so a failed name lookup also skips this trace line.
      Debug.println("GETDOC", "getDJDocument(" + docType + " "
                    + parentCol.getUriPath() + " " + docName);
    }
    catch (RepositoryException e)
    {
      // Ignored
    }

    // Detection branch. For example, a non-XML document named "Load.RIFL" is lower-cased to
    // "load.rifl", matches EXT_CODE_MODULE, and the nested call builds a DJCodeModuleDocument. A
    // non-XML name that matches none of the five suffixes gives null.
    if (docType == null || docType.equals(TYPE_ALL))
    {
      // If this is a .xml file then we need to retrieve the
      // document to determine what type of document
      // this file is. If it is not .xml then we can simply
      // key off of the extension.
      if (doc.isXmlDocument())
      {
        // Get the document type and descend to the document root element
        try
        {
          // The content may come back as a whole Document or as an element, so the node type is
          // checked before the name is read.
          Node node = ((IXmlDocument)doc).getContentAsDOM();

          short type = node.getNodeType();

          // We are at the DOCUMENT level of DOM, so descend to get the
          // content.
          if (type == Node.DOCUMENT_NODE)
          {
            // Step down from the Document to its root element, because the element's name is what
            // picks the type.
            node = ((Document)node).getDocumentElement();
            type = node.getNodeType();
          }

          // A root that is not an element gives no name to match, so the document is treated as
          // unknown.
          if (type != Node.ELEMENT_NODE)
            return null;

          // Return a doc type based on first node
          String nodeName = node.getNodeName();

          // Document schemas are of the form "xsd:schema"
          if ((nodeName.equals("schema") || nodeName.endsWith(":schema"))
              && docName.toLowerCase().endsWith(EXT_DOCUMENT_SCHEMA))
            return getDJDocument(TYPE_DOCUMENT_SCHEMA, parentCol, doc);

          // Only a "Map" root with an ".svf.xml" name is a source map; any other "Map" root
          // reaches the TYPE_MAP branch through the general call below.
          if (nodeName.equals("Map") &&
              docName.toLowerCase().endsWith(EXT_SOURCE_MAP))
          {
            return getDJDocument(TYPE_SOURCE_MAP, parentCol, doc);
          }

          // A "Transformation" root counts as a source view only when the name ends in ".sv.xml".
          if (nodeName.equals("Transformation") &&
              docName.toLowerCase().endsWith(EXT_SOURCE_TRANSFORMATION))
          {
            return getDJDocument(TYPE_SOURCE_TRANSFORMATION, parentCol, doc);
          }

          // The root element name is used as the type itself. "*" is not a legal element name, so
          // the nested call goes straight to construction. Example: root "xsd:schema" in
          // "orders.xml" fails the ".ds.xml" test, matches no constant, ends in ".xml" and becomes
          // a DJXMLDocument.
          return getDJDocument(nodeName, parentCol, doc);
        }
        catch (RepositoryException e)
        {
          // A content read failure is logged under COR0202 with the collection path and name, and
          // null is returned instead of throwing.
          String errMsg = "Unable to retrieve content of document " +
                          parentCol.getUriPath() + "/" + docName + "\n" +
                          e.getMessage();
          Logger.logError("COR0202", errMsg);
          return null;
        }
      }
      else
      {
        // These are the non .xml documents of DJ - all others are XML
        if (docName.toLowerCase().endsWith(EXT_CODE_MODULE))
          return getDJDocument(TYPE_CODE_MODULE, parentCol, doc);
        else if (docName.toLowerCase().endsWith(EXT_EXTRACT_SCHEMA))
          return getDJDocument(TYPE_EXTRACT_SCHEMA, parentCol, doc);
        else if (docName.toLowerCase().endsWith(EXT_WEB_EXTRACTION))
          return getDJDocument(TYPE_WEB_EXTRACTION, parentCol, doc);
        else if (docName.toLowerCase().endsWith(EXT_PROCESS_DTS))
          return getDJDocument(TYPE_PROCESS_DTS, parentCol, doc);
        else if (docName.toLowerCase().endsWith(EXT_XSLT_XSL))
          return getDJDocument(TYPE_XSLT_XSL, parentCol, doc);
        else
          return null;
      }
    }

    // Comparisons are exact and case-sensitive, so a type must match a constant character for
    // character to reach its class.
    if (docType.equals(TYPE_PROCESS))
      return new DJProcessDocument(docType, parentCol, doc);
    else if (docType.equals(TYPE_TRANSFORMATION))
    {
      // An explicit "Transformation" type can still become a source view. For example,
      // "Orders.SV.xml" lower-cases to "orders.sv.xml" and takes this branch.
      if (docName != null && docName.toLowerCase().endsWith(EXT_SOURCE_TRANSFORMATION))
      {
        // The object is built with the docType that was passed in, here "Transformation", not
        // TYPE_SOURCE_TRANSFORMATION.
        return new DJSourceTransformationDocument(docType, parentCol, doc);
      }
      else
      {
        return new DJTransformationDocument(docType, parentCol, doc);
      }
    }
    else if (docType.equals(TYPE_MAP))
    {
      if (docName != null && docName.toLowerCase().endsWith(EXT_SOURCE_MAP))
      {
        // As with transformations, a ".svf.xml" name turns a "Map" type into the source map class
        // while keeping the given docType.
        return new DJSourceMapDocument(docType, parentCol, doc);
      }
      else
      {
        return new DJMapDocument(docType, parentCol, doc);
      }
    }
    else if (docType.equals(TYPE_STRUCTURED_SCHEMA))
      return new DJStructuredSchemaDocument(docType, parentCol, doc);
    else if (docType.equals(TYPE_DOCUMENT_SCHEMA))
      return new DJDocumentSchemaDocument(docType, parentCol, doc);
    else if (docType.equals(TYPE_DOCUMENT_SCHEMA_CODE_SET))
      return new DJDocumentSchemaCodeSetDocument(docType, parentCol, doc);
    else if (docType.equals(TYPE_DOCUMENT_SCHEMA_RULES))
      return new DJDocumentSchemaRulesDocument(docType, parentCol, doc);
    else if (docType.equals(TYPE_EXTRACT_SCHEMA))
      return new DJExtractSchemaDocument(docType, parentCol, doc);
    else if (docType.equals(TYPE_SOURCE_CONNECTION))
      return new DJSourceConnectionDocument(docType, parentCol, doc);
    else if (docType.equals(TYPE_TARGET_CONNECTION))
      return new DJTargetConnectionDocument(docType, parentCol, doc);
    else if (docType.equals(TYPE_CODE_MODULE))
      return new DJCodeModuleDocument(docType, parentCol, doc);
    else if (docType.equals(TYPE_WEB_EXTRACTION))
      return new DJWebExtractionDocument(docType, parentCol, doc);
    else if (docType.equals(TYPE_PACKAGE))
      return new DJPackageDocument(docType, parentCol, doc);
    else if (docType.equals(TYPE_PACKAGE_INV))
      return new DJPackageInventoryDocument(docType, parentCol, doc);
    else if (docType.equals(TYPE_JOIN))
      return new DJJoinDocument(docType, parentCol, doc);
    else if (docType.equals(TYPE_SOURCE_MAP))
      return new DJSourceMapDocument(docType, parentCol, doc);
    else if (docType.equals(TYPE_SOURCE_TRANSFORMATION))
      return new DJSourceTransformationDocument(docType, parentCol, doc);
    else if (docType.equals(TYPE_DEFAULT))
      return new DJDocument(docType, parentCol, doc);
    else if (docType.equals(TYPE_PROCESS_DTS))
      return new DJDTSDocument(docType, parentCol, doc);
    else
    {
      // Return specified document type for all remaining doc types
      // except XSLT stylesheets
      if (docName.toLowerCase().endsWith(".xml"))
      {
        // Any type without its own branch whose name ends in ".xml", in any case, lands here; this
        // includes TYPE_XSLT_XML and also TYPE_XSLT_XSL when the stylesheet's name ends in ".xml".
        return new DJXMLDocument(docType, parentCol, doc);
      }
      else if (docType.equals(TYPE_XSLT_XSL))
      {
        // Reached only for a stylesheet whose name does not end in ".xml", such as "style.xsl".
        return new DJXSLDocument(docType, parentCol, doc);
      }
      else
      {
        // Unknown document type
        return null;
      }
    }

  }

  // Filters list of names returning those that match specified doc type
  public static String []filterNames(String []names, String docType)
  {
    // A type with no branch below, such as TYPE_ALL, TYPE_DEFAULT or the XSLT types, gets the
    // caller's own array back unfiltered. A null docType throws NullPointerException.
    String []filteredNames = names;

    String []names1 = null;
    String []names2 = null;
    String []names3 = null;
    if (docType.equals(TYPE_PROCESS))
      filteredNames = matchNames(names, EXT_PROCESS);
    else if (docType.equals(TYPE_TRANSFORMATION))
      filteredNames = matchNames(names, EXT_TRANSFORMATION);
    else if (docType.equals(TYPE_MAP))
      filteredNames = matchNames(names, EXT_MAP);
    else if (docType.equals(TYPE_STRUCTURED_SCHEMA))
      filteredNames = matchNames(names, EXT_STRUCTURED_SCHEMA);
    else if (docType.equals(TYPE_DOCUMENT_SCHEMA))
    {
      // The three suffixes cannot match the same name, so no name is repeated. Example:
      // {"a.ds.xml","b.dsr.xml","c.map.xml"} gives {"a.ds.xml"}, {} and {"b.dsr.xml"}, which join
      // to {"a.ds.xml","b.dsr.xml"}.
      names1 = matchNames(names, EXT_DOCUMENT_SCHEMA);
      names2 = matchNames(names, EXT_DOCUMENT_SCHEMA_CODE_SET);
      names3 = matchNames(names, EXT_DOCUMENT_SCHEMA_RULES);
      // The result array is sized to exactly the three match counts, then filled in schema, code
      // set, rules order.
      filteredNames = new String[names1.length +
                                 names2.length +
                                 names3.length];
      System.arraycopy(names1, 0, filteredNames, 0, names1.length);
      System.arraycopy(names2, 0, filteredNames, names1.length, names2.length);
      System.arraycopy(names3, 0, filteredNames, names1.length + names2.length, names3.length);
    }
    else if (docType.equals(TYPE_EXTRACT_SCHEMA))
      filteredNames = matchNames(names, EXT_EXTRACT_SCHEMA);
    else if (docType.equals(TYPE_CONNECTION))
    {
      // Source connection names come first in the result, then target connection names, each group
      // in input order.
      names1 = matchNames(names, EXT_SOURCE_CONNECTION);
      names2 = matchNames(names, EXT_TARGET_CONNECTION);
      filteredNames = new String[names1.length + names2.length];
      System.arraycopy(names1, 0, filteredNames, 0, names1.length);
      System.arraycopy(names2, 0, filteredNames, names1.length, names2.length);
    }
    else if (docType.equals(TYPE_CODE_MODULE))
      filteredNames = matchNames(names, EXT_CODE_MODULE);
    else if (docType.equals(TYPE_WEB_EXTRACTION))
      filteredNames = matchNames(names, EXT_WEB_EXTRACTION);
    else if (docType.equals(TYPE_PACKAGE))
      filteredNames = matchNames(names, EXT_PACKAGE);
    else if (docType.equals(TYPE_PACKAGE_INV))
      filteredNames = matchNames(names, EXT_PACKAGE_INV);
    else if (docType.equals(TYPE_JOIN))
      filteredNames = matchNames(names, EXT_JOIN);
    else if (docType.equals(TYPE_SOURCE_MAP))
      filteredNames = matchNames(names, EXT_SOURCE_MAP);
    else if (docType.equals(TYPE_SOURCE_TRANSFORMATION))
      filteredNames = matchNames(names, EXT_SOURCE_TRANSFORMATION);
    else if (docType.equals(TYPE_PROCESS_DTS))
      filteredNames = matchNames(names, EXT_PROCESS_DTS);

    // Either a new filtered array or, for unhandled types, the same array that was passed in.
    return filteredNames;
  }

  /**
   * Returns every registered type whose class lists docType among its child document types. The
   * order follows Hashtable key iteration, so it is not fixed. The result is an empty array when
   * nothing matches.
   */
  public static String []getParentTypes(String docType)
  {
    Vector v = new Vector();
    String []children = null;

    // This method searches all DJ supported classes to determine
    // some subset of them which contain the specified docType in
    // their list of child document types. This is based on the Java
    // class mapped to each type.

    // All classes need the full package name
    String pkgName = "com.privovia.repository.core";

    // Only types with a class entry are checked, so TYPE_ALL and TYPE_CONNECTION are never
    // returned.
    Iterator it = typeToClass.keySet().iterator();
    while (it.hasNext())
    {
      String key = (String)it.next();
      String className = (String)typeToClass.get(key);
      try
      {
        // Loads the class by its simple name inside this package.
        Class cl = Class.forName(pkgName + "." + className);
        // A null parameter list means a method with no arguments.
        Method m = cl.getMethod("getChildDocumentTypes", null);
        // Invoking on null requires getChildDocumentTypes to be static. A missing class or method,
        // or a null result, raises an exception that is caught below.
        children = (String [])m.invoke(null, null);

        // Compare the child list against the doc type we are looking for
        for (int i=0; i<children.length; i++)
        {
          // Exact, case-sensitive match; the break adds each parent type at most once.
          if (children[i].equals(docType))
          {
            v.add(key);
            break;
          }
        }
      }
      catch (Exception e)
      {
        // A failure for one class is logged under COR0201 and only that type is skipped; the loop
        // goes on with the rest.
        String errMsg = "getParentTypes(): " + e.getMessage();
        Logger.logError("COR0201", errMsg);
      }
    }
    return (String [])v.toArray(new String[0]);
  }

  /**
   * Returns the names that end in fileType, keeping their original case and input order. The
   * comparison ignores case only on the name side, so fileType must already be lower case. A null
   * element throws NullPointerException.
   */
  private static String []matchNames(String []nameList, String fileType)
  {
    Vector v = new Vector();

    for (int i=0; i<nameList.length; i++)
    {
      if (nameList[i].toLowerCase().endsWith(fileType))
        v.add(nameList[i]);
    }
    return (String []) v.toArray(new String[0]);
  }

  /**
   * Example: "Orders.Map.XML" gives ".map.xml", which is a value in typeToExt, so the result is
   * true; "notes.txt" gives ".txt", which is absent, so the result is false.
   */
  public static boolean isValidFileExt(String fn)
  {
    if (typeToExt.containsValue(getFileExt(fn)))
      return true;
    else
      return false;
  }

  /**
   * Returns the lower-cased extension, or "" when there is no dot to use.
   */
  public static String getFileExt(String fn)
  {
    String ft = "";

    // Lowering the name here makes the result comparable with the lower-case extension constants.
    String fl = fn.toLowerCase();

    // Locate the extension index in the filename
    int i;
    // Treat all XML files as a special case since they have
    // two extension elements, i.e., FILE.map.xml so find the
    // "." before the .xml. All other XML files (.xml) will
    // work just fine with the process below.
    if (Path.isXmlFile(fl) && ((i = fl.lastIndexOf(".", fl.length() -
                                                   EXT_XSLT_XML.length() -
                                                   1)) >= 0))
      ft = fl.substring(i);
    // For non-XML files just find the single extension
    else if ((i = fl.lastIndexOf(".", fl.length() - 2)) >= 0)
      ft = fl.substring(i);

    // Trace for an XML name: "orders.map.xml" (length 14) is searched back from index 9 and finds
    // the dot at 6, giving ".map.xml". For "data.xml" the search from 3 finds no dot, so the
    // second test searches from 6, finds 4 and gives ".xml". For "load.rifl" that second test
    // gives ".rifl". Starting at length minus 2 skips a trailing dot, so "name." gives "".
    return ft;
  }

  public static String stripFileType(String fn)
  {
    // Removes as many characters as the extension has, so the stem keeps its case:
    // "Orders.Map.xml" loses 8 characters and becomes "Orders". A name with no extension comes
    // back whole.
    return fn.substring(0, fn.length() - getFileExt(fn).length());
  }

  public static String []getDocumentTypeLabels()
  {
    // Returns the static array itself, not a copy. It starts with LABEL_ALL and leaves out several
    // labels, among them code sets, rules, connections, web extraction, packages and default.
    return(docLabels);
  }

  public static boolean isTextDocumentType(String docType)
  {
    // True only for these three types; any other type, including DTS files and XSLT stylesheets,
    // counts as non-text. A null type throws NullPointerException.
    if (docType.equals(TYPE_CODE_MODULE) ||
        docType.equals(TYPE_EXTRACT_SCHEMA) ||
        docType.equals(TYPE_WEB_EXTRACTION))
      return true;
    else
      return false;
  }

  public static boolean isTextDocument(String filename)
  {
    // Filename version of isTextDocumentType: "Load.RIFL" gives ".rifl", so the result is true.
    String fx = getFileExt(filename);
    if (fx.equals(EXT_CODE_MODULE) ||
        fx.equals(EXT_EXTRACT_SCHEMA) ||
        fx.equals(EXT_WEB_EXTRACTION))
      return true;
    else
      return false;
  }

  public static boolean isXmlDocument(String filename)
  {
    // True for any registered extension other than the three text ones. "Orders.map.xml" and
    // "Package.djar" both qualify, while "Load.rifl" and "notes.txt" do not.
    if (isValidFileExt(filename) && !isTextDocument(filename))
      return true;
    else
      return false;
  }
}
