/*
 * Oracle JDBC access that runs a query string and returns either a new statement or a result set
 * from one shared statement, chosen by flags in the options string.
 */
package redtop.dom;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleStatement;

import redtop.util.Util;

class OracleJDBCAccess extends JDBCAccess {
    protected OracleStatement reusableStmt;
    public OracleJDBCAccess () throws SQLException {
        // Refuses any connection that is not an OracleConnection.
        if (!(dbc instanceof OracleConnection))
            throw new IllegalStateException(dbc+" is not OracleConnection ");
    }
    public synchronized Object executeRetrieval (String sql,
                                                 String dbName,
                                                 String options) throws SQLException {
        Map m=new HashMap();
        Util.parseParams
            (options,' ','\\','"','=',"1",m);
        // The shared statement is created on first use and reused, which is why the method is
        // synchronized.
        if (reusableStmt==null)
            reusableStmt=(OracleStatement)dbc.createStatement();
        // A Statement flag runs the query on a new statement and returns that statement, while a
        // ResultSet flag returns results from the shared one.
        if (m.get("Statement")!=null) {
            OracleStatement s=(OracleStatement)dbc.createStatement();
            s.executeQuery(sql);
            return s;
        } else {
            if (m.get("ResultSet")!=null)
                return reusableStmt.executeQuery(sql);
        }
        throw new UnsupportedOperationException(" Unsupported option "+options);
    }
}
