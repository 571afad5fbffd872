/*
 * Drives the diagram's popup menus from the outside through the helpers PopupDriver supplies. Each
 * test brings up the diagram, gets or adds a node, opens its popup and chooses a menu path. It
 * then checks either the window that path opens or the field of the Node or Edge the choice wrote.
 * Windows are found by class or title, and their widgets are set on the event thread before their
 * buttons are pressed.
 */
package Graph;

import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Event;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The diagram's node and edge popup (InfObj) on the imported sample schema: right-click a node,
 * double-click a menu leaf, answer the window it opens. The tests share one diagram and run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PopupTest extends PopupDriver {

   @Test(timeout = 300000)
   public void t1_synonymColourAndFontOfNodes() throws Exception {
      diagram();
      // The VIEW node is the control case: it must keep its default colour and font while EMP's
      // change.
      Node emp = node("SCOTT", "EMP", "TABLE"), view = add("SCOTT", "EMP_DEPT_V", "VIEW");
      popup(emp);
      choose(true, "Set synonym object..");
      // The synonym dialog is found by its class, and its first text field and its "Set synonym.."
      // button are then searched inside the content pane.
      final Container syn = ((setNodeSynonym) window(setNodeSynonym.class)).getContentPane();
      edt(new Runnable() {
         public void run() {
            ((JTextField) find(syn, JTextField.class, null)).setText("Employees");
         }
      });
      press(find(syn, JButton.class, "Set synonym.."), true);
      // The assertion reads the synonym straight from the node, so the button must have written it
      // before press returns.
      assertEquals("Employees", emp.synonym);

      popup(emp);
      choose(true, "Set color..", "..objects only of this type");
      // The colour panel lies inside the frame titled "Set color for EMP" and is reached through
      // its content pane.
      final setColor sc = (setColor) find(((mFrame) window("Set color for EMP")).getContentPane(), setColor.class, null);
      edt(new Runnable() {
         public void run() {
            sc.rbar.setValue(255); // the scroll bar moved: an AWT 1.0 event to the applet
            // The old-style SCROLL_ABSOLUTE event is posted after setValue so that the panel's
            // handler sees the new bar value before OK is dispatched.
            sc.rbar.postEvent(new Event(sc.rbar, Event.SCROLL_ABSOLUTE, null));
            sc.bOK.dispatchEvent(new ActionEvent(sc.bOK, ActionEvent.ACTION_PERFORMED, "OK"));
         }
      });
      assertEquals("#ff0000", emp.sBColor);
      // "..objects only of this type" reaches every TABLE node, so ASSIGNMENT takes the colour
      // too, while the VIEW keeps "-1".
      assertEquals("#ff0000", node("SCOTT", "ASSIGNMENT", "TABLE").sBColor);
      assertEquals("-1", view.sBColor);

      popup(emp);
      choose(false, "Set font..", "..this object only"); // Borland's FontChooser: modal
      final Container fc = ((javax.swing.JDialog) window("Set font..")).getContentPane();
      edt(new Runnable() {
         public void run() {
            ((JList) find(fc, JList.class, null)).setSelectedValue("Serif", true);
            ((JComboBox) find(fc, JComboBox.class, null)).setSelectedIndex(Font.BOLD);
            ((JButton) find(fc, JButton.class, "OK")).doClick();
         }
      });
      // The chooser's OK completes after the edt call returns, so this polls for up to 5000 ms
      // until EMP's font is set, fetching the node afresh on each check.
      GraphFixture.waitFor(new GraphFixture.Check() {
         public boolean done() {
            return node("SCOTT", "EMP", "TABLE").ft != null;
         }
      }, 5000);
      // setSelectedIndex(Font.BOLD) picks the style entry at index Font.BOLD (1); the expected
      // size is 12.
      assertEquals(new Font("Serif", Font.BOLD, 12), emp.ft);
      assertNull(view.ft);
   }

   @Test(timeout = 300000)
   public void t2_metaDataThenTheTablesData() throws Exception {
      diagram();
      Node emp = node("SCOTT", "EMP", "TABLE");
      popup(emp);
      choose(true, "Show meta-data");
      InfObjGrid meta = (InfObjGrid) window(InfObjGrid.class);
      // The first row of the meta-data grid names the object in its OBJECT_NAME column.
      assertEquals("EMP", meta.jdbTable.getValueAt(0, meta.jdbTable.getColumnModel().getColumnIndex("OBJECT_NAME")));
      close(meta); // closing keeps no SQL of a read-only grid

      popup(emp);
      choose(true, "Show/Edit data");
      InfObjGrid data = (InfObjGrid) window(InfObjGrid.class);
      // The data grid's SQL field holds the generated query with rowid, and the sample EMP table
      // gives 2 rows.
      assertEquals("select rowid, t.* from SCOTT.EMP t", data.jdbTextField.getText());
      assertEquals(2, data.jdbTable.getRowCount());
      close(data);

      popup(add("SCOTT", "EMP_SEQ", "SEQUENCE"));
      choose(true, "Show/Edit data");
      InfObjGrid seq = (InfObjGrid) window(InfObjGrid.class);
      // LAST_NUMBER is compared as a string, so the cell's numeric type does not matter.
      assertEquals("8000", String.valueOf(seq.jdbTable.getValueAt(0, seq.jdbTable.getColumnModel().getColumnIndex("LAST_NUMBER"))));
      assertNull(seq.getJMenuBar()); // read-only
      close(seq);
   }

   @Test(timeout = 300000)
   public void t3_ddlThenViewSourceAndFields() throws Exception {
      diagram();
      Node emp = node("SCOTT", "EMP", "TABLE");
      popup(emp);
      choose(true, "Show DDL(for Oracle9 only)..");
      InfObjEdit ddl = (InfObjEdit) window(InfObjEdit.class);
      // The DDL text itself is the failure message, so a mismatch shows what was produced.
      assertTrue(ddl.jTextArea.getText(), ddl.jTextArea.getText().contains("CREATE TABLE \"SCOTT\".\"EMP\""));
      close(ddl);

      popup(add("SCOTT", "EMP_DEPT_V", "VIEW"));
      choose(true, "View/Edit source"); // the source editor (mode 0), not DDL mode left by the previous item
      InfObjEdit src = (InfObjEdit) window(InfObjEdit.class);
      assertEquals(0, src.fl);
      assertTrue(src.jTextArea.getText(), src.jTextArea.getText().startsWith("create or replace \nview EMP_DEPT_V as "));
      close(src);

      popup(emp);
      // "Show all fields" puts the table's columns on the diagram as nodes owned by EMP, each
      // typed by its data type and flagged "Column".
      choose(true, "Show all fields");
      Node sal = node("EMP", "SAL", "NUMBER");
      assertEquals("Column", sal.flagPMD);
      popup(sal);
      choose(true, "Show comments");
      InfObjGrid com = (InfObjGrid) window(InfObjGrid.class);
      assertEquals("Monthly salary", com.jdbTable.getValueAt(0, com.jdbTable.getColumnModel().getColumnIndex("COMMENTS")));
      close(com);
   }

   @Test(timeout = 300000)
   public void t4_edgeDetailsAndLine() throws Exception {
      diagram();
      final Edge e = (Edge) g.panel.vedge.get(0);
      // The layout is stopped so that the positions set below stay put.
      g.stop();
      edt(new Runnable() {
         public void run() {
            GraphPanel p = g.panel;
            // Every node goes to y 100, then the edge's ends go to (300,300) and (700,500). Their
            // midpoint (500,400) lies clear of all nodes, so the move and the right-press there
            // land on the edge.
            for (int i = 0; i < p.nnodes; i++) ((Node) p.vnode.get(i)).y = 100;
            ((Node) p.vnode.get(e.from)).x = 300;
            ((Node) p.vnode.get(e.from)).y = 300;
            ((Node) p.vnode.get(e.to)).x = 700;
            ((Node) p.vnode.get(e.to)).y = 500;
            p.pick = (Node) p.vnode.get(e.from);
            // Repainting first gives the panel current geometry to hit-test against.
            p.update(p.getGraphics());
            p.dispatchEvent(new java.awt.event.MouseEvent(p, java.awt.event.MouseEvent.MOUSE_MOVED, 0, 0, 500, 400, 0, false));
            p.dispatchEvent(new java.awt.event.MouseEvent(p, java.awt.event.MouseEvent.MOUSE_PRESSED, 0,
                  java.awt.event.InputEvent.BUTTON3_MASK, 500, 400, 1, true, java.awt.event.MouseEvent.BUTTON3));
         }
      });
      // The right-press on the line makes the popup's edge that very Edge object.
      assertSame(e, g.panel.inf.edge);
      choose(true, "Line appearance..", "..dash line");
      assertEquals(1, e.lineType);
      edt(new Runnable() {
         public void run() {
            // The menu is shown again at the same midpoint before the next choice is made.
            g.panel.inf.showMenu(500, 400, 2);
         }
      });
      choose(true, "Line appearance..", "..solid line");
      assertEquals(0, e.lineType);
      edt(new Runnable() {
         public void run() {
            g.panel.inf.showMenu(500, 400, 2);
         }
      });
      choose(true, "Show details");
      InfObjGrid det = (InfObjGrid) window(InfObjGrid.class);
      // The details grid runs the edge's info text as its SQL.
      assertEquals(e.info, det.infObj.sql);
      assertTrue(det.jdbTable.getRowCount() > 0);
      close(det);
   }

   @Test(timeout = 300000)
   public void t5_deleteFromTheDiagram() throws Exception {
      diagram();
      popup(add("SCOTT", "EMP_SEQ", "SEQUENCE"));
      choose(true, "Delete from the diagram..", ".this object only");
      // ".this object only" removes just the picked sequence.
      assertNull(node("SCOTT", "EMP_SEQ", null));

      add("SCOTT", "EMP_ENAME_IX", "INDEX");
      popup(add("SCOTT", "EMP_PK", "INDEX"));
      // Both INDEX nodes go, including EMP_ENAME_IX, which was not the picked one.
      choose(true, "Delete from the diagram..", ".objects of same type");
      assertNull(node("SCOTT", "EMP_ENAME_IX", null));
      assertNull(node("SCOTT", "EMP_PK", null));

      add("HR", "JOBS", "TABLE");
      popup(add("HR", "EMPLOYEES", "SYNONYM"));
      // Removing by owner takes both HR nodes, whatever their type, and leaves SCOTT's EMP.
      choose(true, "Delete from the diagram..", ".objects of same owner");
      assertNull(node("HR", "JOBS", null));
      assertNull(node("HR", "EMPLOYEES", null));
      assertNotNull(node("SCOTT", "EMP", "TABLE"));
   }
}
