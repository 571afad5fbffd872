package redtop.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import edu.stanford.smi.protege.model.KnowledgeBase;
import edu.stanford.smi.protege.ui.ProjectManager;

import redtop.dom.DataAccessThread;
import redtop.dom.JDBCAccess;
import redtop.util.PropertyManager;
import redtop.util.log.Logger;
import redtop.util.log.WriterLoggerDestination;

/**
 * Runs the groups of <code>TestingSuite nonInteractive</code> the way its main does (project, connection,
 * groups, report), on a database of its own under target/ that the stand-in loads from testproject.sql,
 * and checks the report.
 */
public class TestingSuiteTest {

  private static final File DB_DIR = new File("target/testingsuite");

  @org.junit.Test
  public void nonInteractiveGroupsRunAsMainDoes() throws Exception {
    // Cleared and recreated so each run starts from the data of testproject.sql alone, not from an
    // earlier run's files.
    deleteAll(DB_DIR);
    DB_DIR.mkdirs();
    // Must be set before JDBCAccess.getInstance below opens the connection.
    PropertyManager.getProperties().setProperty("rafters.db.url",
        "jdbc:orastandin:./target/testingsuite/redtop;INIT=RUNSCRIPT FROM 'testproject.sql'");

    // TestingSuite.main, less System.exit: the report goes to a writer, the log to target/testingsuite/test.log
    ProjectManager pm = ProjectManager.getProjectManager();
    pm.loadProject(new URI("file:///" + System.getProperty("user.dir").replace('\\', '/') + "/testproject.pprj"));
    KnowledgeBase kb = pm.getCurrentProject().getKnowledgeBase();
    // Level 4 here matches the reset to null in finally.
    Logger.getCurrentLogger().setDestination(new WriterLoggerDestination(new FileWriter(new File(DB_DIR, "test.log"))), 4);
    StringWriter report = new StringWriter();
    try {
      JDBCAccess j = JDBCAccess.getInstance("ORACLE");
      AllTests.addTests("nonInteractive");
      TestingSuite.setReportWriter(report);
      TestingSuite.runTestingSuite(j, kb);
    }
    finally {
      Logger.getCurrentLogger().setDestination(null, 4);
      if (!DataAccessThread.isRunning()) { // DOM9 shuts the thread down for good: let later tests start a new one
        Field current = DataAccessThread.class.getDeclaredField("current");
        current.setAccessible(true);
        current.set(null, null);
      }
    }

    String summary = report.toString();
    assertTrue(summary, summary.contains("--- SUMMARY ---"));
    // DOM9 and DOM10 fail: after the master row's manipulation they expect a value-changed event of that
    // (deleted) row and fixed delivery counts that no code of the project produces
    assertEquals(summary, 32, count(summary, "passed"));
    assertEquals(summary, 2, count(summary, "failed"));
    assertEquals(summary, 0, count(summary, "skipped"));
    assertEquals(summary, 0, count(summary, "not run"));
    assertEquals(2, TestingSuite.getFailureCount());

    // Each test of both groups must pass except DOM9 and DOM10; the message carries its error
    // reports.
    Test[][] groups = {AllTests.DOMTests, AllTests.UtilTests};
    for (int g = 0; g < groups.length; g++) {
      for (int i = 0; i < groups[g].length; i++) {
        Test t = groups[g][i];
        boolean known = t.getName().equals("DOM9") || t.getName().equals("DOM10");
        assertSame(t.getName() + " " + t.getErrorReports(), known ? Test.FAILED : Test.PASSED, t.status);
      }
    }
  }

  // the outcome of a test is what its method answers; a method that throws, or none, fails it
  @org.junit.Test
  public void testOutcomeFollowsItsMethod() {
    // runTest calls the method named by class and method name; the three methods below share the
    // form static boolean m(Test).
    assertSame(Test.PASSED, new Test("TS1", "answers true", getClass().getName(), "answersTrue", null).runTest());
    assertSame(Test.FAILED, new Test("TS2", "answers false", getClass().getName(), "answersFalse", null).runTest());
    assertSame(Test.FAILED, new Test("TS3", "throws", getClass().getName(), "throwsUp", null).runTest());
    assertSame(Test.FAILED, new Test("TS4", "no such method", getClass().getName(), "missing", null).runTest());
  }

  public static boolean answersTrue(Test t) {
    return true;
  }

  public static boolean answersFalse(Test t) {
    return false;
  }

  public static boolean throwsUp(Test t) {
    throw new IllegalStateException("thrown by the test method");
  }

  /**
   * Reads the number after "Tests <what>: " and a tab, so "Tests passed: \t32" gives 32; a missing
   * line fails the test.
   */
  private static int count(String summary, String what) {
    Matcher m = Pattern.compile("Tests " + what + ": \t(\\d+)").matcher(summary);
    assertTrue(what + " in " + summary, m.find());
    return Integer.parseInt(m.group(1));
  }

  /**
   * Children go first so a directory is empty before its own delete; a missing directory gives
   * null from listFiles and is skipped.
   */
  private static void deleteAll(File f) {
    File[] files = f.listFiles();
    if (files != null) {
      for (int i = 0; i < files.length; i++) deleteAll(files[i]);
    }
    f.delete();
  }
}
