/*
 * Runs data-object-model tests against the data source manager taken from TestingSuite's broker.
 * Each public static method takes a Test, records failures on it as ErrorReport entries and
 * returns whether it passed. base2 must run first, because it fills the shared dsb, dsm and
 * connection fields that the rest use. Query tests resolve slash-separated paths through dsm.get,
 * either directly or through an asynchronous Wrapper whose listener hands the result back through
 * a ResultBlocker. Manipulation tests insert, update, delete and flush a row while EventTestStack
 * records the change and property events this fires and compares them with expected ones, and a
 * few tests call stored procedures over the raw JDBC connection.
 */
package redtop.test.dom;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.infobus.DataItem;
import javax.infobus.DataItemAddedEvent;
import javax.infobus.DataItemChangeListener;
import javax.infobus.DataItemDeletedEvent;
import javax.infobus.DataItemRevokedEvent;
import javax.infobus.DataItemValueChangedEvent;
import javax.infobus.ImmediateAccess;
import javax.infobus.RowsetCursorMovedEvent;

import oracle.jdbc.OracleCallableStatement;

import redtop.dom.DataAccessThread;
import redtop.dom.DataSourceBroker;
import redtop.dom.DataSourceManager;
import redtop.dom.JDBCAccess;
import redtop.dom.RequestListener;
import redtop.dom.RowList;
import redtop.dom.RowMap;
import redtop.test.ErrorReport;
import redtop.test.ResultBlocker;
import redtop.test.Test;
import redtop.test.TestingSuite;
import redtop.ui.Wrapper;
import redtop.util.ListPairMap;
import redtop.util.log.Logger;

/**
 * All state is static, so tests share dsm, source and query across calls, and the order in which
 * tests run changes what they see; manipulate2 and manipulate3 leave source changed for later
 * tests.
 */
public class DOMTests {
	
	/**
	 * JDBC connection of the broker's data access, set by base2 and used by the three
	 * stored-procedure tests.
	 */
	private static Connection connection;
	private static JDBCAccess dataAccess;
	/**
	 * Broker and its manager, both assigned only in base2; every dsm-based test dereferences dsm,
	 * so each of them needs base2 to have run first.
	 */
	private static DataSourceBroker dsb;
	private static DataSourceManager dsm;
	/**
	 * Hand-off point between listeners and the test thread: listeners call setResult, and the test
	 * thread calls block before reading getResult.
	 */
	private static final ResultBlocker threadBloker = new ResultBlocker();
	/**
	 * Asynchronous wrapper that asynch0 loads with dsm; queryTester and manipulate4 attach
	 * listeners and subwrappers to it.
	 */
	private static final Wrapper dsmAgent = new Wrapper("Asynchronous DSM agent",true);
	/**
	 * Shared listener used by asynch0; it forwards every delivered object to threadBloker and
	 * ignores the done flag.
	 */
	private static final RequestListener tester = new RequestListener(){
			public synchronized void deliverObject(Object result,boolean done){
				threadBloker.setResult(result);
			}
	};
	/**
	 * Each row is {path, label, expectation}. A Class expectation only requires the result to be
	 * an instance of that class; any other value must be equal to the result. The labels name the
	 * levels the path walks: table, query, row, column and value, e.g. DS_T1/G=0/0/A/value for
	 * column A of row 0 under query G=0.
	 */
	private static Object[][] testVector1 = {
			{"DS_T1","Table Access",Map.class},
			{"DS_T1/G=0","Query Access",List.class},
			{"DS_T1/G=0/0","Row 0 Access",Map.class},
			{"DS_T1/G=0/2","Row 2 Access",Map.class},
			{"DS_T1/G=0/0/A","Column Access",ImmediateAccess.class},
			{"DS_T1/G=0/0/A/value","Value Access - Class",Number.class},
			{"DS_T1/G=0/0/B/value","Value Access - Value",new Float(.85)},
			{"DS_T1/G=0/1/D/value","Value Access - Value","DOGS"}};
	/**
	 * Paths that continue past a column into a nested list or a linked row, e.g. T2/0/K goes
	 * through column T2 to row 0 and then to column K, and L/DText reads through column L.
	 */
	private static Object[][] testVector2 = {
			{"DS_T1/G=0/2/T2/0/K/value","Path Column Access",String.class},
			{"DS_T1/G=0/2/T2/0/ADETAIL/value","Path Column Access",new Integer(1)},
			{"DS_T1/G=0/1/L/DText/value","Link Column Access","wau, wau, wau"},
			{"DS_T1/G=0/0/DS_T3Query/2/DText/value","Vertual Path Column Access","wau, wau, wau"}};

	/**
	 * The same kinds of walks on DS_T1Filt with a two-term query; the terms are separated by a
	 * comma, as in the static query field.
	 */
	private static Object[][] testVector3 = {
			{"DS_T1Filt/B=0.5,G=0/2/A/value","Filter Table, Normal (unmentioned) Column",new Integer(2)},
			{"DS_T1Filt/B=0.5,G=0/1/A/value","Filter Table, 3rd Row",new Integer(1941)},
			{"DS_T1Filt/B=0.5,G=0/2/B/value","Filter Table, Relational Column",new Float(.55)},
			{"DS_T1Filt/B=0.5,G=0/2/E/value","Filter Table, Order Column",Date.class},
			{"DS_T1Filt/B=0.5,G=0/2/T2/0/K/value","Path Column Access",String.class},
			{"DS_T1Filt/B=0.5,G=0/2/T2/0/ADETAIL/value","Path Column Access",new Integer(1)},
			{"DS_T1Filt/B=0.5,G=0/0/L/DText/value","Link Column Access","wau, wau, wau"},
			{"DS_T1Filt/B=0.5,G=0/2/DS_T3Query/0/DText/value","Enumerated Access","qua, qua, qua"}};

	/**
	 * Walks against DS_T1Query, with table, row, column, path, link and enumerated access in a
	 * single vector.
	 */
	private static Object[][] testVector4 = {
			{"DS_T1Query","Table Access",Map.class},
			{"DS_T1Query/G=0","Query Access",List.class},
			{"DS_T1Query/G=0/1","Row 0 Access",Map.class},
			{"DS_T1Query/G=0/0","Row 1 Access",Map.class},
			{"DS_T1Query/G=0/1/A","Column Access",ImmediateAccess.class},
			{"DS_T1Query/G=0/1/D/value","Value Access - Class",String.class},
			{"DS_T1Query/G=0/1/A/value","Value Access - Class",Number.class},
			{"DS_T1Query/G=0/1/B/value","Value Access - Value",new Float(.25)},
			{"DS_T1Query/G=0/0/T2/0/K/value","Path Column Access",String.class},
			{"DS_T1Query/G=0/0/T2/0/ADETAIL/value","Path Column Access",new Integer(1)},
			{"DS_T1Query/G=0/1/L/DText/value","Link Column Access","qua, qua, qua"},
			{"DS_T1Query/G=0/0/DS_T3Query/0/DText/value","Enumerated Access","qua, qua, qua"}};

	/**
	 * The same expectations as testVector1, but read from DS_TestStoredProcedure, so query5 passes
	 * only when that source yields the same values in the listed cells as DS_T1 does.
	 */
	private static Object[][] testVector5 = {
			{"DS_TestStoredProcedure","Table Access",Map.class},
			{"DS_TestStoredProcedure/G=0","Query Access",List.class},
			{"DS_TestStoredProcedure/G=0/0","Row 0 Access",Map.class},
			{"DS_TestStoredProcedure/G=0/2","Row 2 Access",Map.class},
			{"DS_TestStoredProcedure/G=0/0/A","Column Access",ImmediateAccess.class},
			{"DS_TestStoredProcedure/G=0/0/A/value","Value Access - Class",Number.class},
			{"DS_TestStoredProcedure/G=0/0/B/value","Value Access - Value",new Float(.85)},
			{"DS_TestStoredProcedure/G=0/1/D/value","Value Access - Value","DOGS"}};
	private static Date today = new Date();
	/**
	 * tomorrow is today plus 24*60*60*1000 = 86,400,000 ms; manipulate writes it into column E and
	 * later expects E to still hold it after an edit on a deleted row is refused.
	 */
	private static Date tomorrow = new Date(today.getTime() + (24 * 60 * 60 * 1000));
	/**
	 * Source and query used by manipulate1; manipulate2, manipulate3 and manipulate4 overwrite
	 * source, and the new value outlives the call.
	 */
	private static String source = "DS_T1";
	private static String query = "B=0.5,G=1";
	/**
	 * Bit flags for checkMarking that can be or-ed together, e.g. INSERTED|UPDATED = 3 expects
	 * insertion and update marks but no deletion mark.
	 */
	public static final int NOTHING = 0;
	public static final int INSERTED = 1;
	public static final int UPDATED = 2;
	public static final int DELETED = 4;

	/**
	 * Calls test3.gettest3records with four placeholders: 1 is an Oracle cursor out-parameter, 2
	 * an int input, 3 an int status out-parameter and 4 a string input. A positive status adds an
	 * error report but the method still returns true; only an SQLException makes it return false.
	 * The cursor is never read.
	 */
	public static boolean call_Stored_Procedure(Test test){
		int i;
		java.sql.CallableStatement cStmt;
		String procedure = "{call test3.gettest3records(" + "?,?,?,?) }";
		
		try
		{
			cStmt = connection.prepareCall(procedure);
			
			cStmt.registerOutParameter (1, oracle.jdbc.OracleTypes.CURSOR);
			cStmt.registerOutParameter (3, java.sql.Types.INTEGER );
			cStmt.setInt(2, 1);
			cStmt.setString (4, "CATS" );
			// The out-parameters can be read only after the call has executed here.
			cStmt.executeUpdate();
			i = cStmt.getInt(3);
			if (i > 0){
				test.addErrorReport(new ErrorReport("ORACLE error code:" + i,null));
			}
			cStmt.close();
		} catch (SQLException e)
		{
			test.addErrorReport(new ErrorReport("Couldn't execute GetTest3Records procedure",e));
			return false;
		}
		return true;
	};	
	/**
	 * Opens a cursor through an anonymous PL/SQL block that selects G from TABLE1 where G equals
	 * the bound argument 0, then reads that cursor. Passes when at least two rows come back and
	 * none has G above 0. The nested try sends errors raised while closing in the finally to the
	 * outer catch, which has its own message.
	 */
	public static boolean getResultSetFromPreparedCall(Test test){
		CallableStatement cStmt = null;
		ResultSet rSet = null;
		String procedure = "begin open ? for select G from TABLE1 where G=?; end;";
		int inArgument = 0;
		try {
			try {
				cStmt = connection.prepareCall(procedure);
				cStmt.registerOutParameter(1, oracle.jdbc.OracleTypes.CURSOR);
				cStmt.setInt(2, inArgument);
				cStmt.execute();
				// getCursor is the Oracle extension that turns out-parameter 1 into a ResultSet,
				// so it needs the Oracle driver's statement class behind the cast.
				rSet = ((OracleCallableStatement)cStmt).getCursor(1);
			} catch (SQLException e) {
				test.addErrorReport(new ErrorReport("Couldn't get ResultSet from procedure",e));
				// cStmt is still null if prepareCall itself threw, so it is closed only when it
				// exists; an error from this close goes to the outer catch.
				if (cStmt != null) {
					cStmt.close();
				}
				return false;
			}
			try {
				int rowCount = 0;
				while (rSet.next()) {
					rowCount++;
					// The test is G > 0 rather than inequality, so with inArgument 0 a row with G
					// = -1 still passes.
					if (rSet.getInt("G") > inArgument) {
						test.addErrorReport(new ErrorReport("Column G value from ResultSet doesn't match search value",
								null));
						return false;
					}
				}
				// Fewer than two rows fails, and so does an empty cursor; one matching row gives
				// the message 'Only 1 rows in ResultSet returned by procedure'.
				if (rowCount < 2) {
					test.addErrorReport(new ErrorReport("Only " + rowCount
							+ " rows in ResultSet returned by procedure", null));
					return false;
				}

			} catch (Throwable e) {
				test.addErrorReport(new ErrorReport("Couldn't process ResultSet returned by procedure", e));
				return false;
			}
			finally{
				rSet.close();
				cStmt.close();
			}
		} catch (SQLException e) {
			test.addErrorReport(new ErrorReport("Couldn't close procedure or ResultSet returned by procedure", e));
			return false;
		} 
		return true;
	}
	/**
	 * Same shape as getResultSetFromPreparedCall, but calls test1.gettest1records: 1 is the cursor
	 * out-parameter, 2 the int input 1, 3 the status out-parameter and 4 the search value 0. Here
	 * the status is checked before the cursor is fetched, and a positive status fails the test.
	 */
	public static boolean getResultSetFromStoredProcedure(Test test){
		CallableStatement cStmt = null;
		ResultSet rSet = null;
		String procedure = "{call test1.gettest1records(?,?,?,?)}";
		int inArgument = 0;
		try {
			try {
				cStmt = connection.prepareCall(procedure);
				cStmt.registerOutParameter(1, oracle.jdbc.OracleTypes.CURSOR);
				cStmt.setInt(2,1);
				cStmt.registerOutParameter(3, java.sql.Types.INTEGER);
				cStmt.setInt(4, inArgument);
				cStmt.executeQuery();
				int errStatus = cStmt.getInt(3);
				if (errStatus > 0) {
					test.addErrorReport(new ErrorReport("Error " + errStatus + " reported by procedure",null));
					return false;
				}
				rSet = ((OracleCallableStatement)cStmt).getCursor(1);
			} catch (SQLException e) {
				test.addErrorReport(new ErrorReport("Couldn't get ResultSet from procedure",e));
				if (cStmt != null) {
					cStmt.close();
				}
				return false;
			}
			try {
				int rowCount = 0;
				while (rSet.next()) {
					rowCount++;
					// Here every row must match exactly: with inArgument 0, a row where G is 1
					// fails.
					if (rSet.getInt("G") != inArgument) {
						test.addErrorReport(new ErrorReport("Column G value from ResultSet doesn't match search value",
								null));
						return false;
					}
				}
				if (rowCount < 2) {
					test.addErrorReport(new ErrorReport("Only " + rowCount
							+ " rows in ResultSet returned by procedure", null));
					return false;
				}

			} catch (Throwable e) {
				test.addErrorReport(new ErrorReport("Couldn't process ResultSet returned by procedure", e));
				return false;
			}
			finally{
				rSet.close();
				cStmt.close();
			}
		} catch (SQLException e) {
			test.addErrorReport(new ErrorReport("Couldn't close procedure or ResultSet returned by procedure", e));
			return false;
		} 
		return true;
	}
	
	/**
	 * Copies the suite's broker into the static fields and takes its JDBC connection. The cast
	 * assumes the broker's data access is a JDBCAccess.
	 */
	public static boolean base2(Test test){
		dsb = TestingSuite.dsb;
		dsm = dsb.getDSM();
		connection = ((JDBCAccess) dsb.getDataAccess()).getConnection();
		return true;
	}

	/**
	 * Returns null on a match and a message otherwise. A Class expectation matches any instance,
	 * so Number.class accepts an Integer; any other expectation uses equals, so new Float(.85)
	 * matches only a Float equal to .85, not a Double. Two nulls match.
	 */
	private static String checkResult(Object shouldBe,Object found){
		if ((shouldBe == null) && (found == null)) {
			return null;
		}
		if ((found == null) && (shouldBe != null)) {
			return "Expected (" + shouldBe + "), got NULL";
		}
		// Only a Class object has Class as its own runtime class, which is what separates a type
		// expectation from a value expectation.
		if (shouldBe.getClass() == Class.class) {
			if (!((Class) shouldBe).isInstance(found)) {
				return "Expected (" + shouldBe + "), got (" + found.getClass() + ")";
			}
		} else if (!shouldBe.equals(found)) {
			return "Expected (" + shouldBe + "), got (" + found + ")";
		}
		return null;
	}
	/**
	 * On a mismatch this adds one ErrorReport reading 'subject: message' and returns false, so
	 * callers can count passes while still collecting every failure.
	 */
	private static boolean checkResult(Object shouldBe,Object found,Test test,String subject){
		String errorMsg = checkResult(shouldBe,found);
		if (errorMsg == null) {
			return true;
		}
		errorMsg = (((subject.length() > 0) ? subject : "")) + ": " + errorMsg;
		test.addErrorReport(new ErrorReport(errorMsg,null));
		return false;
	};
	/**
	 * Registers the shared tester with a null query, sets dsm on the wrapper and waits; the
	 * delivered object must equal dsm. This is the only method here that gives dsmAgent its
	 * object, so the later asynchronous query tests rely on it having run.
	 */
	public static boolean asynch0(Test test){
		dsmAgent.addRequestListener(tester,null);
		dsmAgent.setObject(dsm);
		threadBloker.block();
		return checkResult(dsm,threadBloker.getResult(),test,"setObject on an asynchronous wrapper" +
				" with null propery listener");
	}
	/**
	 * Resolves each path of a vector and counts the matches. A mismatch is reported but the loop
	 * goes on, so every row is checked, and the result is true only when the count reaches the
	 * vector length; an empty vector therefore passes, since 0 equals 0. Any exception ends the
	 * run with false at once.
	 */
	private static boolean queryTester(Test test,Object[][] hopefulQueries,boolean asynch){
		// This local listener shadows the static tester; both write into threadBloker, so
		// deliveries from either end up in the same slot.
		final RequestListener tester = new RequestListener(){
			public synchronized void deliverObject(Object result,boolean done){
				threadBloker.setResult(result);
			}
		};
		int counted = 0;
		String shouldBe = null;
		Object shouldBeObject = null;
		for (int i = 0;i < hopefulQueries.length;i++) {
			// Subject used in reports; for example, row 4 of testVector1 gives '[4 -> Column
			// Access]'.
			shouldBe = "[" + i + " -> " + hopefulQueries[i][1] + "]";
			String queryString = (String) hopefulQueries[i][0];
			shouldBeObject = hopefulQueries[i][2];
			try {
				if (asynch) {
					// The path is passed as the listener's query on dsmAgent, and the test thread
					// then waits on threadBloker for that delivery before comparing.
					dsmAgent.addRequestListener(tester,queryString);
					threadBloker.block();
					if (checkResult(shouldBeObject,threadBloker.getResult(),test,shouldBe)) {
						counted++;
					}
				} else {
					if (checkResult(shouldBeObject,dsm.get(queryString),test,shouldBe)) {
						counted++;
					}
				}
			} catch (Exception e) {
				// Logged with the path and dsm; no ErrorReport is added for this failure.
				Logger.logToCurrent(9,queryString,e,dsm,DOMTests.class);
				return false;
			}
		}
		if (counted == hopefulQueries.length) {
			return true;
		}
		return false;
	}
	/**
	 * Each asynchN/queryN pair runs the same vector, once through the asynchronous wrapper and
	 * once through dsm.get directly.
	 */
	public static boolean asynch1(Test test){
		return queryTester(test,testVector1,true);
	}
	public static boolean query1(Test test){
		return queryTester(test,testVector1,false);
	}
	public static boolean asynch2(Test test){
		return queryTester(test,testVector2,true);
	}
	public static boolean query2(Test test){
		return queryTester(test,testVector2,false);
	}
	public static boolean asynch3(Test test){
		return queryTester(test,testVector3,true);
	}
	public static boolean filter1(Test test){
		return queryTester(test,testVector3,false);
	}
	/**
	 * query4 and query5 exist only in the direct form.
	 */
	public static boolean query4(Test test){
		return queryTester(test,testVector4,false);
	}
	public static boolean query5(Test test){
		return queryTester(test,testVector5,false);
	}
	/**
	 * Builds an unsaved row in the query list source/query from three input values and passes it
	 * to manipulate. With the defaults the path is DS_T1/B=0.5,G=1; manipulate2 and manipulate3
	 * change only the source part.
	 */
	public static boolean manipulate1(Test test){
		EventTestStack events = new EventTestStack(test);
		String queryName = source + '/' + query;
		// The cast assumes that a source/query path resolves to a RowList.
		RowList list = (RowList) dsm.get(queryName);
		Map rowDef = new ListPairMap(new ArrayList());
		rowDef.put("B","0.2");
		rowDef.put("G","false");
		rowDef.put("H","map");
		RowMap primeRow = list.createRowMap(rowDef);
		if (!events.expectNoEvents("Pre-lanch check")) {
			return false;
		}
		return manipulate(test,source,events,list,primeRow);
	}
	/**
	 * Sets the shared source before delegating, so later tests also see DS_T1Query until something
	 * resets it.
	 */
	public static boolean manipulate2(Test test){
		source = "DS_T1Query";
		return manipulate1(test);
	}
	public static boolean manipulate3(Test test){
		source = "DS_T1Filt";
		return manipulate1(test);
	}
	/**
	 * Takes one row through add, remove, edit, re-add, update, flush, relink, flush, delete and
	 * flush. After each step it checks the recorded events, the insert, update and delete marks of
	 * the row and the list, and the manager's dirty flag. Any failed check stops the run with
	 * false, except the creation-time date check and the queued property expectations. The source
	 * parameter only selects the expected H value and the log entry.
	 */
	public static boolean manipulate(Test test,String source,EventTestStack events,RowList list,RowMap primeRow){
		Logger.logToCurrent(6,source,null,test,DOMTests.class);
		if (!checkMarking("Pre-lanch check",test,primeRow,NOTHING)) {
			return false;
		}
		if (!checkMarking("Pre-lanch check",test,list,NOTHING)) {
			return false;
		}
		// Events from the list and from the row are recorded from here on; listeners on individual
		// columns are added only after the initial value checks.
		list.addDataItemChangeListener(events);
		list.addPropertyChangeListener(events);
		primeRow.addDataItemChangeListener(events);
		primeRow.addPropertyChangeListener(events);
		String sColShouldBe = null;
		// Expected H value per source: DS_T1 and DS_T1Filt give 'Cons' and DS_T1Query gives
		// 'Over'; any other source leaves null as the expectation.
		if (source.equals("DS_T1"))
			sColShouldBe = "Cons";
		else if (source.equals("DS_T1Query"))
			sColShouldBe = "Over";
		else if (source.equals("DS_T1Filt"))
			sColShouldBe = "Cons";
		// Column containers are fetched once; later checks read the same containers again to see
		// changes made through the row.
		RowMap.ColValue seqCol = (RowMap.ColValue) primeRow.get("A");
		RowMap.ColValue cRefCol = (RowMap.ColValue) primeRow.get("B");
		RowMap.ColValue exprCol = (RowMap.ColValue) primeRow.get("C");
		RowMap.ColValue strCol = (RowMap.ColValue) primeRow.get("D");
		RowMap.ColValue dateCol = (RowMap.ColValue) primeRow.get("E");
		RowMap.ColValue rCol = (RowMap.ColValue) primeRow.get("F");
		RowMap.ColValue kCol = (RowMap.ColValue) primeRow.get("G");
		RowMap.ColValue sCol = (RowMap.ColValue) primeRow.get("H");
		RowMap.ColValue criteria = (RowMap.ColValue) primeRow.get("L");
		String shouldBe = "0.2";
		// The row was created with B as '0.2'. F is expected to echo that as the string '0.2',
		// while B itself is expected to read as Float 0.5, and G, given as 'false', is expected to
		// read as Boolean.TRUE.
		if (!checkResult(shouldBe,rCol.getValueAsObject(),test,rCol + "(COLREF B)/value")) {
			return false;
		}
		if (!checkResult(new Float(0.5),cRefCol.getValueAsObject(),test,cRefCol + "(FLOAT 0.5)/value")) {
			return false;
		}
		if (!checkResult(Boolean.TRUE,kCol.getValueAsObject(),test,kCol + "(= COLREF G)/value")) {
			return false;
		}
		// The return value is ignored: a mismatch against the current time only adds an error
		// report, and the run continues.
		checkResult(new Date(),dateCol.getValueAsObject(),test,dateCol + "(DATE <no arg = default to new Date()>)/value");
		// Column A only has to hold an Integer, not any particular number.
		if (!checkResult(Integer.class,seqCol.getValueAsObject(),test,seqCol + "(SEQUENCE A_SEQ)/value")) {
			return false;
		}
		shouldBe = "FROG";
		if (!checkResult(shouldBe,exprCol.getValueAsObject(),test,exprCol + "(COLREF D)/value")) {
			return false;
		}
		shouldBe = "FROG";
		if (!checkResult(shouldBe,strCol.getValueAsObject(),test,strCol + "(STRING FROG)/value")) {
			return false;
		}
		// Reads through link column L into the DText value of the linked row.
		shouldBe = "qua, qua, qua";
		if (!checkResult(shouldBe,((RowMap.ColValue) criteria.get("DText")).getValueAsObject(),test,
				criteria + "(Link to T3)/DText/value")) {
			return false;
		}
		if (!checkResult(sColShouldBe,sCol.getValueAsObject(),test,sCol + "(STRING Cons)/value")) {
			return false;
		}
		seqCol.addDataItemChangeListener(events);
		strCol.addDataItemChangeListener(events);
		dateCol.addDataItemChangeListener(events);
		kCol.addDataItemChangeListener(events);
		exprCol.addDataItemChangeListener(events);
		criteria.addDataItemChangeListener(events);
		// Adding fires four events. expectEvent matches each one by type, source and property name
		// or item, so the order in which they are listed does not matter.
		list.add(primeRow);
		if (!events.expectEvents("Add created row",new EventObject[]{
				new PropertyChangeEvent(primeRow,"INSERTED",Boolean.FALSE,Boolean.TRUE),
				new PropertyChangeEvent(list,"INSERTED",Boolean.FALSE,Boolean.TRUE),
				new PropertyChangeEvent(primeRow,"SAVESTATE",new Integer(0),new Integer(1)),
				new DataItemAddedEvent(list,primeRow,list,null)})) {
			return false;
		}
		if (!checkMarking("Add created row",test,primeRow,INSERTED)) {
			return false;
		}
		if (!checkMarking("Add created row",test,list,INSERTED)) {
			return false;
		}
		// A row that has been added but not flushed must leave the manager dirty.
		if (!dsm.isDirty()) {
			test.addErrorReport(new ErrorReport("Add created row",new RuntimeException("No dirty cache !")));
			return false;
		}
		// Removing the unsaved row undoes the insert: the marks return to NOTHING and the manager
		// must no longer be dirty.
		list.remove(primeRow);
		if (!events.expectEvents("Remove created row",new EventObject[]{
				new DataItemDeletedEvent(list,primeRow,list,null),
				new PropertyChangeEvent(primeRow,"INSERTED",Boolean.TRUE,Boolean.FALSE),
				new PropertyChangeEvent(list,"INSERTED",Boolean.TRUE,Boolean.FALSE),
				new PropertyChangeEvent(primeRow,"SAVESTATE",new Integer(1),new Integer(0))})) {
			return false;
		}
		if (!checkMarking("Remove created row",test,primeRow,NOTHING)) {
			return false;
		}
		if (!checkMarking("Remove created row",test,list,NOTHING)) {
			return false;
		}
		if (dsm.isDirty()) {
			test.addErrorReport(new ErrorReport("Remove created row",new RuntimeException("Dirty cache!")));
			return false;
		}
		// Edits the detached row; a failure to set the value is reported, but the value check
		// below still decides the step.
		try {
			dateCol.setValue(tomorrow);
		} catch (Exception e) {
			test.addErrorReport(new ErrorReport("Change E on added and removed row",e));
		}
		if (!checkResult(tomorrow,dateCol.getValueAsObject(),test,"Change E on added and removed row")) {
			return false;
		}
		// Only the column and the row are expected to report; any list event would be left over
		// after matching and would fail the step.
		if (!events.expectEvents("Change E on added and removed row",new EventObject[]{
				new DataItemValueChangedEvent(dateCol,dateCol,null),
				new DataItemValueChangedEvent(primeRow,primeRow,null)})) {
			return false;
		}
		if (!checkMarking("Change E on added and removed row",test,primeRow,NOTHING)) {
			return false;
		}
		if (!checkMarking("Change E on added and removed row",test,list,NOTHING)) {
			return false;
		}
		// Fetching path column T3 and column FullText must not fire any events.
		RowMap.ColValue fullText = (RowMap.ColValue) primeRow.get("FullText");
		RowMap.ColValue subList = (RowMap.ColValue) primeRow.get("T3");
		if (!events.expectNoEvents("Get path column(T3) on added and removed row")) {
			return false;
		}
		// FullText joins C ('FROG') and the first T3 row's DText ('qua, qua, qua') into the fixed
		// sentence.
		shouldBe = "The FROG says qua, qua, qua, very politely.";
		if (!checkResult(shouldBe,fullText.getValueAsObject(),test,fullText
				+ "(The {0} says \"{1}\", very politely.',COLREF:C,COLREF:T3/0/DText/value)/value")) {
			return false;
		}
		fullText.addDataItemChangeListener(events);
		subList.addDataItemChangeListener(events);
		// Re-adding the same row must give the same four events as the first add; they are listed
		// in a different order, which the matcher ignores.
		list.add(primeRow);
		if (!events.expectEvents("Re-add row",new EventObject[]{
				new PropertyChangeEvent(primeRow,"INSERTED",Boolean.FALSE,Boolean.TRUE),
				new PropertyChangeEvent(primeRow,"SAVESTATE",new Integer(0),new Integer(1)),
				new PropertyChangeEvent(list,"INSERTED",Boolean.FALSE,Boolean.TRUE),
				new DataItemAddedEvent(list,primeRow,list,null)})) {
			return false;
		}
		if (!checkMarking("Re-add row",test,primeRow,INSERTED)) {
			return false;
		}
		if (!checkMarking("Re-add row",test,list,INSERTED)) {
			return false;
		}
		if (!dsm.isDirty()) {
			test.addErrorReport(new ErrorReport("Re-add row",new RuntimeException("No dirty cache !")));
			return false;
		}
		String newValue = "manipulate";
		shouldBe = newValue;
		try {
			// Writes C through the row map. The expected events show that FullText, which reads C,
			// also reports a change, as do the row and the list.
			primeRow.put("C",newValue);
		} catch (Exception e) {
			test.addErrorReport(new ErrorReport("setValue of C",e));
		}
		if (!checkResult(shouldBe,exprCol.getValueAsObject(),test,"setValue of C")) {
			return false;
		}
		if (!events.expectEvents("setValue of C",new EventObject[]{
				new DataItemValueChangedEvent(exprCol,exprCol,null),
				new DataItemValueChangedEvent(fullText,fullText,null),
				new DataItemValueChangedEvent(primeRow,primeRow,null),
				new DataItemValueChangedEvent(list,primeRow,null)})) {
			return false;
		}
		if (!checkMarking("setValue of C",test,primeRow,INSERTED)) {
			return false;
		}
		if (!checkMarking("setValue of C",test,list,INSERTED)) {
			return false;
		}
		// isDirty is checked first and short-circuits, so flush runs only on a dirty manager and
		// must then return true.
		if (!dsm.isDirty() || !dsm.flush()) {
			test.addErrorReport(new ErrorReport("Flush cache with re-added and updated row",
					new RuntimeException("No dirty cache flushed")));
			return false;
		}
		if (!events.expectEvents("Flush cache with re-added and updated row",new EventObject[]{
				new PropertyChangeEvent(primeRow,"INSERTED",Boolean.TRUE,Boolean.FALSE),
				new PropertyChangeEvent(list,"INSERTED",Boolean.TRUE,Boolean.FALSE),
				new PropertyChangeEvent(primeRow,"SAVESTATE",new Integer(1),new Integer(0))})) {
			return false;
		}
		if (!checkMarking("Flush cache with re-added and updated row",test,primeRow,NOTHING)) {
			return false;
		}
		if (!checkMarking("Flush cache with re-added and updated row",test,list,NOTHING)) {
			return false;
		}
		// The old L and T3 values are saved before relinking, because the expected events below
		// name these old objects as changed items.
		fullText = (RowMap.ColValue) primeRow.get("FullText");
		ImmediateAccess iacc = (ImmediateAccess) criteria;
		DataItem oldCriteria = (DataItem) iacc.getValueAsObject();
		iacc = (ImmediateAccess) subList;
		DataItem oldSelectionList = (DataItem) iacc.getValueAsObject();
		shouldBe = "DOGS";
		try {
			// Points L at row 2 of DS_T3Query. The test then expects D to read 'DOGS' and the row
			// and list to carry the UPDATED mark.
			primeRow.put("L",primeRow.get("DS_T3Query/2"));
		} catch (Exception e) {
			test.addErrorReport(new ErrorReport("Change D post-insert",e));
		}
		if (!checkResult(shouldBe,strCol.getValueAsObject(),test,"Change D post-insert")) {
			return false;
		}
		if (!checkMarking("Change D post-insert",test,primeRow,UPDATED)) {
			return false;
		}
		if (!checkMarking("Change D post-insert",test,list,UPDATED)) {
			return false;
		}
		// With check=false these property expectations are only queued; they are matched together
		// with the value events in the next call, whose result decides the step.
		events.expectEvents("Change D post-insert",new EventObject[]{
				new PropertyChangeEvent(primeRow,"UPDATED",Boolean.FALSE,Boolean.TRUE),
				new PropertyChangeEvent(list,"UPDATED",Boolean.FALSE,Boolean.TRUE),
				new PropertyChangeEvent(primeRow,"SAVESTATE",new Integer(0),new Integer(2))},false);
		// Each duplicated expectation needs its own recorded event, so the row and the list must
		// each report two value changes.
		if (!events.expectEvents("Change D post-insert",new EventObject[]{
				new DataItemValueChangedEvent(criteria,criteria,null),
				new DataItemValueChangedEvent(strCol,strCol,null),
				new DataItemValueChangedEvent(subList,oldSelectionList,null),
				new DataItemValueChangedEvent(criteria,oldCriteria,null),
				new DataItemValueChangedEvent(fullText,fullText,null),
				new DataItemValueChangedEvent(primeRow,primeRow,null),
				new DataItemValueChangedEvent(primeRow,primeRow,null),
				new DataItemValueChangedEvent(list,primeRow,null),
				new DataItemValueChangedEvent(list,primeRow,null)})) {
			return false;
		}
		if (!dsm.isDirty() || !dsm.flush()) {
			test.addErrorReport(new ErrorReport("Flush cache with updated row",
					new RuntimeException("No dirty cache flushed!")));
			return false;
		}
		if (!checkMarking("Flush cache with updated row",test,primeRow,NOTHING)) {
			return false;
		}
		if (!checkMarking("Flush cache with updated row",test,list,NOTHING)) {
			return false;
		}
		if (!events.expectEvents("Flush cache with updated row",new EventObject[]{
				new PropertyChangeEvent(primeRow,"UPDATED",Boolean.TRUE,Boolean.FALSE),
				new PropertyChangeEvent(list,"UPDATED",Boolean.TRUE,Boolean.FALSE),
				new PropertyChangeEvent(primeRow,"SAVESTATE",new Integer(2),new Integer(0))})) {
			return false;
		}
		// Across the expectations, SAVESTATE goes from 0 to 1 on insert, 0 to 2 on update and 0 to
		// 3 on delete, and back to 0 on flush or undo.
		primeRow.setDeleted(true);
		if (!events.expectEvents("setDeleted on row",new EventObject[]{
				new PropertyChangeEvent(primeRow,"DELETED",Boolean.FALSE,Boolean.TRUE),
				new PropertyChangeEvent(list,"DELETED",Boolean.FALSE,Boolean.TRUE),
				new PropertyChangeEvent(primeRow,"SAVESTATE",new Integer(0),new Integer(3))})) {
			return false;
		}
		if (!checkMarking("row setDeleted",test,primeRow,DELETED)) {
			return false;
		}
		if (!checkMarking("row setDeleted",test,list,DELETED)) {
			return false;
		}
		// A date one day before today. Writing it to the deleted row must not take effect: an
		// UnsupportedOperationException is logged as expected, any other exception is reported,
		// and E must still read tomorrow with no events recorded.
		Date oldValue = new Date(today.getTime() - (24 * 60 * 60 * 1000));
		try {
			primeRow.put("E",oldValue);
		} catch (UnsupportedOperationException e) {
			Logger.logToCurrent(4,"As expected ",e,test,RowMap.class);
		} catch (Exception e) {
			test.addErrorReport(new ErrorReport("Change E on deleted row",e));
		}
		if (!checkResult(tomorrow,dateCol.getValueAsObject(),test,"Change E on deleted row")) {
			return false;
		}
		if (!events.expectNoEvents("Change E on deleted row")) {
			return false;
		}
		// Flushing the deletion must also produce a DataItemDeletedEvent on the list, and the
		// marks then return to NOTHING.
		if (!dsm.isDirty() || !dsm.flush()) {
			test.addErrorReport(new ErrorReport("Flush cache with setDeleted on row",
					new RuntimeException("Assertion")));
			return false;
		}
		if (!events.expectEvents("Flush cache with setDeleted on row",new EventObject[]{
				new PropertyChangeEvent(primeRow,"SAVESTATE",new Integer(3),new Integer(0)),
				new PropertyChangeEvent(primeRow,"DELETED",Boolean.TRUE,Boolean.FALSE),
				new PropertyChangeEvent(list,"DELETED",Boolean.TRUE,Boolean.FALSE),
				new DataItemDeletedEvent(list,primeRow,list,null)})) {
			return false;
		}
		if (!checkMarking("Flush cache with a row setDeleted",test,primeRow,NOTHING)) {
			return false;
		}
		if (!checkMarking("Flush cache with a row setDeleted",test,list,NOTHING)) {
			return false;
		}
		return true;
	}
	/**
	 * Repeats manipulate while the same row is also watched through asynchronous wrappers, for
	 * DS_T1, DS_T1Query and DS_T1Filt in turn, all with query B=0.5,G=1. Listeners on the row's
	 * columns check each delivery against the phase named in context and set test.status. The test
	 * thread waits on rowResult and pathResult between phases. The data access thread is paused
	 * while manipulate runs, resumed afterwards, and shut down at the end or on failure.
	 */
	public static boolean manipulate4(Test test){
		final EventTestStack events = new EventTestStack(test);
			source = "DS_T1";
			query = "B=0.5,G=1";
			String queryName = source + '/' + query;
			final RowList list = (RowList) dsm.get(queryName);
			final ResultBlocker listResult = new ResultBlocker();
			RequestListener listListener = new RequestListener(){
				public synchronized void deliverObject(Object result,boolean done){
					listResult.setResult(result);
				}
			};
			// Later code relies on this subwrapper keeping its query listener: after each
			// setObject with another source it waits on listResult again for the new list.
			Wrapper subWrapper = dsmAgent.getSubWrapper(source);
			subWrapper.setObject(dsm.get(source));
			subWrapper.addRequestListener(listListener,query);
			listResult.block();
			// The delivered list must equal the one dsm.get returns for the same source/query
			// path.
			if (!checkResult(list,listResult.getResult(),test,"RowList delivery" + " by SubWrapper(" + query
					+ ")" + ".setObject(" + source + ")")) {
				return false;
			}
			Map rowDef = new ListPairMap(new ArrayList());
			rowDef.put("B","0.2");
			rowDef.put("G","false");
			rowDef.put("H","map");
			RowMap primeRow = list.createRowMap(rowDef);
			final RowMap.ColValue seqCol = (RowMap.ColValue) primeRow.get("A");
			final RowMap.ColValue cRefCol = (RowMap.ColValue) primeRow.get("B");
			final RowMap.ColValue exprCol = (RowMap.ColValue) primeRow.get("C");
			final RowMap.ColValue strCol = (RowMap.ColValue) primeRow.get("D");
			final RowMap.ColValue dateCol = (RowMap.ColValue) primeRow.get("E");
			final RowMap.ColValue rCol = (RowMap.ColValue) primeRow.get("F");
			final RowMap.ColValue kCol = (RowMap.ColValue) primeRow.get("G");
			final RowMap.ColValue sCol = (RowMap.ColValue) primeRow.get("H");
			final RowMap.ColValue fullText = (RowMap.ColValue) primeRow.get("FullText");
			final RowMap.ColValue selectionList = (RowMap.ColValue) primeRow.get("T3");
			// DText column of the first T3 row; colConsumer compares deliveries during master
			// initialization against this container.
			final RowMap.ColValue selection = (RowMap.ColValue) selectionList.get("0/DText");
			// Plain wrapper around the new row; its T3 subwrapper feeds colConsumer with
			// path-column deliveries.
			Wrapper rowWrapper = new Wrapper("New row");
			rowWrapper.setObject(primeRow);
			final Wrapper selectionListWrapper = rowWrapper.getSubWrapper("T3");
			final ResultBlocker pathResult = new ResultBlocker();
			// Phase label shared with every listener. The test thread rewrites it with
			// setLength(0) and append before each phase, and the listeners branch on its exact
			// text.
			final StringBuffer context = new StringBuffer();
			// hash codes of the column listeners, numbered in consumer order; the G and F listeners keep their own
			int colConsumerOrder = 0;
			// Worked through: DT=0, slot 1 for G, E=2, A=3, C=4, D=5, T3=6, FT=7, slot 8 for F,
			// B=9.
			final int colConsumerDTOrder = colConsumerOrder++;
			colConsumerOrder++;
			final int colConsumerEOrder = colConsumerOrder++;
			final int colConsumerAOrder = colConsumerOrder++;
			final int colConsumerCOrder = colConsumerOrder++;
			final int colConsumerDOrder = colConsumerOrder++;
			final int colConsumerT3Order = colConsumerOrder++;
			final int colConsumerFTOrder = colConsumerOrder++;
			colConsumerOrder++;
			final int colConsumerBOrder = colConsumerOrder++;
			// Receives DText through the T3 subwrapper. Any delivery during 'Master row
			// initialization' fails the test: if it equals selection, the second check compares
			// 'No delivery' with a text that starts with the phase name, which never matches.
			// Query initialization expects 'qua, qua, qua' and either manipulation phase 'wau,
			// wau, wau'; any other text, including the empty one, sets no status.
			final RequestListener colConsumer = new RequestListener(){
				public synchronized void deliverObject(Object result,boolean done){
					try {
						// Once any listener has failed the test, later deliveries skip their
						// checks so the first failure stays the status; the finally still releases
						// pathResult.
						if (test.status == test.FAILED) {
							return;
						}
						if (context.toString().equals("Master row initialization")) {
							if (checkResult(selection,result,test,context
									+ ": "
									+ "Container object (ColValue) was created for this column and row and should not be overwritten!")) {
								test.status = checkResult("No delivery",context + ": " + result,test,
										"(T3) SubWrapper was updated with old list (inside un-touched container)")
										? test.PASSED
										: test.FAILED;
							} else {
								test.status = test.FAILED;
							}
						} else if (context.toString().equals("Query row initialization")) {
							test.status = checkResult("qua, qua, qua",((RowMap.ColValue) result).getValueAsObject(),test,
									context + ": " + result + "/value delivered by path column(T3) SubWrapper")
									? test.PASSED
									: test.FAILED;
						} else if (context.toString().equals("Master row manipulation")
								|| context.toString().equals("Query row manipulation")) {
							test.status = checkResult("wau, wau, wau",((RowMap.ColValue) result).getValueAsObject(),test,
									context + ": " + result + "/value delivered by path column(T3) SubWrapper")
									? test.PASSED
									: test.FAILED;
						}
					} finally {
						// Set in finally so that the test thread waiting on pathResult wakes on
						// every delivery, including the early returns.
						pathResult.setResult(result);
					}
				}
				public int hashCode(){
					return colConsumerDTOrder;
				}
			};
			// Checks T3 deliveries: in the master phases the delivered object must equal the
			// ColValue fetched earlier, and in every phase its value must be a RowMap.
			final RequestListener selectionListConsumer = new RequestListener(){
				public synchronized void deliverObject(Object result,boolean done){
					if (test.status == test.FAILED) {
						return;
					}
					if (context.toString().equals("Master row initialization")
							|| context.toString().equals("Master row manipulation")) {
						test.status = checkResult(selectionList,result,test,
								context
										+ ": "
										+ "Container object (ColValue) was created for this column and row and should not be overwritten!")
								? test.PASSED
								: test.FAILED;
						if (test.status == test.FAILED) {
							return;
						}
					}
					test.status = checkResult(RowMap.class,((RowMap.ColValue) result).getValueAsObject(),test,
							context + ": " + result + "/value must be the row defined by (D) query column ")
							? test.PASSED
							: test.FAILED;
				}
				public int hashCode(){
					return colConsumerT3Order;
				}
			};
			// Counts every delivery, even after a failure, because when the data access thread is
			// not running the count selects the expected text. Worked out: deliveries 1, 2, 6, 7,
			// 11 and 12 expect 'The FROG says qua, qua, qua'; 3, 8 and 13 expect C already changed
			// to 'manipulate'; 4, 5, 9, 10 and 14 expect the relinked 'wau, wau, wau'. A 15th
			// delivery is an error.
			final RequestListener fullTextConsumer = new RequestListener(){
				int delivery = 0;
				public synchronized void deliverObject(Object result,boolean done){
					delivery++;
					if (test.status == test.FAILED) {
						return;
					}
					if (context.toString().equals("Master row initialization")
							|| context.toString().equals("Master row manipulation")) {
						test.status = checkResult(fullText,result,test,
								context
										+ ": "
										+ "Container object (ColValue) was created for this column and row and should not be overwritten!")
								? test.PASSED
								: test.FAILED;
						if (test.status == test.FAILED) {
							return;
						}
					}
					// While the thread is running the expectation depends only on the phase: the
					// initialization phases expect the FROG/qua text and every other phase the
					// manipulate/wau text.
					if (!DataAccessThread.isRunning()) {
						switch (delivery) {
						case 1:
						case 2:
						case 6:
						case 7:
						case 11:
						case 12:
							test.status = checkResult("The FROG says qua, qua, qua, very politely.",
									((RowMap.ColValue) result).getValueAsObject(),test,
									context
											+ ": "
											+ result
											+ "(FORMAT The {0} says {1}, very politely.',COLREF:C,COLREF:T3/0/DText/value)/value delivery #"
											+ delivery) ? test.PASSED : test.FAILED;
							break;
						case 3:
						case 8:
						case 13:
							test.status = checkResult("The manipulate says qua, qua, qua, very politely.",
									((RowMap.ColValue) result).getValueAsObject(),test,
									context
											+ ": "
											+ result
											+ "(FORMAT The {0} says {1}, very politely.',COLREF:C,COLREF:T3/0/DText/value)/value delivery #"
											+ delivery) ? test.PASSED : test.FAILED;
							break;
						case 4:
						case 5:
						case 9:
						case 10:
						case 14:
							test.status = checkResult("The manipulate says wau, wau, wau, very politely.",
									((RowMap.ColValue) result).getValueAsObject(),test,
									context
											+ ": "
											+ result
											+ "(The {0} says {1}, very politely.',COLREF:C,COLREF:T3/0/DText/value)/value delivery #"
											+ delivery) ? test.PASSED : test.FAILED;
							break;
						default:
							test.addErrorReport(new ErrorReport(context + ": " + "Unexpected delivery #" + delivery
									+ " of " + result,null));
							test.status = test.FAILED;
						}
					} else {
						if (context.toString().equals("Master row initialization")
								|| context.toString().equals("Query row initialization")) {
							test.status = checkResult("The FROG says qua, qua, qua, very politely.",
									((RowMap.ColValue) result).getValueAsObject(),test,
									context
											+ ": "
											+ result
											+ "(FORMAT The {0} says {1}, very politely.',COLREF:C,COLREF:T3/0/DText/value)/value delivery #"
											+ delivery) ? test.PASSED : test.FAILED;
						} else {
							test.status = checkResult("The manipulate says wau, wau, wau, very politely.",
									((RowMap.ColValue) result).getValueAsObject(),test,
									context
											+ ": "
											+ result
											+ "(The {0} says {1}, very politely.',COLREF:C,COLREF:T3/0/DText/value)/value delivery #"
											+ delivery) ? test.PASSED : test.FAILED;
						}
					}
				}
				public int hashCode(){
					return colConsumerFTOrder;
				}
			};
			// G listener: in the master phases it checks that the delivered container is the same
			// one, and in every phase that the value reads Boolean.TRUE.
			final RequestListener kListener = new RequestListener(){
				public synchronized void deliverObject(Object result,boolean done){
					if (test.status == test.FAILED) {
						return;
					}
					if (context.toString().equals("Master row initialization")
							|| context.toString().equals("Master row manipulation")) {
						test.status = checkResult(kCol,result,test,
								context
										+ ": "
										+ "Container object (ColValue) was created for this column and row and should not be overwritten!)")
								? test.PASSED
								: test.FAILED;
						if (test.status == test.FAILED) {
							return;
						}
					}
					test.status = checkResult(Boolean.TRUE,((RowMap.ColValue) result).getValueAsObject(),test,
							context + ": " + result + "(= COLREF G)/value") ? test.PASSED : test.FAILED;
				}
			};
			// In the initialization phases E is compared with the current time and the outcome is
			// ignored; in the manipulation phases E must equal tomorrow, the value manipulate
			// writes.
			final RequestListener dateColConsumer = new RequestListener(){
				public synchronized void deliverObject(Object result,boolean done){
					if (test.status == test.FAILED) {
						return;
					}
					if (context.toString().equals("Master row initialization")
							|| context.toString().equals("Master row manipulation")) {
						test.status = checkResult(dateCol,result,test,
								context
										+ ": "
										+ "Container object (ColValue) was created for this column and row and should not be overwritten!)")
								? test.PASSED
								: test.FAILED;
						if (test.status == test.FAILED) {
							return;
						}
					}
					if (!context.toString().equals("Master row initialization")
							&& !context.toString().equals("Query row initialization")) {
						test.status = checkResult(tomorrow,((RowMap.ColValue) result).getValueAsObject(),test,
								context + ": " + result + "(DATE <no arg = default to new Date()>)/value")
								? test.PASSED
								: test.FAILED;
					} else {
						checkResult(new Date(),((RowMap.ColValue) result).getValueAsObject(),test,
								context + ": " + result + "(DATE <no arg = default to new Date()>)/value");
					}
				}
				public int hashCode(){
					return colConsumerEOrder;
				}
			};
			// Only the value's type is checked: A must hold an Integer.
			final RequestListener aListener = new RequestListener(){
				public synchronized void deliverObject(Object result,boolean done){
					if (test.status == test.FAILED) {
						return;
					}
					if (context.toString().equals("Master row initialization")
							|| context.toString().equals("Master row manipulation")) {
						test.status = checkResult(seqCol,result,test,
								context
										+ ": "
										+ "Container object (ColValue) was created for this column and row and should not be overwritten!")
								? test.PASSED
								: test.FAILED;
						if (test.status == test.FAILED) {
							return;
						}
					}
					test.status = checkResult(Integer.class,((RowMap.ColValue) result).getValueAsObject(),test,
							context + ": " + result + "(SEQUENCE A_SEQ)/value") ? test.PASSED : test.FAILED;
				}
				public int hashCode(){
					return colConsumerAOrder;
				}
			};
			// Counter-based like fullTextConsumer: when the thread is not running, deliveries 1-3,
			// 6-8 and 11-13 expect 'FROG', and 4, 5, 9, 10 and 14 expect 'DOGS', the value after L
			// is relinked. A 15th delivery is an error.
			final RequestListener dListener = new RequestListener(){
				int delivery = 0;
				public synchronized void deliverObject(Object result,boolean done){
					delivery++;
					if (test.status == test.FAILED) {
						return;
					}
					if (context.toString().equals("Master row initialization")
							|| context.toString().equals("Master row manipulation")) {
						test.status = checkResult(strCol,result,test,
								context
										+ ": "
										+ "Container object (ColValue) was created for this column and row and should not be overwritten!")
								? test.PASSED
								: test.FAILED;
						if (test.status == test.FAILED) {
							return;
						}
					}
					if (!DataAccessThread.isRunning()) {
						switch (delivery) {
						case 1:
						case 2:
						case 3:
						case 6:
						case 7:
						case 8:
						case 11:
						case 12:
						case 13:
							test.status = checkResult("FROG",((RowMap.ColValue) result).getValueAsObject(),test,context
									+ ": " + result + "(STRING FROG)/value delivery #" + delivery)
									? test.PASSED
									: test.FAILED;
							break;
						case 4:
						case 5:
						case 9:
						case 10:
						case 14:
							test.status = checkResult("DOGS",((RowMap.ColValue) result).getValueAsObject(),test,context
									+ ": " + result + "(STRING FROG)/value delivery #" + delivery)
									? test.PASSED
									: test.FAILED;
							break;
						default:
							test.addErrorReport(new ErrorReport(context + ": " + "Unexpected delivery #" + delivery
									+ " of " + result,null));
							test.status = test.FAILED;
						}
					} else {
						if (context.toString().equals("Master row initialization")
								|| context.toString().equals("Query row initialization")) {
							test.status = checkResult("FROG",((RowMap.ColValue) result).getValueAsObject(),test,context
									+ ": " + result + "(STRING FROG)/value delivery #" + delivery)
									? test.PASSED
									: test.FAILED;
						} else {
							test.status = checkResult("DOGS",((RowMap.ColValue) result).getValueAsObject(),test,context
									+ ": " + result + "(STRING FROG)/value delivery #" + delivery)
									? test.PASSED
									: test.FAILED;
						}
					}
				}
				public int hashCode(){
					return colConsumerDOrder;
				}
			};
			// Deliveries 1, 2, 6, 7, 11 and 12 expect 'FROG'; 3-5, 8-10, 13 and 14 expect
			// 'manipulate', the value manipulate writes into C. While the thread is running, only
			// the phase decides.
			final RequestListener cListener = new RequestListener(){
				int delivery = 0;
				public synchronized void deliverObject(Object result,boolean done){
					delivery++;
					if (test.status == test.FAILED) {
						return;
					}
					if (context.toString().equals("Master row initialization")
							|| context.toString().equals("Master row manipulation")) {
						test.status = checkResult(exprCol,result,test,
								context
										+ ": "
										+ "Container object (ColValue) was created for this column and row and should not be overwritten!")
								? test.PASSED
								: test.FAILED;
						if (test.status == test.FAILED) {
							return;
						}
					}
					if (!DataAccessThread.isRunning()) {
						switch (delivery) {
						case 1:
						case 2:
						case 6:
						case 7:
						case 11:
						case 12:
							test.status = checkResult("FROG",((RowMap.ColValue) result).getValueAsObject(),test,context
									+ ": " + result + "(COLREF D)/value delivery #" + delivery)
									? test.PASSED
									: test.FAILED;
							break;
						case 3:
						case 4:
						case 5:
						case 8:
						case 9:
						case 10:
						case 13:
						case 14:
							test.status = checkResult("manipulate",((RowMap.ColValue) result).getValueAsObject(),test,
									context + ": " + result + "(COLREF D)/value delivery #" + delivery)
									? test.PASSED
									: test.FAILED;
							break;
						default:
							test.addErrorReport(new ErrorReport(context + ": " + "Unexpected delivery #" + delivery
									+ " of " + result,null));
							test.status = test.FAILED;
						}
					} else {
						if (context.toString().equals("Master row initialization")
								|| context.toString().equals("Query row initialization")) {
							test.status = checkResult("FROG",((RowMap.ColValue) result).getValueAsObject(),test,context
									+ ": " + result + "(COLREF D)/value delivery #" + delivery)
									? test.PASSED
									: test.FAILED;
						} else {
							test.status = checkResult("manipulate",((RowMap.ColValue) result).getValueAsObject(),test,
									context + ": " + result + "(COLREF D)/value delivery #" + delivery)
									? test.PASSED
									: test.FAILED;
						}
					}
				}
				public int hashCode(){
					return colConsumerCOrder;
				}
			};
			// F must read the string '0.2' in every phase.
			final RequestListener fListener = new RequestListener(){
				public synchronized void deliverObject(Object result,boolean done){
					if (test.status == test.FAILED) {
						return;
					}
					if (context.toString().equals("Master row initialization")
							|| context.toString().equals("Master row manipulation")) {
						test.status = checkResult(rCol,result,test,
								context
										+ ": "
										+ "Container object (ColValue) was created for this column and row and should not be overwritten!)")
								? test.PASSED
								: test.FAILED;
						if (test.status == test.FAILED) {
							return;
						}
					}
					test.status = checkResult("0.2",((RowMap.ColValue) result).getValueAsObject(),test,context
							+ ": " + result + "(COLREF B)/value") ? test.PASSED : test.FAILED;
				}
			};
			// Only bListener fills rowResult, so each wait on it ends with a delivery of column B.
			final ResultBlocker rowResult = new ResultBlocker();
			final RequestListener bListener = new RequestListener(){
				public synchronized void deliverObject(Object result,boolean done){
					try {
						if (test.status == test.FAILED) {
							return;
						}
						if (context.toString().equals("Master row initialization")
								|| context.toString().equals("Master row manipulation")) {
							test.status = checkResult(cRefCol,result,test,
									context
											+ ": "
											+ "Container object (ColValue) was created for this column and row and should not be overwritten!")
									? test.PASSED
									: test.FAILED;
							if (test.status == test.FAILED) {
								return;
							}
						}
						test.status = checkResult(new Float(.5),((RowMap.ColValue) result).getValueAsObject(),test,
								context + ": " + result + "(FLOAT 0.5)/value") ? test.PASSED : test.FAILED;
					} finally {
						// In finally so that the waiting test thread is released even when a check
						// returns early.
						rowResult.setResult(result);
					}
				}
				public int hashCode(){
					return colConsumerBOrder;
				}
			};
			// The path listener is attached first, while context is still empty, and its first
			// delivery is awaited and reset before any phase starts; with an empty context
			// colConsumer sets no status.
			selectionListWrapper.addRequestListener(colConsumer,"DText");
			pathResult.block();
			pathResult.reset();
			// Listeners are registered under the master initialization label, and the test then
			// waits for B's delivery.
			context.append("Master row initialization");
			rowWrapper.addRequestListener(fListener,"F");
			rowWrapper.addRequestListener(kListener,"G");
			rowWrapper.addRequestListener(dateColConsumer,"E");
			rowWrapper.addRequestListener(aListener,"A");
			rowWrapper.addRequestListener(dListener,"D");
			rowWrapper.addRequestListener(cListener,"C");
			rowWrapper.addRequestListener(selectionListConsumer,"T3");
			rowWrapper.addRequestListener(fullTextConsumer,"FullText");
			rowWrapper.addRequestListener(bListener,"B");
			rowResult.block();
			rowResult.reset();
			// Listeners only set test.status; the test thread reads it after each wait.
			if (test.status == test.FAILED) {
				return false;
			}
			context.setLength(0);
			context.append("Master row manipulation");
			// Pauses the data access thread while manipulate runs synchronously; play then resumes
			// it, and the test waits for both the B and DText deliveries. On failure the thread is
			// shut down instead of resumed.
			DataAccessThread.getCurrent().pause();
			if (!events.expectNoEvents(context + " pre-lanch check" + " (" + source + ")")) {
				DataAccessThread.getCurrent().shutdown();
				return false;
			}
			if (!manipulate(test,source,events,list,primeRow)) {
				DataAccessThread.getCurrent().shutdown();
				return false;
			}
			DataAccessThread.getCurrent().play();
			rowResult.block();
			pathResult.block();
			rowResult.reset();
			pathResult.reset();
			if (test.status == test.FAILED) {
				return false;
			}
			// Switches to DS_T1Query, whose list reaches the query listener on subWrapper. The
			// comparison result is ignored, so a mismatch is only reported.
			source = "DS_T1Query";
			subWrapper.setObject(dsm.get(source));
			listResult.block();
			RowList newList = (RowList) listResult.getResult();
			checkResult((RowList) dsm.get(source + '/' + query),newList,test,
					"RowList delivery by SubWrapper(" + query + ")" + ".setObject(" + source + ")");
			// masterRow keeps the first row, which events still listens to; loading the new row
			// into rowWrapper must give exactly one value-change event on it.
			final RowMap masterRow = primeRow;
			// A new unsaved row with the same inputs, taken from the new list.
			primeRow = newList.createRowMap(rowDef);
			context.setLength(0);
			context.append("Query row initialization");
			rowWrapper.setObject(primeRow);
			rowResult.block();
			pathResult.block();
			rowResult.reset();
			pathResult.reset();
			if (test.status == test.FAILED) {
				return false;
			}
			if (!events.expectEvents(context + " (" + source + ")",new EventObject[]{
					new DataItemValueChangedEvent(masterRow,masterRow,null)})) {
				return false;
			}
			context.setLength(0);
			context.append("Query row manipulation");
			DataAccessThread.getCurrent().pause();
			if (!events.expectNoEvents(context + " pre-lanch check" + " (" + source + ")")) {
				DataAccessThread.getCurrent().shutdown();
				return false;
			}
			if (!manipulate(test,source,events,newList,primeRow)) {
				DataAccessThread.getCurrent().shutdown();
				return false;
			}
			DataAccessThread.getCurrent().play();
			rowResult.block();
			pathResult.block();
			rowResult.reset();
			pathResult.reset();
			if (test.status == test.FAILED) {
				return false;
			}
			// The same switch for DS_T1Filt, keeping the DS_T1Query row as aRow for the same
			// single-event check.
			source = "DS_T1Filt";
			subWrapper.setObject(dsm.get(source));
			listResult.block();
			RowList filteredList = (RowList) listResult.getResult();
			checkResult((RowList) dsm.get(source + '/' + query),filteredList,test,query
					+ " listener on DSM" + " SubWrapper(" + source + ")");
			final RowMap aRow = primeRow;
			primeRow = filteredList.createRowMap(rowDef);
			context.setLength(0);
			context.append("Query row initialization");
			rowWrapper.setObject(primeRow);
			rowResult.block();
			pathResult.block();
			rowResult.reset();
			pathResult.reset();
			if (test.status == test.FAILED) {
				return false;
			}
			if (!events.expectEvents(context + " (" + source + ")",new EventObject[]{
					new DataItemValueChangedEvent(aRow,aRow,null)})) {
				return false;
			}
			context.setLength(0);
			context.append("Query row manipulation");
			// Queued with check=false, so these join the expectations of manipulate's first
			// expectEvents call ('Add created row'): adding the filtered row is expected to insert
			// into list and newList as well.
			events.expectEvents("Add created row",new EventObject[]{
					new PropertyChangeEvent(list,"INSERTED",Boolean.FALSE,Boolean.TRUE),
					new DataItemAddedEvent(list,primeRow,list,null),
					new PropertyChangeEvent(newList,"INSERTED",Boolean.FALSE,Boolean.TRUE),
					new DataItemAddedEvent(newList,primeRow,newList,null)},false);
			DataAccessThread.getCurrent().pause();
			// On success the test waits only for B's delivery before the thread is shut down.
			if (manipulate(test,source,events,filteredList,primeRow)) {
				DataAccessThread.getCurrent().play();
				rowResult.block();
			} else {
				DataAccessThread.getCurrent().shutdown();
				return false;
			}
			DataAccessThread.getCurrent().shutdown();
		return true;
	}
	/**
	 * Runs manipulate4 again; source is reset to DS_T1 inside it.
	 */
	public static boolean manipulate5(Test test){
		return manipulate4(test);
	}
	/**
	 * Creates a team row in DS_ITall1, reads column D's value as an Integer key, and creates a
	 * DS_ITall2 row whose F carries that key. After both rows are added, the first row of the team
	 * row's Path column must equal the new address row. No error report is added, so a failure
	 * shows only as false.
	 */
	public static boolean manipulate6(Test test){
		String teamQuery = "DS_ITall1/";
		String employeesQuery = "DS_ITall2/";
		RowList team = (RowList) dsm.get(teamQuery);
		RowList employees = (RowList) dsm.get(employeesQuery);
		Map newRowInput = new ListPairMap(new ArrayList());
		newRowInput.put("A","Buck");
		newRowInput.put("B","S.");
		newRowInput.put("C","Rogers");
		RowMap teamMember = team.createRowMap(newRowInput);
		Integer employeeKey = (Integer) ((ImmediateAccess) teamMember.get("D")).getValueAsObject();
		newRowInput = new ListPairMap(new ArrayList());
		newRowInput.put("A","333 Northwood Dr.");
		newRowInput.put("B","New York");
		newRowInput.put("C","NY");
		newRowInput.put("F",employeeKey);
		RowMap address = employees.createRowMap(newRowInput);
		team.add(teamMember);
		employees.add(address);
		RowList path = (RowList) ((ImmediateAccess) teamMember.get("Path")).getValueAsObject();
		RowMap traversedAddress = (RowMap) path.get(0);
		if (traversedAddress.equals(address)) {
			return true;
		}
		return false;
	}
	/**
	 * Reads Selectable, a row list, then Val, and checks that the list's Text values are 'TWO'
	 * then 'ONE'. Val's value is not compared. A list longer than two rows fails without a report,
	 * and a shorter one passes.
	 */
	public static boolean manipulate7(Test test){
		boolean status = true;
		String[] testVector = {"TWO","ONE"};
		RowMap row = (RowMap) dsm.get("DS_Table1/G=1");
		ImmediateAccess iAccessAlias = (ImmediateAccess) row.get("Selectable");
		RowList list = (RowList) iAccessAlias.getValueAsObject();
		iAccessAlias = (ImmediateAccess) row.get("Val");
		RowMap link = (RowMap) iAccessAlias.getValueAsObject();
		int i = 0;
		for (Iterator rows = list.iterator();rows.hasNext();i++) {
			iAccessAlias = (ImmediateAccess) ((Map) rows.next()).get("Text");
			String text = (String) iAccessAlias.getValueAsObject();
			if (i < testVector.length) {
				if (!checkResult(testVector[i],text,test,"Link column traversed after path column")) {
					status = false;
				}
			} else {
				status = false;
			}
		}
		return status;
	}
	/**
	 * The same check as manipulate7, with Val read before Selectable.
	 */
	public static boolean manipulate8(Test test){
		boolean status = true;
		String DS_Table1 = "DS_Table1/G=1";
		String[] testVector = {"TWO","ONE"};
		RowMap row = (RowMap) dsm.get(DS_Table1);
		ImmediateAccess iAccessAlias = (ImmediateAccess) row.get("Val");
		RowMap link = (RowMap) iAccessAlias.getValueAsObject();
		iAccessAlias = (ImmediateAccess) row.get("Selectable");
		RowList list = (RowList) iAccessAlias.getValueAsObject();
		int i = 0;
		for (Iterator rows = list.iterator();rows.hasNext();i++) {
			iAccessAlias = (ImmediateAccess) ((Map) rows.next()).get("Text");
			String text = (String) iAccessAlias.getValueAsObject();
			if (i < testVector.length) {
				if (!checkResult(testVector[i],text,test,"Path column traversed after link column")) {
					status = false;
				}
			} else {
				status = false;
			}
		}
		return status;
	}
	/**
	 * Compares each of the row's three mark flags with its bit in expectModes and reports each
	 * mismatch separately, so one call can add up to three errors. For example, UPDATED (2)
	 * expects isInserted false, isUpdated true and isDeleted false.
	 */
	private static boolean checkMarking(String context,Test test,RowMap primeRow,int expectModes){
		boolean status = true;
		if (!checkResult((expectModes & INSERTED) != 0 ? Boolean.TRUE : Boolean.FALSE,primeRow
				.isInserted() ? Boolean.TRUE : Boolean.FALSE,test,context + " [RowMap INSERTED]")) {
			status = false;
		}
		if (!checkResult((expectModes & UPDATED) != 0 ? Boolean.TRUE : Boolean.FALSE,primeRow
				.isUpdated() ? Boolean.TRUE : Boolean.FALSE,test,context + " [RowMap UPDATED]")) {
			status = false;
		}
		if (!checkResult((expectModes & DELETED) != 0 ? Boolean.TRUE : Boolean.FALSE,primeRow
				.isDeleted() ? Boolean.TRUE : Boolean.FALSE,test,context + " [RowMap DELETED]")) {
			status = false;
		}
		return status;
	}
	/**
	 * List counterpart: hasInsertions, hasUpdates and hasDeletions are checked against the same
	 * bits.
	 */
	private static boolean checkMarking(String context,Test test,RowList list,int expectModes){
		boolean status = true;
		if (!checkResult((expectModes & INSERTED) != 0 ? Boolean.TRUE : Boolean.FALSE,list
				.hasInsertions() ? Boolean.TRUE : Boolean.FALSE,test,context
				+ " [RowList INSERTIONS]")) {
			status = false;
		}
		if (!checkResult((expectModes & UPDATED) != 0 ? Boolean.TRUE : Boolean.FALSE,list
				.hasUpdates() ? Boolean.TRUE : Boolean.FALSE,test,context + " [RowList UPDATES]")) {
			status = false;
		}
		if (!checkResult((expectModes & DELETED) != 0 ? Boolean.TRUE : Boolean.FALSE,list
				.hasDeletions() ? Boolean.TRUE : Boolean.FALSE,test,context
				+ " [RowList DELETIONS]")) {
			status = false;
		}
		return status;
	}
	/**
	 * Records every change and property event it hears, in arrival order, so they can be matched
	 * against expectations. expected holds expectations queued with check=false until the next
	 * checking expectEvents call.
	 */
	private static class EventTestStack extends ArrayList
			implements
				DataItemChangeListener,PropertyChangeListener {
		Test test;
		List expected = new ArrayList();
		public EventTestStack(Test test) {
			this.test = test;
		}
		public void dataItemValueChanged(DataItemValueChangedEvent event){
			add(event);
		}
		public void dataItemAdded(DataItemAddedEvent event){
			add(event);
		}
		public void dataItemDeleted(DataItemDeletedEvent event){
			add(event);
		}
		public void dataItemRevoked(DataItemRevokedEvent event){
			add(event);
		}
		public void rowsetCursorMoved(RowsetCursorMovedEvent event){
			add(event);
		}
		public void propertyChange(PropertyChangeEvent event){
			add(event);
		}
		/**
		 * Finds and removes one recorded event matching the expectation. The key is the changed
		 * item for data-item events and the property name for property events. A recorded event
		 * matches when its class accepts the expectation as an instance, its source is the same
		 * object and its key is the same. Property events must also have equal old and new values,
		 * and added or deleted events the same collection object.
		 */
		public boolean expectEvent(String context,EventObject expectation){
			EventObject event = null;
			Object data = null;
			if (DataItemValueChangedEvent.class
					.isInstance(data = expectation)) {
				data = ((DataItemValueChangedEvent) data).getChangedItem();
			} else if (PropertyChangeEvent.class.isInstance(data)) {
				data = ((PropertyChangeEvent) data).getPropertyName();
			} else if (DataItemAddedEvent.class.isInstance(data)) {
				data = ((DataItemAddedEvent) data).getChangedItem();
			} else if (DataItemDeletedEvent.class.isInstance(data)) {
				data = ((DataItemDeletedEvent) data).getChangedItem();
			} else if (DataItemRevokedEvent.class.isInstance(data)) {
				data = ((DataItemRevokedEvent) data).getChangedItem();
			} else {
				data = "Unknown";
			}
			for (Iterator i = iterator();i.hasNext();) {
				event = (EventObject) i.next();
				// Events with the right type and source but a different key are skipped and stay
				// recorded for later expectations.
				if (event.getClass().isInstance(expectation)
						&& event.getSource() == expectation.getSource()) {
					boolean remove = false;
					if (PropertyChangeEvent.class
							.isInstance(event)) {
						PropertyChangeEvent pcEvent = (PropertyChangeEvent) event;
						String propertyName = pcEvent.getPropertyName();
						if (propertyName.equals(data)) {
							remove = true;
							// Removed before its values are compared, so a matched event with a
							// wrong value is still consumed.
							i.remove();
							Object eventValue = pcEvent.getOldValue();
							Object expectationValue = ((PropertyChangeEvent) expectation)
									.getOldValue();
							if (!eventValue.equals(expectationValue)) {
								String errorMsg = context
										+ ": "
										+ "Bad event: "
										+ event
										+ "[content= "
										+ propertyName
										+ "] old value was ("
										+ eventValue
										+ "), "
										+ "expected ("
										+ expectationValue
										+ ")";
								test
										.addErrorReport(new ErrorReport(
												errorMsg,null));
								return false;
							}
							eventValue = pcEvent.getNewValue();
							expectationValue = ((PropertyChangeEvent) expectation)
									.getNewValue();
							if (!eventValue.equals(expectationValue)) {
								String errorMsg = context
										+ ": "
										+ "Bad event: "
										+ event
										+ "[content= "
										+ propertyName
										+ "] new value is ("
										+ eventValue
										+ "), "
										+ "expected ("
										+ expectationValue
										+ ")";
								test
										.addErrorReport(new ErrorReport(
												errorMsg,null));
								return false;
							}
						}
					} else if (DataItemValueChangedEvent.class
							.isInstance(event)) {
						if (((DataItemValueChangedEvent) event).getChangedItem() == data) {
							remove = true;
							i.remove();
						}
					} else if (DataItemAddedEvent.class
							.isInstance(event)) {
						DataItemAddedEvent diArrivalEvent = (DataItemAddedEvent) event;
						if (diArrivalEvent.getChangedItem() == data) {
							remove = true;
							i.remove();
							Object eventValue = diArrivalEvent.getChangedCollection();
							Object expectationValue = ((DataItemAddedEvent) expectation).getChangedCollection();
							if (eventValue != expectationValue) {
								String errorMsg = context + ": " + "Bad event: " + event + "[collection= "
										+ eventValue + ", expected " + expectationValue + "]";
								test.addErrorReport(new ErrorReport(errorMsg,null));
								return false;
							}
						}
					} else if (DataItemDeletedEvent.class.isInstance(event)) {
						DataItemDeletedEvent diRemovedEvent = (DataItemDeletedEvent) event;
						if (diRemovedEvent.getChangedItem() == data) {
							remove = true;
							i.remove();
							Object eventValue = diRemovedEvent.getChangedCollection();
							Object expectationValue = ((DataItemDeletedEvent) expectation).getChangedCollection();
							if (eventValue != expectationValue) {
								String errorMsg = context + ": " + "Bad event: " + event + "[collection= "
										+ eventValue + ", expected " + expectationValue + "]";
								test.addErrorReport(new ErrorReport(errorMsg,null));
								return false;
							}
						}
					} else if (DataItemRevokedEvent.class.isInstance(event)) {
						if (((DataItemRevokedEvent) (Object) event).getChangedItem() == data) {
							remove = true;
							i.remove();
						}
					} else {
						// An event type without a branch above ends the check with a thrown error
						// rather than a report.
						throw new NoClassDefFoundError(event.getClass().getName());
					}
					if (remove) {
						return true;
					}
				}
			}
			// Reached when nothing matched, or a matching event was found but its key differed;
			// the report shows the expectation and its key.
			String errorMsg = context + ": " + "No " + expectation + "[content= " + data + "]";
			test.addErrorReport(new ErrorReport(errorMsg,null));
			return false;
		}
		/**
		 * Returns true on an empty stack. Otherwise it reports every leftover event, removing each
		 * one, and returns false, so the stack is empty after the call either way.
		 */
		public boolean expectNoEvents(String context){
			Object data = null;
			if (size() == 0) {
				return true;
			}
			for (Iterator i = iterator();i.hasNext();) {
				EventObject event = (EventObject) i.next();
				if (DataItemValueChangedEvent.class
						.isInstance(event)) {
					data = ((DataItemValueChangedEvent) event).getChangedItem();
				} else if (PropertyChangeEvent.class.isInstance(event)) {
					data = ((PropertyChangeEvent) event).getPropertyName();
				} else if (DataItemAddedEvent.class.isInstance(event)) {
					data = ((DataItemAddedEvent) event).getChangedItem();
				} else if (DataItemDeletedEvent.class
						.isInstance(event)) {
					data = ((DataItemDeletedEvent) event).getChangedItem();
				} else if (DataItemRevokedEvent.class
						.isInstance(event)) {
					data = ((DataItemRevokedEvent) (Object) event).getChangedItem();
				} else {
					data = "Unknown";
				}
				String errorMsg = context + ": " + "Unexpected event: " + event + "[content= " + data + "]";
				test.addErrorReport(new ErrorReport(errorMsg,null));
				i.remove();
			}
			return false;
		}
		public boolean expectEvents(String context,EventObject[] expectations){
			return expectEvents(context,expectations,true);
		}
		/**
		 * Appends the new expectations to any queued ones; with check false it returns true
		 * without looking at events. Otherwise each queued expectation must match a recorded
		 * event, in any order, and any event left over fails the step. Every expectation is
		 * checked even after a failure, and the queue is then cleared.
		 */
		public boolean expectEvents(String context,EventObject[] expectations,boolean check){
			boolean result = true;
			for (int i = 0;i < expectations.length;i++) {
				expected.add(expectations[i]);
			}
			if (!check) {
				return result;
			}
			for (Iterator i = expected.iterator();i.hasNext();) {
				EventObject expectation = (EventObject) i.next();
				if (!expectEvent(context,expectation)) {
					result = false;
				}
			}
			if (!expectNoEvents(context)) {
				result = false;
			}
			expected.clear();
			return result;
		}
	}
}
