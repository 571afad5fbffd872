// Stand-in for DataExpress's com.borland.dx.dataset.DataSet, written from this project's call sites; not the original.
package com.borland.dx.dataset;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.table.AbstractTableModel;

/**
 * Rows and columns with a cursor (the current row) on which rows are edited,
 * inserted, deleted, posted and cancelled, and changes saved.
 * It is the table model of the JdbTable that shows it; the table also listens
 * for the cursor moving ("row") and for an edit being posted or cancelled
 * ("post", "cancel": a cell still being edited is ended first).
 */
public abstract class DataSet extends AbstractTableModel {

  public abstract Column getColumn(int ordinal);

  public abstract Column getColumn(String columnName);

  public abstract StorageDataSet getStorageDataSet();

  public abstract void open();

  public abstract void close();

  /** Re-reads the rows from where they came from; unsaved changes are dropped. */
  public abstract void refresh();

  /** Posts the current row and writes all changes back to where the rows came from. */
  public abstract void saveChanges();

  /** Ends the edit of the current row, keeping its new values. */
  public abstract void post();

  /** Ends the edit of the current row, restoring its values (an inserted row goes away). */
  public abstract void cancel();

  /** Inserts an empty row before (or after) the current row and makes it current. */
  public abstract void insertRow(boolean before);

  public abstract void deleteRow();

  /** Copies the previous row's values into the current row (all, or only into empty fields). */
  public abstract void dittoRow(boolean dittoAll);

  public abstract int getRow();

  public abstract void goToRow(int row);

  public abstract void first();

  public abstract void last();

  public void addPropertyChangeListener(PropertyChangeListener l) {
    listenerList.add(PropertyChangeListener.class, l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l) {
    listenerList.remove(PropertyChangeListener.class, l);
  }

  protected void fireDataSetEvent(String what) {
    Object[] l = listenerList.getListenerList();
    PropertyChangeEvent e = null;
    for (int i = l.length - 2; i >= 0; i -= 2) {
      if (l[i] == PropertyChangeListener.class) {
        if (e == null) e = new PropertyChangeEvent(this, what, null, Integer.valueOf(getRow()));
        ((PropertyChangeListener) l[i + 1]).propertyChange(e);
      }
    }
  }
}
