// Stand-in for Sun's InfoBus API type javax.infobus.DataItemValueChangedEvent, written from this project's call sites; not the original.
package javax.infobus;

/**
 * The value of the changed item has changed.
 */
public class DataItemValueChangedEvent extends DataItemChangeEvent {
   public DataItemValueChangedEvent(Object source, Object changedItem, InfoBusPropertyMap propertyMap) {
      super(source, changedItem, propertyMap);
   }
}
