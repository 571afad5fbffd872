package Graph;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Drives the "Schema Assistent" menu (treeMenu) of the GraphFixture's Graph_2 the way a user does: the leaf of a
 * menu key is selected and double-clicked (TreeMenuDoubleClickListener -> getActionTree); the program's file chooser
 * (Graph_2.jFileChooser1) is answered from the test thread. Each test class opens its own copy of the sample
 * diagram (ASSIGNMENT.PL, written by the import: SCOTT.ASSIGNMENT with its FK tables PROJ and EMP) from a
 * temp dir, so the diagrams of other tests stay as they are.
 */
public class MenuDriver {

   public static final String SAMPLE = "ASSIGNMENT.PL";

   /** the menu leaf registered under key (treeMenu.hM) */
   public static DefaultMutableTreeNode item(String key) {
      // Reverse lookup in hM, which maps node to key; an unknown key throws, and for a repeated
      // key the first entry found wins.
      for (Iterator it = Graph_2.treeM.hM.entrySet().iterator(); it.hasNext();) {
         Map.Entry e = (Map.Entry) it.next();
         if (key.equals(e.getValue())) return (DefaultMutableTreeNode) e.getKey();
      }
      throw new IllegalArgumentException("no menu key " + key);
   }

   /** double-clicks the leaf of key; waits for the action unless a modal dialog follows (later) */
   public static void click(String key, boolean later) throws Exception {
      final treeMenu t = Graph_2.treeM;
      final TreePath p = new TreePath(item(key).getPath());
      Runnable r = new Runnable() {
         public void run() {
            // The parent is expanded first because getPathBounds returns null for a hidden row,
            // and b below would then throw.
            t.jTree.expandPath(p.getParentPath());
            t.jTree.setSelectionPath(p);
            Rectangle b = t.jTree.getPathBounds(p);
            // A single MOUSE_PRESSED with click count 2 in the middle of the row is the
            // double-click the tree's listener reacts to.
            t.jTree.dispatchEvent(new MouseEvent(t.jTree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                  b.x + b.width / 2, b.y + b.height / 2, 2, false, MouseEvent.BUTTON1));
         }
      };
      // invokeLater returns at once, so a modal dialog opened by the action cannot block the test
      // thread; onEdt waits for the action.
      if (later) SwingUtilities.invokeLater(r);
      else GraphFixture.onEdt(r);
   }

   public static void click(String key) throws Exception {
      click(key, false);
   }

   /** clicks key, answers the file chooser with f and waits until the action is over */
   public static void clickAndChoose(String key, final File f) throws Exception {
      final Graph_2 g = GraphFixture.graph;
      click(key, true);
      // Waits up to 20 s for the chooser, then fails naming the key.
      if (!GraphFixture.waitFor(new GraphFixture.Check() {
         public boolean done() {
            return g.jFileChooser1.isShowing();
         }
      }, 20000)) throw new IllegalStateException("no file chooser for " + key);
      GraphFixture.onEdt(new Runnable() {
         public void run() {
            g.jFileChooser1.setSelectedFile(f);
            g.jFileChooser1.approveSelection();
         }
      });
      // Lets the events the approved choice queued run before returning.
      idle();
   }

   /** waits until the event queue has run what was queued so far (twice: a modal loop may end in between) */
   public static void idle() throws Exception {
      // Each empty run returns only after everything queued before it has run.
      for (int i = 0; i < 2; i++) GraphFixture.onEdt(new Runnable() {
         public void run() {
         }
      });
   }

   /** the sample diagram copied to dir/name.PL and opened there by "Open as .PL"; the diagram's choice entry ends with name */
   public static Graph_2 sample(File dir, final String name) throws Exception {
      final Graph_2 g = GraphFixture.imported();
      File pl = new File(dir, name + ".PL");
      // REPLACE_EXISTING lets the same name be opened again (PathTest opens "path" twice).
      Files.copy(new File(SAMPLE).toPath(), pl.toPath(), StandardCopyOption.REPLACE_EXISTING);
      clickAndChoose("open_pl", pl);
      if (!GraphFixture.waitFor(new GraphFixture.Check() {
         public boolean done() {
            // The separator is part of the match so that "path" does not also match an entry
            // ending in "xpath".
            String s = g.ctrlGPanel.cb_gotodgr.getSelectedItem();
            return s != null && s.endsWith(File.separator + name);
         }
      }, 20000)) throw new IllegalStateException("sample not opened: " + g.ctrlGPanel.cb_gotodgr.getSelectedItem());
      return g;
   }

   /** the node labelled lbl in the current diagram */
   public static Node node(String lbl) {
      GraphPanel p = GraphFixture.graph.panel;
      // Matches on label only: the first node with that label, or null if none.
      for (int i = 0; i < p.nnodes; i++)
         if (((Node) p.vnode.get(i)).lbl.equals(lbl)) return (Node) p.vnode.get(i);
      return null;
   }

   /** checks ("fixes") exactly the nodes labelled lbls */
   public static void check(String[] lbls) {
      GraphPanel p = GraphFixture.graph.panel;
      for (int i = 0; i < p.nnodes; i++) {
         Node n = (Node) p.vnode.get(i);
         // Every node is reset first, so nodes not named in lbls end up unchecked.
         n.fixed = false;
         for (int j = 0; j < lbls.length; j++)
            if (n.lbl.equals(lbls[j])) n.fixed = true;
      }
   }

   /** the showing window of class c, or null */
   public static Window window(Class c) {
      Window[] w = Window.getWindows();
      for (int i = 0; i < w.length; i++)
         if (c.isInstance(w[i]) && w[i].isShowing()) return w[i];
      return null;
   }

   /** what the program prints (Mess.mess writes to System.out) while key's action runs */
   public static String printed(final String key) throws Exception {
      return printedBy(new Runnable() {
         public void run() {
            try {
               click(key);
            } catch (Exception e) {
               // Runnable.run cannot throw checked exceptions, so they are wrapped.
               throw new RuntimeException(e);
            }
         }
      });
   }

   /** what the program prints while r runs on the EDT */
   public static String printedBy(Runnable r) throws Exception {
      // System.out is restored in finally even if r throws; capture and decoding both use UTF-8.
      PrintStream out = System.out;
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      System.setOut(new PrintStream(buf, true, "UTF-8"));
      try {
         GraphFixture.onEdt(r);
      } finally {
         System.setOut(out);
      }
      return buf.toString("UTF-8");
   }
}
