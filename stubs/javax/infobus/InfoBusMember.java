// Stand-in for Sun's InfoBus API type javax.infobus.InfoBusMember, written from this project's call sites; not the original.
package javax.infobus;

import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

/**
 * An object that may belong to one bus at a time (its "InfoBus" property).
 */
public interface InfoBusMember {
   void setInfoBus(InfoBus infoBus) throws PropertyVetoException;
   InfoBus getInfoBus();
   void addInfoBusVetoableListener(VetoableChangeListener listener);
   void removeInfoBusVetoableListener(VetoableChangeListener listener);
   void addInfoBusPropertyListener(PropertyChangeListener listener);
   void removeInfoBusPropertyListener(PropertyChangeListener listener);
}
