// Stand-in for the Oracle database server's data dictionary (the ALL_/USER_ views, SYS.V_$VERSION, NLS_*
// views and DBMS_METADATA this project queries), as views over H2's INFORMATION_SCHEMA; written from this
// project's call sites and Oracle's documented view columns; not Oracle's code.
package orastandin;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Installs the dictionary in schema SYS of an H2 database (once per version, by an admin session).
 * Every view is computed from H2's own catalogue when it is queried, so it answers for whatever the users
 * created. What H2 does not record (object/collection types, partitions, snapshot logs, trigger columns)
 * answers no rows. Object ids are ORA_HASH(owner.type.name), stable across sessions.
 */
final class Dictionary {
    static final int VERSION = 2;

    /**
     * Columns filled from STR or NUM are always null here, for example TABLESPACE_NAME in
     * ALL_TABLES and DATA_TYPE_OWNER in ALL_TAB_COLUMNS, while Oracle fills TABLESPACE_NAME for
     * stored tables.
     */
    private static final String STR = "CAST(NULL AS VARCHAR(128))";
    private static final String NUM = "CAST(NULL AS NUMBER)";
    private static final String IS = "INFORMATION_SCHEMA.";
    /** the events of a trigger (H2 has a row for each) as Oracle writes them */
    private static final String EVENTS = "LISTAGG(EVENT_MANIPULATION, ' OR ') WITHIN GROUP (ORDER BY EVENT_MANIPULATION)";

    /** Oracle's name of an H2 column type (Oracle mode keeps DATE as TIMESTAMP(0)) */
    private static final String ORA_TYPE = "CASE c.DATA_TYPE"
            + " WHEN 'CHARACTER VARYING' THEN 'VARCHAR2' WHEN 'VARCHAR_IGNORECASE' THEN 'VARCHAR2'"
            + " WHEN 'CHARACTER' THEN 'CHAR' WHEN 'CHARACTER LARGE OBJECT' THEN 'CLOB'"
            + " WHEN 'BINARY LARGE OBJECT' THEN 'BLOB' WHEN 'BINARY VARYING' THEN 'RAW' WHEN 'BINARY' THEN 'RAW'"
            + " WHEN 'NUMERIC' THEN 'NUMBER' WHEN 'DECFLOAT' THEN 'NUMBER' WHEN 'INTEGER' THEN 'NUMBER'"
            + " WHEN 'BIGINT' THEN 'NUMBER' WHEN 'SMALLINT' THEN 'NUMBER' WHEN 'TINYINT' THEN 'NUMBER'"
            + " WHEN 'DOUBLE PRECISION' THEN 'FLOAT' WHEN 'REAL' THEN 'FLOAT'"
            + " WHEN 'TIMESTAMP' THEN CASE WHEN c.DATETIME_PRECISION = 0 THEN 'DATE'"
            + "  ELSE 'TIMESTAMP(' || c.DATETIME_PRECISION || ')' END"
            + " WHEN 'TIMESTAMP WITH TIME ZONE' THEN 'TIMESTAMP(' || c.DATETIME_PRECISION || ') WITH TIME ZONE'"
            + " ELSE c.DATA_TYPE END";

    /**
     * Several columns are fixed here though Oracle reports real values: CREATED and LAST_DDL_TIME
     * are always null, every table has STATUS 'VALID' and PARTITIONED 'NO', every constraint is
     * 'ENABLED', 'NOT DEFERRABLE', 'IMMEDIATE' and 'VALIDATED', every index has INDEX_TYPE
     * 'NORMAL', and every sequence has ORDER_FLAG 'N'. V_$VERSION names the H2 engine rather than
     * an Oracle release, ALL_SOURCE holds H2 routine definitions or Java class names and trigger
     * descriptions instead of PL/SQL, and ALL_DEPENDENCIES has only views, synonyms and triggers
     * as dependents.
     */
    private static final String[][] VIEWS = {
        { "ALL_USERS", "SELECT SCHEMA_NAME USERNAME, ORA_HASH(SCHEMA_NAME) USER_ID, CAST(NULL AS DATE) CREATED"
            + " FROM " + IS + "SCHEMATA WHERE SCHEMA_NAME = SCHEMA_OWNER AND SCHEMA_NAME <> 'INFORMATION_SCHEMA'" },
        { "STANDIN$INDEXES", "SELECT i.INDEX_SCHEMA OWNER, COALESCE(tc.CONSTRAINT_NAME, i.INDEX_NAME) INDEX_NAME,"
            + " i.INDEX_NAME H2_INDEX_NAME, i.TABLE_SCHEMA TABLE_OWNER, i.TABLE_NAME,"
            + " CASE WHEN i.INDEX_TYPE_NAME IN ('PRIMARY KEY', 'UNIQUE INDEX') THEN 'UNIQUE' ELSE 'NONUNIQUE' END UNIQUENESS"
            + " FROM " + IS + "INDEXES i LEFT JOIN " + IS + "TABLE_CONSTRAINTS tc ON tc.INDEX_SCHEMA = i.INDEX_SCHEMA"
            + " AND tc.INDEX_NAME = i.INDEX_NAME AND tc.CONSTRAINT_TYPE IN ('PRIMARY KEY', 'UNIQUE')"
            + " WHERE tc.CONSTRAINT_NAME IS NOT NULL OR i.IS_GENERATED = FALSE" },
        { "ALL_OBJECTS", "SELECT OWNER, OBJECT_NAME, " + STR + " SUBOBJECT_NAME,"
            + " ORA_HASH(OWNER || '.' || OBJECT_TYPE || '.' || OBJECT_NAME) OBJECT_ID,"
            + " ORA_HASH(OWNER || '.' || OBJECT_TYPE || '.' || OBJECT_NAME) DATA_OBJECT_ID, OBJECT_TYPE,"
            + " CAST(NULL AS DATE) CREATED, CAST(NULL AS DATE) LAST_DDL_TIME, STATUS, TEMPORARY, 'N' GENERATED FROM ("
            + " SELECT t.TABLE_SCHEMA OWNER, t.TABLE_NAME OBJECT_NAME,"
            + "  CASE t.TABLE_TYPE WHEN 'VIEW' THEN 'VIEW' ELSE 'TABLE' END OBJECT_TYPE,"
            + "  COALESCE(v.STATUS, 'VALID') STATUS, CASE WHEN t.TABLE_TYPE LIKE '%TEMPORARY' THEN 'Y' ELSE 'N' END TEMPORARY"
            + "  FROM " + IS + "TABLES t LEFT JOIN " + IS + "VIEWS v ON v.TABLE_SCHEMA = t.TABLE_SCHEMA AND v.TABLE_NAME = t.TABLE_NAME"
            + "  WHERE t.TABLE_SCHEMA <> 'INFORMATION_SCHEMA'"
            + " UNION ALL SELECT OWNER, INDEX_NAME, 'INDEX', 'VALID', 'N' FROM SYS.STANDIN$INDEXES"
            + " UNION ALL SELECT SEQUENCE_SCHEMA, SEQUENCE_NAME, 'SEQUENCE', 'VALID', 'N' FROM " + IS + "SEQUENCES"
            + " UNION ALL SELECT DISTINCT TRIGGER_SCHEMA, TRIGGER_NAME, 'TRIGGER', 'VALID', 'N' FROM " + IS + "TRIGGERS"
            + " UNION ALL SELECT SYNONYM_SCHEMA, SYNONYM_NAME, 'SYNONYM', STATUS, 'N' FROM " + IS + "SYNONYMS"
            + " UNION ALL SELECT DISTINCT ROUTINE_SCHEMA, ROUTINE_NAME, ROUTINE_TYPE, 'VALID', 'N' FROM " + IS + "ROUTINES"
            + "  WHERE ROUTINE_SCHEMA <> 'INFORMATION_SCHEMA')" },
        { "ALL_TABLES", "SELECT TABLE_SCHEMA OWNER, TABLE_NAME, " + STR + " TABLESPACE_NAME, 'VALID' STATUS,"
            + " ROW_COUNT_ESTIMATE NUM_ROWS, CASE WHEN TABLE_TYPE LIKE '%TEMPORARY' THEN 'Y' ELSE 'N' END TEMPORARY,"
            + " 'NO' PARTITIONED FROM " + IS + "TABLES"
            + " WHERE TABLE_SCHEMA <> 'INFORMATION_SCHEMA' AND TABLE_TYPE <> 'VIEW'" },
        { "ALL_TAB_COLUMNS", "SELECT c.TABLE_SCHEMA OWNER, c.TABLE_NAME, c.COLUMN_NAME, " + ORA_TYPE + " DATA_TYPE,"
            + " " + STR + " DATA_TYPE_OWNER,"
            + " CASE WHEN c.CHARACTER_OCTET_LENGTH IS NOT NULL AND c.DATA_TYPE NOT LIKE '%LARGE OBJECT' THEN c.CHARACTER_OCTET_LENGTH"
            + "  WHEN c.DATA_TYPE LIKE '%LARGE OBJECT' THEN 4000 WHEN c.DATA_TYPE = 'TIMESTAMP' AND c.DATETIME_PRECISION = 0 THEN 7"
            + "  WHEN c.DATA_TYPE LIKE 'TIMESTAMP%' THEN 11 ELSE 22 END DATA_LENGTH,"
            + " CASE WHEN c.DATA_TYPE = 'NUMERIC' THEN c.NUMERIC_PRECISION WHEN c.DATA_TYPE IN ('DOUBLE PRECISION', 'REAL')"
            + "  THEN c.NUMERIC_PRECISION END DATA_PRECISION,"
            + " CASE WHEN c.DATA_TYPE = 'NUMERIC' THEN c.NUMERIC_SCALE"
            + "  WHEN c.DATA_TYPE IN ('INTEGER', 'BIGINT', 'SMALLINT', 'TINYINT') THEN 0 END DATA_SCALE,"
            + " CASE c.IS_NULLABLE WHEN 'YES' THEN 'Y' ELSE 'N' END NULLABLE, c.ORDINAL_POSITION COLUMN_ID,"
            + " c.COLUMN_DEFAULT DATA_DEFAULT,"
            + " CASE WHEN c.DATA_TYPE LIKE 'CHARACTER%' AND c.DATA_TYPE <> 'CHARACTER LARGE OBJECT' THEN c.CHARACTER_MAXIMUM_LENGTH"
            + "  ELSE 0 END CHAR_LENGTH"
            + " FROM " + IS + "COLUMNS c WHERE c.TABLE_SCHEMA <> 'INFORMATION_SCHEMA'" },
        { "ALL_CONSTRAINTS", "SELECT tc.CONSTRAINT_SCHEMA OWNER, tc.CONSTRAINT_NAME,"
            + " CASE tc.CONSTRAINT_TYPE WHEN 'PRIMARY KEY' THEN 'P' WHEN 'UNIQUE' THEN 'U' WHEN 'FOREIGN KEY' THEN 'R'"
            + "  ELSE 'C' END CONSTRAINT_TYPE,"
            + " tc.TABLE_NAME, cc.CHECK_CLAUSE SEARCH_CONDITION, rc.UNIQUE_CONSTRAINT_SCHEMA R_OWNER,"
            + " rc.UNIQUE_CONSTRAINT_NAME R_CONSTRAINT_NAME, rc.DELETE_RULE, 'ENABLED' STATUS, 'NOT DEFERRABLE' DEFERRABLE,"
            + " 'IMMEDIATE' DEFERRED, 'VALIDATED' VALIDATED,"
            + " CASE WHEN tc.CONSTRAINT_TYPE IN ('PRIMARY KEY', 'UNIQUE') THEN tc.INDEX_SCHEMA END INDEX_OWNER,"
            + " CASE WHEN tc.CONSTRAINT_TYPE IN ('PRIMARY KEY', 'UNIQUE') THEN tc.CONSTRAINT_NAME END INDEX_NAME"
            + " FROM " + IS + "TABLE_CONSTRAINTS tc"
            + " LEFT JOIN " + IS + "REFERENTIAL_CONSTRAINTS rc ON rc.CONSTRAINT_SCHEMA = tc.CONSTRAINT_SCHEMA"
            + "  AND rc.CONSTRAINT_NAME = tc.CONSTRAINT_NAME"
            + " LEFT JOIN " + IS + "CHECK_CONSTRAINTS cc ON cc.CONSTRAINT_SCHEMA = tc.CONSTRAINT_SCHEMA"
            + "  AND cc.CONSTRAINT_NAME = tc.CONSTRAINT_NAME" },
        { "ALL_CONS_COLUMNS", "SELECT CONSTRAINT_SCHEMA OWNER, CONSTRAINT_NAME, TABLE_NAME, COLUMN_NAME,"
            + " ORDINAL_POSITION POSITION FROM " + IS + "KEY_COLUMN_USAGE"
            + " UNION ALL SELECT u.CONSTRAINT_SCHEMA, u.CONSTRAINT_NAME, u.TABLE_NAME, u.COLUMN_NAME, NULL"
            + " FROM " + IS + "CONSTRAINT_COLUMN_USAGE u JOIN " + IS + "TABLE_CONSTRAINTS tc"
            + "  ON tc.CONSTRAINT_SCHEMA = u.CONSTRAINT_SCHEMA AND tc.CONSTRAINT_NAME = u.CONSTRAINT_NAME"
            + " WHERE tc.CONSTRAINT_TYPE = 'CHECK'" },
        { "ALL_INDEXES", "SELECT OWNER, INDEX_NAME, 'NORMAL' INDEX_TYPE, TABLE_OWNER, TABLE_NAME, 'TABLE' TABLE_TYPE,"
            + " UNIQUENESS, 'VALID' STATUS FROM SYS.STANDIN$INDEXES" },
        { "ALL_IND_COLUMNS", "SELECT i.OWNER INDEX_OWNER, i.INDEX_NAME, i.TABLE_OWNER, i.TABLE_NAME, ic.COLUMN_NAME,"
            + " ic.ORDINAL_POSITION COLUMN_POSITION, ic.ORDERING_SPECIFICATION DESCEND"
            + " FROM SYS.STANDIN$INDEXES i JOIN " + IS + "INDEX_COLUMNS ic"
            + "  ON ic.INDEX_SCHEMA = i.OWNER AND ic.INDEX_NAME = i.H2_INDEX_NAME" },
        { "ALL_SYNONYMS", "SELECT SYNONYM_SCHEMA OWNER, SYNONYM_NAME, SYNONYM_FOR_SCHEMA TABLE_OWNER,"
            + " SYNONYM_FOR TABLE_NAME, " + STR + " DB_LINK FROM " + IS + "SYNONYMS" },
        { "ALL_VIEWS", "SELECT TABLE_SCHEMA OWNER, TABLE_NAME VIEW_NAME, LENGTH(VIEW_DEFINITION) TEXT_LENGTH,"
            + " VIEW_DEFINITION TEXT FROM " + IS + "VIEWS WHERE TABLE_SCHEMA <> 'INFORMATION_SCHEMA'" },
        { "ALL_SEQUENCES", "SELECT SEQUENCE_SCHEMA SEQUENCE_OWNER, SEQUENCE_NAME, MINIMUM_VALUE MIN_VALUE,"
            + " MAXIMUM_VALUE MAX_VALUE, INCREMENT INCREMENT_BY, CASE CYCLE_OPTION WHEN 'YES' THEN 'Y' ELSE 'N' END CYCLE_FLAG,"
            + " 'N' ORDER_FLAG, CACHE CACHE_SIZE, BASE_VALUE LAST_NUMBER FROM " + IS + "SEQUENCES" },
        { "ALL_TRIGGERS", "SELECT TRIGGER_SCHEMA OWNER, TRIGGER_NAME,"
            + " ACTION_TIMING || CASE ACTION_ORIENTATION WHEN 'ROW' THEN ' EACH ROW' ELSE ' STATEMENT' END TRIGGER_TYPE,"
            + " " + EVENTS + " TRIGGERING_EVENT, EVENT_OBJECT_SCHEMA TABLE_OWNER, 'TABLE' BASE_OBJECT_TYPE,"
            + " EVENT_OBJECT_TABLE TABLE_NAME, " + STR + " COLUMN_NAME, 'ENABLED' STATUS,"
            + " TRIGGER_NAME || CHR(10) || ACTION_TIMING || ' ' || " + EVENTS + " || ' ON ' || EVENT_OBJECT_TABLE || CHR(10)"
            + "  || CASE ACTION_ORIENTATION WHEN 'ROW' THEN 'FOR EACH ROW' || CHR(10) END DESCRIPTION, 'CALL' ACTION_TYPE,"
            + " 'CALL ''' || JAVA_CLASS || '''' TRIGGER_BODY FROM " + IS + "TRIGGERS GROUP BY TRIGGER_SCHEMA, TRIGGER_NAME,"
            + " ACTION_TIMING, ACTION_ORIENTATION, EVENT_OBJECT_SCHEMA, EVENT_OBJECT_TABLE, JAVA_CLASS" },
        { "ALL_TRIGGER_COLS", "SELECT " + STR + " TRIGGER_OWNER, " + STR + " TRIGGER_NAME, " + STR + " TABLE_OWNER, "
            + STR + " TABLE_NAME, " + STR + " COLUMN_NAME, " + STR + " COLUMN_LIST, " + STR + " COLUMN_USAGE FROM DUAL WHERE 1 = 0" },
        { "ALL_SNAPSHOT_LOGS", "SELECT " + STR + " LOG_OWNER, " + STR + " MASTER, " + STR + " LOG_TABLE, " + STR
            + " LOG_TRIGGER, " + STR + " ROWIDS, " + STR + " PRIMARY_KEY, " + STR + " FILTER_COLUMNS, " + STR
            + " CURRENT_SNAPSHOTS, " + NUM + " SNAPSHOT_ID FROM DUAL WHERE 1 = 0" },
        { "ALL_TYPES", "SELECT " + STR + " OWNER, " + STR + " TYPE_NAME, " + STR + " TYPE_OID, " + STR + " TYPECODE, "
            + NUM + " ATTRIBUTES, " + NUM + " METHODS, " + STR + " PREDEFINED, " + STR + " INCOMPLETE FROM DUAL WHERE 1 = 0" },
        { "ALL_TYPE_ATTRS", "SELECT " + STR + " OWNER, " + STR + " TYPE_NAME, " + STR + " ATTR_NAME, " + STR
            + " ATTR_TYPE_MOD, " + STR + " ATTR_TYPE_OWNER, " + STR + " ATTR_TYPE_NAME, " + NUM + " LENGTH, " + NUM
            + " PRECISION, " + NUM + " SCALE, " + NUM + " ATTR_NO FROM DUAL WHERE 1 = 0" },
        { "ALL_TYPE_METHODS", "SELECT " + STR + " OWNER, " + STR + " TYPE_NAME, " + STR + " METHOD_NAME, " + NUM
            + " METHOD_NO, " + STR + " METHOD_TYPE, " + NUM + " PARAMETERS, " + NUM + " RESULTS FROM DUAL WHERE 1 = 0" },
        { "ALL_PART_TABLES", "SELECT " + STR + " OWNER, " + STR + " TABLE_NAME, " + STR + " PARTITIONING_TYPE, " + NUM
            + " PARTITION_COUNT FROM DUAL WHERE 1 = 0" },
        { "ALL_TAB_PARTITIONS", "SELECT " + STR + " TABLE_OWNER, " + STR + " TABLE_NAME, " + STR + " PARTITION_NAME, "
            + NUM + " PARTITION_POSITION, " + STR + " HIGH_VALUE FROM DUAL WHERE 1 = 0" },
        { "ALL_TAB_COMMENTS", "SELECT TABLE_SCHEMA OWNER, TABLE_NAME, CASE TABLE_TYPE WHEN 'VIEW' THEN 'VIEW' ELSE 'TABLE' END"
            + " TABLE_TYPE, REMARKS COMMENTS FROM " + IS + "TABLES WHERE TABLE_SCHEMA <> 'INFORMATION_SCHEMA'" },
        { "ALL_COL_COMMENTS", "SELECT TABLE_SCHEMA OWNER, TABLE_NAME, COLUMN_NAME, REMARKS COMMENTS FROM " + IS + "COLUMNS"
            + " WHERE TABLE_SCHEMA <> 'INFORMATION_SCHEMA'" },
        { "ALL_SOURCE", "SELECT s.OWNER, s.NAME, s.TYPE, n.X LINE, REGEXP_SUBSTR(s.SRC, '[^\\n]*\\n', 1, n.X) TEXT FROM ("
            + " SELECT DISTINCT ROUTINE_SCHEMA OWNER, ROUTINE_NAME NAME, ROUTINE_TYPE TYPE,"
            + "  COALESCE(ROUTINE_DEFINITION, 'FOR ''' || EXTERNAL_NAME || '''') || CHR(10) SRC FROM " + IS + "ROUTINES"
            + "  WHERE ROUTINE_SCHEMA <> 'INFORMATION_SCHEMA' AND COALESCE(ROUTINE_DEFINITION, EXTERNAL_NAME) IS NOT NULL"
            + " UNION ALL SELECT OWNER, TRIGGER_NAME, 'TRIGGER', 'TRIGGER ' || DESCRIPTION || TRIGGER_BODY || CHR(10)"
            + "  FROM SYS.ALL_TRIGGERS) s"
            + " LEFT JOIN SYSTEM_RANGE(1, 1000000) n ON n.X <= LENGTH(s.SRC) - LENGTH(REPLACE(s.SRC, CHR(10)))" },
        { "ALL_DEPENDENCIES", "SELECT v.TABLE_SCHEMA OWNER, v.TABLE_NAME NAME, 'VIEW' TYPE, t.TABLE_SCHEMA REFERENCED_OWNER,"
            + " t.TABLE_NAME REFERENCED_NAME, CASE t.TABLE_TYPE WHEN 'VIEW' THEN 'VIEW' ELSE 'TABLE' END REFERENCED_TYPE,"
            + " " + STR + " REFERENCED_LINK_NAME, 'HARD' DEPENDENCY_TYPE"
            + " FROM " + IS + "VIEWS v JOIN " + IS + "TABLES t"
            + "  ON LOCATE('\"' || t.TABLE_SCHEMA || '\".\"' || t.TABLE_NAME || '\"', v.VIEW_DEFINITION) > 0"
            + " WHERE v.TABLE_SCHEMA <> 'INFORMATION_SCHEMA'"
            + " UNION ALL SELECT s.SYNONYM_SCHEMA, s.SYNONYM_NAME, 'SYNONYM', s.SYNONYM_FOR_SCHEMA, s.SYNONYM_FOR,"
            + " CASE t.TABLE_TYPE WHEN 'VIEW' THEN 'VIEW' ELSE 'TABLE' END, NULL, 'HARD' FROM " + IS + "SYNONYMS s"
            + " JOIN " + IS + "TABLES t ON t.TABLE_SCHEMA = s.SYNONYM_FOR_SCHEMA AND t.TABLE_NAME = s.SYNONYM_FOR"
            + " UNION ALL SELECT DISTINCT TRIGGER_SCHEMA, TRIGGER_NAME, 'TRIGGER', EVENT_OBJECT_SCHEMA, EVENT_OBJECT_TABLE, 'TABLE',"
            + " NULL, 'HARD' FROM " + IS + "TRIGGERS" },
        { "V_$VERSION", "SELECT 'H2 Database Engine ' || SETTING_VALUE || ', MODE='"
            + " || (SELECT SETTING_VALUE FROM " + IS + "SETTINGS WHERE SETTING_NAME = 'MODE')"
            + " || ' (orastandin, the Oracle stand-in)' BANNER FROM " + IS + "SETTINGS WHERE SETTING_NAME = 'info.VERSION'" },
        { "NLS_SESSION_PARAMETERS", nls("'NLS_TIME_ZONE'", "TIME ZONE") },
        { "NLS_INSTANCE_PARAMETERS", nls(null, null) },
        { "NLS_DATABASE_PARAMETERS", nls("'NLS_RDBMS_VERSION'", "info.VERSION") },
    };

    /** USER_ forms: ALL_ view, its owner column, whether the USER_ view keeps that column (as Oracle's does) */
    private static final String[][] USER_VIEWS = {
        { "ALL_OBJECTS", "OWNER", "N" }, { "ALL_TABLES", "OWNER", "N" }, { "ALL_TAB_COLUMNS", "OWNER", "N" },
        { "ALL_CONSTRAINTS", "OWNER", "Y" }, { "ALL_CONS_COLUMNS", "OWNER", "Y" }, { "ALL_INDEXES", "OWNER", "N" },
        { "ALL_IND_COLUMNS", "INDEX_OWNER", "N" }, { "ALL_SYNONYMS", "OWNER", "N" }, { "ALL_VIEWS", "OWNER", "N" },
        { "ALL_SEQUENCES", "SEQUENCE_OWNER", "N" }, { "ALL_TRIGGERS", "OWNER", "N" },
        { "ALL_TRIGGER_COLS", "TRIGGER_OWNER", "Y" }, { "ALL_SNAPSHOT_LOGS", "LOG_OWNER", "Y" },
        { "ALL_TYPES", "OWNER", "N" }, { "ALL_TYPE_ATTRS", "OWNER", "N" }, { "ALL_TYPE_METHODS", "OWNER", "N" },
        { "ALL_PART_TABLES", "OWNER", "N" }, { "ALL_TAB_PARTITIONS", "TABLE_OWNER", "N" },
        { "ALL_TAB_COMMENTS", "OWNER", "N" }, { "ALL_COL_COMMENTS", "OWNER", "N" }, { "ALL_SOURCE", "OWNER", "N" },
        { "ALL_DEPENDENCIES", "OWNER", "N" },
    };

    private Dictionary() {
    }

    /** NLS parameters from what H2 records of the JVM it runs in (language, country) and one more setting */
    private static String nls(String extraName, String extraSetting) {
        // Oracle's NLS views list many parameters, such as NLS_DATE_FORMAT and NLS_SORT; here each
        // view has only NLS_LANGUAGE and NLS_TERRITORY plus at most one more row. The values are
        // the JVM's language and country codes in upper case, so a JVM with language en answers
        // EN, where Oracle would give a name such as AMERICAN. A query for any other parameter
        // finds no row.
        String s = "SELECT 'NLS_LANGUAGE' PARAMETER, UPPER(SETTING_VALUE) \"VALUE\" FROM " + IS + "SETTINGS"
                + " WHERE SETTING_NAME = 'property.user.language'"
                + " UNION ALL SELECT 'NLS_TERRITORY', UPPER(SETTING_VALUE) FROM " + IS + "SETTINGS"
                + " WHERE SETTING_NAME = 'property.user.country'";
        if (extraName != null)
            s += " UNION ALL SELECT " + extraName + ", SETTING_VALUE FROM " + IS + "SETTINGS WHERE SETTING_NAME = '"
                    + extraSetting + "'";
        return s;
    }

    /** installs or renews the dictionary when an admin opens a database that lacks this version of it */
    static void install(Connection h2) throws SQLException {
        Statement st = h2.createStatement();
        try {
            ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES"
                    + " WHERE TABLE_SCHEMA = 'SYS' AND TABLE_NAME = 'STANDIN$VERSION'");
            rs.next();
            int installed = 0;
            if (rs.getInt(1) > 0) {
                rs = st.executeQuery("SELECT MAX(VERSION) FROM SYS.STANDIN$VERSION");
                rs.next();
                installed = rs.getInt(1);
                if (installed >= VERSION)
                    return;
            }
            st.execute("CREATE SCHEMA IF NOT EXISTS SYS");
            st.execute("SET DEFAULT_NULL_ORDERING HIGH");
            for (int i = 0; i < VIEWS.length; i++)
                st.execute("CREATE OR REPLACE VIEW SYS." + VIEWS[i][0] + " AS " + VIEWS[i][1]);
            for (int i = 0; i < USER_VIEWS.length; i++)
                st.execute("CREATE OR REPLACE VIEW SYS.USER_" + USER_VIEWS[i][0].substring(4) + " AS SELECT "
                        + columns(h2, USER_VIEWS[i][0], "Y".equals(USER_VIEWS[i][2]) ? null : USER_VIEWS[i][1])
                        + " FROM SYS." + USER_VIEWS[i][0] + " WHERE " + USER_VIEWS[i][1] + " = USER");
            if (installed == 1) { // version 1's ALL_SOURCE (WITH RECURSIVE s) left H2 a view S that breaks reopening
                rs = st.executeQuery("SELECT TABLE_SCHEMA FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_NAME = 'S'"
                        + " AND VIEW_DEFINITION LIKE '%\"ROUTINE_DEFINITION || CHAR(10)\"%'");
                List schemas = new ArrayList();
                while (rs.next())
                    schemas.add(LobPlace.quote(rs.getString(1)));
                for (int i = 0; i < schemas.size(); i++)
                    st.execute("DROP VIEW IF EXISTS " + schemas.get(i) + ".S");
            }
            st.execute("GRANT SELECT ON SCHEMA SYS TO PUBLIC");
            st.execute("CREATE SCHEMA IF NOT EXISTS DBMS_METADATA");
            st.execute("CREATE ALIAS IF NOT EXISTS DBMS_METADATA.GET_DDL FOR '" + Ddl.class.getName() + ".getDdl'");
            st.execute("CREATE ALIAS IF NOT EXISTS DBMS_METADATA.GET_DEPENDENT_DDL FOR '" + Ddl.class.getName()
                    + ".getDependentDdl'");
            st.execute("CREATE TABLE IF NOT EXISTS SYS.STANDIN$VERSION(VERSION INT)");
            st.execute("DELETE FROM SYS.STANDIN$VERSION");
            st.execute("INSERT INTO SYS.STANDIN$VERSION VALUES(" + VERSION + ")");
        } finally {
            st.close();
        }
    }

    private static String columns(Connection h2, String view, String leaveOut) throws SQLException {
        ResultSet rs = h2.getMetaData().getColumns(null, "SYS", view, null);
        List names = new ArrayList();
        while (rs.next())
            if (!rs.getString("COLUMN_NAME").equals(leaveOut))
                names.add("\"" + rs.getString("COLUMN_NAME") + "\"");
        rs.close();
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < names.size(); i++)
            s.append(i == 0 ? "" : ", ").append(names.get(i));
        return s.toString();
    }
}
