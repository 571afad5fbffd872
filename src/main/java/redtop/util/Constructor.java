package redtop.util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.infobus.ImmediateAccess;

import redtop.test.ErrorReport;
import redtop.test.Test;
import redtop.test.TestingSuite;

/**
 * <H1><CODE>Constructor</CODE></H1>
 * Defines a general factory concept used in redtop.util and elsewhere to specify properties of an object using a string.
 * <P>In general, strings of the form <CODE>"<i>ConstructorName</i>:<i>StringToParse</i>"</CODE>
 * are converted to Objects by the Constructor registered under that name.
 * <P>Additionally, more complex classes of Objects can be defined through the wide range of build-in Constructors.
 * <P>13 basic Constructor objects are predefined in class <CODE>Constructor</CODE>.
 * More advanced Constructors are defined in other <CODE>redtop.util</CODE> classes, such as:<br>
 * <UL>
 * <LI><CODE>JOIN,APPLY</CODE> - defined in <CODE>CollectionConstructors</CODE> work on sets of objects</LI>
 * </UL>
 */
public abstract class Constructor {
  //Pool of reusable argument lists
  private static final FrequentObjectManager LIST_MANAGER = new FrequentObjectManager() {
                                                              // Pooled lists hold the split arguments during
                                                              // construct(String, Map).
                                                              protected Object constructObject() {
                                                                return new ArrayList();
                                                              }

                                                              protected void prepareObject(Object o1, Object o2) throws
                                                                  UnableToPrepareObjectException {
                                                                // Emptied before reuse so no arguments from an
                                                                // earlier parse carry over.
                                                                try {
                                                                  ( (List) o1).clear();
                                                                }
                                                                catch (ClassCastException e) {
                                                                  throw new UnableToPrepareObjectException("Not a List", o1);
                                                                }
                                                              }
                                                            };

  /**
   * Registry keyed by upper-case interned name. Every Constructor with a non-null name adds itself
   * on creation, which keeps the anonymous instances in the static blocks reachable.
   */
  private static final Map INSTANCE_MAP = new HashMap();

  public static final char CONSTRUCTOR_ARG_SEPARATOR = ':';

  protected String name;

  /**
   * Locates a Constructor instance based on it's name. Ignores case of the name
   * @param name String Name of the Constructor to be looked up
   * @return Constructor Instance of a Constructor which's getName() is equal to name
   */
  public static Constructor find(String name) {
    // Upper-cased the same way as at registration, so lookup ignores case. A null name throws
    // NullPointerException.
    return (Constructor) INSTANCE_MAP.get(name.toUpperCase().intern());
  }

  /**
   * Parses a constructor string based on provided Map and a default Constructor to resort to for final parsing
   * @param c String String that defines an object in recursive Constructor/Argument syntax
   * @param data Map with pre-existing data used in this definition
   * @param defaultClass Constructor the default Constructor to use if none specified in the string being parsed
   * @return Object reference to a parsed objet which can be assumed to be of the type (or subtype) of the returned Constructor.getType()
   */
  public static Object parse(String c, Map data, Constructor defaultClass) {
    Constructor fClass;
    String parms;
    String name;
    // Only the text before the separator found by Util.smartIndexOf names the Constructor; the
    // rest, including later colons, is passed on whole. For "JOIN:REF:Names", JOIN receives
    // "REF:Names" and resolves it by a nested parse.
    int colonIndex = Util.smartIndexOf(c, CONSTRUCTOR_ARG_SEPARATOR);
    if (colonIndex < 0) {
      name = "<default>";
      parms = c;
      fClass = defaultClass;
    }
    else {
      name = c.substring(0, colonIndex);
      parms = c.substring(colonIndex + 1);
      fClass = find(name);
    }
    // Reached for an unregistered name, or for a string without a prefix when no default is given.
    if (fClass == null) throw new IllegalArgumentException("Can't find '" + name + "'");
    return fClass.construct(parms, data);
  }

  /**
   * Instantiates a new Constructor assigned with the given name, and registers it under that name
   * @param n String Name under which the Constructor will be registered
   */
  public Constructor(String n) {
    if (n != null) {
      n = n.toUpperCase().intern();
      // Each name can be registered only once, ignoring case; creating a second Constructor under
      // it throws.
      if (INSTANCE_MAP.containsKey(n)) {
        throw new IllegalArgumentException("Constructor name " + n + " is already registered.");
      }
      INSTANCE_MAP.put(n, this);
    }

    name = n;
  }

  /**
   * Completely constructs an object of the underlying type, given a specification string and a data Map.
   * Splits the specification string into arguments and passes them to <code>construct(String[], Map)</code>.
   * @param parms String Specification string for the object constructed
   * @param data Map Data map that is to be used in the process of construction
   * @return Object Constructed return object
   */
  public Object construct(String parms, Map data) {
    // The list goes back to the pool in finally, even when splitting or construction throws.
    List values = (List) LIST_MANAGER.getObject(null); //use one list object rather than creating and garbaging elsewhere
    try {
      Util.parse(parms, values);
      // The empty array only supplies the String[] type; toArray returns a new array, so the
      // pooled list can be reused.
      return construct( (String[]) values.toArray(forceToStringArray), data);
    }
    finally {
      LIST_MANAGER.returnObject(values);
    }
  }

  private static String forceToStringArray[] = new String[0];

  /**
   *
   * @param parms String[] containing first the Specification string, and thereby any further substring arguments
   * @param data Map Data Map, to be used in the process of constructing the instance.
   * @return Object Object of the underlying type
   */
  public Object construct(String[] parms, Map data) {
    // Delegates back to construct(String, Map), which splits and calls this method again. A
    // subclass must override at least one of the two, or the calls recurse without end.
    return construct(parms.length > 0 ? parms[0] : "", data);
  }

  /**
   * Returns the type of the objects this Constructor builds.
   * @return Class The class of the return object currently being constructed.
   */
  public abstract Class getType();

  /**
   * Simple Constructor for basic objects of a fixed type.
   */
  public static abstract class SimpleConstructor extends FixedClassConstructor {
    public SimpleConstructor(String name, Class returnClass) {
      super(name, returnClass);
    }
  }

  /**
   * Constructor where the type of the constructor is fixed at creation, independent of the parsed string
   */
  public static abstract class FixedClassConstructor extends Constructor {
    protected Class returnClass;

    public FixedClassConstructor(String name, Class returnClass) {
      super(name);
      this.returnClass = returnClass;
    }

    public Class getType() {
      return returnClass;
    }

  }

  public static class CastConstructor extends SimpleConstructor {
    public CastConstructor(String name, Class returnClass) {
      super(name, returnClass);
    }
    public Object construct(String[] parms, Map data) {
      // Only the first argument is converted; further arguments are ignored.
      return Util.castObject(parms[0], null, returnClass);
    }
  }

  /**
   * Returns the name of this Constructor.
   * @return String Name assigned at the time of Constructuion
   */
  public final String getName() {
    return name;
  }

  /**
   * Simple description of the Constructor, that uses getName
   * @return String description of the Constructor
   */
  public String toString() {
    return "constructor " + getName();
  }

  /**
   * These assign class fields declared near the end of the class. Reading such a field before its
   * declaration needs the qualified name, as in Constructor.objectClass below.
   */
  public static final Constructor RefConstructor = new SimpleConstructor("REF", objectClass = loadClass("java.lang.Object")) {
    public Object construct(String parms, Map data) {
      Object r = data.get(parms);
      return (r);
    }
  },

      StringConstructor = new SimpleConstructor("STRING", stringClass = loadClass("java.lang.String")) {
        public Object construct(String parms, Map data) {
          return (Util.dequote(parms));
        }
      };
  static {
    new SimpleConstructor("COLREF", Constructor.objectClass) {
      //Case insensitive reference; ImmediateAccess values are unwrapped
      public Object construct(String parms, Map data) {
        Object r = null;
        // An exact key match wins. Otherwise the first String key equal to parms, ignoring case
        // and surrounding spaces, is used; with several such keys, which one is found depends on
        // the map's iteration order.
        if (!data.containsKey(parms)) {
          Iterator entries = data.entrySet().iterator();
          while (entries.hasNext()) {
            Map.Entry e = (Map.Entry) entries.next();
            Object key = e.getKey();
            if (!(key instanceof String)) continue;
            String sKey = (String) key;
            if (parms.trim().equalsIgnoreCase(sKey.trim())) {
              r = e.getValue();
              break;
            }
          }
        }
        else {
          r = data.get(parms);
        }
        if (r == null) return null;
        // ImmediateAccess values are unwrapped to the object they hold.
        return (r instanceof ImmediateAccess) ? ( (ImmediateAccess) r).getValueAsObject() : r;
      }
    };
  }

  static {
    new CastConstructor("INTEGER", integerClass = loadClass("java.lang.Integer"));
    new CastConstructor("LONG", longClass = loadClass("java.lang.Long"));
    new CastConstructor("SHORT", shortClass = loadClass("java.lang.Short"));
    new CastConstructor("BYTE", byteClass = loadClass("java.lang.Byte"));
    new CastConstructor("FLOAT", floatClass = loadClass("java.lang.Float"));
    new CastConstructor("DOUBLE", doubleClass = loadClass("java.lang.Double"));
    new CastConstructor("BOOLEAN", booleanClass = loadClass("java.lang.Boolean"));
    new CastConstructor("DATE", dateClass = loadClass("java.util.Date")) {
      public Object construct(String parms, Map data) {
        // An empty argument yields the current time.
        if (parms == null || parms.length() == 0) return new Date();
        // super splits the string and hands the first argument to the cast.
        return super.construct(parms, data);
      }
    };

    //FORMAT:"Hello {0}.  -- Hi there {0}",REF:Customer.Name
    new SimpleConstructor("FORMAT", Constructor.stringClass) {
      public Object construct(String[] parms, Map data) {
        Object r = null;
        String p = parms[0];
        // parms[0] is the MessageFormat pattern; the remaining arguments fill {0}, {1} and so on,
        // each parsed with STRING as the default. With hello mapped to 87,
        // "FORMAT:{0}->{1},hello,REF:hello" gives "hello->87".
        Object arr[] = new Object[parms.length - 1];

        for (int i = 0; i < arr.length; i++) {
          try {
            arr[i] = Constructor.parse(parms[i + 1], data, StringConstructor);

          }
          catch (ArrayIndexOutOfBoundsException ignore) {}
          finally {
            // Missing values, and arguments whose parse throws, become empty strings, so
            // MessageFormat never prints null for them.
            if (arr[i] == null) arr[i] = "";
          }
        }
        r = MessageFormat.format(p, arr);
        return r;
      }
    };

    // Append smartly appends a list of Object passed to construct()
    // Appending is done using first parm as a spererator. ConstructParms textSpeerator,param1,param2
    new SimpleConstructor("APPEND", Constructor.stringClass) {
      public Object construct(String[] parms, Map data) {
        Object r;
        StringBuffer b = new StringBuffer();
        Object val = null;
        // parms[0] is the separator, placed only between non-blank values. Null or blank values
        // are skipped.
        for (int i = 1; i < parms.length; i++) {
          try {
            val = Constructor.parse(parms[i], data, StringConstructor);
          }
          catch (ArrayIndexOutOfBoundsException eaten) {}
          finally {
            if (val != null && val.toString().trim().length() > 0) {
              if (b.length() > 0 && parms[0] != null) b.append(parms[0]);
              b.append(val);

              // Cleared after appending, so a failing parse of the next argument cannot append the
              // same value again.
              val = null;
            }
          }
        }
        r = b.toString();
        return r;
      }
    };
    //loading these classes registers their Constructors
    loadClass("redtop.util.CollectionConstructors");
    loadClass("redtop.util.MathConstructor");
  }

  private static final Object testValue = new Integer(87);

  private static final String testKey = "hello";

  /**
   * The month argument of GregorianCalendar counts from 0, so 3 is April, matching 11-4-1999. Each
   * double backslash in these literals is one backslash in the parsed string, as in 2\:42.
   */
  private final static Object[][] simpleTests = { /*Internal Object reference*/ {
      "REF:" + testKey, testValue}, /*Basic Types*/ {
      "STRING:The Brown Cow", "The Brown Cow"}, {
      "INTEGER:75", new Integer(75)}, {
      "LONG:123456789", new Long(123456789)}, {
      "SHORT:32000", new Short( (short) 32000)}, {
      "BYTE:127", new Byte( (byte) 127)}, {
      "FLOAT:12.34", new Float(12.34f)}, {
      "DOUBLE:12.3456789", new Double(12.3456789)}, /*Booleans*/ {
      "BOOLEAN:0", Boolean.FALSE}, {
      "BOOLEAN:true", Boolean.TRUE}, /*Date*/ {
      "DATE:11-4-1999 2\\:42 AM", new GregorianCalendar(1999
      /*year*/, 3
      /*month*/, 11
      /*dom*/, 2
      /*hour*/, 42
      /*minute*/)
      .getTime()}, /*Format*/ {
      "FORMAT:{0}->{1},hello,REF:hello", testKey + "->" + testValue}, {
      "FORMAT:{0}\\, {1},hello,REF:hello", testKey + ", " + testValue}, {
      "FORMAT:\"{0}, {1}\",hello,REF:hello", testKey + ", " + testValue}, /*STRING escape codes*/ {
      "STRING:\"\\\"\"", "\""}, {
      "STRING:\\,", ","}};

  /**
   * Every case string needs a Constructor prefix, since no default is given. Returns true only
   * when all cases pass; a thrown exception is reported and counts as a failure.
   */
  public static boolean constructorTest(Test test, Object tests[][], Map testData) {
    int passed = 0, i;
    for (i = 0; i < tests.length; i++) {
      String parms = (String) tests[i][0];
      Object expected = tests[i][1],
          result = null;
      String preMessage = "[test " + i + " -> " + parms + "]: ";
      try {
        result = Constructor.parse(parms, testData, null);
      }
      catch (Exception e) {
        test.addErrorReport(new ErrorReport(preMessage, e));
        continue;
      }
      if (expected == null && result == null) {
        passed++;
      }
      else if (result == null && expected != null) {
        test.addErrorReport(new ErrorReport(preMessage + "Expected (" + expected + "), got NULL", null));
      }
      else {
        // A Class as the expected value means only the result's type is checked, not its value.
        if (expected.getClass() == (classClass = loadClass("java.lang.Class"))) {
          if (!( ( (Class) expected).isInstance(result))) {
            test.addErrorReport(new ErrorReport(preMessage + "Expected class (" + expected + "), got (" +
                                                result.getClass() + ")", null));
          }
          else passed++;
        }
        else if (!expected.equals(result)) {
          test.addErrorReport(new ErrorReport(preMessage + "Expected value (" + expected + "), got (" + result +
                                              ")", null));
        }
        else passed++;
      }
    }
    return (passed == tests.length);
  }

  public static boolean testConstructors(Test test) {
    Map data = new HashMap(2);
    data.put(testKey, testValue);
    return constructorTest(test, simpleTests, data);
  }

  public static void addTests(TestingSuite s) {
    TestingSuite.addTest(new Test("Constructors", "Basic constructors and parse mechanism", "redtop.util.Constructor",
                                  "testConstructors", null));
    TestingSuite.addTest(new Test("CollectionConstructors", "Collection constructors",
                                  "redtop.util.CollectionConstructors", "testConstructors", null));
    TestingSuite.addTest(new Test("MathConstructor", "Math constructor", "redtop.util.MathConstructor",
                                  "testConstructors", null));
  }

  /**
   * Assigned by the field initializers and static blocks above. With no initializer here, those
   * assignments are not overwritten.
   */
  static Class booleanClass, byteClass, shortClass, integerClass, longClass, floatClass, doubleClass, stringClass,
      classClass, objectClass, dateClass;

  /**
   * Rethrown as an Error so it can be used in field initializers, which cannot throw checked
   * exceptions.
   */
  static Class loadClass(String name) {
    try { return Class.forName(name); }
    catch (ClassNotFoundException ouch) { throw new NoClassDefFoundError(ouch.getMessage()); }
  }

}
