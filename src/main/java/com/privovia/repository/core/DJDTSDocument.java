package com.privovia.repository.core;

import com.privovia.repository.IDocument;

/**
 * PrivoVia DTS document.
 */
public class DJDTSDocument extends DJTextDocument {

    public static final String extension = ".dts";
    /**
     * Compared with equals by filterByDocumentType, so callers must pass "DTS File" exactly,
     * including the space.
     */
    public static final String type = "DTS File";

    DJDTSDocument(String docType, DJCollection parentCol) {
        super(docType, parentCol);
    }

    DJDTSDocument(String docType, DJCollection parentCol, IDocument doc) {
        super(docType, parentCol, doc);
    }

    /**
     * Return the extension for DTS documents.
     */
    @Override
    public String getExtension() { return extension; }

    /**
     * Return the type for DTS documents.
     */
    @Override
    public String getType() { return type; }
}
