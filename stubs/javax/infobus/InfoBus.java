// Stand-in for Sun's InfoBus API type javax.infobus.InfoBus, written from this project's call sites; not the original.
package javax.infobus;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A named bus joining its members, through which data items are requested
 * by name from the members that produce them.
 * Members join and leave through InfoBusMemberSupport.
 */
public class InfoBus {
   private static final Map namedBuses = new HashMap();
   private static final Map componentBuses = new WeakHashMap();

   private final String name;
   private final List members = new ArrayList();

   private InfoBus(String name) {
      this.name = name;
   }

   /**
    * The bus of the given name, created on first use.
    */
   public static synchronized InfoBus get(String name) {
      InfoBus bus = (InfoBus) namedBuses.get(name);
      if (bus == null) {
         bus = new InfoBus(name);
         namedBuses.put(name, bus);
      }
      return bus;
   }

   /**
    * The bus shared by the components of one window: the bus of the
    * component's top-level container, created on first use.
    */
   public static synchronized InfoBus get(Component component) {
      Component root = component;
      while (root.getParent() != null) root = root.getParent();
      InfoBus bus = (InfoBus) componentBuses.get(root);
      if (bus == null) {
         bus = new InfoBus(String.valueOf(root.getName()));
         componentBuses.put(root, bus);
      }
      return bus;
   }

   synchronized void add(InfoBusMember member) {
      if (!members.contains(member)) members.add(member);
   }

   synchronized void remove(InfoBusMember member) {
      members.remove(member);
   }

   /**
    * Asks the producing members, in the order they joined, for the data item
    * of the given name; the first one that supplies it answers.
    * @return the data item, or null if no member produces it.
    */
   public Object findDataItem(String dataItemName) {
      Object[] joined;
      synchronized (this) {
         joined = members.toArray();
      }
      InfoBusItemRequestedEvent request = new InfoBusItemRequestedEvent(this, dataItemName);
      for (int i = 0; i < joined.length; i++) {
         if (!(joined[i] instanceof InfoBusDataProducer)) continue;
         ((InfoBusDataProducer) joined[i]).dataItemRequested(request);
         if (request.getDataItem() != null) return request.getDataItem();
      }
      return null;
   }

   public String toString() {
      return "InfoBus " + name;
   }
}
