// Part of the stand-in for the Oracle database server (orastandin JDBC driver over H2): statements answered as
// oracle.jdbc.OracleStatement / OraclePreparedStatement; written from this project's call sites; not Oracle's code.
package orastandin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleStatement;

import org.h2.tools.SimpleResultSet;

/**
 * Hands an H2 statement on: SQL text goes through OracleSql; executeQuery also runs a statement that is no
 * query (as the Oracle driver does: an UPDATE through executeQuery), answering an empty result; a query FOR
 * UPDATE is run with the row key as a hidden first column; result sets come back as OracleResultSet.
 */
class StandInStatement implements InvocationHandler {
    private final Object connection;
    private final Statement h2;
    private final boolean prepared;
    private boolean keyed;
    private Object self;

    private StandInStatement(Object connection, Statement h2, boolean keyed) {
        this.connection = connection;
        this.h2 = h2;
        this.prepared = h2 instanceof PreparedStatement;
        this.keyed = keyed;
    }

    /** keyedSql: the H2 text a PreparedStatement was prepared with when it reads the row key first */
    static Statement wrap(Object connection, Statement h2, String keyedSql) {
        StandInStatement handler = new StandInStatement(connection, h2, keyedSql != null);
        Class iface = handler.prepared ? OraclePreparedStatement.class : OracleStatement.class;
        handler.self = Proxy.newProxyInstance(StandInStatement.class.getClassLoader(), new Class[] { iface }, handler);
        return (Statement) handler.self;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        Class[] params = method.getParameterTypes();
        if (method.getDeclaringClass() == Object.class)
            return StandInConnection.objectMethod(proxy, method, args, h2);
        boolean sqlArg = params.length > 0 && params[0] == String.class;
        if (name.equals("executeQuery") && sqlArg)
            return query(OracleSql.translate((String) args[0]));
        if (name.equals("executeQuery") && params.length == 0) {
            if (((PreparedStatement) h2).execute())
                return StandInResultSet.wrap(h2.getResultSet(), (Statement) self, keyed);
            return empty();
        }
        if ((name.startsWith("execute") || name.equals("addBatch")) && sqlArg) {
            args[0] = OracleSql.translate((String) args[0]);
            keyed = false;
        }
        if (name.equals("getResultSet"))
            return StandInResultSet.wrap(h2.getResultSet(), (Statement) self, keyed);
        if (name.equals("getGeneratedKeys"))
            return StandInResultSet.wrap(h2.getGeneratedKeys(), (Statement) self, false);
        if (name.equals("getConnection"))
            return connection;
        if (name.equals("unwrap") || name.equals("isWrapperFor"))
            return StandInConnection.unwrap(proxy, h2, name, (Class) args[0]);
        if (!method.getDeclaringClass().isInstance(h2))
            throw StandInConnection.unsupported(method);
        try {
            Object result = method.invoke(h2, args);
            if (name.startsWith("execute") && sqlArg && OracleSql.isRunScript((String) args[0]))
                OracleStandInDriver.userSchemas(h2.getConnection());
            return result;
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private ResultSet query(String sql) throws SQLException {
        String keyedSql = OracleSql.withRowKey(sql);
        if (keyedSql != null) {
            try {
                keyed = true;
                return StandInResultSet.wrap(h2.executeQuery(keyedSql), (Statement) self, true);
            } catch (SQLException e) {
                // not a single table (no row key to read): run it as it is
            }
        }
        keyed = false;
        if (h2.execute(sql))
            return StandInResultSet.wrap(h2.getResultSet(), (Statement) self, false);
        return empty();
    }

    private ResultSet empty() {
        return StandInResultSet.wrap(new SimpleResultSet(), (Statement) self, false);
    }
}
