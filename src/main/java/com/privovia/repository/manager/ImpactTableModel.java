/*
 * Table model over a DJContentList with one row per document. Columns 0 and 1 both return the
 * DJDocument itself, and columns 2 and 3 return its child and parent counts.
 */
package com.privovia.repository.manager;

import com.privovia.repository.core.DJContentList;
import com.privovia.repository.core.DJDocument;
import com.privovia.repository.core.Debug;

import javax.swing.table.AbstractTableModel;

public class ImpactTableModel extends AbstractTableModel
						implements ContentListRetrieval {
	 final String[] columnNames = 
	 		{"Type","Document Name","->","<-"};
	           
    private DJContentList cl = 
    	new DJContentList();

	public void setContent(DJContentList cl) {
		this.cl = cl;
		// A full structure change is fired because the whole list is replaced.
		fireTableStructureChanged();
	}
        	
	/* @see javax.swing.table.TableModel#getValueAt(int, int) */
    public Object getValueAt(int row, int col) {
   		Object obj = null;
		if (col < 2) {
			obj = cl.get(row);
		}
		else if (col == 2) {
			obj = new Integer(cl.get(row).getChildCount());
		}
		else {
			obj = new Integer(cl.get(row).getParentCount());
		}
		Debug.println("RESULTS","row " + row + " col " + col + " " + obj);
		return obj;
	} 
       
 	/* @see javax.swing.table.TableModel#getColumnCount() */
	public int getColumnCount() {
		return 4;
	}
    
    /* @see javax.swing.table.TableModel#getRowCount() */
    public int getRowCount() {
	    return cl.length();
    }
    
    /* @see javax.swing.table.TableModel#getColumnName(int) */
    public String getColumnName(int col) {
    	return columnNames[col];
    }

    /** Add document to end of table. 
     */
    public void appendDocument(DJDocument d) {
	    cl.add(d);
	    // After add, the new row sits at index length()-1.
	    fireTableRowsInserted(cl.length()-1, cl.length()-1);
	}
	
	/* @see javax.swing.table.TableModel#getColumnClass(int) */
    public Class getColumnClass(int col) {
	    // Derived from row 0, so columns 0 and 1 report the document's class, letting JTable pick
	    // a renderer by class.
	    return getValueAt(0, col).getClass();
	}
	
	/* @see com.privovia.repository.manager.ContentListRetrieval#getContentList() */
    public DJContentList getContentList() {
	    return cl;
	}
	
}
