package com.privovia.repository.manager;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.table.TableCellRenderer;

/**
 * The Process Table repository renderer.
 */
public class ProcessDocumentRenderer extends JLabel implements TableCellRenderer {
	
	/**
	 * Constructor for ProcessDocumentRenderer
	 */
	public ProcessDocumentRenderer() {
		super();
		// Opaque so the background colour is painted.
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
		
		// Only String values in column 1 set text and tooltip; every other cell is blank.
		setText("");
		setToolTipText(null);
		if (obj instanceof String) { 
			if (col == 1) {
				setText((String)obj);
				setToolTipText(obj.toString());
			}	
		} 

		// Colours are set for every cell, whatever its value.
		setForeground(Color.black);
		if (isSelected) {
			setBackground(MetalLookAndFeel.getTextHighlightColor());			
		} else {
			setBackground(MetalLookAndFeel.getWhite());			
		}

		return this;
	}

}
