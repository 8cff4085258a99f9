/*
 * Declares what every loadable report provides: a name, a label and a public flag used to list it,
 * attributes and a collection that pick its input, environment setters, and view, which builds and
 * shows the report.
 */
package com.privovia.repository.report;

import com.privovia.repository.core.DJCollection;
import com.privovia.repository.core.DJContentList;
import com.privovia.repository.core.RepositoryManagerException;

import javax.swing.ComboBoxModel;
import javax.swing.JPanel;

/**
 * This interface defines the methods which all reports
 * must implement
 * @see com.privovia.repository.report.ReportImpl
 */
public interface Report {
	public boolean isPublic();
	public String getName();
	public String getLabel();
	public String getDescription();
	public void setAttribute(String attrName, String attrValue);
	public String getAttribute(String attrName);
	public void setCollection(DJCollection col);
	public DJCollection getCollection();
	public String getQuery();
	public String getStylesheetName();
	public int getCount();
	public JPanel getPanel();
	
	// report environment and input
	public void setBrowser(String b);
	/**
	 * ReportFactory sets the browser path and report directory on each report before returning it.
	 */
	public void setReportDir(String d);
	public void setSearchResults(DJContentList srchRslts);
	public void setRootCollectionModel(ComboBoxModel model);
	public ComboBoxModel getRootCollectionModel();
	
	public void view() throws RepositoryManagerException;
	
}
