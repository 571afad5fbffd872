package redtop.util;

import java.util.HashMap;
import java.util.Map;

import javax.infobus.ImmediateAccess;

import redtop.test.Test;
import redtop.util.math.ExpressionParser;
import redtop.util.math.MethodLibrary;

/**
 * Registers the MATH constructor: <CODE>MATH:<i>expression</i></CODE> evaluates an arithmetic,
 * logical or string expression (see <CODE>redtop.util.math.ExpressionParser</CODE>) with the data Map
 * as its variables; ImmediateAccess values are unwrapped. Expressions may call the public static
 * methods of <CODE>DateMath</CODE> and <CODE>java.lang.Math</CODE>.
 */
public class MathConstructor {
  private static final MethodLibrary LIBRARY = new MethodLibrary(new Class[] {DateMath.class, Math.class});

  private static final Object[][] mathTests = { {
      "MATH:1 + 2 * 3", new Double(7)}, {
      "MATH:(Price - 0.5) * Qty", new Double(30)}, {
      "MATH:max(Qty, 2 * Price) / 4", new Double(3)}, {
      "MATH:Qty >= 10 && !Closed ? \"bulk\" : \"single\"", "bulk"}, {
      "MATH:Name & \": \" & Qty", "Tom: 12"}, {
      "MATH:toInteger(daysBetween(Start, Start) + 2.9)", new Integer(2)}, {
      "FORMAT:{0} items,\"MATH:Qty + 1\"", "13 items"}};

  static {
    //Evaluates the whole argument string as one expression (commas belong to the expression)
    new Constructor.FixedClassConstructor("MATH", Object.class) {
      public Object construct(String expression, Map data) {
        return new ExpressionParser(expression, LIBRARY).evaluate(new ProxyMap(data) {
          public Object get(Object key) {
            Object r = super.get(key);
            return (r instanceof ImmediateAccess) ? ( (ImmediateAccess) r).getValueAsObject() : r;
          }
        });
      }
    };
  }

  public static boolean testConstructors(Test test) {
    Map data = new HashMap();
    data.put("Price", new Float(3));
    data.put("Qty", new Integer(12));
    data.put("Closed", Boolean.FALSE);
    data.put("Name", "Tom");
    data.put("Start", new java.util.Date());
    return Constructor.constructorTest(test, mathTests, data);
  }
}
