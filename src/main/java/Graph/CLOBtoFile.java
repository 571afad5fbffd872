/*
 * Saves a character large-object value, or an XMLTYPE value read as one, from the selected row of
 * a table view to a text file. It follows the same chain as the BLOB export, started entirely from
 * the constructor: locate the ROWID column, read the selected row's ROWID, pick a file filtered by
 * pType, query the column again by ROWID and copy the CLOB's character stream to the file. pType
 * names the file filter, the extension and the messages, and turns on the XMLTYPE conversion.
 */
package Graph;

import com.borland.dbswing.JdbTable;
import com.fenroria.Navigator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JFileChooser;

import oracle.jdbc.OracleResultSet;
import oracle.sql.CLOB;

public class CLOBtoFile {

  Node node;
  Node nodePar;
  Graph_2 Gr;
  JdbTable jdbTable;
  boolean checkRowidB=false;
  int iRow,iCol;
  String sRowid;
  String pType;
  CLOB clob=null;

  /**
   * Any exception that escapes the chain is swallowed here, so the caller learns of failures only
   * from the messages shown along the way.
   */
  public CLOBtoFile(Node node,Node nodePar,Graph_2 Gr,JdbTable jdbTable, String pType) {
   try {
     this.node=node;
     this.nodePar=nodePar;
     this.Gr=Gr;
     this.jdbTable=jdbTable;
     this.pType=pType;
     startProc();
   } catch (Exception e) {}
 }

  void startProc() {
    checkRowid(); //проверка в query (в jdbTable) на наличие ROWID
    if (checkRowidB==false) {
      Gr.mm.mess("Column ROWID not found in table.. Add ROWID to query..");
    }else
      getRowid();
  }

  void checkRowid() {
    try {
    String sColumn="";
    for (int i=0; i<jdbTable.getColumnCount(); i++) {
       if (jdbTable.getColumnName(i).toUpperCase().equals("ROWID")) {
         iCol=i;
         checkRowidB=true;
         return;
       }
    }
    } catch (Exception e) {}
  }

  void getRowid() {
    iRow=jdbTable.getSelectedRow();
    sRowid=(String)jdbTable.getValueAt(iRow,iCol);
    if (sRowid!=null) {
      toSetFile();
    }
    else
      Gr.mm.mess("Column ROWID not defined of this row..");
  }

  void toSetFile() {
    // pType serves as both the filter description and the extension, e.g. "XMLTYPE" gives
    // "*.XMLTYPE".
    ExampleFileFilter fil = new ExampleFileFilter(pType,"*."+pType);
    Gr.jFileChooser1.resetChoosableFileFilters();
    Gr.jFileChooser1.addChoosableFileFilter(fil);
    Gr.jFileChooser1.setFileFilter(fil);
    //диалог сохранения
    if (JFileChooser.APPROVE_OPTION ==
         Gr.jFileChooser1.showSaveDialog(Gr)) {
        File f = Gr.jFileChooser1.getSelectedFile();
        String fName = f.getPath();
        Gr.messt.setMsg(pType+" to file..");
        getClob(fName);
        Gr.messt.setMsg("");
    }
  }

  void getClob(String fName) {
      ResultSet rs=null;
      String sq="";
      String add="";
      try {
        // For XMLTYPE, getClobVal() returns the XML value as a CLOB so that getCLOB can read it;
        // calling a method on an object column requires the table alias f.
        if (pType.equals("XMLTYPE")) add=".getClobVal() ";
        // The result column is aliased p, and single quotes in the ROWID are doubled to keep it
        // inside the literal.
        sq="select f."+node.lbl+add+" p from "+nodePar.own+"."+nodePar.lbl+" f where f.rowid = '"+sRowid.replace("'", "''")+"'";

        rs = (Navigator.getSObj.cOra.execSql(sq));
        rs.next();
        clob=((OracleResultSet)rs).getCLOB(1);
        rs.close();

        try {toFile(fName);} // clob to file
        catch (Exception e) {}
      } catch (Exception e) {
        try {rs.close();} catch (Exception e1) {}
        Gr.messt.setMsg("");
        // Shows both the failing SQL text and the exception.
        Gr.mm.mess("Exception SQL \n"+sq+"\n"+e.toString());
      }
  }

  void toFile(String fName) throws SQLException{
      FileWriter fw = null;
      // FileWriter writes in the platform's default character encoding.
      try {fw = new FileWriter(fName);
      } catch (Exception e) {
        Gr.messt.setMsg("");
        Gr.mm.mess("File from "+pType+" create err..\n"+e.toString());
      }

      Reader r = clob.getCharacterStream();
      long length;
      length = clob.length();
      int readUnit=30000;
      int loops=0;

      if(length>readUnit){
        loops=(int)(length / readUnit);
        loops++;
      }
      char[] buf = new char[readUnit];
      int position=0;
      int howmuch=0;

     // read until the end of the stream
     try { while (true) {
       if ((howmuch = r.read(buf))!=-1) {
         for (int i=0;i<howmuch;i++)
           fw.write(buf[i]);
         continue;
       }
       // At end of stream this ends the loop: 20000 characters leave loops at 0, which becomes -1;
       // 70000 give 3, which becomes 2.
       if (--loops!=0) break;
     } } catch (IOException ex) {}
                  
      try { r.close();
      } catch (IOException ex) {}
      try { fw.close();
        Gr.messt.setMsg("");
        Gr.mm.mess("File "+fName+" save success.. OK");
      } catch (Exception e) { Gr.mm.mess("Exception save "+pType+" to file..\n"+e.toString()); }                     
   
  }





}
