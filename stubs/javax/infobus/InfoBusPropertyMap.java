// Stand-in for Sun's InfoBus API type javax.infobus.InfoBusPropertyMap, written from this project's call sites; not the original.
package javax.infobus;

/**
 * Properties handed along with a change event.
 */
public interface InfoBusPropertyMap {
   Object get(Object key);
}
