-- Tables and rows of the redtop client (redtop.app.AppMain), as catalogued in redtop.pprj: the screens
-- (ScreenData), the shortcut list (Shortcuts), and the data of the sample modules Patients, Patient and Ward.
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
INSERT INTO SHORTCUT VALUES (5, 'redtop', 'Ward', 'Ward 1 overview', NULL);
-- the rows of module Ward's repeating section: a list of its own, each row names the module that shows it
INSERT INTO SHORTCUT VALUES (6, 'Ward', 'Ward1', 'Ward 1', NULL);
INSERT INTO SHORTCUT VALUES (7, 'Ward', 'Ward2', 'Ward 2', NULL);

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

-- module Ward: ward 1's patients; for the one selected, a pane switched by its status and its card (module
-- PatientCard embedded); the wards (a repeating section: one module per row of the list 'Ward' of Shortcuts)
INSERT INTO SCREEN_DATA VALUES (201, 0, 'Ward', 'H', 'module', NULL);
INSERT INTO SCREEN_DATA VALUES (202, 201, 'Ward', 'P', 'name', 'Ward');
INSERT INTO SCREEN_DATA VALUES (203, 201, 'Ward', 'P', 'layout', 'content');
INSERT INTO SCREEN_DATA VALUES (204, 201, 'Ward', 'H', 'parameter', NULL);
INSERT INTO SCREEN_DATA VALUES (205, 204, 'Ward', 'P', 'name', 'patients');
INSERT INTO SCREEN_DATA VALUES (206, 204, 'Ward', 'P', 'value', 'infobus:Patients/WARD_ID=1');
INSERT INTO SCREEN_DATA VALUES (207, 201, 'Ward', 'H', 'section', NULL);
INSERT INTO SCREEN_DATA VALUES (208, 207, 'Ward', 'P', 'title', 'Patients');
INSERT INTO SCREEN_DATA VALUES (209, 207, 'Ward', 'H', 'table', NULL);
INSERT INTO SCREEN_DATA VALUES (210, 209, 'Ward', 'P', 'name', 'patient');
INSERT INTO SCREEN_DATA VALUES (211, 209, 'Ward', 'P', 'value', 'ref:patients');
INSERT INTO SCREEN_DATA VALUES (212, 209, 'Ward', 'H', 'column', NULL);
INSERT INTO SCREEN_DATA VALUES (213, 212, 'Ward', 'P', 'title', 'Name');
INSERT INTO SCREEN_DATA VALUES (214, 212, 'Ward', 'H', 'field', NULL);
INSERT INTO SCREEN_DATA VALUES (215, 214, 'Ward', 'P', 'value', 'ref:NAME');
INSERT INTO SCREEN_DATA VALUES (216, 201, 'Ward', 'H', 'switchedpane', NULL);
INSERT INTO SCREEN_DATA VALUES (217, 216, 'Ward', 'P', 'title', 'State');
INSERT INTO SCREEN_DATA VALUES (218, 216, 'Ward', 'P', 'value', 'ref:patient.Status.Choice');
INSERT INTO SCREEN_DATA VALUES (219, 216, 'Ward', 'H', 'field', NULL);
INSERT INTO SCREEN_DATA VALUES (220, 219, 'Ward', 'P', 'title', 'admitted');
INSERT INTO SCREEN_DATA VALUES (221, 219, 'Ward', 'P', 'value', 'In a bed');
INSERT INTO SCREEN_DATA VALUES (222, 216, 'Ward', 'H', 'field', NULL);
INSERT INTO SCREEN_DATA VALUES (223, 222, 'Ward', 'P', 'title', 'discharged');
INSERT INTO SCREEN_DATA VALUES (224, 222, 'Ward', 'P', 'value', 'Gone home');
INSERT INTO SCREEN_DATA VALUES (225, 201, 'Ward', 'H', 'embedded', NULL);
INSERT INTO SCREEN_DATA VALUES (226, 225, 'Ward', 'P', 'title', 'Card');
INSERT INTO SCREEN_DATA VALUES (227, 225, 'Ward', 'P', 'destination', 'PatientCard');
INSERT INTO SCREEN_DATA VALUES (228, 225, 'Ward', 'H', 'parameter', NULL);
INSERT INTO SCREEN_DATA VALUES (229, 228, 'Ward', 'P', 'name', 'patient');
INSERT INTO SCREEN_DATA VALUES (230, 228, 'Ward', 'P', 'value', 'ref:patient');
INSERT INTO SCREEN_DATA VALUES (231, 201, 'Ward', 'H', 'repeatingsection', NULL);
INSERT INTO SCREEN_DATA VALUES (232, 231, 'Ward', 'P', 'title', 'Wards');
INSERT INTO SCREEN_DATA VALUES (233, 231, 'Ward', 'P', 'value', 'infobus:Shortcuts/USERNAME=Ward');
INSERT INTO SCREEN_DATA VALUES (234, 231, 'Ward', 'P', 'labelcol', 'ref:Description');
INSERT INTO SCREEN_DATA VALUES (235, 231, 'Ward', 'P', 'modulenamecol', 'ref:ModuleName');

-- module PatientCard: the patient given as its argument patient
INSERT INTO SCREEN_DATA VALUES (251, 0, 'PatientCard', 'H', 'module', NULL);
INSERT INTO SCREEN_DATA VALUES (252, 251, 'PatientCard', 'P', 'name', 'PatientCard');
INSERT INTO SCREEN_DATA VALUES (253, 251, 'PatientCard', 'H', 'parameter', NULL);
INSERT INTO SCREEN_DATA VALUES (254, 253, 'PatientCard', 'P', 'name', 'patient');
INSERT INTO SCREEN_DATA VALUES (255, 251, 'PatientCard', 'H', 'field', NULL);
INSERT INTO SCREEN_DATA VALUES (256, 255, 'PatientCard', 'P', 'title', 'Name');
INSERT INTO SCREEN_DATA VALUES (257, 255, 'PatientCard', 'P', 'value', 'ref:patient.NAME');
INSERT INTO SCREEN_DATA VALUES (258, 251, 'PatientCard', 'H', 'field', NULL);
INSERT INTO SCREEN_DATA VALUES (259, 258, 'PatientCard', 'P', 'title', 'Notes');
INSERT INTO SCREEN_DATA VALUES (260, 258, 'PatientCard', 'P', 'value', 'ref:patient.NOTES');

-- modules Ward1 and Ward2: a row of Ward's repeating section (its argument RenderingMap) and the ward's patients
INSERT INTO SCREEN_DATA VALUES (261, 0, 'Ward1', 'H', 'module', NULL);
INSERT INTO SCREEN_DATA VALUES (262, 261, 'Ward1', 'P', 'name', 'Ward1');
INSERT INTO SCREEN_DATA VALUES (263, 261, 'Ward1', 'H', 'parameter', NULL);
INSERT INTO SCREEN_DATA VALUES (264, 263, 'Ward1', 'P', 'name', 'RenderingMap');
INSERT INTO SCREEN_DATA VALUES (265, 261, 'Ward1', 'H', 'parameter', NULL);
INSERT INTO SCREEN_DATA VALUES (266, 265, 'Ward1', 'P', 'name', 'patients');
INSERT INTO SCREEN_DATA VALUES (267, 265, 'Ward1', 'P', 'value', 'infobus:Patients/WARD_ID=1');
INSERT INTO SCREEN_DATA VALUES (268, 261, 'Ward1', 'H', 'table', NULL);
INSERT INTO SCREEN_DATA VALUES (269, 268, 'Ward1', 'P', 'value', 'ref:patients');
INSERT INTO SCREEN_DATA VALUES (270, 268, 'Ward1', 'H', 'column', NULL);
INSERT INTO SCREEN_DATA VALUES (271, 270, 'Ward1', 'P', 'title', 'Name');
INSERT INTO SCREEN_DATA VALUES (272, 270, 'Ward1', 'H', 'field', NULL);
INSERT INTO SCREEN_DATA VALUES (273, 272, 'Ward1', 'P', 'value', 'ref:NAME');
INSERT INTO SCREEN_DATA VALUES (281, 0, 'Ward2', 'H', 'module', NULL);
INSERT INTO SCREEN_DATA VALUES (282, 281, 'Ward2', 'P', 'name', 'Ward2');
INSERT INTO SCREEN_DATA VALUES (283, 281, 'Ward2', 'H', 'parameter', NULL);
INSERT INTO SCREEN_DATA VALUES (284, 283, 'Ward2', 'P', 'name', 'RenderingMap');
INSERT INTO SCREEN_DATA VALUES (285, 281, 'Ward2', 'H', 'parameter', NULL);
INSERT INTO SCREEN_DATA VALUES (286, 285, 'Ward2', 'P', 'name', 'patients');
INSERT INTO SCREEN_DATA VALUES (287, 285, 'Ward2', 'P', 'value', 'infobus:Patients/WARD_ID=2');
INSERT INTO SCREEN_DATA VALUES (288, 281, 'Ward2', 'H', 'table', NULL);
INSERT INTO SCREEN_DATA VALUES (289, 288, 'Ward2', 'P', 'value', 'ref:patients');
INSERT INTO SCREEN_DATA VALUES (290, 288, 'Ward2', 'H', 'column', NULL);
INSERT INTO SCREEN_DATA VALUES (291, 290, 'Ward2', 'P', 'title', 'Name');
INSERT INTO SCREEN_DATA VALUES (292, 290, 'Ward2', 'H', 'field', NULL);
INSERT INTO SCREEN_DATA VALUES (293, 292, 'Ward2', 'P', 'value', 'ref:NAME');

COMMIT;
