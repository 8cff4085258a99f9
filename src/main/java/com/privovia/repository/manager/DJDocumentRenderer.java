package com.privovia.repository.manager;

import com.privovia.repository.core.DJDocument;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a cell within the parent's {@link javax.swing.JTable}; this particular
 * cell renderer is set aside for displaying table cells for
 * a table of documents for a given folder.
 * 
 */
public class DJDocumentRenderer extends JLabel implements TableCellRenderer 
{
	/**
	 * An accessor object for descriptive mapped strings for the icons with which 
	 * to associate a particular {@link com.privovia.repository.core.DJDocument} instance.
	 */
	IconMapper iconMapper = null;
	
    /**
     * Constructs a {@link DJDocumentRenderer} object used mainly within the
     * {@link javax.swing.JTable} permitting custom cell descriptive
     * {@link javax.swing.ImageIcon} attribution, if necessary.
     */
    public DJDocumentRenderer() 
    {
        iconMapper = new IconMapper();
        // JLabel is not opaque by default, and without this the selection background would not
        // paint.
        setOpaque(true);
    }

    /**
     * Instructs the {@link javax.swing.JTable} instance used as a source for
     * its data as to which values to display in what manner.
     * 
     * @param table
     *            The source table's instance object.
     * @param obj
     *            The particular {@link com.privovia.repository.core.DJDocument}'s
     *            instance object.
     * @param isSelected
     *            Whether this document is highlighted or not.
     * @param hasFocus
     *            Whether this document has focus.
     * @param row
     *            The index of the values row.
     * @param col
     *            The index of the values column.
     * @return The component being rendered.  
     */
    public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, int row, int col) 
    {
        // One label is reused for every cell. Icon, text and colours are therefore set again on
        // each call, so nothing carries over from the previous cell.
        if (obj instanceof DJDocument) 
        {    
            DJDocument d = (DJDocument) obj;
            
            // The first column shows only the icon chosen from type and extension, and the other
            // columns show only the text.
            if (col == 0) 
            {
                setIcon(iconMapper.getIconForType(d.getType(), d.getExtension())); 
                setText(null);
            } 
            else 
            {
                setIcon(null);
                setText(d.toString());
            }
        }
        // Colours come from the Metal theme, not the table's own selection colours; hasFocus has
        // no effect.
        setForeground(Color.black);
        if (isSelected) 
        {
            setBackground(MetalLookAndFeel.getTextHighlightColor());
        } 
        else 
        {
            setBackground(MetalLookAndFeel.getWhite());
        }
        return this;
    }
}
