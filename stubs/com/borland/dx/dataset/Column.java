// Stand-in for DataExpress's com.borland.dx.dataset.Column, written from this project's call sites; not the original.
package com.borland.dx.dataset;

import java.awt.Color;

/**
 * A column of a StorageDataSet: its name, the name and table it has on the
 * server, its types, and how the grids show and edit it (colours, pick list).
 * Data types are java.sql.Types codes of the form the dataset holds values in
 * (e.g. VARCHAR for ROWID and CLOB, NUMERIC for NUMBER); 0 = not set yet,
 * so a column added before the query runs takes the query's types.
 */
public class Column {
  String columnName;
  String serverColumnName;
  String tableName;
  int dataType = 0;
  int sqlType = 0;
  int precision = -1;
  boolean rowId;
  boolean persistent;
  PickListDescriptor pickList;
  Color background;
  Color foreground;

  public Column() {
  }

  public String getColumnName() {
    return columnName;
  }

  public void setColumnName(String columnName) {
    this.columnName = columnName;
  }

  /** The column's name in the server's table; its own name when none was given. */
  public String getServerColumnName() {
    return serverColumnName != null ? serverColumnName : columnName;
  }

  public void setServerColumnName(String serverColumnName) {
    this.serverColumnName = serverColumnName;
  }

  public String getTableName() {
    return tableName;
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  public int getDataType() {
    return dataType;
  }

  public void setDataType(int dataType) {
    this.dataType = dataType;
  }

  public int getSqlType() {
    return sqlType;
  }

  public void setSqlType(int sqlType) {
    this.sqlType = sqlType;
  }

  public int getPrecision() {
    return precision;
  }

  public void setPrecision(int precision) {
    this.precision = precision;
  }

  public PickListDescriptor getPickList() {
    return pickList;
  }

  public void setPickList(PickListDescriptor pickList) {
    this.pickList = pickList;
  }

  public Color getBackground() {
    return background;
  }

  public void setBackground(Color background) {
    this.background = background;
  }

  public Color getForeground() {
    return foreground;
  }

  public void setForeground(Color foreground) {
    this.foreground = foreground;
  }

  /** Fills what this column leaves unset from another column of the same name. */
  void takeUnset(Column c) {
    if (serverColumnName == null) serverColumnName = c.serverColumnName;
    if (tableName == null) tableName = c.tableName;
    if (dataType == 0) dataType = c.dataType;
    if (sqlType == 0) sqlType = c.sqlType;
    if (precision < 0) precision = c.precision;
    if (pickList == null) pickList = c.pickList;
    if (background == null) background = c.background;
    if (foreground == null) foreground = c.foreground;
    rowId = rowId || c.rowId;
  }
}
