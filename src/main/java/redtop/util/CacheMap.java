package redtop.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * CacheMap is a <CODE>Map</CODE> whose values are built on first request and kept in a storage Map,
 * the Map twin of <CODE>CacheList</CODE>. Subclasses implement <CODE>build(Object)</CODE>;
 * a built value is stored through the (overridable) <CODE>put</CODE>, a null one is not stored.
 */
public abstract class CacheMap implements Map {
  protected Map storage;

  public CacheMap() {
    this(new HashMap());
  }

  public CacheMap(Map storage) {
    this.storage = storage;
  }

  /**
   * Builds the value for a key not yet in the storage.
   * @return the value, or null if there is none (it is then not stored)
   */
  protected abstract Object build(Object key);

  /**
   * Returns the stored value of key, building and storing it first if absent.
   */
  public Object get(Object key) {
    if (storage.containsKey(key)) return storage.get(key);
    Object value = build(key);
    if (value == null) return null;
    put(key, value);
    return storage.get(key);
  }

  public Object put(Object key, Object value) { return storage.put(key, value); }
  public Object remove(Object key) { return storage.remove(key); }
  public boolean containsKey(Object key) { return storage.containsKey(key); }
  public boolean containsValue(Object value) { return storage.containsValue(value); }
  public int size() { return storage.size(); }
  public boolean isEmpty() { return storage.isEmpty(); }
  public void putAll(Map t) { storage.putAll(t); }
  public void clear() { storage.clear(); }
  public Set keySet() { return storage.keySet(); }
  public Collection values() { return storage.values(); }
  public Set entrySet() { return storage.entrySet(); }
  public String toString() { return storage.toString(); }
}
