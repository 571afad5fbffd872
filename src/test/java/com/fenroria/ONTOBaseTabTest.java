/*
 * Exercises the OntoBase tab end to end against one knowledge base, imported once in imported()
 * and shared by every test through the static fields g, tab and kb. Tests run in name order, so
 * the two z-prefixed tests come last; they make a second tab or restart the host, and
 * zAutoConnectFromKnowledgeBase hands the diagram back with tab.connect(). Each user action is
 * queued on the event thread through GraphFixture.onEdt. Results are read back from the tree's row
 * labels, from the knowledge base, or from the database through sql(). Rows are found by example:
 * created() presses Create, and setting a key slot in the new instance loads the matching row.
 */
package com.fenroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import Graph.GraphFixture;
import Graph.Graph_2;
import Graph.Node;
import edu.stanford.smi.protege.model.Cls;
import edu.stanford.smi.protege.model.Instance;
import edu.stanford.smi.protege.model.KnowledgeBase;
import edu.stanford.smi.protege.ui.ProjectManager;

/**
 * The OntoBase tab as the Protégé stand-in creates it when Connect (Graph_2) loads OntoBase.pprj,
 * on the ontology imported from the sample schema (GraphFixture); one test per job of the tab.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ONTOBaseTabTest {

   /**
    * Set once in imported() and never reset, so what one test leaves behind (tree root, selection,
    * created instances) carries into the next; each test therefore begins by selecting its own
    * class.
    */
   static Graph_2 g;
   static ONTOBaseTab tab;
   static KnowledgeBase kb;

   @BeforeClass
   public static void imported() throws Exception {
      g = GraphFixture.imported();
      // Read after the import so that they hold the tab and the knowledge base that the import
      // created.
      tab = Navigator.ontoBase;
      kb = Navigator.KB;
   }

   @Test
   public void browseClassesAndInstances() throws Exception {
      // Selecting a class makes it the tree root; its model class "@EMP" then shows as a row that
      // select() can find.
      onEdt("select", "EMP");
      assertEquals(kb.getCls("EMP"), tab.oUI._tree.root);
      select("@EMP"); // a class of the tree: its slots, the meta level button
      assertEquals("@EMP", tab.oUI._tree.labelM1.getText());
      assertTrue(rows().contains(":SIGN"));
      // The meta level button re-roots the tree at the class selected in it, here @EMP.
      onEdt("meta", null);
      assertEquals(kb.getCls("@EMP"), tab.oUI._tree.root);
   }

   @Test
   public void browseReferenceSlotOfInstance() throws Exception {
      // Loads the row with EMPNO 7369 by example and returns its instance, named
      // "@EMP/EMPNO=7369".
      Instance emp = example("@EMP", "EMP_PK", ".EMPNO", 7369);
      select("@EMP/EMPNO=7369");
      select(".DEPT.EMP_DEPT_FK"); // its rows come from the database
      // String.valueOf of the reference slot gives the name of the referenced row instance.
      assertEquals("@DEPT/DEPTNO=20", String.valueOf(emp.getOwnSlotValue(kb.getSlot(".DEPT.EMP_DEPT_FK"))));
      select(".ASSIGNMENT.ASSIGNMENT_EMP_FK");
      // The first select reaches the row through the reverse reference and makes the tree turn.
      // The second selects the same name again as a row of the new tree.
      select("@ASSIGNMENT/EMPNO=7369,PROJ_ID=100"); // the tree turns to @ASSIGNMENT's rows
      select("@ASSIGNMENT/EMPNO=7369,PROJ_ID=100");
      select(".EMP.ASSIGNMENT_EMP_FK"); // its foreign-key column is part of the row's key
      Instance assignment = kb.getInstance("@ASSIGNMENT/EMPNO=7369,PROJ_ID=100");
      assertEquals("@EMP/EMPNO=7369", String.valueOf(assignment.getOwnSlotValue(kb.getSlot(".EMP.ASSIGNMENT_EMP_FK"))));
      // another value in a key column of the loaded row is still refused
      redtop.dom.RowMap.ColValue empno = (redtop.dom.RowMap.ColValue) tab.oUI._tree.dsm.get("@ASSIGNMENT/EMPNO=7369,PROJ_ID=100/EMPNO");
      // setValue on a key column of a loaded row must throw; if execution reaches the throw, the
      // test fails with its own message.
      try { empno.setValue(Integer.valueOf(7499)); throw new AssertionError("a loaded row's key changed"); }
      catch (UnsupportedOperationException e) { assertTrue(e.getMessage().startsWith("Column is immutable")); }
   }

   @Test
   public void doubleClickInDiagramSelectsClass() throws Exception {
      onEdt("select", "EMP");
      onEdt("diagram", "DEPT");
      Node n = null;
      // Scans the diagram's nodes for the label DEPT; if several match, the last one wins.
      for (Object o : g.panel.vnode) if (((Node) o).lbl.equals("DEPT")) n = (Node) o;
      assertNotNull(n);
      // Both presses land at the node's centre, with click counts 1 and 2, so together they form a
      // double click.
      final MouseEvent one = press(n, 1), two = press(n, 2);
      // Both events are dispatched in one event-thread task, so they arrive in order with nothing
      // run between them.
      GraphFixture.onEdt(new Runnable() { public void run() { g.panel.dispatchEvent(one); g.panel.dispatchEvent(two); } });
      assertEquals(kb.getCls("DEPT"), tab.oUI._tree.root);
      assertEquals(kb.getCls("DEPT"), find(tab, JList.class).getSelectedValue());
   }

   @Test
   public void connectFromTab() throws Exception {
      // Pressing Connect must put the diagram panel and its control panel back inside the tab.
      GraphFixture.onEdt(new Runnable() { public void run() { g.connectButton.doClick(); } });
      assertTrue(SwingUtilities.isDescendingFrom(g.panel, tab));
      assertTrue(SwingUtilities.isDescendingFrom(g.ctrlGPanel, tab));
   }

   @Test
   public void createWizardMakesClassesAndQueries() throws Exception {
      onEdt("select", "STATE^");
      // invokeLater rather than onEdt, because the wizard shows modal pickers that block until
      // they are answered; answer() drives those pickers from the test thread.
      SwingUtilities.invokeLater(new Runnable() { public void run() { tab.oUI._tree.getCreateAction().actionPerformed(null); } });
      // Checked while the wizard waits in its first picker.
      assertNull(kb.getCls("DEPT^")); // the link PROJ->EMP ends at EMP, not at DEPT that lies beyond it
      answer("Choose extension", "EMP^");
      answer("Create activity", "EMP");
      answer("Create input for", null); // Cancel: a new input class from EMP>
      final Cls[] input = new Cls[1];
      // Polls for up to 10000 ms for a subclass of SCOTT> whose name starts with OntoBase_Class,
      // the class that Cancel made.
      GraphFixture.waitFor(new GraphFixture.Check() { public boolean done() {
         for (Object o : kb.getCls("SCOTT>").getDirectSubclasses()) if (((Cls) o).getName().startsWith("OntoBase_Class")) input[0] = (Cls) o;
         return input[0] != null;
      } }, 10000);
      final Cls in = input[0];
      assertNotNull(in);
      // Queued without waiting, as a user would rename while the wizard still shows its next
      // picker.
      SwingUtilities.invokeLater(new Runnable() { public void run() { in.setName("BY_ENAME"); } }); // the user renames it
      answer("Compose EMP", ".ENAME");
      GraphFixture.waitFor(new GraphFixture.Check() { public boolean done() { return !in.getDirectInstances().isEmpty(); } }, 10000);
      // The name set was "BY_ENAME"; the class ends up as "BY_ENAME>".
      assertEquals("BY_ENAME>", in.getName());
      final Instance example = (Instance) in.getDirectInstances().iterator().next();
      // Setting .ENAME to SMITH in the input instance runs the query; the found row then shows
      // under a root whose name starts with EMP^.
      GraphFixture.onEdt(new Runnable() { public void run() { example.setOwnSlotValue(kb.getSlot(".ENAME"), "SMITH"); } });
      assertTrue(tab.oUI._tree.root.getName().startsWith("EMP^"));
      assertTrue(rows().toString(), rows().contains(tab.oUI._tree.root.getName() + "/EMPNO=7369,DEPTNO=20"));
   }

   @Test
   public void queryByExample() throws Exception {
      onEdt("select", "EMP^");
      // The example is made in EMP>, the input class of the EMP^ query.
      final Instance example = created("EMP>");
      GraphFixture.onEdt(new Runnable() { public void run() { example.setOwnSlotValue(kb.getSlot(".ENAME"), "SMITH"); } });
      // The failure message carries the whole row list.
      assertTrue(rows().toString(), rows().contains("EMP^/EMPNO=7369")); // the rows found, as instances
      Instance row = kb.getInstance("@EMP/EMPNO=7369");
      assertEquals("SMITH", row.getOwnSlotValue(kb.getSlot(".ENAME")));
      assertEquals(Integer.valueOf(800), row.getOwnSlotValue(kb.getSlot(".SAL")));
   }

   @Test
   public void viewWritesEditBack() throws Exception {
      final Instance dept = example("@DEPT", "DEPT_PK", ".DEPTNO", 10);
      select("@DEPT/DEPTNO=10");
      // The View action must be on for the slot edit on the next line to reach the database, which
      // sql() then checks.
      onEdt("view", null);
      GraphFixture.onEdt(new Runnable() { public void run() { dept.setOwnSlotValue(kb.getSlot(".DNAME"), "ACCOUNTS"); } });
      assertEquals("ACCOUNTS", sql("select dname from dept where deptno=10"));
   }

   @Test
   public void viewPopupChangesReference() throws Exception {
      final Instance emp = example("@EMP", "EMP_PK", ".EMPNO", 7839);
      select("@EMP/EMPNO=7839");
      onEdt("view", null);
      assertEquals("@DEPT/DEPTNO=10", String.valueOf(emp.getOwnSlotValue(kb.getSlot(".DEPT.EMP_DEPT_FK"))));
      // Setting a new, empty @DEPT instance as the reference brings up an instance of the class
      // DEPT.EMP_DEPT_FK, taken as the popup on the next line.
      final Instance other = kb.createInstance(null, kb.getCls("@DEPT"));
      GraphFixture.onEdt(new Runnable() { public void run() { emp.setOwnSlotValue(kb.getSlot(".DEPT.EMP_DEPT_FK"), other); } });
      final Instance popup = (Instance) kb.getCls("DEPT.EMP_DEPT_FK").getDirectInstances().iterator().next();
      // Filling the popup's key resolves it to row DEPTNO=20: the popup is deleted, and the
      // reference and the emp row's DEPTNO both take the new value.
      GraphFixture.onEdt(new Runnable() { public void run() { popup.setOwnSlotValue(kb.getSlot(".DEPTNO"), Integer.valueOf(20)); } });
      assertTrue(popup.isDeleted());
      assertEquals("@DEPT/DEPTNO=20", String.valueOf(emp.getOwnSlotValue(kb.getSlot(".DEPT.EMP_DEPT_FK"))));
      assertEquals("20", sql("select deptno from emp where empno=7839"));
   }

   @Test
   public void zAutoConnectFromKnowledgeBase() throws Exception {
      // Row 1 of the control frame's grid is selected and glas1 hidden first, so the test can see
      // initialize() select the fixture user's row and show glas1 again.
      final JTable grid = find(g.controlFrame, JTable.class);
      final ONTOBaseTab[] made = new ONTOBaseTab[1];
      GraphFixture.onEdt(new Runnable() { public void run() {
         grid.setRowSelectionInterval(1, 1);
         g.glas1.setVisible(false);
         try { // as the host makes a tab of the project
            // Built by reflection and initialize(), as the host does, so the new tab must connect
            // on its own.
            made[0] = (ONTOBaseTab) Class.forName("com.fenroria.ONTOBaseTab").newInstance();
            made[0].initialize();
         } catch (Exception e) {
            throw new RuntimeException(e);
         }
      } });
      try {
         assertTrue(g.glas1.isVisible());
         assertEquals(GraphFixture.USER, grid.getValueAt(grid.getSelectedRow(), 0));
         assertTrue(SwingUtilities.isDescendingFrom(g.panel, made[0]));
      } finally {
         GraphFixture.onEdt(new Runnable() { public void run() { tab.connect(); } }); // the diagram back into the host's tab
      }
   }

   @Test
   public void zHostStartConnectsFromProject() throws Exception {
      // A temporary copy of ontobase-scott.pprj whose database URL is swapped for the fixture's
      // database.
      final java.io.File project = java.io.File.createTempFile("scott", ".pprj");
      project.deleteOnExit();
      java.nio.file.Files.write(project.toPath(), new String(java.nio.file.Files.readAllBytes(new java.io.File("ontobase-scott.pprj").toPath()), "UTF-8")
            .replace("jdbc:orastandin:./db/ontobase", GraphFixture.database()).getBytes("UTF-8"));
      // Starts the host on that project on the event thread.
      GraphFixture.onEdt(new Runnable() { public void run() { ProjectManager.main(new String[] { project.getPath() }); } });
      ONTOBaseTab started = Navigator.ontoBase; // the host closed the running tab and its Graph_2: the new tab has its own
      assertTrue(started != tab && started.graph != g && started.graph.glas1.isVisible());
      assertTrue(SwingUtilities.isDescendingFrom(started.graph.panel, started));
   }

   /** an instance of model cls found by example: Create on the model, key slot set in the new instance */
   static Instance example(String cls, String key, final String slot, final int value) throws Exception {
      onEdt("select", cls);
      final Instance example = created(key);
      GraphFixture.onEdt(new Runnable() { public void run() { example.setOwnSlotValue(kb.getSlot(slot), Integer.valueOf(value)); } });
      // The instance name is built from the arguments: "@EMP", ".EMPNO" and 7369 give
      // "@EMP/EMPNO=7369", with substring(1) dropping the slot's leading dot.
      return kb.getInstance(cls + "/" + slot.substring(1) + "=" + value);
   }

   /** Create pressed: the new instance of cls */
   static Instance created(String cls) throws Exception {
      // Both direct-instance collections are copied, so removeAll takes the difference of two
      // snapshots.
      java.util.Collection before = new java.util.ArrayList(kb.getCls(cls).getDirectInstances());
      onEdt("create", null);
      java.util.Collection now = new java.util.ArrayList(kb.getCls(cls).getDirectInstances());
      now.removeAll(before);
      // Exactly one new instance must result from a single Create.
      assertEquals(1, now.size());
      return (Instance) now.iterator().next();
   }

   /** select: Navigator.setSelection; meta: Meta level button; create/view: header buttons; diagram: history choice */
   static void onEdt(final String what, final String arg) throws Exception {
      GraphFixture.onEdt(new Runnable() { public void run() {
         // Any word other than select, meta, create or view means a diagram choice; the checked
         // exception of cb_gotodgr is wrapped so the Runnable can throw it.
         if (what.equals("select")) Graph_2.navig.setSelection(arg);
         else if (what.equals("meta")) tab.oUI._tree.buttonM0.doClick();
         else if (what.equals("create")) tab.oUI._tree.getCreateAction().actionPerformed(null);
         else if (what.equals("view")) tab.oUI._tree.getViewAction().actionPerformed(null);
         else try { g.ctrlGPanel.cb_gotodgr(arg); } catch (Exception e) { throw new RuntimeException(e); }
      } });
   }

   static void select(final String name) throws Exception {
      GraphFixture.onEdt(new Runnable() { public void run() {
         JTree t = (JTree) tab.oUI._tree._tree.getWidget();
         // Only rows visible right now are searched. The first row whose label matches is selected
         // and expanded, so its children become rows for the next call.
         for (int i = 0; i < t.getRowCount(); i++)
            if (t.getPathForRow(i).getLastPathComponent().toString().equals(name)) { t.setSelectionRow(i); t.expandRow(i); return; }
         throw new AssertionError(name + " not in the tree");
      } });
   }

   /**
    * Labels of the rows visible right now, in display order.
    */
   static java.util.List rows() {
      JTree t = (JTree) tab.oUI._tree._tree.getWidget();
      java.util.List r = new java.util.ArrayList();
      for (int i = 0; i < t.getRowCount(); i++) r.add(t.getPathForRow(i).getLastPathComponent().toString());
      return r;
   }

   static MouseEvent press(Node n, int clicks) {
      return new MouseEvent(g.panel, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_MASK,
            n.sx + n.sw / 2, n.sy + n.sh / 2, clicks, false, MouseEvent.BUTTON1);
   }

   /** waits for the modal picker titled title, picks the named class or slot and presses OK (null: Cancel) */
   static void answer(final String title, final String pick) throws Exception {
      final Dialog[] d = new Dialog[1];
      // Polls for up to 10000 ms for a showing dialog whose title contains the text; if several
      // match, the last one found is used.
      GraphFixture.waitFor(new GraphFixture.Check() { public boolean done() {
         for (Window w : Window.getWindows())
            if (w instanceof Dialog && w.isShowing() && ((Dialog) w).getTitle().contains(title)) d[0] = (Dialog) w;
         return d[0] != null;
      } }, 10000);
      assertNotNull("no dialog " + title, d[0]);
      GraphFixture.onEdt(new Runnable() { public void run() {
         JTree t = find(d[0], JTree.class);
         JList l = find(d[0], JList.class);
         // getRowCount is read again on every step, so the children of rows expanded in this loop
         // are scanned too.
         for (int i = 0; t != null && pick != null && i < t.getRowCount(); i++) {
            if (t.getPathForRow(i).getLastPathComponent().toString().equals(pick)) t.setSelectionRow(i);
            else t.expandRow(i);
         }
         // The list is matched by the slot object, not by its text.
         if (l != null && pick != null) l.setSelectedValue(kb.getSlot(pick), false);
         button(d[0], pick == null ? "Cancel" : "OK");
      } });
   }

   /**
    * Depth-first search that clicks the first button with exactly this text and returns it, or
    * returns null if none matches.
    */
   static AbstractButton button(Container c, String text) {
      for (Component x : c.getComponents()) {
         if (x instanceof AbstractButton && text.equals(((AbstractButton) x).getText())) { ((AbstractButton) x).doClick(); return (AbstractButton) x; }
         if (x instanceof Container) { AbstractButton b = button((Container) x, text); if (b != null) return b; }
      }
      return null;
   }

   /**
    * Depth-first search of c's descendants for the first component of type k; c itself is not
    * tested.
    */
   static <T> T find(Container c, Class<T> k) {
      for (Component x : c.getComponents()) {
         if (k.isInstance(x)) return k.cast(x);
         if (x instanceof Container) { T t = find((Container) x, k); if (t != null) return t; }
      }
      return null;
   }

   /**
    * Opens a new connection for each query and closes it in finally; returns the first column of
    * the first row as a string.
    */
   static String sql(String query) throws Exception {
      Connection c = DriverManager.getConnection(GraphFixture.database(), GraphFixture.USER, GraphFixture.PASSW);
      try {
         ResultSet r = c.createStatement().executeQuery(query);
         r.next();
         return r.getString(1);
      } finally {
         c.close();
      }
   }
}
