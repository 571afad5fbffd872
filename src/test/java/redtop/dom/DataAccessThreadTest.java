/*
 * Checks the single DataAccessThread from getCurrent: queued requests run later on that thread in
 * queue order, processRequest runs a request at once on the caller, cancel drops the queued
 * requests of one source, and after shutdown queueRequest runs inline. The tests pause the thread
 * to fill the queue, call play, and then wait on the shared log that each Probe appends to. The
 * last test clears the static current field so a new thread can start afterwards.
 */
package redtop.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import redtop.app.AppPane;

/**
 * Queued requests run later on the DataAccessThread, in order;
 * processed ones at once on the caller's thread.
 */
public class DataAccessThreadTest {

   /**
    * Written by the test thread and by the DataAccessThread, so it is only touched under its own
    * monitor; awaitLog waits on that same monitor.
    */
   private final List log = new ArrayList();

   /**
    * Both listeners ignore results; they exist only as distinct sources, which is what cancel
    * groups queued requests by.
    */
   private final RequestListener source1 = new RequestListener() {
      public void deliverObject(Object result, boolean inSwing) {}
   };
   private final RequestListener source2 = new RequestListener() {
      public void deliverObject(Object result, boolean inSwing) {}
   };

   // writes its name into the log and remembers the thread it ran on
   class Probe extends Request {
      final String name;
      Thread ranOn;
      Probe(RequestListener source, String name) {
         super(source);
         this.name = name;
      }
      public void process() {
         // Set before the synchronized block, so a test that reads ranOn after awaitLog has taken
         // the log monitor sees the value written by the other thread.
         ranOn = Thread.currentThread();
         synchronized (log) {
            log.add(name);
            // Wakes awaitLog at once instead of leaving it to its 100 ms poll.
            log.notifyAll();
         }
      }
   }

   /**
    * Gives up quietly after 5 seconds, so a request that never runs is reported by the
    * assertEquals that follows. For example, awaitLog(3) returns once the log holds now, a and b.
    */
   private void awaitLog(int size) throws InterruptedException {
      long end = System.currentTimeMillis() + 5000;
      synchronized (log) {
         while (log.size() < size && System.currentTimeMillis() < end) log.wait(100);
      }
   }

   /**
    * Polls every 10 ms, for at most 5 seconds, until the queue reports empty, so the checks of
    * queue size and reqEmpInd see the drained state.
    */
   private void awaitIdle(DataAccessThread dat) throws InterruptedException {
      long end = System.currentTimeMillis() + 5000;
      while (dat.getQueueSize() > 0 && System.currentTimeMillis() < end) Thread.sleep(10);
   }

   @Test
   public void queuedRunLaterInOrderProcessedRunNow() throws Exception {
      DataAccessThread dat = DataAccessThread.getCurrent();
      assertTrue(DataAccessThread.isRunning());
      Probe a = new Probe(source1, "a");
      Probe b = new Probe(source1, "b");
      Probe now = new Probe(source1, "now");
      // While paused, the thread takes nothing from the queue, so a and b stay queued for the
      // count and for the inline run.
      dat.pause();
      try {
         dat.queueRequest(a);
         dat.queueRequest(b);
         assertEquals(2, dat.getQueueSize());
         // The indicator is expected to say not empty while requests wait, and empty again once
         // they are drained.
         assertFalse(AppPane.reqEmpInd.isEmpty);
         // "now" skips the queue, so it is logged first even though a and b were queued before it.
         dat.processRequest(now);
         assertEquals(Arrays.asList(new Object[] {"now"}), log);
         assertSame(Thread.currentThread(), now.ranOn);
      }
      finally {
         // Resuming in finally keeps a failed assertion from leaving the shared thread paused for
         // the other tests.
         dat.play();
      }
      awaitLog(3);
      awaitIdle(dat);
      assertEquals(Arrays.asList(new Object[] {"now", "a", "b"}), log);
      // The DataAccessThread is itself the Thread that runs queued requests.
      assertSame(dat, a.ranOn);
      assertSame(dat, b.ranOn);
      assertEquals(0, dat.getQueueSize());
      assertTrue(AppPane.reqEmpInd.isEmpty);
   }

   @Test
   public void cancelDropsTheQueuedRequestsOfItsSource() throws Exception {
      DataAccessThread dat = DataAccessThread.getCurrent();
      dat.pause();
      try {
         dat.queueRequest(new Probe(source1, "x1"));
         dat.queueRequest(new Probe(source2, "y"));
         Probe x2 = new Probe(source1, "x2");
         dat.queueRequest(x2);
         // Cancelling x2 also removes x1, which has the same source, so three queued requests
         // become one, and only y is logged.
         x2.cancel();
         assertEquals(1, dat.getQueueSize());
      }
      finally {
         dat.play();
      }
      awaitLog(1);
      awaitIdle(dat);
      assertEquals(Arrays.asList(new Object[] {"y"}), log);
   }

   @Test
   public void afterShutdownRequestsRunInline() throws Exception {
      DataAccessThread dat = DataAccessThread.getCurrent();
      try {
         // join waits up to 5 seconds for the thread to end before isRunning is checked.
         dat.shutdown();
         dat.join(5000);
         assertFalse(DataAccessThread.isRunning());
         // The stopped instance is still returned; getCurrent does not start a new one.
         assertSame(dat, DataAccessThread.getCurrent());
         Probe late = new Probe(source1, "late");
         // With the thread stopped, the request runs at once on the caller, so "late" is in the
         // log without any wait.
         dat.queueRequest(late);
         assertEquals(Arrays.asList(new Object[] {"late"}), log);
         assertSame(Thread.currentThread(), late.ranOn);
      }
      finally {
         // the shutdown is for good: let later tests of this JVM start a new thread
         Field current = DataAccessThread.class.getDeclaredField("current");
         // The field is static, so set takes null as its target; setAccessible lets the test write
         // it regardless of its access modifier.
         current.setAccessible(true);
         current.set(null, null);
      }
   }
}
