/*
 * Holds the data for one diagram node: position and sizes, labels, colours, font, pick-list and
 * column settings, and an SQL area in the inner pSql. Two nodes are equal when titl, lbl and own
 * match, and toString yields lbl. clone makes a shallow copy.
 */
package Graph;

import java.awt.Font;
import java.util.Vector;

public class Node
    implements Cloneable {
  public int x;
  public int y; //position of the node
  public int dx;
  public int dy; //the dimension of the name inside node
  public int sx;
  public int sy, sw, sh; //the dimension of the node
  public int intNode;
  public int whRect = 8;
  public boolean fixed = false;
  public boolean valid = true;
  public boolean sel = false;
  public String own;
  public String lbl;
  public String titl;
  public String flagPMD;
  public String sBColor = "-1";
  public String sFColor = "-1";
  public String idObj = "-1";
  public String sComment = null;

  public pSql parSql = new pSql();

  public Font ft = null;

  /**
   * Each entry is a Vector read by position: 0 and 1 are Strings, 2 is a String array and 3 is the
   * SQL string.
   */
  Vector vpicklist = new Vector();

  String getTPickCol(int i) {
    return (String) ( (Vector) vpicklist.get(i)).get(0);
  }

  String getSPickCol(int i) {
    return (String) ( (Vector) vpicklist.get(i)).get(1);
  }

  String[] getSPickCols(int i) {
    return (String[]) ( (Vector) vpicklist.get(i)).get(2);
  }

  String getPickColSql(int i) {
    return (String) ( (Vector) vpicklist.get(i)).get(3);
  }

  Vector colColor = new Vector();

  /**
   * Returns null instead of throwing when i is out of range or the entry is not a String array.
   */
  String[] getColorsColumn(int i) {
    String[] p = null;
    try {
      p = (String[]) colColor.get(i);
    }
    catch (Exception e) {}
    return p;
  }

  Vector colFont = new Vector();

  String synonym = null;

  public String toString() {
    return (lbl);
  }

  /**
   * Identity is titl, lbl and own only; position, intNode and colours are ignored, so a moved or
   * renumbered node still matches in contains and indexOf.
   */
  public boolean equals(Object oa) {
    if (oa instanceof Node) {
      Node a = (Node) oa;

      if (a.titl.equals(titl) &&
          a.lbl.equals(lbl) &&
          a.own.equals(own)
          ) {
        return true;
      }
    }

    return false;
  }

  class pSql {
    int xsql;
    int ysql;
    int wsql;
    int hsql;
    String sSql;

    pSql() {
      setPar(0, 0, 0, 0, null);
    }

    void setPar(int x, int y, int w, int h, String s) {
      xsql = x;
      ysql = y;
      wsql = w;
      hsql = h;
      sSql = s;
    }

    int getX() {
      return (xsql);
    }

    int getY() {
      return (ysql);
    }

    int getW() {
      return (wsql);
    }

    int getH() {
      return (hsql);
    }

    void setS(String s) {
      sSql = s;
    }

    /**
     * Characters 0 to 31 are replaced and the result is written back to sSql, so "a\tb\n" becomes
     * "a b " and stays that way.
     */
    String getS() {
      if (sSql != null) {
        // replace every control character with a space
        int rz = 32;
        for (char i = 0; i < ' '; i++) {
          sSql = sSql.replace(i, (char) rz);
        }
        return (sSql);
      }
      else {
        return (sSql);
      }
    }
  }

  String colWidthList = null;
  Vector vCOW = new Vector();

  /**
   * Object.clone copies fields shallowly: the copy shares parSql, the vectors and the font with
   * the original, while primitive fields such as intNode are independent.
   */
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
