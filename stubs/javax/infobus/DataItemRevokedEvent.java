// Stand-in for Sun's InfoBus API type javax.infobus.DataItemRevokedEvent, written from this project's call sites; not the original.
package javax.infobus;

/**
 * The changed item is no longer available from its source.
 */
public class DataItemRevokedEvent extends DataItemChangeEvent {
   public DataItemRevokedEvent(Object source, Object changedItem, InfoBusPropertyMap propertyMap) {
      super(source, changedItem, propertyMap);
   }
}
