package com.privovia.repository.report;

import com.privovia.repository.core.Debug;
import com.privovia.repository.core.Logger;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class defines a custom ClassLoader for use in loading
 * report classes from a specified directory.
 */
public class ReportClassLoader extends ClassLoader {
	private String reportDir = null;
	private Hashtable nameToClassMap = new Hashtable();
	private Hashtable labelToNameMap = new Hashtable();
	private Vector reportLabels = null;
	/**
	 * ReportClassLoader extracts name and label information
	 * from all classes in the provided directory which implement
	 * the Report interface. This information is then made 
	 * available using getReportByLabel and getReport methods.
	 * @param reportDir String directory containing report classes
	 */
	public ReportClassLoader(String reportDir) {
		Debug.println("REPORT", "ReportClassLoader(" + reportDir + ")");
		if (reportDir == null) { return; }
		
		this.reportDir = reportDir;
		
		File dir = new File(reportDir);
		if (dir == null) { return; }
		
		File[] reports = dir.listFiles(new ClassFileFilter());
		
		if (reports == null) { return; }
		Debug.println("REPORT", "reports.length " + reports.length);
		nameToClassMap = new Hashtable(reports.length);
		labelToNameMap = new Hashtable(reports.length);
		reportLabels = new Vector(reports.length);
		// The empty first entry lets the combo box show no report selected. Labels of public
		// reports follow in the order the directory lists the files.
		reportLabels.add(new String()); // add an empty combo box entry
		for (int i=0; i<reports.length; i++) {
			String className = reports[i].getName();
			Debug.println("REPORT", "className " + className);
			
			// strip extension
			className = className.substring(0, className.lastIndexOf("."));
			Debug.println("REPORT", "className " + className);
			
			try {
				Class rc = loadClass(className);
				
				// Each class is created once here, only to read its name and label, so it needs a
				// public no-argument constructor. A class that does not implement Report fails the
				// cast and is logged under RPT0010. Abstract classes and interfaces are skipped
				// without a log entry.
				Report r = (Report)rc.newInstance();
				Debug.println("REPORT", "Report " + r);
				// Every loaded report is mapped by name, but only public ones by label. A repeated
				// name or label replaces the earlier entry.
				nameToClassMap.put(r.getName(), className);
				Debug.println("REPORT", "put " + r.getName() + " " + className);
				if (r.isPublic()) {
					labelToNameMap.put(r.getLabel(), r.getName());
					reportLabels.add(r.getLabel());
				}
			}
			catch (InstantiationException ie) {
				// skip classes that cannot be instantiated
			}
			catch (Exception e) {
				String errMsg = "Unable to load class " + className;
				Logger.logError("RPT0010", errMsg);
			}
		}
	}
	
	/**
	 * getReportList
	 * @return Vector of report labels
	 */
	 public Vector getReportList() {
	 	if (reportLabels != null) {
	 		Debug.println("REPORT", "getReportList(): " + reportLabels.size());
	 	}
	 	return reportLabels;
	 }
	 
	/**
	 * getReportByLabel
	 * @param label String
	 * @return Report
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public Report getReportByLabel(String label) 
		throws ClassNotFoundException, IllegalAccessException,
		InstantiationException {
		return getReport((String)labelToNameMap.get(label));
	}
	
	/**
	 * getReport
	 * @param name String
	 * @return Report
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public Report getReport(String name)
		throws ClassNotFoundException, IllegalAccessException,
		InstantiationException {
		Debug.println("REPORT", "ReportClassLoader.getReport " + nameToClassMap.size());
		// A label that is not listed gives a null name, which no report has.
		String className = (name != null) ? (String)nameToClassMap.get(name) : null;
		if (className == null) {
			throw new ClassNotFoundException("No Report with specified name");
		}
		// Each call returns a new instance, so calls never share report state.
		Class rtnClass = loadClass(className);
		return (Report)rtnClass.newInstance();
	}
	
	/**
	 * overriding superclass methods for loadClass
	 * @param name
	 * @return Class
	 * @throws ClassNotFoundException
	 */
	public Class loadClass(String name)
		throws ClassNotFoundException {
		return loadClass(name, false);
	}
	
	/**
	 * protected Class loadClass method
	 * @param name String
	 * @return Class
	 * @throws ClassNotFoundException
	 */
	protected Class loadClass(String name, boolean resolve)
		 throws ClassNotFoundException {
		 // Lookup order is classes this loader already defined, then system classes, then the
		 // report directory. Checking loaded classes first avoids defining the same name twice,
		 // which defineClass rejects. A report file whose name matches a system class is never
		 // read.
		 Class c = findLoadedClass(name);
		 if (c == null) {
		 	try {
		 		c = findSystemClass(name);
		 	} catch (Exception e) {}
		 }
		 
		 if (c == null) {
		 	// For example, "a.b.C" becomes "a/b/C.class" on Unix, read relative to reportDir.
		 	String filename = name.replace('.', File.separatorChar) + ".class";
		 	try {
		 		byte[] data = loadClassData(filename);
		 		c = defineClass(name, data, 0, data.length);
		 		if (c == null) throw new ClassNotFoundException(name);
		 	}
		 	catch (IOException e) {
		 		throw new ClassNotFoundException("Error reading file: " +
		 			filename);
		 	}
		 }
		 
		 if (resolve) resolveClass(c);
		 return c;
	}
	
	/**
	 * Load byte data from specified file
	 * @param filename String
	 * @return byte[]
	 * @throws IOException
	 */
	private byte[] loadClassData(String filename)
		throws IOException {
		File f = new File(reportDir, filename);
		// The whole class file is read into one array sized from the file length.
		int size = (int)f.length();
		byte buf[] = new byte[size];
		DataInputStream dis = new DataInputStream(new FileInputStream(f));
		dis.readFully(buf);
		dis.close();
		return buf;
	}
	
	/**
	 * Get value for instance variable reportDir.
	 * @return String
	 */
	public String getReportDir() {
		return reportDir;
	}
	
}
