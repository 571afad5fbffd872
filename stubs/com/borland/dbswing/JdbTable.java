// Stand-in for dbSwing's com.borland.dbswing.JdbTable, written from this project's call sites; not the original.
package com.borland.dbswing;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.PickListDescriptor;
import com.borland.dx.dataset.StorageDataSet;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.AbstractListModel;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A JTable showing a DataSet: its rows and column names are the data set's,
 * the selected row is the data set's current row (both ways), edited cells are
 * written to the data set (a cell still being edited is ended when the data set
 * posts), columns with a pick list are edited with a combo of the pick list's
 * rows, and a column's background/foreground colours are used for its cells.
 * Clicking a column header sorts the rows by it (when column sort is enabled);
 * the right mouse button offers row insert/delete, post/cancel, save and
 * refresh (when the popup menu is enabled); in a scroll pane the rows are
 * numbered in a row header (when it is visible).
 * Made from arrays, the table holds them in a StorageDataSet of its own.
 */
public class JdbTable extends JTable {
  DataSet dataSet;
  boolean rowHeaderVisible = true;
  boolean popupMenuEnabled = true;
  boolean columnSortEnabled = true;
  int sortColumn = -1;
  boolean sortDescending;
  boolean syncing;
  boolean committing;
  JList rowHeader;
  RowHeaderModel rowHeaderModel;
  Hashtable pickEditors = new Hashtable();
  ColourRenderer colourRenderer = new ColourRenderer();

  PropertyChangeListener dataSetListener = new PropertyChangeListener() {
    public void propertyChange(PropertyChangeEvent e) {
      String what = e.getPropertyName();
      if ("row".equals(what)) showRow();
      else if ("post".equals(what)) {
        if (isEditing() && !committing && getEditingRow() == dataSet.getRow()) {
          committing = true;
          try {
            getCellEditor().stopCellEditing();
          } finally {
            committing = false;
          }
        }
      } else if ("cancel".equals(what)) {
        if (isEditing()) getCellEditor().cancelCellEditing();
      }
    }
  };

  public JdbTable() {
    super();
    putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (syncing || dataSet == null || e.getValueIsAdjusting()) return;
        int r = getSelectionModel().getLeadSelectionIndex();
        if (r >= 0 && r < dataSet.getRowCount() && r != dataSet.getRow()) dataSet.goToRow(r);
      }
    });
    getTableHeader().addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (!columnSortEnabled || dataSet == null || !SwingUtilities.isLeftMouseButton(e)) return;
        if (getTableHeader().getCursor().getType() == Cursor.E_RESIZE_CURSOR) return;
        int c = getTableHeader().columnAtPoint(e.getPoint());
        if (c >= 0) sortBy(convertColumnIndexToModel(c));
      }
    });
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        popup(e);
      }

      public void mouseReleased(MouseEvent e) {
        popup(e);
      }
    });
  }

  public JdbTable(Object[][] data, Object[] columnNames) {
    this();
    StorageDataSet ds = new StorageDataSet();
    for (int c = 0; c < columnNames.length; c++) {
      Column col = new Column();
      col.setColumnName(String.valueOf(columnNames[c]));
      ds.addColumn(col);
    }
    for (int r = 0; r < data.length; r++) {
      ds.insertRow(false);
      for (int c = 0; c < columnNames.length && c < data[r].length; c++) ds.setValueAt(data[r][c], r, c);
    }
    ds.saveChanges();
    ds.first();
    setDataSet(ds);
  }

  /** Shows the data set (opening it) or, with null, nothing. */
  public void setDataSet(DataSet ds) {
    if (isEditing()) getCellEditor().cancelCellEditing();
    if (dataSet != null) dataSet.removePropertyChangeListener(dataSetListener);
    dataSet = ds;
    pickEditors.clear();
    sortColumn = -1;
    if (ds == null) {
      setModel(new DefaultTableModel());
      return;
    }
    ds.addPropertyChangeListener(dataSetListener);
    setModel(ds);
    ds.open();
    showRow();
  }

  public DataSet getDataSet() {
    return dataSet;
  }

  public void setRowHeaderVisible(boolean visible) {
    rowHeaderVisible = visible;
    if (scrollPane() != null) configureEnclosingScrollPane();
  }

  public void setPopupMenuEnabled(boolean enabled) {
    popupMenuEnabled = enabled;
  }

  public void setColumnSortEnabled(boolean enabled) {
    columnSortEnabled = enabled;
  }

  // ---- the data set's current row is the selected row

  void showRow() {
    if (dataSet == null) return;
    int r = dataSet.getRow();
    if (r < 0 || r >= getRowCount()) return;
    boolean s = syncing;
    syncing = true;
    try {
      if (getSelectionModel().getLeadSelectionIndex() != r || !isRowSelected(r)) setRowSelectionInterval(r, r);
      if (isShowing()) scrollRectToVisible(getCellRect(r, 0, true));
    } finally {
      syncing = s;
    }
  }

  public void tableChanged(TableModelEvent e) {
    boolean s = syncing;
    syncing = true;
    try {
      super.tableChanged(e);
    } finally {
      syncing = s;
    }
    if (rowHeaderModel != null) rowHeaderModel.changed();
    showRow();
  }

  void sortBy(int column) {
    if (column == sortColumn) sortDescending = !sortDescending;
    else {
      sortColumn = column;
      sortDescending = false;
    }
    if (isEditing()) getCellEditor().stopCellEditing();
    dataSet.getStorageDataSet().sortRows(column, sortDescending);
  }

  void popup(MouseEvent e) {
    if (!e.isPopupTrigger() || !popupMenuEnabled || dataSet == null) return;
    int r = rowAtPoint(e.getPoint());
    if (r >= 0) setRowSelectionInterval(r, r);
    JPopupMenu menu = new JPopupMenu();
    menu.add(action("Insert row", 0));
    menu.add(action("Delete row", 1));
    menu.addSeparator();
    menu.add(action("Post", 2));
    menu.add(action("Cancel", 3));
    menu.addSeparator();
    menu.add(action("Save changes", 4));
    menu.add(action("Refresh", 5));
    menu.show(this, e.getX(), e.getY());
  }

  JMenuItem action(String text, final int what) {
    JMenuItem item = new JMenuItem(text);
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          switch (what) {
            case 0: dataSet.insertRow(true); break;
            case 1: dataSet.deleteRow(); break;
            case 2: dataSet.post(); break;
            case 3: dataSet.cancel(); break;
            case 4: dataSet.saveChanges(); break;
            default: dataSet.refresh(); break;
          }
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(JdbTable.this, ex.getMessage(), "Data set", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    return item;
  }

  // ---- colours and pick lists of the data set's columns

  public TableCellRenderer getCellRenderer(int row, int column) {
    TableColumn tc = getColumnModel().getColumn(column);
    if (tc.getCellRenderer() == null && dataSet != null) {
      Column c = dataSet.getColumn(convertColumnIndexToModel(column));
      if (c.getBackground() != null || c.getForeground() != null) return colourRenderer;
    }
    return super.getCellRenderer(row, column);
  }

  public TableCellEditor getCellEditor(int row, int column) {
    TableColumn tc = getColumnModel().getColumn(column);
    if (tc.getCellEditor() == null && dataSet != null) {
      Column c = dataSet.getColumn(convertColumnIndexToModel(column));
      if (c.getPickList() != null) {
        PickListEditor ed = (PickListEditor) pickEditors.get(c);
        if (ed == null || ed.pick != c.getPickList()) {
          ed = new PickListEditor(c.getPickList());
          pickEditors.put(c, ed);
        }
        return ed;
      }
    }
    return super.getCellEditor(row, column);
  }

  class ColourRenderer extends DefaultTableCellRenderer {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
      Column c = dataSet.getColumn(convertColumnIndexToModel(column));
      setBackground(c.getBackground());
      setForeground(c.getForeground());
      setHorizontalAlignment(value instanceof Number ? SwingConstants.RIGHT : SwingConstants.LEADING);
      return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
  }

  static class PickItem {
    String text;
    Object[] values;

    public String toString() {
      return text;
    }
  }

  /** Combo of the pick list's rows; choosing one fills the destination columns of the edited row. */
  class PickListEditor extends DefaultCellEditor {
    PickListDescriptor pick;
    JComboBox combo;
    int row;
    String column;
    boolean filling;

    PickListEditor(PickListDescriptor pick) {
      super(new JComboBox());
      this.pick = pick;
      combo = (JComboBox) getComponent();
      combo.setEditable(!pick.isEnforceIntegrity());
    }

    int destIndex() {
      String[] dest = pick.getDestinationColumns();
      for (int i = 0; dest != null && i < dest.length; i++)
        if (column.equalsIgnoreCase(dest[i])) return i;
      return 0;
    }

    int[] ordinals(DataSet ds, String[] names) {
      int[] o = new int[names == null ? 0 : names.length];
      for (int i = 0; i < o.length; i++) o[i] = names[i] == null ? -1 : ds.findColumn(names[i]);
      return o;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
      filling = true;
      try {
        fill(table, value, isSelected, row, col);
      } finally {
        filling = false;
      }
      return combo;
    }

    void fill(JTable table, Object value, boolean isSelected, int row, int col) {
      super.getTableCellEditorComponent(table, value, isSelected, row, col);
      this.row = row;
      column = dataSet.getColumnName(convertColumnIndexToModel(col));
      int k = destIndex();
      DataSet pds = pick.getPickListDataSet();
      pds.open();
      int[] pc = ordinals(pds, pick.getPickListColumns());
      int[] dc = ordinals(pds, pick.getDisplayColumns());
      combo.removeAllItems();
      PickItem selected = null;
      for (int r = 0; r < pds.getRowCount(); r++) {
        PickItem item = new PickItem();
        item.values = new Object[pc.length];
        for (int i = 0; i < pc.length; i++) item.values[i] = pc[i] >= 0 ? pds.getValueAt(r, pc[i]) : null;
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < dc.length; i++) {
          if (dc[i] < 0) continue;
          Object v = pds.getValueAt(r, dc[i]);
          text.append(text.length() > 0 ? "  " : "").append(v == null ? "" : v.toString());
        }
        item.text = text.toString();
        combo.addItem(item);
        if (selected == null && value != null && k < item.values.length
            && String.valueOf(value).equals(String.valueOf(item.values[k]))) selected = item;
      }
      if (selected != null) combo.setSelectedItem(selected);
      else if (combo.isEditable()) combo.setSelectedItem(value == null ? "" : value.toString());
      else combo.setSelectedIndex(-1);
    }

    public Object getCellEditorValue() {
      Object o = combo.getSelectedItem();
      if (o instanceof PickItem) {
        Object[] v = ((PickItem) o).values;
        int k = destIndex();
        return k < v.length ? v[k] : null;
      }
      return o;
    }

    public boolean stopCellEditing() {
      if (filling) return true;
      if (!super.stopCellEditing()) return false;
      Object o = combo.getSelectedItem();
      String[] dest = pick.getDestinationColumns();
      if (o instanceof PickItem && dest != null && dataSet != null) {
        Object[] v = ((PickItem) o).values;
        for (int i = 0; i < dest.length && i < v.length; i++) {
          int c = dest[i] == null || dest[i].equalsIgnoreCase(column) ? -1 : dataSet.findColumn(dest[i]);
          if (c >= 0) dataSet.setValueAt(v[i], row, c);
        }
      }
      return true;
    }
  }

  // ---- row header

  class RowHeaderModel extends AbstractListModel {
    public int getSize() {
      return getRowCount();
    }

    public Object getElementAt(int i) {
      return String.valueOf(i + 1);
    }

    void changed() {
      fireContentsChanged(this, 0, Integer.MAX_VALUE);
    }
  }

  JList rowHeader() {
    if (rowHeader == null) {
      rowHeaderModel = new RowHeaderModel();
      rowHeader = new JList(rowHeaderModel);
      rowHeader.setSelectionModel(getSelectionModel());
      rowHeader.setFixedCellHeight(getRowHeight());
      rowHeader.setFixedCellWidth(40);
      rowHeader.setFocusable(false);
      rowHeader.setBackground(getTableHeader().getBackground());
      rowHeader.setCellRenderer(new DefaultListCellRenderer() {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                      boolean cellHasFocus) {
          super.getListCellRendererComponent(list, value, index, isSelected, false);
          setHorizontalAlignment(SwingConstants.CENTER);
          setBorder(UIManager.getBorder("TableHeader.cellBorder"));
          return this;
        }
      });
    }
    return rowHeader;
  }

  public void setRowHeight(int rowHeight) {
    super.setRowHeight(rowHeight);
    if (rowHeader != null) rowHeader.setFixedCellHeight(rowHeight);
  }

  JScrollPane scrollPane() {
    Container p = getParent();
    if (p instanceof JViewport && p.getParent() instanceof JScrollPane) {
      JScrollPane sp = (JScrollPane) p.getParent();
      if (sp.getViewport() == p) return sp;
    }
    return null;
  }

  boolean ownRowHeader(JScrollPane sp) {
    return rowHeader != null && sp.getRowHeader() != null && sp.getRowHeader().getView() == rowHeader;
  }

  protected void configureEnclosingScrollPane() {
    super.configureEnclosingScrollPane();
    JScrollPane sp = scrollPane();
    if (sp == null) return;
    if (rowHeaderVisible) sp.setRowHeaderView(rowHeader());
    else if (ownRowHeader(sp)) sp.setRowHeader(null);
  }

  protected void unconfigureEnclosingScrollPane() {
    super.unconfigureEnclosingScrollPane();
    JScrollPane sp = scrollPane();
    if (sp != null && ownRowHeader(sp)) sp.setRowHeader(null);
  }
}
