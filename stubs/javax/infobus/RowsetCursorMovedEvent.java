// Stand-in for Sun's InfoBus API type javax.infobus.RowsetCursorMovedEvent, written from this project's call sites; not the original.
package javax.infobus;

/**
 * The cursor of the changed rowset has moved.
 */
public class RowsetCursorMovedEvent extends DataItemChangeEvent {
   public RowsetCursorMovedEvent(Object source, Object changedItem, InfoBusPropertyMap propertyMap) {
      super(source, changedItem, propertyMap);
   }
}
