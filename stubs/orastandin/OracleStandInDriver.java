// Stand-in for the Oracle database server: a JDBC driver of ours for URLs "jdbc:orastandin:<H2 database path>",
// doing the SQL work with H2 in MODE=Oracle; written from this project's call sites; not Oracle's code.
package orastandin;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * "jdbc:orastandin:./db/ontobase" opens (creating it if need be) the H2 database ./db/ontobase in MODE=Oracle;
 * further H2 settings may follow the path after ';'. An Oracle user is an H2 user with a schema of its name:
 * the session's default schema, created for an admin at its first login. The data dictionary (Dictionary)
 * is installed by an admin session and found unqualified through the schema search path.
 * Connections are answered as oracle.jdbc.OracleConnection.
 */
public class OracleStandInDriver implements Driver {
    public static final String PREFIX = "jdbc:orastandin:";

    private static final String H2_SETTINGS = ";MODE=Oracle;NON_KEYWORDS=VALUE";

    private final org.h2.Driver h2 = new org.h2.Driver();

    static {
        try {
            DriverManager.registerDriver(new OracleStandInDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        String password = info == null ? null : info.getProperty("password");
        if (password == null || password.length() == 0)
            throw new SQLException("ORA-01005: null password given; logon denied", "72000", 1005);
        Connection c;
        try {
            c = h2.connect(h2Url(url), info);
        } catch (SQLException e) {
            if (e.getErrorCode() == 28000)
                throw new SQLException("ORA-01017: invalid username/password; logon denied", "72000", 1017, e);
            throw e;
        }
        try {
            session(c);
        } catch (SQLException e) {
            c.close();
            throw e;
        }
        return StandInConnection.wrap(c);
    }

    private static String h2Url(String url) {
        String rest = url.substring(PREFIX.length());
        int options = rest.indexOf(';');
        if (options < 0)
            return "jdbc:h2:" + rest + H2_SETTINGS;
        return "jdbc:h2:" + rest.substring(0, options) + H2_SETTINGS + rest.substring(options);
    }

    /** the user's schema as default schema, the dictionary on the search path (installed first by an admin) */
    private static void session(Connection c) throws SQLException {
        Statement st = c.createStatement();
        try {
            ResultSet rs = st.executeQuery("SELECT IS_ADMIN, USER_NAME FROM INFORMATION_SCHEMA.USERS WHERE USER_NAME = USER");
            boolean admin = rs.next() && rs.getBoolean(1);
            String user = LobPlace.quote(c.getMetaData().getUserName());
            if (admin) {
                Dictionary.install(c);
                userSchemas(c);
            }
            rs = st.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = USER");
            rs.next();
            if (rs.getInt(1) == 0)
                throw new SQLException("User " + user + " has no schema of its name on the Oracle stand-in; logon denied",
                        "72000");
            st.execute("SET SCHEMA " + user);
            rs = st.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = 'SYS'");
            rs.next();
            st.execute("SET SCHEMA_SEARCH_PATH " + user + (rs.getInt(1) > 0 ? ", SYS" : ""));
        } finally {
            st.close();
        }
    }

    /**
     * a schema of its name for each user without one: the admin's own at its first login, and users that H2 made
     * itself from CREATE USER ... IDENTIFIED BY in a script it ran (RUNSCRIPT, INIT), as this driver never saw them
     */
    static void userSchemas(Connection c) throws SQLException {
        Statement st = c.createStatement();
        try {
            ResultSet rs = st.executeQuery("SELECT USER_NAME FROM INFORMATION_SCHEMA.USERS"
                    + " WHERE USER_NAME NOT IN (SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA)");
            List users = new ArrayList();
            while (rs.next())
                users.add(LobPlace.quote(rs.getString(1)));
            for (int i = 0; i < users.size(); i++)
                st.execute("CREATE SCHEMA IF NOT EXISTS " + users.get(i) + " AUTHORIZATION " + users.get(i));
        } finally {
            st.close();
        }
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return h2.getPropertyInfo(h2Url(url), info);
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
