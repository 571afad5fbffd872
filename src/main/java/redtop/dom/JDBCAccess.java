/*
 * Holds one JDBC connection and runs queries and update commands on it, with auto-commit turned
 * off so changes reach the database only through commitTransaction. Connection settings come from
 * PropertyManager properties, with built-in defaults for the URL and driver class. A flag set by
 * beginTransaction must be on for commit or rollback to proceed, and both clear it. Public methods
 * are synchronized on the instance.
 */
package redtop.dom;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.infobus.DbAccess;
import javax.infobus.RowsetValidationException;

import redtop.util.PropertyManager;
import redtop.util.Util;
import redtop.util.log.Logger;

public class JDBCAccess implements DbAccess {
    protected Connection dbc = null;
    
    protected Statement commandStmt;
    private boolean inTransaction= false;
    private static JDBCAccess currentInstance;
    
    /**
     * Keeps one shared instance. "Oracle" in any case yields an OracleJDBCAccess, replacing a
     * current instance of another type; any other type returns whatever instance exists, even an
     * Oracle one. Creating an instance connects at once, so this can throw SQLException.
     */
    public synchronized static JDBCAccess getInstance(String driverType) throws SQLException{
   	if(driverType.equalsIgnoreCase("Oracle")){
   		if(currentInstance== null
   		|| !(currentInstance instanceof OracleJDBCAccess) )	currentInstance= new OracleJDBCAccess();
   	}else{
   		if(currentInstance== null)	currentInstance= new JDBCAccess();
   	}
   	return currentInstance;
   }

   public JDBCAccess(Connection dbc ) {
      this.dbc= dbc;
   }
	    
   public JDBCAccess() throws SQLException {
      connect();
   }

	public Connection getConnection(){
		return  dbc;
	}

    /**
     * Establishes a connection with the database at the given URL
     * using the given user and password.
     */
    public synchronized void connect(String dbURL, String user, String password) throws SQLException {
         dbc = DriverManager.getConnection(dbURL, user, password);
         // With auto-commit off, every statement stays pending until commit or rollback.
         dbc.setAutoCommit(false); //decide when to commit
    }

    public synchronized void connect(String dbURL, Properties props) throws SQLException {
         String user = props.getProperty( PropertyManager.USER_KEY);
         String password = props.getProperty("rafters.password");
			// Loading the driver class registers it with DriverManager; a missing driver is only
			// logged at level 9 and the connection is still attempted.
			String driver= props.getProperty("rafters.db.driver","oracle.jdbc.driver.OracleDriver");
			if (driver != null) {
				try {
					Class.forName(driver);
				} catch (ClassNotFoundException cnfx) {
					Logger.logToCurrent(9,"Couldn't find driver "+driver, cnfx,this,
						jdbcAccessClass==null ? (jdbcAccessClass= classForName("redtop.dom.JDBCAccess")) : jdbcAccessClass);
				}
			}
         connect(dbURL, user, password);        
   }
    
    public synchronized void connect() throws SQLException {
         String dbLocation = PropertyManager.getProperty("rafters.db.url",
                                                         "jdbc:oracle:thin:@db-host.example:1521:r002");
         connect(dbLocation, PropertyManager.getProperties());
    }

    /**
     * Clearing the command statement makes the next executeCommand create a fresh statement on
     * whatever connection is opened next.
     */
    public synchronized void disconnect() throws SQLException {
          dbc.close();
		 dbc = null;
		 commandStmt = null;
    }

    /**
     * Returns the driver's property info for the given URL, each value representing
     * one property used to connect to this data source, or null if it cannot be obtained.
     */
    public DriverPropertyInfo[] getPropertyInfo(String dbURL, Properties props) {
       try {
      return DriverManager.getDriver(dbURL).getPropertyInfo(dbURL, props);
       }
       catch (Exception e) {
          return null;
       }
    }

   /**
    * executes the passed in query and returns the statement that ran it
    */
	public synchronized Object executeRetrieval(String ddl, String username, String options) throws SQLException {
		Map map = new HashMap();

		Util.parseParams(options, ' ', '\\', '"', '=', "1", map);

		Object isStatement = map.get("Statement");
		if (isStatement != null) {
			Statement stmt = dbc.createStatement();
			stmt.executeQuery(ddl);
			return stmt;
		}
		else
			throw new UnsupportedOperationException(" Unsupported option " + options);
	}


    /**
     * Reuses one statement for all commands, logs each at level 4 and returns the number of rows
     * changed.
     */
    public synchronized int executeCommand(String command, String options) throws SQLException {
		if(commandStmt==null) commandStmt= dbc.createStatement();
		int numModRow=0;
		 Logger.logToCurrent(4, "Executing " + command, null, this, this.getClass() );
		 numModRow = commandStmt.executeUpdate(command);
		 return numModRow;			
    }
	 
	 /**
	  * Only sets the flag: with auto-commit off, the connection is already collecting the work.
	  */
	 public synchronized void beginTransaction(){
		 if(inTransaction ){
			 //a nested begin is ignored
		 }else{
			 inTransaction= true;
		 }
	 }
	  
	 /**
	  * The flag is cleared even if the commit fails, so a new beginTransaction is needed before
	  * retrying.
	  */
	 public synchronized void commitTransaction() throws RowsetValidationException, SQLException {
		 if(!inTransaction)		throw new SQLException(this+" has no transaction to commit ");
		 try{
		 	dbc.commit();
		 }finally{
		 	inTransaction= false;
		 }
	 }
	  
	 public synchronized void rollbackTransaction() throws RowsetValidationException, SQLException {
		 if(!inTransaction)		throw new SQLException(this+" has no transaction to rollback ");
		 try{
		 	dbc.rollback();
		 }finally{
		 	inTransaction= false;
		 }
	 }
	  
	 public synchronized void validate() throws RowsetValidationException, SQLException {}
	  
	 public synchronized void flush() throws RowsetValidationException, SQLException {}
   
	  public CallableStatement prepareCall(String sql) throws SQLException {
	    return dbc.prepareCall(sql);
	  }
	    
	static Class jdbcAccessClass; //referenced when logging a missing driver
	
	static Class classForName(String className) {
		Class cls;
		try {
			cls = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		return cls;
	}
    
}//~class JDBCAccess
