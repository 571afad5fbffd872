// Stand-in for Sun's InfoBus API type javax.infobus.DataItemChangeManagerSupport, written from this project's call sites; not the original.
package javax.infobus;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the listeners of a change manager and sends them its events.
 * Every fire builds one event with the manager given at construction as its
 * source and hands it, on the calling thread, to the listeners registered at
 * that moment, in the order they were added; a listener added twice hears
 * twice, and removing takes off one registration. Listeners may add or remove
 * listeners while an event is delivered.
 */
public class DataItemChangeManagerSupport {
   private final Object source;
   private final List listeners = new ArrayList();

   public DataItemChangeManagerSupport(Object source) {
      this.source = source;
   }

   public synchronized void addDataItemChangeListener(DataItemChangeListener listener) {
      listeners.add(listener);
   }

   public synchronized void removeDataItemChangeListener(DataItemChangeListener listener) {
      listeners.remove(listener);
   }

   private synchronized DataItemChangeListener[] getListeners() {
      return (DataItemChangeListener[]) listeners.toArray(new DataItemChangeListener[listeners.size()]);
   }

   public void fireItemValueChanged(Object changedItem, InfoBusPropertyMap propertyMap) {
      DataItemChangeListener[] l = getListeners();
      if (l.length == 0) return;
      DataItemValueChangedEvent event = new DataItemValueChangedEvent(source, changedItem, propertyMap);
      for (int i = 0; i < l.length; i++) l[i].dataItemValueChanged(event);
   }

   public void fireItemAdded(Object changedItem, Object changedCollection, InfoBusPropertyMap propertyMap) {
      DataItemChangeListener[] l = getListeners();
      if (l.length == 0) return;
      DataItemAddedEvent event = new DataItemAddedEvent(source, changedItem, changedCollection, propertyMap);
      for (int i = 0; i < l.length; i++) l[i].dataItemAdded(event);
   }

   public void fireItemDeleted(Object changedItem, Object changedCollection, InfoBusPropertyMap propertyMap) {
      DataItemChangeListener[] l = getListeners();
      if (l.length == 0) return;
      DataItemDeletedEvent event = new DataItemDeletedEvent(source, changedItem, changedCollection, propertyMap);
      for (int i = 0; i < l.length; i++) l[i].dataItemDeleted(event);
   }

   public void fireItemRevoked(Object changedItem, InfoBusPropertyMap propertyMap) {
      DataItemChangeListener[] l = getListeners();
      if (l.length == 0) return;
      DataItemRevokedEvent event = new DataItemRevokedEvent(source, changedItem, propertyMap);
      for (int i = 0; i < l.length; i++) l[i].dataItemRevoked(event);
   }

   public void fireRowsetCursorMoved(Object rowset, InfoBusPropertyMap propertyMap) {
      DataItemChangeListener[] l = getListeners();
      if (l.length == 0) return;
      RowsetCursorMovedEvent event = new RowsetCursorMovedEvent(source, rowset, propertyMap);
      for (int i = 0; i < l.length; i++) l[i].rowsetCursorMoved(event);
   }
}
