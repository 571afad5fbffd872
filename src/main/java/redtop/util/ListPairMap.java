/*
 * A Map kept as two parallel lists, where the value for keyList.get(i) is valList.get(i). The
 * value list may be shorter than the key list; positions past its end read as null and are padded
 * with nulls on the first write beyond it. Key lookups scan keyList and find the first equal key,
 * and new keys are appended, so iteration follows insertion order. Entries read and write through
 * the map by key.
 */
package redtop.util;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ListPairMap implements Map {

  /*****************************************************
   * attributes and constructors
   *****************************************************/

  protected List keyList;
  protected List valList;
  // parallel lists of keys and values

  public ListPairMap(List keys, List values) {
    keyList = keys;
    valList = values;
  }
  
  public ListPairMap(List keys) {
    this(keys, new ArrayList(keys.size()));
  }

  /*****************************************************
   * indexed methods
   *****************************************************/

  public Object get(int index) {
    return _get(index);
  }

  private Object _get(int index) {
    // Bounds come from keyList, so the index of any existing key is valid even when no value is
    // stored for it.
    if (index >= 0 && index < keyList.size()) {
      if (index >= valList.size()) {
        return null; // if the value is after all the provided values in the pairMap
      }
      return valList.get(index);
    }
    throw new IndexOutOfBoundsException("Index: "+index+" is outside "+this+" size: "+keyList.size());
  }

  public Object set(int index, Object value) {
    Object ret = _get(index);
    try {
      valList.set(index, value);
    } catch (RuntimeException e) { // if the value is after all the provided values in the pairMap, so we have to add nulls up to the correct point
      // Any RuntimeException from set leads here; e.g. with three keys and valList [v0], set(2, x)
      // pads one null and appends x, giving [v0, null, x].
      while (valList.size() < index) {
          valList.add(null);
      }
      valList.add(value);
    }
    return ret;
  }

  public Object getKey(int index) {
    return keyList.get(index);
  }

  public Object setKey(int index, Object key) {
    return keyList.set(index, key);
  }

  public List keyList() {
    return Collections.unmodifiableList(keyList);
  }

  public int indexOf(Object key) {
    return keyList.indexOf(key);
  }

  /*****************************************************
   * Map methods
   *****************************************************/

  public int size() {
    return keyList.size();
  }

  public boolean isEmpty() {
    return keyList.isEmpty();
  }

  public boolean containsKey(Object key) {
    return keyList.contains(key);
  }

  /**
   * Only stored values are searched, so null is not found for keys beyond the end of valList.
   */
  public boolean containsValue(Object value) {
    return valList.contains(value);
  }

  public Object get(Object key) {
    // A null result means no such key, a null value, or a key with no value stored yet.
    int keyIndex = indexOf(key);
    if (keyIndex >= 0 && keyIndex < valList.size()) {
      return get(keyIndex);
    } else {
      return null;
    }
  }

  public Object put(Object key, Object value) {
    int keyIndex = indexOf(key);
    // keyExisted is true when the key is absent; the key is then appended and its value written at
    // the new last position, padding valList if needed.
    boolean keyExisted = keyIndex < 0;
    if (keyExisted) {
      keyList.add(key);
      keyIndex = keyList.size() - 1;
    }
    try {
      return set(keyIndex, value);
    } catch (RuntimeException e) {
      // The key was not present before, so keyList.remove(key) takes out exactly the appended
      // entry and undoes the put.
      if (keyExisted) {
        keyList.remove(key);
      }
      throw e;
    }
  }

  public Object remove(Object key) {
    int keyIndex = indexOf(key);
    if (keyIndex < 0) { 
      return null;
    } else {
      // Both lists lose the same position, so later keys stay paired with their values; valList is
      // touched only if it reaches that far.
      boolean containsValue = keyIndex < valList.size();
      Object value = containsValue ? valList.get(keyIndex) : null;
      keyList.remove(keyIndex);
      if (containsValue) {
        valList.remove(keyIndex);
      }
      return value;
    }
  }

  public void putAll(Map map) {
    Iterator keyItr = map.keySet().iterator();
    Object key;
    while (keyItr.hasNext()) {
      key = keyItr.next();
      // Each pair goes through put, so existing keys keep their position and new ones are appended
      // in the other map's key order.
      if (map.containsKey(key)) {
        put(key,map.get(key));
      }
    }
  }

  public void clear() {
    keyList.clear();
    valList.clear();
  }

  /*****************************************************
   * (somewhat) lazy views
   *****************************************************/

  public Set keySet() {
    // A keyList that is itself a Set is returned directly; otherwise one view over keyList is
    // built on the first call and reused. Its add stores null as the key's value.
    return (keyList instanceof Set ? (Set)keyList :
      keySetBacking == null ? keySetBacking =
        new AbstractSet() {
           public Iterator iterator() { return keyList.iterator(); }
           public int size() { return keyList.size(); }
           public boolean add(Object key) { put(key,null); return true; }
        } : keySetBacking);
  }
  protected Set keySetBacking;

  public Collection values() {
    // The live value list, which can be shorter than size().
    return valList;
  }

  public Set entrySet() {
    return entriesBacking == null ? entriesBacking =
        new AbstractSet() {
          public Iterator iterator() { return new EntrySetIterator(ListPairMap.this); }
          public int size() { return keyList.size(); }
        } : entriesBacking;
  }
  protected Set entriesBacking;

  public static class EntrySetIterator implements Iterator {
    Map theMap;
    Iterator keyIterator;
    Object lastKey = null;
    int nextIndex = 0;

    public EntrySetIterator(Map map) {
      theMap = map;
      keyIterator = map.keySet().iterator();
    }

    public boolean hasNext() {
       return keyIterator.hasNext();
    }

    public Object next() {
       lastKey = keyIterator.next();
       nextIndex++;
       return new ProxyMapEntry(theMap, lastKey);
    }

    public void remove() {
        theMap.remove(lastKey);
        lastKey = null;
        // E.g. keys [a, b, c]: after two next calls nextIndex is 2 and lastKey is b; removing b
        // leaves [a, c], and the new iterator starts at 1, on c.
        if (theMap instanceof ListPairMap) // the key list shrank under keyIterator: go on after the removed key
          keyIterator = ((ListPairMap)theMap).keyList.listIterator(--nextIndex);
    }

    public static class ProxyMapEntry implements Map.Entry {
      private Object theKey;
      private Map theMap;

      public ProxyMapEntry(Map map, Object key) {
        theMap = map;
        theKey = key;
      }

      public Object getKey() {
        return theKey;
      }

      public Object getValue() {
        // Looks the value up by key on each call, so it reflects later changes to the map.
        return theMap.get(theKey);
      }

      public Object setValue(Object newValue) {
        Object oldValue = getValue();
        theMap.put(theKey, newValue);
        return oldValue;
      }

      public int hashCode() {
        return getKey().hashCode() + getValue().hashCode();
      }
    } // end of static class ProxyMapEntry
  } // end of static class EntrySetIterator

  /*****************************************************
   * equals
   *****************************************************/

   public boolean equals(Object o) {
     // Another ListPairMap is equal only with the same keys and values in the same order; any
     // other object decides by its own equals.
     return o==this || (o instanceof ListPairMap ?
       keyList.equals(((ListPairMap)o).keyList) &&
       valList.equals(((ListPairMap)o).valList) :
       o.equals(this));
   }

  /*****************************************************
   * hashCode
   *****************************************************/

   public int hashCode() {
      int h = 0;
      Object key;
      Object value;
      for (int i = 0, len = keyList.size(); i < len; i++) {
        key = getKey(i);
        value = get(i);
        // Adds key hash XOR value hash for each pair, with null counting as 0 and unstored values
        // read as null.
        h += (key==null ? 0 : key.hashCode()) ^ ((value==null ? 0 : value.hashCode()));
      }
      return h;
   }

  /*****************************************************
   * toString
   *****************************************************/

   public String toString() {
     StringBuffer buf = new StringBuffer();
     Set entries = entrySet();
     Iterator entryItr = entries.iterator();
     Map.Entry e;
     while(entryItr.hasNext()) {
       e = (Map.Entry)entryItr.next();
       if (buf.length() > 0) buf.append(", ");
       // Pairs are joined by ", " with no surrounding braces, so an empty map gives an empty
       // string.
       buf.append(e.getKey()).append("=").append(e.getValue());
     }
     return buf.toString();
   }
  
}//end ListPairMap
