package com.privovia.repository.core;

import com.privovia.repository.IDocument;

/**
 * This class handles data junction Package documents.
 * Package documents are read-only.
 * 
 */

public class DJPackageDocument extends DJDocument 
{
    public static final String extension = ".djar";
    public static final String type = "Package";

    /** Creates a Package document using a null DOM*/
    public DJPackageDocument(String docType, DJCollection parentCol)
	{
        super(docType, parentCol);
		// Set after the base constructor in both constructors, so every Package instance ends up
		// read-only.
		readOnly = true;
	}

    /** constructor consumes a Package IDocument */
    public DJPackageDocument(String docType, DJCollection parentCol,
							 IDocument d)
	{
        super(docType, parentCol, d);
		readOnly = true;
	}

    /** returns document type */
	public String getType() { return type; }

    /** returns document file extension */
	public String getExtension() { return extension; }

}
