package com.privovia.repository.core;

import com.privovia.repository.IDocument;

/**
 * This class handles data junction Extract Schema documents.
 * An extract schema document is a text document.
 */

public class DJExtractSchemaDocument extends DJTextDocument 
{
    /**
     * Text-based document picked by this suffix. Content handling comes from DJTextDocument, not a
     * DOM.
     */
    public static final String extension = ".cxl";
    public static final String type = "ExtractSchema";

    /** Creates a ExtractSchema document using a null DOM*/
    public DJExtractSchemaDocument(String docType, DJCollection parentCol)
	{
        super(docType, parentCol);
	}

    /** constructor consumes a ExtractSchema IDocument */
    public DJExtractSchemaDocument(String docType, DJCollection parentCol,
                                    IDocument d)
	{
        super(docType, parentCol, d);
	}

    /** returns document type */
	public String getType() { return type; }

    /** returns document file extension */
	public String getExtension() { return extension; }

}
