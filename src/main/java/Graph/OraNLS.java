/*
 * Builds one text listing of the database, instance and session NLS settings when constructed and
 * stores it in s. A single UNION ALL query puts a header row before each group, followed by that
 * group's rows in the form parameter = value. Each row is appended with a newline and two spaces.
 */
package Graph;

import com.fenroria.Navigator;

import java.sql.ResultSet;

public class OraNLS
{
 Graph_2 graph;	
 String s = "";

 public OraNLS(Graph_2 graph0)
 {
  graph = graph0;
  getOraNLS();
 }

 void getOraNLS()
  {
   ResultSet rs = null;
   try {
	   rs = Navigator.getSObj.cOra.execSql(" select '_____________________NLS_DATABASE_PARAMETERS' from dual "+
                                           " union all "+ 
			                               " select parameter||' = '||value from NLS_DATABASE_PARAMETERS "+
			    						   " union all "+
			                               " select '_____________________NLS_INSTANCE_PARAMETERS' from dual "+
			                               " union all "+ 
			                               " select parameter||' = '||value from NLS_INSTANCE_PARAMETERS "+
			                               " union all "+
			                               " select '_____________________NLS_SESSION_PARAMETERS' from dual "+
			                               " union all "+ 
			                               " select parameter||' = '||value from NLS_SESSION_PARAMETERS"
                                          );
       do 
        {
         rs.next();
         s = s + rs.getString(1) + "\n  ";
        } while (!rs.isAfterLast());
       rs.close();
      } catch (Exception dberr) {
                                 // On any error the text built so far is kept, and the result set
                                 // is closed if the query returned one.
                                 try{ rs.close(); }catch (Exception e){} 
                                }
   return;
   }
}
