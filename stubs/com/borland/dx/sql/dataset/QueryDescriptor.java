// Stand-in for DataExpress's com.borland.dx.sql.dataset.QueryDescriptor, written from this project's call sites; not the original.
package com.borland.dx.sql.dataset;

/**
 * The query of a QueryDataSet: the database, the SQL, values for its '?'
 * parameters (none here), whether opening the data set runs it, and the load
 * option (0 all rows at once, 2 as needed; this stand-in fetches all rows in either case).
 */
public class QueryDescriptor {
  Database database;
  String query;
  Object[] parameters;
  boolean executeOnOpen;

  public QueryDescriptor(Database database, String query, Object[] parameters, boolean executeOnOpen, int loadOption) {
    this.database = database;
    this.query = query;
    this.parameters = parameters;
    this.executeOnOpen = executeOnOpen;
  }
}
