package com.privovia.repository.report;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the class files of a report directory.
 */
class ClassFileFilter implements FileFilter {

	public boolean accept(File f) {
		return f.isFile() && f.getName().toLowerCase().endsWith(".class");
	}
}
