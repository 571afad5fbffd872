// Part of the stand-in for the Oracle database server (orastandin JDBC driver over H2): result set meta data
// as the Oracle server describes a result; written from this project's call sites; not Oracle's code.
package orastandin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.ResultSetMetaData;

/** H2's meta data with the row key column named ROWID and a hidden first column (queries FOR UPDATE) left out. */
class StandInMetaData implements InvocationHandler {
    private final ResultSetMetaData md;
    private final int hidden;

    private StandInMetaData(ResultSetMetaData md, int hidden) {
        this.md = md;
        this.hidden = hidden;
    }

    static ResultSetMetaData wrap(ResultSetMetaData md, int hidden) {
        return (ResultSetMetaData) Proxy.newProxyInstance(StandInMetaData.class.getClassLoader(),
                new Class[] { ResultSetMetaData.class }, new StandInMetaData(md, hidden));
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        if (method.getDeclaringClass() == Object.class)
            return StandInConnection.objectMethod(proxy, method, args, md);
        if (name.equals("getColumnCount"))
            return Integer.valueOf(md.getColumnCount() - hidden);
        if (args != null && args.length == 1 && method.getParameterTypes()[0] == int.class)
            args[0] = Integer.valueOf(((Integer) args[0]).intValue() + hidden);
        Object result;
        try {
            result = method.invoke(md, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        if ((name.equals("getColumnName") || name.equals("getColumnLabel")) && OracleSql.ROWKEY.equals(result))
            return "ROWID";
        return result;
    }
}
