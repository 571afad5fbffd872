// Part of the stand-in for the Oracle database server (orastandin JDBC driver over H2): stored procedure calls
// answered as oracle.jdbc.OracleCallableStatement; written from this project's call sites; not Oracle's code.
package orastandin;

import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.jdbc.OracleCallableStatement;

import org.h2.tools.SimpleResultSet;

/**
 * A call "{call [pkg.]proc(?,...)}" runs the H2 function (Java alias) named so - an Oracle package is an H2
 * schema of that name - with the IN (and IN OUT) parameters in order; OUT-only markers are left out.
 * The function's result answers the first OUT parameter: its rows when that one is a REF CURSOR
 * (OracleTypes.CURSOR), else its value; the further OUT parameters (the procedures' error codes) answer 0,
 * since the function returned without error (an error is thrown as the SQLException it raised).
 * "begin open ? for QUERY; end;" opens the query as the cursor of parameter 1, its markers being 2, 3, ...
 * Any other PL/SQL block is refused. A cursor is of the result set type the call was prepared with, and
 * stays open when the call is run again (as a REF CURSOR does) until the call is closed.
 */
class StandInCall implements InvocationHandler {
    private static final int CURSOR = -10;

    private final Object connection;
    private final Connection h2;
    private final String sql;
    private final int resultSetType;
    private final Map in = new TreeMap();
    private final Map outTypes = new TreeMap();
    private final Map outValues = new HashMap();
    private PreparedStatement running;
    private final List opened = new ArrayList();
    private boolean wasNull;
    private boolean closed;
    private Object self;

    private StandInCall(Object connection, Connection h2, String sql, int resultSetType) {
        this.connection = connection;
        this.h2 = h2;
        this.sql = sql;
        this.resultSetType = resultSetType;
    }

    static Object wrap(Object connection, Connection h2, String sql, int resultSetType) {
        StandInCall handler = new StandInCall(connection, h2, sql, resultSetType);
        handler.self = Proxy.newProxyInstance(StandInCall.class.getClassLoader(),
                new Class[] { OracleCallableStatement.class }, handler);
        return handler.self;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        Class[] params = method.getParameterTypes();
        if (method.getDeclaringClass() == Object.class)
            return StandInConnection.objectMethod(proxy, method, args, sql);
        boolean byIndex = params.length > 0 && params[0] == int.class;
        if (name.equals("registerOutParameter") && byIndex) {
            outTypes.put(args[0], args[1]);
            return null;
        }
        if (name.startsWith("set") && byIndex && params.length >= 2) {
            in.put(args[0], new Object[] { setter(method), args });
            return null;
        }
        if (name.equals("clearParameters")) {
            in.clear();
            return null;
        }
        if (name.equals("execute") && params.length == 0) {
            run();
            return Boolean.FALSE;
        }
        if (name.equals("executeUpdate") && params.length == 0) {
            run();
            return Integer.valueOf(0);
        }
        if (name.equals("executeQuery") && params.length == 0) {
            run();
            return StandInResultSet.wrap(new SimpleResultSet(), (Statement) self, false);
        }
        if (name.equals("wasNull"))
            return Boolean.valueOf(wasNull);
        if (name.startsWith("get") && byIndex && params.length == 1 && !name.equals("getMoreResults"))
            return out(name, ((Integer) args[0]).intValue());
        if (name.equals("close")) {
            for (Iterator it = opened.iterator(); it.hasNext();)
                ((PreparedStatement) it.next()).close();
            opened.clear();
            closed = true;
            return null;
        }
        if (name.equals("isClosed"))
            return Boolean.valueOf(closed);
        if (name.equals("getConnection"))
            return connection;
        // Warnings are never reported in this stub, whereas the Oracle driver returns any warnings
        // the call raised.
        if (name.equals("getWarnings"))
            return null;
        if (name.equals("clearWarnings"))
            return null;
        if (name.equals("unwrap") || name.equals("isWrapperFor"))
            return StandInConnection.unwrap(proxy, proxy, name, (Class) args[0]);
        // Members not handled above, such as binding or registering parameters by name, are
        // refused here, while the Oracle driver supports named parameters.
        throw StandInConnection.unsupported(method);
    }

    /** the PreparedStatement setter that sets the same value in H2 (setCLOB/setBLOB as setClob/setBlob) */
    private static Method setter(Method method) throws Throwable {
        String name = method.getName();
        if (name.equals("setCLOB"))
            name = "setClob";
        else if (name.equals("setBLOB"))
            name = "setBlob";
        Class[] params = method.getParameterTypes().clone();
        if (name.equals("setClob"))
            params[1] = Clob.class;
        else if (name.equals("setBlob"))
            params[1] = java.sql.Blob.class;
        try {
            return PreparedStatement.class.getMethod(name, params);
        } catch (NoSuchMethodException e) {
            throw StandInConnection.unsupported(method);
        }
    }

    private void run() throws Throwable {
        outValues.clear();
        String query = OracleSql.openFor(sql);
        if (query != null) {
            prepare(OracleSql.translate(query));
            for (Iterator it = in.keySet().iterator(); it.hasNext();) {
                Integer i = (Integer) it.next();
                if (i.intValue() > 1)
                    set(i, i.intValue() - 1);
            }
            outValues.put(Integer.valueOf(1), StandInResultSet.wrap(running.executeQuery(), (Statement) self, false));
            return;
        }
        if (OracleSql.isPlsql(sql))
            throw OracleSql.refused(sql);
        List call = OracleSql.parseCall(sql);
        if (call == null) {
            prepare(OracleSql.translate(sql));
            for (Iterator it = in.keySet().iterator(); it.hasNext();) {
                Integer i = (Integer) it.next();
                set(i, i.intValue());
            }
            running.execute();
            return;
        }
        StringBuffer h2sql = new StringBuffer("CALL ").append(call.get(0)).append('(');
        Map h2index = new HashMap();
        int marker = 0;
        int passed = 0;
        for (int a = 1; a < call.size(); a++) {
            String arg = (String) call.get(a);
            if (arg.equals("?")) {
                Integer i = Integer.valueOf(++marker);
                if (outTypes.containsKey(i) && !in.containsKey(i))
                    continue;
                h2index.put(i, Integer.valueOf(++passed));
            }
            if (h2sql.charAt(h2sql.length() - 1) != '(')
                h2sql.append(", ");
            h2sql.append(OracleSql.rowid(arg));
        }
        h2sql.append(')');
        prepare(h2sql.toString());
        for (Iterator it = h2index.keySet().iterator(); it.hasNext();) {
            Integer i = (Integer) it.next();
            if (!in.containsKey(i))
                throw new SQLException("Missing IN or OUT parameter at index:: " + i, "07000", 17041);
            set(i, ((Integer) h2index.get(i)).intValue());
        }
        ResultSet rs = running.execute() ? running.getResultSet() : null;
        boolean first = true;
        // Only the first registered OUT parameter gets a value from the H2 function; each later
        // numeric OUT parameter always reads 0 and any other reads null, whatever the procedure
        // would have set, whereas the Oracle driver returns the values the procedure assigned.
        for (Iterator it = outTypes.keySet().iterator(); it.hasNext();) {
            Integer i = (Integer) it.next();
            int type = ((Integer) outTypes.get(i)).intValue();
            Object value = null;
            if (first && rs != null) {
                if (type == CURSOR || type == Types.REF_CURSOR)
                    value = StandInResultSet.wrap(rs, (Statement) self, false);
                else if (rs.next())
                    value = rs.getObject(1);
            } else if (!first && isNumber(type))
                value = Integer.valueOf(0);
            outValues.put(i, value);
            first = false;
        }
    }

    private void set(Integer jdbcIndex, int h2Index) throws Throwable {
        Object[] setting = (Object[]) in.get(jdbcIndex);
        Object[] args = ((Object[]) setting[1]).clone();
        args[0] = Integer.valueOf(h2Index);
        try {
            ((Method) setting[0]).invoke(running, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static boolean isNumber(int type) {
        return type == Types.INTEGER || type == Types.NUMERIC || type == Types.DECIMAL || type == Types.BIGINT
                || type == Types.SMALLINT || type == Types.TINYINT || type == Types.DOUBLE || type == Types.FLOAT
                || type == Types.REAL;
    }

    private Object out(String getter, int index) throws Throwable {
        Integer i = Integer.valueOf(index);
        if (!outTypes.containsKey(i))
            throw new SQLException("Invalid column index: parameter " + index + " is not registered OUT", "99999", 17003);
        Object value = outValues.get(i);
        wasNull = value == null;
        if (getter.equals("getCursor") || getter.equals("getObject")) {
            if (getter.equals("getCursor") && !(value instanceof ResultSet))
                throw new SQLException("Invalid column type: parameter " + index + " is no cursor", "99999", 17004);
            return value;
        }
        if (value instanceof ResultSet)
            throw new SQLException("Invalid column type: parameter " + index + " is a cursor", "99999", 17004);
        if (getter.equals("getString"))
            return value == null ? null : value.toString();
        if (getter.equals("getCLOB") || getter.equals("getClob")) {
            if (value == null)
                return null;
            if (value instanceof Clob) {
                Reader r = ((Clob) value).getCharacterStream();
                StringWriter w = new StringWriter();
                char[] buf = new char[8192];
                int n;
                while ((n = r.read(buf)) != -1)
                    w.write(buf, 0, n);
                value = w.toString();
            }
            return new StandInCLOB(value.toString(), null);
        }
        BigDecimal number = value == null ? BigDecimal.ZERO
                : value instanceof Number ? new BigDecimal(value.toString()) : new BigDecimal(value.toString().trim());
        if (getter.equals("getInt"))
            return Integer.valueOf(number.intValue());
        if (getter.equals("getLong"))
            return Long.valueOf(number.longValue());
        if (getter.equals("getShort"))
            return Short.valueOf(number.shortValue());
        if (getter.equals("getDouble"))
            return Double.valueOf(number.doubleValue());
        if (getter.equals("getFloat"))
            return Float.valueOf(number.floatValue());
        if (getter.equals("getBigDecimal"))
            return value == null ? null : number;
        if (getter.equals("getBoolean"))
            return Boolean.valueOf(number.signum() != 0);
        throw new SQLException(getter + " is not available for OUT parameters on the Oracle stand-in", "0A000");
    }

    private PreparedStatement prepare(String h2sql) throws SQLException {
        // Every statement is prepared read-only, and the concurrency given to prepareCall is
        // ignored, unlike the Oracle driver, which honours an updatable concurrency.
        running = h2.prepareStatement(h2sql, resultSetType, ResultSet.CONCUR_READ_ONLY);
        opened.add(running);
        return running;
    }
}
