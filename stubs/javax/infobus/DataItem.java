// Stand-in for Sun's InfoBus API type javax.infobus.DataItem, written from this project's call sites; not the original.
package javax.infobus;

/**
 * An item of data handed out by a producer.
 */
public interface DataItem {
   Object getProperty(String propertyName);
   InfoBusEventListener getSource();
   void release();
}
