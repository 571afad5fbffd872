/*
 * Forwards each List operation unchanged to the backing list in theList, so a subclass overrides
 * only the calls it changes. Iterators, sub-lists and array copies come straight from the backing
 * list.
 */
package redtop.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A List that hands every call to a backing List, <CODE>theList</CODE>.
 * Subclasses override the calls they refine.
 */
public class ProxyList implements List {
  /**
   * Never checked for null; with a null backing list every delegating call below throws
   * NullPointerException, except equals given this proxy itself.
   */
  protected List theList;

  public ProxyList(List backing) {
    theList = backing;
  }

  public int size() { return theList.size(); }
  public boolean isEmpty() { return theList.isEmpty(); }
  public boolean contains(Object o) { return theList.contains(o); }
  /**
   * The iterator belongs to the backing list, so removals through it change that list directly and
   * skip any subclass override of remove.
   */
  public Iterator iterator() { return theList.iterator(); }
  public Object[] toArray() { return theList.toArray(); }
  public Object[] toArray(Object[] a) { return theList.toArray(a); }
  public boolean add(Object o) { return theList.add(o); }
  public boolean remove(Object o) { return theList.remove(o); }
  public boolean containsAll(Collection c) { return theList.containsAll(c); }
  public boolean addAll(Collection c) { return theList.addAll(c); }
  public boolean addAll(int index, Collection c) { return theList.addAll(index, c); }
  public boolean removeAll(Collection c) { return theList.removeAll(c); }
  public boolean retainAll(Collection c) { return theList.retainAll(c); }
  public void clear() { theList.clear(); }
  public Object get(int index) { return theList.get(index); }
  public Object set(int index, Object element) { return theList.set(index, element); }
  public void add(int index, Object element) { theList.add(index, element); }
  public Object remove(int index) { return theList.remove(index); }
  public int indexOf(Object o) { return theList.indexOf(o); }
  public int lastIndexOf(Object o) { return theList.lastIndexOf(o); }
  public ListIterator listIterator() { return theList.listIterator(); }
  public ListIterator listIterator(int index) { return theList.listIterator(index); }
  public List subList(int fromIndex, int toIndex) { return theList.subList(fromIndex, toIndex); }
  /**
   * A proxy equals itself without consulting the backing list; otherwise the backing list's equals
   * decides, so it matches any List with the same elements in order.
   */
  public boolean equals(Object o) { return o == this || theList.equals(o); }
  public int hashCode() { return theList.hashCode(); }
  public String toString() { return theList.toString(); }
}
