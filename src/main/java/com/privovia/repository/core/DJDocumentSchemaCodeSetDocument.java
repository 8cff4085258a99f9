package com.privovia.repository.core;

import com.privovia.repository.IDocument;

public class DJDocumentSchemaCodeSetDocument extends DJDocument
{
  /**
   * This must match the factory's code-set extension. The factory lists these files under the
   * document schema filter by this suffix.
   */
  public static final String extension = ".dsc.xml";
  public static final String type = DJDocumentFactory.TYPE_DOCUMENT_SCHEMA_CODE_SET;
  /**
   * Code sets use the DocumentSchemaReport name and have no report name of their own.
   */
  private static final String REPORT_NAME = "DocumentSchemaReport";

  // Constructors

  public DJDocumentSchemaCodeSetDocument(String docType,
                                         DJCollection parentCol)
  {
    super(docType, parentCol);
  }

  public DJDocumentSchemaCodeSetDocument(String docType,
                                         DJCollection parentCol,
                                         IDocument d)
  {
    super(docType, parentCol, d);
  }

  // Derived classes must return the proper document type (set in a parent class)
  @Override
  public String getType()
  {
    return type;
  }

  // Derived classes must return the proper document extension
  @Override
  public String getExtension()
  {
    return extension;
  }

  // Derived classes may return a different report name than the parent type
  @Override
  public String getReportName()
  {
    return REPORT_NAME;
  }
}
