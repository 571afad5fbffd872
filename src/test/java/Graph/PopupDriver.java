package Graph;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Drives the diagram's node popup (InfObj) and the windows it opens (InfObjGrid, InfObjEdit) the way a user
 * does: right-click a node on the canvas, double-click a leaf of the popup tree, press buttons and menu items.
 * Modal dialogs (FontChooser, JFileChooser, JOptionPane) are opened with later(..) and answered from the test thread.
 */
class PopupDriver {

   /**
    * Set by diagram(); every helper reads it, so diagram() runs first in each test.
    */
   static Graph_2 g;

   /** the sample schema imported into the diagram (GraphFixture) */
   static Graph_2 diagram() throws Exception {
      return g = GraphFixture.imported();
   }

   static void edt(Runnable r) throws Exception {
      GraphFixture.onEdt(r);
   }

   static void later(Runnable r) {
      SwingUtilities.invokeLater(r);
   }

   /**
    * titl == null matches any type; the first match is returned, or null.
    */
   static Node node(String own, String lbl, String titl) {
      for (int i = 0; i < g.panel.nnodes; i++) {
         Node n = (Node) g.panel.vnode.get(i);
         if (n.own.equals(own) && n.lbl.equals(lbl) && (titl == null || n.titl.equals(titl))) return n;
      }
      return null;
   }

   /** adds an object to the diagram as the Schema Viewer's double-click does (FindDep mode 2) */
   static Node add(String own, String name, String type) throws Exception {
      final String[][] obj = {{own, name, type, null}};
      edt(new Runnable() {
         public void run() {
            g.iniThread(obj, 2, null);
         }
      });
      return node(own, name, type);
   }

   /** right-clicks the node on the canvas (moved clear of the others first): InfObj's popup */
   static void popup(final Node n) throws Exception {
      // Node positions set below must hold until the click; the pause gives g.stop() time to take
      // effect.
      g.stop();
      Thread.sleep(300);
      edt(new Runnable() {
         public void run() {
            GraphPanel p = g.panel;
            for (int i = 0; i < p.nnodes; i++) {
               Node o = (Node) p.vnode.get(i);
               // Other nodes in the lower right area are moved up to y = 150 so none lies under
               // the click point.
               if (o != n && o.x > 500 && o.y > 350) o.y = 150;
            }
            n.x = 620;
            n.y = 420;
            // Painting here brings n.sx and n.sy up to date with the new x and y before they are
            // used.
            p.update(p.getGraphics());
            // The move lets the panel find the node under the cursor; the press then uses button 3
            // with popupTrigger true.
            p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_MOVED, 0, 0, n.sx + 3, n.sy + 3, 0, false));
            p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_MASK, n.sx + 3, n.sy + 3, 1,
                  true, MouseEvent.BUTTON3));
         }
      });
      // Fails unless the popup is showing and belongs to this node.
      if (g.panel.inf.node != n || !g.panel.inf.isShowing()) throw new AssertionError("no popup for " + n);
   }

   /** double-clicks the popup tree's leaf named by its path; wait = false when a modal dialog follows */
   static void choose(boolean wait, final String... path) throws Exception {
      Runnable r = new Runnable() {
         public void run() {
            InfObj inf = g.panel.inf;
            // The tree path: the root plus one node for each name in path.
            Object[] tp = new Object[path.length + 1];
            DefaultMutableTreeNode t = inf.top;
            tp[0] = t;
            for (int i = 0; i < path.length; i++) {
               DefaultMutableTreeNode f = null;
               for (int k = 0; k < t.getChildCount(); k++)
                  if (t.getChildAt(k).toString().trim().equals(path[i])) f = (DefaultMutableTreeNode) t.getChildAt(k);
               if (f == null) throw new IllegalStateException("no item " + path[i] + " under " + t);
               tp[i + 1] = t = f;
            }
            inf.jTree.setSelectionPath(new TreePath(tp));
            // The click at (5,5) has count 2; the selection set above decides which leaf acts.
            inf.jTree.dispatchEvent(new MouseEvent(inf.jTree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK, 5, 5, 2,
                  false, MouseEvent.BUTTON1));
         }
      };
      if (wait) edt(r);
      else later(r);
   }

   /** a mouse press on a button (the grid's buttons and the popup windows' buttons listen for it) */
   static void press(final Component b, boolean wait) throws Exception {
      Runnable r = new Runnable() {
         public void run() {
            // Both press and release are sent, since the listeners may react to either.
            b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK, 3, 3, 1, false,
                  MouseEvent.BUTTON1));
            b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON1_MASK, 3, 3, 1, false,
                  MouseEvent.BUTTON1));
         }
      };
      if (wait) edt(r);
      else later(r);
   }

   /** clicks the menu item of a window's menu bar (a top-level item or one in a menu) */
   static void menu(final Frame f, final String text, boolean wait) throws Exception {
      Runnable r = new Runnable() {
         public void run() {
            // The window must be a JFrame. Separators show up as null items in getItem, hence the
            // null check.
            JMenuBar mb = ((javax.swing.JFrame) f).getJMenuBar();
            for (int i = 0; i < mb.getComponentCount(); i++) {
               Component c = mb.getComponent(i);
               if (c instanceof JMenu) {
                  JMenu m = (JMenu) c;
                  for (int k = 0; k < m.getItemCount(); k++)
                     if (m.getItem(k) != null && m.getItem(k).getText().equals(text)) {
                        m.getItem(k).doClick();
                        return;
                     }
               } else if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(text)) {
                  ((JMenuItem) c).doClick();
                  return;
               }
            }
            throw new IllegalStateException("no menu item " + text);
         }
      };
      if (wait) edt(r);
      else later(r);
   }

   /** the showing window whose title starts so (the newest), waited for */
   static Window window(String title) throws Exception {
      // 100 tries 100 ms apart, about 10 s in all.
      for (int n = 0; n < 100; n++) {
         Window[] ws = Window.getWindows();
         // Searched from the end of getWindows, taken as the newest window.
         for (int i = ws.length - 1; i >= 0; i--) {
            // Only Frames and Dialogs have a title; other windows never match.
            String t = ws[i] instanceof Frame ? ((Frame) ws[i]).getTitle() : ws[i] instanceof Dialog ? ((Dialog) ws[i]).getTitle() : null;
            if (ws[i].isShowing() && t != null && t.startsWith(title)) return ws[i];
         }
         Thread.sleep(100);
      }
      throw new AssertionError("no window " + title);
   }

   /** the newest showing window of this class */
   static Window window(Class k) throws Exception {
      for (int n = 0; n < 100; n++) {
         Window[] ws = Window.getWindows();
         for (int i = ws.length - 1; i >= 0; i--)
            if (k.isInstance(ws[i]) && ws[i].isShowing()) return ws[i];
         Thread.sleep(100);
      }
      throw new AssertionError("no window " + k.getName());
   }

   /** closes a window as its close box does */
   static void close(final Window w) throws Exception {
      edt(new Runnable() {
         public void run() {
            w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
         }
      });
   }

   static Component find(Container c, Class k, String text) {
      for (int i = 0; i < c.getComponentCount(); i++) {
         Component x = c.getComponent(i);
         // text == null matches any component of class k; otherwise only an AbstractButton with
         // exactly that text matches. The search is depth-first and returns the first hit.
         if (k.isInstance(x) && (text == null || x instanceof AbstractButton && text.equals(((AbstractButton) x).getText())))
            return x;
         if (x instanceof Container) {
            Component y = find((Container) x, k, text);
            if (y != null) return y;
         }
      }
      return null;
   }

   /** answers the program's file chooser (Graph_2.jFileChooser1) with this file */
   static void chooseFile(final File f) throws Exception {
      final JFileChooser fc = g.jFileChooser1;
      // Waits up to 10 s for the chooser to show.
      if (!GraphFixture.waitFor(new GraphFixture.Check() {
         public boolean done() {
            return fc.isShowing();
         }
      }, 10000)) throw new AssertionError("no file chooser");
      edt(new Runnable() {
         public void run() {
            fc.setSelectedFile(f);
            fc.approveSelection();
         }
      });
      // A fixed 500 ms for the action to run after the choice is approved.
      Thread.sleep(500);
   }

   /** the first column of the query's rows, over a connection of its own, '|'-joined */
   static String query(String sql) throws Exception {
      // A connection separate from the program's, so it sees what the program's session has
      // committed.
      Connection c = DriverManager.getConnection(GraphFixture.database(), GraphFixture.USER, GraphFixture.PASSW);
      try {
         ResultSet rs = c.createStatement().executeQuery(sql);
         StringBuffer b = new StringBuffer();
         while (rs.next()) b.append(b.length() > 0 ? "|" : "").append(rs.getString(1));
         return b.toString();
      } finally {
         c.close();
      }
   }

   static void execute(String sql) throws Exception {
      Connection c = DriverManager.getConnection(GraphFixture.database(), GraphFixture.USER, GraphFixture.PASSW);
      try {
         // JDBC connections start in auto-commit mode, so the statement's effect is committed
         // before close.
         c.createStatement().execute(sql);
      } finally {
         c.close();
      }
   }
}
