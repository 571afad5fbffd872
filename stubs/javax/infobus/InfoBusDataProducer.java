// Stand-in for Sun's InfoBus API type javax.infobus.InfoBusDataProducer, written from this project's call sites; not the original.
package javax.infobus;

/**
 * A bus member that answers requests for data items by name.
 */
public interface InfoBusDataProducer extends InfoBusEventListener {
   /** Sets the data item on the event if this producer has one by the requested name. */
   void dataItemRequested(InfoBusItemRequestedEvent event);
}
