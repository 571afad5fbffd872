// Stand-in for Sun's InfoBus API type javax.infobus.InfoBusItemRequestedEvent, written from this project's call sites; not the original.
package javax.infobus;

import java.util.EventObject;

/**
 * A request, sent by a bus to its producers, for the data item of a name.
 * The producer that has it answers with setDataItem.
 */
public class InfoBusItemRequestedEvent extends EventObject {
   private final String dataItemName;
   private Object dataItem;

   public InfoBusItemRequestedEvent(InfoBus source, String dataItemName) {
      super(source);
      this.dataItemName = dataItemName;
   }

   public String getDataItemName() {
      return dataItemName;
   }

   public void setDataItem(Object dataItem) {
      this.dataItem = dataItem;
   }

   public Object getDataItem() {
      return dataItem;
   }
}
