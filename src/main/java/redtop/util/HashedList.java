/*
 * A list that keeps, beside its backing list, a hash index from each element to the ascending
 * array of positions where it occurs, so contains, indexOf and lastIndexOf are lookups instead of
 * scans. Every mutator changes theList first and then updates the index: appends add one position,
 * inserts and removals shift later positions through fixIndex, and bulk changes rebuild everything
 * with reIndex. Changing the backing list by other means leaves the index out of date.
 */
package redtop.util;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HashedList extends ProxyList {
  /**
   * Key under which null elements are indexed, so theIndex never holds a null key.
   */
  protected static final Object theMarker = new Object();
  
  /*****************************************************
   * constructors
   *****************************************************/

  public HashedList() { this(new ArrayList()); }
  public HashedList(int capacity) { this(new ArrayList(capacity)); }
  public HashedList(List backing) {
    super(backing);
    // Sized at twice the element count, with a floor of 10.
    theIndex = new HashMap(Math.max(10,2*backing.size()));
    reIndex();
  }
  
  /*****************************************************
   * indexing
   *****************************************************/

  protected Map theIndex;
  
  //This method may be overridden to apply some compacting to the storage of indices.
  //This method is protected so it can be overridden to possibly accommodate another scheme.
  //Note that key value may be 'theMarker'.
  protected void putIndex(Object key, int[] index) { theIndex.put(key == null ? theMarker : key, index); }
  protected int[] getIndex(Object key) { Object o = theIndex.get(key == null ? theMarker : key); return o != null ? (int[]) o : null; }
  protected void delIndex(Object key) { theIndex.remove(key == null ? theMarker : key); }

  /**
   * Each change builds a fresh array, e.g. positions {1, 5} plus 3 become {1, 3, 5}; a value above
   * every position is copied in last.
   */
  protected void addIndex(Object key, int value) {
    int[] index = getIndex(key);
    if (index == null) {
      index = new int[] {value};
      putIndex(key, index);
    } else {
      int len = index.length;
      int[] newIndex = new int[len+1];
      int i = 0;
      //Keeps the positions of a key in ascending order.
      for (; (i < len) && (index[i] < value); i++) { newIndex[i] = index[i]; }
      newIndex[i++] = value;
      for (len++; i < len; i++) { newIndex[i] = index[i-1]; }
      putIndex(key,newIndex);
    }
  }
  
  /**
   * Drops one position from a key's array, and the key itself when that was its only position; a
   * missing key or position throws IllegalArgumentException.
   */
  protected void delIndex(Object key, int value) {
    int[] index = getIndex(key);
    if (index == null) {
      throw new IllegalArgumentException("Key not found: " + key);
    }
    int len = index.length;
    if (len == 1) { //optimize
      if (index[0] != value) {
        throw new IllegalArgumentException("Index not found: " + value);
      }
      delIndex(key);
    } else {
      int[] newIndex = new int[--len];
      int i = 0;
      for (; (i < len) && (index[i] != value); i++) { newIndex[i] = index[i]; }
      // If the loop found no match, i points at the last old slot, tested here. E.g. {1, 3, 5}
      // minus 3 copies 1, matches at 1, then moves 5 down, giving {1, 5}.
      if (index[i++] != value) {
        throw new IllegalArgumentException("Index not found: " + value);
      }
      for (; i <= len; i++) { newIndex[i-1] = index[i]; }
      putIndex(key,newIndex);
    }
  }
  
  /**
   * Shifts every stored position at or after startRealIndex by change; for a removal the entry
   * equal to startRealIndex is cut out first, and a key left with none is removed. E.g. removing
   * position 2 turns {0, 2, 4} into {0, 3}.
   */
  protected void fixIndex(int startRealIndex, int change) {
    Iterator keyItr = theIndex.keySet().iterator();
    while (keyItr.hasNext()) {
      Object key = keyItr.next();
      int[] index = (int[]) theIndex.get(key);
      int len = index.length;
      for (int i = 0; i < len; i++) {
        if (change < 0 && index[i] == startRealIndex) {
          if (len == 1) { keyItr.remove(); break; }
          int[] newIndex = new int[len-1];
          int j = 0;
          for (; j < i; j++) { newIndex[j] = index[j]; }
          for (j = i+1; j < len; j++) { newIndex[j-1] = index[j]; }
          index = newIndex;
          len = index.length;
          theIndex.put(key,index);
          // After the cut, index[i] is the following position, which still needs the shift below;
          // stop when there is none.
          if (i >= len) break;
        }
        if (index[i] >= startRealIndex ) {
          index[i] += change;
        }
      }
    }
  }

  /**
   * Rebuilds in one pass; positions arrive in ascending order, so each addIndex appends.
   */
  protected void reIndex() {
    theIndex.clear();
    int i = 0;
    for (int len = theList.size(); i < len; i++) {
      addIndex(theList.get(i),i);
    }
  }

  /*****************************************************
   * sort-independent list methods
   *****************************************************/

  public int indexOf(Object value) {
    int[] index = getIndex(value);
    // Arrays are ascending, so the first entry is the lowest position and the last entry the
    // highest.
    return (index == null) ? -1 : index[0];
  }

  public int lastIndexOf(Object key) {
    int[] index = getIndex(key);
    return (index == null) ? -1 : index[index.length-1];
  }

  public boolean contains(Object value) {
    return getIndex(value) != null;
  }

  public boolean add(Object value) {
    boolean ret = theList.add(value);
    if (ret) {
      addIndex(value,theList.size() - 1);
    }
    return ret;
  }

  /*****************************************************
   * non-sort-independent list methods
   *****************************************************/

  public void add(int index, Object value) {
    theList.add(index,value);
    // Shifting before indexing keeps the new element's own position from being moved.
    fixIndex(index,1);
    addIndex(value,index);
  }

  public Object set(int index, Object value) {
    Object old = theList.set(index,value);
    // The old element loses only this position and its other occurrences keep theirs; if old and
    // value are equal, the position is removed and added back.
    delIndex(old,index);
    addIndex(value,index);
    return old;
  }

  /*****************************************************
   * List methods with implicit sort-independence
   *****************************************************/

  public boolean remove(Object key) {
    // Finds the first occurrence through the index rather than by scanning.
    int index = indexOf(key);
    if (index < 0) { 
      return false;
    } else {
      remove(index);
    }
    return true;
  }

  public Object remove(int index) {
    Object o = theList.remove(index);
    fixIndex(index,-1);
    return o;
  }

  /*****************************************************
   * Collections methods with implicit sort-independence
   *****************************************************/

  public boolean containsAll(Collection values) {
    Iterator objectItr = values.iterator();
    while (objectItr.hasNext()) {
      if (!contains(objectItr.next())) {
        return false;
      }
    }
    return true;
  }

  public boolean addAll(Collection values) {
    int oldSize = theList.size();
    boolean ret = theList.addAll(values);
    if (ret) {
      int newSize = theList.size();
      for (int i = oldSize; i < newSize; i++) {
        addIndex(get(i), i);
      }
    }
    return ret;
  }

  public boolean addAll(int index, Collection values) {
    boolean ret;
    int oldSize = theList.size();
    int newSize;
    if (ret = theList.addAll(index,values)) {
      newSize = theList.size();
      int objSize = newSize - oldSize;
      // E.g. inserting 3 elements at 2 moves old positions 2 and up by 3 before the new positions
      // 2 to 4 are indexed.
      fixIndex(index,objSize);
      newSize -= objSize;
      for (int i = index; i < index + objSize; i++) {
        addIndex(get(i), i);
      }
    }
    return ret;
  }

  //Small collections are removed one by one, larger ones in bulk followed by a re-index.
  public boolean removeAll(Collection objects) {
    boolean ret = false;
    // E.g. with 100 elements, a collection of 25 is removed one by one, each remove repeated until
    // no occurrence is left; 26 or more uses the backing list's removeAll and a full rebuild.
    if ((objects.size()*4) <= theList.size()) {
      Iterator objItr = objects.iterator();
      while (objItr.hasNext()) {
        Object o = objItr.next();
        while (remove(o) == true) {
          ret = true;
        }
      }
    } else {
      ret = theList.removeAll(objects);
      reIndex();
    }
    return ret;
  }

  public boolean retainAll(Collection objects) {
    // When nothing was removed the index still holds, so the rebuild is skipped.
    if (!theList.retainAll(objects)) {
      return false;
    }
    reIndex();
    return true;
  }

  public void clear() {
    theList.clear();
    reIndex();
  }

  /*****************************************************
   * for testing/support
   *****************************************************/

  public void dump(PrintWriter out) {
    Object o;
    int[] a;
    for (int i = 0, len = theList.size(); i < len; i++) {
      o = theList.get(i);
      a = getIndex(o);
      StringBuffer buf = new StringBuffer(100);
      buf.append("[").append(i).append("] -> ");
      if (a == null) {
        buf.append("NULL");
      } else {
        boolean matchFound = false;
        // Prints the element's indexed positions, marking the one equal to i with angle brackets;
        // a trailing "!!!" means none matched and NULL means no entry, both showing the index
        // disagrees with the list.
        for (int j = 0; j < a.length; j++) {
          boolean match = (a[j] == i);
          buf.append((j > 0 ? ", " : "[")).append(match ? "<" : "").append(a[j]).append(match ? ">" : "");
          if (match) matchFound = true;
        }
        buf.append(matchFound ? "]" : "]!!!");
      }
      buf.append(" {").append(o == null ? "NULL" : o.getClass().getName()).append("}");
      out.println(buf.toString());
    }
  }

}//end HashedList class
