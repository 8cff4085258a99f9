/*
 * Declares the source connection document kind, reporting type "SourceConnection" and extension
 * ".sc.xml"; both constructors pass their arguments straight to DJDocument, and everything else is
 * inherited.
 */
package com.privovia.repository.core;

import com.privovia.repository.IDocument;

public class DJSourceConnectionDocument extends DJDocument {

   public static final String extension = ".sc.xml";
   public static final String type = "SourceConnection";

   public DJSourceConnectionDocument(String docType, DJCollection parent) {
    super(docType, parent);
   }

   public DJSourceConnectionDocument
     (String docType, DJCollection parent, IDocument doc) {
    super(docType, parent, doc);
   }

  public String getType() {
    return type;
  }

  public String getExtension() {
    return extension;
  }


}
