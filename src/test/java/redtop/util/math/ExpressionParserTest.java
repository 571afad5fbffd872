/*
 * Evaluates expressions against a variable map, with a MethodLibrary built from java.lang.Math,
 * covering arithmetic, Math calls, logic, string joining and rejected syntax.
 */
package redtop.util.math;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class ExpressionParserTest {
  private static final MethodLibrary LIB = new MethodLibrary(new Class[] {Math.class});

  private static Object eval(String expression, Map vars) {
    return new ExpressionParser(expression, LIB).evaluate(vars);
  }

  @Test
  public void evaluatesVariablesCallsAndOperators() {
    Map vars = new HashMap();
    vars.put("x", new Integer(3));
    vars.put("y", new Double(-4.5));
    vars.put("name", "Ann");
    // 2 + 3 * (1 - -3) = 14, returned as a Double even though x is an Integer.
    assertEquals(new Double(14), eval("2 + x * (1 - -3)", vars));
    assertEquals(new Double(7.5), eval("max(x, abs(y)) + x", vars));
    // round(-4.1) gives a Long, as Math.round does for a double.
    assertEquals(new Long(-4), eval("round(y + 0.4)", vars));
    assertEquals("big", eval("x > 2 && !(y >= 0) ? 'big' : \"small\"", vars));
    assertEquals(Boolean.TRUE, eval("x <> 2 || missing", vars));
    assertEquals("Ann3", eval("name & x", vars));
    assertEquals("Ann!", eval("name + \"!\"", vars));
    assertEquals(0.0, ExpressionParser.toDouble(null), 0);
    assertTrue(Double.isNaN(ExpressionParser.toDouble("abc")));
    // A dangling operator, an unclosed bracket and an unknown symbol must each throw
    // IllegalArgumentException.
    for (String bad : new String[] {"1 +", "(1", "2 $ 3"}) {
      try {
        eval(bad, vars);
        fail(bad);
      }
      catch (IllegalArgumentException expected) {}
    }
  }
}
