/*
 * A file chooser in open mode that shows only directories and offers no all-files filter.
 */
package com.privovia.repository.manager;

import javax.swing.JFileChooser;

class DirChooser extends JFileChooser {
    public DirChooser() {
	setAcceptAllFileFilterUsed(false);
	setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	setDialogType(OPEN_DIALOG);
	setDialogTitle("Select a Directory");
    }
}
