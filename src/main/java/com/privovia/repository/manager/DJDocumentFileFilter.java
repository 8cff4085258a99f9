package com.privovia.repository.manager;

import com.privovia.repository.core.DJDocumentFactory;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter interface definition to check whether a selected file is valid
 * for use in a Data Junction tool.
 * 
 */
public class DJDocumentFileFilter extends FileFilter 
{
    /**
     * Description of valid files.
     */
    private String descr = "Data Junction Documents";

    /**
     * Whether the file in question is a valid one or not according to
     * Data Junction file extension standards.
     *
     * @param file
     *            The file to check validity for.
     * @return True if the file's extension is valid for the filter, false
     *             otherwise.
     */
    public boolean accept(File file) 
    {
        // Directories are always accepted so the chooser can navigate into them.
        if (file.isDirectory())
        {
        	return true;
        }
        else
        {
        	// Decided by file name alone; the file contents are not read.
        	if (DJDocumentFactory.isValidFileExt(file.getName()))
        	{
        		return true;
        	}
        	else
        	{
        		return false;
        	}
        }
    }
    
    /**
     * Set the description for this {@link FileFilter} instance.
     * 
     * @param descr The description which will be set.
     */
    public void setDescription(String descr) 
    {
    	this.descr = descr;
    }

    /**
     * Returns the description for this {@link FileFilter} instance.
     * 
     * @return The description of this {@link FileFilter} instance.
     */
    public String getDescription() 
    {
    	return descr;
    }
}
