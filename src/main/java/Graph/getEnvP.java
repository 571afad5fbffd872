/*
 * Builds text reports: getOraEnv joins the strings that OraBanner and OraNLS compute, and
 * getJavaEnv lists JVM system properties.
 */
package Graph;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

// System environment: Oracle database (version, NLS) and Java VM
public class getEnvP
{
 Graph_2 graph;

 public getEnvP(Graph_2 graph0)
 {
  graph = graph0;
 }

 public String getOraEnv()
 {
  OraBanner ob = new OraBanner(graph);
  OraNLS on = new OraNLS(graph);
  return "Oracle Database:\n  " + ob.s + "\n  " + on.s;
 }

 public String getJavaEnv()
 {
  String s = "Java VM:\n  ";
  // TreeMap sorts the properties by key, so they come out in alphabetical order.
  TreeMap tm = new TreeMap(System.getProperties());
  for (Iterator it = tm.entrySet().iterator(); it.hasNext();)
   {
    Map.Entry me = (Map.Entry)it.next();
    s = s + me.getKey() + " = " + me.getValue() + "\n  ";
   }
  return s;
 }
}
