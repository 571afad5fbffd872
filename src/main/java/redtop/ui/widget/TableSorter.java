package redtop.ui.widget;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 A table model that shows the rows of another model sorted by one column.
 A click on a column header sorts ascending, a shift-click descending.
 indexes[view row] is the model row; a DataTableModel below is handed every
 new indexes array, since it maps its selection through it.
*/
public class TableSorter extends AbstractTableModel implements TableModelListener {

  protected TableModel model;
  public int[] indexes = new int[0];
  protected int sortColumn = -1;
  protected boolean ascending = true;
  private JTable table = null;

  public TableSorter(TableModel model) {
    this.model = model;
    model.addTableModelListener(this);
    reallocateIndexes();
  }

  /** identity mapping for the model's current row count */
  protected void reallocateIndexes() {
    int rowCount = Math.max(0, model.getRowCount());
    indexes = new int[rowCount];
    for (int i = 0; i < rowCount; i++)
      indexes[i] = i;
    if (model instanceof DataTableModel)
      ((DataTableModel) model).setIndex(indexes);
  }

  public void tableChanged(TableModelEvent e) {
    reallocateIndexes();
    if (sortColumn >= 0)
      sort();
    fireTableChanged(e);
  }

  public void sortByColumn(int column, boolean ascending) {
    sortColumn = column;
    this.ascending = ascending;
    if (indexes.length != Math.max(0, model.getRowCount()))
      reallocateIndexes();
    sort();
    fireTableChanged(new TableModelEvent(this));
  }

  protected void sort() {
    int n = indexes.length;
    final Object[] values = new Object[n];
    Integer[] rows = new Integer[n];
    // rows are read in ascending order: a DataTableModel buffers them that way
    for (int i = 0; i < n; i++) {
      values[i] = sortValueAt(i, sortColumn);
      rows[i] = new Integer(i);
    }
    Arrays.sort(rows, new Comparator() {
      public int compare(Object a, Object b) {
        int c = compareValues(values[((Integer) a).intValue()], values[((Integer) b).intValue()]);
        return ascending ? c : -c;
      }
    });
    for (int i = 0; i < n; i++)
      indexes[i] = rows[i].intValue();
  }

  /** the value a row is sorted by; a DataTableModel gives whole rows, so ask it for the column's value */
  protected Object sortValueAt(int row, int column) {
    if (model instanceof DataTableModel)
      return ((DataTableModel) model).getRealValueAt(row,
          table == null ? column : table.convertColumnIndexToView(column));
    return model.getValueAt(row, column);
  }

  /** nulls first, numbers by value, comparables of one class by compareTo, else by text */
  protected int compareValues(Object a, Object b) {
    if (a == null)
      return b == null ? 0 : -1;
    if (b == null)
      return 1;
    if (a instanceof Number && b instanceof Number)
      return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
    if (a instanceof Comparable && a.getClass() == b.getClass())
      return ((Comparable) a).compareTo(b);
    return a.toString().compareTo(b.toString());
  }

  public void addMouseListenerToHeaderInTable(JTable table) {
    this.table = table;
    final JTable tableView = table;
    tableView.setColumnSelectionAllowed(false);
    tableView.getTableHeader().addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        int viewColumn = tableView.getColumnModel().getColumnIndexAtX(e.getX());
        if (viewColumn < 0 || e.getClickCount() != 1)
          return;
        int column = tableView.convertColumnIndexToModel(viewColumn);
        if (column != -1)
          sortByColumn(column, !e.isShiftDown());
      }
    });
  }

  public int getRowCount() {
    return indexes.length;
  }

  public int getColumnCount() {
    return model.getColumnCount();
  }

  public String getColumnName(int column) {
    return model.getColumnName(column);
  }

  public Class getColumnClass(int column) {
    return model.getColumnClass(column);
  }

  public Object getValueAt(int row, int column) {
    return model.getValueAt(indexes[row], column);
  }

  public void setValueAt(Object value, int row, int column) {
    model.setValueAt(value, indexes[row], column);
  }

  public boolean isCellEditable(int row, int column) {
    return model.isCellEditable(indexes[row], column);
  }
}
