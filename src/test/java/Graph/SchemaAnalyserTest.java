/*
 * Runs the application end to end: the control frame's connection grid, the Schema Viewer's
 * connect, refresh and disconnect, and the schema import into diagrams, .PL files and the Protégé
 * knowledge base. It goes on to the diagram toolbar buttons, mouse work on the canvas and the
 * Navigator plugin. Each test gets its Graph_2 from GraphFixture as started, connected or
 * imported, and acts through real components on the event thread via onEdt. When an action opens a
 * modal window, the test uses invokeLater and polls with waitFor instead. The static helpers at
 * the end search component trees, windows, tree nodes and diagram nodes and edges by label or
 * icon, and replay choice and mouse events.
 */
package Graph;

import static org.junit.Assert.*;

import com.borland.dbswing.JdbTable;
import com.fenroria.Navigator;

import edu.stanford.smi.protege.model.KnowledgeBase;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The Schema Analyser's main path on the sample schema, through Graph_2's
 * own windows and buttons as GraphFixture joins them. The tests share one Graph_2 and run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SchemaAnalyserTest {

   static Graph_2 g() throws Exception {
      // Tests that need a live viewer session start here.
      return GraphFixture.connected();
   }

   // ---- control frame, Connect

   @Test(timeout = 60000)
   public void t01_startShowsTheControlFrameWithTheConnectionGrid() throws Exception {
      // Only started here, not connected: the control frame is picked out of all frames by its
      // title "OntoBase", with spaces trimmed.
      Graph_2 g = GraphFixture.started();
      JFrame frame = null;
      Frame[] frames = Frame.getFrames();
      for (int i = 0; i < frames.length; i++)
         if (frames[i].isShowing() && frames[i].getTitle().trim().equals("OntoBase")) frame = (JFrame) frames[i];
      assertNotNull("control frame", frame);
      // The first JdbTable under the frame is the connection grid, in which column 2 holds the URL
      // and row 0 the SCOTT login.
      JdbTable grid = (JdbTable) find(frame, JdbTable.class, null);
      assertEquals("URL", grid.getColumnName(2));
      assertEquals("SCOTT", grid.getValueAt(0, 0));
      assertTrue((String) grid.getValueAt(0, 2), ((String) grid.getValueAt(0, 2)).startsWith("jdbc:orastandin:"));
      // No row's URL may name the particular host checked here.
      for (int r = 0; r < grid.getRowCount(); r++)
         assertFalse(String.valueOf(grid.getValueAt(r, 2)).contains("dbhost.example"));
   }

   @Test(timeout = 120000)
   public void t02_connectOpensViewerProtegeAndDiagram() throws Exception {
      Graph_2 g = g();
      getSearchObj v = Navigator.getSObj;
      assertEquals("Schema Viewer", v.mFr.getTitle());
      assertEquals("SCOTT", v.top.getChildAt(0).toString()); // owner -> type -> object, from sql_objects
      assertEquals("TABLE", v.top.getChildAt(0).getChildAt(0).toString());
      assertTrue(v.jTree.getRowCount() > 2); // shown expanded: SCOTT, TABLE, ASSIGNMENT, ...
      assertEquals("[Tree nodes, SCOTT, <ALL>]", v.jTree2.getSelectionPath().toString()); // the filter tree of its own
      assertFalse(v.cOra.conn.isClosed());
      KnowledgeBase kb = Navigator.PM.getCurrentProject().getKnowledgeBase();
      // The knowledge base must hold the system frames :DATA-CLASS, :SIGN and $ARGS as well as the
      // class Ref.
      assertNotNull(kb.getCls(":DATA-CLASS"));
      assertNotNull(kb.getCls("Ref"));
      assertNotNull(kb.getSlot(":SIGN"));
      assertNotNull(kb.getFacet("$ARGS"));
      assertTrue(g.dre.isShowing());
      assertEquals("Schema Analyser", g.dre.getTitle());
      assertTrue(g.ctrlGPanel.isShowing());
      assertNotNull(windowTitled("OntoBase - Protégé"));
   }

   @Test(timeout = 60000)
   public void t03_wrongPasswordOrUrlEndsInTheMessage() throws Exception {
      final Graph_2 g = g();
      // Two failing cases are checked: the fixture's URL with the password "WRONG", and a URL on
      // port 1 of the local machine with the right password.
      final String[] urls = { GraphFixture.url, "jdbc:oracle:thin:@127.0.0.1:1:none" };
      final String[] passw = { "WRONG", GraphFixture.PASSW };
      for (int i = 0; i < urls.length; i++) {
         // Each case uses a fresh viewer with its own mFrame, so the shared Navigator.getSObj
         // session is not touched.
         final getSearchObj o = new getSearchObj(g, new mFrame(g, "Schema Viewer", 1));
         o.user = "SCOTT";
         o.passw = passw[i];
         o.url = urls[i];
         assertFalse(o.connect(true));
         assertEquals("Data source is not accessible. Use existing OntoBase project", g.messt.Msg);
         // A failed connect leaves the viewer's frame hidden.
         assertFalse(o.mFr.isVisible());
      }
   }

   // ---- Schema Viewer

   @Test(timeout = 60000)
   public void t04_viewerRefreshWithItsSqlText() throws Exception {
      g();
      final getSearchObj v = Navigator.getSObj;
      final String sql = v.jdbTextField.getText();
      GraphFixture.onEdt(new Runnable() {
         public void run() {
            // The refresh depends on the SQL containing exactly "owner = 'SCOTT'". Widening it to
            // SCOTT and HR rebuilds the tree with two owners, and putting the text back leaves
            // one.
            v.jdbTextField.setText(sql.replace("owner = 'SCOTT'", "owner in ('SCOTT', 'HR')"));
            v.jButton.doClick();
         }
      });
      assertEquals(2, v.top.getChildCount());
      assertNotNull(child(child(child(v.top, "HR"), "TABLE"), "JOB_HISTORY"));
      assertNotNull(child(child(child(v.top, "HR"), "SYNONYM"), "EMPLOYEES"));
      GraphFixture.onEdt(new Runnable() {
         public void run() {
            v.jdbTextField.setText(sql);
            v.jButton.doClick();
         }
      });
      assertEquals(1, v.top.getChildCount());
      assertNotNull(child(child(child(v.top, "SCOTT"), "VIEW"), "EMP_DEPT_V"));
   }

   @Test(timeout = 60000)
   public void t05_viewerDisconnectAndReconnect() throws Exception {
      g();
      final getSearchObj v = Navigator.getSObj;
      GraphFixture.onEdt(new Runnable() {
         public void run() {
            // Disconnect closes the JDBC connection and disables its own button, and Connect then
            // reopens both.
            v.buttonDisConnect.doClick();
         }
      });
      assertTrue(v.cOra.conn.isClosed());
      assertFalse(v.buttonDisConnect.isEnabled());
      GraphFixture.onEdt(new Runnable() {
         public void run() {
            v.buttonConnect.doClick();
         }
      });
      // The fixture's connect file is put back after the viewer's Connect, as t21 also does.
      GraphFixture.restoreConnectFile();
      assertFalse(v.cOra.conn.isClosed());
      assertTrue(v.buttonDisConnect.isEnabled());
      assertTrue(v.mFr.isShowing());
      assertNotNull(child(child(v.top, "SCOTT"), "TABLE"));
   }

   @Test(timeout = 60000)
   public void t06_viewerConfigButtonShowsTheConfigFile() throws Exception {
      g();
      final getSearchObj v = Navigator.getSObj;
      GraphFixture.onEdt(new Runnable() {
         public void run() {
            v.buttonCFG.doClick();
         }
      });
      // The Config button opens a frame titled with the .pl config file's name, whose text area
      // holds its lookandfeel( clause.
      Window w = windowTitled("DynamicReverseEngine.pl");
      assertNotNull(w);
      assertTrue(((JTextArea) find(w, JTextArea.class, null)).getText().contains("lookandfeel("));
      w.dispose();
   }

   @Test(timeout = 60000)
   public void t07_viewerDoubleClickAddsTheObjectAndItsForeignKeys() throws Exception {
      final Graph_2 g = g();
      final getSearchObj v = Navigator.getSObj;
      GraphFixture.onEdt(new Runnable() {
         public void run() {
            // iniEdge empties the diagram first, as t17's node count bears out, so any EMP node or
            // DEPT edge afterwards comes from the double-click.
            g.panel.iniEdge();
            DefaultMutableTreeNode emp = child(child(child(v.top, "SCOTT"), "TABLE"), "EMP");
            // Pressing 5 px in from the row's left edge at half its height lands on the EMP label.
            java.awt.Rectangle r = v.jTree.getPathBounds(new TreePath(emp.getPath())); // the leaf's row, as shown
            // Two presses, with click counts 1 and then 2, are seen by the tree as a double-click.
            for (int n = 1; n <= 2; n++)
               v.jTree.dispatchEvent(new MouseEvent(v.jTree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                     MouseEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + r.height / 2, n, false, MouseEvent.BUTTON1));
         }
      });
      assertTrue(hasEdge(g, "DEPT", "EMP"));
      assertNotNull(node(g, "EMP"));
   }

   // ---- Import schema

   @Test(timeout = 240000)
   public void t08_importSchemaDrawsRecordsSavesAndBuildsTheOntology() throws Exception {
      Graph_2 g = GraphFixture.imported();
      // The import leaves a diagram per table in vPanel and an entry "…SCOTT.EMP" in the history
      // choice. It also writes .PL files to the working directory, EMP.PL without the owner and
      // SCOTT.DEPT.PL with it.
      assertNotNull(g.vPanel.get("EMP"));
      assertNotNull(g.vPanel.get("ASSIGNMENT"));
      assertTrue(choiceIndex(g, "SCOTT.EMP") >= 0);
      assertTrue(new File("EMP.PL").exists());
      assertTrue(new File("SCOTT.DEPT.PL").exists());
      KnowledgeBase kb = Navigator.PM.getCurrentProject().getKnowledgeBase();
      // The ontology gets classes for the owner (SCOTT and <SCOTT>) and one per table (@EMP,
      // @DEPT), with @EMP placed under SCOTT<.
      assertNotNull(kb.getCls("SCOTT"));
      assertNotNull(kb.getCls("<SCOTT>"));
      assertNotNull(kb.getCls("@EMP"));
      assertNotNull(kb.getCls("@DEPT"));
      assertTrue(kb.getCls("@EMP").hasSuperclass(kb.getCls("SCOTT<")));
      assertFalse(g.startButton.isVisible());
   }

   // ---- diagram toolbar

   @Test(timeout = 60000)
   public void t09_historyChoiceOpensTheDiagram() throws Exception {
      final Graph_2 g = GraphFixture.imported();
      selectDiagram(g, "EMP");
      assertTrue(hasEdge(g, "DEPT", "EMP"));
   }

   @Test(timeout = 60000)
   public void t10_animateTogglesTheLayout() throws Exception {
      final Graph_2 g = GraphFixture.imported();
      // relaxButton toggles bAnimat, so one extra click when it is already on makes the next click
      // always the one that turns it on.
      if (Graph_2.treeM.bAnimat) click(g.ctrlGPanel.relaxButton);
      click(g.ctrlGPanel.relaxButton); // on: the force layout runs
      assertTrue(Graph_2.treeM.bAnimat);
      // stopBool runs opposite to bAnimat: false while the layout animates.
      assertFalse(g.panel.stopBool);
      click(g.ctrlGPanel.relaxButton); // off
      assertFalse(Graph_2.treeM.bAnimat);
      assertTrue(g.panel.stopBool);
   }

   @Test(timeout = 60000)
   public void t11_saveWritesTheChosenDiagram() throws Exception {
      final Graph_2 g = GraphFixture.imported();
      selectDiagram(g, "EMP");
      File f = new File("EMP.PL");
      // The file is deleted first so that its existence afterwards proves that Save wrote it, and
      // the quoted 'DEPT' shows the related table went into it.
      f.delete();
      click(g.ctrlGPanel.saveButton);
      assertTrue(new String(Files.readAllBytes(f.toPath()), "UTF-8").contains("'DEPT'"));
   }

   @Test(timeout = 60000)
   public void t12_saveAsAndOpenReopenNodesAndEdges() throws Exception {
      final Graph_2 g = GraphFixture.imported();
      selectDiagram(g, "EMP");
      g.panel.addNode("SCOTT", "O'HARA", "TABLE", "Primary"); // a quote in a name is saved so that the diagram opens again
      // The counts are taken after O'HARA is added, so the reopened file must bring that node back
      // too.
      int nodes = g.panel.nnodes, edges = g.panel.nedges;
      File dir = Files.createTempDirectory("graphpl").toFile();
      // Save As is the button with the cabinet.gif icon; it is given a name without extension, and
      // the file appears as emp.PL.
      chooseFile(g, button(g.ctrlGPanel, "cabinet.gif"), new File(dir, "emp"));
      File saved = new File(dir, "emp.PL");
      assertTrue(saved.exists());
      // The diagram is emptied so that the counts after Open come only from the file.
      g.panel.iniEdge();
      chooseFile(g, g.ctrlGPanel.openButton, saved);
      final String path = new File(dir, "emp").getPath();
      assertTrue(GraphFixture.waitFor(new GraphFixture.Check() { // open_pl ends by recording it in the history
         public boolean done() {
            return g.ctrlGPanel.cb_gotodgr.getItem(g.ctrlGPanel.cb_gotodgr.getItemCount() - 1).contains(path);
         }
      }, 10000));
      assertEquals(nodes, g.panel.nnodes);
      assertEquals(edges, g.panel.nedges);
      assertTrue(hasEdge(g, "DEPT", "EMP"));
   }

   @Test(timeout = 60000)
   public void t13_showDependenciesOfThePickedNode() throws Exception {
      final Graph_2 g = GraphFixture.imported();
      g.panel.pick = null;
      // With nothing picked, the dependency search flag is still false right after the click.
      click(g.ctrlGPanel.buttonFind);
      assertFalse(g.panel.searchCrossRefBool);
      g.panel.iniEdge();
      // addNode returns the new node's index in vnode; ASSIGNMENT alone on the emptied diagram
      // becomes the pick.
      g.panel.pick = (Node) g.panel.vnode.get(g.panel.addNode("SCOTT", "ASSIGNMENT", "TABLE", "Primary"));
      click(g.ctrlGPanel.buttonFind);
      // The search runs on after the click and clears searchCrossRefBool when done. Its result is
      // the edges from EMP and PROJ into ASSIGNMENT.
      assertTrue(GraphFixture.waitFor(new GraphFixture.Check() {
         public boolean done() {
            return !g.panel.searchCrossRefBool;
         }
      }, 30000));
      assertTrue(hasEdge(g, "EMP", "ASSIGNMENT"));
      assertTrue(hasEdge(g, "PROJ", "ASSIGNMENT"));
   }

   @Test(timeout = 60000)
   public void t14_showFullSqlShowsTheSqlHistory() throws Exception {
      final Graph_2 g = GraphFixture.imported();
      // The button with the history.gif icon opens an "Untitled" frame listing the SQL run so far,
      // which includes the query on all_users.
      click(button(g.ctrlGPanel, "history.gif"));
      Window w = windowTitled("Untitled");
      assertNotNull(w);
      assertTrue(((JTextArea) find(w, JTextArea.class, null)).getText().contains("from all_users"));
      w.dispose();
   }

   @Test(timeout = 60000)
   public void t15_printGoesToThePrinterJob() throws Exception {
      final Graph_2 g = GraphFixture.imported();
      // no print service on this machine: the JDK's PrinterJob.printDialog() says so, answers false, nothing is printed
      assertEquals(0, javax.print.PrintServiceLookup.lookupPrintServices(null, null).length);
      // invokeLater is used because the print dialog would block a click made inside onEdt.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            g.ctrlGPanel.printButton.doClick();
         }
      });
      // A one-element array lets the anonymous Check hand the found window back to the test.
      final Window[] dialog = new Window[1];
      assertTrue(GraphFixture.waitFor(new GraphFixture.Check() {
         public boolean done() {
            Window[] ws = Window.getWindows();
            for (int i = 0; i < ws.length; i++)
               if (ws[i].isShowing() && hasLabel(ws[i], "No print service found.")) dialog[0] = ws[i];
            return dialog[0] != null;
         }
      }, 10000));
      // The message window's first button dismisses it.
      click((AbstractButton) find(dialog[0], javax.swing.JButton.class, null));
      assertTrue(GraphFixture.waitFor(new GraphFixture.Check() { // print_current has run on to its end
         public boolean done() {
            return g.panel.getCursor().getType() == java.awt.Cursor.DEFAULT_CURSOR;
         }
      }, 10000));
      // Asking for page index 1, even with null graphics and format, must return NO_SUCH_PAGE
      // without drawing.
      assertEquals(java.awt.print.Printable.NO_SUCH_PAGE, g.panel.print(null, null, 1));
   }

   @Test(timeout = 60000)
   public void t16_showRelationsOfCheckedNodes() throws Exception {
      final Graph_2 g = GraphFixture.imported();
      selectDiagram(g, "EMP");
      // Unchecking all nodes ("fixed" is the checked state) makes the next Find Cross take the
      // fewer-than-two branch.
      Graph_2.treeM.uncheck_all();
      click(g.ctrlGPanel.buttonFindCross); // fewer than 2 checked: the "Add objects.." frame
      Window w = windowTitled("Add objects..");
      assertNotNull(w);
      w.dispose();
      node(g, "DEPT").fixed = true; // two checked: the paths between them by the Prolog theory, coloured
      node(g, "ASSIGNMENT").fixed = true;
      g.messt.setMsg("");
      click(g.ctrlGPanel.buttonFindCross);
      // The paths found are marked by edges coloured "#fefe00".
      assertTrue(GraphFixture.waitFor(new GraphFixture.Check() {
         public boolean done() {
            for (int i = 0; i < g.panel.nedges; i++)
               if ("#fefe00".equals(((Edge) g.panel.vedge.get(i)).setColor)) return true;
            return false;
         }
      }, 20000));
      g.messt.setMsg(""); // "Clear": the search ends, keeping the checked nodes of the paths
      assertTrue(GraphFixture.waitFor(new GraphFixture.Check() {
         public boolean done() {
            for (int i = 0; i < g.panel.nnodes; i++)
               if (!((Node) g.panel.vnode.get(i)).fixed) return false;
            return !g.panel.drawPict;
         }
      }, 20000));
      Thread.sleep(500);
      assertNotNull(node(g, "EMP"));
   }

   @Test(timeout = 60000)
   public void t17_deleteCheckedAndClearChecks() throws Exception {
      final Graph_2 g = GraphFixture.imported();
      selectDiagram(g, "EMP");
      g.panel.iniEdge();
      // The four nodes T0..T3 go onto an empty diagram, so index 1 is T1; Delete removes only the
      // checked node, leaving 3.
      for (int i = 0; i < 4; i++) g.panel.addNode("SCOTT", "T" + i, "TABLE", "Primary");
      ((Node) g.panel.vnode.get(1)).fixed = true;
      click(g.ctrlGPanel.buttonDelete);
      assertEquals(3, g.panel.nnodes);
      assertNull(node(g, "T1"));
      ((Node) g.panel.vnode.get(0)).fixed = true;
      // planButton clears the checks, so node 0 is no longer fixed.
      click(g.ctrlGPanel.planButton);
      assertFalse(((Node) g.panel.vnode.get(0)).fixed);
   }

   @Test(timeout = 60000)
   public void t18_backgroundColour() throws Exception {
      final Graph_2 g = GraphFixture.imported();
      GraphFixture.onEdt(new Runnable() {
         public void run() {
            g.ctrlGPanel.cb_color.select("blue");
            // After select(), the choice's first item listener is called directly with a SELECTED
            // event for "blue".
            g.ctrlGPanel.cb_color.getItemListeners()[0].itemStateChanged(new ItemEvent(g.ctrlGPanel.cb_color,
                  ItemEvent.ITEM_STATE_CHANGED, "blue", ItemEvent.SELECTED));
         }
      });
      // The chosen colour ends up in the panel's offscr field.
      assertEquals(Color.blue, g.panel.offscr);
   }

   // ---- canvas

   @Test(timeout = 60000)
   public void t19_canvasCheckDragSelectAndComment() throws Exception {
      final Graph_2 g = GraphFixture.imported();
      selectDiagram(g, "EMP");
      final Node emp = node(g, "EMP");
      GraphFixture.onEdt(new Runnable() {
         public void run() {
            g.panel.stop();
            g.panel.Freeze = false; // "Freeze nodes" off: the mouse moves and checks
            emp.x = 600; // clear of the other boxes, which start at random places
            emp.y = 500;
            g.panel.update(g.panel.getGraphics()); // lays out the boxes (sx, sy, sw, sh)
         }
      });
      // the square at the lower right corner checks the node
      mouse(g, MouseEvent.MOUSE_PRESSED, emp.sx + emp.sw - 2, emp.sy + emp.sh + 2, 1);
      assertTrue(emp.fixed);
      // A second press on the same corner square unchecks the node: the square toggles.
      mouse(g, MouseEvent.MOUSE_PRESSED, emp.sx + emp.sw - 2, emp.sy + emp.sh + 2, 1);
      assertFalse(emp.fixed);
      // drag the box
      int x = emp.sx + 3, y = emp.sy + 3;
      mouse(g, MouseEvent.MOUSE_PRESSED, x, y, 1);
      mouse(g, MouseEvent.MOUSE_DRAGGED, x + 40, y + 30, 0);
      mouse(g, MouseEvent.MOUSE_RELEASED, x + 40, y + 30, 1);
      assertEquals(x + 40, emp.x);
      assertEquals(y + 30, emp.y);
      // a click selects it and shows its comment in the bottom line
      GraphFixture.onEdt(new Runnable() {
         public void run() {
            // Repainting recomputes sx and sy for the node's new place before the click.
            g.panel.update(g.panel.getGraphics());
         }
      });
      mouse(g, MouseEvent.MOUSE_RELEASED, emp.sx + 3, emp.sy + 3, 1);
      mouse(g, MouseEvent.MOUSE_CLICKED, emp.sx + 3, emp.sy + 3, 1);
      assertSame(emp, g.panel.pick);
      assertTrue(emp.sel);
      // The bottom line shows EMP's comment text, "Employees".
      assertEquals("Employees", g.infoGPanel.tf.getText());
   }

   @Test(timeout = 60000)
   public void t20_rightClickShowsTheNodeMenu() throws Exception {
      final Graph_2 g = GraphFixture.imported();
      selectDiagram(g, "EMP");
      final Node emp = node(g, "EMP");
      GraphFixture.onEdt(new Runnable() {
         public void run() {
            g.panel.stop();
            emp.x = 600;
            emp.y = 500;
            g.panel.update(g.panel.getGraphics());
         }
      });
      // The move comes first, so the panel has the pointer over EMP when the right-press arrives
      // with its popup-trigger flag set.
      mouse(g, MouseEvent.MOUSE_MOVED, emp.sx + 3, emp.sy + 3, 0);
      GraphFixture.onEdt(new Runnable() {
         public void run() {
            g.panel.dispatchEvent(new MouseEvent(g.panel, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                  MouseEvent.BUTTON3_MASK, emp.sx + 3, emp.sy + 3, 1, true, MouseEvent.BUTTON3));
         }
      });
      assertSame(emp, g.panel.pick);
      assertTrue(GraphFixture.waitFor(new GraphFixture.Check() { // InfObj's menu window
         public boolean done() {
            return windowTitled("Object - EMP") != null;
         }
      }, 5000));
      // The menu window is hidden so that later title searches do not find it.
      windowTitled("Object - EMP").setVisible(false);
   }

   // ---- Navigator

   @Test(timeout = 60000)
   public void t21_navigatorPluginConnectSelectionUniqueNameDestroy() throws Exception {
      final Graph_2 g = GraphFixture.imported();
      getSearchObj v = Navigator.getSObj;
      // connect(false) with the URL already open reuses the session, so getSObj stays the same
      // object.
      assertTrue(Graph_2.navig.connect(false)); // url already open: the same session
      assertSame(v, Navigator.getSObj);
      Graph_2.navig.setSelection("EMP"); // no OntoBase tab standalone: nothing happens
      // Since EMP is already taken, getUniqueName answers with the suffix "~1".
      assertEquals("EMP~1", Graph_2.navig.getUniqueName("EMP"));
      // destroy closes the viewer's connection, and Connect reopens it for the tests that follow.
      Graph_2.navig.destroy();
      assertTrue(v.cOra.conn.isClosed());
      GraphFixture.onEdt(new Runnable() {
         public void run() {
            Navigator.getSObj.buttonConnect.doClick();
         }
      });
      GraphFixture.restoreConnectFile();
      assertFalse(v.cOra.conn.isClosed());
   }

   // ---- helpers

   static Component find(Container c, Class type, String iconEnd) {
      // Searches depth first and returns the first component of the given type. When iconEnd is
      // given, only an AbstractButton whose ImageIcon description ends with it counts;
      // String.valueOf turns a null description into "null" rather than throwing.
      Component[] cs = c.getComponents();
      for (int i = 0; i < cs.length; i++) {
         if (type.isInstance(cs[i]) && (iconEnd == null || ((AbstractButton) cs[i]).getIcon() instanceof ImageIcon
               && String.valueOf(((ImageIcon) ((AbstractButton) cs[i]).getIcon()).getDescription()).endsWith(iconEnd)))
            return cs[i];
         // The search goes down into every container, including a match that failed the icon test.
         if (cs[i] instanceof Container) {
            Component f = find((Container) cs[i], type, iconEnd);
            if (f != null) return f;
         }
      }
      return null;
   }

   static boolean hasLabel(Container c, String text) {
      // Returns true for a JLabel with exactly this text anywhere in the tree of c.
      Component[] cs = c.getComponents();
      for (int i = 0; i < cs.length; i++)
         if (cs[i] instanceof javax.swing.JLabel && text.equals(((javax.swing.JLabel) cs[i]).getText())
               || cs[i] instanceof Container && hasLabel((Container) cs[i], text)) return true;
      return false;
   }

   static AbstractButton button(Container c, String icon) {
      return (AbstractButton) find(c, AbstractButton.class, icon);
   }

   static Window windowTitled(String part) {
      // Scans from the end of the window list, so the latest matching showing Frame wins.
      Window[] ws = Window.getWindows();
      for (int i = ws.length - 1; i >= 0; i--)
         if (ws[i].isShowing() && ws[i] instanceof Frame && ((Frame) ws[i]).getTitle().contains(part)) return ws[i];
      return null;
   }

   static boolean protegeFrameShowing() {
      // True when any showing frame's title contains "Protégé".
      Window[] ws = Window.getWindows();
      for (int i = 0; i < ws.length; i++)
         if (ws[i].isShowing() && ws[i] instanceof Frame && ((Frame) ws[i]).getTitle().contains("Protégé")) return true;
      return false;
   }

   static DefaultMutableTreeNode child(javax.swing.tree.TreeNode parent, String name) {
      // A null parent gives null, so chained child(child(..)) calls return null on a missing level
      // instead of throwing.
      if (parent == null) return null;
      for (int i = 0; i < parent.getChildCount(); i++)
         if (parent.getChildAt(i).toString().equals(name)) return (DefaultMutableTreeNode) parent.getChildAt(i);
      return null;
   }

   static Node node(Graph_2 g, String lbl) {
      // Returns the first node whose label matches, or null.
      for (int i = 0; i < g.panel.vnode.size(); i++)
         if (((Node) g.panel.vnode.get(i)).lbl.equals(lbl)) return (Node) g.panel.vnode.get(i);
      return null;
   }

   static boolean hasEdge(Graph_2 g, String from, String to) {
      // An edge's from and to are indices into vnode, so the labels are read from those nodes.
      for (int i = 0; i < g.panel.nedges; i++) {
         Edge e = (Edge) g.panel.vedge.get(i);
         if (((Node) g.panel.vnode.get(e.from)).lbl.equals(from) && ((Node) g.panel.vnode.get(e.to)).lbl.equals(to)) return true;
      }
      return false;
   }

   static int choiceIndex(Graph_2 g, String name) {
      // Items are compared by their text after the first dot, so "2.SCOTT.EMP" matches
      // "SCOTT.EMP"; an item without a dot is compared whole, as indexOf gives -1.
      for (int i = 0; i < g.ctrlGPanel.cb_gotodgr.getItemCount(); i++) {
         String s = g.ctrlGPanel.cb_gotodgr.getItem(i);
         if (s.substring(s.indexOf('.') + 1).equals(name)) return i;
      }
      return -1;
   }

   /** picks "n.NAME" in the history choice as a user does (the choice fires its item event) */
   static void selectDiagram(final Graph_2 g, final String name) throws Exception {
      // The entry must exist, and after the event the named node must be on the diagram.
      final int i = choiceIndex(g, name);
      assertTrue(name, i >= 0);
      GraphFixture.onEdt(new Runnable() {
         public void run() {
            g.ctrlGPanel.cb_gotodgr.select(i);
            g.ctrlGPanel.cb_gotodgr.getItemListeners()[0].itemStateChanged(new ItemEvent(g.ctrlGPanel.cb_gotodgr,
                  ItemEvent.ITEM_STATE_CHANGED, g.ctrlGPanel.cb_gotodgr.getItem(i), ItemEvent.SELECTED));
         }
      });
      assertNotNull(node(g, name));
   }

   static void click(final AbstractButton b) throws Exception {
      GraphFixture.onEdt(new Runnable() {
         public void run() {
            // The click runs on the event thread, and the helper returns after its action.
            b.doClick();
         }
      });
   }

   static void mouse(final Graph_2 g, final int id, final int x, final int y, final int clicks) throws Exception {
      GraphFixture.onEdt(new Runnable() {
         public void run() {
            // MOUSE_MOVED carries no modifiers and no button, MOUSE_DRAGGED keeps BUTTON1_MASK
            // with no button, and every other id gets BUTTON1.
            g.panel.dispatchEvent(new MouseEvent(g.panel, id, System.currentTimeMillis(),
                  id == MouseEvent.MOUSE_MOVED ? 0 : MouseEvent.BUTTON1_MASK, x, y, clicks, false,
                  id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED ? 0 : MouseEvent.BUTTON1));
         }
      });
   }

   /** presses the button (a modal file chooser opens), chooses the file and approves */
   static void chooseFile(final Graph_2 g, final AbstractButton b, final File f) throws Exception {
      // The click is queued rather than run through onEdt, because the modal chooser would block
      // until approved. The helper waits for the chooser to show, sets and approves the file, then
      // waits for it to close.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            b.doClick();
         }
      });
      assertTrue(GraphFixture.waitFor(new GraphFixture.Check() {
         public boolean done() {
            return g.jFileChooser1.isShowing();
         }
      }, 10000));
      GraphFixture.onEdt(new Runnable() {
         public void run() {
            g.jFileChooser1.setSelectedFile(f);
            g.jFileChooser1.approveSelection();
         }
      });
      assertTrue(GraphFixture.waitFor(new GraphFixture.Check() {
         public boolean done() {
            return !g.jFileChooser1.isShowing();
         }
      }, 10000));
      GraphFixture.onEdt(new Runnable() { // after the button's action, which went on when the chooser closed
         public void run() {
         }
      });
   }

}
