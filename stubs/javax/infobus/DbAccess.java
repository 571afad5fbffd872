// Stand-in for Sun's InfoBus API type javax.infobus.DbAccess, written from this project's call sites; not the original.
package javax.infobus;

import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Database access of a data producer: connection, retrievals, commands, transactions.
 */
public interface DbAccess {
   void connect() throws SQLException;
   void connect(String url, String user, String password) throws SQLException;
   void connect(String url, Properties info) throws SQLException;
   void disconnect() throws SQLException;
   DriverPropertyInfo[] getPropertyInfo(String url, Properties info);
   Object executeRetrieval(String retrieval, String dataItemName, String options) throws SQLException;
   int executeCommand(String command, String dataItemName) throws SQLException;
   void beginTransaction();
   void commitTransaction() throws SQLException, RowsetValidationException;
   void rollbackTransaction() throws SQLException, RowsetValidationException;
   void validate() throws SQLException, RowsetValidationException;
   void flush() throws SQLException, RowsetValidationException;
}
