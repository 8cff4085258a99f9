/*
 * Reads the report directory and browser path from the properties on every request, keeps one
 * ReportClassLoader per directory, and returns report instances by name or label with both values
 * already set. Loader and reflection failures are logged and rethrown as
 * RepositoryManagerException, while the label list falls back to an empty Vector.
 */
package com.privovia.repository.report;

import com.privovia.repository.core.DJProperties;
import com.privovia.repository.core.Debug;
import com.privovia.repository.core.Logger;
import com.privovia.repository.core.RepositoryManagerException;

import java.util.Vector;

/**
 * ReportFactory is the interface to all reports.
 */
public class ReportFactory {
	private ReportClassLoader cl = null;
	private String reportDir = null;
	private String browser = null;
	
	private DJProperties prop = null;
	/**
	 * Constructor method
	 * @param prop DJProperties
	 */
	public ReportFactory(DJProperties prop) {
		this.prop = prop;
	}
	
	/**
	 * Called at the start of every lookup, so changed properties take effect without a new
	 * factory; both properties must be set before anything loads.
	 */
	private void init() 
	  throws RepositoryManagerException {
		reportDir = prop.getProperty("REPORT_DIRECTORY");
		if (reportDir == null) {
			String errMsg = "No value defined for property REPORT_DIRECTORY";
			Logger.logError("RPT0001", errMsg);
		 	throw new RepositoryManagerException(errMsg);
		}
		
		browser = prop.getProperty("BROWSER_PATH");
		if (browser == null) {
			String errMsg = "No value defined for property BROWSER_PATH";
			Logger.logError("RPT0002", errMsg);
			throw new RepositoryManagerException(errMsg);
		}
		
		// Rebuilding only on a case-insensitive directory change reuses the earlier scan; for
		// example "/reports" then "/Reports" keeps the existing loader.
		if (cl == null || !cl.getReportDir().equalsIgnoreCase(reportDir)) {
			cl = new ReportClassLoader(reportDir);
		}
	}
	
	/**
	 * get Vector of report labels.
	 * @return Vector of Strings
	 */
	public Vector getReportList() {
		try {
			init();
			return cl.getReportList();
		} catch (RepositoryManagerException e) {
			// A missing property gives an empty list instead of an exception, without even the
			// blank first entry the loader adds.
			return new Vector();
		}
	}
	
	/**
	 * getReportByLabel
	 * @param reportLabel String
	 * @throws RepositoryManagerException
	 */
	public Report getReportByLabel(String reportLabel)
		throws RepositoryManagerException {
		Debug.println("REPORT", "getReportByLabel " + reportLabel);
		return getReport(reportLabel, true);
	}
	
	/**
	 * getReport
	 * @param reportName String
	 * @throws RepositoryManagerException
	 */
	public Report getReport(String reportName)
		throws RepositoryManagerException {
		Debug.println("REPORT", "getReport " + reportName);
		return getReport(reportName, false);
	}
	
	/**
	 * private getReport
	 * @param reportName String
	 * @param isLabel boolean
	 * @throws RepositoryManagerException
	 */
	private Report getReport(String reportName, boolean isLabel)
		throws RepositoryManagerException {
		init();
		Report r = null;
		try {
			if (isLabel) {
				r =  cl.getReportByLabel(reportName);
			} else {
				r = cl.getReport(reportName);
			}
			// Each returned report gets both values here because its view step uses them to find
			// the stylesheet and launch the viewer.
			r.setBrowser(browser);
			r.setReportDir(reportDir);
			return r;
		}
		catch (ClassNotFoundException cnfe) {
			String errMsg = "Report class " + reportName + " not found";
			Logger.logError("RPT0003", errMsg);
			throw new RepositoryManagerException(errMsg);
		}
		catch (IllegalAccessException iae) {
			String errMsg = "Illegal access for report " + reportName;
			Logger.logError("RPT0004", errMsg);
			throw new RepositoryManagerException(errMsg);
		}
		catch (InstantiationException ie) {
			String errMsg = "Cannot instantiate report class " + reportName;
			Logger.logError("RPT0005", errMsg);
			throw new RepositoryManagerException(errMsg);
		}
		
	}
}
