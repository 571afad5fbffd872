%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
% Config file for DynamicReverseEngine (package Graph, read by iniPL)
% Rule used syntax ProLog (tuProlog)
% Values are read back from the printed term with the first and last
% character cut off: write each one as an atom that prints quoted.
% SQL text in "..." with '' for a quote; names arrive quoted ('''X''').
%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

lookandfeel('javax.swing.plaf.metal.MetalLookAndFeel').

home_url_page('file:README.md').

picture('images/pict.gif').

% colors: control panel, lines (arrow, line, focus, set focus), boxes (outline, label)
panelcolor(back('#808080'),fore('#FFFFFF')).
linecolor(arrow('#000080'),line('#000080'),focus('#FF0000'),setfocus('#008000')).
boxcolor(outline('#E0E0E0'),label('#000000')).

% diagram font and tree font: name, type (0 plain, 1 bold, 2 italic), size
font(name('Dialog'),type('0'),size('12')).
tfontos(name('Dialog'),type('0'),size('12')).

% mail: property key of the SMTP host, SMTP host, to, from, subject, body
sendmail(host('mail.smtp.host'),server('127.0.0.1'),to('dre@localhost'),from('dre@localhost'),
         subj('Schema Analyser'),body('Sent from the Schema Analyser.')).

% object types (numbered from 1 without gaps) and their box colors
object_type(1,'TABLE',color(back('#FFFFC0'),fore('#000000'))).
object_type(2,'VIEW',color(back('#C0FFC0'),fore('#000000'))).
object_type(3,'MATERIALIZED VIEW',color(back('#C0FFFF'),fore('#000000'))).
object_type(4,'MATERIALIZED VIEW LOG',color(back('#C0E0FF'),fore('#000000'))).
object_type(5,'INDEX',color(back('#E0E0FF'),fore('#000000'))).
object_type(6,'SYNONYM',color(back('#FFE0C0'),fore('#000000'))).
object_type(7,'SEQUENCE',color(back('#F0F0F0'),fore('#000000'))).
object_type(8,'TRIGGER',color(back('#FFC0C0'),fore('#000000'))).
object_type(9,'PROCEDURE',color(back('#FFC0FF'),fore('#000000'))).
object_type(10,'FUNCTION',color(back('#FFC0FF'),fore('#000000'))).
object_type(11,'PACKAGE',color(back('#E0C0FF'),fore('#000000'))).
object_type(12,'PACKAGE BODY',color(back('#E0C0FF'),fore('#000000'))).
object_type(13,'TYPE',color(back('#C0C0FF'),fore('#000000'))).
object_type(14,'TABLE PARTITION',color(back('#FFFFE0'),fore('#000000'))).
object_type(15,'JAVA SOURCE',color(back('#E0FFE0'),fore('#000000'))).
object_type(16,'JAVA CLASS',color(back('#E0FFE0'),fore('#000000'))).

% cat(Atoms,Atom): Atom is the atoms joined
cat([],'').
cat([A|As],R) :- cat(As,R0), atom_concat(A,R0,R).

% objects of the schema viewer: OWNER, OBJECT_NAME, OBJECT_TYPE, tables first
sql_objects(User,SQL) :-
    cat(["select owner, object_name, object_type from all_objects where owner = ''",User,
         "'' order by decode(object_type, ''TABLE'', 0, 1), object_type, object_name"],SQL).

% meta-data of an object
infObj(Name,SQL) :-
    cat(["select * from all_objects where object_name = ",Name],SQL).

% source of an object
srcObj('TRIGGER',Name,SQL) :- !,
    cat(["select ''trigger '' || description, trigger_body from all_triggers where trigger_name = ",Name],SQL).
srcObj('VIEW',Name,SQL) :- !,
    cat(["select ''view '' || view_name || '' as '', text from all_views where view_name = ",Name],SQL).
srcObj('INDEX',Name,SQL) :- !,
    cat(["select * from all_ind_columns where index_name = ",Name," order by index_owner, column_position"],SQL).
srcObj('SEQUENCE',Name,SQL) :- !,
    cat(["select * from all_sequences where sequence_name = ",Name],SQL).
srcObj(Type,Name,SQL) :-
    cat(["select text from all_source where type = ''",Type,"'' and name = ",Name," order by owner, line"],SQL).

% data of a table partition and of a table, view or materialized view
srcObjTP(_,Own,Tab,Part,SQL) :-
    cat(["select rowid, t.* from ",Own,".",Tab," partition (",Part,") t"],SQL).
srcObjg('VIEW',Own,Name,SQL) :- !,
    cat(["select t.* from ",Own,".",Name," t"],SQL).
srcObjg(_,Own,Name,SQL) :-
    cat(["select rowid, t.* from ",Own,".",Name," t"],SQL).

% data of a column
colTabGrid('COLLECTION',Own,Tab,Col,SQL) :- !,
    cat(["select c.* from ",Own,".",Tab," t, table(t.",Col,") c"],SQL).
colTabGrid('XMLTYPE',Own,Tab,Col,SQL) :- !,
    cat(["select rowid, t.",Col,".getClobVal() ",Col," from ",Own,".",Tab," t"],SQL).
colTabGrid(_,Own,Tab,Col,SQL) :-
    cat(["select rowid, t.",Col," from ",Own,".",Tab," t"],SQL).

% comments and column meta-data
showCom(_,Name,SQL) :-
    cat(["select * from all_tab_comments where table_name = ",Name],SQL).
infoTabCom(Own,Tab,Col,SQL) :-
    cat(["select * from all_tab_columns where owner = ",Own," and table_name = ",Tab," and column_name = ",Col],SQL).
colTabCom(Own,Tab,Col,SQL) :-
    cat(["select * from all_col_comments where owner = ",Own," and table_name = ",Tab," and column_name = ",Col],SQL).

% short comments (first column of the first row)
shortShowCom(_,Name,SQL) :-
    cat(["select comments from all_tab_comments where table_name = ",Name],SQL).
shortShowComCol(Own,Tab,Col,SQL) :-
    cat(["select comments from all_col_comments where owner = ",Own," and table_name = ",Tab," and column_name = ",Col],SQL).
