/*
 * Declares the source view transformation document kind ("SourceView", ".sv.xml"). Its references
 * combine map references with source option references, and its corequisites are the documents it
 * references plus their own direct children.
 */
package com.privovia.repository.core;

import com.privovia.repository.IDocument;

import java.util.Vector;

public class DJSourceTransformationDocument extends DJTransformationDocument {

   public static final String extension = ".sv.xml";
   public static final String type = "SourceView";

   private static final String REPORT_NAME = "TransformationReport";

   //Class constructor
   public DJSourceTransformationDocument(String docType, DJCollection parent) {
    super(docType, parent);
   }

   public DJSourceTransformationDocument
     (String docType, DJCollection parent, IDocument doc) {
    super(docType, parent, doc);
   }

  /**
   * Builds on the Vector from getMapReferencePaths, appends the option references from
   * TransformationSourceOptions to it, and returns that same Vector.
   */
  protected Vector getTransformationReferencePaths() {

    Vector refs = getMapReferencePaths();
    refs.addAll(getOptionReferencePaths("TransformationSourceOptions"));
    return refs;
  }

	public static String[] getChildDocumentTypes() {
  	return new String[]{"SourceViewSchema","ExtractSchema","DocumentSchema"};
  }

	/**
	 * Each child path that col can resolve is added and is followed at once by its direct children
	 * under this document's status; paths col cannot resolve are skipped.
	 */
	public DJContentList getCorequisiteDocuments( DJCollection col ) {

    DJContentList cl = new DJContentList();

    String[] supFils = getChildDocumentPaths();

    for (int i=0; i<supFils.length; i++) {
      DJDocument d = col.getDJDocument(supFils[i], true) ;
      if (d != null) {
        Debug.println("CHILD", getUriPath() + " coreq: " + d.getUriPath());
        cl.add(d);
        cl.append(d.getChildDocuments(col, false, this.status));
      }
    }

    return cl;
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
