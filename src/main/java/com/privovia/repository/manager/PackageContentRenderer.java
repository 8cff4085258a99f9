/*
 * Draws the cells of a two-column package contents table whose rows hold DJDocument or File
 * objects. Column 0 shows only an icon, chosen by type or extension, and other columns show the
 * path as text. The row that the table's PackageTableModel reports as the main process is drawn
 * bold, and a selected row gets the highlight background. One label instance is reused for every
 * cell, so each call resets icon, text, font and colours.
 */
package com.privovia.repository.manager;

import com.privovia.repository.core.DJDocument;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the documents and files of the package contents table, the main process in bold.
 */
public class PackageContentRenderer extends JLabel implements TableCellRenderer {
	Class c = getClass();
	/**
	 * The icons are loaded once per renderer and shared by all File cells;
	 * getTableCellRendererComponent picks among them by file suffix.
	 */
	final ImageIcon fileIcon = JarImageIcon.loadImage(c, "/images/fileIcon.gif");
	final ImageIcon xmlFileIcon = JarImageIcon.loadImage(c, "/xmlImages/xmlObject.gif");
	final ImageIcon codeFileIcon = JarImageIcon.loadImage(c, "/images/codeIcon.gif");
	/**
	 * Both suffixes include the dot and are compared against the lower-cased file name, so
	 * "DATA.XML" matches xmlFileType.
	 */
	static final String xmlFileType = ".xml";
	static final String codeFileType = ".bas";
	Font normalFont;
	Font mainProcessFont;
	IconMapper iconMapper = null;

	/**
	 * Constructor for PackageContentRenderer
	 */
	public PackageContentRenderer() {
		super();
		normalFont = MetalLookAndFeel.getUserTextFont();
		// This is the bold variant of the user text font, used only for the main process row.
		mainProcessFont = normalFont.deriveFont(Font.BOLD);
		iconMapper = new IconMapper();
		setOpaque(true);
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(
		JTable table,
		Object obj,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int col) {
		
		if (obj instanceof DJDocument) {
			DJDocument d = (DJDocument) obj;
			if (col == 0) {
				// IconMapper chooses the icon from the document's type and extension. The text is
				// cleared because the same label may still hold the previous cell's path.
				setIcon(iconMapper.getIconForType(d.getType(), d.getExtension()));
				setText(null);
			} else {
				setIcon(null);				
				setText(((DJDocument) obj).getPathName());
			}
		} else 	if (obj instanceof File) {
			if (col == 0) {
				String name = ((File)obj).getName().toLowerCase();
				if (name.endsWith(xmlFileType)) {
					setIcon(xmlFileIcon);
				} else if (name.endsWith(codeFileType)) {
					setIcon(codeFileIcon);
				} else {
					setIcon(fileIcon);
				};
				setText(null);
			} else {
				setIcon(null);				
				setText(((File) obj).getAbsolutePath());
			}
		}  

		// When no main process is set the index is -1, which matches no row, so every row stays in
		// normalFont. The cast requires the table's model to be a PackageTableModel.
		if (((PackageTableModel)table.getModel()).getMainProcessIndex() == row) {
			setFont(mainProcessFont);
		} else {
			setFont(normalFont);
		}
		
		setForeground(Color.black);
		if (isSelected) {
			setBackground(MetalLookAndFeel.getTextHighlightColor());			
		} else {
			setBackground(MetalLookAndFeel.getWhite());			
		}

		return this;
	}

}
