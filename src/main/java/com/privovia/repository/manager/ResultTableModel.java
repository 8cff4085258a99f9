package com.privovia.repository.manager;

import com.privovia.repository.core.CacheListener;
import com.privovia.repository.core.DJContentList;
import com.privovia.repository.core.DJDocument;
import com.privovia.repository.core.Debug;
import com.privovia.repository.core.DocumentCache;

import javax.swing.table.AbstractTableModel;

/**
 * This model manages data for results from retreival of contents. 
 */
public class ResultTableModel extends AbstractTableModel implements CacheListener, ContentListRetrieval {
	final String[] columnNames = { "Type", "Document Name", "#"};
	private DJContentList cl;
	private int cacheIndex = -1;
	
	/**
	 * Constructor for ResultTableModel.
	 */
	public ResultTableModel() {
		super();
		cl = new DJContentList();
	}

	/**
	 * @param index cache index, or a negative value for no caching
	 */
	public void setCacheIndex(int index) {
		cacheIndex = index;
	}
	
	/**
	 * @param cl the documents to show
	 */
	public void setContent(DJContentList cl) {
		// With caching on, the previously cached documents are dropped and each new one goes
		// through DocumentCache.insert; the object it returns is what gets stored. With caching
		// off, the given list itself is kept, not copied.
		if (cacheIndex >= 0) {
			clear();
			int len = cl.length();
			for (int i=0;i<len;i++) {
				this.cl.add((DJDocument)DocumentCache.insert(cacheIndex, cl.get(i)));			
			}
		} else {
			this.cl = cl;
		}
		// Structure event because column classes are derived from the first row.
		fireTableStructureChanged();
	}
	
	/**
	 * Drops the cached documents and empties the list when caching is used.
	 */
	public void clear() {
		// Does nothing when caching is off.
		if (cacheIndex >= 0) {
			DocumentCache.removeByIndex(cacheIndex);
			cl = new DJContentList();
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int col) {
		Object obj = null;
		// Columns 0 and 1 both return the document; column 2 returns its match count.
		if (col < 2) {
			obj = cl.get(row);
		} else {
			obj = new Integer(cl.get(row).getMatchCount());
		}
		Debug.println("RESULTS", "row "+row+" col "+col+" "+obj);
		return obj;
	}


	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return 3;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return cl.length();
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
	 */
	public String getColumnName(int col) {
		return columnNames[col];
	}

	/**
	 * Append a document to the model
	 * @param d DJDocument.
	 */
	public void appendDocument(DJDocument d) {
		cl.add(d);
		fireTableRowsInserted(cl.length()-1, cl.length()-1);
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
	 */
	public Class getColumnClass(int col) {
		// The class comes from the value in row 0.
		return getValueAt(0, col).getClass();
	}

	/* (non-Javadoc)
	 * @see com.privovia.repository.manager.ContentListRetrieval#getContentList()
	 */
	public DJContentList getContentList() {
		return cl;
	}
	
	/* (non-Javadoc)
	 * @see com.privovia.repository.core.CacheListener#removeObject(java.lang.Object)
	 */
	public void removeObject(Object obj) {
    	// Only obj leaves the list, and the table is told of the change.
    	DJContentList old = cl;
    	cl = new DJContentList();
    	for (int i=0;i<old.length();i++) {
    		if (old.get(i) != obj)
    			cl.add(old.get(i));
    	}
    	fireTableDataChanged();
	}

	/* (non-Javadoc)
	 * @see com.privovia.repository.core.CacheListener#refreshView()
	 */
	public void refreshView() {
	}	
}
