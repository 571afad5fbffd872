/*
 * Checks that the current Logger hands each entry to every destination whose severity threshold
 * the entry reaches, and that logToCurrent returns true when a destination asks to abort. Recorder
 * keeps each entry as text and returns its fixed abort flag.
 */
package redtop.util.log;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class LoggerTest {

  static class Recorder extends LoggerDestination {
    final List entries = new ArrayList();
    final boolean abort;

    Recorder(boolean abort) {
      this.abort = abort;
    }

    public boolean writeLogEntry(Object session, long ms, int severity, String message, Object detail, Object source, Object location) {
      entries.add(severity + ":" + message + ":" + detail + ":" + source + ":" + location);
      return abort;
    }
  }

  @Test
  public void routesByThresholdAndReportsAbort() throws Exception {
    Recorder all = new Recorder(false), errors = new Recorder(true);
    Logger logger = Logger.getCurrentLogger();
    logger.setDestination(all, 4);
    logger.setDestination(errors, 9);
    try {
      assertEquals(Logger.SEVERITY_NAMES[4], all.intendedPurpose);
      // Severity 3 is below both thresholds, 4 and 9, so nothing is recorded; severity 6 reaches
      // only the first destination, and 9 reaches both.
      assertFalse(Logger.logToCurrent(3, "hidden", this));
      assertFalse(Logger.logToCurrent(6, "notice", "d", "src", "loc"));
      assertTrue(Logger.logToCurrent(9, "Abort?", null, "src", String.class));
      assertEquals("[6:notice:d:src:loc, 9:Abort?:null:src:class java.lang.String]", all.entries.toString());
      assertEquals("[9:Abort?:null:src:class java.lang.String]", errors.entries.toString());
    }
    finally {
      // Clearing both slots means the current logger no longer holds the recorders once the test
      // ends.
      logger.setDestination(null, 4);
      logger.setDestination(null, 9);
    }
  }
}
