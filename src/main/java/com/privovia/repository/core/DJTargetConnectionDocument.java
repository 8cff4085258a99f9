/*
 * Declares the target connection document kind, reporting type "TargetConnection" and extension
 * ".tc.xml"; both constructors pass their arguments straight to DJDocument, and everything else is
 * inherited.
 */
package com.privovia.repository.core;

import com.privovia.repository.IDocument;

public class DJTargetConnectionDocument extends DJDocument {

   public static final String extension = ".tc.xml";
   public static final String type = "TargetConnection";

   public DJTargetConnectionDocument(String docType, DJCollection parent) {
    super(docType, parent);
   }

   public DJTargetConnectionDocument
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
