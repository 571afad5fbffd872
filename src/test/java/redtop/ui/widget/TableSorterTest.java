/*
 * Checks TableSorter as a sorting view over a table model. Without sorting it shows rows in model
 * order; sortByColumn reorders the view, setValueAt writes to the matching model row, and model
 * changes cause a re-sort. Header clicks sort ascending and shift-clicks sort descending. The last
 * test checks that DataTableModel holds the same index array as the sorter after data arrives, so
 * selecting a view row finds the right object.
 */
package redtop.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.Test;

import redtop.ui.DummyReference;
import redtop.ui.Wrapper;

/** TableSorter: view rows in column order, header clicks, re-sorting, and the index array shared with DataTableModel. */
public class TableSorterTest {

  /**
   * The Age column mixes Integer, Double and null, and one name is lower case, so the tests
   * exercise sorting numbers by value across types, putting null first, and ordering names
   * case-sensitively.
   */
  static DefaultTableModel people() {
    return new DefaultTableModel(new Object[][] {
      { "Carol", Integer.valueOf(30) },
      { "alice", Double.valueOf(4.5) },
      { "Bob", null },
      { "Dave", Integer.valueOf(7) } }, new Object[] { "Name", "Age" });
  }

  /**
   * Lists the view's column 0 joined by commas, with no trailing comma.
   */
  static String names(TableSorter s) {
    StringBuffer b = new StringBuffer();
    for (int r = 0; r < s.getRowCount(); r++)
      b.append(s.getValueAt(r, 0)).append(r + 1 < s.getRowCount() ? "," : "");
    return b.toString();
  }

  @Test
  public void unsortedShowsModelOrder() {
    TableSorter s = new TableSorter(people());
    assertEquals("Carol,alice,Bob,Dave", names(s));
    assertEquals(2, s.getColumnCount());
    assertEquals("Age", s.getColumnName(1));
  }

  @Test
  public void sortsNumbersByValueNullsFirstAndBothWays() {
    TableSorter s = new TableSorter(people());
    s.sortByColumn(1, true);
    // Ascending by Age: null (Bob), 4.5 (alice), 7 (Dave), 30 (Carol), so the Double is compared
    // with the Integers by value.
    assertEquals("Bob,alice,Dave,Carol", names(s));
    assertEquals(Integer.valueOf(30), s.getValueAt(3, 1));
    s.sortByColumn(1, false);
    assertEquals("Carol,Dave,alice,Bob", names(s));
    s.sortByColumn(0, true);
    // "alice" comes last because upper-case letters sort before lower-case ones.
    assertEquals("Bob,Carol,Dave,alice", names(s));
  }

  @Test
  public void writesGoToTheModelRowAndChangesResort() {
    DefaultTableModel m = people();
    TableSorter s = new TableSorter(m);
    s.sortByColumn(0, true);
    s.setValueAt("Zoe", 0, 0); // view row 0 is Bob, model row 2
    assertEquals("Zoe", m.getValueAt(2, 0));
    // The table stays sorted by name, so after the write Zoe falls between Dave and alice.
    assertEquals("Carol,Dave,Zoe,alice", names(s));
    // The new model row becomes model row 4; the view grows to five rows and re-sorts, putting Ann
    // first.
    m.addRow(new Object[] { "Ann", Integer.valueOf(1) });
    assertEquals(5, s.getRowCount());
    assertEquals("Ann,Carol,Dave,Zoe,alice", names(s));
  }

  @Test
  public void headerClickSortsShiftClickReverses() {
    TableSorter s = new TableSorter(people());
    JTable table = new JTable(s);
    s.addMouseListenerToHeaderInTable(table);
    JTableHeader header = table.getTableHeader();
    int x = table.getColumnModel().getColumn(0).getWidth() + 5; // inside the "Age" column
    click(header, x, 0);
    assertEquals("Bob,alice,Dave,Carol", names(s));
    // The same column clicked with shift reverses the order to descending.
    click(header, x, InputEvent.SHIFT_MASK);
    assertEquals("Carol,Dave,alice,Bob", names(s));
    // The JTable reads through the sorter, so its row 0 shows the sorted order.
    assertEquals("Carol", table.getValueAt(0, 0));
  }

  /**
   * Calls each header mouse listener directly with a single-click event instead of going through
   * the event queue, so the sort is finished before the assertions run.
   */
  static void click(JTableHeader header, int x, int modifiers) {
    MouseEvent e = new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
        modifiers, x, 5, 1, false);
    for (MouseListener l : header.getMouseListeners())
      l.mouseClicked(e);
  }

  @Test
  public void dataTableModelGetsEachNewIndexArray() {
    DataTableModel dtm = new DataTableModel(null, null, new Wrapper("local renderer", false), null,
        new Wrapper("list"), null, null, null);
    TableSorter s = new TableSorter(dtm);
    DataTableModel.MyTable table = dtm.createMyTable();
    s.addMouseListenerToHeaderInTable(table);
    // The model gets the sorter's index array before the table is switched over to the sorter.
    dtm.setIndex(s.indexes);
    table.setModel(s);
    dtm.setSelectionModel(table.getSelectionModel());
    dtm.setViewport(new JScrollPane(table));
    // With no data delivered yet, the shared array is empty.
    assertEquals(0, dtm.indexes.length);

    Map a = new HashMap(), b = new HashMap(), c = new HashMap();
    a.put("N", "a");
    b.put("N", "b");
    c.put("N", "c");
    // Delivering three rows makes the sorter build a new index array; the check that follows
    // requires the DataTableModel to hold that same new array, not the earlier empty one.
    dtm.deliverReferenceObject(new DummyReference(null), new ArrayList(Arrays.asList(a, b, c)), false);
    assertSame(s.indexes, dtm.indexes);
    assertEquals(3, s.getRowCount());
    assertSame(c, s.getValueAt(2, 0));
    // selecting a view row maps through the shared array (no out-of-range index)
    table.getSelectionModel().setSelectionInterval(2, 2);
    // View row 2 maps through the shared array to model row 2, so the selected object is c.
    assertSame(c, dtm.selectedObject);
  }
}
