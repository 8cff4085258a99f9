/*
 * Keeps an XSLT stylesheet as a plain text document. It inherits DJTextDocument's content, search,
 * export and update, and supplies only its type name and the ".xsl" extension.
 */
package com.privovia.repository.core;

import com.privovia.repository.IDocument;

/**
 * DJXSLDocument represents an XSLT Style Sheet instance.
 * 
 */ 
public class DJXSLDocument extends DJTextDocument
{ 
	public static final String extension = ".xsl";
	public static final String type = "XSLT Stylesheet";

	//constructors
	DJXSLDocument(String docType, DJCollection parentCol)
	{
		super(docType, parentCol );
	}

	DJXSLDocument(String docType, DJCollection parentCol, IDocument doc)
	{
		super(docType, parentCol, doc);
	}


	public String getType()
	{
		return type;
	}


	public String getExtension() 
	{
		return extension;	
	}
}
