/*
 * An open dialog for choosing a program: it lists only directories and files the JVM may execute,
 * and a directory cannot be returned as the choice.
 */
package com.privovia.repository.manager;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Lets the user browse the directories and pick an executable file.
 */
class DirExeChooser extends JFileChooser {
    public DirExeChooser() {
	setAcceptAllFileFilterUsed(false);
	setFileSelectionMode(JFileChooser.FILES_ONLY);
	setDialogType(OPEN_DIALOG);
	setDialogTitle("Select a Program");
	setFileFilter(new FileFilter() {
		public boolean accept(File f) {
		    // Directories must pass the filter, or the user could not browse into them.
		    return f.isDirectory() || f.canExecute();
		}
		public String getDescription() {
		    return "Programs";
		}
	    });
    }
}
