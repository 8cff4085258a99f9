/*
 * Represents a generic XML document. It relies on DJDocument for content and behaviour and adds
 * only its type name, the ".xml" extension and a package name that callers set and read.
 */
package com.privovia.repository.core;

import com.privovia.repository.IDocument;

/**
 * This class represents an XML document.
 * 
 */
public class DJXMLDocument extends DJDocument
{ 
	public static final String extension = ".xml";
	public static final String type = "XML Document";
	/**
	 * Starts empty and is stored exactly as given, null included.
	 */
	private String packageName = "";

	public DJXMLDocument(String docType, DJCollection parentCol)
	{
		super(docType, parentCol );
	}

	public DJXMLDocument(String docType, DJCollection parentCol, IDocument d)
	{
		super(docType, parentCol, d );
	}

	public String getType()
	{
		return type;
	}

	public String getExtension() 
	{
		return extension;	
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
