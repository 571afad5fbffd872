// Stand-in for Sun's InfoBus API type javax.infobus.InfoBusMemberSupport, written from this project's call sites; not the original.
package javax.infobus;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

/**
 * The bus membership of an owner that delegates its InfoBusMember methods here.
 * A change of the owner's "InfoBus" property may be vetoed by the vetoable
 * listeners; once done, the owner has left its old bus, joined the new one,
 * and the property listeners are told.
 */
public class InfoBusMemberSupport implements InfoBusMember {
   private final InfoBusMember owner;
   private final VetoableChangeSupport vetoes;
   private final PropertyChangeSupport changes;
   private InfoBus infoBus;

   public InfoBusMemberSupport(InfoBusMember owner) {
      this.owner = owner;
      vetoes = new VetoableChangeSupport(owner);
      changes = new PropertyChangeSupport(owner);
   }

   /**
    * Joins the owner to the bus of the given name.
    */
   public void joinInfoBus(String busName) throws InfoBusMembershipException, PropertyVetoException {
      join(InfoBus.get(busName));
   }

   /**
    * Joins the owner to the bus of the component's window.
    */
   public void joinInfoBus(Component component) throws InfoBusMembershipException, PropertyVetoException {
      join(InfoBus.get(component));
   }

   private void join(InfoBus bus) throws InfoBusMembershipException, PropertyVetoException {
      if (infoBus != null)
         throw new InfoBusMembershipException(owner + " is already a member of " + infoBus);
      owner.setInfoBus(bus);
   }

   public void leaveInfoBus() throws InfoBusMembershipException, PropertyVetoException {
      if (infoBus == null)
         throw new InfoBusMembershipException(owner + " is not a member of an InfoBus");
      owner.setInfoBus(null);
   }

   public void setInfoBus(InfoBus newBus) throws PropertyVetoException {
      InfoBus oldBus = infoBus;
      if (oldBus == newBus) return;
      vetoes.fireVetoableChange("InfoBus", oldBus, newBus);
      if (oldBus != null) oldBus.remove(owner);
      infoBus = newBus;
      if (newBus != null) newBus.add(owner);
      changes.firePropertyChange("InfoBus", oldBus, newBus);
   }

   public InfoBus getInfoBus() {
      return infoBus;
   }

   public void addInfoBusVetoableListener(VetoableChangeListener listener) {
      vetoes.addVetoableChangeListener(listener);
   }

   public void removeInfoBusVetoableListener(VetoableChangeListener listener) {
      vetoes.removeVetoableChangeListener(listener);
   }

   public void addInfoBusPropertyListener(PropertyChangeListener listener) {
      changes.addPropertyChangeListener(listener);
   }

   public void removeInfoBusPropertyListener(PropertyChangeListener listener) {
      changes.removePropertyChangeListener(listener);
   }
}
