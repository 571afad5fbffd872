-- Schema and data of redtop.test.TestingSuite (the data sources of testproject.pprj) for the user REDTOP
-- (rafters.user; the schema meta-class of testproject.pprj). Written for the Oracle stand-in (H2 in MODE=Oracle),
-- which runs it at every connect (INIT in rafters.db.url), so each run starts from these rows; on Oracle itself
-- TEST1/TEST3 are PL/SQL packages with the same call shape instead of the H2 aliases at the end.

CREATE SCHEMA IF NOT EXISTS REDTOP AUTHORIZATION REDTOP;
SET SCHEMA REDTOP;

DROP TABLE IF EXISTS TABLE1;
DROP TABLE IF EXISTS TABLE2;
DROP TABLE IF EXISTS TABLE3;
DROP TABLE IF EXISTS TABLE4;
DROP TABLE IF EXISTS TABLE5;
DROP TABLE IF EXISTS ITALL1;
DROP TABLE IF EXISTS ITALL2;
DROP SEQUENCE IF EXISTS A_SEQ;
DROP SEQUENCE IF EXISTS ITALL_SEQ;
DROP SCHEMA IF EXISTS TEST1 CASCADE;
DROP SCHEMA IF EXISTS TEST3 CASCADE;

-- T1Master, DS_T1, DS_T1Query, DS_T1Filt, TSP/DS_TestStoredProcedure. The ID keys 11, 42, 25, 56 make
-- T1Master's cache (a HashMap of keys ID=n, DataSourceManager.QueryCache) hand its rows on in that order,
-- the order the lists of DS_T1Query and DS_T1Filt begin with.
CREATE TABLE TABLE1 (
  ID NUMBER(10) PRIMARY KEY,
  A NUMBER(10),
  B NUMBER,
  C VARCHAR2(80),
  D VARCHAR2(40),
  F VARCHAR2(40),
  G NUMBER(1),
  H VARCHAR2(40)
);
INSERT INTO TABLE1 VALUES (11, 1, 0.85, 'beta', 'DOGS', '0.85', 0, 'Cons');
INSERT INTO TABLE1 VALUES (25, 1941, 0.95, 'gamma', 'DOGS', '0.95', 0, 'Cons');
INSERT INTO TABLE1 VALUES (42, 4, 0.25, 'delta', 'FROG', '0.25', 0, 'Over');
INSERT INTO TABLE1 VALUES (56, 2, 0.55, 'alpha', 'DOGS', '0.55', 0, 'Cons');
CREATE SEQUENCE A_SEQ START WITH 5000;

-- T2Master, T2Query: details of TABLE1 rows
CREATE TABLE TABLE2 (
  ID NUMBER(10) PRIMARY KEY,
  T1A NUMBER(10),
  K VARCHAR2(20),
  ADETAIL NUMBER(10)
);
INSERT INTO TABLE2 VALUES (1, 2, 'K2', 1);
INSERT INTO TABLE2 VALUES (4, 1, 'K1', 1);
INSERT INTO TABLE2 VALUES (2, 4, 'K4', 1);
INSERT INTO TABLE2 VALUES (3, 1941, 'K1941', 1);

-- T3Master, DS_T3Query, T3Link
CREATE TABLE TABLE3 (
  NAME VARCHAR2(20) PRIMARY KEY,
  DTEXT VARCHAR2(80),
  N NUMBER(10)
);
INSERT INTO TABLE3 VALUES ('FROG', 'qua, qua, qua', 1);
INSERT INTO TABLE3 VALUES ('CATS', 'miau, miau', 2);
INSERT INTO TABLE3 VALUES ('DOGS', 'wau, wau, wau', 3);

-- DS_Table1 and its choices (Choices, ChoicesQuery)
CREATE TABLE TABLE4 (
  G NUMBER(10) PRIMARY KEY,
  VAL NUMBER(10)
);
INSERT INTO TABLE4 VALUES (1, 2);
INSERT INTO TABLE4 VALUES (2, 3);
CREATE TABLE TABLE5 (
  ID NUMBER(10) PRIMARY KEY,
  G NUMBER(10),
  TEXT VARCHAR2(20),
  ORD NUMBER(10)
);
INSERT INTO TABLE5 VALUES (1, 1, 'ONE', 2);
INSERT INTO TABLE5 VALUES (2, 1, 'TWO', 1);
INSERT INTO TABLE5 VALUES (3, 2, 'THREE', 1);

-- ITall1, DS_ITall1 (team members), ITall2, DS_ITall2, ITall2Path (their addresses)
CREATE TABLE ITALL1 (
  A VARCHAR2(40),
  B VARCHAR2(40),
  C VARCHAR2(40),
  D NUMBER(10) PRIMARY KEY
);
CREATE TABLE ITALL2 (
  A VARCHAR2(80),
  B VARCHAR2(40),
  C VARCHAR2(40),
  F NUMBER(10) PRIMARY KEY
);
CREATE SEQUENCE ITALL_SEQ START WITH 1;

-- {call test1.gettest1records(cursor OUT, mode IN, error OUT, g IN)}: the TABLE1 rows of G = g by A
-- (mode 1) or their count (mode 2); the stand-in passes the IN parameters and answers error 0.
CREATE SCHEMA TEST1;
CREATE ALIAS TEST1.GETTEST1RECORDS AS $$
java.sql.ResultSet getTest1Records(java.sql.Connection c, int mode, int g) throws java.sql.SQLException {
    java.sql.PreparedStatement s = c.prepareStatement(mode == 2
        ? "SELECT COUNT(*) FROM TABLE1 WHERE G = ?"
        : "SELECT ID, A, B, C, D, F, G, H FROM TABLE1 WHERE G = ? ORDER BY A");
    s.setInt(1, g);
    return s.executeQuery();
}
$$;

-- {call test3.gettest3records(cursor OUT, mode IN, error OUT, name IN)}: the TABLE3 row of that name
-- (mode 1) or their count (mode 2)
CREATE SCHEMA TEST3;
CREATE ALIAS TEST3.GETTEST3RECORDS AS $$
java.sql.ResultSet getTest3Records(java.sql.Connection c, int mode, String name) throws java.sql.SQLException {
    java.sql.PreparedStatement s = c.prepareStatement(mode == 2
        ? "SELECT COUNT(*) FROM TABLE3 WHERE NAME = ?"
        : "SELECT NAME, DTEXT, N FROM TABLE3 WHERE NAME = ?");
    s.setString(1, name);
    return s.executeQuery();
}
$$;

COMMIT;
