// Stand-in for Sun's InfoBus API type javax.infobus.DataItemChangeManager, written from this project's call sites; not the original.
package javax.infobus;

/**
 * A data item that tells registered listeners about its changes.
 */
public interface DataItemChangeManager {
   void addDataItemChangeListener(DataItemChangeListener listener);
   void removeDataItemChangeListener(DataItemChangeListener listener);
}
