// Stand-in for Sun's InfoBus API type javax.infobus.DataItemChangeListener, written from this project's call sites; not the original.
package javax.infobus;

import java.util.EventListener;

/**
 * Receives the change events of a DataItemChangeManager.
 */
public interface DataItemChangeListener extends EventListener {
   void dataItemValueChanged(DataItemValueChangedEvent event);
   void dataItemAdded(DataItemAddedEvent event);
   void dataItemDeleted(DataItemDeletedEvent event);
   void dataItemRevoked(DataItemRevokedEvent event);
   void rowsetCursorMoved(RowsetCursorMovedEvent event);
}
