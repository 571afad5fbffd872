/*
 * Drives the EMP table's data grid the way a user does and checks each result with a separate JDBC
 * query, so a change only counts once the grid has written it to the database. The methods run in
 * name order, t1 and then t2, and each starts by calling diagram() to get the imported sample
 * diagram. empGrid opens the grid from the node popup, and set writes one cell on the EDT. t1
 * edits, inserts, cancels, deletes and re-queries rows; t2 adds a font column and reopens the grid
 * to check the parameters that were stored when it closed.
 */
package Graph;

import static org.junit.Assert.*;

import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The data grid (InfObjGrid over QueryDataSet/JdbTable) of a table node's "Show/Edit data":
 * edits saved through its menu reach the table; a font column and the saved parameters come back with the grid.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GridTest extends PopupDriver {

   /**
    * Right-clicks the TABLE node SCOTT.EMP, double-clicks "Show/Edit data" and waits for that
    * action, then polls for the newest showing InfObjGrid for up to about 10 s (100 polls of 100
    * ms).
    */
   static InfObjGrid empGrid() throws Exception {
      popup(node("SCOTT", "EMP", "TABLE"));
      choose(true, "Show/Edit data");
      return (InfObjGrid) window(InfObjGrid.class);
   }

   static void set(final InfObjGrid gr, final int row, final String col, final String v) throws Exception {
      edt(new Runnable() {
         public void run() {
            // The column is found by name through the column model, so the test does not depend on
            // column order; getColumnIndex throws IllegalArgumentException for an unknown name.
            gr.jdbTable.setValueAt(v, row, gr.jdbTable.getColumnModel().getColumnIndex(col));
         }
      });
   }

   @Test(timeout = 300000)
   public void t1_savedEditsReachTheTable() throws Exception {
      diagram();
      final InfObjGrid gr = empGrid();
      set(gr, 0, "SAL", "5100"); // KING
      menu(gr, "Save.Rec", true);
      assertEquals("800|5100", query("select sal from scott.emp order by empno"));

      menu(gr, "Insert.Rec", true);
      // The new row's index is read from the data set after Insert.Rec instead of being taken as
      // the last row.
      int r = gr.jdbTable.getDataSet().getRow();
      set(gr, r, "EMPNO", "7900");
      set(gr, r, "ENAME", "JAMES");
      // JAMES gets the highest EMPNO, so the name list ordered by empno ends with it.
      menu(gr, "Post changes to current row", true);
      menu(gr, "Save.Rec", true);
      assertEquals("SMITH|KING|JAMES", query("select ename from scott.emp order by empno"));

      // menu() matches the item text with equals, so the trailing space in the label must stay.
      menu(gr, "Move to first row ", true);
      set(gr, 0, "ENAME", "NOBODY");
      // The NOBODY edit is discarded; the later SMITH|KING result shows it never reached the
      // table.
      menu(gr, "Cancel changes to current row", true);
      menu(gr, "Move to last row ", true);
      // The selection lands on the last index, for example row 2 when the grid has 3 rows.
      assertEquals(gr.jdbTable.getRowCount() - 1, gr.jdbTable.getSelectedRow());
      edt(new Runnable() {
         public void run() {
            // The row to delete is located by its ENAME value rather than by its position.
            for (int i = 0; i < gr.jdbTable.getRowCount(); i++)
               if ("JAMES".equals(gr.jdbTable.getValueAt(i, gr.jdbTable.getColumnModel().getColumnIndex("ENAME"))))
                  gr.jdbTable.setRowSelectionInterval(i, i);
         }
      });
      menu(gr, "Delete.Rec", true);
      menu(gr, "Save.Rec", true);
      assertEquals(2, Integer.parseInt(query("select count(*) from scott.emp")));
      assertEquals("SMITH|KING", query("select ename from scott.emp order by empno"));

      edt(new Runnable() {
         public void run() {
            // With deptno = 20 the query returns one row, which the next assertion checks.
            gr.jdbTextField.setText("select rowid, t.* from SCOTT.EMP t where deptno = 20");
         }
      });
      press(gr.jButtonSql, true); // refresh.gif: re-runs the SQL
      assertEquals(1, gr.jdbTable.getRowCount());
      set(gr, 0, "ENAME", "SMYTHE");
      menu(gr, "Save.Rec", true);
      assertEquals("SMYTHE|KING", query("select ename from scott.emp order by empno"));
      close(gr);
   }

   @Test(timeout = 300000)
   public void t2_fontColumnAndParametersKept() throws Exception {
      diagram();
      // Fetched before the grid opens so that its colFont, parSql and vCOW fields can be read
      // after the grid has closed.
      Node emp = node("SCOTT", "EMP", "TABLE");
      InfObjGrid gr = empGrid();
      press(gr.jButtonAddFont, true);
      final addFontColumnFrame ff = (addFontColumnFrame) window(addFontColumnFrame.class);
      edt(new Runnable() {
         public void run() {
            ff.jComboBox.setSelectedItem("SAL");
            ff.jComboBox_align.setSelectedItem("CENTER");
         }
      });
      press(ff.jButtonFont, false); // Borland's FontChooser: modal
      // The press was queued without waiting, so the test thread can find the modal dialog by its
      // title prefix while it blocks the EDT.
      final Container fc = ((javax.swing.JDialog) window("Set font..")).getContentPane();
      edt(new Runnable() {
         // find returns the first JList and the first JComboBox in the content pane; index 1 of
         // that combo box becomes the "1" in the stored entry.
         public void run() {
            ((JList) find(fc, JList.class, null)).setSelectedValue("Monospaced", true);
            ((JComboBox) find(fc, JComboBox.class, null)).setSelectedIndex(1);
            ((JButton) find(fc, JButton.class, "OK")).doClick();
         }
      });
      // Gives the modal dialog time to close before the frame's own button is pressed.
      Thread.sleep(500);
      press(ff.jButton, true);
      // The entry holds, in order, the column, the font name, the chosen combo index, the size 12
      // and the alignment.
      assertEquals("[SAL, Monospaced, 1, 12, CENTER]", java.util.Arrays.toString((String[]) emp.colFont.get(0)));
      assertTrue(gr.jdbTable.getColumn("SAL").getCellRenderer() instanceof InfObjGridFontCellRenderer);

      press(gr.jButtonClose, true); // exit.gif: save parameters and close
      assertFalse(gr.isShowing());
      assertEquals("select rowid, t.* from SCOTT.EMP t", emp.parSql.getS());
      assertEquals(8, emp.vCOW.size()); // ROWID and the 7 columns
      InfObjGrid again = empGrid();
      // An equal size on the reopened grid shows that the window size is among the parameters kept
      // on the node.
      assertEquals(gr.getSize(), again.getSize());
      assertTrue(again.jdbTable.getColumn("SAL").getCellRenderer() instanceof InfObjGridFontCellRenderer);
      close(again);
   }
}
