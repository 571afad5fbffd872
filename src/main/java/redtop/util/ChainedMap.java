package redtop.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A Map in front of a parent Map: entries of its own storage shadow the parent's.
 * Lookups fall through to the parent; <CODE>put</CODE> and <CODE>remove</CODE> touch the storage only,
 * so removing a shadowing entry brings the parent's value back. Either map may be null.
 */
public class ChainedMap extends AbstractMap implements Map {
  protected Map parent;
  protected Map storage;

  public ChainedMap(Map parent) {
    this(parent, new HashMap());
  }

  /**
   * @param parent Map looked up for keys the storage does not hold
   * @param storage front Map
   */
  public ChainedMap(Map parent, Map storage) {
    this.parent = parent;
    this.storage = storage;
  }

  public Map getStorage() {
    return storage;
  }

  public void setStorage(Map storage) {
    this.storage = storage;
  }

  public Object get(Object key) {
    if (storage != null && storage.containsKey(key)) return storage.get(key);
    return parent == null ? null : parent.get(key);
  }

  public boolean containsKey(Object key) {
    return (storage != null && storage.containsKey(key)) || (parent != null && parent.containsKey(key));
  }

  public Object put(Object key, Object value) {
    return storage.put(key, value);
  }

  public Object remove(Object key) {
    return storage == null ? null : storage.remove(key);
  }

  //keys of storage and parent; a snapshot
  public Set keySet() {
    Set keys = new LinkedHashSet();
    if (storage != null) keys.addAll(storage.keySet());
    if (parent != null) keys.addAll(parent.keySet());
    return keys;
  }

  public int size() {
    return keySet().size();
  }

  //entries read their values through get(), so the storage wins
  public Set entrySet() {
    return new AbstractSet() {
      public Iterator iterator() { return new ListPairMap.EntrySetIterator(ChainedMap.this); }
      public int size() { return ChainedMap.this.size(); }
    };
  }

  public int hashCode() {
    int h = 0;
    for (Iterator i = keySet().iterator(); i.hasNext(); ) {
      Object key = i.next(), value = get(key);
      h += (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
    }
    return h;
  }
}
