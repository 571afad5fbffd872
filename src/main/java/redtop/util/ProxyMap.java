/*
 * Forwards every Map operation to the target in theMap, which setMap can swap at any time, so one
 * proxy can front different maps in turn while subclasses override single calls such as get.
 */
package redtop.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * A Map that hands every call to a replaceable target Map.
 * Subclasses override the calls they watch or refine (e.g. <CODE>get</CODE>).
 */
public class ProxyMap implements Map {
  protected Map theMap;

  /**
   * Leaves theMap null: until setMap supplies a target, delegating calls throw
   * NullPointerException, while toString gives "null".
   */
  public ProxyMap() {
    this(null);
  }

  public ProxyMap(Map next) {
    theMap = next;
  }

  public void setMap(Map next) {
    theMap = next;
  }

  public int size() { return theMap.size(); }
  public boolean isEmpty() { return theMap.isEmpty(); }
  public boolean containsKey(Object key) { return theMap.containsKey(key); }
  public boolean containsValue(Object value) { return theMap.containsValue(value); }
  public Object get(Object key) { return theMap.get(key); }
  public Object put(Object key, Object value) { return theMap.put(key, value); }
  public Object remove(Object key) { return theMap.remove(key); }
  public void putAll(Map t) { theMap.putAll(t); }
  public void clear() { theMap.clear(); }
  public Set keySet() { return theMap.keySet(); }
  public Collection values() { return theMap.values(); }
  public Set entrySet() { return theMap.entrySet(); }
  public boolean equals(Object o) { return o == this || theMap.equals(o); }
  public int hashCode() { return theMap.hashCode(); }
  public String toString() { return String.valueOf(theMap); }
}
