/*
 * Builds SQL text for SELECT, INSERT, UPDATE and DELETE by joining keyword constants with column
 * lists, value literals and "column = value" mappings taken from maps and lists. Each statement
 * method delegates to the smaller clause methods (getColumnList, getValueList, getMappings,
 * getWhere, getOrder), which share appendList for separator handling and getValueString for
 * turning Java values into SQL literals. One shared INSTANCE serves all callers, so the shared
 * date formatter is used under a lock.
 */
package redtop.dom;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SQLBuilder {
  public static final SQLBuilder INSTANCE = new SQLBuilder();

  /**
   * Returns the shared INSTANCE whatever driver name is passed.
   */
  public static SQLBuilder getSQLBuilder(String dbDriverName) { return INSTANCE; }

  /**
   * SimpleDateFormat keeps mutable state and is not thread-safe; because INSTANCE is shared,
   * getValueString locks on this object while formatting.
   */
  protected java.text.SimpleDateFormat dateFormatter = new java.text.SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
  protected String OracleDateFormat = "YYYY-MON-DD HH24:MI:SS";
  
  public static final String SPACE = " ";
  public static final String COL_SEP = ", ";
  public static final String SELECT_CMD = "SELECT";
  public static final String INSERT_CMD = "INSERT INTO";
  public static final String UPDATE_CMD = "UPDATE";
  public static final String DELETE_CMD = "DELETE FROM";
  public static final String FROM_CLAUSE = "FROM";
  public static final String WHERE_CLAUSE = "WHERE";
  public static final String SET_CLAUSE = "SET";
  public static final String VALUES_CLAUSE = "VALUES";
  public static final String ORDER_CLAUSE = "ORDER BY";

  public static final String OPEN_LIST = "(";
  public static final String CLOSE_LIST = ")";
  public static final String NULL_TOKEN = "NULL";
  public static final String DESCENDING = "DESC";

  /**
   * Clauses are joined with single spaces; a null or empty where map makes getWhere return "",
   * leaving a trailing space, and a null ordering omits ORDER BY entirely.
   */
  public String getSelectStatement(String table, List columns, Map where, boolean isUnique, List ordering, int direction) {
    StringBuffer sb = new StringBuffer(500);
    sb.append(getSelect(isUnique)).append(" ").append(getColumnList(columns)).append(" ").append(getFrom(table)).append(" ").append(getWhere(where));
    if (ordering != null) sb.append(" ").append(getOrder(ordering, direction));
    return sb.toString();
  }
  public String getInsertStatement(String table, Map values) {
    // Column names come from values.keySet() and literals from values.values() of the same map, so
    // both lists follow the same iteration order and each column lines up with its value.
    return new StringBuffer(500).append(INSERT_CMD).append(" ").append(table).append(" ").append(OPEN_LIST).append(getColumnList(values.keySet())).append(CLOSE_LIST).append(" ").append(VALUES_CLAUSE).append(" ").append(OPEN_LIST).append(getValueList(values.values())).append(CLOSE_LIST).toString();
  }
  public String getUpdateStatement(String table, Map values, Map where) {
    // Yields "UPDATE t SET a = 1, b = 'x' WHERE k = 5"; with no where entries nothing follows the
    // space after the SET mappings.
    return new StringBuffer(500).append(UPDATE_CMD).append(" ").append(table).append(" ").append(SET_CLAUSE).append(" ").append(getMappings(values, COL_SEP)).append(" ").append(getWhere(where)).toString();
  }
  public String getDeleteStatement(String table, Map where) {
    return new StringBuffer(500).append(DELETE_CMD).append(" ").append(table).append(" ").append(getWhere(where)).toString();
  }
  public String getSelect(boolean isUnique) {
    return SELECT_CMD;
  }
  public String getInsert() {
    return INSERT_CMD;
  }
  public String getUpdate() {
    return UPDATE_CMD;
  }
  public String getDelete() {
    return DELETE_CMD;
  }
  public String getValueString(Object value) {
    // Checks run in order: null, Number, Date, Boolean, then everything else as a quoted string.
    if (value == null) return NULL_TOKEN;

    // numbers need no ''
    if (value instanceof Number) {
      return value.toString();
    }

    if (value instanceof java.util.Date) {
      String formatted;
      synchronized (dateFormatter) {
        formatted = dateFormatter.format(value);
      }
      // The timestamp is formatted in Java and wrapped in a TO_DATE call whose second argument is
      // the server-side pattern held in the field above, so the two patterns must describe the
      // same layout.
      return "TO_DATE('" + formatted + "', '" + OracleDateFormat + "')";
    }

    if (value instanceof Boolean) {
      // Booleans become the numeric literals 1 and 0, not TRUE or FALSE.
      return ((Boolean)value).booleanValue() ? "1" : "0";
    }

    // default string handling, with embedded quotes doubled
    return "'"+String.valueOf(value).replace("'", "''")+"'";
  }
  public String getList(java.util.Collection list, String separator, boolean isDataList) {
    // The initial capacity is only a size hint of about 35 characters per item; StringBuffer grows
    // as needed.
    StringBuffer sb = new StringBuffer(list.size()*35);
    appendList(sb, list.iterator(), separator, isDataList);
    return sb.toString();
  }
  protected void appendList(StringBuffer sb, Iterator listIterator, String separator, boolean isDataList) {

    // holds the iterator's lock while the items are appended
    synchronized (listIterator) {
      if (listIterator.hasNext()) {
        // Data lists pass each item through getValueString to become a literal; column lists
        // append items as-is, relying on their toString.
        if (isDataList) {
          sb.append(getValueString(listIterator.next()));
          while (listIterator.hasNext()) {
            sb.append(separator).append(getValueString(listIterator.next()));
          }
        } else {
          sb.append(listIterator.next());
          while (listIterator.hasNext()) {
            sb.append(separator).append(listIterator.next());
          }
        }
      }
    }
  }
  public String getValueList(java.util.Collection list) {
    return getList(list, COL_SEP, true);
  }
  public String getColumnList(java.util.Collection list) {
    return getList(list, COL_SEP, false);
  }
  public String getFrom(String tableName) {
    return new StringBuffer(100).append(FROM_CLAUSE).append(SPACE).append(tableName).toString();
  }
  /**
   * Keys must be Strings or the cast throws ClassCastException; for example {a=1, b="x"} with
   * separator " AND " gives "a = 1 AND b = 'x'", since index suppresses the separator before the
   * first pair.
   */
  public String getMappings(Map values, String separator) {
    StringBuffer sb = new StringBuffer(values.size() * 65 + 10);
    int index = 0;
    for (java.util.Iterator i = values.keySet().iterator(); i.hasNext(); ) {
      String sKey = (String)i.next();
      Object value = values.get(sKey);
      if (index++ > 0) sb.append(separator);
      sb.append(sKey).append(" = ").append(getValueString(value));
    }
    return sb.toString();
  }

  public String getWhere(Map whereVals) {
    // A null or empty map yields an empty string rather than a bare WHERE keyword, so callers can
    // append the result unconditionally.
    if (whereVals == null || whereVals.size() == 0) return "";


    return new StringBuffer(500).append(WHERE_CLAUSE).append(SPACE).append(getMappings(whereVals, " AND ")).toString();
  }

  public String getSet(String expr) {
    // Wraps the expression in parentheses, giving "SET (expr)".
    return new StringBuffer(expr.length()+30).append(SET_CLAUSE).append(SPACE).append(OPEN_LIST).append(expr).append(CLOSE_LIST).toString();
  }

  /** Bit n of <code>directionFlags</code> set marks the n-th sort column as descending. */
  public String getOrder(final List sortCols, final int directionFlags) {
    StringBuffer sb = new StringBuffer(100);
    sb.append(ORDER_CLAUSE).append(SPACE);
    // An anonymous iterator walks sortCols by index and appends DESC where the matching flag bit
    // is set; with columns [a, b, c] and flags 5 (binary 101) the result is "ORDER BY a DESC, b, c
    // DESC".
    appendList(sb, new Iterator() {
      private int index = -1;
      private final int lastIndex = sortCols.size()-1;

      public boolean hasNext() { return index < lastIndex; }
      public Object next() throws java.util.NoSuchElementException {
        if (hasNext()) {
          index++;
          return ((directionFlags & (1 << index)) == 0) ? sortCols.get(index) : sortCols.get(index) + SPACE + DESCENDING;
        }
        throw new java.util.NoSuchElementException();
      }
      public void remove() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
      }
    }, COL_SEP, false);
    return sb.toString();
  }
}
