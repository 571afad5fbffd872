// Stand-in for Sun's InfoBus API type javax.infobus.DataItemAddedEvent, written from this project's call sites; not the original.
package javax.infobus;

/**
 * The changed item has been added to the changed collection.
 */
public class DataItemAddedEvent extends DataItemChangeEvent {
   private final Object changedCollection;

   public DataItemAddedEvent(Object source, Object changedItem, Object changedCollection, InfoBusPropertyMap propertyMap) {
      super(source, changedItem, propertyMap);
      this.changedCollection = changedCollection;
   }

   public Object getChangedCollection() {
      return changedCollection;
   }
}
