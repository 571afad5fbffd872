// Stand-in for DataExpress's com.borland.dx.sql.dataset.QueryDataSet, written from this project's call sites; not the original.
package com.borland.dx.sql.dataset;

import com.borland.dx.dataset.StorageDataSet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A data set holding the rows of an SQL query, run over the descriptor's
 * Database when the data set is opened (and again on refresh).
 * saveChanges writes the inserted, changed and deleted rows to the one table
 * the query reads (the first name after its FROM; a query over several tables
 * cannot be saved).
 */
public class QueryDataSet extends StorageDataSet {
  QueryDescriptor query;

  public QueryDataSet() {
  }

  /** Sets the query; an open data set is closed first. */
  public void setQuery(QueryDescriptor query) {
    close();
    this.query = query;
  }

  public void close() {
    super.close();
    empty();
  }

  protected void provide(boolean keepColumns) {
    if (query == null) throw new IllegalStateException("QueryDataSet has no query");
    if (!keepColumns && !query.executeOnOpen) return;
    try {
      Connection conn = query.database.getJdbcConnection();
      PreparedStatement ps = conn.prepareStatement(query.query);
      try {
        if (query.parameters != null)
          for (int i = 0; i < query.parameters.length; i++) ps.setObject(i + 1, query.parameters[i]);
        ResultSet rs = ps.executeQuery();
        try {
          load(rs, tableOf(query.query), keepColumns);
        } finally {
          rs.close();
        }
      } finally {
        ps.close();
      }
    } catch (SQLException e) {
      throw new IllegalStateException(e.getMessage() + " [" + query.query + "]", e);
    }
  }

  protected void resolveChanges() {
    try {
      resolve(query.database.getJdbcConnection(), tableOf(query.query));
    } catch (SQLException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  /**
   * The table a query reads: the name after its outermost FROM, when nothing
   * but an alias or a partition clause follows it; null otherwise.
   */
  static String tableOf(String sql) {
    int depth = 0;
    int from = -1;
    int end = sql.length();
    for (int i = 0; i < sql.length(); i++) {
      char ch = sql.charAt(i);
      if (ch == '\'' || ch == '"') {
        int j = sql.indexOf(ch, i + 1);
        i = j < 0 ? sql.length() : j;
      } else if (ch == '(') depth++;
      else if (ch == ')') depth--;
      else if (depth == 0 && Character.isLetter(ch) && (i == 0 || !isNamePart(sql.charAt(i - 1)))) {
        int j = i;
        while (j < sql.length() && isNamePart(sql.charAt(j))) j++;
        String word = sql.substring(i, j).toUpperCase();
        if (from < 0 && word.equals("FROM")) from = j;
        else if (from >= 0 && (word.equals("WHERE") || word.equals("GROUP") || word.equals("ORDER")
                 || word.equals("CONNECT") || word.equals("START") || word.equals("HAVING") || word.equals("UNION")
                 || word.equals("FOR") || word.equals("JOIN"))) {
          if (word.equals("JOIN") || word.equals("UNION")) return null;
          end = i;
          break;
        }
        i = j - 1;
      } else if (depth == 0 && from >= 0 && ch == ',') return null;
    }
    if (from < 0) return null;
    String rest = sql.substring(from, end).trim();
    if (rest.length() == 0 || rest.charAt(0) == '(') return null;
    int j = 0;
    while (j < rest.length() && (isNamePart(rest.charAt(j)) || rest.charAt(j) == '.' || rest.charAt(j) == '"')) j++;
    return rest.substring(0, j);
  }

  static boolean isNamePart(char ch) {
    return Character.isLetterOrDigit(ch) || ch == '_' || ch == '$' || ch == '#';
  }
}
