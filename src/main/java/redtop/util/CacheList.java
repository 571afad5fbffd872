package redtop.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * CacheList is a <CODE>List</CODE> backed up by a third list object which caches determined elements.
 * It is useful where some calculations needs to be done to determine elements of a list even if repeated
 * accesses to a certain element is expected. This list implements <CODE>get()</CODE>, leaving it's 
 * backing list to store actual element data and subclasses to implement two abstract methods, <CODE>isRandomAccess()</CODE>
 * and <CODE>build(int)</CODE>, which determine how the backing list is populated when required.
 */

public abstract class CacheList extends ProxyList {
  /**
   * Gaps are detected with ==, so only this exact object marks an unbuilt cell. An equal String
   * that is a different object counts as real data. The iterator also uses it to mean "not fetched
   * yet" or "no element".
   */
  protected static final String EMPTY_CELL_MARKER = "-=empty=-";

  /**
   * Constructs a new CacheList delegating to the given List
   * @param list backing list
   */
  public CacheList(List list) {
    super(list);
  }

  public CacheList() {
    this(new ArrayList());
  }

  public CacheList(int initialCapacity) {
    this(new ArrayList(initialCapacity));
  }

  /**
   * Returns element at index n. If element is not yet
   * stored in backing list, it is first constructed by build().
   * Gaps before n are filled with empty markers (random access) or with built elements.
   */

  public Object get(int n) {
    Object result;
    int actualSize = theList.size();
    if (n >= actualSize) {
      // Cells below n are either reserved with the marker and built on first access (random
      // access), or built in index order, so build(k) runs for every k before n.
      boolean randomAccess = isRandomAccess(), stolen;
      // actualSize advances only when add reports the element stored. For n = 3 on an empty list,
      // cells 0..2 are filled and then build(3) produces the result.
      while (actualSize < n) {
        stolen = add(randomAccess ? EMPTY_CELL_MARKER : build(actualSize));
        if (stolen) actualSize++;
      }
      result = build(n);
      // build(n) may itself have grown the backing list, so the result is appended only if the
      // list is still no longer than n.
      if (theList.size() <= actualSize) stolen = add(result);
      return result;
    } else if ( (result = theList.get(n)) == EMPTY_CELL_MARKER) {
      set(n, result = build(n)); //new results are stored
    }
    // Read back through the proxy, so a freshly built value comes from the stored cell.
    return super.get(n);
  }

  public Iterator iterator() {
    return listIterator();
  }

  public ListIterator listIterator() {
    return new CacheListIterator();
  }

  public ListIterator listIterator(int index) {
    return new CacheListIterator(index);
  }

  /**
   * Read-only iterator that walks the list through get(), so elements are built lazily as it
   * moves. It caches at most one element on each side of the cursor.
   */
  protected class CacheListIterator implements ListIterator {
    private int index;
    private Object previous, next;

    public CacheListIterator(int n) {
      reset(n);
    }

    public CacheListIterator() {
      this(0);
    }

    public void reset(int n) {
      index = n;
      next = previous = EMPTY_CELL_MARKER;
    }

    protected Object getNext() {
      if (next == EMPTY_CELL_MARKER) {
        try {
          // build signals the end of the list by throwing ArrayIndexOutOfBoundsException. Here
          // that ends iteration instead of propagating.
          next = get(index);
        }
        catch (ArrayIndexOutOfBoundsException e) {
          next = EMPTY_CELL_MARKER;
        }
      }
      return next;
    }

    protected Object getPrevious() {
      if (previous == EMPTY_CELL_MARKER) {
        try {
          previous = index > 0 ? get(index - 1) : EMPTY_CELL_MARKER;
        }
        catch (ArrayIndexOutOfBoundsException e) {
          previous = EMPTY_CELL_MARKER;
        }
      }
      return previous;
    }

    public boolean hasNext() {
      return getNext() != EMPTY_CELL_MARKER;
    }

    public Object next() throws NoSuchElementException {
      if (hasNext()) {
        try {
          return getNext();
        }
        finally { // finally needed to increment index and re-empty next...
          // The finally block runs after the return value is taken. The element just returned
          // becomes the cached previous, the cursor advances, and next is fetched again on demand.
          previous = next;
          next = EMPTY_CELL_MARKER;
          index++;
        }
      }
      else throw new NoSuchElementException();

    }

    public boolean hasPrevious() {
      return getPrevious() != EMPTY_CELL_MARKER;
    }

    public Object previous() throws NoSuchElementException {
      if (hasPrevious()) {
        try {
          return getPrevious();
        }
        finally { // finally needed to decrement index and re-empty previous...
          // Mirror of next(): the element returned becomes the cached next and the cursor steps
          // back.
          next = previous;
          previous = EMPTY_CELL_MARKER;
          index--;
        }
      }
      else throw new NoSuchElementException();
    }

    public int nextIndex() {
      return index;
    }

    public int previousIndex() {
      return index - 1;
    }

    public void remove() throws UnsupportedOperationException {
      throw new UnsupportedOperationException();
    }

    public void set(Object o) throws UnsupportedOperationException {
      throw new UnsupportedOperationException();
    }

    public void add(Object o) throws UnsupportedOperationException {
      throw new UnsupportedOperationException();
    }
  }

  protected abstract Object build(int n) throws ArrayIndexOutOfBoundsException;

  protected abstract boolean isRandomAccess();
}
