package com.privovia.repository.core;

/**
 * This class handles data junction DocumentType paths.
 */

public class DJDocumentType implements DocumentPath
{
    private String label;
    private String docType;

	private DJCollection rootCol = null;
	private String[] children = null;

    /**
     * Creates a DocumentType path using a document type label*/
    public DJDocumentType(String label, DJCollection rootCol)
	{
		this.label = label;
		// The label is kept for display and the URI path, and the factory maps it to the docType
		// used for lookups.
		this.docType = DJDocumentFactory.labelToType(label);
		this.rootCol = rootCol;
	}

    /** path name */
	public String toString() { return label; }

    /** Get path relative to URI
     **/
    public String getUriPath()
	{
		return label;
	}

    /** returns name label */
	public String getName() { return label; }

    /** returns doc type */
	public String getType() { return docType; }

    /** returns count of children documents */
	public int getChildCount()
	{
		// Child names are loaded on the first call and cached. Without a root collection the count
		// is 0.
		if (children != null)
			return children.length;
		else if (rootCol != null)
		{
			// load child array
			children = rootCol.getNamesOfType(docType, true);
			return children.length;
		}
		else
			return 0;
	}

    /** returns child document of specified index
     */
	public DJDocument getDocument(int index)
	{
		// Returns null until getChildCount has loaded the names, and for any index outside
		// 0..count-1.
		if (rootCol != null && children != null &&
			index >= 0 && index < children.length)
		{
			return rootCol.getDJDocument(children[index], true);
		}
		else
			return null;
	}
}
