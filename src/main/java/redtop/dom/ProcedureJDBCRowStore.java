/*
 * Reads rows by calling a stored procedure through one Oracle callable statement. prepare builds
 * the call from the data source's query columns and registers parameter 1 as a cursor output and
 * parameter 3 as an integer status output; it must run before any loader reads. Each loader sets
 * parameter 2 to DATA or COUNT, binds the key values from parameter 4 onwards, executes the call
 * and returns the cursor from parameter 1. The store holds the prepared statement, and all of its
 * loaders share it.
 */
package redtop.dom;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import oracle.jdbc.OracleCallableStatement;

import redtop.util.Util;
import redtop.util.log.Logger;

class ProcedureJDBCRowStore extends JDBCRowStore {
    /**
     * Mode values passed as the second procedure parameter, to request rows or a count.
     */
    private final static int DATA  = 1;
    private final static int COUNT = 2;
    /**
     * Maps the Java class of a key value to the JDBC type used to bind it, and classes not listed
     * here are rejected.
     */
    private static final HashMap types =
        new HashMap (30);

    static {
        types.put(String.class, new Integer(Types.VARCHAR));
        types.put(Integer.class, new Integer(Types.INTEGER));
    }

    private String dbObjectName;
    /**
     * Set by prepare and shared by every loader of this store.
     */
    private OracleCallableStatement cs;
    private DataSourceInfo dsi;
    public ProcedureJDBCRowStore (JDBCAccess dbAccess,String dbObject) {
        super(dbAccess);
        dbObjectName=dbObject;
    }
    public void prepare(DataSourceInfo dsi) {
        // With two query columns this builds {call name(?,?,?,?,?)}, which is three fixed
        // parameters plus one for each query column.
        StringBuffer sql=new StringBuffer("{call ").append(dbObjectName)
            .append("(?,?,?");
        int cols=dsi.getQueryColumnNames().size();
        for (int i=0;i<cols;i++)
            sql.append(",?");

        sql.append(")}");
        try {
            cs=(OracleCallableStatement)((JDBCAccess)dbAccess)
                .prepareCall(sql.toString());

            if (cs instanceof OracleCallableStatement) {
                // -10 is the Oracle cursor type
                cs.registerOutParameter(1, -10);
                cs.registerOutParameter(3, Types.INTEGER);
            } else {
                throw new UnsupportedOperationException
                    (" Unsupported data access "+dbAccess);
            }
        } catch (SQLException sqle) {
            // A failure here is only logged at level 8, so the caller gets no exception.
            Logger.logToCurrent(8,
                                "Failed preparing statement: "+sql,sqle,this,
                                procedureRowStoreClass!=null?procedureRowStoreClass:
                                (procedureRowStoreClass=loadClass("redtop.dom.ProcedureJDBCRowStore")));
        }
    }
    public RowList.RowLoader createRowLoader(QueryKey queryKey) {
        return new ProcedureJDBCRowLoader(queryKey);
    }
    /**
     * Class objects loaded by name on first use and then reused for logging and casting.
     */
    static Class integerClass;
        static Class jdbcRowStoreClass;
        static Class procedureRowStoreClass;

                /**
                 * Turns a missing class into NoClassDefFoundError, which is unchecked.
                 */
                static Class loadClass (String cn) {
                    try {
                        return Class.forName(cn);
                    } catch (ClassNotFoundException cnfe) {
                        throw new NoClassDefFoundError(cnfe.getMessage());
                    }
                }

    protected class ProcedureJDBCRowLoader extends JDBCRowStore.JDBCRowLoader {
        protected ProcedureJDBCRowLoader(QueryKey queryKey) {
            super(queryKey);
        }
        protected ResultSet getResultSet(String sql) {
            DataSourceInfo dsi=key.getDSI();
            // Key values are bound in the key's iteration order, so that order has to match the
            // procedure's parameter list.
            Set colNames=key.keySet();
            try {
                if (colNames != null && !colNames.isEmpty()) {
                    // Key parameters start after the three fixed ones.
                    int i=4;
                    for (Iterator it=colNames.iterator();it.hasNext();) {
                        String colName=(String)it.next();
                        String dbColName=dsi.getDBColumnName(colName);
                        // A column with no database name still uses up a parameter position but
                        // binds nothing to it.
                        if (dbColName==null ||
                            dbColName.trim().length()==0) {
                            i++;
                            continue;
                        }
                        Object value=key.get(colName);
                        if (value==null)
                            throw new IllegalStateException
                                ("Invalid key: "+key+" column "+colName+" is null");
                        if (value instanceof Boolean) // booleans are passed as integers
                            value=Util.castObject(value,integerClass!=null?
                                                  integerClass:
                                                  (integerClass=loadClass("java.lang.Integer")));
                        // The lookup is by exact class, so only String and Integer values,
                        // including booleans converted above, get past this check.
                        Class cls=value.getClass();
                        if (!types.containsKey(cls))
                            throw new UnsupportedOperationException
                                ("Unsupported database parameter type: "+cls);

                        switch (((Integer)types.get(cls)).intValue()) {
                        case (Types.INTEGER)    :
                            cs.setInt(i++,((Integer) value).intValue());
                            break;
                        case (Types.VARCHAR) :
                            cs.setString(i++,value.toString());
                            break;
                        default:
                            throw new IllegalStateException
                                ("Unsupported parameter type: "+cls);
                        }
                    }
                }
                cs.executeQuery();
                // Parameter 3 carries the procedure's status. A positive value is logged as an
                // Oracle error code, but the cursor is still returned.
                int r=cs.getInt(3);
                if (r>0)
                    Logger.logToCurrent
                        (9,"Executing prepared statement: "+cs,
                         "ORACLE error code:"+r,
                         this,procedureRowStoreClass!=null?procedureRowStoreClass:
                         (procedureRowStoreClass=loadClass("redtop.dom.ProcedureJDBCRowStore")));

                if (cs instanceof OracleCallableStatement) {
                    return cs.getCursor(1);
                } else {
                    throw new UnsupportedOperationException
                        (" Unsupported data access "+dbAccess);
                }
            } catch (Throwable sqle) {
                Logger.logToCurrent(9,
                                    "Failed to open database cursor ",sqle,
                                    this,jdbcRowStoreClass!=null?jdbcRowStoreClass:
                                    (jdbcRowStoreClass=loadClass("redtop.dom.JDBCRowStore")));

                throw new IllegalStateException
                    (this+" failed to open database cursor ");
            }
        }
        protected ResultSet getDataResultSet(QueryKey queryKey)
            throws SQLException {
            // Sets the mode before getResultSet executes the call, and the count variant differs
            // only in this value.
            cs.setInt(2,DATA);
            return getResultSet(null);
        }
        protected ResultSet getCountResultSet(QueryKey queryKey)
            throws SQLException {
            cs.setInt(2,COUNT);
            return getResultSet(null);
        }
        /**
         * A failure to close is logged at level 7 and not rethrown.
         */
        protected void close() {
            try {
                rs.close();
            } catch (SQLException sqle) {
                Logger.logToCurrent(7,
                                    "Failed to close database cursor "+rs,sqle,
                                    this,jdbcRowStoreClass!=null?jdbcRowStoreClass:
                                    (jdbcRowStoreClass=loadClass("redtop.dom.JDBCRowStore")));
            }
        }
    }
}
