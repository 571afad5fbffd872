package redtop.dom;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.infobus.DbAccess;

import redtop.util.log.Logger;

/**
 * Row store backed by either a JDBC connection or an InfoBus DbAccess, building and executing
 * SQL statements for loading and saving rows.
 *
 */

public class JDBCRowStore extends RowStore {
  /**
   * Holds either the JDBC Connection or the DbAccess given to a constructor; every database
   * operation below tests its runtime type with instanceof to choose which API to call.
   */
  protected Object dbAccess = null;
  /**
   * Turns Java dates into text laid out to match the DATE_FORMAT mask, so getValueString can wrap
   * it in a TO_DATE call that the database parses back.
   */
  protected static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
  protected static final String DATE_FORMAT = "YYYY-MON-DD HH24:MI:SS";

  /**
   * These Class fields start null and are filled on first use by classForName inside the
   * comparisons in getValueByMapping and the logging calls, then reused; the identity checks there
   * depend on them holding the loaded classes.
   */
  static Class booleanClass;
  static Class byteClass;
  static Class doubleClass;
  static Class floatClass;
  static Class integerClass;
  static Class longClass;
  static Class shortClass;
  static Class stringClass;
  static Class sqlDateClass;
  static Class sqlTimeClass;
  static Class sqlTimestampClass;
  static Class utilDateClass;
  static Class jdbcRowStoreClass;

  /*
   * constructor, for connection-based access
   */
  public JDBCRowStore(Connection source) {
    super();
    dbAccess = source;
  }

  /**
   * Constructor, for DbAccess-based access.
   */
  public JDBCRowStore(DbAccess source) {
    super();
    dbAccess = source;
  }

  public String toString() {
    // Log messages such as the insert failure text embed the store through this method, so they
    // show the underlying connection or DbAccess.
    return dbAccess.toString();
  }

  /**
   * Default implementation takes no action.
   */
  public void prepare(DataSourceInfo dsi) {
  }

  public RowList.RowLoader createRowLoader(QueryKey key) {
    // Each loader carries its own cursor, count and row positions, so a new one is created for
    // every query key.
    return new JDBCRowLoader(key);
  }

  /*
   returns true unless the command failed and the caller chose to abort.
   */
  public boolean insert(Map columnValues, String tableName) {
    // Logger.logToCurrent is used as a question here: its result is negated, so these methods
    // return false only when the logged abort prompt is answered with abort.
    String sql = getInsertStatement(columnValues, tableName);
    try {
      int rcount = 0;
      // If dbAccess is neither supported type, rcount stays 0 and the row-count check below
      // reports it.
      if (dbAccess instanceof Connection) {
        rcount = executeUpdate((Connection) dbAccess, sql);
      } else if (dbAccess instanceof DbAccess) {
        rcount = ((DbAccess) dbAccess).executeCommand(sql, null);
      }
      // Any count but exactly one, such as 0 when no row was written or 2 when several were, is
      // logged at level 9 with an abort prompt.
      if (rcount != 1) {
        return !Logger.logToCurrent(9, rcount + " records affected inserting a row.  Abort?", null, this,
                jdbcRowStoreClass == null ? jdbcRowStoreClass = classForName("redtop.dom.JDBCRowStore") : jdbcRowStoreClass);
      }
      return true;
    } catch (SQLException e) {
      // Unlike update and delete, a failed insert also asks whether to abort instead of returning
      // false outright.
      return !Logger.logToCurrent(8, this + " failed to save inserts.  Abort?", e, this,
              jdbcRowStoreClass == null ? jdbcRowStoreClass = classForName("redtop.dom.JDBCRowStore") : jdbcRowStoreClass);
    }
  }

  /*
   returns true unless the command failed or the caller chose to abort.
   */
  public boolean update(Map columnValues, Map keyColumns, String tableName) {
    // Same dispatch and one-row check as insert; the statement sets the changed columns on the
    // rows matching every key column.
    String sql = getUpdateStatement(columnValues, keyColumns, tableName);

    try {
      int rcount = 0;
      if (dbAccess instanceof Connection) {
        rcount = executeUpdate((Connection) dbAccess, sql);
      } else if (dbAccess instanceof DbAccess) {
        rcount = ((DbAccess) dbAccess).executeCommand(sql, null);
      }
      if (rcount != 1) {
        return !Logger.logToCurrent(9, rcount + " records affected updating a row.  Abort?", null, this,
                jdbcRowStoreClass == null ? jdbcRowStoreClass = classForName("redtop.dom.JDBCRowStore") : jdbcRowStoreClass);
      }
      return true;
    } catch (SQLException e) {
      // A failing statement is logged with its full SQL text and the method returns false without
      // asking.
      Logger.logToCurrent(8, "Statement failed: " + sql, e, this,
              jdbcRowStoreClass == null ? jdbcRowStoreClass = classForName("redtop.dom.JDBCRowStore") : jdbcRowStoreClass);
      return false;
    }
  }

  /*
   returns true unless the command failed or the caller chose to abort.
   */
  public boolean delete(Map columnValues, String tableName) {
    // Built from the key map alone; every entry becomes an equality joined by AND.
    String sql = getDeleteStatement(columnValues, tableName);
    try {
      int rcount = 0;
      if (dbAccess instanceof Connection) {
        rcount = executeUpdate((Connection) dbAccess, sql);
      } else if (dbAccess instanceof DbAccess) {
        rcount = ((DbAccess) dbAccess).executeCommand(sql, null);
      }
      if (rcount != 1) {
        return !Logger.logToCurrent(9, rcount + " records affected deleting a row.  Abort?", null, this,
                jdbcRowStoreClass == null ? jdbcRowStoreClass = classForName("redtop.dom.JDBCRowStore") : jdbcRowStoreClass);
      }
      return true;
    } catch (SQLException e) {
      Logger.logToCurrent(8, "Statement failed: " + sql, e, this,
              jdbcRowStoreClass == null ? jdbcRowStoreClass = classForName("redtop.dom.JDBCRowStore") : jdbcRowStoreClass);
      return false;
    }
  }

  /**
   * Synchronized on the store, so only one sequence request runs at a time through the shared
   * connection or DbAccess.
   */
  public synchronized Number getSequenceValue(String sequenceName) {
    // The sequence name goes into the SQL text as given; the query fetches one next value from a
    // single-row table.
    String query = "SELECT " + sequenceName + ".NEXTVAL FROM DUAL";

    Logger.logToCurrent(4, query, this);

    Statement st = null;
    ResultSet rs = null;
    try {
      if (dbAccess instanceof Connection) {
        st = ((Connection) dbAccess).createStatement();
        rs = st.executeQuery(query);
      } else if (dbAccess instanceof DbAccess) {
        // The DbAccess path requests a Statement object and reads the result set it holds.
        st = (Statement) ((DbAccess) dbAccess).executeRetrieval(query, null, "Statement");
        rs = st.getResultSet();
      }
    } catch (SQLException e) {
      Logger.logToCurrent(8, "Unexpected exception executing sequence query: " + query, e, this,
              jdbcRowStoreClass == null ? jdbcRowStoreClass = classForName("redtop.dom.JDBCRowStore") : jdbcRowStoreClass);
      return null;
    }
    // A null result set, as when dbAccess is neither supported type, is logged and yields null.
    if (rs == null) {
      Logger.logToCurrent(9, "SEQUENCE " + sequenceName, null, this,
              jdbcRowStoreClass == null ? jdbcRowStoreClass = classForName("redtop.dom.JDBCRowStore") : jdbcRowStoreClass);
      return null;
    }
    long result;
    try {
      // Reads the first column of the first row as a long.
      rs.next();
      result = rs.getLong(1);
    } catch (SQLException e) {
      Logger.logToCurrent(9, "SEQUENCE " + sequenceName, e, this,
              jdbcRowStoreClass == null ? jdbcRowStoreClass = classForName("redtop.dom.JDBCRowStore") : jdbcRowStoreClass);
      return null;
    }
    // Failures while closing are only logged; the value already read is still returned.
    try {
      rs.close();
      st.close();
    } catch (SQLException e) {
      // ignore this.  But, log it.
      Logger.logToCurrent(9, "SEQUENCE " + sequenceName, e, this,
              jdbcRowStoreClass == null ? jdbcRowStoreClass = classForName("redtop.dom.JDBCRowStore") : jdbcRowStoreClass);
    }
    // Small values come back as Integer and larger ones as Long: 42 gives Integer 42, while
    // 3000000000, above Integer.MAX_VALUE of 2147483647, gives a Long.
    if (result <= Integer.MAX_VALUE) {
      return new Integer((int) result);
    } else {
      return new Long(result);
    }
  }

  /**
   * Picks the typed getter by comparing the requested class by identity with each supported
   * wrapper or date class, then checks wasNull so SQL NULL comes back as Java null rather than a
   * primitive default; a NULL integer column reads as 0 from getInt, wasNull is true, and null is
   * returned.
   */
  protected Object getValueByMapping(ResultSet rs, String columnName, Class type) throws SQLException {
    Object value = null;
    if (type == (booleanClass == null ? booleanClass = classForName("java.lang.Boolean") : booleanClass)) {
      boolean v = rs.getBoolean(columnName);
      if (rs.wasNull()) return value;
      return v ? Boolean.TRUE : Boolean.FALSE;
    } else if (type == (byteClass == null ? byteClass = classForName("java.lang.Byte") : byteClass)) {
      byte v = rs.getByte(columnName);
      if (rs.wasNull()) return value;
      return new Byte(v);
    } else if (type == (doubleClass == null ? doubleClass = classForName("java.lang.Double") : doubleClass)) {
      double v = rs.getDouble(columnName);
      if (rs.wasNull()) return value;
      return new Double(v);
    } else if (type == (floatClass == null ? floatClass = classForName("java.lang.Float") : floatClass)) {
      float v = rs.getFloat(columnName);
      if (rs.wasNull()) return value;
      return new Float(v);
    } else if (type == (integerClass == null ? integerClass = classForName("java.lang.Integer") : integerClass)) {
      int v = rs.getInt(columnName);
      if (rs.wasNull()) return value;
      return new Integer(v);
    } else if (type == (longClass == null ? longClass = classForName("java.lang.Long") : longClass)) {
      long v = rs.getLong(columnName);
      if (rs.wasNull()) return value;
      return new Long(v);
    } else if (type == (shortClass == null ? shortClass = classForName("java.lang.Short") : shortClass)) {
      short v = rs.getShort(columnName);
      if (rs.wasNull()) return value;
      return new Short(v);
    } else if (type == (stringClass == null ? stringClass = classForName("java.lang.String") : stringClass)) {
      String v = rs.getString(columnName);
      if (rs.wasNull()) return value;
      return v;
    } else if (type == (sqlDateClass == null ? sqlDateClass = classForName("java.sql.Date") : sqlDateClass)) {
      Date v = rs.getDate(columnName);
      if (rs.wasNull()) return value;
      return v;
    } else if (type == (utilDateClass == null ? utilDateClass = classForName("java.util.Date") : utilDateClass)) {
      Timestamp v = rs.getTimestamp(columnName);
      if (rs.wasNull()) return value;
      return v;
    } else if (type == (sqlTimeClass == null ? sqlTimeClass = classForName("java.sql.Time") : sqlTimeClass)) {
      Time v = rs.getTime(columnName);
      if (rs.wasNull()) return value;
      return v;
    } else if (type == (sqlTimestampClass == null ? sqlTimestampClass = classForName("java.sql.Timestamp") : sqlTimestampClass)) {
      Timestamp v = rs.getTimestamp(columnName);
      if (rs.wasNull()) return value;
      return v;
    } else {
      // Any class not listed falls back to getObject, leaving the conversion to the driver.
      Object v = rs.getObject(columnName);
      if (rs.wasNull()) return value;
      return v;
    }
  }

  /**
   * Returns an empty string if column value is null or empty and the operator is QBE.
   *
   * @param relation      :
   *                      the relation of the search criteria.
   * @param sqlColumnName :
   *                      the name of the DB column.
   * @param value         :
   *                      value to compare to the DB column, can be null.
   * @return String  :
   *         generates SQL according to input.
   */
  public String getSQL(DataSourceInfo.Relation relation, String sqlColumnName, Object value) {

    // Builds one WHERE term for a column from the relation's operator and negation flag.
    final String columnName = sqlColumnName;
    String sqlOp = relation.getOperator();
    boolean not = relation.not();

    // Null and values whose string form is empty are treated alike: QBE drops the term by
    // returning an empty string, which callers skip, and every other operator tests for NULL.
    if ((value == null) || (value.toString().length() == 0)) {
      if (sqlOp.equals("QBE")) {
        return "";
      }
      return not ? columnName + " IS NOT NULL" : columnName + " IS NULL";
    }
    StringBuffer b = new StringBuffer();
    // MATCH and QBE become a case-insensitive substring search on the lowered column; for column
    // NAME and value O'Neil this yields Lower(NAME) LIKE '%o''neil%', with quotes doubled to stay
    // inside the literal.
    if (sqlOp.equals("MATCH") || sqlOp.equals("QBE")) {
      b.append("Lower(").append(columnName).append(')').append(" LIKE ");
      b.append("'%").append(value.toString().toLowerCase().replace("'", "''")).append("%'");
    } else {
      // Other operators are placed directly between column and literal with no added spaces, so
      // operator > on column AGE with value 5 gives AGE>5, or NOT (AGE>5) when negated.
      b.append(columnName).append(sqlOp);
      b.append(getValueString(value));
    }
    return not ? "NOT (" + b + ')' : b.toString();
  }

  /**
   * Returns an empty string if column value is null or empty and the operator is QBE.
   *
   * @param relation      :
   *                      the relation of the search criteria; only its negation and QBE operator are used.
   * @param sqlColumnName :
   *                      the name of the DB column.
   * @param value         :
   *                      value the DB column must equal, can be null.
   * @return String  :
   *         generates an equality expression according to input.
   */
  public String getExpression(DataSourceInfo.Relation relation, String sqlColumnName, Object value) {

    // Always produces an equality; the operator only decides, for empty values, whether the term
    // is dropped (QBE) or becomes a NULL test.
    final String columnName = sqlColumnName;
    String sqlOp = relation.getOperator();
    boolean not = relation.not();

    if ((value == null) || (value.toString().length() == 0)) {
      if (sqlOp.equals("QBE")) {
        return "";
      }
      return not ? columnName + " IS NOT NULL" : columnName + " IS NULL";
    }
    StringBuffer b = new StringBuffer();
    b.append(columnName).append("=");
    b.append(getValueString(value));
    return not ? "NOT (" + b + ')' : b.toString();
  }

  /**
   * Counts the rows the matching select returns, using the same WHERE construction as
   * getSelectStatement; the loader sizes its cursor map from this count, so both statements must
   * filter identically.
   */
  protected String getCountStatement(QueryKey key) {
    DataSourceInfo dsi = key.getDSI();
    StringBuffer b = new StringBuffer("SELECT count(*)");
    b.append(" FROM ").append(dsi.getSourceName());

    StringBuffer expresses = new StringBuffer();
    Set ce = key.keySet();

    // Labels with no database column or whose term comes out empty are skipped; the first
    // surviving term opens WHERE and later ones join with AND, in the key set's order. Key A=1 on
    // column COL_A with operator = plus an empty QBE value for B give SELECT count(*) FROM T WHERE
    // COL_A=1.
    if (ce != null && !ce.isEmpty()) {
      for (Object o : ce) {
        String label = (String) o;
        String attributeName = dsi.getDBColumnName(label);
        if (attributeName == null || attributeName.trim().length() == 0) {
          continue;
        }

        Object value = key.get(label);
        DataSourceInfo.Relation relation = dsi.getRelation(label);
        String expr = getSQL(relation, attributeName, value);
        if (expr == null || expr.trim().length() == 0) {
          continue;
        }
        if (expresses.length() == 0) {
          expresses.append(" WHERE ");
        } else {
          expresses.append(" AND ");
        }
        expresses.append(expr);
      }
    }
    b.append(expresses);
    return b.toString();
  }

  protected String getSelectStatement(QueryKey key) throws SQLException {
    DataSourceInfo dsi = key.getDSI();
    StringBuffer b = new StringBuffer();
    // Only real columns with a database name are selected, in the order getRealColumnNames lists
    // them; the first one adds the SELECT keyword.
    List cols = dsi.getRealColumnNames();
    for (Object o : cols) {
      String attributeName = dsi.getDBColumnName((String) o);
      if (attributeName == null || attributeName.trim().length() == 0) {
        continue;
      }
      if (b.length() == 0) {
        b.append("SELECT ");
      } else {
        b.append(", ");
      }
      b.append(attributeName);
    }
    b.append(" FROM ").append(dsi.getSourceName());

    // Same filtering as getCountStatement: unmapped labels and empty terms are skipped, the first
    // term opens WHERE and the rest join with AND.
    StringBuffer expresses = new StringBuffer();
    Set ce = key.keySet();

    if (ce != null && !ce.isEmpty()) {
      for (Object o : ce) {
        String label = (String) o;
        String attributeName = dsi.getDBColumnName(label);
        if (attributeName == null || attributeName.trim().length() == 0) {
          continue;
        }

        Object value = key.get(label);
        DataSourceInfo.Relation relation = dsi.getRelation(label);
        String expr = getSQL(relation, attributeName, value);
        if (expr == null || expr.trim().length() == 0) {
          continue;
        }
        if (expresses.length() == 0) {
          expresses.append(" WHERE ");
        } else {
          expresses.append(" AND ");
        }
        expresses.append(expr);
      }
    }
    b.append(expresses);

    // set order by clause
    List order = dsi.getOrder();
    // Sort columns come from OrderByColumnIterator, which skips entries without a database name
    // and adds DESC where the descending mask has the entry's bit set; they are appended unquoted.
    if (order != null && !order.isEmpty()) {
      b.append(" ORDER BY ");
      final int descOrder = dsi.getDescendingOrder();
      appendList(b, new OrderByColumnIterator(order, dsi, descOrder), ", ", false);
    }

    return b.toString();
  }

  /**
   * Builds an INSERT statement listing the map's keys as columns and its values as values.
   */
  protected String getInsertStatement(Map rowdef, String destinationTableName) {
    StringBuffer b = new StringBuffer(500);
    b.append("INSERT INTO ");
    b.append(destinationTableName);
    b.append(" (");
    // Columns and values come from two separate views of the same map; column i pairs with value i
    // only because both views walk the unchanged map in the same order, as standard maps do.
    appendColumnList(b, rowdef.keySet().iterator());
    b.append(") VALUES (");
    // Values go through getValueString, so strings are quoted, dates wrapped in TO_DATE and
    // booleans written as 1 or 0.
    appendValueList(b, rowdef.values().iterator());
    b.append(")");
    return b.toString();
  }


  /**
   * Builds a DELETE statement whose WHERE clause requires every key column to equal its value.
   */
  protected String getDeleteStatement(Map keys, String destinationTableName) {
    StringBuffer b = new StringBuffer(500);
    b.append("DELETE ");
    b.append(destinationTableName);
    b.append(" WHERE ");
    // Each key column becomes column = literal joined with AND, so only rows matching all of them
    // are removed.
    appendMappings(b, keys.keySet().iterator(), keys, " AND ");
    return b.toString();
  }


  /**
   * Builds an UPDATE statement setting the changed columns on the row matching all key columns.
   */
  protected String getUpdateStatement(Map changes, Map keys, String destinationTableName) {
    StringBuffer b = new StringBuffer(500);
    b.append("UPDATE ");
    b.append(destinationTableName);
    b.append(" SET ");
    // For changes {NAME=Ann} and keys {ID=7} on table T this produces UPDATE T SET NAME = 'Ann'
    // WHERE ID = 7.
    appendMappings(b, changes.keySet().iterator(), changes, ", ");
    b.append(" WHERE ");
    appendMappings(b, keys.keySet().iterator(), keys, " AND ");
    return b.toString();
  }

  /**
   * appends a list entries of the form:
   * <p>
   * <code><var>key</var> = <var>value</var></code>
   */

  protected void appendMappings(StringBuffer b, Iterator keys, Map valueSource, String separator) {
    // An empty iterator appends nothing; otherwise the separator goes only between entries, never
    // after the last one.
    if (!keys.hasNext()) return;

    while (true) {
      String s = (String) keys.next();
      Object v = valueSource.get(s);
      b.append(s).append(" = ").append(getValueString(v));
      if (!keys.hasNext()) return;
      b.append(separator);
    }
  }


  /**
   * Renders a value as an SQL literal; the checks run in order, so java.sql.Date, Time and
   * Timestamp, all subclasses of java.util.Date, also take the TO_DATE branch.
   */
  protected String getValueString(Object v) {
    if (v == null) {
      return "NULL";
    } else if (v instanceof Number) {
      return v.toString();
    } else if (v instanceof java.util.Date) {
      return "TO_DATE('" + DATE_FORMATTER.format(v) + "', '" + DATE_FORMAT + "')";
    } else if (v instanceof Boolean) {
      // Booleans are stored as numeric flags: TRUE becomes 1 and FALSE 0.
      return ((Boolean) v).booleanValue() ? "1" : "0";
    }
    // Everything else is quoted as text with single quotes doubled, so the value it's becomes
    // 'it''s'.
    return "'" + String.valueOf(v).replace("'", "''") + "'";
  }

  /**
   * Holds the iterator's monitor while walking it and calls hasNext once before each next; with
   * quoteValues each element becomes a literal through getValueString, otherwise it is appended by
   * its toString, as column names and sort entries are.
   */
  protected void appendList(StringBuffer b, Iterator l, String separator, boolean quoteValues) {
    synchronized (l) {
      if (!l.hasNext()) {
        return;
      }
      if (quoteValues) {
        b.append(getValueString(l.next()));

        while (l.hasNext()) {
          b.append(separator).append(getValueString(l.next()));
        }
      } else {
        b.append(l.next());
        while (l.hasNext()) {
          b.append(separator).append(l.next());
        }
      }
    }
  }

  public void appendValueList(StringBuffer b, Iterator l) {
    appendList(b, l, ", ", true);
  }

  public void appendColumnList(StringBuffer b, Iterator l) {
    appendList(b, l, ", ", false);
  }

  /**
   * Rethrows a missing class as NoClassDefFoundError, an unchecked error, so the lazy Class
   * initialisers can sit inside expressions without try blocks.
   */
  static Class classForName(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  // Inner Class ---------------------------------------------------------------------------------
  protected class JDBCRowLoader extends RowList.RowLoader {

    private final DataSourceInfo dsi;
    /**
     * Already built rows for the master data source, looked up by row key; hasMore uses it to skip
     * rows already in the row list and readResult to reuse cached objects.
     */
    private final DataSourceManager.QueryCache rowCache;
    private final List keyColumns;
    private Statement statement;
    protected ResultSet rs;
    /**
     * Maps a row-list index to the one-based result-set row it was read from; 0 means not
     * recorded, which load(int) rejects. Its length is the count query's result.
     */
    private int[] cursorMap;
    /**
     * One-based number of the result-set row the cursor last reached in hasMore.
     */
    private int position;
    /**
     * Row count from the count query, computed once on first use and then reused.
     */
    private Integer size;
    /**
     * Set once the cursor is exhausted; from then on hasMore returns false without touching the
     * database.
     */
    private boolean EOF;
    /**
     * Row being read: after hasMore it holds only key values, and readResult completes it.
     */
    private RowMap currentRow;

    protected JDBCRowLoader(QueryKey key) {
      // Stores the key in the inherited field that the statement builders and log calls read.
      this.key = key;
      dsi = key.getDSI();
      // The cache is found under the master data source's name in the current DataSourceManager,
      // not under this source's own name.
      rowCache = (DataSourceManager.QueryCache) DataSourceManager.getCurrent().get(dsi.getMasterDSI().getName());
      keyColumns = dsi.getKeyColumnNames();
    }

    public synchronized boolean hasMore() {
      if (EOF) {
        return false;
      }

      try {
        // The data cursor opens lazily on the first call, and only after the count query reports
        // at least one row; with zero rows rs stays null and the loader goes straight to EOF.
        if (rs == null) {
          // force creation of "size" to get a count of the # of rows
          if (size() > 0) {
            cursorMap = new int[size.intValue()];
            rs = getDataResultSet(key);
          }
        }
        if (rs != null && rs.next()) {
          currentRow = new RowMap(key, this);
          // Each pass reads the key columns of the current row into the RowMap and returns true
          // for the first row not already in the row list.
          do {
            position++;
            // use keys to find a row in cache
            if (keyColumns.size() == 0) {
              throw new IllegalStateException("Data source has no keys: " + dsi);
            }
            for (Object o : keyColumns) {
              String col = (String) o;
              if (col == null || col.trim().length() == 0) {
                throw new IllegalStateException("Key column has no name: " + col);
              }
              String tableColumn = dsi.getDBColumnName(col);
              if (tableColumn == null || tableColumn.trim().length() == 0) {
                throw new IllegalStateException("Key column is missing table column name: " + tableColumn);
              }
              int index = dsi.getColumnIndex(col);
              DataSourceInfo.ColumnInfo colInf = dsi.getColumn(index);
              currentRow.set(index, getValueByMapping(rs, tableColumn, colInf.getType()));
            }
            Map rowKey = currentRow.getKey();
            Object row;
            if (rowKey == null) {
              throw new IllegalStateException(currentRow + " row key is empty: " + rowKey);
            }
            // A row whose key maps to a cached RowMap already in the row list is not returned
            // again; its position is recorded for that list index and continue jumps to the while
            // condition. If cursor row 2 matches list index 0, cursorMap[0] becomes 2 and the loop
            // moves to row 3.
            if (rowList != null && rowCache.containsKey(rowKey) &&
                    (row = rowCache.get(rowKey)) instanceof RowMap) {
              int i = rowList.indexOf(row);
              if (i > -1) {
                cursorMap[i] = position;
                continue;
              }
            }
            // On return the cursor stays on this row and currentRow holds only its keys; load()
            // then reads the rest.
            return true;
          } while (rs.next());
        }
        // Reached when the result set has no further rows; the cursor and statement are released.
        EOF = true;
        close();
        return false;
      } catch (SQLException x) {
        // SQL errors are logged and rethrown as IllegalStateException, since hasMore declares no
        // checked exceptions.
        Logger.logToCurrent(9, "Database cursor failed ", x, this,
                jdbcRowStoreClass == null ? jdbcRowStoreClass = classForName("redtop.dom.JDBCRowStore") : jdbcRowStoreClass);
        throw new IllegalStateException(this + " database cursor failed ");
      }
    }

    public synchronized int size() {
      if (size == null) {
        try {
          // Runs the count query once; the statement opened for it is closed and cleared so the
          // data query later gets its own.
          ResultSet rss = getCountResultSet(key);
          if (rss.next()) {
            size = new Integer(rss.getInt(1));
          } else {
            size = new Integer(0);
          }
          rss.close();
          if (statement != null) {
            statement.close();
            statement = null;
          }
        } catch (SQLException e) {
          Logger.logToCurrent(8, "Database cursor failed ", e, this,
                  jdbcRowStoreClass == null ? jdbcRowStoreClass = classForName("redtop.dom.JDBCRowStore") : jdbcRowStoreClass);
          throw new IllegalStateException(this + " database cursor failed ");
        }
      }
      return size.intValue();
    }

    public synchronized RowMap load(int i) {
      // Precondition: hasMore has seen the row for index i and recorded its position; an
      // unrecorded index reads as 0 and is rejected.
      int rsIndex = cursorMap[i];
      if (rsIndex <= 0)
        throw new IllegalStateException(this + " found no cursor row for " + rowList + "/" + i);

      try {
        // Absolute positioning needs a scrollable cursor, which getResultSet requests on the
        // Connection path.
        rs.absolute(rsIndex);
        RowMap val;
        // When the requested row is the one hasMore stopped on, currentRow already has its keys;
        // otherwise the current row is set aside, a fresh RowMap gets the earlier row's keys and
        // is read, and the saved row is put back so the hasMore and load() state is unchanged.
        if (rsIndex == position) {
          val = readResult();
        } else {
          RowMap saved = currentRow;
          currentRow = new RowMap(key, this);
          readKeys();
          val = readResult();
          currentRow = saved;
        }
        // Moves the cursor back to the last row hasMore reached so the next rs.next() continues
        // after it; with position 5 and cursorMap[1] equal to 2, load(1) reads row 2 and returns
        // to row 5.
        rs.absolute(position);
        return val;
      } catch (SQLException x) {
        Logger.logToCurrent(7, "Failed to load row " + rsIndex, x, this,
                jdbcRowStoreClass == null ? jdbcRowStoreClass = classForName("redtop.dom.JDBCRowStore") : jdbcRowStoreClass);
        throw new IllegalStateException(this + " failed to load row " + rsIndex);
      }

    }

    private RowMap readResult() {
      // cache this row
      Map rowKey = currentRow.getKey();
      Object row;
      // If the cache already holds a RowMap for this key, that object is returned instead, so no
      // columns are read and callers get the shared instance.
      if (rowCache.containsKey(rowKey) &&
              (row = rowCache.get(rowKey)) instanceof RowMap) {
        currentRow = (RowMap) row;
      } else {
        // Fills every non-key column that has a database name; key columns were already set by
        // hasMore or readKeys.
        for (Object o : dsi.getRealColumnNames()) {
          String col = (String) o;
          String tableColumn = dsi.getDBColumnName(col);
          if (tableColumn == null || tableColumn.trim().length() == 0) {
            continue;
          }
          int index = dsi.getColumnIndex(col);
          if (dsi.isKeyColumn(index)) {
            continue;
          }
          DataSourceInfo.ColumnInfo colInf = dsi.getColumn(index);

          try {
            currentRow.set(index, getValueByMapping(rs, tableColumn, colInf.getType()));
          } catch (Exception x) {
            // A column that fails to convert is logged with an abort prompt; if abort is chosen
            // loading stops with an exception, otherwise that column is left unset and the loop
            // goes on.
            if (Logger.logToCurrent(9, dsi + ": Could not construct value for column " + colInf +
                    ".  Abort loading from this result set?", x, this, this.getClass())) {
              throw new IllegalStateException(dsi + ": Could not construct value for column " + colInf);
            }
          }
        }
      }
      // Marks the row as loaded from the database, whether it came from the cache or the cursor.
      currentRow.setPersistent(true);
      return currentRow;
    }

    /**
     * Reads the key values at the cursor's current row, without the name checks hasMore performs.
     */
    private void readKeys() throws SQLException {
      for (Object o : keyColumns) {
        String col = (String) o;
        int index = dsi.getColumnIndex(col);
        currentRow.set(index, getValueByMapping(rs, dsi.getDBColumnName(col), dsi.getColumn(index).getType()));
      }
    }

    /**
     * Completes the row hasMore stopped on and records its cursor position at the index equal to
     * the row list's current count, or 0 without a list; hasMore must have returned true first so
     * cursorMap exists.
     */
    public synchronized RowMap load() {
      RowMap val = readResult();
      int cmr = rowList == null ? 0 : rowList.getRowCount();
      cursorMap[cmr] = position;
      return val;
    }


    protected ResultSet getResultSet(String sql) {
      try {
        if (dbAccess instanceof Connection) {
          // Scroll-insensitive, read-only cursor so load(int) can jump back with absolute.
          statement = ((Connection) dbAccess).createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
          return statement.executeQuery(sql);
        } else if (dbAccess instanceof DbAccess) {
          // The statement is kept in the field on both paths so size and close can release it.
          statement = (Statement) ((DbAccess) dbAccess).executeRetrieval(sql, null, "Statement");
          return statement.getResultSet();
        }
        // Any other access object is rejected.
        throw new IllegalStateException(" Unsupported data access " + dbAccess);
      } catch (SQLException e) {
        // The SQLException is replaced by an unchecked exception carrying the SQL text.
        throw new IllegalStateException(sql + " failed to open database cursor ");
      }
    }

    protected ResultSet getDataResultSet(QueryKey key) throws SQLException {
      // Logs the select at level 4 before opening it.
      String sql = getSelectStatement(key);

      Logger.logToCurrent(4, sql, null, key,
              jdbcRowStoreClass == null ? jdbcRowStoreClass = classForName("redtop.dom.JDBCRowStore") : jdbcRowStoreClass);
      return getResultSet(sql);
    }


    protected ResultSet getCountResultSet(QueryKey key) throws SQLException {
      // Uses the loader's own key, logs the count SQL at level 4, and opens it through
      // getResultSet, which also sets statement.
      String sql = getCountStatement(this.key);

      Logger.logToCurrent(4, sql, null, this.key,
              jdbcRowStoreClass == null ? jdbcRowStoreClass = classForName("redtop.dom.JDBCRowStore") : jdbcRowStoreClass);
      return getResultSet(sql);
    }


    protected void close() {
      try {
        // Each resource is cleared after closing, so calling close again does nothing.
        if (rs != null) {
          rs.close();
          rs = null;
        }
        if (statement != null) {
          statement.close();
          statement = null;
        }
      } catch (SQLException e) {
        // ignore this, but log it.
        Logger.logToCurrent(7, "Failed to close database cursor " + rs, e, this,
                jdbcRowStoreClass == null ? jdbcRowStoreClass = classForName("redtop.dom.JDBCRowStore") : jdbcRowStoreClass);
      }
    }

  } //End of JDBCRowLoader

  // runs an insert, update or delete on its own statement, closed after it
  private static int executeUpdate(Connection connection, String sql) throws SQLException {
    // The finally block closes the statement even when the update throws; the SQLException still
    // reaches the caller's catch.
    Statement st = connection.createStatement();
    try {
      return st.executeUpdate(sql);
    } finally {
      st.close();
    }
  }

  /**
   * Lookahead iterator: hasNext advances to the next order entry whose column has a database name
   * and caches that name, and next returns the cached name, so each next must follow exactly one
   * hasNext call.
   */
  static class OrderByColumnIterator implements Iterator{
    private int index;
    /**
     * Bit mask indexed by position in the order list; a set bit sorts that entry descending.
     */
    private final int descending;
    private final DataSourceInfo dsi;
    private final List order;
    private int lastIndex;
    private String dbColumnName;

    OrderByColumnIterator(List order,DataSourceInfo dsi, int descending ) {
      this.order= order;
      this.dsi=dsi;
      this.descending= descending;
      index=-1;
      // index starts before the first entry and lastIndex is the last valid one, so an empty list
      // gives -1 and hasNext is false at once.
      lastIndex= order.size()-1;
    }

    public boolean hasNext() {
      while(index< lastIndex ){
        index++; 
        String attrName= ((DataSourceInfo.ColumnInfo) order.get(index)).getName();
        dbColumnName= dsi.getDBColumnName(attrName);
        // Entries whose attribute has no database column are skipped inside hasNext, without a
        // next call.
        if(dbColumnName==null || dbColumnName.trim().length()==0) continue;
        else return true;
      }
      return false;
    }

    public Object next() throws NoSuchElementException{
      // With a mask of 5, binary 101, the entries at indexes 0 and 2 get DESC appended and the
      // entry at index 1 is written as just its column name.
      if(dbColumnName!=null)		return ((descending & (1<<index))==0 ? dbColumnName :dbColumnName+" DESC");
      else throw new NoSuchElementException();
    }

    public void remove() throws UnsupportedOperationException{
      // Removal is not supported.
      throw new UnsupportedOperationException();
    }
  }//~ class OrderByColumnIterator

}
