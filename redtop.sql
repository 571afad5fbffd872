-- Tables and rows of the redtop client (redtop.app.AppMain), as catalogued in redtop.pprj: the screens
-- (ScreenData), the shortcut list (Shortcuts), and the data of the sample modules Patients and Patient.
-- Run it as the user of rafters.properties (see README); running it again resets the data. Written for the
-- Oracle stand-in (H2 in MODE=Oracle); on Oracle itself USER_LOGOUT is a procedure of that call shape.

DROP TABLE IF EXISTS SCREEN_DATA;
DROP TABLE IF EXISTS SHORTCUT;
DROP TABLE IF EXISTS CHOICE;
DROP TABLE IF EXISTS PATIENT;
DROP ALIAS IF EXISTS USER_LOGOUT;

-- A screen is a tree of rows: a node (TYPE 'H', NAME = node type) or a property of its parent node
-- (TYPE 'P', NAME = VALUE); a module's root node has PARENT_ID 0.
CREATE TABLE SCREEN_DATA (ID NUMBER(10) PRIMARY KEY, PARENT_ID NUMBER(10) NOT NULL, PACKAGE VARCHAR2(30) NOT NULL,
  TYPE CHAR(1) NOT NULL, NAME VARCHAR2(30) NOT NULL, VALUE VARCHAR2(200));
CREATE TABLE SHORTCUT (ID NUMBER(10) PRIMARY KEY, USERNAME VARCHAR2(30) NOT NULL, ModuleName VARCHAR2(30) NOT NULL,
  Description VARCHAR2(60), IconName VARCHAR2(30));
CREATE TABLE CHOICE (ChoiceId VARCHAR2(10) PRIMARY KEY, LIST VARCHAR2(30) NOT NULL, Choice VARCHAR2(30) NOT NULL);
CREATE TABLE PATIENT (ID NUMBER(10) PRIMARY KEY, WARD_ID NUMBER(10) NOT NULL, NAME VARCHAR2(60) NOT NULL, SEX VARCHAR2(1),
  ACTIVE NUMBER(1), STATUS VARCHAR2(1), NOTES VARCHAR2(400));

-- called by AppPane.logout(): gives back the role the user had before the given one (none here)
CREATE ALIAS USER_LOGOUT AS $$ String userLogout(String role) { return null; } $$;

INSERT INTO SHORTCUT VALUES (1, 'redtop', 'Patients', 'Ward 1 patients', NULL);

INSERT INTO CHOICE VALUES ('F', 'SEX', 'female');
INSERT INTO CHOICE VALUES ('M', 'SEX', 'male');
INSERT INTO CHOICE VALUES ('A', 'STATUS', 'admitted');
INSERT INTO CHOICE VALUES ('D', 'STATUS', 'discharged');

INSERT INTO PATIENT VALUES (1, 1, 'Ann Baker', 'F', 1, 'A', 'Allergic to penicillin.');
INSERT INTO PATIENT VALUES (2, 1, 'Carl Dunn', 'M', 0, 'D', NULL);
INSERT INTO PATIENT VALUES (3, 2, 'Eve Fox', 'F', 1, 'A', NULL);

-- module Patients: the ward's patients in a table; its tool Open opens the selected one in module Patient
INSERT INTO SCREEN_DATA VALUES (1, 0, 'Patients', 'H', 'module', NULL);
INSERT INTO SCREEN_DATA VALUES (2, 1, 'Patients', 'P', 'name', 'Patients');
INSERT INTO SCREEN_DATA VALUES (3, 1, 'Patients', 'P', 'layout', 'content');
INSERT INTO SCREEN_DATA VALUES (4, 1, 'Patients', 'H', 'parameter', NULL);
INSERT INTO SCREEN_DATA VALUES (5, 4, 'Patients', 'P', 'name', 'patients');
INSERT INTO SCREEN_DATA VALUES (6, 4, 'Patients', 'P', 'value', 'infobus:Patients/WARD_ID=1');
INSERT INTO SCREEN_DATA VALUES (7, 1, 'Patients', 'H', 'field', NULL);
INSERT INTO SCREEN_DATA VALUES (8, 7, 'Patients', 'P', 'title', 'title');
INSERT INTO SCREEN_DATA VALUES (9, 7, 'Patients', 'P', 'value', 'Ward 1');
INSERT INTO SCREEN_DATA VALUES (10, 1, 'Patients', 'H', 'tool', NULL);
INSERT INTO SCREEN_DATA VALUES (11, 10, 'Patients', 'P', 'title', 'Password');
INSERT INTO SCREEN_DATA VALUES (12, 10, 'Patients', 'H', 'action', NULL);
INSERT INTO SCREEN_DATA VALUES (13, 12, 'Patients', 'P', 'method', 'chpass');
INSERT INTO SCREEN_DATA VALUES (20, 1, 'Patients', 'H', 'section', NULL);
INSERT INTO SCREEN_DATA VALUES (21, 20, 'Patients', 'P', 'title', 'List');
INSERT INTO SCREEN_DATA VALUES (19, 20, 'Patients', 'P', 'editable', 'false');
INSERT INTO SCREEN_DATA VALUES (22, 20, 'Patients', 'H', 'table', NULL);
INSERT INTO SCREEN_DATA VALUES (23, 22, 'Patients', 'P', 'name', 'patient');
INSERT INTO SCREEN_DATA VALUES (24, 22, 'Patients', 'P', 'value', 'ref:patients');
INSERT INTO SCREEN_DATA VALUES (25, 22, 'Patients', 'H', 'column', NULL);
INSERT INTO SCREEN_DATA VALUES (26, 25, 'Patients', 'P', 'title', 'Name');
INSERT INTO SCREEN_DATA VALUES (27, 25, 'Patients', 'H', 'field', NULL);
INSERT INTO SCREEN_DATA VALUES (28, 27, 'Patients', 'P', 'value', 'ref:NAME');
INSERT INTO SCREEN_DATA VALUES (29, 22, 'Patients', 'H', 'column', NULL);
INSERT INTO SCREEN_DATA VALUES (30, 29, 'Patients', 'P', 'title', 'Sex');
INSERT INTO SCREEN_DATA VALUES (31, 29, 'Patients', 'H', 'field', NULL);
INSERT INTO SCREEN_DATA VALUES (32, 31, 'Patients', 'P', 'value', 'ref:Sex.Choice');
INSERT INTO SCREEN_DATA VALUES (33, 22, 'Patients', 'H', 'tool', NULL);
INSERT INTO SCREEN_DATA VALUES (34, 33, 'Patients', 'P', 'title', 'Open');
INSERT INTO SCREEN_DATA VALUES (35, 33, 'Patients', 'H', 'action', NULL);
INSERT INTO SCREEN_DATA VALUES (36, 35, 'Patients', 'P', 'method', 'open');
INSERT INTO SCREEN_DATA VALUES (37, 35, 'Patients', 'H', 'parameter', NULL);
INSERT INTO SCREEN_DATA VALUES (38, 37, 'Patients', 'P', 'name', 'module');
INSERT INTO SCREEN_DATA VALUES (39, 37, 'Patients', 'P', 'value', 'Patient');
INSERT INTO SCREEN_DATA VALUES (40, 35, 'Patients', 'H', 'parameter', NULL);
INSERT INTO SCREEN_DATA VALUES (41, 40, 'Patients', 'P', 'name', 'patient');
INSERT INTO SCREEN_DATA VALUES (42, 40, 'Patients', 'P', 'value', 'ref:patient');

-- module Patient: one patient (argument patient): a summary (read only) and the record, a form in two tabs
INSERT INTO SCREEN_DATA VALUES (101, 0, 'Patient', 'H', 'module', NULL);
INSERT INTO SCREEN_DATA VALUES (102, 101, 'Patient', 'P', 'name', 'Patient');
INSERT INTO SCREEN_DATA VALUES (103, 101, 'Patient', 'P', 'layout', 'content');
INSERT INTO SCREEN_DATA VALUES (104, 101, 'Patient', 'H', 'parameter', NULL);
INSERT INTO SCREEN_DATA VALUES (105, 104, 'Patient', 'P', 'name', 'patient');
INSERT INTO SCREEN_DATA VALUES (106, 101, 'Patient', 'H', 'parameter', NULL);
INSERT INTO SCREEN_DATA VALUES (107, 106, 'Patient', 'P', 'name', 'sexes');
INSERT INTO SCREEN_DATA VALUES (108, 106, 'Patient', 'P', 'value', 'infobus:Choices/LIST=SEX');
INSERT INTO SCREEN_DATA VALUES (109, 101, 'Patient', 'H', 'parameter', NULL);
INSERT INTO SCREEN_DATA VALUES (110, 109, 'Patient', 'P', 'name', 'states');
INSERT INTO SCREEN_DATA VALUES (111, 109, 'Patient', 'P', 'value', 'infobus:Choices/LIST=STATUS');
INSERT INTO SCREEN_DATA VALUES (112, 101, 'Patient', 'H', 'field', NULL);
INSERT INTO SCREEN_DATA VALUES (113, 112, 'Patient', 'P', 'title', 'title');
INSERT INTO SCREEN_DATA VALUES (114, 112, 'Patient', 'P', 'value', 'ref:patient.NAME');
INSERT INTO SCREEN_DATA VALUES (115, 101, 'Patient', 'H', 'section', NULL);
INSERT INTO SCREEN_DATA VALUES (116, 115, 'Patient', 'P', 'title', 'Summary');
INSERT INTO SCREEN_DATA VALUES (117, 115, 'Patient', 'P', 'editable', 'false');
INSERT INTO SCREEN_DATA VALUES (118, 115, 'Patient', 'P', 'layout', 'column');
INSERT INTO SCREEN_DATA VALUES (119, 115, 'Patient', 'H', 'field', NULL);
INSERT INTO SCREEN_DATA VALUES (123, 119, 'Patient', 'P', 'title', 'Name');
INSERT INTO SCREEN_DATA VALUES (124, 119, 'Patient', 'P', 'value', 'ref:patient.NAME');
INSERT INTO SCREEN_DATA VALUES (125, 115, 'Patient', 'H', 'field', NULL);
INSERT INTO SCREEN_DATA VALUES (126, 125, 'Patient', 'P', 'title', 'Status');
INSERT INTO SCREEN_DATA VALUES (127, 125, 'Patient', 'P', 'value', 'ref:patient.Status.Choice');
INSERT INTO SCREEN_DATA VALUES (120, 101, 'Patient', 'H', 'section', NULL);
INSERT INTO SCREEN_DATA VALUES (121, 120, 'Patient', 'P', 'title', 'Record');
INSERT INTO SCREEN_DATA VALUES (122, 120, 'Patient', 'P', 'layout', 'tabbed');
INSERT INTO SCREEN_DATA VALUES (130, 120, 'Patient', 'H', 'section', NULL);
INSERT INTO SCREEN_DATA VALUES (131, 130, 'Patient', 'P', 'title', 'Person');
INSERT INTO SCREEN_DATA VALUES (132, 130, 'Patient', 'P', 'layout', 'column');
INSERT INTO SCREEN_DATA VALUES (133, 130, 'Patient', 'H', 'field', NULL);
INSERT INTO SCREEN_DATA VALUES (134, 133, 'Patient', 'P', 'title', 'Name');
INSERT INTO SCREEN_DATA VALUES (135, 133, 'Patient', 'P', 'value', 'ref:patient.NAME');
INSERT INTO SCREEN_DATA VALUES (136, 130, 'Patient', 'H', 'choice', NULL);
INSERT INTO SCREEN_DATA VALUES (137, 136, 'Patient', 'P', 'title', 'Sex');
INSERT INTO SCREEN_DATA VALUES (138, 136, 'Patient', 'P', 'value', 'ref:patient.Sex');
INSERT INTO SCREEN_DATA VALUES (139, 136, 'Patient', 'P', 'choices', 'ref:sexes');
INSERT INTO SCREEN_DATA VALUES (140, 130, 'Patient', 'H', 'choice', NULL);
INSERT INTO SCREEN_DATA VALUES (141, 140, 'Patient', 'P', 'title', 'Status');
INSERT INTO SCREEN_DATA VALUES (142, 140, 'Patient', 'P', 'type', 'radio');
INSERT INTO SCREEN_DATA VALUES (143, 140, 'Patient', 'P', 'value', 'ref:patient.Status');
INSERT INTO SCREEN_DATA VALUES (144, 140, 'Patient', 'P', 'choices', 'ref:states');
INSERT INTO SCREEN_DATA VALUES (145, 130, 'Patient', 'H', 'field', NULL);
INSERT INTO SCREEN_DATA VALUES (146, 145, 'Patient', 'P', 'title', 'Active');
INSERT INTO SCREEN_DATA VALUES (147, 145, 'Patient', 'P', 'type', 'boolean');
INSERT INTO SCREEN_DATA VALUES (148, 145, 'Patient', 'P', 'value', 'ref:patient.ACTIVE');
INSERT INTO SCREEN_DATA VALUES (150, 120, 'Patient', 'H', 'section', NULL);
INSERT INTO SCREEN_DATA VALUES (151, 150, 'Patient', 'P', 'title', 'Notes');
INSERT INTO SCREEN_DATA VALUES (152, 150, 'Patient', 'H', 'field', NULL);
INSERT INTO SCREEN_DATA VALUES (153, 152, 'Patient', 'P', 'rows', '6');
INSERT INTO SCREEN_DATA VALUES (154, 152, 'Patient', 'P', 'value', 'ref:patient.NOTES');

COMMIT;
