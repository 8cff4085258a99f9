/*
 * Backs the dialog's two-column table: a tick box per row and the process path from the caller's
 * list. The tick state lives in a Boolean array that stays parallel to the list. The dialog reads
 * that live array through getSelected to decide which paths to update.
 */
package com.privovia.repository.manager;

import com.privovia.repository.core.Debug;

import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class UpdateProcessesTableModel extends AbstractTableModel{
    /**
     * Column 0 holds the tick flags and column 1 the paths; the order must match the index checks
     * in getValueAt, setValueAt and isCellEditable.
     */
    final String[] columnNames = {"Selected","Process Path"};
    private List docsPathList;
    /**
     * selectionList[i] is the tick state of docsPathList element i; the array length always
     * follows the list size.
     */
    private Boolean[] selectionList;
    
    public UpdateProcessesTableModel(List docsPathList) {
        this.docsPathList = docsPathList;
        setContent(docsPathList);
    }
    
    /**
     * One unticked flag per path. The array is sized to the list when the model is built, and
     * grows with appendPath.
     */
    private void setContent(List docsPathList) {
        int len = docsPathList.size();
        selectionList = new Boolean[len];
        for (int i=0; i < len; i++) {
            selectionList[i] = new Boolean(false); 
        }
        fireTableStructureChanged();
    }
    /**
     * Any column other than 0 or 1 yields null.
     */
    public Object getValueAt(int row, int col){
         Object obj = null;
         if(col == 1) {
             obj = docsPathList.get(row);
         } else if(col == 0 && selectionList != null && selectionList[row] != null) {
             obj = selectionList[row];
         }
         Debug.println("RESULTS","row " + row + " col " + col + " " + obj);
         return obj;
    }
           
    /**
     * Only the tick box column can be edited; the paths are read-only.
     */
    public boolean isCellEditable(int row, int col){
         boolean editable = false;
         if(col == 0){
             editable = true;
         }
         return editable;
      }
      
    public void setValueAt(Object value, int row, int col){
        // The length check ignores writes to rows beyond the flag array instead of throwing.
        if (col == 0 && selectionList != null && selectionList.length > row) {
            selectionList[row] = (Boolean)value;
            fireTableCellUpdated(row, col);
        }
    }
      
     public int getColumnCount(){
          return columnNames.length;
     }

     public int getRowCount(){
          return docsPathList.size();
     }
          
     public String getColumnName(int col){
          return columnNames[col];
     }
          
     public void appendPath(String path) {
        docsPathList.add(path);   
        // the new row gets an unticked flag too
        selectionList = Arrays.copyOf(selectionList, docsPathList.size());
        selectionList[docsPathList.size() - 1] = new Boolean(false);
     }
     
     public Class getColumnClass(int col) {
          // Column class is taken from the value in row 0; with no rows, the default.
          if (docsPathList.isEmpty())
              return super.getColumnClass(col);
          // Row 0 supplies the class: Boolean for column 0, so JTable shows tick boxes, and the
          // path's class, normally String, for column 1.
          return getValueAt(0,col).getClass();
     }
     
     public List getDocumentsPathList(){
         return docsPathList;
     }
     
     /**
      * Ticks every row and refreshes the table once; with no rows, nothing is fired.
      */
     public void selectAllDocuments() {
         if (selectionList != null && selectionList.length > 0) {
             for(int i=0; i<selectionList.length; i++) {
                 if (selectionList[i].booleanValue() == false) {
                     selectionList[i] = new Boolean(true);
                 }
             }
            fireTableDataChanged(); 
         }
     }
     
     /**
      * Returns the live array rather than a copy, so later ticks show through to holders of the
      * reference.
      */
     public Boolean[] getSelected() {
         return selectionList;
     }
        
 }
