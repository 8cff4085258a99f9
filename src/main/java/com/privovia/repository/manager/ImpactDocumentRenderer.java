/*
 * Draws document cells in the impact results table. Column 0 shows only the type icon and other
 * columns show the document's text, in a font chosen by its status.
 */
package com.privovia.repository.manager;

import com.privovia.repository.core.DJDocument;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer for document cells of the impact results table.
 */
public class ImpactDocumentRenderer extends javax.swing.JLabel 
											implements TableCellRenderer {
	                                                   
   Font normalFont;
   Font impactFont;
   Font impactNormalFont;
   
   IconMapper iconMapper = null;
   
   /**
	 * Constructor.
	 */
   public ImpactDocumentRenderer() {
       normalFont = MetalLookAndFeel.getUserTextFont();
       impactFont = normalFont.deriveFont(Font.BOLD);
       impactNormalFont = normalFont.deriveFont(Font.BOLD | Font.ITALIC);
       iconMapper = new IconMapper();
       // A JLabel is transparent by default; opaque mode lets the background set below be painted.
       setOpaque(true);
   }

	/**
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)
	 */
   public Component getTableCellRendererComponent(JTable table, Object obj, 
   		boolean isSelected, boolean hasFocus, int row, int col) {
   	
   		if (obj instanceof DJDocument) {
   			DJDocument d = (DJDocument)obj;
       		if (col == 0) {
                String docType = d.getType();
                String ext = d.getExtension();
                setIcon(iconMapper.getIconForType(docType,ext));
                setText(null);
       		}
       		else {
       			setIcon(null);
   				setText(d.toString());
   			}
            
           	// Impacted and searched documents use bold italic, impacted-only documents use bold,
           	// and all others use the normal font.
           	if (d.containsStatus("impact")) {
             	if (d.containsStatus("search")) {
     				setFont(impactNormalFont);
     			}
     			else {
					setFont(impactFont);
				}
           	}
           	else {
               setFont(normalFont);
           	}	
			
   		}
        // Colours are set on every call because this one label is reused for every cell.
        setForeground(Color.black);
        if (isSelected) {
            setBackground(MetalLookAndFeel.getTextHighlightColor());
        }
        else {
            setBackground(MetalLookAndFeel.getWhite());
        }        
        
        return this;
   }

}
