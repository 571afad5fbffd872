// Stand-in for Sun's InfoBus API type javax.infobus.DataItemDeletedEvent, written from this project's call sites; not the original.
package javax.infobus;

/**
 * The changed item has been removed from the changed collection.
 */
public class DataItemDeletedEvent extends DataItemChangeEvent {
   private final Object changedCollection;

   public DataItemDeletedEvent(Object source, Object changedItem, Object changedCollection, InfoBusPropertyMap propertyMap) {
      super(source, changedItem, propertyMap);
      this.changedCollection = changedCollection;
   }

   public Object getChangedCollection() {
      return changedCollection;
   }
}
