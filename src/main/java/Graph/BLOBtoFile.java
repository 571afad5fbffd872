/*
 * Saves the binary large-object value of one cell in a database table view to a file the user
 * picks. The constructor runs the whole chain at once: find the ROWID column, read the selected
 * row's ROWID, ask for a target file, query the column again by that ROWID through the Oracle JDBC
 * driver, and stream the BLOB into the file. The steps pass their results through the fields iCol,
 * sRowid and blob, and a failure ends the chain with a message through Gr.mm.
 */
package Graph;

import com.borland.dbswing.JdbTable;
import com.fenroria.Navigator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JFileChooser;

import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;

public class BLOBtoFile {

  Node node;
  Node nodePar;
  Graph_2 Gr;
  JdbTable jdbTable;
  /**
   * Set by checkRowid when a ROWID column exists; startProc goes no further while it is false.
   */
  boolean checkRowidB=false;
  int iRow,iCol;
  String sRowid;
  BLOB blob=null;


 public BLOBtoFile(Node node,Node nodePar,Graph_2 Gr,JdbTable jdbTable) {
   this.node=node;
   this.nodePar=nodePar;
   this.Gr=Gr;
   this.jdbTable=jdbTable;
   startProc();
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
       // The match ignores case and the first ROWID column found wins.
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
    // The ROWID cell must hold a String; a null value stops the export with a message.
    sRowid=(String)jdbTable.getValueAt(iRow,iCol);
    if (sRowid!=null) {
      toSetFile();
    }
    else
      Gr.mm.mess("Column ROWID not defined of this row..");
  }

  void toSetFile() {
    // The file chooser is shared with the rest of the program, so its filters are reset and
    // replaced by a single *.BLOB filter.
    ExampleFileFilter fil = new ExampleFileFilter("BLOB","*.BLOB");
    Gr.jFileChooser1.resetChoosableFileFilters();
    Gr.jFileChooser1.addChoosableFileFilter(fil);
    Gr.jFileChooser1.setFileFilter(fil);
    //диалог сохранения
    if (JFileChooser.APPROVE_OPTION ==
         Gr.jFileChooser1.showSaveDialog(Gr)) {
        File f = Gr.jFileChooser1.getSelectedFile();
        String fName = f.getPath();
        Gr.messt.setMsg("BLOB to file..");
        getBlob(fName);
        Gr.messt.setMsg("");
    }
  }

  void getBlob(String fName) {
      ResultSet rs=null;
      String sq=null;
      try {
        // node gives the column name, nodePar the owning schema and table; single quotes in the
        // ROWID are doubled so the value stays inside one SQL string literal.
        sq="select "+node.lbl+" from "+nodePar.own+"."+nodePar.lbl+" where rowid = '"+sRowid.replace("'", "''")+"'";
      } catch (Exception e) {
        Gr.mm.mess("Exception SQL -> "+sq);
      }

      try {
        getSearchObj ng = Navigator.getSObj;
        rs = (ng.cOra.execSql(sq));
        // Only the first row is read.
        rs.next();
        blob=((OracleResultSet)rs).getBLOB(1);
        rs.close();
        try {
          toFile(fName);  // blob to file
        } catch (Exception e) {

         Gr.mm.mess("Exception call toFile()..");
        }
      } catch (Exception e) {
        Gr.mm.mess("Exception SQL -> "+sq);
        try { rs.close(); } catch (Exception e1) {}
      }
  }

  void toFile(String fName) throws SQLException{


      FileOutputStream outs = null;    try {
        outs = new FileOutputStream(fName);
      } catch (Exception e) {   Gr.mm.mess("File from BLOB create err.."); }

      InputStream ins = blob.getBinaryStream();
      long length;
      length = blob.length();
      int readUnit=30000;
      int loops=0;


      if(length>readUnit){
        // E.g. a 70000-byte BLOB gives loops = 2+1 = 3 and a 20000-byte one leaves it at 0; at end
        // of stream the decrement below gives 2 or -1, both nonzero, so the loop ends.
        loops=(int)(length / readUnit);
        loops++;
      }
      byte[] buf = new byte[readUnit];
      int position=0;
      int howmuch=0;

     // read until the end of the stream
     try { while (true) {
       if ((howmuch = ins.read(buf))!=-1) {
         // Bytes are written one at a time, and only the first howmuch bytes of each read are
         // valid.
         for (int i=0;i<howmuch;i++)
           outs.write(buf[i]);
         continue;
       }
       if (--loops!=0) break;
     } } catch (IOException ex) { Gr.mm.mess("Exception write buffer.."); }

                  
      try { ins.close();
      } catch (IOException ex) {
        Gr.mm.mess("Exception instream close.."); 
      }
      try { outs.flush(); outs.close();
        Gr.mm.mess("File "+fName+" save success.. OK");
      } catch (Exception e) { 
        Gr.mm.mess("Exception save BLOB to file.."); 
      }                     
   
  }





}
