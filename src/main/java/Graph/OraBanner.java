/*
 * Runs one query on the Oracle version view when constructed and appends each returned banner row
 * to the text field s.
 */
package Graph;

import com.fenroria.Navigator;

import java.sql.ResultSet;

public class OraBanner
{
 Graph_2 graph;	
 String s = "";

 public OraBanner(Graph_2 graph0)
 {
  graph = graph0;
  getOraBanner();
 }
 
 void getOraBanner() 
  {
   ResultSet rs = null;
   try {
       rs = Navigator.getSObj.cOra.execSql("select banner from sys.v_$version");
       do 
        {
         rs.next();
         s = s + rs.getString(1) + "\n  ";
        } while (!rs.isAfterLast());
       rs.close();
      } catch (Exception dberr) {
                                 // On any database error, reading stops and s keeps the rows
                                 // appended before it.
                                 try{ rs.close(); }catch (Exception e){} 
                                }
   return;
   }	
}
