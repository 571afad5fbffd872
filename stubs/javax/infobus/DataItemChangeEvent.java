// Stand-in for Sun's InfoBus API type javax.infobus.DataItemChangeEvent, written from this project's call sites; not the original.
package javax.infobus;

import java.util.EventObject;

/**
 * A change of a data item, sent by its change manager (the source).
 * The property map of the change is not kept: nothing here reads it.
 */
public abstract class DataItemChangeEvent extends EventObject {
   private final Object changedItem;

   protected DataItemChangeEvent(Object source, Object changedItem, InfoBusPropertyMap propertyMap) {
      super(source);
      this.changedItem = changedItem;
   }

   public Object getChangedItem() {
      return changedItem;
   }
}
