/*
 * Drives actions of the "Schema Assistent" menu tree on a copy of the sample diagram that is
 * opened once into a temp dir before any test runs. The methods run in name order and share that
 * diagram's state: t3 deletes nodes that t1 and t2 have already laid out and checked, while t4 and
 * t6 open further copies with MenuDriver.sample, which waits until the new copy is the selected
 * choice entry. Node positions and checked flags are read straight from GraphPanel, and the
 * environment reports are captured from System.out.
 */
package Graph;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * "Schema Assistent" -> Close, Common actions, Group actions, System Environment (paste/animate)
 * on copies of the sample diagram (SCOTT.ASSIGNMENT: node 0, FK tables PROJ and EMP, index, FK column nodes).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

   /**
    * Every copy opened by the tests (menu, closeme, paste) goes into this one directory.
    */
   static File dir;
   static Graph_2 g;

   @BeforeClass
   public static void open() throws Exception {
      dir = Files.createTempDirectory("menu").toFile();
      g = MenuDriver.sample(dir, "menu");
   }

   /**
    * Throws NullPointerException when no node carries the label, because MenuDriver.node then
    * returns null.
    */
   static int x(String lbl) {
      return MenuDriver.node(lbl).x;
   }

   @Test(timeout = 60000)
   public void t1_orderObjectsBySixOrdersLastByName() throws Exception {
      String[] orders = { "order_ton", "order_tno", "order_otn", "order_ont", "order_not", "order_nto" };
      // Each click waits for its action on the EDT; only the last order, order_nto, sets the
      // layout that is asserted.
      for (int i = 0; i < orders.length; i++) MenuDriver.click(orders[i]);
      // Name.Type.Owner: node 0 in the middle, its referenced tables (edges to it), then what it points to, by name
      assertEquals(g.panel.getWidth() / 2, x("ASSIGNMENT"));
      assertTrue(x("EMP") < x("PROJ"));
      assertTrue(x("ASSIGNMENT_PK") < x("EMPNO"));
      assertTrue(x("EMPNO") < x("PROJ_ID"));
   }

   @Test(timeout = 60000)
   public void t2_freezeAndCheckUncheckInvert() throws Exception {
      // The starting state is read first because freeze toggles; two clicks must bring it back.
      boolean frozen = g.panel.Freeze;
      MenuDriver.click("freeze");
      assertEquals(!frozen, g.panel.Freeze);
      MenuDriver.click("freeze");
      assertEquals(frozen, g.panel.Freeze);
      MenuDriver.click("check_all");
      assertTrue(MenuDriver.node("PROJ").fixed && MenuDriver.node("EMP").fixed);
      MenuDriver.click("uncheck_all");
      assertFalse(MenuDriver.node("PROJ").fixed || MenuDriver.node("EMP").fixed);
      // check() sets fixed on PROJ alone and clears every other node, so inverting leaves PROJ
      // unchecked and the rest checked.
      MenuDriver.check(new String[] { "PROJ" });
      MenuDriver.click("invcheck_all");
      assertFalse(MenuDriver.node("PROJ").fixed);
      assertTrue(MenuDriver.node("EMP").fixed && MenuDriver.node("ASSIGNMENT").fixed);
   }

   @Test(timeout = 60000)
   public void t3_deleteCheckedThenUnchecked() throws Exception {
      int n = g.panel.nnodes;
      MenuDriver.check(new String[] { "ASSIGNMENT_PK" });
      MenuDriver.click("check_del");
      assertNull(MenuDriver.node("ASSIGNMENT_PK"));
      assertEquals(n - 1, g.panel.nnodes);
      MenuDriver.check(new String[] { "ASSIGNMENT", "PROJ", "EMP" });
      // The three checked tables and their two FK edges are expected to be all that remains.
      MenuDriver.click("uncheck_del");
      assertEquals(3, g.panel.nnodes);
      assertEquals(2, g.panel.nedges);
      assertNotNull(MenuDriver.node("PROJ"));
   }

   @Test(timeout = 60000)
   public void t4_closeCurrentSchema() throws Exception {
      // Opens a second copy to be closed, so the shared "menu" diagram stays in the list.
      MenuDriver.sample(dir, "closeme");
      int n = g.ctrlGPanel.cb_gotodgr.getItemCount();
      MenuDriver.click("close_current");
      assertEquals(n - 1, g.ctrlGPanel.cb_gotodgr.getItemCount());
      for (int i = 0; i < n - 1; i++)
         assertFalse(g.ctrlGPanel.cb_gotodgr.getItem(i).endsWith("closeme"));
   }

   @Test(timeout = 60000)
   public void t5_systemEnvironment() throws Exception {
      // The captured output must start with its header and include this JVM's own java.version.
      String java = MenuDriver.printed("java_env");
      assertTrue(java, java.startsWith("Java VM:") && java.contains("java.version = " + System.getProperty("java.version")));
      String ora = MenuDriver.printed("oracle_env");
      assertTrue(ora, ora.startsWith("Oracle Database:") && ora.contains("NLS_SESSION_PARAMETERS") && ora.contains("NLS_LANGUAGE = "));
   }

   @Test(timeout = 60000)
   public void t6_animateAndPasteNodesFromTheSchema() throws Exception {
      // A fresh copy brings back the nodes deleted in t3.
      MenuDriver.sample(dir, "paste");
      boolean anim = Graph_2.treeM.bAnimat;
      MenuDriver.click("animat");
      assertEquals(!anim, Graph_2.treeM.bAnimat);
      MenuDriver.click("animat");
      assertEquals(anim, Graph_2.treeM.bAnimat);
      MenuDriver.click("paste_obj");
      final addObjFrame f = (addObjFrame) MenuDriver.window(addObjFrame.class);
      GraphFixture.onEdt(new Runnable() {
         public void run() {
            // getRowCount grows as rows expand, so one pass opens each level; a path count of 4
            // means root, owner, type and object.
            for (int i = 0; i < f.jTree.getRowCount(); i++) f.jTree.expandRow(i); // owner, type, object
            for (int i = 0; i < f.jTree.getRowCount(); i++)
               if (f.jTree.getPathForRow(i).getPathCount() == 4 && f.jTree.getPathForRow(i).getLastPathComponent().toString().equals("DEPT"))
                  f.jTree.setSelectionRow(i);
            f.jButton.doClick();
         }
      });
      // The DEPT node can appear after the button's click returns, so it is polled for up to 30 s.
      assertTrue(GraphFixture.waitFor(new GraphFixture.Check() {
         public boolean done() {
            return MenuDriver.node("DEPT") != null;
         }
      }, 30000));
      f.dispose();
   }

   @Test(timeout = 60000)
   public void t7_historyEditorAndPrint() throws Exception {
      MenuDriver.click("open_hist");
      Window h = MenuDriver.window(InfObjEdit.class);
      assertNotNull("SQL history", h);
      h.dispose();
      MenuDriver.click("edit_file");
      Window e = MenuDriver.window(InfObjEdit.class);
      assertNotNull("editor", e);
      e.dispose();
      // PrinterJob.printDialog(): "No print service found." here (or the print dialog); closed, nothing is printed
      MenuDriver.click("print_current", true);
      // The print action was queued without waiting because its dialog may be modal; any showing
      // JDialog counts as that dialog.
      assertTrue(GraphFixture.waitFor(new GraphFixture.Check() {
         public boolean done() {
            return MenuDriver.window(JDialog.class) != null;
         }
      }, 20000));
      MenuDriver.window(JDialog.class).dispose();
      // Lets the EDT finish the print action once the dialog is gone.
      MenuDriver.idle();
   }
}
