// Part of the stand-in for the Oracle database server (orastandin JDBC driver over H2): where a LOB locator's
// value lives; written from this project's call sites; not Oracle's code.
package orastandin;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/** The column and row (H2 row key) a LOB was read from, so that writing through its locator updates that row. */
class LobPlace {
    private final Connection h2;
    private final String schema;
    private final String table;
    private final String column;
    private final long rowKey;

    LobPlace(Connection h2, String schema, String table, String column, long rowKey) {
        this.h2 = h2;
        this.schema = schema;
        this.table = table;
        this.column = column;
        this.rowKey = rowKey;
    }

    void store(Object value) throws SQLException {
        PreparedStatement ps = h2.prepareStatement("UPDATE " + quote(schema) + "." + quote(table) + " SET "
                + quote(column) + " = ? WHERE " + OracleSql.ROWKEY + " = ?");
        try {
            ps.setObject(1, value);
            ps.setLong(2, rowKey);
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /** Stores what a locator's output stream wrote, when the stream is closed. */
    void storeWritten(Object value) throws IOException {
        try {
            store(value);
        } catch (SQLException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    static SQLException notLocked() {
        return new SQLException("ORA-22920: row containing the LOB value is not locked (select it FOR UPDATE)",
                "99999", 22920);
    }

    static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
