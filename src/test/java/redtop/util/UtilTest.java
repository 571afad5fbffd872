/*
 * Checks the redtop.util.Util helpers with JUnit: the coded results of compare, how
 * comma-separated text with quotes and backslash escapes is split, name=value parsing, and
 * castObject's conversions and failures. Each test builds its own list or map.
 */
package redtop.util;

import static org.junit.Assert.*;

import java.util.*;
import org.junit.Test;

public class UtilTest {

  @Test
  public void compareGivesCodes() {
    // 0 less, 1 greater, 2 equal, 3 unequal/not comparable
    assertEquals(0, Util.compare(new Integer(1), new Double(1.5)));
    assertEquals(1, Util.compare("b", "a"));
    assertEquals(2, Util.compare(new Long(3), new Float(3)));
    assertEquals(2, Util.compare(null, null));
    assertEquals(3, Util.compare(null, "a"));
    assertEquals(3, Util.compare("1", new Integer(1)));
    // A Date and its Timestamp subclass compare by milliseconds, so 1 comes before 2.
    assertEquals(0, Util.compare(new Date(1), new java.sql.Timestamp(2)));
    assertEquals(0, Util.compareNumbers(new Integer(-2), Util.ZERO));
  }

  @Test
  public void parsesQuotedEscapedText() {
    List l = new ArrayList();
    Util.parse("\"{0}, {1}\",hello,REF:hello", l);
    // The escaped comma stays in the field and the backslash is dropped, so this call adds the
    // single item {0}, {1}.
    Util.parse("{0}\\, {1}", l);
    Util.parse("\"APPLY:REF:Path,REF:RowNum\",\" -> \"", l);
    assertEquals(Arrays.asList("{0}, {1}", "hello", "REF:hello", "{0}, {1}", "APPLY:REF:Path,REF:RowNum", " -> "), l);
    assertEquals(4, Util.smartIndexOf("DATE:11-4-1999 2\\:42 AM", ':'));
    // The escaped colon at index 2 and the quoted colon at index 4 are skipped, which leaves the
    // colon at 7.
    assertEquals(7, Util.smartIndexOf("a\\:\":\"b:", ':'));
    assertEquals("\",", Util.dequote("\"\\\"\"\\,"));
    Map m = new HashMap();
    Util.parseParams("G=1, name = \"a,b\"", m);
    Util.parseParams("", m);
    // A bare name with no '=' is stored with the "1" passed just before the map.
    Util.parseParams("Statement", ' ', '\\', '"', '=', "1", m);
    Map expected = new HashMap();
    expected.put("G", "1");
    expected.put("name", "a,b");
    expected.put("Statement", "1");
    assertEquals(expected, m);
  }

  @Test
  public void castObjectConverts() {
    assertNull(Util.castObject(null, Integer.class));
    assertEquals(new Float(12.34f), Util.castObject("12.34", null, Float.class));
    assertEquals(new Integer(1), Util.castObject(Boolean.TRUE, Integer.class));
    assertEquals(new Short((short) 7), Util.castObject(new Double(7.2), Short.class));
    assertEquals(Boolean.FALSE, Util.castObject("0", Boolean.class));
    assertEquals(Boolean.TRUE, Util.castObject("true", Boolean.class));
    assertEquals("5", Util.castObject(new Integer(5), String.class));
    // The text is read day first, then month; GregorianCalendar counts months from 0, so 3 is the
    // fourth month.
    assertEquals(new GregorianCalendar(1999, 3, 11, 2, 42).getTime(), Util.castObject("11-4-1999 2:42 AM", null, Date.class));
    assertEquals(java.sql.Date.class, Util.castObject(new Date(0), java.sql.Date.class).getClass());
    // Non-numeric text and a plain Object must both fail with ClassCastException.
    for (Object[] bad : new Object[][] {{"abc", Integer.class}, {new Object(), Double.class}}) {
      try {
        Util.castObject(bad[0], (Class) bad[1]);
        fail("cast " + bad[0]);
      }
      catch (ClassCastException expectedException) {}
    }
  }
}
