/*
 * Wraps an iterator and yields only the elements that the subclass's check accepts, holding one
 * accepted element in next; null elements are never yielded, because null in next means nothing is
 * held.
 */
package redtop.util;

import java.util.Iterator;

public abstract class FilterIterator implements Iterator {
  protected abstract boolean check(Object o);
  
  private Iterator iterator;
  protected Object next;
  private boolean canRemove;
  private Object getNext() {
    while ((next == null) && iterator.hasNext()) {
      canRemove = false;
      next = iterator.next();
      if (!check(next)) {
        next = null;
      }
    }
    return next;
  }

  public FilterIterator(Iterator i) {
    iterator = i;
  }
  
  public boolean hasNext() {
    return getNext() != null;
  }

  public Object next() {
    try {
      return getNext();
    } finally {
      // remove is allowed only directly after a next that returned an element.
      canRemove = next != null;
      next = null;
    }
  }

  public void remove() {
    if (!canRemove) {
      throw new IllegalStateException();
    }
    iterator.remove();
    canRemove = false;
  }
  
}
