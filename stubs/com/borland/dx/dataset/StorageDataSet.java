// Stand-in for DataExpress's com.borland.dx.dataset.StorageDataSet, written from this project's call sites; not the original.
package com.borland.dx.dataset;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Holds the columns and rows of a data set in memory, with the cursor and the
 * edit of the current row.  Each row keeps its values as loaded (none for an
 * inserted row); rows deleted since the last save are kept to be resolved.
 * Subclasses fill the rows (provide) and write the changes back (resolveChanges);
 * a StorageDataSet of its own has nothing behind it, so saving just accepts the changes.
 * Columns added with addColumn/setColumns stay when the data set is re-filled;
 * those a query brought are replaced by the next query's.
 */
public class StorageDataSet extends DataSet {

  // setMetaDataUpdate bits: what a query sets on the columns it brings
  static final int META_TABLENAME = 0x01;
  static final int META_ROWID = 0x02;
  static final int META_PRECISION = 0x04;

  Vector columns = new Vector();
  Vector rows = new Vector();
  Vector deleted = new Vector();
  int current = 0;
  Object[] editSaved;
  boolean editNew;
  boolean open;
  int metaDataUpdate = 0x1F;

  static class Row {
    Object[] values;
    Object[] original;

    Row(Object[] values, Object[] original) {
      this.values = values;
      this.original = original;
    }
  }

  public StorageDataSet() {
  }

  // ---- columns

  public int getColumnCount() {
    return columns.size();
  }

  public Column getColumn(int ordinal) {
    return (Column) columns.get(ordinal);
  }

  public Column getColumn(String columnName) {
    int i = findColumn(columnName);
    if (i < 0) throw new IllegalArgumentException("Column not found: " + columnName);
    return getColumn(i);
  }

  public String getColumnName(int ordinal) {
    return getColumn(ordinal).getColumnName();
  }

  /** Ordinal of the column of this name (exact, else ignoring case), -1 if none. */
  public int findColumn(String columnName) {
    return find(columns, columnName);
  }

  static int find(Vector cols, String name) {
    if (name == null) return -1;
    for (int i = 0; i < cols.size(); i++)
      if (name.equals(((Column) cols.get(i)).getColumnName())) return i;
    for (int i = 0; i < cols.size(); i++)
      if (name.equalsIgnoreCase(((Column) cols.get(i)).getColumnName())) return i;
    return -1;
  }

  public Class getColumnClass(int ordinal) {
    switch (getColumn(ordinal).getDataType()) {
      case Types.NUMERIC: return BigDecimal.class;
      case Types.INTEGER: return Integer.class;
      case Types.BIGINT: return Long.class;
      case Types.DOUBLE: return Double.class;
      case Types.BOOLEAN: return Boolean.class;
      default: return Object.class;
    }
  }

  public void addColumn(Column column) {
    if (find(columns, column.getColumnName()) >= 0)
      throw new IllegalArgumentException("Duplicate column: " + column.getColumnName());
    post();
    column.persistent = true;
    columns.add(column);
    resizeRows(-1);
    fireTableStructureChanged();
    fireDataSetEvent("row");
  }

  public void dropColumn(Column column) {
    int i = columns.indexOf(column);
    if (i < 0) throw new IllegalArgumentException("Column not in the data set: " + column.getColumnName());
    post();
    columns.remove(i);
    resizeRows(i);
    fireTableStructureChanged();
    fireDataSetEvent("row");
  }

  /**
   * Declares columns: one named like a column already there takes its place
   * (and what it leaves unset), the others are added.
   */
  public void setColumns(Column[] cols) {
    post();
    for (int k = 0; k < cols.length; k++) {
      Column c = cols[k];
      c.persistent = true;
      int i = find(columns, c.getColumnName());
      if (i >= 0) {
        c.takeUnset((Column) columns.get(i));
        columns.set(i, c);
      } else {
        columns.add(c);
        resizeRows(-1);
      }
    }
    fireTableStructureChanged();
    fireDataSetEvent("row");
  }

  /** Marks the column by which saved rows are found again on the server. */
  public void setRowId(String columnName, boolean rowId) {
    getColumn(columnName).rowId = rowId;
  }

  /** Which metadata a query sets on the columns it brings (0 = none; by default all). */
  public void setMetaDataUpdate(int metaDataUpdate) {
    this.metaDataUpdate = metaDataUpdate;
  }

  // drop column 'gone' (or add one at the end when -1) in every row
  void resizeRows(int gone) {
    Vector all = new Vector(rows);
    all.addAll(deleted);
    for (int r = 0; r < all.size(); r++) {
      Row row = (Row) all.get(r);
      row.values = resize(row.values, gone);
      if (row.original != null) row.original = resize(row.original, gone);
    }
    if (editSaved != null) editSaved = resize(editSaved, gone);
  }

  static Object[] resize(Object[] v, int gone) {
    Object[] n = new Object[gone < 0 ? v.length + 1 : v.length - 1];
    if (gone < 0) System.arraycopy(v, 0, n, 0, v.length);
    else {
      System.arraycopy(v, 0, n, 0, gone);
      System.arraycopy(v, gone + 1, n, gone, v.length - gone - 1);
    }
    return n;
  }

  // ---- rows and cursor

  public StorageDataSet getStorageDataSet() {
    return this;
  }

  public int getRowCount() {
    return rows.size();
  }

  public Object getValueAt(int row, int column) {
    return ((Row) rows.get(row)).values[column];
  }

  /** A row-id column and the ROWID pseudo-column are not edited. */
  public boolean isCellEditable(int row, int column) {
    return !pseudo(getColumn(column));
  }

  static boolean pseudo(Column c) {
    return c.rowId || "ROWID".equalsIgnoreCase(c.getServerColumnName());
  }

  public void setValueAt(Object value, int row, int column) {
    goToRow(row);
    Row r = (Row) rows.get(current);
    Object v = coerce(value, getColumn(column).getDataType());
    if (editSaved == null) editSaved = r.values.clone();
    r.values[column] = v;
    fireTableCellUpdated(current, column);
  }

  // a value typed into a cell, as the column holds it
  static Object coerce(Object v, int type) {
    if (!(v instanceof String)) return v;
    String s = ((String) v).trim();
    switch (type) {
      case Types.NUMERIC: return s.length() == 0 ? null : new BigDecimal(s);
      case Types.INTEGER: return s.length() == 0 ? null : Integer.valueOf(s);
      case Types.BIGINT: return s.length() == 0 ? null : Long.valueOf(s);
      case Types.DOUBLE: return s.length() == 0 ? null : Double.valueOf(s);
      case Types.BOOLEAN: return s.length() == 0 ? null : Boolean.valueOf(s);
      case Types.TIME: return s.length() == 0 ? null : Time.valueOf(s);
      case Types.TIMESTAMP:
        if (s.length() == 0) return null;
        if (s.length() <= 10) return new Timestamp(java.sql.Date.valueOf(s).getTime());
        return Timestamp.valueOf(s);
      default: return v;
    }
  }

  public int getRow() {
    return current;
  }

  public void goToRow(int row) {
    if (row < 0 || row >= rows.size()) throw new IndexOutOfBoundsException("No row " + row);
    if (row == current) return;
    post();
    current = row;
    fireDataSetEvent("row");
  }

  public void first() {
    if (rows.size() > 0) goToRow(0);
  }

  public void last() {
    if (rows.size() > 0) goToRow(rows.size() - 1);
  }

  public void post() {
    fireDataSetEvent("post");
    editSaved = null;
    editNew = false;
  }

  public void cancel() {
    fireDataSetEvent("cancel");
    if (editNew) {
      rows.remove(current);
      int gone = current;
      if (current >= rows.size() && current > 0) current--;
      editSaved = null;
      editNew = false;
      fireTableRowsDeleted(gone, gone);
    } else if (editSaved != null) {
      ((Row) rows.get(current)).values = editSaved;
      editSaved = null;
      fireTableRowsUpdated(current, current);
    }
    fireDataSetEvent("row");
  }

  public void insertRow(boolean before) {
    post();
    int at = rows.isEmpty() ? 0 : (before ? current : current + 1);
    Object[] v = new Object[columns.size()];
    rows.add(at, new Row(v, null));
    current = at;
    editSaved = v.clone();
    editNew = true;
    fireTableRowsInserted(at, at);
    fireDataSetEvent("row");
  }

  public void deleteRow() {
    if (rows.isEmpty()) return;
    fireDataSetEvent("cancel");
    Row r = (Row) rows.remove(current);
    if (r.original != null) deleted.add(r);
    int gone = current;
    if (current >= rows.size() && current > 0) current--;
    editSaved = null;
    editNew = false;
    fireTableRowsDeleted(gone, gone);
    fireDataSetEvent("row");
  }

  public void dittoRow(boolean dittoAll) {
    if (current <= 0 || current >= rows.size()) return;
    fireDataSetEvent("post");
    Row r = (Row) rows.get(current);
    Object[] prev = ((Row) rows.get(current - 1)).values;
    if (editSaved == null) editSaved = r.values.clone();
    for (int i = 0; i < r.values.length; i++)
      if (!pseudo(getColumn(i)) && (dittoAll || r.values[i] == null)) r.values[i] = prev[i];
    fireTableRowsUpdated(current, current);
  }

  /** Orders the rows by a column (as the grid's column headers ask); the current row stays current. */
  public void sortRows(final int column, final boolean descending) {
    post();
    Object cur = rows.isEmpty() ? null : rows.get(current);
    Collections.sort(rows, new Comparator() {
      public int compare(Object a, Object b) {
        Object x = ((Row) a).values[column], y = ((Row) b).values[column];
        int c;
        if (x == null || y == null) c = x == null ? (y == null ? 0 : -1) : 1;
        else if (x instanceof Comparable && x.getClass() == y.getClass()) c = ((Comparable) x).compareTo(y);
        else c = x.toString().compareTo(y.toString());
        return descending ? -c : c;
      }
    });
    if (cur != null) current = rows.indexOf(cur);
    fireTableDataChanged();
    fireDataSetEvent("row");
  }

  // ---- opening, refreshing, saving

  public void open() {
    if (open) return;
    open = true;
    try {
      provide(false);
    } catch (RuntimeException e) {
      open = false;
      throw e;
    }
  }

  public void close() {
    if (!open) return;
    cancel();
    open = false;
  }

  public void refresh() {
    if (!open) {
      open();
      return;
    }
    cancel();
    provide(true);
  }

  public void saveChanges() {
    post();
    resolveChanges();
    for (int i = 0; i < rows.size(); i++) {
      Row r = (Row) rows.get(i);
      r.original = r.values.clone();
    }
    deleted.clear();
    fireTableDataChanged();
    fireDataSetEvent("row");
  }

  /** Fills the rows; keepColumns when re-filling an open data set. Nothing to fill here. */
  protected void provide(boolean keepColumns) {
    fireTableDataChanged();
    fireDataSetEvent("row");
  }

  /** Writes the changes back. Nothing is behind a StorageDataSet of its own. */
  protected void resolveChanges() {
  }

  /** Empties the data set: no rows, and only the columns that were added or declared. */
  protected void empty() {
    Vector kept = new Vector();
    for (int i = 0; i < columns.size(); i++)
      if (((Column) columns.get(i)).persistent) kept.add(columns.get(i));
    columns = kept;
    rows = new Vector();
    deleted.clear();
    current = 0;
    editSaved = null;
    editNew = false;
    fireTableStructureChanged();
    fireDataSetEvent("row");
  }

  /**
   * Loads the rows of a query result.  Its columns are matched by name with
   * the data set's (with keepColumns the present ones, in their order, else the
   * declared ones, which then follow the query's order); new ones are added.
   * table is the table the query reads, null when it reads more than one.
   */
  protected void load(ResultSet rs, String table, boolean keepColumns) throws SQLException {
    ResultSetMetaData md = rs.getMetaData();
    int n = md.getColumnCount();
    Vector old = columns;
    Vector cols = keepColumns ? (Vector) old.clone() : new Vector();
    int[] to = new int[n];
    for (int i = 1; i <= n; i++) {
      String label = md.getColumnLabel(i);
      int k = find(old, label);
      Column c;
      if (k >= 0) c = (Column) old.get(k);
      else {
        c = new Column();
        c.setColumnName(label);
      }
      if (c.serverColumnName == null) {
        String name = md.getColumnName(i);
        c.serverColumnName = name != null && name.length() > 0 ? name : label;
      }
      if (c.sqlType == 0) c.sqlType = md.getColumnType(i);
      if ((metaDataUpdate & META_ROWID) != 0 && "ROWID".equalsIgnoreCase(c.getServerColumnName())) c.rowId = true;
      if (c.dataType == 0)
        c.dataType = "ROWID".equalsIgnoreCase(c.getServerColumnName()) ? Types.VARCHAR : storageType(c.sqlType);
      if ((metaDataUpdate & META_PRECISION) != 0 && c.precision < 0) c.precision = md.getPrecision(i);
      if ((metaDataUpdate & META_TABLENAME) != 0 && c.tableName == null) c.tableName = table;
      if (!cols.contains(c)) cols.add(c);
      to[i - 1] = cols.indexOf(c);
    }
    if (!keepColumns)
      for (int i = 0; i < old.size(); i++)
        if (!cols.contains(old.get(i))) cols.add(old.get(i));
    Vector loaded = new Vector();
    while (rs.next()) {
      Object[] v = new Object[cols.size()];
      for (int i = 0; i < n; i++) v[to[i]] = read(rs, i + 1, ((Column) cols.get(to[i])).dataType);
      loaded.add(new Row(v, v.clone()));
    }
    boolean structure = !cols.equals(old);
    columns = cols;
    rows = loaded;
    deleted.clear();
    editSaved = null;
    editNew = false;
    if (!keepColumns || current >= rows.size()) current = 0;
    if (structure) fireTableStructureChanged();
    else fireTableDataChanged();
    fireDataSetEvent("row");
  }

  // the java.sql.Types form a value of an SQL type is held in
  static int storageType(int sqlType) {
    switch (sqlType) {
      case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR:
      case Types.LONGNVARCHAR: case Types.CLOB: case Types.NCLOB: case Types.ROWID:
        return Types.VARCHAR;
      case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
        return Types.VARBINARY;
      case Types.NUMERIC: case Types.DECIMAL:
        return Types.NUMERIC;
      case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
        return Types.INTEGER;
      case Types.BIGINT:
        return Types.BIGINT;
      case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
        return Types.DOUBLE;
      case Types.DATE: case Types.TIMESTAMP:
        return Types.TIMESTAMP;
      case Types.TIME:
        return Types.TIME;
      case Types.BIT: case Types.BOOLEAN:
        return Types.BOOLEAN;
      default:
        return Types.OTHER;
    }
  }

  static Object read(ResultSet rs, int i, int type) throws SQLException {
    Object v;
    switch (type) {
      case Types.VARCHAR: return rs.getString(i);
      case Types.VARBINARY: return rs.getBytes(i);
      case Types.NUMERIC: return rs.getBigDecimal(i);
      case Types.INTEGER: v = Integer.valueOf(rs.getInt(i)); break;
      case Types.BIGINT: v = Long.valueOf(rs.getLong(i)); break;
      case Types.DOUBLE: v = Double.valueOf(rs.getDouble(i)); break;
      case Types.BOOLEAN: v = Boolean.valueOf(rs.getBoolean(i)); break;
      case Types.TIMESTAMP: return rs.getTimestamp(i);
      case Types.TIME: return rs.getTime(i);
      default:
        v = rs.getObject(i);
        if (v instanceof RowId) v = rs.getString(i);
        return v;
    }
    return rs.wasNull() ? null : v;
  }

  /**
   * Writes the changes (deleted, inserted and changed rows) to table over conn
   * in one transaction.  A saved row is found again by its row-id columns, or,
   * when it has none (or they are empty), by all its comparable column values
   * as loaded; each statement must touch exactly one row.
   */
  protected void resolve(Connection conn, String table) throws SQLException {
    boolean changes = !deleted.isEmpty();
    for (int i = 0; i < rows.size() && !changes; i++) {
      Row r = (Row) rows.get(i);
      changes = r.original == null || !Arrays.equals(r.values, r.original);
    }
    if (!changes) return;
    if (table == null) throw new SQLException("Changes cannot be saved: the query does not read a single table");
    boolean autoCommit = conn.getAutoCommit();
    conn.setAutoCommit(false);
    try {
      for (int i = 0; i < deleted.size(); i++) {
        Row r = (Row) deleted.get(i);
        Vector params = new Vector();
        String sql = "DELETE FROM " + table + " WHERE " + where(r.original, params);
        execute(conn, sql, params, true);
      }
      for (int i = 0; i < rows.size(); i++) {
        Row r = (Row) rows.get(i);
        Vector params = new Vector();
        StringBuffer sql = new StringBuffer();
        if (r.original == null) {
          Vector cols = new Vector();
          for (int c = 0; c < columns.size(); c++)
            if (!pseudo(getColumn(c)) && r.values[c] != null) cols.add(Integer.valueOf(c));
          if (cols.isEmpty())
            for (int c = 0; c < columns.size(); c++)
              if (!pseudo(getColumn(c))) cols.add(Integer.valueOf(c));
          sql.append("INSERT INTO ").append(table).append(" (");
          for (int k = 0; k < cols.size(); k++) {
            int c = ((Integer) cols.get(k)).intValue();
            sql.append(k > 0 ? ", " : "").append(sqlName(getColumn(c)));
            params.add(new Object[] {r.values[c], getColumn(c)});
          }
          sql.append(") VALUES (");
          for (int k = 0; k < cols.size(); k++) sql.append(k > 0 ? ", ?" : "?");
          sql.append(")");
          execute(conn, sql.toString(), params, false);
        } else {
          int set = 0;
          sql.append("UPDATE ").append(table).append(" SET ");
          for (int c = 0; c < columns.size(); c++) {
            if (pseudo(getColumn(c)) || same(r.values[c], r.original[c])) continue;
            sql.append(set++ > 0 ? ", " : "").append(sqlName(getColumn(c))).append(" = ?");
            params.add(new Object[] {r.values[c], getColumn(c)});
          }
          if (set == 0) continue;
          sql.append(" WHERE ").append(where(r.original, params));
          execute(conn, sql.toString(), params, true);
        }
      }
      conn.commit();
    } catch (SQLException e) {
      conn.rollback();
      throw e;
    } catch (RuntimeException e) {
      conn.rollback();
      throw e;
    } finally {
      conn.setAutoCommit(autoCommit);
    }
  }

  static boolean same(Object a, Object b) {
    if (a == null || b == null) return a == b;
    if (a instanceof byte[] && b instanceof byte[]) return Arrays.equals((byte[]) a, (byte[]) b);
    return a.equals(b);
  }

  // the condition finding a row again by its values as loaded
  String where(Object[] original, Vector params) throws SQLException {
    Vector key = new Vector();
    boolean byRowId = false;
    for (int c = 0; c < columns.size(); c++) {
      if (!getColumn(c).rowId) continue;
      if (original[c] == null) {
        byRowId = false;
        break;
      }
      byRowId = true;
      key.add(Integer.valueOf(c));
    }
    if (!byRowId) {
      key.clear();
      for (int c = 0; c < columns.size(); c++)
        if (comparable(getColumn(c))) key.add(Integer.valueOf(c));
    }
    if (key.isEmpty()) throw new SQLException("No column to find the row by");
    StringBuffer sql = new StringBuffer();
    for (int k = 0; k < key.size(); k++) {
      int c = ((Integer) key.get(k)).intValue();
      sql.append(k > 0 ? " AND " : "").append(sqlName(getColumn(c)));
      if (original[c] == null) sql.append(" IS NULL");
      else {
        sql.append(" = ?");
        params.add(new Object[] {original[c], getColumn(c)});
      }
    }
    return sql.toString();
  }

  static boolean comparable(Column c) {
    if (pseudo(c)) return false;
    switch (c.sqlType) {
      case Types.CLOB: case Types.NCLOB: case Types.LONGVARCHAR: case Types.LONGNVARCHAR:
        return false;
    }
    return c.dataType != Types.VARBINARY && c.dataType != Types.OTHER;
  }

  static String sqlName(Column c) {
    String n = c.getServerColumnName();
    if (n.matches("[A-Z][A-Z0-9_$#]*")) return n;
    return "\"" + n.replace("\"", "\"\"") + "\"";
  }

  static void execute(Connection conn, String sql, Vector params, boolean oneRow) throws SQLException {
    PreparedStatement ps = conn.prepareStatement(sql);
    try {
      for (int i = 0; i < params.size(); i++) {
        Object[] p = (Object[]) params.get(i);
        Column c = (Column) p[1];
        if (p[0] == null) ps.setNull(i + 1, c.sqlType != 0 && c.sqlType != Types.OTHER ? c.sqlType : Types.VARCHAR);
        else if (p[0] instanceof byte[]) ps.setBytes(i + 1, (byte[]) p[0]);
        else ps.setObject(i + 1, p[0]);
      }
      int n = ps.executeUpdate();
      if (oneRow && n != 1)
        throw new SQLException((n == 0 ? "Row not found" : n + " rows found") + " for: " + sql);
    } finally {
      ps.close();
    }
  }
}
