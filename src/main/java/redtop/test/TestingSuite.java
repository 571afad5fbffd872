package redtop.test;

import edu.stanford.smi.protege.model.KnowledgeBase;
import edu.stanford.smi.protege.ui.ProjectManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.SQLException;
import java.util.TreeMap;
import java.util.Vector;

import redtop.dom.DataSourceBroker;
import redtop.dom.JDBCAccess;
import redtop.util.Comparators;
import redtop.util.log.Logger;
import redtop.util.log.WriterLoggerDestination;

/**
 * Runs every registered test once, in the order added, and writes a pass, fail, skip and not-run
 * summary to reportWriter.
 */
public class TestingSuite {

  /** where we write our output */
  private static Writer reportWriter = new OutputStreamWriter(System.out);

  /** set the report writer
   * @param out the writer to use.
   */
  public static void setReportWriter(Writer out) {
    reportWriter = out;
  }

  private static Vector tests = new Vector();

  /** add an existing test to this test suite
   * @param test The Test object to add
   */
  public static void addTest(Test test) {
    tests.addElement(test);
  }

  /** current test results: maps instances of Test to Objects.  The
   * object is the status the test ended with.
   */
  public static TreeMap completionStatus = new TreeMap(Comparators.hashComparator);
  /** object to get connections to the database through */
  public static DataSourceBroker dsb;

  /** run the complete series of tests
   * @param jdbcConn the connection to the database
   * @param kb the data model to use
   */
  public static void runTestingSuite(JDBCAccess jdbcConn, KnowledgeBase kb) {
    dsb = new DataSourceBroker(jdbcConn, kb);
    int i;
    // Tests run in insertion order. A dependency must be added before the tests that depend on it,
    // or its status is still missing from completionStatus and the dependent is not run.
    for (i = 0; i < tests.size(); i++) {
      runTest((Test) tests.elementAt(i));
    }
    try {
      reportWriter.write("\n\n --- SUMMARY --- ");
      reportWriter.write("\nTests passed: \t" + passedTests);
      reportWriter.write("\nTests failed: \t" + failedTests);
      reportWriter.write("\nTests skipped: \t" + skippedTests);
      reportWriter.write("\nTests not run: \t" + notRunTests);
      reportWriter.write("\n");
      // This closes reportWriter, so the suite can produce only one report per writer.
      reportWriter.close();
    }
    catch (java.io.IOException e) {
      e.printStackTrace();
    }
  }

  /** number of tests that have passed */
  public static int passedTests = 0;
  /** number of tests that have failed */
  public static int failedTests = 0;
  /** number of tests that have been skipped */
  public static int skippedTests = 0;
  /** number of tests that have not been run at all (because of the
   * dependency mechanism) */
  public static int notRunTests = 0;


  /** runs a single test, and logs its status */
  private static void runTest(Test t) {
    // Set before the dependency check so that a test whose dependencies did not pass keeps NOT_RUN
    // and is counted in notRunTests.
    t.status = Test.NOT_RUN;
    boolean runTest = true;
    Test[] deps = t.getDependencies();
    for (int i = 0; i < deps.length; i++) {
      Object didThatPass = completionStatus.get(deps[i]);
      // This is an identity check. A dependency that has not run yet gives null, which also blocks
      // the test, and the report then reads "because of null dependency".
      if (didThatPass != Test.PASSED) {
        t.addErrorReport(new ErrorReport("because of " + didThatPass + " dependency " + deps[i].getName(),
                                         null));
        runTest = false;
      }
    }
    if (runTest) {
      t.status = t.runTest();
    }
    t.addErrorReport(new ErrorReport("-----------------",
                                     null));
    // Recorded before the counting below so that later tests listing this one as a dependency can
    // find its status.
    completionStatus.put(t,
                         t.status);
    Logger.logToCurrent(9,
                         " \n-----------------\n" + t.status,
                         t.getErrorReports(),
                         t,
                         testingSuiteClass == null ? (testingSuiteClass =
        redtop.test.TestingSuite.loadClass("redtop.test.TestingSuite")) : testingSuiteClass);

    // Statuses are compared by identity. Any value other than these four constants is counted in
    // no total.
    if (t.status == Test.PASSED) {
      passedTests++;
    }
    else if (t.status == Test.SKIPPED) {
      skippedTests++;
    }
    else if (t.status == Test.NOT_RUN) {
      notRunTests++;
    }
    else if (t.status == Test.FAILED) {
      failedTests++;
    }
  }

  public static int getFailureCount() {
    return failedTests;
  }

  public static void main(String[] args) {
    KnowledgeBase kb = null;
    String logFile = "test.log";
    try {
      ProjectManager pm = ProjectManager.getProjectManager();
      pm.loadProject(new File(System.getProperty("user.dir"), "testproject.pprj").toURI());
      kb = pm.getCurrentProject().getKnowledgeBase();

      Logger.getCurrentLogger().setDestination(new WriterLoggerDestination(new OutputStreamWriter(System.
          out)),
                                               9);
      Logger.getCurrentLogger().setDestination(new WriterLoggerDestination(new FileWriter(logFile)),
                                               4);

    }
    catch (Exception e) {
      System.err.println("Couldn't set logger destination. " + e.toString());
    }
    JDBCAccess j = null;
    try {
      j = JDBCAccess.getInstance("ORACLE");
    }
    catch (SQLException e) {
      System.err.println("Couldn't connect to database: " + e);
      System.exit( -1);
    }

    for (int i = 0; i < args.length; i++) {
      if ("-o".equals(args[i])) {
        i++;
        // "-o" as the last argument has no file name, so the run stops here.
        if (i == args.length) {
          System.err.println("No output file specified!");
          System.exit( -1);
        }
        try {
          setReportWriter(new FileWriter(args[i]));
        }
        catch (IOException e) {
          // The report keeps going to the previous writer.
          System.err.println("Couldn't create output file " + args[i] + ": " +
                             e.toString());
        }
      }
      else {
        try {
          AllTests.addTests(args[i]);
        }
        catch (Exception e) {
          System.err.println(e.getClass() + ": " + args[i] +
                             " Couldn't load test or group, skipping");
        }
      }
    }
    runTestingSuite(j, kb);

    // The exit code is the number of failed tests. Skipped and not-run tests do not make it
    // non-zero.
    System.exit(getFailureCount());
  }

  static Class testingSuiteClass;

  /**
   * Turns the checked exception into an Error so this can be called inside the conditional
   * expressions that initialize fields.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (java.lang.ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
