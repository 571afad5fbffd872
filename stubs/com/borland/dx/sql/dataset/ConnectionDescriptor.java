// Stand-in for DataExpress's com.borland.dx.sql.dataset.ConnectionDescriptor, written from this project's call sites; not the original.
package com.borland.dx.sql.dataset;

/** Where and as whom a Database connects: JDBC URL, user name, password. */
public class ConnectionDescriptor {
  String url;
  String userName;
  String password;

  public ConnectionDescriptor(String url, String userName, String password) {
    this.url = url;
    this.userName = userName;
    this.password = password;
  }
}
