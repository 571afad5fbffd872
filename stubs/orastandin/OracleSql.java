// Stand-in for the Oracle database server's SQL front end (part of the orastandin JDBC driver over H2 in MODE=Oracle),
// written from this project's call sites; not Oracle's code.
package orastandin;

import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the Oracle statements this project issues into H2 ones:
 * the ROWID pseudo-column becomes H2's row key _ROWID_, ALTER/CREATE USER ... IDENTIFIED BY become H2's user
 * commands (a new user gets its schema, as in Oracle), a query FOR UPDATE gets the row key as a hidden first
 * column (so LOB locators read from it can be written), and PL/SQL blocks are refused as H2 has no PL/SQL.
 */
final class OracleSql {
    /** label of the row key column in H2's results, answered as ROWID */
    static final String ROWKEY = "_ROWID_";

    /** what may come before a statement: white space and comments (a script runner passes them along) */
    private static final String LEAD = "(?:\\s|--[^\\n]*(?:\\n|$)|/\\*.*?\\*/)*";
    private static final Pattern ALTER_USER = Pattern.compile(
            "(?is)" + LEAD + "alter\\s+user\\s+(\"[^\"]+\"|[\\w$#]+)\\s+identified\\s+by\\s+(\"[^\"]*\"|[\\w$#]+)\\s*;?\\s*");
    private static final Pattern CREATE_USER = Pattern.compile(
            "(?is)" + LEAD + "create\\s+user\\s+(\"[^\"]+\"|[\\w$#]+)\\s+identified\\s+by\\s+(\"[^\"]*\"|[\\w$#]+)\\s*;?\\s*");
    private static final Pattern PLSQL = Pattern.compile("(?is)" + LEAD + "(begin|declare)\\b.*");
    private static final Pattern OPEN_FOR = Pattern.compile(
            "(?is)" + LEAD + "begin\\s+open\\s+\\?\\s+for\\s+(.*?)\\s*;\\s*end\\s*;?\\s*");
    private static final Pattern CALL = Pattern.compile(
            "(?is)" + LEAD + "\\{?\\s*call\\s+([\\w$#.\"]+)\\s*(?:\\((.*)\\))?\\s*\\}?\\s*;?\\s*");
    private static final Pattern RUNSCRIPT = Pattern.compile("(?is)" + LEAD + "runscript\\b.*");
    private static final Pattern QUERY_FOR_UPDATE = Pattern.compile(
            "(?is)(" + LEAD + "select)\\s+(?!distinct\\b)(.*)\\bfor\\s+update\\b.*");

    private OracleSql() {
    }

    /** the H2 text of one Oracle statement (not a call); PL/SQL is refused */
    static String translate(String sql) throws SQLException {
        if (sql == null)
            return null;
        Matcher m = ALTER_USER.matcher(sql);
        if (m.matches())
            return "ALTER USER " + name(m.group(1)) + " SET PASSWORD " + literal(name(m.group(2)));
        m = CREATE_USER.matcher(sql);
        if (m.matches())
            return "CREATE USER " + name(m.group(1)) + " PASSWORD " + literal(name(m.group(2)))
                    + "; CREATE SCHEMA " + name(m.group(1)) + " AUTHORIZATION " + name(m.group(1));
        if (PLSQL.matcher(sql).matches())
            throw refused(sql);
        return rowid(sql);
    }

    /** a query read FOR UPDATE with the row key as its hidden first column, or null if sql is no such query */
    static String withRowKey(String h2sql) {
        Matcher m = QUERY_FOR_UPDATE.matcher(h2sql);
        if (!m.matches())
            return null;
        int at = m.end(1);
        return h2sql.substring(0, at) + " " + ROWKEY + "," + h2sql.substring(at);
    }

    /** the query of "begin open ? for QUERY; end;", or null */
    static String openFor(String sql) {
        Matcher m = OPEN_FOR.matcher(sql);
        return m.matches() ? m.group(1) : null;
    }

    static boolean isPlsql(String sql) {
        return PLSQL.matcher(sql).matches();
    }

    /** H2's RUNSCRIPT: its statements reach H2 without passing here */
    static boolean isRunScript(String sql) {
        return RUNSCRIPT.matcher(sql).matches();
    }

    /** "{call name(args)}": [name, arg1, arg2, ...] (arguments as written, "?" for markers), or null */
    static List parseCall(String sql) {
        Matcher m = CALL.matcher(sql);
        if (!m.matches())
            return null;
        List parts = new ArrayList();
        parts.add(m.group(1));
        String args = m.group(2);
        if (args == null || args.trim().length() == 0)
            return parts;
        int depth = 0;
        int from = 0;
        boolean quoted = false;
        for (int i = 0; i < args.length(); i++) {
            char c = args.charAt(i);
            if (c == '\'')
                quoted = !quoted;
            else if (!quoted && c == '(')
                depth++;
            else if (!quoted && c == ')')
                depth--;
            else if (!quoted && depth == 0 && c == ',') {
                parts.add(args.substring(from, i).trim());
                from = i + 1;
            }
        }
        parts.add(args.substring(from).trim());
        return parts;
    }

    static SQLException refused(String sql) {
        return new SQLSyntaxErrorException("PL/SQL is not available on the Oracle stand-in (H2 has no PL/SQL): " + sql,
                "42000", 6550);
    }

    /** replaces the ROWID pseudo-column (outside literals, quoted names and comments) by H2's row key */
    static String rowid(String sql) {
        StringBuilder out = null;
        int n = sql.length();
        int i = 0;
        while (i < n) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"') {
                int j = sql.indexOf(c, i + 1);
                i = j < 0 ? n : j + 1;
            } else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
                int j = sql.indexOf('\n', i);
                i = j < 0 ? n : j + 1;
            } else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
                int j = sql.indexOf("*/", i + 2);
                i = j < 0 ? n : j + 2;
            } else if (Character.isLetter(c) || c == '_') {
                int j = i + 1;
                while (j < n && (Character.isLetterOrDigit(sql.charAt(j)) || "_$#".indexOf(sql.charAt(j)) >= 0))
                    j++;
                if (j - i == 5 && sql.regionMatches(true, i, "ROWID", 0, 5)) {
                    if (out == null)
                        out = new StringBuilder(sql);
                    int shift = out.length() - n;
                    out.replace(i + shift, j + shift, ROWKEY);
                }
                i = j;
            } else
                i++;
        }
        return out == null ? sql : out.toString();
    }

    /** an Oracle name as H2 keeps it: quoted as written, unquoted upper-cased */
    static String name(String s) {
        if (s.startsWith("\""))
            return s;
        return "\"" + s.toUpperCase() + "\"";
    }

    private static String literal(String quotedName) {
        return "'" + quotedName.substring(1, quotedName.length() - 1).replace("'", "''") + "'";
    }
}
