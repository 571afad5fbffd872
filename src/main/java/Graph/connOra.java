/*
 * Manages the Oracle connection and the stored list of connection parameters. The JDBC driver is
 * registered on construction. connOracle opens both a JDBC connection and a Borland Database from
 * the url, user and password held in getSearchObj. Connection rows are kept as Prolog facts
 * connect(user(..),passw(..),url(..)) in a file. loadConnTable reads them by solving that goal,
 * and setConnParams rewrites the file from graph.jdbTableConn.
 */
package Graph;

import alice.tuprolog.Prolog;
import alice.tuprolog.SolveInfo;
import alice.tuprolog.Struct;
import alice.tuprolog.Theory;

import com.borland.dx.sql.dataset.ConnectionDescriptor;
import com.borland.dx.sql.dataset.Database;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.jdbc.driver.OracleDriver;

  public class connOra {
   Graph_2 graph;
   getSearchObj getSObj;

    public Connection conn = null;
    public Statement stmt = null;
    public ResultSet rset = null;
    ResultSetMetaData meta = null;
    Database db = new Database();
    OracleDriver ojdbOra = null;
    String sSql = "";
    boolean connOra = false;
    /**
     * Relative path, so the facts file is read and written in the process working directory.
     */
    String sConnPL="DynamicReverseEngine_connect.pl";
    Prolog engine=new Prolog();
    SolveInfo infoPL=null;
    SolveInfo subPL=null;
    Struct structPL=null;

    public connOra(Graph_2 g, getSearchObj o) {
      graph=g;
      getSObj = o;
      registDriver();
    }

    /**
     * If the driver cannot be registered the message is set and the whole program exits, since no
     * connection could be opened.
     */
    private void registDriver(){
     try {
      ojdbOra = new oracle.jdbc.driver.OracleDriver();
      DriverManager.registerDriver(ojdbOra);
     }
    catch (Exception e) {
        graph.messt.setMsg(e.toString());
        System.exit(0);
    }

  }

    /**
     * The same url, user and password feed both the JDBC connection and the Borland Database
     * descriptor. setSqlObject is called only after the Statement exists. Any failure is shown as
     * a message and returns false.
     */
    public boolean connOracle() {
      try {
          closeConn(); //close old connection if there is

          conn = DriverManager.getConnection(this.getSObj.url, this.getSObj.user, this.getSObj.passw);
          ConnectionDescriptor cd= new ConnectionDescriptor(this.getSObj.url,  this.getSObj.user, this.getSObj.passw);
          db.setConnection(cd);
          this.stmt = conn.createStatement();
         getSObj.setSqlObject(getSObj.user);
          return true;
      }
      catch (Exception e) {
       graph.messt.setMsg(e.toString());
       return false;
      }
    }

   public ResultSet execSql(String sql) throws SQLException {
      ResultSet result = null;
      long ms = System.currentTimeMillis();
      result = this.stmt.executeQuery(sql);
      // Appends each query and its elapsed milliseconds to sSql as a running log of executed SQL.
      this.sSql +="\n--\n "+sql +"\n " +" (" + (System.currentTimeMillis() - ms) + "msecs)";
      return result;
    }

   public boolean closeConn() {
     try {
      // When rset is null nothing is closed and true is returned.
      if (rset == null)  return true;
        rset.close();
        stmt.close();
        conn.close();
        db.closeConnection();
        return true;
     }
     catch (Exception e) {
      graph.messt.setMsg("Closing connection: " + e.toString());
      return false;
     }
  }

    String getStructValPL(String sParam){
       try{
         structPL=(Struct)(Object)subPL.getTerm(sParam);
         String s=structPL.getArg(0).toString();   // 'Test_User'
         // Drops the first and last characters, the quotes of a Prolog atom, so 'ABC' becomes ABC.
         s=s.substring(1,s.length()-1);
         return s;
       }
       catch(Exception e){
         graph.messt.setMsg("Exception iniPL.getStructValPL("+sParam+")");
         return null;
       }
     }

    String getTermValPL(String sParam){
        try{
          String s1=infoPL.getTerm(sParam).getTerm().toString();  //'Test_User'
          s1=s1.substring(1,s1.length()-1);
          return s1;
        }
        catch(Exception e){
          graph.messt.setMsg("Exception iniPL.getTermValPL("+sParam+")");
          return null;
        }
     }

     /**
      * Strips a leading and a trailing quote, each only if present, and only for strings longer
      * than one character. For example, 'ABC' gives ABC, while a lone quote is returned unchanged.
      */
     String getStrPL(String sParam){
       String s=sParam;
       int itmp=s.length();
       try{
         if (itmp>1) {
                if (s.startsWith("'")) s=s.substring(1,s.length());
                if (s.endsWith("'")) s=s.substring(0,s.length()-1);
         }
         return s;
      }
      catch (Exception e) {
       graph.messt.setMsg("Exception getStrPL(): "+e.toString());
       return null;
      }
     }

   boolean loadConnPL(){
    try{
      engine.setTheory(new Theory(new FileInputStream(sConnPL)));
      return true;
    }
    catch(Exception e){
       graph.messt.setMsg("Exception loadConnPL(): "+sConnPL+" : "+e.toString());
       return false;
    }
   }

  /**
   * Writes user, password and url of each solution into the next row of objTable, starting at row
   * 0. The caller must size the array for every connect fact; an overflow throws inside the try
   * and the method returns null. If the facts file cannot be loaded, it also returns null.
   */
  Object[][] loadConnTable(Object[][] objTable){
     if (!loadConnPL()) return null;

      try{
       infoPL=engine.solve("connect(user(User),passw(Passw),url(Url)).");
       int irs=0;
       while (infoPL.isSuccess()){      //one row
          subPL=infoPL;
          String sUser=getStrPL(subPL.getTerm("User").getTerm().toString());   //'Test_User'
          String sPassw=getStrPL(subPL.getTerm("Passw").getTerm().toString());
          String sUrl=getStrPL(subPL.getTerm("Url").getTerm().toString());
          objTable[irs][0]=sUser;
          objTable[irs][1]=sPassw;
          objTable[irs][2]=sUrl;
          irs++;
          // Solutions are taken one by one while the engine reports open alternatives; the loop
          // ends after the last one.
          if (engine.hasOpenAlternatives())  //search alternative possible rows
                  infoPL=engine.solveNext();
            else break;   // all rows read
       }
       return objTable;
      }
      catch(Exception e){
       graph.messt.setMsg("Exception loadConnTable(): "+e.toString());
       return null;
      }
   }

   /**
    * Overwrites the facts file with a header and one connect fact per complete table row. A row
    * with a missing or blank cell is skipped. User and password are written in upper case and the
    * url in lower case.
    */
   void setConnParams() {
        try {
        String[] sCol = new String[3];
        OutputStream FOS;
        String fileConn=sConnPL;
        FOS = new FileOutputStream(fileConn);
        String sContent="%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%\n"+
                        "% Config connect file for DynamicReverseEngine\n"+
                        "% Rule used syntax ProLog\n"+
                        "%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%\n";
        int count = graph.jdbTableConn.getRowCount();
        try {
          for (int i=0; i<count; i++) {
            try {
            sCol[0]=(String)graph.jdbTableConn.getValueAt(i,0);
            sCol[1]=(String)graph.jdbTableConn.getValueAt(i,1);
            sCol[2]=(String)graph.jdbTableConn.getValueAt(i,2);
            }
            catch (Exception e){}
            if (sCol[0]==null || sCol[1]==null || sCol[2]==null) continue;
            sCol[0]=sCol[0].trim();
            sCol[1]=sCol[1].trim();
            sCol[2]=sCol[2].trim();
            if (!sCol[0].equals("") && !sCol[1].equals("") && !sCol[2].equals("")){ // write param this line
              sCol[0]=sCol[0].toUpperCase();
              sCol[1]=sCol[1].toUpperCase();
              sCol[2]=sCol[2].toLowerCase();
              // Values are wrapped in single quotes so that Prolog reads them as atoms, which
              // getStrPL later strips.
              sContent+=
                 "connect(\n"+
                 "  user('"+sCol[0]+"'),\n"+
                 "  passw('"+sCol[1]+"'),\n"+
                 "  url('"+sCol[2]+"')\n"+
                 ").\n";
            }
          }
      }
      catch (Exception e) {
        graph.messt.setMsg("");
        graph.msg("Exception setConnParams(): "+e.toString());
      }
      //write stream
      FOS.write(sContent.getBytes());
      FOS.close();
    }
        catch (Exception e) {
            graph.messt.setMsg("Exception setConnParams(): "+e.toString());
        }
    }

}
