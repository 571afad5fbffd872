/*
 * Pools reusable objects: getObject pops a cached object or builds a new one, then has
 * prepareObject load the caller's data into it, and returnObject pushes it back onto a shared
 * stack for reuse. Subclasses supply construction and preparation; FrequentClassInstanceManager
 * builds instances through a reflective constructor validated once when the manager is created,
 * and FrequentCollectionManager narrows that to Collection types whose contents are replaced by
 * the data. Cache access locks the stack itself.
 */
package redtop.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Stack;

import redtop.util.log.Logger;

//this assumes variable content of objects
public abstract class FrequentObjectManager {

  /**
   * Loops until it has an object: a cached one is kept only if preparation succeeds, otherwise it
   * is dropped and the next is tried; a freshly built one is returned even if preparation throws,
   * and the loop ends only with a non-null object.
   */
  public Object getObject(Object data) {
    Object ret;
    while (true) {
      ret = removeFromCache();
      if (ret == null) {
        ret = constructObject();
        try {
          prepareObject(ret, data);
        } catch (UnableToPrepareObjectException e) {}
        if (ret != null) break;
      } else {
        try {
          prepareObject(ret, data);
          break;
        } catch (UnableToPrepareObjectException e) {
          ret = null;
        }
      }
    }
    return ret;
  }

  public void returnObject(Object o) {
    synchronized (objectCache) {
      addToCache(o);
    }
  }

  protected abstract Object constructObject();

  protected abstract void prepareObject(Object o, Object data) throws UnableToPrepareObjectException;

  /**
   * LIFO, so the most recently returned object is reused first; it also serves as the lock for
   * cache access.
   */
  protected Stack objectCache = new Stack();
  /**
   * Callers must hold the objectCache lock, as returnObject does.
   */
  private void addToCache(Object o) {
    objectCache.push(o);
  }

  private Object removeFromCache() {
    // Holding the lock keeps the isEmpty test and the pop atomic, so two threads cannot both claim
    // one remaining object.
    synchronized (objectCache) {
      if (objectCache.isEmpty()) {
        return null;
      }
      return objectCache.pop();
    }
  }

  /**
   * Both are loaded lazily on first use and then kept.
   */
  static Class collectionClass;
  static Class frequentClassInstanceManagerClass;

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  public static class FrequentCollectionManager extends FrequentClassInstanceManager {
    public FrequentCollectionManager(Constructor c, Object[] args) throws IllegalArgumentException {
      super(c, args);
    }

    public FrequentCollectionManager(Class c) throws NoSuchMethodException, IllegalArgumentException {
      super(c);
    }

    public static FrequentCollectionManager getInstance(Class c) throws IllegalArgumentException {
      try {
        return new FrequentCollectionManager(c);
      } catch (NoSuchMethodException e) {
        throw new IllegalArgumentException("Argumentless constructor not found in " + c);
      }
    }

    protected void check(Constructor c, Object[] args) throws IllegalArgumentException {
      // Runs inside the superclass constructor before any field of this object is set, so it may
      // use only the static Class cache.
      Class collClass = collectionClass == null ? collectionClass = loadClass("java.util.Collection") : collectionClass;
      if (!collClass.isAssignableFrom(c.getDeclaringClass())) {
        throw new IllegalArgumentException(collectionClass + " is not assignable from the specified type.");
      }
      super.check(c, args);
    }
  
    /**
     * Replaces the collection's contents with data; e.g. a cached list [x] prepared with [a, b]
     * becomes [a, b], and null data leaves it empty. A data value that is not a Collection makes
     * getObject drop a cached instance.
     */
    protected void prepareObject(Object o, Object data) throws UnableToPrepareObjectException {
      try {
        ((Collection) o).clear();
        if (data!=null) ((Collection) o).addAll((Collection) data);
      } catch (ClassCastException e) {
        throw new UnableToPrepareObjectException(o,data);
      }
    }
  
  }

  public abstract static class FrequentClassInstanceManager extends FrequentObjectManager {
    private static final Class[] EMPTY_ARRAY = new Class[0];
    
    public FrequentClassInstanceManager(Constructor constructor, Object[] arguments) throws IllegalArgumentException {
      super();
      // Validation comes first, so a bad constructor or argument list makes the manager's own
      // construction fail.
      check(constructor, arguments);
      this.constructor = constructor;
      this.arguments = arguments;
    }

    public FrequentClassInstanceManager(Class c) throws NoSuchMethodException, IllegalArgumentException {
      this(c.getConstructor(EMPTY_ARRAY), EMPTY_ARRAY);
    }
    
    protected void check(Constructor constructor, Object[] arguments) throws IllegalArgumentException {
      if (!Modifier.isPublic(constructor.getModifiers())) {
        throw new IllegalArgumentException("Specified constructor is not public.");
      }
      Class[] parTypes = constructor.getParameterTypes();
      if (parTypes.length != arguments.length) {
        throw new IllegalArgumentException("Length of parameter list is incorrect (expected " + parTypes.length + ", given " + arguments.length + ").");
      }
      for (int i = 0; i < parTypes.length; i++) {
        // A null argument passes for any parameter type, since it has no class to test.
        if ((arguments[i] != null) && !parTypes[i].isAssignableFrom(arguments[i].getClass())) {
          throw new IllegalArgumentException("Wrong parameter type (expected " + parTypes[i] + ", given " + arguments[i].getClass() + ").");
        }
      }
    }
    
    private Constructor constructor;
    private Object[] arguments;
    
    protected Object constructObject() {
      try {
        return constructor.newInstance(arguments);
      } catch (InvocationTargetException ite) {
        return constructAgain("Unexpected invocation exception occured.  Abort?", ite);
      } catch (IllegalAccessException e) {
        return constructAgain("Unexpected access exception occured.  Abort?", e);
      } catch (InstantiationException e) {
        return constructAgain("Unexpected instantiation exception occured.  Abort?", e);
      }
    }

    protected Object constructAgain(String msg, Exception e) {
      // Logs the failure; when logToCurrent returns true the result is null, otherwise
      // construction is retried at once through recursion.
      return Logger.logToCurrent(8, msg, e, this, frequentClassInstanceManagerClass != null ? frequentClassInstanceManagerClass : (frequentClassInstanceManagerClass = loadClass("redtop.util.FrequentObjectManager$FrequentClassInstanceManager"))) ? null : constructObject();
    }

  }
  
}
