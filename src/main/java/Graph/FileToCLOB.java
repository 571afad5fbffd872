/*
 * Loads a user-chosen file into a CLOB or XMLTYPE column of the row selected in a result table,
 * with pType choosing the path. The constructor finds a column named ROWID, reads its value in the
 * selected row and shows a file chooser filtered by pType. For CLOB, one manual transaction sets
 * the column to a placeholder, selects the row FOR UPDATE to get the locator, writes the file's
 * characters through it and commits, rolling back on error. For XMLTYPE, the file is read into a
 * string and bound into a prepared update that wraps it in XMLType(?). The fields iCol, sRowid and
 * clob carry state between steps.
 */
package Graph;

import com.borland.dbswing.JdbTable;
import com.fenroria.Navigator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Writer;
import java.sql.ResultSet;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.sql.CLOB;

/**
* Запись файла из установленной директории в поле CLOB
* или XMLTYPE
*
*/

public class FileToCLOB {
   Node n;
   Node nPar;
   Graph_2 Gr;
   JdbTable jdbTable;

   boolean checkRowidB=false;
   int iRow,
       iCol;
   String sRowid;
   /**
    * Expected to be "CLOB" or "XMLTYPE"; it also names the file filter and appears in messages.
    */
   String pType;

   CLOB clob=null;

   /** основной конструктор   */
   public FileToCLOB(Node nn,Node nParent,Graph_2 g,JdbTable jdb,String pTypeO){
     n=nn;
     nPar=nParent;
     Gr=g;
     jdbTable=jdb;
     pType=pTypeO;

     startProc();
   }
   /** основной процесс   */
   void startProc(){
     checkRowid();

     if(!checkRowidB)
        Gr.mm.mess("Column ROWID not found in result table.. Add ROWID to query..");
     else
        getRowid();
   }
   /** проверка наличия ROWID полей в таблице   */
   void checkRowid(){
     try{
        String ss="";

        int iColCount=jdbTable.getColumnCount();

        for(int i=0;i<iColCount;i++){
           ss=jdbTable.getColumnName(i);
           ss=ss.toUpperCase();
           if(ss.equals("ROWID")){
               iCol=i;
               checkRowidB=true;
               return;
           }
        }

     } catch(Exception  ev) { }
   }
   /** извлечение rowid    */
   void getRowid(){
     iRow=jdbTable.getSelectedRow();

     sRowid=(String)jdbTable.getValueAt(iRow,iCol);

     if(sRowid!=null){
       fromSetFile();
     }else
       Gr.mm.mess("Column ROWID not defined of this row..");
   }
   /** выбор файла и запись его в CLOB или XMLTYPE  */
   void fromSetFile(){
      // The filter pattern comes from pType, so XMLTYPE shows "*.XMLTYPE" files.
      ExampleFileFilter fi=new ExampleFileFilter(pType,"*."+pType);

      Gr.jFileChooser1.resetChoosableFileFilters();
      Gr.jFileChooser1.addChoosableFileFilter(fi);
      Gr.jFileChooser1.setFileFilter(fi);

      int ret=Gr.jFileChooser1.showOpenDialog(Gr);
      if(ret==Gr.jFileChooser1.APPROVE_OPTION){
         String fo=Gr.jFileChooser1.getSelectedFile().getPath();
         Gr.messt.setMsg("File to "+pType+"..");

         // For any other pType the file is chosen but nothing is written.
         if(pType.equals("CLOB"))
           getClob(fo);
         else if(pType.equals("XMLTYPE"))
           getXMLType(fo);

         Gr.messt.setMsg("");
       }
   }
   /** получение значение CLOB  */
   void getClob(String f){
     ResultSet rset=null;
     String ss=null;

     try{
       // Keeps the placeholder update, the row lock and the character write in one transaction.
       Navigator.getSObj.cOra.conn.setAutoCommit(false);

       //1. инициализация пустым CLOB
       ss="update "+nPar.own+"."+nPar.lbl+" set "+n.lbl+" = ' '"+" where rowid = '"+sRowid+"'";
       // Gives the column a non-null value so the FOR UPDATE select returns a locator.
       Navigator.getSObj.cOra.execSql(ss);

       //2. получение clob локатора
       ss="select "+n.lbl+" from "+nPar.own+"."+nPar.lbl+" where rowid = '"+sRowid+"' FOR UPDATE";
       rset=Navigator.getSObj.cOra.execSql(ss);
       rset.next();
       // The result set stays open until the write finishes and is closed afterwards.
       clob=((OracleResultSet)rset).getCLOB(1);

       //3. запись значения из файла
       fromFileClob(f);
       rset.close();

       Gr.mm.mess("Success update CLOB from "+f);
       //update JdbTable
       jdbTable.getDataSet().refresh();
     }catch(Exception ev){
        try{rset.close();}catch(Exception evv){}
        try{Navigator.getSObj.cOra.conn.rollback();}catch(Exception evr){}
	Gr.mm.mess("Exception SQL..\n "+ss+"\n "+ev.toString());
     }
   }
   /** запись в CLOB из файла */
   void fromFileClob(String f){
     try{
        Writer os=clob.getCharacterOutputStream();

        File fi=new File(f);

        // The buffer is sized by the file length in bytes, and numStart counts the characters
        // actually filled.
        int lenB=(int)fi.length();
	char cbuf[]=new char[lenB];

	int numRead=0;
	int numStart=0;

        FileReader fir=new FileReader(fi);

	// Reads repeatedly into the remaining space; a 10-byte ASCII file is normally filled by one
	// read, leaving numStart at 10.
	while(fir.ready()){
	   numRead=fir.read(cbuf,numStart,lenB-numStart);
	   numStart+=numRead;
        }
	fir.close();

	// Writes only the characters read, not the whole buffer.
	os.write(cbuf,0,numStart);
        os.flush();
        os.close();

        // Commits the transaction started in getClob, releasing the row lock.
        Navigator.getSObj.cOra.conn.commit();
     }catch(Exception ev){
        try{Navigator.getSObj.cOra.conn.rollback();}catch(Exception evr){}
        Gr.mm.mess("Error read "+pType+".. "+f+"\n"+ev.toString());
     }
   }
   /** аналог процесса чтения LOB для XMLTYPE  */
   void getXMLType(String f){
     ResultSet rset=null;
     String ss=null;
     OraclePreparedStatement ps=null;

     try{
         String xmlC=fromFileXML(f);
         if(xmlC!=null){
	    // The owner and table names are quoted, while the column name is not; the XML text and
	    // ROWID are bound as parameters.
	    ss="update \""+nPar.own+"\".\""+nPar.lbl+"\""+" set "+n.lbl+" = XMLType(?) "+" where rowid = ?";

            ps=(OraclePreparedStatement) Navigator.getSObj.cOra.conn.prepareStatement(ss);
            ps.setString(1,xmlC);
            ps.setString(2,sRowid);
            // Runs without an explicit commit here, under whatever autocommit setting the
            // connection has.
            ps.execute();
            ps.close();

       	    Gr.mm.mess("Success update XMLTYPY from "+f);
            //update JdbTable
            jdbTable.getDataSet().refresh();
         }else
            Gr.mm.mess("Exception import XML..");
     }catch(Exception ev){
        try{rset.close();}catch(Exception evv){}
	Gr.mm.mess("Exception SQL..\n "+ss+"\n "+ev.toString());
     }
   }

   /** чтение XML из файла в строку */
   String fromFileXML(String f){
      // Reads line by line and appends "\n" after each, so any line endings become "\n" and the
      // result ends with a newline; it returns null on any read error.
      String sout="";
      FileReader fin=null;
      BufferedReader bufIn=null;
      try{
         fin=new FileReader(f);
	 bufIn=new BufferedReader(fin);

         String ss;
	 while((ss=bufIn.readLine())!=null){
	   sout+=ss+"\n";
         }
	 fin.close();

         // Echoes the whole XML text to the message area before returning it.
         Gr.mm.mess("XML: "+sout);
         return sout;
     }catch(Exception ev){
        Gr.mm.mess("Error read "+pType+".. "+f+"\n"+ev.toString());
        return null;
     }
   }

}
