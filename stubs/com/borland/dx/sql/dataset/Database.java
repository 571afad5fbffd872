// Stand-in for DataExpress's com.borland.dx.sql.dataset.Database, written from this project's call sites; not the original.
package com.borland.dx.sql.dataset;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/** A JDBC connection (through DriverManager) that query data sets read and save through. */
public class Database {
  Connection connection;

  public Database() {
  }

  /** Connects as the descriptor says, closing an earlier connection. */
  public void setConnection(ConnectionDescriptor cd) throws SQLException {
    closeConnection();
    connection = DriverManager.getConnection(cd.url, cd.userName, cd.password);
  }

  public void closeConnection() throws SQLException {
    if (connection == null) return;
    Connection c = connection;
    connection = null;
    c.close();
  }

  Connection getJdbcConnection() throws SQLException {
    if (connection == null) throw new SQLException("Database is not connected");
    return connection;
  }
}
