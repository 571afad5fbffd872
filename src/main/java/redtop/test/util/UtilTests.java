/*
 * Holds static test methods for HashedList, ListPairMap and ChainedMap, each taking the running
 * Test so it can attach error reports. The methods share static fields and must run in sequence.
 * hashList1 builds three lists that hashList2 through hashList5 then fill, shrink and check.
 * listPair1 builds the map that listPair2 through listPair4 read and change, and chainedMap1 then
 * layers a ChainedMap over it. The hashList tests compare each list's dump, line by line, with a
 * stored results file.
 */
package redtop.test.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import redtop.test.ErrorReport;
import redtop.test.Test;
import redtop.util.ChainedMap;
import redtop.util.HashedList;
import redtop.util.ListPairMap;

public class UtilTests {

  /**
   * Reads both sources line by line and returns true only if every line matches and both end
   * together. If the string runs out first, equals(null) is false. If the file runs out first, the
   * null check fails, so "a\nb" against a one-line file "a" gives false.
   */
  public static boolean compareToFile(String s, String filename) throws IOException {
    BufferedReader fileReader = new BufferedReader(new FileReader(filename));
    BufferedReader sReader = new BufferedReader(new StringReader(s));
    while (true) {
      String fileLine = fileReader.readLine();
      String sLine = sReader.readLine();
      if (fileLine == null && sLine == null) {
        return true;
      }
      if (fileLine == null || !fileLine.equals(sLine)) {
        return false;
      }
    }
  }

  /**
   * When true, the hashList tests first write lists[0]'s dump to the results file, so the
   * comparison that follows checks against fresh output.
   */
  public static boolean writeMode = false; // set to true for test-case writing

// ====== hashList ======

  final private static int listCount = 3;
  /**
   * All three slots stay null until hashList1 runs. Every later hashList test dereferences them.
   */
  private static HashedList[] lists = new HashedList[listCount];


  /**
   * Besides plain values, this holds the lists array itself and a Class object. hashList2 also
   * adds lists separately.
   */
  final private static Object[] objs1 = {
      new Integer(5),
      "boo",
      new Boolean(true),
      UtilTests.utilTestsClass == null ? (UtilTests.utilTestsClass = redtop.test.util.UtilTests.loadClass(
      "redtop.test.util.UtilTests")) : UtilTests.utilTestsClass,
      lists};

  final private static Object[] objs2 = {
      new Integer(8),
      "foo"};

// 0: HashedList()
// 1: HashedList(50)
// 2: HashedList(List)
  public static boolean hashList1(Test t) {
    // The three lists are built three different ways. checkListsAgainstFile holds all three to the
    // same file, so they must produce identical dumps.
    lists[0] = new HashedList();
    lists[1] = new HashedList(50);
    lists[2] = new HashedList(new LinkedList());
    return true;
  }

  private static void writeList(String filename) throws IOException {
    PrintWriter pw = new PrintWriter(new FileWriter(filename));
    lists[0].dump(pw);
    pw.close();
  }

  /**
   * Each list is dumped to a string and compared with the same file. The first mismatch stops the
   * check.
   */
  private static boolean checkListsAgainstFile(String filename) throws IOException {
    for (int i = 0; i < listCount; i++) {
      StringWriter stringWriter = new StringWriter();
      PrintWriter writer = new PrintWriter(stringWriter);
      lists[i].dump(writer);
      if (!compareToFile(stringWriter.toString(), filename)) {
        return false;
      }
    }
    return true;
  }

// add a bunch of objects to list
  public static boolean hashList2(Test t) throws IOException {
    String filename = "hashList2.results";
    // Each list gets objs2, objs1, objs2 again, then lists twice. That adds "foo" twice and lists
    // three times in all.
    for (int i = 0; i < listCount; i++) {
      HashedList list = lists[i];
      for (int j = 0; j < objs2.length; j++) {
        list.add(objs2[j]);
      }
      for (int j = 0; j < objs1.length; j++) {
        list.add(objs1[j]);
      }
      for (int j = 0; j < objs2.length; j++) {
        list.add(objs2[j]);
      }
      list.add(lists);
      list.add(lists);
    }
    if (writeMode) {
      writeList(filename);
    }
    return checkListsAgainstFile(filename);
  }
// now delete a few
  public static boolean hashList3(Test t) throws IOException {
    String filename = "hashList3.results";
    // Each element of objs1 and objs2 is removed once. That leaves one of the two "foo" additions
    // and two of the three lists additions.
    for (int i = 0; i < listCount; i++) {
      HashedList list = lists[i];
      for (int j = 0; j < objs1.length; j++) {
        list.remove(objs1[j]);
      }
      for (int j = 0; j < objs2.length; j++) {
        list.remove(objs2[j]);
      }
    }
    if (writeMode) {
      writeList(filename);
    }
    return checkListsAgainstFile(filename);
  }
  // now delete a few
    public static boolean hashList4(Test t) throws IOException {
      String filename = "hashList4.results";
      for (int i = 0; i < listCount; i++) {
        HashedList list = lists[i];
        for (int j = 0; j < objs1.length; j++) {
          list.remove(objs1[j]);
        }
      }
      if (writeMode) {
        writeList(filename);
      }
      return checkListsAgainstFile(filename);
    }

  /**
   * Checks the counts left after hashList2 to hashList4: "foo" was added twice and removed once,
   * and lists was added three times and removed twice, so both must remain. "boo" was added once
   * and removed twice, so it must be gone. Every failing list is reported, not just the first.
   */
  public static boolean hashList5(Test t) {
    boolean result = true;
    for (int i = 0; i < listCount; i++) {
      HashedList list = lists[i];
      if (list.contains("boo")) {
        result = false;
        t.addErrorReport(new ErrorReport("List " + i + " shouldn't contain 'boo'", null));
      }
      if (!list.contains("foo")) {
        result = false;
        t.addErrorReport(new ErrorReport("List " + i + " should contain 'foo'", null));
      }
      if (!list.contains(lists)) {
        result = false;
        t.addErrorReport(new ErrorReport("List " + i + " should contain 'lists'", null));
      }
      if (list.contains(null)) {
        result = false;
        t.addErrorReport(new ErrorReport("List " + i + " shouldn't contain NULL", null));
      }
    }
    return result;
  }

// ====== listPairMap ======

  private static ListPairMap lpm;
  final private static Object[] keys = {
      "foo",
      "bar",
      new Integer(4),
      "xyzzy",
      "y2",
      new Object()};

  /**
   * Both lists hold the same keys objects in the same order, so each key is paired with itself.
   */
  public static boolean listPair1(Test t) {
    List l1 = new ArrayList();
    List l2 = new ArrayList();

    for (int i = 0; i < keys.length; i++) {
      l1.add(keys[i]);
      l2.add(keys[i]); // each value is its own key
    }
    lpm = new ListPairMap(l1, l2);
    return true;
  }

  public static boolean listPair2(Test t) {
    boolean result = true;
    for (Object key : lpm.keySet()) {
      Object val = lpm.get(key);
      // Compares by reference, so get must return the very object stored, not an equal copy.
      if (val != key) {
        t.addErrorReport(new ErrorReport("ListPair got "+val+" for "+key+"; should be "+key, null));
        result = false;
      }
    }
    return result;
  }

  public static boolean listPair3(Test t) {
    boolean result = true;

    // Removes three of the six keys. "xyzzy" is never removed, so its lookup must still succeed.
    lpm.remove("foo");
    lpm.remove("bar");
    lpm.remove("y2");
    if (lpm.get("foo") != null) {
     t.addErrorReport(new ErrorReport("ListPair shouldn't have 'foo'", null));
     result = false;
    }
    if (lpm.get("bar") != null) {
      t.addErrorReport(new ErrorReport("ListPair shouldn't have 'bar'", null));
      result = false;
    }
    if (lpm.get("y2") != null) {
      t.addErrorReport(new ErrorReport("ListPair shouldn't have 'y2'", null));
      result = false;
    }
    if (lpm.get("xyzzy") == null) {
      t.addErrorReport(new ErrorReport("ListPair should have 'xyzzy'", null));
      result = false;
    }
    return result;
  }


      /**
       * Adds five new pairs but checks only the last one. chainedMap1 later relies on "foo1" →
       * "one" and "foo2" → "two".
       */
      public static boolean listPair4(Test t) {
      boolean result = true;

      lpm.put("foo1", "one");
      lpm.put("foo2", "two");
      lpm.put("foo3", "three");
      lpm.put("foo4", "four");
      lpm.put("foo5", "five");
      if (!"five".equals(lpm.get("foo5"))) {
        t.addErrorReport(new ErrorReport("foo5 should equal five, not "+lpm.get("foo5"), null));
        result = false;
      }
      return result;
    }
// ====== chainedMap ======

  private static Map chained;

  public static boolean chainedMap1(Test t) {
    boolean result = true;
    // Depends on listPair1, listPair3 and listPair4 having run, since it wraps lpm and expects
    // their entries.
    chained = new ChainedMap(lpm);
    int parentLen = lpm.size();
    if (chained.size() != parentLen) {
      t.addErrorReport(new ErrorReport("Empty ChainedMap size "+chained.size()
                                       + " should equal parent size "+parentLen, null));
      result = false;
    }
    // "foo2" exists in the parent, so this entry only shadows it. "chn1" is new, so the expected
    // size is the parent size plus one.
    chained.put("foo2", "shadow-two");
    chained.put("chn1", "unique-one");
    if (!"one".equals(chained.get("foo1"))) {
      t.addErrorReport(new ErrorReport("Unshadowed entry not showing up", null));
      result = false;
    }
    if (!"shadow-two".equals(chained.get("foo2"))) {
      t.addErrorReport(new ErrorReport("Shadowing entry not showing up", null));
      result = false;
    }
    if (!"unique-one".equals(chained.get("chn1"))) {
      t.addErrorReport(new ErrorReport("Unique entry not showing up", null));
      result = false;
    }
    // For example, with 8 parent entries the chained map should report 9, not 10.
    int chainedLen = lpm.size() + 1; // chn1 is new; foo2 only shadows
    if (chained.size() != chainedLen) {
      t.addErrorReport(new ErrorReport("Shadowed ChainedMap count "+chained.size()
                                       + " should equal " + chainedLen, null));
      result = false;
    }

    // remove the shadowing entry, which should bring back the parent's value
    chained.remove("foo2");
    // The size is checked again: the shadowing entry is gone, but the parent still holds "foo2",
    // so the count stays at the parent size plus one.
    if (!"two".equals(chained.get("foo2"))) {
      t.addErrorReport(new ErrorReport("Shadowed entry not returning", null));
      result = false;
    }
    if (chained.size() != chainedLen) {
      t.addErrorReport(new ErrorReport("Shadowed ChainedMap count "+chained.size()
                                       + " should equal " + chainedLen, null));
      result = false;
    }
    return result;
  }

  static Class utilTestsClass;
  /**
   * Wraps ClassNotFoundException in an unchecked error so the objs1 initializer can call it.
   */
  static Class loadClass(String className) {
   try {
     return Class.forName(className);
   }
   catch (java.lang.ClassNotFoundException e) {
     throw new NoClassDefFoundError(e.getMessage());
   }

 }

}
