/*
 * Builds dependency-graph edges around one database object, given as an owner/name/type triple, by
 * running Oracle data-dictionary queries and adding nodes and edges to a GraphPanel. The
 * constructor first turns the tree paths selected in Navigator.getSObj.vTreeNodeChild into an
 * owner list (vOwner) and an owner/type filter (sWhereOT). That order matters, because
 * fromAllOrUser, getOwnerWh and sWhere read both. intFull then queries tables, indexes, snapshot
 * logs and synonyms tied to the object, and setAttrNode marks each node's validity and object id.
 * The findCross methods later link nodes already on the panel pair by pair with count queries,
 * using Gr.tm1 keys to avoid repeated edges. The shared rset and constrInfo fields carry the
 * current cursor and the SQL text attached to the next edge.
 */
package Graph;

import com.fenroria.Navigator;

import java.awt.Dimension;
import java.awt.Panel;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.tree.TreePath;

// fl=0 - primary (Master) object
// fl=1 - not primary (Detail) object
public class FindDep extends Panel
{
  
  GraphPanel  panel;
  Graph_2     Gr;
  connOra     cOra;
  ResultSet   rset;
  String      fObject="";
  String      fOwnObject="";
  String      pTypeObj="";
  String      pOwnerObj="";
  Node        pnode;
  /**
   * When non-null, this text is appended right after a name column as an extra filter condition;
   * the code only ever checks it for null.
   */
  String      sFilterCrossName=null;
  /**
   * Number of selected tree paths; set in the constructor before any method loops over
   * Navigator.getSObj.vTreeNodeChild.
   */
  int         nCount=0;
  /**
   * Counts the owners that added a clause to sWhereOT in getOwnType_2.
   */
  int         nnCount=0;
  int         nvOwner=0;
  /**
   * Owner, name and type of the object being explored, in that order.
   */
  String[]    fOwnObjectM=new String[3];
  int         fl=0;
  /**
   * Cleared when an owner of <ALL> with a type of <ALL> is met, which stops getOwnType_0 from
   * adding further owner clauses.
   */
  boolean     bNext=true;
  /**
   * OR-joined owner/type clauses written with the iOwn and iTyp placeholders; sWhere later swaps
   * in the column names of the view being queried.
   */
  String      sWhereOT="";
  /**
   * Placeholder tokens inside sWhereOT, chosen so they do not clash with owner or type text.
   */
  String      iOwn="%%%";
  String      iTyp="$$$";
  Vector      vOwner=new Vector(50);
  /**
   * SQL text attached to the next edge as its description; findCross1 and findCross1_tab fall back
   * to their own query when it is null, and reset it after each edge.
   */
  String      constrInfo=null;
//--------------------------------------------------------------------------------------------------//
  public FindDep (connOra cOra1, String[] fOwnObject1, Graph_2 Gr1, GraphPanel panel1, int fl1, Node pnode1)
  {
   // The steps run in a fixed order: nCount, then the owner list, then the type filter, so that
   // intFull's queries see a complete vOwner and sWhereOT before setAttrNode reads the resulting
   // nodes.
   try
     {  
       panel=panel1;
       Gr=Gr1;
       cOra=cOra1;
       pnode=pnode1;
       fl=fl1;
       fOwnObjectM=fOwnObject1;
       // Joined as owner.name.type, the same shape findCross builds from a node's own, lbl and
       // titl fields, so the primary object can be recognised among the panel nodes.
       fOwnObject=fOwnObjectM[0]+"."+fOwnObjectM[1]+"."+fOwnObjectM[2];
       nCount=Navigator.getSObj.vTreeNodeChild.size();
       getOwnerWh_0();
       getOwnType_0();
       intFull();
       setAttrNode();
   }
  catch (Exception e)
   {
          Graph_2.mm.mess ("Exception FindDep.FindDep(): "+e.toString());
   } 
  }
       
//--------------------------------------------------------------------------------------------------//
void getOwnerWh_0()
  {
  // Path component 1 is taken as the owner and component 2 as the type. A new owner is added
  // whenever it differs from the previous path's owner, so paths A/TABLE, A/INDEX, B/TABLE give
  // [A, B].
  try
  {
  String ss="";
  String[] sss=new String[2];
  vOwner.removeAllElements();
  for (int i=0; i< nCount; i++)
  {
   TreePath tp=(TreePath) Navigator.getSObj.vTreeNodeChild.get(i);
   sss[0]=tp.getPathComponent(1).toString();
   sss[1]=tp.getPathComponent(2).toString();
   if (sss[0].equals(ss)==false) {ss=sss[0]; vOwner.addElement(ss); }
  }      
   // Stays 0 if reading a path throws, because the exception skips this assignment.
   nvOwner=vOwner.size();
  } 
  catch (Exception e)
   {
          Graph_2.mm.mess ("Exception FindDep.getOwnerWh_0(): "+e.toString());
   }
  }   
//--------------------------------------------------------------------------------------------------//
  boolean listTypeFind(String s)
  {
  // Returns true as soon as any selected path has type s, and false when none match or reading the
  // paths fails.
  boolean ik=false;
  try{  
  String[] sss=new String[2];
  for (int i=0; i< nCount; i++)
  {
   TreePath tp=(TreePath) Navigator.getSObj.vTreeNodeChild.get(i);
   sss[0]=tp.getPathComponent(1).toString();
   sss[1]=tp.getPathComponent(2).toString();
   if (sss[1].equals(s))
   {
    ik=true; 
    break;
   }
  }
  } catch (Exception e)
   {
          Graph_2.mm.mess ("Exception FindDep.listTypeFind(): "+e.toString());
   }
   return ik;
  }
  
//--------------------------------------------------------------------------------------------------//
  String  getOwnerWh(String s)
  {
  // Builds an owner filter prefix for a WHERE clause. For vOwner [SCOTT, HR] and s "B.owner" it
  // returns "B.owner in  ('SCOTT','HR')  and ".
  String sss="";
  String s1="";
  String sq="";
  String sv="";
  try{ 
  try{ sv=(String) vOwner.get(0); }
  catch (Exception exp) {}
  
  // A single owner that is the connected user, or <ALL>, needs no owner filter, so an empty prefix
  // is returned.
  if (nvOwner==1 && (sv.equals(Navigator.getSObj.user) || sv.equals("<ALL>"))) return sss; else
  {
  for (int i=0; i<nvOwner; i++)
   {
    s1=(String)vOwner.get(i);        
    sq=sq+"'"+esc(s1)+"',";
   }
   // Drops the trailing comma. With an empty owner list the substring call fails, and the catch
   // returns null after logging.
   sq=" ("+sq.substring(0,sq.length()-1)+") "; 
   sss=s+" in "+sq+" and ";
  }
  } catch (Exception e)
   {
          Graph_2.mm.mess ("Exception FindDep.getOwnerWh(): "+e.toString());
          sss=null;
   }
   return sss;
  }
//--------------------------------------------------------------------------------------------------//
  String fromAllOrUser(String s)
  {
  // Picks the dictionary view family. The user_ views serve only when the sole owner is the
  // connected user; any other owner, several owners, <ALL>, or an empty list use the all_ views.
  // For example, [SCOTT] with user SCOTT gives " from user_CONSTRAINTS ".
  String sss="user";
  String sv="<ALL>";
  try{ sv=(String)vOwner.get(0); }
  catch (Exception exp) {}
   if (sv.equals("<ALL>") || nvOwner>1 || (nvOwner==1 && !sv.equals(Navigator.getSObj.user)))
   sss="all";
   return " from "+sss+"_"+s+" ";
  }
  
//--------------------------------------------------------------------------------------------------//
  String fromAllOrUser()
  {
  // Returns <ALL> in the same cases where the other overload picks all_ views, and otherwise the
  // escaped name of the connected user. Callers then either select the owner column or put this
  // name in as a literal, since the user_ views have no owner column.
  String sss="_";
  String sv="<ALL>";
  try{ sv=(String)vOwner.get(0); }
  catch (Exception exp) {}
  
  if (sv.equals("<ALL>") || nvOwner>1 || (nvOwner==1 && !sv.equals(Navigator.getSObj.user)))
   sss="<ALL>";
  else
  if (nvOwner==1 && sv.equals(Navigator.getSObj.user)) sss=esc(sv);
  
   return sss;
  }  
//--------------------------------------------------------------------------------------------------//
  void getOwnType_0()
  {
  // Builds the owner/type filter one owner at a time and trims the final separator once all owners
  // are handled.
  try{
  String sv="";   
  for (int i=0; i<nvOwner; i++)
   {
    sv=(String)vOwner.get(i);
    getOwnType_1(sv);
    if (bNext==false) break;
   }
   getOwnType_3();
   } catch (Exception e)
   {
          Graph_2.mm.mess ("Exception FindDep.getOwnType_0(): "+e.toString());
   }
  }  
//--------------------------------------------------------------------------------------------------//
  void getOwnType_1(String ss)
  {
  // Collects the types selected under owner ss, in path order, and hands them on to getOwnType_2.
  try{   
 
  String[] sssa=new String[2];  
  Vector vType=new Vector(50);
  for (int i=0; i< nCount; i++)
  {
   TreePath tp=(TreePath) Navigator.getSObj.vTreeNodeChild.get(i);
   sssa[0]=tp.getPathComponent(1).toString();
   sssa[1]=tp.getPathComponent(2).toString();   
   if (sssa[0].equals(ss)) vType.addElement(sssa[1]);
  }
 
   getOwnType_2(ss,vType);
     
  } catch (Exception e)
   {
          Graph_2.mm.mess ("Exception FindDep.getOwnType_1(): "+e.toString());
   }
  }
//--------------------------------------------------------------------------------------------------//
  void getOwnType_2(String ss,Vector vtt)
  {
  // Chooses the clause shape by how many types were selected for the owner. <ALL>/<ALL> clears the
  // filter and stops further owners, one type uses getOwnType_2_1, and several types become an IN
  // list.
  try{  
  String sst="";
  int nNum=vtt.size();
  sst=(String)vtt.get(0);
 
  if (ss.equals("<ALL>") && sst.equals("<ALL>")) {  sWhereOT=""; bNext=false; }
  else
  if (nNum==1)
  {
   getOwnType_2_1(ss,sst);
   nnCount++;
  }
  else
  if (nNum>1)
  {
   sst=getTypes(vtt);          
   getOwnType_2_2(ss,sst);
   nnCount++;
  }
  } catch (Exception e)
   {
          Graph_2.mm.mess ("Exception FindDep.getOwnType_2(): "+e.toString());
   }  
  }
//--------------------------------------------------------------------------------------------------//
  void getOwnType_2_1(String ss, String ss1)
  {
  // With one owner equal to the connected user, only the type is filtered. For any other owner,
  // <ALL> filters by owner alone, and a named type filters by owner and type.
  try{  
  if (nvOwner==1 && ss.equals(Navigator.getSObj.user) && !ss1.equals("<ALL>"))
  sWhereOT=sWhereOT+" ( "+iTyp+" = '"+esc(ss1)+"' ) "; else
  if ((nvOwner>1 || !ss.equals(Navigator.getSObj.user)) && ss1.equals("<ALL>"))
  sWhereOT=sWhereOT+" ( "+iOwn+" = '"+esc(ss)+"' ) "; else
  if ((nvOwner>1 || !ss.equals(Navigator.getSObj.user)) && !ss1.equals("<ALL>"))
  sWhereOT=sWhereOT+" ( "+iOwn+" = '"+esc(ss)+"' and "+iTyp+" = '"+esc(ss1)+"') ";  
  // A separator is appended after every call; getOwnType_3 removes the last one.
  sWhereOT=sWhereOT+" OR ";  
  } catch (Exception e)
   {
          Graph_2.mm.mess ("Exception FindDep.getOwnType_2_1(): "+e.toString());
   }
  }
//--------------------------------------------------------------------------------------------------//
  String  getTypes(Vector vt)
  {
  String sss="";
  try{  
   
  int ni=vt.size();
  String ss="";
  String ss1="";
  for (int i=0; i<ni; i++)
   {
    ss1=(String)vt.get(i);        
    ss=ss+"'"+esc(ss1)+"',";
   }
   sss=" ("+ss.substring(0,ss.length()-1)+") "; 
  } catch (Exception e)
   {
          Graph_2.mm.mess ("Exception FindDep.getTypes(): "+e.toString());
          sss=null;
   }   
  return sss;  
  }
//--------------------------------------------------------------------------------------------------//
  void getOwnType_2_2(String ss, String ss1)
  {
  try{  
  // The connected user's own objects need no owner test, because the user_ views already restrict
  // the owner.
  if (nvOwner==1 && ss.equals(Navigator.getSObj.user))
  sWhereOT=sWhereOT+" ( "+iTyp+" in "+ss1+" ) "; else
  sWhereOT=sWhereOT+" ( "+iOwn+" = '"+esc(ss)+"' and "+iTyp+" in "+ss1+" ) ";  
  sWhereOT=sWhereOT+" OR ";  
  } catch (Exception e)
   {
          Graph_2.mm.mess ("Exception FindDep.getOwnType_2_2(): "+e.toString());
   }  
  }
//--------------------------------------------------------------------------------------------------//
  void getOwnType_3()
   {
   // Cuts the last three characters, the "OR " of the final separator, and wraps the rest in
   // brackets. For example, " ( %%% = 'HR' )  OR " becomes " ( ( %%% = 'HR' )  ) ".
   if (!sWhereOT.equals("")) sWhereOT=" ("+sWhereOT.substring(0,sWhereOT.length()-3)+") ";
   }
//--------------------------------------------------------------------------------------------------//
  String sWhere(String s, String s1)
  {
  // Returns sWhereOT with the placeholders replaced by the given column names, followed by " and
  // ". It returns an empty string when there is no filter and null on failure.
  String ss="";
  String buf="";
  boolean b=false;
  boolean b1=false;
  int tt,tt2,tt3;
  try{  
  if (sWhereOT.equals(""))
  return ss; else
  {
  buf=sWhereOT;
  // Each pass replaces the first remaining placeholder. This ends only because the column names
  // passed in never contain the placeholder text.
  while (buf.indexOf(iOwn)!=-1)
   {
    tt=buf.indexOf(iOwn);
    tt2=buf.length();
    tt3=iOwn.length();
    buf=buf.substring(0,tt)+s+buf.substring(tt+tt3,tt2);
    b=true;
   }
 
  while (buf.indexOf(iTyp)!=-1)
   {
    tt=buf.indexOf(iTyp);
    tt2=buf.length();
    tt3=iTyp.length();
    buf=buf.substring(0,tt)+s1+buf.substring(tt+tt3,tt2);
    b1=true;
   }
   
  // The " and " is only added if a placeholder was actually replaced, so a filter with no
  // placeholders yields an empty prefix.
  if (b1==true || b==true)
  ss=buf+" and ";
  }
  } catch (Exception e)
   {
          Graph_2.mm.mess ("Exception FindDep.sWhere(): "+e.toString());
          ss=null;
   }
  return ss;    
  }
//--------------------------------------------------------------------------------------------------//
  void intFull()
  {
  // Only TABLE objects are explored here. The local pnode is the panel node found for the object,
  // and it shadows the field of the same name.
  try{
  pOwnerObj=fOwnObjectM[0];
  fObject=fOwnObjectM[1]; 
  pTypeObj=fOwnObjectM[2];
  String lbl=pTypeObj;
  int nn=panel.findNode(pOwnerObj, lbl, fObject, "Primary"); 
  Node pnode=(Node) panel.vnode.get(nn);
  
  if (pTypeObj.equals("TABLE"))
  {
  // A selected type of <ALL> runs every table query; otherwise each query runs only if its type
  // was selected.
  if (listTypeFind("<ALL>")==true)
  {
  // Child tables, indexes, snapshot logs and synonyms are only gathered for a master object (fl
  // 0); parent tables and column-level FK links are gathered in both modes.
  if (fl==0) { getTableC(); getTableIndex();
  getTableMVLC(); getSynonymP(); 
  }
  getTableP(); findCrossColumnConstr(pnode);
  } 
  else 
  {
  if (listTypeFind("TABLE")==true) { if (fl==0) getTableC(); getTableP(); findCrossColumnConstr(pnode); }
 
  if (listTypeFind("MATERIALIZED VIEW LOG")==true && fl==0) getTableMVLC();
  if (listTypeFind("INDEX")==true && fl==0) getTableIndex();
  if (listTypeFind("SYNONYM")==true && fl==0) getSynonymP();
  }
  }
 }catch(Exception e) { Graph_2.mm.mess ("Exception FindDep.intFull(): "+e.toString());  }      
  }
//--------------------------------------------------------------------------------------------------//  
  void getSynonymP()
  {
  // Adds an edge from the table to each synonym that points at it.
  String ss0="";
 
  
  if (sFilterCrossName!=null)
  ss0=" and synonym_name "+sFilterCrossName+" and ";
 
  try{
  
   String sql="";
    
     sql=" SELECT owner,synonym_name FROM all_SYNONYMS  WHERE "+
     " table_name = '"+esc(fObject)+"' AND "+
     "table_owner = '"+esc(pOwnerObj)+"'"+ss0;
     
     rset=cOra.execSql(sql);
     // next() is not tested. Reading past the last row raises SQLException, which ends the loop in
     // the empty catch and skips the close call.
     while (true)
        {
         rset.next();  
         
         String ff=rset.getString(1);
         String si=rset.getString(2);
         panel.addEdge(pOwnerObj, pTypeObj, fObject, "Master", ff, "SYNONYM", si, "Detail", randomLen(), 0, sql);           
         if (rset.isAfterLast()) break; 
        }
   rset.close();
  }catch (SQLException s34) {}
  catch (Exception s35) {}
  }
//--------------------------------------------------------------------------------------------------//    
void getSynonymC()
  {
  // Reverse of getSynonymP: treats the object as a synonym and adds an edge from its target table
  // to it.
  String ss="";
  String ss0="";
 
  ss=getOwnerWh("table_owner");
  
  if (sFilterCrossName!=null)
  ss0=" and table_name "+sFilterCrossName+" and ";
  
  String fromA="";
  String sel="";
  fromA=fromAllOrUser();
  // In user_ views the owner column is absent, so the known user name is selected as a literal in
  // its place.
  if (fromA.equals("<ALL>")) sel="select table_owner, table_name"; else sel="select '"+fromA+"', table_name ";
  try{
   
   
   String sql=sel+fromAllOrUser("SYNONYMS")+"where "+ss+ss0+" synonym_name = '"+esc(fObject)+"'";
   rset=cOra.execSql(sql);
   while (true)
        {
         rset.next();
         
         String ff=rset.getString(1);
         String si=rset.getString(2);
         panel.addEdge(ff, "TABLE", si, "Master", pOwnerObj, "SYNONYM", fObject, "Detail", randomLen(), 0, sql);           
         if (rset.isAfterLast()) break; 
        }
   rset.close();
  }catch (SQLException s34) {}
  catch (Exception s35) {}
  }
  
//--------------------------------------------------------------------------------------------------//
  void getDependP()
  {
  // Finds objects that reference this object and adds edges from this object (Master) to each of
  // them (Detail), flagged 1.
  String ss="";
  String ss0="";
  try{
 
  ss=sWhere(" owner ", " type ");
 
  if (sFilterCrossName!=null)
  ss0=" name "+sFilterCrossName+" and ";
  
  String fromA="";
  String sel="";
  fromA=fromAllOrUser();
  if (fromA.equals("<ALL>")) sel="select name,owner,type "; else sel="select name,'"+fromA+"',type ";
  String sql=sel+fromAllOrUser("DEPENDENCIES")+"where "+ss+ss0+" referenced_owner = '"+esc(pOwnerObj)+"' and "+" referenced_type = '"+esc(getType(pTypeObj))+"' and "+" referenced_name = '"+esc(fObject)+"'";
  rset=cOra.execSql(sql);
  getRset(0,sql);
  setPackageCheck();
 }catch (Exception e) { Graph_2.mm.mess ("Exception FindDep.getDependP(): "+e.toString());  }
  }

   /**
    * The dictionary lists object and collection types simply as TYPE, so the graph's finer type
    * labels are mapped back to TYPE before they go into a query.
    */
   String getType(String s0)
  {
  String ss="";
  if (s0.equals("TYPE_OBJECT") || s0.equals("TYPE_COLLECTION")) ss="TYPE"; else ss=s0;
  return ss;
  }  
//--------------------------------------------------------------------------------------------------//
  void getDependC()
  {
  // Finds the objects this one references and adds edges from them (Master) to this object
  // (Detail); getRset only adds these edges for a master object (fl 0).
  String ss="";
  String ss0="";
  String ss1="";
  try{  
  ss=sWhere(" referenced_owner ", " referenced_type ");
  
  if (sFilterCrossName!=null)
  ss0=" referenced_name "+sFilterCrossName+" and ";
  
  // An owner test is needed only in the all_ view; in the user_ view the owner is implied.
  if (fromAllOrUser().equals("<ALL>"))
  ss1=" owner = '"+esc(pOwnerObj)+"' and "; else  
  ss1="";
  
  String sql="select referenced_name,referenced_owner,referenced_type "+fromAllOrUser("DEPENDENCIES")+"where "+ss+
  ss0+ss1+" type = '"+esc(getType(pTypeObj))+"' and "+" name = '"+esc(fObject)+"'";
  rset=cOra.execSql(sql);
  getRset(1,sql);
  setPackageCheck();
 }catch (Exception e) { Graph_2.mm.mess ("Exception FindDep.getDependC(): "+e.toString());  }
  }
 //--------------------------------------------------------------------------------------------------//
 
  void getRset(int direct, String sql)
  {
  // Reads name, owner and type rows from rset. direct 0 points the edge from this object to the
  // row, and direct 1 points it from the row to this object. Any package or package body met is
  // recorded in Gr.tm under the key owner+type+name.
  try{  
  while (true)
        {
         rset.next();
         String ff=rset.getString(1);
         String tt=rset.getString(2);
         String typet=rset.getString(3);
         if (direct==0) 
         panel.addEdge(pOwnerObj, pTypeObj, fObject, "Master", tt, typet, ff, "Detail", randomLen(), 1, sql); else
         if (direct==1 && fl==0) 
         panel.addEdge(tt, typet, ff, "Master", pOwnerObj, pTypeObj, fObject, "Detail", randomLen(), 1, sql); 
         
         if (typet.equals("PACKAGE") || typet.equals("PACKAGE BODY"))
         {
          String[] ss={tt, typet, ff};
          Gr.tm.put(tt+typet+ff, ss);
         }
         
         // Reading past the last row throws inside the try and ends the loop, so this check is not
         // what normally stops it.
         if (rset.isAfterLast()) break; 
        }
  rset.close();
  }catch (Exception s36) { }
  }
  
  /**
   * Pairs package specs with their bodies. If Gr.tm holds "HRPACKAGEPKG_A" but not "HRPACKAGE
   * BODYPKG_A", an edge HR PACKAGE PKG_A → HR PACKAGE BODY PKG_A is added anyway, and likewise
   * from a lone body. The SQL text passed along is only a label.
   */
  void setPackageCheck()
  {
  for (Map.Entry ent: (Set<Map.Entry>) Gr.tm.entrySet())
  {
   String[] ss=(String[]) ent.getValue();
   if (ss[1].equals("PACKAGE"))
   {
    String ss0=ss[0]+"PACKAGE BODY"+ss[2];
    if (Gr.tm.containsKey(ss0)==false) 
    panel.addEdge(ss[0], ss[1], ss[2], "Master", ss[0], "PACKAGE BODY", ss[2], "Detail", randomLen(), 0, "select 'Package constraint' from dual");
   } else
   if (ss[1].equals("PACKAGE BODY"))
   {
    String ss0=ss[0]+"PACKAGE"+ss[2];
    if (Gr.tm.containsKey(ss0)==false)
    panel.addEdge(ss[0], "PACKAGE", ss[2], "Master", ss[0], ss[1], ss[2], "Detail", randomLen(), 0, "select 'Package constraint' from dual");
   }
  }  
  }  
//--------------------------------------------------------------------------------------------------//
  void getTableP()
  {
  ///////  REFERENCED TO TABLE CONSTRAINT
  String ss="";
  // Finds parent tables: the primary or unique keys that this table's foreign keys point at. Each
  // one adds an edge from the parent table (Master) to this object (Detail).
  String ss0="";
  String ss1="";
  try{ 
 
  ss=getOwnerWh("B.owner");
  
  if (sFilterCrossName!=null)
  ss0=" B.table_name "+sFilterCrossName+" and ";
  
  String fromA="";
  String sel="";
  fromA=fromAllOrUser();
  
  if (fromA.equals("<ALL>")) {sel="select B.owner,B.table_name "; ss1="A.owner = '"+esc(pOwnerObj)+"' and "; }
  else sel="select '"+fromA+"',B.table_name ";
  
  // Self-references are left out by the B.TABLE_NAME <> test, so a table with a foreign key to
  // itself gets no edge here.
  String sql=sel+fromAllOrUser("CONSTRAINTS")+" B "+"where "+ss+ss0+"B.constraint_type in ('P','U') and "+"B.TABLE_NAME <> '"+esc(fObject)+"' and "+
     "B.constraint_name in ( "+"select A.r_constraint_name "+fromAllOrUser("CONSTRAINTS")+" A "+"where A.constraint_type = 'R' and  "+ss1+
     "A.table_name = '"+esc(fObject)+"' )";
  
  rset=cOra.execSql(sql);
  constrInfo=null;
  while (true)
        {
         // Unlike most query loops in this class, this one tests next(), so it ends cleanly and
         // reaches close.
         if (rset.next()==false) break;
         String ff=rset.getString(1);
         String tt=rset.getString(2);
         // The per-row column-pair query becomes the edge description, with the foreign-key side
         // as A and the referenced key as B, matched by position.
         constrInfo="select * "+
         "from all_cons_columns A, all_cons_columns B, all_constraints C "+
         "where B.table_name = '"+esc(tt)+"' and "+
         "B.owner = '"+esc(ff)+"' and "+
         "A.table_name = '"+esc(fObject)+"' and "+
         "A.owner = '"+esc(pOwnerObj)+"' and "+
         "C.constraint_type = 'R' and "+
         "C.constraint_name = A.constraint_name and "+
         "C.owner = A.owner  and "+
         "C.r_constraint_name = B.constraint_name and "+
         "C.r_owner = B.owner and "+
         "A.position = B.position";
         
         panel.addEdge(ff, "TABLE", tt, "Master", pOwnerObj, pTypeObj, fObject, "Detail", randomLen(), 0, constrInfo);           
        }
   rset.close();
   constrInfo=null;
  }catch (SQLException s36) { constrInfo=null; Graph_2.mm.mess ("Exception FindDep.getTableP(): "+s36.toString()); }
   catch (Exception e) { constrInfo=null; }
  }

//--------------------------------------------------------------------------------------------------//
  void getTableC()
  {
  ///////  REFERENCED TO TABLE CONSTRAINT
  String ss="";
  // Finds child tables whose foreign keys reference this table's primary or unique keys. Each adds
  // an edge from this object (Master) to the child table (Detail).
  String ss0="";
  String ss1="";
  try{
 
  ss=getOwnerWh("B.owner");
  
  if (sFilterCrossName!=null)  
  ss0=" B.table_name "+sFilterCrossName+" and ";
  
  String fromA="";
  String sel="";
  fromA=fromAllOrUser();
  
  if (fromA.equals("<ALL>")) {sel="select B.owner,B.table_name "; ss1="A.owner = '"+esc(pOwnerObj)+"' and ";}
  else sel="select '"+fromA+"',B.table_name ";
  constrInfo=null;
  
  String sql=sel+fromAllOrUser("CONSTRAINTS")+" B "+"where "+ss+ss0+"B.constraint_type = 'R' and "+"B.TABLE_NAME <> '"+esc(fObject)+"' and "+
     "B.r_constraint_name in ( "+"select A.constraint_name "+fromAllOrUser("CONSTRAINTS")+" A "+"where A.constraint_type in ('P','U') and  "+ss1+
     "A.table_name = '"+esc(fObject)+"' )";
     
  rset=cOra.execSql(sql);
  while (true)
        {
         rset.next();
         String ff=rset.getString(1);
         String tt=rset.getString(2);
         
         // Same column-pair query as in getTableP, with the roles swapped: this table is the
         // referenced side B.
         constrInfo= "select * "+
         "from all_cons_columns A, all_cons_columns B, all_constraints C "+
         "where B.table_name = '"+esc(fObject)+"' and "+
         "B.owner = '"+esc(pOwnerObj)+"' and "+
         "A.table_name = '"+esc(tt)+"' and "+
         "A.owner = '"+esc(ff)+"' and "+
         "C.constraint_type = 'R' and "+
         "C.constraint_name = A.constraint_name and "+
         "C.owner = A.owner  and "+
         "C.r_constraint_name = B.constraint_name and "+
         "C.r_owner = B.owner and "+
         "A.position = B.position";
         
         panel.addEdge(pOwnerObj, pTypeObj, fObject, "Master", ff, "TABLE", tt, "Detail", randomLen(), 0, constrInfo);           
         if (rset.isAfterLast()) break; 
        }
   rset.close();
   constrInfo=null;
  }catch (SQLException s36) { constrInfo=null;  }
   catch (Exception e) { constrInfo=null;  }
  }
//--------------------------------------------------------------------------------------------------// 
  void getTableMVLC()
  {
  // Adds an edge from the table to each snapshot log whose master is the table and whose log owner
  // equals the table owner.
  String ss0="";
 
  
  if (sFilterCrossName!=null)
  ss0=" and log_table "+sFilterCrossName+" and ";
 
  try{
  
   String sql="";
   sql=" SELECT log_owner,log_table FROM all_SNAPSHOT_LOGS  WHERE "+
     " master = '"+esc(fObject)+"' AND "+
     "log_owner = '"+esc(pOwnerObj)+"'"+ss0;
     
     rset=cOra.execSql(sql);
     while (true)
        {
         rset.next();  
         
         String ff=rset.getString(1);
         String si=rset.getString(2);
         panel.addEdge(pOwnerObj, pTypeObj, fObject, "Master", ff, "MATERIALIZED VIEW LOG", si, "Detail", randomLen(), 0, sql);           
         if (rset.isAfterLast()) break; 
        }
   rset.close();
  }catch (SQLException s34) {}
  catch (Exception s35) {}
  }
//--------------------------------------------------------------------------------------------------//  
  void getTableIndex()
  {
  // Links the table to the indexes whose names equal one of its primary or unique constraint
  // names, using a constraint-column query as the edge description.
  String ss="";
  String ss0="";
  String ss1=null;
  ss=getOwnerWh("owner");
  
  if (sFilterCrossName!=null)
  ss0=" index_name "+sFilterCrossName+" and ";
  
  String fromA="";
  String sel="";
  fromA=fromAllOrUser();
  // The owner test inside the subquery only applies to the all_ view.
  if (fromA.equals("<ALL>")) {sel="select table_owner,index_name "; ss1="owner = '"+esc(pOwnerObj)+"' and ";}
  else {sel="select '"+fromA+"',index_name "; ss1="";}
 
  try{
  String sql=sel+fromAllOrUser("INDEXES")+"where "+ss+ss0+"table_name = '"+esc(fObject)+"' and "+
  "index_name in (select constraint_name "+fromAllOrUser("CONSTRAINTS")+" where constraint_type in ('P','U') and  "+ss1+"table_name = '"+esc(fObject)+"' )";
  rset=cOra.execSql(sql);
  while (true)
        {
         rset.next();  
         String ff=rset.getString(1);
         String tt=rset.getString(2);
         constrInfo="select * "+
         "from all_cons_columns A, all_constraints C "+
         "where A.constraint_name = '"+esc(tt)+"' and "+
         "A.owner = '"+esc(ff)+"' and "+
         "C.constraint_type in ('P','U') and "+
         "C.constraint_name = A.constraint_name and "+
         "C.owner = A.owner";
         
         panel.addEdge(pOwnerObj, pTypeObj, fObject, "Master", ff, "INDEX", tt, "Detail", randomLen(), 0, constrInfo);           
         if (rset.isAfterLast()) break; 
        }
    rset.close();
  }catch (Exception s37) {}    
  }
//--------------------------------------------------------------------------------------
  void getIndexTable()
  {
  // Treats the object as an index and adds an edge from its table (Master) to it (Detail).
  String ss="";
  String ss0="";
  
  ss=getOwnerWh("table_owner");
  
  if (sFilterCrossName!=null)
   ss0=" table_name "+sFilterCrossName+" and "; 
 
  String fromA="";
  String sel="";
  fromA=fromAllOrUser();
  if (fromA.equals("<ALL>")) sel="select table_owner, table_name"; else sel="select '"+fromA+"', table_name ";
 
  try{
  String sql=sel+fromAllOrUser("INDEXES")+"where "+ss+ss0+"index_name = '"+esc(fObject)+"'";
  rset=cOra.execSql(sql);
  while (true)
        {
         rset.next();
         String ff=rset.getString(1);
         String tt=rset.getString(2);
         
         panel.addEdge(ff, "TABLE", tt, "Master", pOwnerObj, "INDEX", fObject, "Detail", randomLen(), 0, sql);           
         if (rset.isAfterLast()) break; 
        }
   rset.close();
  }catch (Exception s37) {}  
  }
//--------------------------------------------------------------------------------------------------//
int  findCrossLen=0;  
/**
 * Tests every ordered pair of non-column panel nodes for a relation. With flag1 1 it runs a count
 * query per pair and advances the progress bar; otherwise it only counts candidate pairs in
 * findCrossLen. node1 null excludes the primary object on both sides; otherwise cc 0 keeps only
 * pairs whose outer node is node1, and cc 1 keeps only pairs whose inner node is node1.
 */
public void findCross(int flag1, Node node1, int cc)
  {
  boolean bb=true;
  boolean bb1=true;
  String   ocrs="";
  try{
  if (node1!=null) ocrs=node1.own+"."+node1.lbl+"."+node1.titl;

  for (int i=0; i<panel.nnodes; i++)
   {  
   Node node=(Node) panel.vnode.get(i);
   String   ocr=node.own+"."+node.lbl+"."+node.titl;
  
   // bb is only recomputed here when cc is 0; with cc 1 it keeps its initial true, so every outer
   // node is tried.
   if (node1!=null && cc==0) { if (ocr.equals(ocrs)) bb=true; else bb=false; }

   if (ocr.equals(fOwnObject) && node1==null) bb=false;
   if (ocr.equals(fOwnObject)==false && node1==null) bb=true;

  
   if (node.flagPMD.equals("Column")==false && bb==true)  
   {  
   for (int ii=0; ii<panel.nnodes; ii++)
   {
   Node node2=(Node) panel.vnode.get(ii);
   String   ocr1=node2.own+"."+node2.lbl+"."+node2.titl;

   if (node1!=null && cc==1) { if (ocr1.equals(ocrs)) bb1=true; else bb1=false; }

   if (ocr1.equals(fOwnObject) && node1==null) bb1=false;
   if (ocr1.equals(fOwnObject)==false && node1==null) bb1=true;
  
  if (node2.flagPMD.equals("Column")==false && bb1==true)  
  if (checkFindCross0(node2.titl, node.titl)==true && ocr.equals(ocr1)==false) 
  {
   if (flag1==1)
    {
    
    // Two tables are related through foreign keys: node must hold a foreign key that references a
    // constraint of node2. Any other pair is checked through the dependencies view with node as
    // the dependent and node2 as the referenced object.
    if (node2.titl.equals("TABLE") && node.titl.equals("TABLE"))
    {
   
     String ssconstr="select count(*) from all_constraints A where A.table_name = '"+esc(node.lbl)+"' and A.owner = '"+esc(node.own)+"' "+
      "and A.r_constraint_name in ( "+
      "select B.constraint_name from all_constraints B  where "+
      "B.table_name = '"+esc(node2.lbl)+"' and B.owner = '"+esc(node2.own)+"')";
    
    constrInfo= "select * "+
    "from all_cons_columns A, all_cons_columns B, all_constraints C "+
    "where A.table_name = '"+esc(node.lbl)+"' and "+
    "A.owner = '"+esc(node.own)+"' and "+
    "B.table_name = '"+esc(node2.lbl)+"' and "+
    "B.owner = '"+esc(node2.own)+"' and "+
    "C.constraint_type = 'R' and "+
    "C.constraint_name = A.constraint_name and "+
    "C.owner = A.owner  and "+
    "C.r_constraint_name = B.constraint_name and "+
    "C.r_owner = B.owner and "+
    "A.position = B.position";

      // Passing the node indexes lets findCross1 record the pair in Gr.tm1, so the reverse ordered
      // pair, met later in the loops, is not queried again once a link was found.
      findCross1(ssconstr, node, node2, node.intNode, node2.intNode);
      constrInfo=null;

    } 
    else
    {  
    String ssconstr="select count(*) from all_dependencies where "+
    "owner = '"+esc(node.own)+"' and "+
    " name = '"+esc(node.lbl)+"' and "+
    " type = '"+esc(getType(node.titl))+"' and "+
    " referenced_owner = '"+esc(node2.own)+"' and "+
    " referenced_type = '"+esc(getType(node2.titl))+"' and "+
    " referenced_name = '"+esc(node2.lbl)+"'";
    
    findCross1(ssconstr, node, node2, node.intNode, node2.intNode);
    }
    Gr.pBar.setValue(Gr.pBar.getValue()+1);
    } else findCrossLen++;
   
  } 
  }  
  }
  }
  } catch (Exception e)
   {
          Graph_2.mm.mess ("Exception findCross() -> "+e.toString());
   }
  }
  
  /**
   * Returns false when either type is INDEX, which keeps indexes out of findCross.
   */
  boolean checkFindCross0(String s1, String s2)
  {
  boolean bb=false;
  if (s1.equals("INDEX") || s2.equals("INDEX")) bb=false; else bb=true;
  return bb;
  }
//--------------------------------------------------------------------------------------------------//
void setAttrNode()
 {
 // When fl is 0 the primary node is placed just above the centre of the drawing area. Every node
 // gets a validity flag from getStatusObj, and nodes whose idObj is still "-1" are given a
 // dictionary id.
 Node node1=null;
 try{  
 for (int i=0; i<panel.nnodes; i++)
    {
    node1=(Node)panel.vnode.get(i);
    if (node1.flagPMD.equals("Primary") && fl==0)
    {
    Dimension d = Gr.dre.getSize();
    node1.x=d.width/2;
    node1.y=d.height/2-30;
    }
    int istt=getStatusObj(node1);
    if (node1.idObj.equals("-1")) setIDObjNode(node1);
    // A count above 1 matches neither branch and leaves the node's valid flag as it was.
    if (istt==0) node1.valid=true; else
    if (istt==1) node1.valid=false;
    }
  } catch (Exception e1) {}
 } 
//--------------------------------------------------------------------------------------------------//
 int getStatusObj(Node node1)
 {
 // Returns the number of INVALID dictionary rows for the node's object. Any failure returns 0,
 // which setAttrNode treats as valid.
 int ist=0;
 String ss="";  
 try{
  ss=" select count(*) from all_objects where owner = '"+esc(node1.own)+"' and "+
       "object_name = '"+esc(node1.lbl)+"' and "+
       "object_type = '"+esc(getType(node1.titl))+"' and "+
       "status = 'INVALID'";
       
   rset=cOra.execSql(ss); 
   rset.next();
   ist=rset.getInt(1);
   rset.close();
 } catch (Exception e) { try{ rset.close(); } catch (Exception e1) {} return 0; }
 return ist;
 }
 //--------------------------------------------------------------------------------------------------//
 void setIDObjNode(Node node1)
 {
 String ss="";
 String ss0="";
 String ss1=null;
 String sst="-1";
 if (fromAllOrUser().equals("<ALL>")) {  ss0="owner = '"+esc(node1.own)+"' and ";}
  else ss0="";
 
 try{
 // Types and materialized view logs are not looked up by object id; they use the type and
 // snapshot-log views instead.
 if ((!node1.titl.equals("TYPE")) && (!node1.titl.equals("TYPE_OBJECT")) && (!node1.titl.equals("TYPE_COLLECTION")) && (!node1.titl.equals("MATERIALIZED VIEW LOG")))  
  ss=" select 'I'||object_id from all_objects where owner = '"+esc(node1.own)+"' and "+
       "object_name = '"+esc(node1.lbl)+"' and "+
       "object_type = '"+esc(node1.titl)+"'";
       else
 if ((node1.titl.equals("TYPE")) || (node1.titl.equals("TYPE_OBJECT")) || (node1.titl.equals("TYPE_COLLECTION"))) 
  ss=" select 'T'||type_oid,typecode "+fromAllOrUser("TYPES")+"where "+
  ss0+"type_name = '"+esc(node1.lbl)+"'";
 else
 if (node1.titl.equals("MATERIALIZED VIEW LOG")) 
  ss=" select 'M'||snapshot_id "+fromAllOrUser("snapshot_logs")+"where "+ 
  "log_table = '"+esc(node1.lbl)+"'"+
  " and rownum = 1";
       
   rset=cOra.execSql(ss); 
   rset.next();
   sst=rset.getString(1);
   rset.close();
   node1.idObj=sst;
   if (node1.titl.equals("TYPE") && ss1!=null) node1.titl="TYPE_"+ss1;
 } catch (Exception e) { try{ rset.close();  node1.idObj=sst; } catch (Exception e1) {} }
 }
//--------------------------------------------------------------------------------------------------//  
 double randomLen()
 {
 // Random edge length in the range 100 (inclusive) to 300 (exclusive).
 return (100 + 200 * Math.random());
 }
//--------------------------------------------------------------------------------------------------//  
 void addColumnsObject(Node Obj, String ssCol)
 {
 // Adds one Column node per table column, or only the column named ssCol when it is non-null. The
 // column node takes the table name as own, the data type as titl and the column name as lbl. Its
 // id is the table's idObj plus "_C" and the column number, so "I100" and column 3 give "I100_C3".
 String ss="";
 String ss0="";
 String ss1="";
 String ss2="";
 String lbl=Obj.lbl;
 
 if (fromAllOrUser().equals("<ALL>")) ss0="owner = '"+esc(Obj.own)+"' and "; else ss0="";
 ss1="select column_name,data_type,'_C'||column_id "+fromAllOrUser("tab_columns")+"where "+ss0+"table_name = ";
 ss2=ss1+"'"+esc(lbl)+"'";
 try{
 // The probe query is run and closed only to see whether the quoted-literal form works; if it
 // throws, the name is written inside double quotes instead.
 cOra.execSql(ss2).close();
 } 
 catch (Exception r) { try{ rset.close(); } catch (Exception r1) {}
 ss2=ss1+"\""+lbl+"\"";
 }
 try{
   rset=cOra.execSql(ss2);
   // This text is only attached to the edges as their description and is never run here.
   ss="select column_name,data_type, data_default "+fromAllOrUser("tab_columns")+ 
   "where column_name not in (select A.column_name from all_cons_columns A, all_constraints B where A.constraint_name = B.constraint_name and  "+
   "B.constraint_type='R' and "+"A.table_name = '"+esc(lbl)+"') and "+
   ss0+"table_name = '"+esc(lbl)+"'";
   while (true)
        {
        if (rset.next()==false) break;
        String ff=rset.getString(1);
        if (ssCol!=null && ssCol.equals(ff)==false) continue;
        String tt=rset.getString(2);
        String idObj=Obj.idObj+rset.getString(3);
        panel.addEdge(Obj.own, Obj.titl, Obj.lbl, "Master", Obj.lbl, tt, ff, "Column", idObj, randomLen(), 0, ss);           
        
        }
  rset.close();
 } catch (Exception e34) { try{  rset.close();} catch (Exception e35) {} }    
 }
//--------------------------------------------------------------------------------------------------//  
 void addPartitionTable(Node Obj)
 {
 // Adds a Partition node for each partition of the table, using the same probe-then-retry name
 // quoting as addColumnsObject. Every partition gets the literal id "getID".
 String ss0="";
 String ss1="";
 String ss2="";
 String lbl=Obj.lbl;
 
 if (fromAllOrUser().equals("<ALL>")) ss0="table_owner = '"+esc(Obj.own)+"' and "; else ss0="";
 ss1="select partition_name,'TABLE PARTITION' "+fromAllOrUser("TAB_PARTITIONS")+"where "+ss0+"table_name = ";
 ss2=ss1+"'"+esc(lbl)+"'";
 try{
 rset=cOra.execSql(ss2);
 rset.close();
 } 
 catch (Exception r) { try{ rset.close(); } catch (Exception r1) {}
 ss2=ss1+"\""+lbl+"\"";
 }
 
 try{
 rset=cOra.execSql(ss2);
       while (true)
        {
        rset.next();
        String ff=rset.getString(1);
        String tt=rset.getString(2);
        panel.addEdge(Obj.own, Obj.titl, Obj.lbl, "Master", Obj.lbl, tt, ff, "Partition", "getID", randomLen(), 0, ss2);           
        if (rset.isAfterLast()) break; 
        }
  rset.close();
 } catch (Exception e34) { try{  rset.close();} catch (Exception e35) {} }  
 }
 
//--------------------------------------------------------------------------------------------------//  
 void addFieldsObjectType(Node Obj)
 {
 // Adds a FieldType node for each attribute of an object type; the id is the type's idObj plus
 // "_C" and the attribute number.
 String ss="";
 String ss0="";
  
 if (fromAllOrUser().equals("<ALL>")) ss0="owner = '"+esc(Obj.own)+"' and "; else ss0="";
 
 ss="select attr_name,attr_type_name,'_C'||attr_no "+fromAllOrUser("TYPE_ATTRS")+"where "+ss0+"type_name = '"+esc(Obj.lbl)+"'";
 try{
 rset=cOra.execSql(ss);
       while (true)
        {        
        rset.next();
        String ff=rset.getString(1);
        String tt=rset.getString(2);
        String getID=Obj.idObj+rset.getString(3);
        panel.addEdge(Obj.own, Obj.titl, Obj.lbl, "Master", Obj.lbl, tt, ff, "FieldType", getID, randomLen(), 0, ss);           
        if (rset.isAfterLast()) break; 
        }
  rset.close();
 } catch (Exception e34) { try{  rset.close();} catch (Exception e35) {} }    
 }
//--------------------------------------------------------------------------------------------------// 
 void addMethodsObjectType(Node Obj)
 {
 // Adds a MethodType node for each method of an object type; the id is the type's idObj plus "_M"
 // and the method number.
 String ss="";
 String ss0="";

 if (fromAllOrUser().equals("<ALL>")) ss0="owner = '"+esc(Obj.own)+"' and "; else ss0="";
 
 ss="select method_name,method_type,'_M'||method_no "+fromAllOrUser("type_methods")+"where "+ss0+"type_name = '"+esc(Obj.lbl)+"'";
 try{
 rset=cOra.execSql(ss);
       while (true)
        {
        rset.next();
        String ff=rset.getString(1);
        String tt=rset.getString(2);
        String getID=Obj.idObj+rset.getString(3);
        panel.addEdge(Obj.own, Obj.titl, Obj.lbl, "Master", Obj.lbl, tt, ff, "MethodType", getID, randomLen(), 0, ss);           
        if (rset.isAfterLast()) break; 
        }
  rset.close();
 } catch (Exception e34) { try{  rset.close();} catch (Exception e35) {} }    
 }
 
//--------------------------------------------------------------------------------------------------//  
void findCrossColumnTrigger()
  {
   // For each column node and trigger node on the panel, checks whether the trigger lists that
   // column, using the column's parent table from findNodePar. Each pair is met from both loops,
   // and label1 fixes the argument order so the column is always the Master and the trigger the
   // Detail.
   int label1=0;
   String tro="";
   String trn="";
   String ssr="";
   String ssrn="";
   String colN="";
   for (int i=0; i<panel.nnodes; i++)
    {
    Node node1=(Node) panel.vnode.get(i);
    if (node1.flagPMD.equals("Column") || node1.titl.equals("TRIGGER"))
     {
      for (int ii=0; ii<panel.nnodes; ii++)
      {
       Node node2=(Node) panel.vnode.get(ii);
       if ((node2.flagPMD.equals("Column") || node2.titl.equals("TRIGGER")) && ((node2.flagPMD.equals("Column") && node1.titl.equals("TRIGGER")) || (node1.flagPMD.equals("Column") && node2.titl.equals("TRIGGER"))))
  {
  if (node1.titl.equals("TRIGGER")) { tro=node1.own; trn=node1.lbl; Node node3 = findNodePar(ii); ssr=node3.own; ssrn=node3.lbl; colN=node2.lbl; label1=0; }
  else if (node2.titl.equals("TRIGGER")) { tro=node2.own; trn=node2.lbl; Node node3 = findNodePar(i); ssr=node3.own; ssrn=node3.lbl; colN=node1.lbl; label1=1; }
  String ss="select count(*) "+fromAllOrUser("trigger_cols")+"where"+
  " trigger_owner = '"+esc(tro)+"' and "+
  " trigger_name = '"+esc(trn)+"' and "+
  " table_owner = '"+esc(ssr)+"' and "+
  " table_name = '"+esc(ssrn)+"' and "+
  " column_name = '"+esc(colN)+"'";
  
  if (label1==0) findCross1(ss, node1, node2); else if (label1==1) findCross1(ss, node2, node1);
  }  
      }
     }
    }
  }
//--------------------------------------------------------------------------------------------------//  
void findCrossColumnIndex()
  {
   // For each column node and index node, checks whether the index covers the column. ind is the
   // index node's parent, cn is the index name and ssrn is the column's parent. The column is
   // always the Master and the index the Detail.
   int label1=0;
   String ind="";
   String cn="";
   String ssrn="";
   String colN="";
   for (int i=0; i<panel.nnodes; i++)
    {
    Node node1=(Node) panel.vnode.get(i);
    if (node1.flagPMD.equals("Column") || node1.titl.equals("INDEX"))
     {
      for (int ii=0; ii<panel.nnodes; ii++)
      {
       Node node2=(Node) panel.vnode.get(ii);
       if ((node2.flagPMD.equals("Column") || node2.titl.equals("INDEX")) && ((node2.flagPMD.equals("Column") && node1.titl.equals("INDEX") || (node1.flagPMD.equals("Column") && node2.titl.equals("INDEX")))))
  {
  if (node1.titl.equals("INDEX")) { ind=findNodePar(i).lbl; cn=node1.lbl; ssrn=findNodePar(ii).lbl; colN=node2.lbl; label1=0; }
  else if (node2.titl.equals("INDEX")) { ind=findNodePar(ii).lbl; cn=node2.lbl; ssrn=findNodePar(i).lbl; colN=node1.lbl; label1=1; }
  
  // The count query only runs when both nodes hang off a parent with the same label.
  if (ind.equals(ssrn))
  {
  String ss="select count(*) from user_ind_columns where index_name = '"+esc(cn)+"' and "+
  " table_name = '"+esc(ssrn)+"' and "+
  " column_name = '"+esc(colN)+"'";
  
  if (label1==0) findCross1(ss, node1, node2); else if (label1==1) findCross1(ss, node2, node1);
  }
  }  
      }
     }
    }
  }
//--------------------------------------------------------------------------------------------------//  
  void findCrossColumnConstr()
  {
   // Runs the column-level foreign-key search for every TABLE node on the panel.
   for (int i=0; i<panel.nnodes; i++)
   {
   Node node1=(Node) panel.vnode.get(i);
   if (node1.titl.equals("TABLE")) findCrossColumnConstr(node1);
   } 
  }
//--------------------------------------------------------------------------------------------------//  
void findCrossColumnConstr(Node node1)
  {
   // Pairs node1 with every other TABLE node and asks for foreign-key column pairs where node1
   // holds the foreign key and node2 holds the referenced key, matched by column position.
   String owner1="";
   String t1="";
   String own="";
   String table="";
   String ww1="";
   String ww2="";
   int iii=node1.intNode;
   own=node1.own;
   table=node1.lbl;
   for (int ii=0; ii<panel.nnodes; ii++)
    {
    Node node2=(Node) panel.vnode.get(ii);
    owner1=node2.own;
    t1=node2.lbl;
    // The skip compares labels only, so a table with the same name as node1 is skipped whatever
    // its owner.
    if (!node2.titl.equals("TABLE") || table.equals(t1)) continue;
    ww1="select A.constraint_name,A.column_name, B.constraint_name, B.column_name, C.constraint_name from all_cons_columns A, all_cons_columns B, all_constraints C where ";
    ww2=ww1+
        "A.table_name = '"+esc(table)+"' "+
        "and A.owner = '"+esc(own)+"' "+
        "and B.table_name = '"+esc(t1)+"' "+
        "and B.owner = '"+esc(owner1)+"' "+
        "and C.constraint_type = 'R' "+
        "and C.constraint_name = A.constraint_name "+
        "and C.owner = A.owner "+
        "and C.r_constraint_name = B.constraint_name "+
        "and C.r_owner = B.owner and "+
        "A.position = B.position";
  
   findCross1_tab(ww2, iii, node1, ii, node2);
           
   }
  }  
//--------------------------------------------------------------------------------------
 void findCross1_tab(String sq, int kk, Node node1, int ll, Node node2)
  {
  // Uses its own Statement and ResultSet because addColumnsObject, called inside the loop,
  // replaces the shared rset; iterating the field would lose its place.
  ResultSet rrset=null;
  String colname1="";
  String colname2="";
  try{
  Statement st=null;
  st=cOra.conn.createStatement();
  long tm=System.currentTimeMillis();
  rrset=st.executeQuery(sq);
  // Appends the query and its run time in milliseconds to the SQL log kept on
  // Navigator.getSObj.cOra.
  Navigator.getSObj.cOra.sSql=Navigator.getSObj.cOra.sSql+"\n--\n "+sq+"\n  ("+(System.currentTimeMillis()-tm)+"msecs)";
  while (true)
  {
  if (rrset.next()==false) break;
    colname1=rrset.getString(2);
    colname2=rrset.getString(4);
    // Column nodes are created on demand and then looked up again, because addColumnsObject adds
    // edges rather than returning the node.
    if (findNodeDetCol(kk, colname1)==null) addColumnsObject(node1, colname1);
    Node node3=findNodeDetCol(kk, colname1);
    if (findNodeDetCol(ll, colname2)==null) addColumnsObject(node2, colname2);
    Node node4=findNodeDetCol(ll, colname2);
    
    if (constrInfo==null) constrInfo=sq;
    // The edge goes from the referenced column (node2 side) as Master to the foreign-key column
    // (node1 side) as Detail; its description is constrInfo if set, else this query.
    panel.addEdge(node4.own, node4.titl, node4.lbl, "Master", node3.own, node3.titl, node3.lbl, "Detail", randomLen(), 1, constrInfo);
    constrInfo=null;
  }
  rrset.close();
  st.close();
  } catch (Exception e) { Graph_2.mm.mess ("Exception FindDep.getTableIndex(): "+e.toString());  }
  }
//------------------------------------------------------------------------------------------------------------------------------------
  void findCrossColumnObjType()
  {  
   // Links a type node to every column node whose data type (the column node's titl) equals the
   // type's name. The type is always passed first, so it becomes the Master.
   for (int i=0; i<panel.nnodes; i++)
    {
    Node node1=(Node) panel.vnode.get(i);
    if (node1.flagPMD.equals("Column") || node1.titl.equals("TYPE") || node1.titl.equals("TYPE_OBJECT") || node1.titl.equals("TYPE_COLLECTION"))
     {
      for (int ii=0; ii<panel.nnodes; ii++)
      {
       Node node2=(Node) panel.vnode.get(ii);
       
if ((node2.flagPMD.equals("Column") || node2.titl.equals("TYPE") || node2.titl.equals("TYPE_OBJECT") || node2.titl.equals("TYPE_COLLECTION")) && ((node2.flagPMD.equals("Column") && node1.titl.equals("TYPE")) || (node2.flagPMD.equals("Column") && node1.titl.equals("TYPE_OBJECT")) || (node2.flagPMD.equals("Column") && node1.titl.equals("TYPE_COLLECTION")) || (node1.flagPMD.equals("Column") && node2.titl.equals("TYPE")) || (node1.flagPMD.equals("Column") && node2.titl.equals("TYPE_OBJECT")) || (node1.flagPMD.equals("Column") && node2.titl.equals("TYPE_COLLECTION"))))
        {
        if (!node1.titl.equals("TYPE") && !node1.titl.equals("TYPE_OBJECT") && !node1.titl.equals("TYPE_COLLECTION")) {if ((node2.titl.equals("TYPE") || node2.titl.equals("TYPE_OBJECT") || node2.titl.equals("TYPE_COLLECTION")) && node2.lbl.equals(node1.titl)) findCross2(node2, node1); }
        else if (node1.lbl.equals(node2.titl)) findCross2(node1, node2);
        }      
      }
     }
    }
  }
//--------------------------------------------------------------------------------------------------//
void findCross1(String ss, Node node1, Node node2, int k1, int k2)
 {
 // Keys have the form "k<k1>_<k2>"; for k1 3 and k2 7 both "k3_7" and "k7_3" are checked. A pair
 // is only recorded when the count is nonzero, so a zero result is queried again on later calls.
 if (Gr.tm1.containsKey("k"+k1+"_"+k2)==false && Gr.tm1.containsKey("k"+k2+"_"+k1)==false ) 
 {
  if (findCross1(ss,node1, node2)!=0) Gr.tm1.put("k"+k1+"_"+k2, "1");
 }
 }
 
 /**
  * Runs a count query and, when it is nonzero, adds an edge from node2 (Master) to node1 (Detail)
  * flagged 1. The count is returned; errors return 0 and add nothing.
  */
 int findCross1(String ss, Node node1, Node node2)
 {
  int i=0;  
  try{
  rset=cOra.execSql(ss);
  rset.next();
  i=rset.getInt(1);
  rset.close();
 if (i!=0)
    {
     if (constrInfo==null) constrInfo=ss;
     panel.addEdge(node2.own, node2.titl, node2.lbl, "Master", node1.own, node1.titl, node1.lbl, "Detail", randomLen(), 1, constrInfo);
    }  
    // Reset on every path through the try, so a description set for one edge never leaks into the
    // next query.
    constrInfo=null;
  } catch (Exception e) {}
  return i;
}
//--------------------------------------------------------------------------------------------------//
void findCross2(Node node1, Node node2)
 {
  // Adds a type-to-column edge once per node pair, guarded by the same Gr.tm1 keys as findCross1,
  // with a fixed label as its SQL text.
  try{
 if (Gr.tm1.containsKey("k"+node1.intNode+"_"+node2.intNode)==false && Gr.tm1.containsKey("k"+node2.intNode+"_"+node1.intNode)==false) 
 {  
 panel.addEdge(node1.own, node1.titl, node1.lbl, "Master", node2.own, node2.titl, node2.lbl, "Detail", randomLen(), 0, "select 'Type constraint' from dual");
 Gr.tm1.put("k"+node1.intNode+"_"+node2.intNode, "1");
 }
 } catch (Exception e) {}
 }
//--------------------------------------------------------------------------------------------------//
Node findNodePar(int ii)
  {
  // Returns the source node of the first edge pointing at node index ii; a node with no incoming
  // edge is returned itself.
  int s=0;
  Edge edge=null;
  Node nd=null;
  for (int ii1=0; ii1<panel.nedges; ii1++)
    {
     edge=(Edge) panel.vedge.get(ii1);
     if (edge.to==ii) { s=1; break; }
    }
     
   if (s==1) nd=(Node) panel.vnode.get(edge.from); else if (s==0) nd=(Node) panel.vnode.get(ii);
   return nd;
  }
//-----------------------------------------------------------------------------------
 Node findNodeDetCol(int par, String ss)
 {
 // Scans edges leaving node index par for a Column child whose own equals the parent's lbl and
 // whose lbl equals ss; returns null if none matches.
 Edge edge1=null;
 Node node3=null;
 
  for (int i1=0; i1<panel.nedges; i1++)
  {
  edge1=(Edge) panel.vedge.get(i1);
  if (edge1.from==par)
   {
   node3=(Node) panel.vnode.get(edge1.from); 
   Node node4=(Node) panel.vnode.get(edge1.to);
   if (node3.lbl.equals(node4.own) && node4.lbl.equals(ss) && node4.flagPMD.equals("Column")) return node4;
   }  
  
  }
 return null;
 }
//--------------------------------------------------------------------------------------------------//   
 void tts(String s)
 {
  System.out.println(s);
 }
//--------------------------------------------------------------------------------------------------//  
 private static String esc(String s)
 {
  // Doubles single quotes so values can sit inside SQL string literals, so O'BRIEN becomes
  // O''BRIEN; null passes through unchanged.
  return s==null ? null : s.replace("'", "''");
 }
//--------------------------------------------------------------------------------------------------//  
}
