package redtop.util;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates a List by index without asking its size: <CODE>hasNext()</CODE> loads the next element
 * with <CODE>get(index)</CODE> and answers false when that throws an <CODE>IndexOutOfBoundsException</CODE>.
 * Suits lists that load their elements as they are reached (see <CODE>CacheList</CODE>).
 */
public class PreLoadIterator implements Iterator {
  private List list;
  private int index;
  private Object next;
  private boolean loaded;

  public PreLoadIterator(List list) {
    this.list = list;
  }

  public boolean hasNext() {
    if (!loaded) {
      try {
        next = list.get(index);
        loaded = true;
      }
      catch (IndexOutOfBoundsException e) {
        return false;
      }
    }
    return true;
  }

  public Object next() {
    if (!hasNext()) throw new NoSuchElementException();
    loaded = false;
    index++;
    return next;
  }

  public void remove() {
    list.remove(--index);
    loaded = false;
  }
}
