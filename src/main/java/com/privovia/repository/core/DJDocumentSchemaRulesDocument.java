package com.privovia.repository.core;

import com.privovia.repository.IDocument;

/**
 * This class handles data junction DocumentSchemaRules documents.
 * A DocumentSchemaRules document is an XML document.
 */

public class DJDocumentSchemaRulesDocument extends DJDocument 
{
    /**
     * Files with this suffix are opened as this type. It differs from ".ds.xml" only by the "r".
     */
    public static final String extension = ".dsr.xml";
    public static final String type = "DocumentSchemaRules";
    /**
     * Shares its report name with DocumentSchema documents, so both use the same report.
     */
    private final static String REPORT_NAME = "DocumentSchemaReport";

    /**
     * Creates a DocumentSchemaRules document using a null DOM*/
    public DJDocumentSchemaRulesDocument(String docType, DJCollection parentCol)
    {
        super(docType, parentCol);
    }

    /** constructor consumes a DocumentSchemaRules IDocument */
    public DJDocumentSchemaRulesDocument(String docType, DJCollection parentCol,
                                    IDocument d)
    {
        super(docType, parentCol, d);
    }

    /** returns document type */
	public String getType() { return type; }

    /** returns document file extension */
	public String getExtension() { return extension; }

    /** returns document report name */
    public String getReportName()
	{ return REPORT_NAME;
	}
}
