/*
 * Declares the structured schema document kind, reporting type "Schema" and extension ".ss.xml";
 * both constructors pass their arguments straight to DJDocument, and everything else is inherited.
 */
package com.privovia.repository.core;

import com.privovia.repository.IDocument;

public class DJStructuredSchemaDocument extends DJDocument {

   public static final String extension = ".ss.xml";
   public static final String type = "Schema";

   public DJStructuredSchemaDocument(String docType, DJCollection parent) {
    super(docType, parent);
   }

   public DJStructuredSchemaDocument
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
