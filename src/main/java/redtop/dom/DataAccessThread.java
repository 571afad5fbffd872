package redtop.dom;

import java.util.Iterator;
import java.util.LinkedList;

import redtop.app.AppPane;
import redtop.util.log.Logger;

/**
 * The one thread that runs data access <code>Request</code>s off the
 * caller's thread, first come first served.
 * Once shut down it stays down, and queued requests run at once on the
 * caller's thread instead.
 * It keeps <code>AppPane.reqEmpInd</code> told whether requests are waiting.
 */
public class DataAccessThread extends Thread {

   private static DataAccessThread current;

   private final LinkedList queue = new LinkedList();
   private Request inProcess;
   private boolean paused;
   private volatile boolean isShutDown;
   private boolean busy;

   private DataAccessThread() {
      super("DataAccessThread");
      setDaemon(true);
   }

   /**
    * The thread, started on first use; after <code>shutdown()</code>
    * the stopped one.
    */
   public static synchronized DataAccessThread getCurrent() {
      if (current == null) {
         current = new DataAccessThread();
         current.start();
      }
      return current;
   }

   /**
    * @return whether queued requests are run by the thread
    * rather than inline.
    */
   public static synchronized boolean isRunning() {
      return current != null && current.isAlive() && !current.isShutDown;
   }

   /**
    * Runs the request later on this thread, after those queued before it;
    * at once on the caller's thread if this thread is shut down.
    */
   public void queueRequest(Request r) {
      synchronized (queue) {
         if (!isShutDown) {
            queue.addLast(r);
            setBusy(true);
            queue.notifyAll();
            return;
         }
      }
      r.process();
   }

   /**
    * Runs the request now, on the caller's thread.
    */
   public void processRequest(Request r) {
      r.process();
   }

   /**
    * Drops the queued requests that have the same source as the given one.
    */
   public void cancelSource(Request r) {
      synchronized (queue) {
         for (Iterator it = queue.iterator(); it.hasNext();) {
            Request queued = (Request) it.next();
            if (queued.getSource() == null ? r.getSource() == null : queued.getSource().equals(r.getSource()))
               it.remove();
         }
         setBusy(inProcess != null || !queue.isEmpty());
      }
   }

   /**
    * @return the number of requests not done yet: the queued ones
    * and the one being processed.
    */
   public int getQueueSize() {
      synchronized (queue) {
         return queue.size() + (inProcess == null ? 0 : 1);
      }
   }

   /**
    * Holds the queued requests until <code>play()</code>;
    * the one being processed runs on.
    */
   public void pause() {
      synchronized (queue) {
         paused = true;
      }
   }

   public void play() {
      synchronized (queue) {
         paused = false;
         queue.notifyAll();
      }
   }

   /**
    * Stops the thread for good after the request being processed;
    * the requests still queued are dropped.
    */
   public void shutdown() {
      synchronized (queue) {
         isShutDown = true;
         queue.clear();
         setBusy(inProcess != null);
         queue.notifyAll();
      }
   }

   public void run() {
      while (true) {
         Request r;
         synchronized (queue) {
            while (!isShutDown && (paused || queue.isEmpty())) {
               try {
                  queue.wait();
               }
               catch (InterruptedException ie) {}
            }
            if (isShutDown) return;
            r = (Request) queue.removeFirst();
            inProcess = r;
         }
         try {
            r.process();
         }
         catch (Throwable e) {
            Logger.logToCurrent(9, "Request failed: " + r, e, this, DataAccessThread.class);
         }
         synchronized (queue) {
            inProcess = null;
            setBusy(!queue.isEmpty());
         }
      }
   }

   // tells the application's indicator when requests start or stop waiting
   private void setBusy(boolean busy) {
      if (this.busy == busy) return;
      this.busy = busy;
      AppPane.reqEmpInd.setEmpty(!busy);
   }
}
