package Graph;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * The Schema Analyser on the sample schema, for tests (run under Xvfb, working directory = repo root):
 * a fresh Oracle stand-in database in a temp dir loaded from ontobase.sql, Graph_2 started as main does,
 * the database put into row 0 of the connection grid and Connect pressed, then "Import schema".
 * Graph_2, Navigator and the Protégé stand-in keep their state in statics, so all happens once per JVM:
 * every call returns the one shared Graph_2. Files the program writes into the working directory
 * (DynamicReverseEngine_connect.pl after Connect, *.PL diagrams when the JVM ends) are put back / removed.
 */
public class GraphFixture {

   public static final String USER = "SCOTT", PASSW = "TIGER";
   public static final String SCRIPT = "ontobase.sql";
   static final String CONN_PL = "DynamicReverseEngine_connect.pl";

   static String url;
   static Graph_2 graph;
   static boolean connected, imported;
   static byte[] connText;

   /** a fresh stand-in database holding ontobase.sql; its URL (lower-case, as Navigator passes it on) */
   public static synchronized String database() throws Exception {
      if (url != null) return url;
      // For example a temp dir C:\Temp\GraphFixture7 gives
      // jdbc:orastandin:c:/temp/graphfixture7/ontobase;db_close_delay=-1.
      File dir = Files.createTempDirectory("graphfixture").toFile();
      // kept open for the JVM's life: the stand-in database is opened once
      String u = ("jdbc:orastandin:" + dir.getAbsolutePath().replace('\\', '/') + "/ontobase;db_close_delay=-1").toLowerCase();
      Class.forName("orastandin.OracleStandInDriver");
      // This connection only loads the script; the data outlives it because of db_close_delay=-1.
      Connection c = DriverManager.getConnection(u, USER, PASSW);
      try {
         runScript(c, new String(Files.readAllBytes(new File(SCRIPT).toPath()), "UTF-8"));
      } finally {
         c.close();
      }
      return url = u;
   }

   /** runs a plain SQL script: statements end with ';' at the end of a line, '--' lines are comments */
   public static void runScript(Connection c, String script) throws SQLException {
      StringBuffer sql = new StringBuffer();
      Statement st = c.createStatement();
      try {
         // A ';' counts only at the end of a line, and '--' lines are skipped even inside a
         // statement; trailing text without a final ';' never runs.
         String[] lines = script.split("\r?\n");
         for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.trim().startsWith("--")) continue;
            sql.append(line).append('\n');
            if (line.trim().endsWith(";")) {
               String s = sql.toString().trim();
               // The statement is passed without its ';', so "insert into t values (1);" runs as
               // "insert into t values (1)".
               st.execute(s.substring(0, s.length() - 1));
               sql.setLength(0);
            }
         }
      } finally {
         st.close();
      }
   }

   /** Graph_2 started as main does ("OntoBase" control frame with its connection grid) */
   public static synchronized Graph_2 started() throws Exception {
      if (graph != null) return graph;
      // Must run before Graph_2 exists, so the connect file and the directory listing are captured
      // before the program writes anything.
      keepWorkingDirectory();
      Graph_2 g = new Graph_2();
      g.init();
      return graph = g;
   }

   /** started, the fixture database in grid row 0, that row selected, Connect pressed */
   public static synchronized Graph_2 connected() throws Exception {
      if (connected) return graph;
      final String u = database();
      final Graph_2 g = started();
      onEdt(new Runnable() {
         public void run() {
            // All grid steps run in one EDT task; invokeAndWait returns only after the Connect
            // handler has finished.
            g.setConnRow(USER, PASSW, u);
            g.jdbTableConn.setRowSelectionInterval(0, 0);
            g.connectButton.doClick();
         }
      });
      restoreConnectFile(); // Connect saved the grid there
      if (Graph_2.navig == null || g.panel == null || com.fenroria.Navigator.getSObj == null)
         throw new IllegalStateException("Connect did not open the diagram: " + g.messt.Msg);
      connected = true;
      return g;
   }

   /** connected, then "Import schema" (roll button) pressed and its run waited for */
   public static synchronized Graph_2 imported() throws Exception {
      if (imported) return graph;
      final Graph_2 g = connected();
      onEdt(new Runnable() {
         public void run() {
            // The import keeps running after this event returns, hence the wait below.
            g.startButton.dispatchEvent(new MouseEvent(g.startButton, MouseEvent.MOUSE_PRESSED,
                  System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
         }
      });
      // A false return from waitFor is not checked here; the visibility check after it reports a
      // run that never ended.
      waitFor(new Check() {
         public boolean done() {
            return !g.panel.importModelBool && !g.startButton.isVisible();
         }
      }, 180000);
      if (g.startButton.isVisible()) throw new IllegalStateException("Import schema did not end: " + g.messt.Msg);
      imported = true;
      return g;
   }

   public interface Check {
      boolean done();
   }

   /** waits (off the EDT) until check is done, at most ms; false on timeout */
   public static boolean waitFor(Check check, long ms) throws InterruptedException {
      long end = System.currentTimeMillis() + ms;
      // Polls every 100 ms; false is returned only after the deadline has passed with the check
      // still not done.
      while (!check.done()) {
         if (System.currentTimeMillis() > end) return false;
         Thread.sleep(100);
      }
      return true;
   }

   public static void onEdt(Runnable r) throws Exception {
      // invokeAndWait throws an Error when called on the EDT itself, so the task runs directly
      // there.
      if (SwingUtilities.isEventDispatchThread()) r.run();
      else SwingUtilities.invokeAndWait(r);
   }

   /** puts back DynamicReverseEngine_connect.pl as it was before the fixture's Connect (a Connect rewrites it) */
   public static void restoreConnectFile() throws java.io.IOException {
      // Null means there is nothing to restore, and a connect file created by Connect then stays.
      if (connText != null) Files.write(new File(CONN_PL).toPath(), connText);
   }

   /** the connect file comes back and new *.PL files go when the JVM ends */
   static void keepWorkingDirectory() throws Exception {
      final File conn = new File(CONN_PL);
      connText = conn.exists() ? Files.readAllBytes(conn.toPath()) : null;
      // A file containing "graphfixture" holds an earlier run's temp URL, so it is not restored.
      if (connText != null && new String(connText, "UTF-8").contains("graphfixture")) connText = null; // another run's
      // Only names that were not in this listing and end in .PL, in any case, are deleted at exit.
      final Set before = new HashSet(Arrays.asList(new File(".").list()));
      Runtime.getRuntime().addShutdownHook(new Thread() {
         public void run() {
            try {
               restoreConnectFile();
               String[] now = new File(".").list();
               for (int i = 0; i < now.length; i++)
                  if (!before.contains(now[i]) && now[i].toUpperCase().endsWith(".PL")) new File(now[i]).delete();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      });
   }
}
