/*
 * Registers two Constructors, JOIN and APPLY, from a static initializer; creating each instance
 * adds it under its name to Constructor's shared registry, so Constructor.parse can then reach it.
 * JOIN resolves a reference to a Collection or Map and joins its non-blank values into one String.
 * APPLY evaluates a function string once per element of a Collection, the values of a Map, or an
 * integer range, and collects the results in a List. testConstructors builds sample data and
 * checks both through Constructor.constructorTest.
 */
package redtop.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import redtop.test.Test;

public class CollectionConstructors {
  /**
   * Each row pairs a constructor string with its expected result; the second feeds APPLY's list of
   * RowNum values from the five Path rows into JOIN with " -> " as separator.
   */
  private static final Object[][] collectionTests = { {
      "JOIN:REF:Names", "Tom, Marcia, Nicky"}, {
      "JOIN:\"APPLY:REF:Path,REF:RowNum\",\" -> \"", "0 -> 1 -> 2 -> 3 -> 4"}};
  static {
    //Joins all values of a referenced Collection or Map, using a separator
    new Constructor.FixedClassConstructor("JOIN", stringClass = loadClass("java.lang.String")) {
      public Object construct(String[] parms, Map dataMap) {
        if (parms.length < 1) throw new IllegalArgumentException("Usage: " + name +
                                                                 " <Ref to Map or Collection>,<Separator String>");
        // REF is the default, so a bare name such as Names is looked up in dataMap.
        Object target = Constructor.parse(parms[0], dataMap, Constructor.RefConstructor);
        Iterator iter;
        if (target instanceof Collection) {
          iter = ( (Collection) target).iterator();
        }
        else if (target instanceof Map) {
          iter = ( (Map) target).values().iterator();
        }
        else {
          throw new IllegalArgumentException(parms[0] + " resolves to " +
                                             ( (target == null) ? "NULL" : target.getClass().getName()) +
                                             " rather than Map or Collection");
        }

        String separator = ", ";
        if (parms.length > 1)
          separator = (String) Constructor.parse(parms[1], dataMap, Constructor.StringConstructor);

        StringBuffer result = new StringBuffer(100); //some slack in case its bigger than 100
        int itemCnt = 0;
        while (iter.hasNext()) {
          Object next = iter.next();
          // Null and blank values are skipped and not counted, so ["Tom", "", "Nicky"] gives "Tom,
          // Nicky" with no doubled separator.
          if (next == null || next.toString().trim().length() == 0) continue;
          // The separator goes only before the second and later items; a null separator joins the
          // items directly.
          if (itemCnt++ > 0 && separator != null) result.append(separator);
          result.append(next);
        }
        return result.toString();
      }
    };

    //Applies a function Constructor to each element of a Collection, Map or Integer range
    new Constructor.FixedClassConstructor("APPLY", listClass = loadClass("java.util.List")) {
      public Object construct(String[] parms, Map dataMap) {
        if (parms.length < 2) throw new IllegalArgumentException("Usage: " + name +
            " <Collection or Map or Integer>,<function Constructor>");
        Object target = Constructor.parse(parms[0], dataMap, Constructor.RefConstructor);
        Iterator iter;
        if (target instanceof Collection) {
          iter = ( (Collection) target).iterator();
        }
        else if (target instanceof Map) {
          iter = ( (Map) target).values().iterator();
        }
        else if (target instanceof Integer) {
          // An Integer n yields 0 through n-1, so 5 gives 0,1,2,3,4 and 0 or a negative value
          // gives an empty list.
          final int intValue = ( (Integer) target).intValue();
          iter = new Iterator() {
            int count = 0;

            public boolean hasNext() {
              return (count < intValue);
            }

            public Object next() {
              return new Integer(count++);
            }

            public void remove() {}
          };
        }
        else {
          throw new IllegalArgumentException(parms[0] + " resolves to " +
                                             ( (target == null) ? "NULL" : target.getClass().getName()) +
                                             " rather than Map or Collection or Integer");
        }
        String function = parms[1];

        List r = new ArrayList(10);
        // One ChainedMap is reused for every element: each Map element is set as its storage so
        // the function can see that element's entries, while non-Map elements are evaluated
        // against dataMap alone.
        ChainedMap chain = new ChainedMap(dataMap, null);

        while (iter.hasNext()) {
          Map collectionMap = dataMap;
          Object next = iter.next();
          if (next instanceof Map) {
            chain.setStorage( (Map) next);
            collectionMap = chain;
          }

          try {
            // An element whose evaluation throws ArrayIndexOutOfBoundsException is left out, so
            // the result can be shorter than the input.
            r.add(Constructor.parse(function, collectionMap, Constructor.RefConstructor));
          }
          catch (ArrayIndexOutOfBoundsException ignore) {
            //Runs off the end trying to evaluate the function
          }
        }
        return (r);
      }
    };
  }

  public static boolean testConstructors(Test test) {
    Map dataMap = new HashMap();
    List names = new ArrayList(3);
    names.add("Tom");
    names.add("Marcia");
    names.add("Nicky");

    dataMap.put("Names", names);

    List rows = new ArrayList(5);
    for (int i = 0; i < 5; i++) {
      Map row = new HashMap();
      row.put("RowNum", new Integer(i));
      rows.add(row);
    }

    dataMap.put("Path", rows);

    return Constructor.constructorTest(test, collectionTests, dataMap);
  }

  /**
   * These fields have no initializer, so the values assigned in the static block above are kept.
   */
  static Class stringClass, listClass;

  /**
   * A missing class is turned into an unchecked Error so this can be called inside static
   * initializers.
   */
  static Class loadClass(String name) {
    try { return Class.forName(name); }
    catch (ClassNotFoundException ouch) { throw new NoClassDefFoundError(ouch.getMessage()); }
  }
}
