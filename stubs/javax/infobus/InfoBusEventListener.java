// Stand-in for Sun's InfoBus API type javax.infobus.InfoBusEventListener, written from this project's call sites; not the original.
package javax.infobus;

import java.beans.PropertyChangeListener;
import java.util.EventListener;

/**
 * A member of a bus that listens to it; as a PropertyChangeListener it also
 * hears about bus changes.
 */
public interface InfoBusEventListener extends EventListener, PropertyChangeListener {
}
