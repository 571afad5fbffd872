// Part of the stand-in for the Oracle database server (orastandin JDBC driver over H2): a session answered as
// oracle.jdbc.OracleConnection; written from this project's call sites; not Oracle's code.
package orastandin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import oracle.jdbc.OracleConnection;

/**
 * Hands an H2 connection on as an OracleConnection: statements come back as OracleStatement /
 * OraclePreparedStatement / OracleCallableStatement with their SQL turned into H2's (OracleSql);
 * calls are answered by StandInCall. Oracle-only members are refused.
 */
class StandInConnection implements InvocationHandler {
    private final Connection h2;

    private StandInConnection(Connection h2) {
        this.h2 = h2;
    }

    static Connection wrap(Connection h2) {
        return (Connection) Proxy.newProxyInstance(StandInConnection.class.getClassLoader(),
                new Class[] { OracleConnection.class }, new StandInConnection(h2));
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        Class[] params = method.getParameterTypes();
        if (method.getDeclaringClass() == Object.class)
            return objectMethod(proxy, method, args, h2);
        if (name.equals("createStatement"))
            return StandInStatement.wrap(proxy, (java.sql.Statement) call(method, args), null);
        if (name.equals("prepareStatement") && params[0] == String.class) {
            String sql = OracleSql.translate((String) args[0]);
            String keyed = OracleSql.withRowKey(sql);
            if (keyed != null) {
                args[0] = keyed;
                try {
                    return StandInStatement.wrap(proxy, (java.sql.Statement) call(method, args), keyed);
                } catch (SQLException e) {
                    // not a single table (no row key to read): an ordinary query
                }
            }
            args[0] = sql;
            return StandInStatement.wrap(proxy, (java.sql.Statement) call(method, args), null);
        }
        if (name.equals("prepareCall") && params[0] == String.class) {
            int type = args.length > 1 ? ((Integer) args[1]).intValue() : ResultSet.TYPE_FORWARD_ONLY;
            return StandInCall.wrap(proxy, h2, (String) args[0], type);
        }
        // This answers the H2 text, with ROWID and user commands rewritten, not the Oracle SQL
        // that the Oracle driver's nativeSQL returns.
        if (name.equals("nativeSQL"))
            return OracleSql.translate((String) args[0]);
        if (name.equals("unwrap") || name.equals("isWrapperFor"))
            return unwrap(proxy, h2, name, (Class) args[0]);
        // Members declared only by OracleConnection are refused here, while the Oracle driver
        // implements them.
        if (!method.getDeclaringClass().isInstance(h2))
            throw unsupported(method);
        return call(method, args);
    }

    private Object call(Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(h2, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    static Object objectMethod(Object proxy, Method method, Object[] args, Object target) {
        String name = method.getName();
        if (name.equals("equals"))
            return Boolean.valueOf(proxy == args[0]);
        if (name.equals("hashCode"))
            return Integer.valueOf(System.identityHashCode(proxy));
        return "orastandin:" + target;
    }

    static Object unwrap(Object proxy, Object target, String name, Class iface) throws SQLException {
        boolean own = iface.isInstance(proxy);
        if (name.equals("isWrapperFor"))
            return Boolean.valueOf(own || iface.isInstance(target));
        if (own)
            return proxy;
        if (iface.isInstance(target))
            return target;
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    /** an Oracle-only member: refused with the exception its signature allows */
    static Throwable unsupported(Method method) {
        String msg = method.getDeclaringClass().getName() + "." + method.getName()
                + " is not available on the Oracle stand-in (H2)";
        Class[] thrown = method.getExceptionTypes();
        for (int i = 0; i < thrown.length; i++)
            if (thrown[i].isAssignableFrom(SQLFeatureNotSupportedException.class))
                return new SQLFeatureNotSupportedException(msg);
        return new UnsupportedOperationException(msg);
    }
}
