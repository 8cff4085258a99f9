package com.privovia.repository.manager;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * This model manages data process contents of a process package.
 */
public class PackageTableModel extends AbstractTableModel {
	final String[] columnNames = { "Type", "Document Path"};

	private int mainProcessIndex = -1;

	private Vector v = new Vector();

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int col) {
		// Every column returns the whole row object; the renderer picks what to show by column.
		return v.get(row);
	}


	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return 2;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return v.size();
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
	 */
	public String getColumnName(int col) {
		return columnNames[col];
	}

	/**
	 * Set the row of the main process; out-of-range indexes are ignored.
	 * @param i represent row index.
	 */
	public void setMainProcessIndex(int i) {
		// -1 cannot be set here; only removing the main row clears it.
		if (i < 0 || i >= v.size() ) {
			return;			
		}
		this.mainProcessIndex = i; 
		fireTableDataChanged();
	}

	/**
	 * @return the row index of the main process, or -1 if none is set.
	 */
	public int getMainProcessIndex() {
		return mainProcessIndex;
	}	
	
	/**
	 * Add a document to the model unless it is already present.
	 * @param o
	 */
	public void add(Object o) {
		// Duplicates are detected with equals. The change event fires even when nothing was added.
		if (v.indexOf(o) < 0) {
			v.add(o);		
		}
		fireTableDataChanged();
	}
	
	/**
	 * Remove the document at row number i.
	 * @param i
	 */
	public void remove(int i) {
		// Keeps the index on the same element. Removing an earlier row shifts it down, e.g. main
		// 3, remove 1 gives 2.
		if (i == mainProcessIndex) {
			this.mainProcessIndex = -1;	
		} else if (i < mainProcessIndex) {
			this.mainProcessIndex--;
		}
		v.remove(i);
		fireTableDataChanged();
	}
	
	/**
	 * Remove the rows in the table.
	 * @param indexList int array for list of row number to be removed.
	 */
	public void remove(int[] indexList) {
		// Walks from the last index down, so each removal leaves the lower indexes still to come
		// unshifted. This assumes indexList is in ascending order. Example: {1,3} removes row 3
		// first, then row 1.
		for (int i = indexList.length-1; i >= 0; i--) {
			int j = indexList[i];
			if (j == mainProcessIndex) {
				this.mainProcessIndex = -1;	
			} else if (j < mainProcessIndex) {
				this.mainProcessIndex--;
			}
			v.remove(j);			
		}
		fireTableDataChanged();
	}	
	
	/**
	 * @return Vector list of the rows in the table.
	 */
	public Vector getContents() {
		// Returns the live Vector. Changes made through it fire no table events and do not adjust
		// mainProcessIndex.
		return v;
	}

}
