/*
 * Checks four collections from redtop.util: ChainedMap, which lays its own storage over a parent
 * map; HashedList, whose index lookups must follow inserts and sets; CacheMap, which builds values
 * on demand; and PreLoadIterator, which must iterate and remove without calling size.
 */
package redtop.util;

import static org.junit.Assert.*;

import java.util.*;
import org.junit.Test;

public class CollectionsTest {

  @Test
  public void chainedMapShadowsParent() {
    Map parent = new HashMap();
    parent.put("a", "1");
    parent.put("b", "2");
    ChainedMap chain = new ChainedMap(parent);
    // Puts go into the chain's own storage only, and the parent still holds two entries
    // afterwards.
    chain.put("b", "shadow");
    chain.put("c", "3");
    assertEquals("1", chain.get("a"));
    assertEquals("shadow", chain.get("b"));
    // The shadowed key b is counted once: a, b and c.
    assertEquals(3, chain.size());
    Map expected = new HashMap(parent);
    expected.putAll(chain.getStorage());
    // equals and hashCode must agree with a plain map of the parent overlaid by the storage.
    assertEquals(expected, chain);
    assertEquals(expected.hashCode(), chain.hashCode());
    // Removing b drops only the shadow, so the parent's "2" shows through again.
    chain.remove("b");
    assertEquals("2", chain.get("b"));
    assertEquals(2, parent.size());
    // storage in front of a null parent; null storage reads the parent only
    assertEquals("1", new ChainedMap(null, parent).get("a"));
    ChainedMap readOnly = new ChainedMap(parent, null);
    assertTrue(readOnly.containsKey("a"));
    assertNull(readOnly.get("x"));
  }

  @Test
  public void hashedListKeepsItsIndexOnInsertAndSet() {
    HashedList l = new HashedList();
    l.addAll(Arrays.asList(new Object[] {"a", "b", "c", "a"}));
    // Inserting at 1 gives [a, x, b, c, a], so b moves to index 2 and the last a is at 4.
    l.add(1, "x");
    assertEquals(2, l.indexOf("b"));
    assertEquals(4, l.lastIndexOf("a"));
    // Replacing the first a gives [q, x, b, c, a], so the first a is now found at 4.
    l.set(0, "q");
    assertEquals(4, l.indexOf("a"));
  }

  @Test
  public void cacheMapBuildsOnceAndSkipsNull() {
    final List built = new ArrayList();
    CacheMap cache = new CacheMap() {
      protected Object build(Object key) {
        built.add(key);
        // Returns null for "none" to test how a null build result is handled.
        return key.equals("none") ? null : "v" + key;
      }
    };
    assertEquals("vk", cache.get("k"));
    assertEquals("vk", cache.get("k"));
    assertNull(cache.get("none"));
    assertFalse(cache.containsKey("none"));
    // A null result is not stored, so "none" is built again on every get; built records k once and
    // none twice, and the cache holds only k.
    assertNull(cache.get("none"));
    assertEquals(Arrays.asList("k", "none", "none"), built);
    assertEquals(1, cache.size());
  }

  @Test
  public void preLoadIteratorEndsWithoutSize() {
    // size throws, so any call to it from the iterator fails the test.
    List list = new ArrayList(Arrays.asList("x", "y", "z")) {
      public int size() {
        throw new UnsupportedOperationException();
      }
    };
    List seen = new ArrayList();
    for (Iterator i = new PreLoadIterator(list); i.hasNext(); ) {
      Object o = i.next();
      seen.add(o);
      // Removing y through the iterator takes it out of the list, and z is still visited
      // afterwards.
      if (o.equals("y")) i.remove();
    }
    assertEquals(Arrays.asList("x", "y", "z"), seen);
    assertEquals("[x, z]", list.toString());
  }
}
