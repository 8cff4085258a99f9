package com.privovia.repository.core;

import com.privovia.repository.IDocument;

/**
 * Structured schema document type. Only its type name and the ".ss.xml" extension are defined
 * here.
 */
public class DJStructuredSchemaDocument extends DJDocument {

   public static final String extension = ".ss.xml";
   public static final String type = "Schema";

   public DJStructuredSchemaDocument(String path, DJCollection parent) {
    super(path, parent);
   }

   public DJStructuredSchemaDocument
     (String path, DJCollection parent, IDocument doc) {
    super(path, parent, doc);
   }

  public String getType() {
    return type;
  }

  public String getExtension() {
    return extension;
  }


}
