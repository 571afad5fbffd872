// Stand-in for the Oracle database server's DBMS_METADATA.GET_DDL / GET_DEPENDENT_DDL (H2 functions in schema
// DBMS_METADATA), writing DDL from the stand-in's dictionary views; written from this project's call sites;
// not Oracle's code.
package orastandin;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The DDL of an object as it stands in H2's catalogue: TABLE (columns and constraints), VIEW, SEQUENCE,
 * INDEX, SYNONYM; TRIGGER, FUNCTION and PROCEDURE as the H2 statements that made them (Java triggers and
 * aliases). Dependent DDL of a table: INDEX, CONSTRAINT, REF_CONSTRAINT, TRIGGER, COMMENT.
 * An object (or dependent kind) that is not there raises the error Oracle raises (ORA-31603 / ORA-31608).
 */
public final class Ddl {
    private Ddl() {
    }

    public static Clob getDdl(Connection c, String type, String name) throws SQLException {
        return getDdl(c, type, name, user(c));
    }

    /**
     * Only the eight types tested below produce DDL in this stub; any other type, such as PACKAGE
     * or MATERIALIZED_VIEW, ends in ORA-31603 here, while Oracle's GET_DDL returns DDL for those
     * types too.
     */
    public static Clob getDdl(Connection c, String type, String name, String owner) throws SQLException {
        String t = type == null ? "" : type.replace('_', ' ');
        String ddl = null;
        if (t.equals("TABLE"))
            ddl = table(c, owner, name);
        else if (t.equals("VIEW"))
            ddl = view(c, owner, name);
        else if (t.equals("SEQUENCE"))
            ddl = one(c, "SELECT 'CREATE SEQUENCE \"' || SEQUENCE_OWNER || '\".\"' || SEQUENCE_NAME || '\" MINVALUE '"
                    + " || MIN_VALUE || ' MAXVALUE ' || MAX_VALUE || ' INCREMENT BY ' || INCREMENT_BY || ' START WITH '"
                    + " || LAST_NUMBER || ' CACHE ' || CACHE_SIZE || CASE CYCLE_FLAG WHEN 'Y' THEN ' CYCLE' ELSE ' NOCYCLE' END"
                    + " FROM SYS.ALL_SEQUENCES WHERE SEQUENCE_OWNER = ? AND SEQUENCE_NAME = ?", owner, name);
        else if (t.equals("INDEX"))
            ddl = index(c, owner, name);
        else if (t.equals("SYNONYM"))
            ddl = one(c, "SELECT 'CREATE SYNONYM \"' || OWNER || '\".\"' || SYNONYM_NAME || '\" FOR \"' || TABLE_OWNER"
                    + " || '\".\"' || TABLE_NAME || '\"' FROM SYS.ALL_SYNONYMS WHERE OWNER = ? AND SYNONYM_NAME = ?", owner, name);
        else if (t.equals("TRIGGER"))
            ddl = trigger(c, owner, name);
        else if (t.equals("FUNCTION") || t.equals("PROCEDURE"))
            ddl = one(c, "SELECT 'CREATE ALIAS \"' || ROUTINE_SCHEMA || '\".\"' || ROUTINE_NAME || '\" ' ||"
                    + " CASE WHEN ROUTINE_DEFINITION IS NOT NULL THEN 'AS $$' || ROUTINE_DEFINITION || '$$'"
                    + " ELSE 'FOR ''' || EXTERNAL_NAME || '''' END FROM INFORMATION_SCHEMA.ROUTINES"
                    + " WHERE ROUTINE_SCHEMA = ? AND ROUTINE_NAME = ? FETCH FIRST 1 ROWS ONLY", owner, name);
        if (ddl == null)
            throw new SQLException("ORA-31603: object \"" + name + "\" of type " + type + " not found in schema \""
                    + owner + "\"", "99999", 31603);
        return clob(c, ddl);
    }

    /**
     * There is no base-schema argument here, so the base table is always looked up in the
     * connection user's schema, whereas Oracle's GET_DEPENDENT_DDL also accepts a base object
     * schema (defaulting to the current user) and further options.
     */
    public static Clob getDependentDdl(Connection c, String type, String baseName) throws SQLException {
        String owner = user(c);
        StringBuffer s = new StringBuffer();
        if ("INDEX".equals(type)) {
            ResultSet rs = query(c, "SELECT OWNER, INDEX_NAME FROM SYS.ALL_INDEXES WHERE TABLE_OWNER = ? AND TABLE_NAME = ?"
                    + " ORDER BY INDEX_NAME", owner, baseName);
            while (rs.next())
                s.append("\n  ").append(index(c, rs.getString(1), rs.getString(2))).append("\n");
            rs.close();
        } else if ("CONSTRAINT".equals(type) || "REF_CONSTRAINT".equals(type)) {
            ResultSet rs = query(c, "SELECT OWNER, CONSTRAINT_NAME FROM SYS.ALL_CONSTRAINTS WHERE OWNER = ? AND TABLE_NAME = ?"
                    + " AND CONSTRAINT_TYPE " + ("CONSTRAINT".equals(type) ? "<> 'R'" : "= 'R'") + " ORDER BY CONSTRAINT_NAME",
                    owner, baseName);
            while (rs.next())
                s.append("\n  ALTER TABLE ").append(q(owner, baseName)).append(" ADD")
                        .append(constraint(c, rs.getString(1), rs.getString(2))).append("\n");
            rs.close();
        } else if ("TRIGGER".equals(type)) {
            ResultSet rs = query(c, "SELECT OWNER, TRIGGER_NAME FROM SYS.ALL_TRIGGERS WHERE TABLE_OWNER = ? AND TABLE_NAME = ?"
                    + " ORDER BY TRIGGER_NAME", owner, baseName);
            while (rs.next())
                s.append("\n  ").append(trigger(c, rs.getString(1), rs.getString(2))).append("\n");
            rs.close();
        } else if ("COMMENT".equals(type)) {
            ResultSet rs = query(c, "SELECT COMMENTS FROM SYS.ALL_TAB_COMMENTS WHERE OWNER = ? AND TABLE_NAME = ?"
                    + " AND COMMENTS IS NOT NULL", owner, baseName);
            while (rs.next())
                s.append("\n  COMMENT ON TABLE ").append(q(owner, baseName)).append(" IS ").append(literal(rs.getString(1)))
                        .append("\n");
            rs.close();
            rs = query(c, "SELECT COLUMN_NAME, COMMENTS FROM SYS.ALL_COL_COMMENTS WHERE OWNER = ? AND TABLE_NAME = ?"
                    + " AND COMMENTS IS NOT NULL", owner, baseName);
            while (rs.next())
                s.append("\n  COMMENT ON COLUMN ").append(q(owner, baseName)).append(".\"").append(rs.getString(1))
                        .append("\" IS ").append(literal(rs.getString(2))).append("\n");
            rs.close();
        }
        if (s.length() == 0)
            throw new SQLException("ORA-31608: specified object of type " + type + " not found", "99999", 31608);
        return clob(c, s.toString());
    }

    private static String table(Connection c, String owner, String name) throws SQLException {
        ResultSet rs = query(c, "SELECT COLUMN_NAME, DATA_TYPE, DATA_PRECISION, DATA_SCALE, CHAR_LENGTH, DATA_LENGTH,"
                + " DATA_DEFAULT, NULLABLE FROM SYS.ALL_TAB_COLUMNS WHERE OWNER = ? AND TABLE_NAME = ? ORDER BY COLUMN_ID",
                owner, name);
        // The statement ends with the column and constraint list, with no storage, tablespace or
        // logging clauses, which Oracle's GET_DDL writes by default as segment attributes.
        StringBuffer s = new StringBuffer("\n  CREATE TABLE ").append(q(owner, name)).append("\n   (");
        boolean any = false;
        while (rs.next()) {
            s.append(any ? ",\n\t" : "\t").append('"').append(rs.getString(1)).append("\" ").append(rs.getString(2));
            String type = rs.getString(2);
            if (type.equals("VARCHAR2") || type.equals("CHAR"))
                s.append('(').append(rs.getInt(5)).append(')');
            else if (type.equals("RAW"))
                s.append('(').append(rs.getInt(6)).append(')');
            else if (type.equals("NUMBER") && rs.getString(3) != null)
                s.append('(').append(rs.getInt(3)).append(',').append(rs.getInt(4)).append(')');
            if (rs.getString(7) != null)
                s.append(" DEFAULT ").append(rs.getString(7));
            if ("N".equals(rs.getString(8)))
                s.append(" NOT NULL ENABLE");
            any = true;
        }
        rs.close();
        if (!any)
            return null;
        rs = query(c, "SELECT OWNER, CONSTRAINT_NAME FROM SYS.ALL_CONSTRAINTS WHERE OWNER = ? AND TABLE_NAME = ?"
                + " ORDER BY CASE CONSTRAINT_TYPE WHEN 'P' THEN 1 WHEN 'U' THEN 2 WHEN 'C' THEN 3 ELSE 4 END, CONSTRAINT_NAME",
                owner, name);
        while (rs.next())
            s.append(",\n\t").append(constraint(c, rs.getString(1), rs.getString(2)));
        rs.close();
        return s.append("\n   )").toString();
    }

    private static String constraint(Connection c, String owner, String name) throws SQLException {
        ResultSet rs = query(c, "SELECT CONSTRAINT_TYPE, SEARCH_CONDITION, R_OWNER, R_CONSTRAINT_NAME FROM SYS.ALL_CONSTRAINTS"
                + " WHERE OWNER = ? AND CONSTRAINT_NAME = ?", owner, name);
        rs.next();
        String type = rs.getString(1);
        StringBuffer s = new StringBuffer(" CONSTRAINT \"").append(name).append("\" ");
        if (type.equals("C"))
            s.append("CHECK (").append(rs.getString(2)).append(')');
        else {
            s.append(type.equals("P") ? "PRIMARY KEY" : type.equals("U") ? "UNIQUE" : "FOREIGN KEY").append(" (")
                    .append(columns(c, owner, name)).append(')');
            // A foreign key is written without its delete rule, so a key declared ON DELETE
            // CASCADE or ON DELETE SET NULL loses that clause here, whereas Oracle's DDL keeps it.
            if (type.equals("R")) {
                String rOwner = rs.getString(3);
                String rName = rs.getString(4);
                String rTable = one(c, "SELECT TABLE_NAME FROM SYS.ALL_CONSTRAINTS WHERE OWNER = ? AND CONSTRAINT_NAME = ?",
                        rOwner, rName);
                s.append("\n\t  REFERENCES ").append(q(rOwner, rTable)).append(" (").append(columns(c, rOwner, rName))
                        .append(')');
            }
        }
        rs.close();
        return s.append(" ENABLE").toString();
    }

    private static String columns(Connection c, String owner, String constraint) throws SQLException {
        ResultSet rs = query(c, "SELECT COLUMN_NAME FROM SYS.ALL_CONS_COLUMNS WHERE OWNER = ? AND CONSTRAINT_NAME = ?"
                + " ORDER BY POSITION", owner, constraint);
        StringBuffer s = new StringBuffer();
        while (rs.next())
            s.append(s.length() == 0 ? "\"" : ", \"").append(rs.getString(1)).append('"');
        rs.close();
        return s.toString();
    }

    private static String view(Connection c, String owner, String name) throws SQLException {
        String text = one(c, "SELECT TEXT FROM SYS.ALL_VIEWS WHERE OWNER = ? AND VIEW_NAME = ?", owner, name);
        if (text == null)
            return null;
        ResultSet rs = query(c, "SELECT COLUMN_NAME FROM SYS.ALL_TAB_COLUMNS WHERE OWNER = ? AND TABLE_NAME = ?"
                + " ORDER BY COLUMN_ID", owner, name);
        StringBuffer cols = new StringBuffer();
        while (rs.next())
            cols.append(cols.length() == 0 ? "\"" : ", \"").append(rs.getString(1)).append('"');
        rs.close();
        return "\n  CREATE OR REPLACE FORCE VIEW " + q(owner, name) + " (" + cols + ") AS \n  " + text;
    }

    private static String index(Connection c, String owner, String name) throws SQLException {
        ResultSet rs = query(c, "SELECT UNIQUENESS, TABLE_OWNER, TABLE_NAME FROM SYS.ALL_INDEXES WHERE OWNER = ?"
                + " AND INDEX_NAME = ?", owner, name);
        if (!rs.next())
            return null;
        // Index DDL here carries no storage or tablespace clause, which Oracle's GET_DDL includes
        // by default.
        StringBuffer s = new StringBuffer("CREATE ").append("UNIQUE".equals(rs.getString(1)) ? "UNIQUE " : "")
                .append("INDEX ").append(q(owner, name)).append(" ON ").append(q(rs.getString(2), rs.getString(3)))
                .append(" (");
        rs.close();
        rs = query(c, "SELECT COLUMN_NAME, DESCEND FROM SYS.ALL_IND_COLUMNS WHERE INDEX_OWNER = ? AND INDEX_NAME = ?"
                + " ORDER BY COLUMN_POSITION", owner, name);
        boolean any = false;
        while (rs.next()) {
            s.append(any ? ", \"" : "\"").append(rs.getString(1)).append('"');
            if ("DESC".equals(rs.getString(2)))
                s.append(" DESC");
            any = true;
        }
        rs.close();
        return s.append(')').toString();
    }

    private static String trigger(Connection c, String owner, String name) throws SQLException {
        return one(c, "SELECT 'CREATE TRIGGER \"' || OWNER || '\".\"' || TRIGGER_NAME || '\" ' || TRIGGER_TYPE_H2 || ' '"
                + " || REPLACE(TRIGGERING_EVENT, ' OR ', ', ') || ' ON \"' || TABLE_OWNER || '\".\"' || TABLE_NAME || '\" '"
                + " || ROW_H2 || TRIGGER_BODY"
                + " FROM (SELECT OWNER, TRIGGER_NAME, TRIGGERING_EVENT, TABLE_OWNER, TABLE_NAME, TRIGGER_BODY,"
                + " SUBSTR(TRIGGER_TYPE, 1, INSTR(TRIGGER_TYPE || ' EACH', ' EACH') - 1) TRIGGER_TYPE_H2,"
                + " CASE WHEN TRIGGER_TYPE LIKE '%EACH ROW' THEN 'FOR EACH ROW ' ELSE '' END ROW_H2 FROM SYS.ALL_TRIGGERS)"
                + " WHERE OWNER = ? AND TRIGGER_NAME = ?", owner, name);
    }

    private static String user(Connection c) throws SQLException {
        return c.getMetaData().getUserName();
    }

    private static ResultSet query(Connection c, String sql, String a, String b) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        ps.setString(1, a);
        ps.setString(2, b);
        return ps.executeQuery();
    }

    private static String one(Connection c, String sql, String a, String b) throws SQLException {
        ResultSet rs = query(c, sql, a, b);
        String s = rs.next() ? rs.getString(1) : null;
        rs.close();
        return s;
    }

    private static Clob clob(Connection c, String s) throws SQLException {
        Clob clob = c.createClob();
        clob.setString(1, s);
        return clob;
    }

    private static String q(String owner, String name) {
        return "\"" + owner + "\".\"" + name + "\"";
    }

    private static String literal(String s) {
        return "'" + s.replace("'", "''") + "'";
    }
}
