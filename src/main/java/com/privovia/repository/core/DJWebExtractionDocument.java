/*
 * Treats a web extraction document as a plain text document. It takes content, search, export and
 * update from DJTextDocument and adds only its own type name and the ".wisl" extension.
 */
package com.privovia.repository.core;

import com.privovia.repository.IDocument;

public class DJWebExtractionDocument extends DJTextDocument
{ 
	public static final String extension = ".wisl";
	public static final String type = "WebExtraction";

	//constructors
	DJWebExtractionDocument(String docType, DJCollection parentCol)
	{
		super(docType, parentCol );
	}

	DJWebExtractionDocument(String docType, DJCollection parentCol, IDocument doc)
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
