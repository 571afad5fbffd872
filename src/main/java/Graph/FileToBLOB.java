/*
 * Loads a user-chosen file into a BLOB column of the row selected in a result table. The
 * constructor runs the whole chain: find a column named ROWID, read its value in the selected row,
 * let the user pick a *.BLOB file, then write. Writing is one manual transaction on the shared
 * connection reached through Navigator: the column is set to a placeholder, the row is selected
 * FOR UPDATE to obtain the LOB locator, the file bytes are streamed into it and the transaction is
 * committed, or rolled back on error. Progress and errors are shown through Gr.mm.mess. The fields
 * iCol, sRowid and blob carry state between these steps, so each depends on the one before.
 */
package Graph;

import com.borland.dbswing.JdbTable;
import com.fenroria.Navigator;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.sql.ResultSet;

import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;

/**
* Запись файла из установленной директории в поле BLOB
*
*/

public class FileToBLOB {
   Node n;
   Node nPar;
   Graph_2 Gr;
   JdbTable jdbTable;

   /**
    * Set only by checkRowid; iCol is meaningful only when this is true.
    */
   boolean checkRowidB=false;
   int iRow,
       iCol;
   String sRowid;

   BLOB blob=null;

   /** основной конструктор   */
   public FileToBLOB(Node nn,Node nParent,Graph_2 g,JdbTable jdb){
     n=nn;
     nPar=nParent;
     Gr=g;
     jdbTable=jdb;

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

        // The first column whose name equals ROWID ignoring case is used; any exception here
        // leaves the flag false and the user sees the missing-column message.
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

     // The cell is cast to String, so the ROWID column must hold string values.
     sRowid=(String)jdbTable.getValueAt(iRow,iCol);

     if(sRowid!=null){
       fromSetFile();
     }else
       Gr.mm.mess("Column ROWID not defined of this row..");
   }
   /** выбор файла и запись его в BLOB  */
   void fromSetFile(){
      ExampleFileFilter fi=new ExampleFileFilter("BLOB","*.BLOB");

      Gr.jFileChooser1.resetChoosableFileFilters();
      Gr.jFileChooser1.addChoosableFileFilter(fi);
      Gr.jFileChooser1.setFileFilter(fi);

      int ret=Gr.jFileChooser1.showOpenDialog(Gr);
      if(ret==Gr.jFileChooser1.APPROVE_OPTION){
         String fo=Gr.jFileChooser1.getSelectedFile().getPath();
         Gr.messt.setMsg("File to BLOB..");

         getBlob(fo);

         Gr.messt.setMsg("");
       }
   }
   /** получение значение BLOB  */
   void getBlob(String f){
     ResultSet rset=null;
     String ss=null;

     try{
       // Turning off autocommit keeps the placeholder update, the row lock and the byte write in
       // one transaction, ended by commit or rollback in fromFile or by the rollback below.
       Navigator.getSObj.cOra.conn.setAutoCommit(false);

       //1. инициализация пустым BLOB
       ss="update "+nPar.own+"."+nPar.lbl+" set "+n.lbl+" = '00' "+" where rowid = '"+sRowid+"'";
       // The update gives the row a non-null value so the following select returns a LOB locator
       // rather than null.
       Navigator.getSObj.cOra.execSql(ss);
       //2. получение blob локатора
       ss="select "+n.lbl+" from "+nPar.own+"."+nPar.lbl+" where rowid = '"+sRowid+"' FOR UPDATE";
       // FOR UPDATE locks the row until the commit or rollback that ends this transaction.
       rset=Navigator.getSObj.cOra.execSql(ss);
       rset.next();
       // getBLOB is an Oracle extension, so the result set must be an OracleResultSet.
       blob=((OracleResultSet)rset).getBLOB(1);
       rset.close();
       //3. запись значения из файла
       fromFile(f);

       Gr.mm.mess("Success update BLOB from "+f);
       //update JdbTable
       jdbTable.getDataSet().refresh();
     }catch(Exception ev){
        // rset is still null if the failure came before the select, so the close is guarded
        // separately.
        try{rset.close();}catch(Exception evv){}
        try{Navigator.getSObj.cOra.conn.rollback();}catch(Exception evr){}
	Gr.mm.mess("Exception SQL -> "+ss);
     }
   }
   /** запись в LOB из файла */
   void fromFile(String f){
     try{
        OutputStream os=blob.getBinaryOutputStream();

        File ff=new File(f);
        FileInputStream is=new FileInputStream(ff);

        int b=0;
        try{
	  // Copies one byte per call until read returns -1; an empty file writes nothing over the
	  // placeholder.
	  do{
            b=is.read();
            if(b!=-1){
              os.write(b);
            }
	  }while(b!=-1);
        }catch(Exception evv){ is.close(); throw evv; }
        is.close();

	//Flush and close the output stream
        os.flush();
        os.close();
        // Ends the transaction started in getBlob and releases the FOR UPDATE lock.
        Navigator.getSObj.cOra.conn.commit();
     }catch(Exception ev){
        // A failed read or write also undoes the placeholder update.
        try{Navigator.getSObj.cOra.conn.rollback();}catch(Exception evr){}
        Gr.mm.mess("Error write to BLOB "+f);
     }
   }
}
