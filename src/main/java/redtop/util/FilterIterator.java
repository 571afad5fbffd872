package redtop.util;

import java.util.Iterator;

public abstract class FilterIterator implements Iterator {
  protected abstract boolean check(Object o);
  
  private Iterator iterator;
  protected Object next;
  private Object getNext() {
    while ((next == null) && iterator.hasNext()) {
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
      next = null;
    }
  }

  public void remove() {
    iterator.remove();
  }
  
}
