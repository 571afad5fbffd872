package redtop.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers: comparison codes, casting of values to column types and
 * parsing of quoted/escaped argument strings.
 */
public class Util {
  public static final Number ZERO = new Integer(0);

  // results of compare() and compareNumbers()
  private static final int LESS = 0, GREATER = 1, EQUAL = 2, UNEQUAL = 3, FAILED = 4;

  private static final char ESCAPE_CHAR = '\\', QUOTE_CHAR = '"', SEPARATOR_CHAR = ',', ASSIGN_CHAR = '=';

  //format of dates given as strings, e.g. "11-4-1999 2:42 AM"
  private static final String DATE_FORMAT = "d-M-yyyy h:mm a";

  /**
   * Compares two values.
   * @return 0 if a &lt; b, 1 if a &gt; b, 2 if equal, 3 if not comparable and unequal
   * (one null, different types), 4 if the comparison failed
   */
  public static int compare(Object a, Object b) {
    if (a == null || b == null) return (a == b) ? EQUAL : UNEQUAL;
    if (a instanceof Number && b instanceof Number) return compareNumbers( (Number) a, (Number) b);
    if (a.equals(b)) return EQUAL;
    if (!(a instanceof Comparable)) return UNEQUAL;
    try {
      int c = ( (Comparable) a).compareTo(b);
      return c < 0 ? LESS : c > 0 ? GREATER : EQUAL;
    }
    catch (ClassCastException e) {
      return UNEQUAL;
    }
    catch (RuntimeException e) {
      return FAILED;
    }
  }

  /**
   * Compares two numbers by value, whatever their types; codes as for compare().
   */
  public static int compareNumbers(Number a, Number b) {
    if (a == null || b == null) return (a == b) ? EQUAL : UNEQUAL;
    if (isIntegral(a) && isIntegral(b)) {
      long x = a.longValue(), y = b.longValue();
      return x < y ? LESS : x > y ? GREATER : EQUAL;
    }
    double x = a.doubleValue(), y = b.doubleValue();
    return x < y ? LESS : x > y ? GREATER : x == y ? EQUAL : UNEQUAL; //NaN is unequal
  }

  private static boolean isIntegral(Number n) {
    return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
  }

  public static Object castObject(Object value, Class type) {
    return castObject(value, null, type);
  }

  /**
   * Converts a value to the given type: null stays null, instances are returned as they are,
   * Strings, Numbers, Booleans and Dates are converted.
   * @param format a java.text.Format for parsing Strings into Dates; null for DATE_FORMAT
   * @throws ClassCastException if the value cannot be converted
   */
  public static Object castObject(Object value, Object format, Class type) {
    if (value == null || type == null || type.isInstance(value)) return value;
    if (type == String.class) return value.toString();
    try {
      if (type == Boolean.class) {
        if (value instanceof Number) return ( (Number) value).doubleValue() != 0 ? Boolean.TRUE : Boolean.FALSE;
        if (value instanceof String) {
          String s = ( (String) value).trim();
          return (s.length() == 0 || s.equals("0") || s.equalsIgnoreCase("false")) ? Boolean.FALSE : Boolean.TRUE;
        }
      }
      else if (Number.class.isAssignableFrom(type)) {
        Number n = null;
        if (value instanceof Number) n = (Number) value;
        else if (value instanceof Boolean) n = new Integer( ( (Boolean) value).booleanValue() ? 1 : 0);
        else if (value instanceof String) {
          String s = ( (String) value).trim();
          if (type == Integer.class) return Integer.valueOf(s);
          if (type == Long.class) return Long.valueOf(s);
          if (type == Short.class) return Short.valueOf(s);
          if (type == Byte.class) return Byte.valueOf(s);
          if (type == Float.class) return Float.valueOf(s);
          n = Double.valueOf(s);
        }
        if (n != null) {
          if (type == Integer.class) return new Integer(n.intValue());
          if (type == Long.class) return new Long(n.longValue());
          if (type == Short.class) return new Short(n.shortValue());
          if (type == Byte.class) return new Byte(n.byteValue());
          if (type == Float.class) return new Float(n.floatValue());
          if (type == Double.class) return new Double(n.doubleValue());
        }
      }
      else if (Date.class.isAssignableFrom(type)) {
        long time;
        if (value instanceof Date) time = ( (Date) value).getTime();
        else if (value instanceof Number) time = ( (Number) value).longValue();
        else if (value instanceof String) {
          DateFormat df = (format instanceof DateFormat) ? (DateFormat) format : new SimpleDateFormat(DATE_FORMAT, Locale.US);
          time = df.parse( ( (String) value).trim()).getTime();
        }
        else throw new ClassCastException(value.getClass().getName() + " is not a date");
        if (type == Date.class) return new Date(time);
        return type.getConstructor(new Class[] {Long.TYPE}).newInstance(new Object[] {new Long(time)});
      }
    }
    catch (NumberFormatException e) {
      throw new ClassCastException("Can not cast '" + value + "' to " + type.getName() + ": " + e.getMessage());
    }
    catch (ParseException e) {
      throw new ClassCastException("Can not cast '" + value + "' to " + type.getName() + ": " + e.getMessage());
    }
    catch (ClassCastException e) {
      throw e;
    }
    catch (Exception e) { //no (long) constructor
      throw new ClassCastException("Can not cast '" + value + "' to " + type.getName() + ": " + e);
    }
    throw new ClassCastException("Can not cast " + value.getClass().getName() + " '" + value + "' to " + type.getName());
  }

  /**
   * Index of c in s outside quotes and not escaped; -1 if none.
   */
  public static int smartIndexOf(String s, char c) {
    return smartIndexOf(s, c, 0, ESCAPE_CHAR, QUOTE_CHAR);
  }

  private static int smartIndexOf(String s, char c, int from, char esc, char quote) {
    boolean quoted = false;
    for (int i = from, len = s.length(); i < len; i++) {
      char ch = s.charAt(i);
      if (ch == esc) i++;
      else if (ch == quote) quoted = !quoted;
      else if (ch == c && !quoted) return i;
    }
    return -1;
  }

  /**
   * Removes unescaped quotes and the escape characters: <code>"\""</code> gives <code>"</code>, <code>\,</code> gives <code>,</code>.
   */
  public static String dequote(String s) {
    return dequote(s, ESCAPE_CHAR, QUOTE_CHAR);
  }

  private static String dequote(String s, char esc, char quote) {
    StringBuffer b = new StringBuffer(s.length());
    for (int i = 0, len = s.length(); i < len; i++) {
      char ch = s.charAt(i);
      if (ch == esc) {
        if (++i < len) b.append(s.charAt(i));
      }
      else if (ch != quote) b.append(ch);
    }
    return b.toString();
  }

  /**
   * Splits s at unquoted, unescaped commas into out, each part dequoted.
   * <code>"{0}, {1}",hello</code> gives <code>{0}, {1}</code> and <code>hello</code>.
   */
  public static void parse(String s, List out) {
    int start = 0, end;
    while ( (end = smartIndexOf(s, SEPARATOR_CHAR, start, ESCAPE_CHAR, QUOTE_CHAR)) >= 0) {
      out.add(dequote(s.substring(start, end)));
      start = end + 1;
    }
    out.add(dequote(s.substring(start)));
  }

  /**
   * Parses <code>"name=value,name=value"</code> into out; values stay Strings.
   */
  public static void parseParams(String s, Map out) {
    parseParams(s, SEPARATOR_CHAR, ESCAPE_CHAR, QUOTE_CHAR, ASSIGN_CHAR, null, out);
  }

  /**
   * Parses name/value pairs separated by sep into out. Separators and assign characters
   * inside quotes or after esc are literal; a name without assign gets defaultValue.
   */
  public static void parseParams(String s, char sep, char esc, char quote, char assign, String defaultValue, Map out) {
    int start = 0, end;
    do {
      end = smartIndexOf(s, sep, start, esc, quote);
      String pair = s.substring(start, end < 0 ? s.length() : end).trim();
      start = end + 1;
      if (pair.length() == 0) continue;
      int a = smartIndexOf(pair, assign, 0, esc, quote);
      if (a < 0) out.put(dequote(pair, esc, quote), defaultValue);
      else out.put(dequote(pair.substring(0, a).trim(), esc, quote), dequote(pair.substring(a + 1).trim(), esc, quote));
    } while (end >= 0);
  }
}
