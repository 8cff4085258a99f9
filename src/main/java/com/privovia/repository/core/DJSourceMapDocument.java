package com.privovia.repository.core;

import com.privovia.repository.IDocument;

import java.util.Vector;

public class DJSourceMapDocument extends DJMapDocument {

   public static final String extension = ".svf.xml";
   public static final String type = "SourceViewSchema";

   private static final String REPORT_NAME = "MapReport";

   //Class constructor
   public DJSourceMapDocument(String docType, DJCollection parent) {
    super(docType, parent);
   }

   public DJSourceMapDocument
     (String docType, DJCollection parent, IDocument doc) {
    super(docType, parent, doc);
   }

  /**
   * Returns the direct child document URI paths.
   *
   * @return  an array of URI paths as strings
   */
  public String[] getChildDocumentPaths() {

    // Without a loaded DOM there are no schema references.
    if (doc == null)
      return new String[0];

    Vector refs = new Vector();
    refs.addAll(getSchemaReferencePaths());

    return (String[]) refs.toArray(new String[0]);
  }
  /**
   * Returns corequisite Documents (the matching STF schema document)
   *
   */
  public DJContentList getCorequisiteDocuments
            ( DJCollection col ) {

    //Find the corresponding STF style schema document by name
    //and add it to the list
    DJContentList cl = new DJContentList();

    String pathName = this.getPathName();
    String stfPathName = null;
    // The last "smap" becomes "stf": "a/x_smap.svf.xml" maps to "a/x_stf.svf.xml". If the name has
    // no "smap" after position 0, the lookup gets null.
    int i = pathName.lastIndexOf("smap");
    if (i> 0){
       stfPathName = pathName.substring(0,i) + "stf" + pathName.substring(i+4);
    }

    DJDocument d = col.getDJDocument(stfPathName, true) ;
    // When no matching STF document is found, the list is returned empty.
    if (d != null) {
      Debug.println("CHILD", getUriPath() + " coreq: " + d.getUriPath());
      cl.add(d);
    }

    return cl;
  }

   public static String[] getChildDocumentTypes() {
  	return new String[]{"Schema"};
  }

  public String getType() {
    return type;
  }

  public String getExtension() {
    return extension;
  }

  public String getReportName() {
    return REPORT_NAME;
  }

}
