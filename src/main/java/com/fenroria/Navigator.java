/*
 * Turns a relational schema shown in a graph panel into classes, slots and facets of a Protégé
 * knowledge base, then derives relation and stream classes from paths in that graph. connect opens
 * or reuses a per-URL database connection, loads the table list, and makes sure the meta slots,
 * facets and abstract data class exist in the current project. import_model then builds the
 * per-user container classes. import_schema walks every graph node through add, turning tables,
 * indexes and columns into concept, model and key classes whose reference slots carry
 * SIGN/INIT/ARGS/OBO facets. expand and classify create span keys and event classes along graph
 * paths, and streamline groups those event classes under stream classes. Nearly all state (the
 * knowledge base, meta slots and classes, the spans list, the done/dont sets) is static, so
 * connect must run before the other steps, and import_model must run before import_schema because
 * add relies on the DATABASE list that import_model sets.
 */
package com.fenroria;

import Graph.Edge;
import Graph.Graph_2;
import Graph.Node;
import Graph.coreGraphPanel;
import Graph.getSearchObj;
import Graph.mFrame;

import com.borland.dbswing.JdbTable;

import edu.stanford.smi.protege.model.Cls;
import edu.stanford.smi.protege.model.Facet;
import edu.stanford.smi.protege.model.KnowledgeBase;
import edu.stanford.smi.protege.model.Project;
import edu.stanford.smi.protege.model.Slot;
import edu.stanford.smi.protege.model.ValueType;
import edu.stanford.smi.protege.ui.ProjectManager;
import edu.stanford.smi.protege.util.ComponentFactory;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.File;
import java.net.URI;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFrame;

import redtop.dom.JDBCAccess;

public class Navigator {

static final String GROUND="@";
 
 /**
  * Filled by connect from the project manager's current project; every later step reads the
  * knowledge base through KB.
  */
 static Project PROJECT;
 static  KnowledgeBase KB;
 
 /**
  * System slots read by connect and never created here; classify restricts them on each event
  * class, and recurse follows their allowed classes.
  */
 static Slot FROM;
 static Slot TO;
 /**
  * The relational-space class "<user>". import_model creates it and streamline reads it again; its
  * direct subclasses are the event classes that classify creates.
  */
 static Cls META_DATA;
 /**
  * The abstract ":DATA-CLASS" metaclass; concept classes that classify creates use it as their
  * metaclass, and constraints scans its direct instances.
  */
 static Cls DATA;
 
 /**
  * Singleton list holding DATA, used as the parent list when import_model creates the per-user
  * context class.
  */
 static Collection TUPLESPACE;
 /**
  * import_model sets this to the list [META_DATA], which classify uses as the parent list of event
  * classes; streamline replaces it with META_DATA's direct subclasses, which traverse and
  * constraints treat as the set of valid relations.
  */
 static Collection ONTOSPACE;
 

    /**
     * Static, so each new Navigator replaces the panel that every instance uses.
     */
    static Graph_2 graph;
 
// *** ontobase engine meta corpus ***


private static Slot META_SIGN;
private static Slot META_INIT;  // initializer
private static Slot META_ARGS;  // arguments
/**
 * Carries the value that setReference writes into the OBO facet, such as "=" or "QBE".
 */
private static Slot META_OBO;
	

/**
 * Slot metaclass "Ref"; setReference rejects any slot whose direct type is not this class.
 */
private static Cls REFERENCE;
/**
 * Root class "STATE^"; aggregate follows the SIGN value of classes below it back to the model they
 * were built from.
 */
private static Cls META_HOST;
/**
 * Root class "MODEL<", the parent of the per-user MODEL container.
 */
private static Cls META_MODEL;
/**
 * Per-user context class named after the connection's user; reify requires a class's type to be a
 * direct subclass of it.
 */
private static Cls DB;
/**
 * KEY ("user>"), TYPE ("user^^"), MODEL ("user<") and HOST ("user^") are per-user containers
 * created by import_model; key, type, model and data-object classes are created under them.
 */
private static Cls KEY;
private static Cls TYPE;
private static Cls MODEL;
private static Cls HOST;
/**
 * Singleton list holding DB, used as the parent list of every concept class that add and classify
 * create.
 */
private static Collection DATABASE;
/**
 * Singletons holding the standard class and slot metaclasses, used as parent lists for DATA and
 * REFERENCE.
 */
private static Collection META_CLASS;
private static Collection META_SLOT;
/**
 * Single-element parent lists for the four per-user containers: M0 for HOST, M1 for MODEL, M2 for
 * TYPE and M3 for KEY.
 */
private static Collection M0;
private static Collection M1;
private static Collection M2;
private static Collection M3;
/**
 * Parent list holding ":DIRECTED-BINARY-RELATION", used for META_DATA and for the stream classes
 * that subsume creates.
 */
private static Collection DBR;


/**
 * connect links each facet to the matching META_* slot; setReference writes these facets on
 * reference slots, and link and reify copy them onward.
 */
private static Facet SIGN;
private static Facet INIT;
private static Facet ARGS;
private static Facet OBO;

// ***

static ONTOBaseTab ontoBase;
  /**
   * Maps a lower-cased URL to its open search object, so a second connect to the same URL reuses
   * it; each constructor replaces the map.
   */
  static Hashtable openConn;
  /**
   * The connection that is current after connect; import_model reads its user, url and passw
   * fields, and add runs queries through it.
   */
  public static getSearchObj getSObj;
  public static JDBCAccess dataAccess;
  public static final ProjectManager PM=ProjectManager.getProjectManager();
/**
 * Rows returned by getAllTables, four columns each (owner, name, type, analyze flag); they fill
 * jdbTables and are later passed to import_model.
 */
private static String[][] tables;
  private static JdbTable jdbTables;
  private static JFrame tableFrame;

  /**
   * Schema viewer window built by connect on a fresh connection; destroy and import_model dispose
   * of it.
   */
  private static mFrame frame;
  /**
   * Assigns the static graph and tab fields, so they are shared by all instances, and starts with
   * an empty connection cache.
   */
  public Navigator(Graph_2 _graph,ONTOBaseTab _ontoBase){
    graph=_graph;
    ontoBase = _ontoBase;
    openConn=new Hashtable();
  }

  /**
   * Releases the current search object, empties the connection cache and closes the schema viewer,
   * if one exists.
   */
  public void destroy(){
    if(getSObj!=null)
      getSObj.destroy();
    openConn.clear();
    if(frame!=null)
      frame.dispose();
    
  }

  /**
   * Returns true at once, without touching the knowledge base, when the URL is already cached.
   * Otherwise it connects, fills the table list, may create a standalone frame and load
   * OntoBase.pprj, and then makes sure the meta slots, metaclasses and facets exist. When the
   * database connection fails in plug-in mode it returns false, but with showMainFrame set it
   * still loads the project and builds the meta structure.
   */
  public boolean connect(boolean showMainFrame){
    String[] connRow=graph.getConnRow();
    // The row holds user, password and URL in that order; if any of the three is null or empty,
    // nothing is attempted.
    if(connRow==null||"".equals(connRow[0])||connRow[0]==null||"".equals(connRow[1])||connRow[1]==null||"".equals(connRow[2])||connRow[2]==null)
      return false;
    String user=connRow[0].toUpperCase();
    String password=connRow[1].toUpperCase();
    // Lower-casing the URL lets spellings that differ only in case share one cache entry.
    String url=connRow[2].toLowerCase();
    getSObj = (getSearchObj)openConn.get(url);
    if(getSObj==null){
      // Placed just below the graph's control panel, using the panel height hCtrlPanel as the y
      // offset.
      frame=new mFrame(graph,"Schema Viewer",1);
      frame.setLocation(0,graph.hCtrlPanel);
      getSearchObj obj=new getSearchObj(graph,frame);
      obj.user=user;
      obj.passw=password;
      obj.url=url;
      // Only a successful connection is cached and shows the start controls; on failure getSObj
      // stays null.
      if(obj.connect(true)){
        openConn.put(url,obj);
        graph.glas1.setVisible(true);
        graph.startButton.setVisible(true);
        getSObj = obj;
        dataAccess=new JDBCAccess(obj.cOra.conn);

        tables=getSObj.getAllTables();
        Object[] columnNames={"Owner","Name","Type","Analyze?"};

        // The table is built hidden, with columns sized 125/200/75/50 for owner, name, type and
        // analyze flag.
        jdbTables=new JdbTable(tables,columnNames);
        jdbTables.setFont(new Font("Dialog",Font.BOLD,12));
        jdbTables.getTableHeader().setPreferredSize(new Dimension(12,16));
        jdbTables.getTableHeader().setReorderingAllowed(false);
        jdbTables.getColumnModel().setColumnSelectionAllowed(false);
        jdbTables.getColumnModel().setColumnSelectionAllowed(false);
        jdbTables.setRowHeaderVisible(true);
        jdbTables.setRowHeight(16);
        jdbTables.setVisible(false);
        jdbTables.getColumnModel().getColumn(0).setPreferredWidth(125);
        jdbTables.getColumnModel().getColumn(1).setPreferredWidth(200);
        jdbTables.getColumnModel().getColumn(2).setPreferredWidth(75);
        jdbTables.getColumnModel().getColumn(3).setPreferredWidth(50);
        jdbTables.repaint();
      }
      else if(!showMainFrame) return false;

      // Standalone mode: builds a Protégé main frame and loads the core project into it.
      if(showMainFrame){
        // Create the main Frame
        JFrame frame=ComponentFactory.createMainFrame();
        frame.addWindowListener(new NavigatorMainFrameListener());

        // Make the frame big, but not bigger than the screen.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = frame.getSize();
        size.width = Math.min(size.width, screenSize.width);
        size.height = Math.min(size.height, screenSize.height);
        frame.setSize(size);

        // embed the frame within the PM & load the core-project.
        PM.setRootPane(frame.getRootPane());
        try{
          // The project file is looked up in the working directory; on any load error the message
          // is shown and connect returns false before the knowledge-base fields are set.
          PM.loadProject(new File(System.getProperty("user.dir"),"OntoBase.pprj").toURI());
        }catch(Exception ex){
          graph.messt.setMsg(ex.getMessage());
          return false;
        }
        frame.show();
        graph.messt.setMsg("This instance of OntoBase is not plug-in.");

      }
      // In plug-in mode this relies on a project that the host application has already loaded.
      PROJECT = PM.getCurrentProject();
      KB=PROJECT.getKnowledgeBase();
      FROM=KB.getSlot(":FROM");
      TO=KB.getSlot(":TO");
   
      // Used as parent lists, these make DATA a class metaclass and REFERENCE a slot metaclass.
      META_CLASS=Arrays.asList(new Cls[]{KB.getCls(":STANDARD-CLASS")});
      META_SLOT=Arrays.asList(new Cls[]{KB.getCls(":STANDARD-SLOT")});
   
      // Each of the four meta slots is fetched or created, so repeated connects reuse the existing
      // slots, and each is locked against editing.
      META_SIGN=KB.getSlot(":SIGN");
      if(META_SIGN==null)
        META_SIGN=KB.createSlot(":SIGN");
      META_SIGN.setEditable(false);
   
      META_INIT=KB.getSlot(":INIT");
      if(META_INIT==null)
        META_INIT=KB.createSlot(":INIT");
      META_INIT.setEditable(false);
   
      META_ARGS=KB.getSlot(":ARGS");
      if(META_ARGS==null)
        META_ARGS=KB.createSlot(":ARGS");
      META_ARGS.setEditable(false);
   
      META_OBO=KB.getSlot(":OBO");
      if(META_OBO==null)
        META_OBO=KB.createSlot(":OBO");
      META_OBO.setEditable(false);
   
      // Template slots are added only when "Ref" is first created; an existing "Ref" is used
      // unchanged.
      REFERENCE=KB.getCls("Ref");
      if(REFERENCE==null){
           REFERENCE=KB.createCls("Ref",META_SLOT);
           REFERENCE.addDirectTemplateSlot(META_SIGN);
           REFERENCE.addDirectTemplateSlot(META_INIT);
           REFERENCE.addDirectTemplateSlot(META_ARGS);
           REFERENCE.addDirectTemplateSlot(META_OBO);
           REFERENCE.setEditable(false);
      }
   
      // Abstract and non-editable are applied on every connect, even when the class already
      // existed.
      DATA=KB.getCls(":DATA-CLASS");
      if(DATA==null){
         DATA=KB.createCls(":DATA-CLASS",META_CLASS);
         DATA.addDirectTemplateSlot(META_SIGN);
         DATA.addDirectTemplateSlot(META_INIT);
         DATA.addDirectTemplateSlot(META_ARGS);
         DATA.setDocumentation("@ontobase stereotype = Data");
      }
      DATA.setAbstract(true);
      DATA.setEditable(false);
   
      TUPLESPACE=Arrays.asList(new Cls[]{DATA});  // "ontobase tuplespace" where tuples being extensions of ":DATA" class
   
      // Facets are fetched or created one by one, so a knowledge base that has some of them gets
      // only the missing ones created.
      SIGN=KB.getFacet("$SIGN");
      INIT=KB.getFacet("$INIT");
      ARGS=KB.getFacet("$ARGS");
      OBO=KB.getFacet("$OBO");
      if(SIGN==null) SIGN=KB.createFacet("$SIGN");
      SIGN.setEditable(false);
      if(INIT==null) INIT=KB.createFacet("$INIT");
      INIT.setEditable(false);
      if(ARGS==null) ARGS=KB.createFacet("$ARGS");
      ARGS.setEditable(false);
      if(OBO==null) OBO=KB.createFacet("$OBO");
      OBO.setEditable(false);
   
      // Links each own slot to its facet, so SIGN/INIT/ARGS/OBO can be set either as own-slot
      // values or as template facet values.
      META_SIGN.setAssociatedFacet(SIGN);
      META_INIT.setAssociatedFacet(INIT);
      META_ARGS.setAssociatedFacet(ARGS);
      META_OBO.setAssociatedFacet(OBO);
     
      return true;

    }
    return true;
  }

  /**
   * Scans every panel edge for one graph node and chooses a role for it. If the node is a TABLE at
   * the edge's end, it is the host and the edge's start is the sub. If the node is the edge's
   * start, the end node is the host when it is a TABLE, or the sub when it is an INDEX. If the
   * node is a Column at the end of an edge from a TABLE, the column query runs. Any exception ends
   * the scan for this node and returns false.
   */
  public boolean add(Node _node){
    Edge edge=null;
    Node node1=null;

    try{
      for(int e=0;e<graph.panel.nedges;e++){
         // Advances once per edge on each call, which is why import_schema sets this bar's maximum
         // to nodes times edges.
         graph.pBar1.setValue(graph.pBar1.getValue()+1);
          edge=(Edge)graph.panel.vedge.get(e);
          if(edge!=null){
            if(edge.to==_node.intNode&&_node.titl.equals("TABLE")){
              node1=(Node)graph.panel.vnode.get(edge.from);
              if(node1!=null)
                add(_node,node1,edge);
            }
            else if((edge.from==_node.intNode)){
              // Other node types at the edge's end are ignored here.
              node1=(Node)graph.panel.vnode.get(edge.to);
              if(node1!=null){
                if(node1.titl.equals("TABLE"))
                  add(node1,_node,edge);
                else if(node1.titl.equals("INDEX"))
                  add(_node,node1,edge);
              }
            }
            else if((edge.to==_node.intNode)){
              // This branch runs only for non-TABLE nodes, because TABLE nodes at an edge's end
              // were taken by the first test.
              Node node2=(Node)graph.panel.vnode.get(edge.to);
              node1=(Node)graph.panel.vnode.get(edge.from);
              if(node1!=null&&node1.titl.equals("TABLE")&&node2!=null&&node2.flagPMD.equals("Column")){

                    Cls concept,model;
                    // Gets or creates the table's concept class (child of DB) and its model class
                    // "@label" (child of MODEL, typed by the concept), in the same way as the
                    // three-argument add.
                    concept=KB.getCls(node1.lbl);
                    if(concept==null){
                      concept=KB.createCls(node1.lbl,DATABASE);
                      concept.setDocumentation("@ontobase stereotype = Concept");
                    }
                    model=KB.getCls(GROUND+node1.lbl);
                    if(model==null){
                      model=KB.createCls(GROUND+node1.lbl,Arrays.asList(new Cls[]{MODEL}),concept);
                      model.setDocumentation("@ontobase stereotype = Data Access Object");
                      setMetaReference(model,node1.lbl,"M","");
                    }

                // edge.info holds the SQL text; column 1 of each result row is a column name and
                // column 2 is its type.
                getSObj.cOra.rset=getSObj.cOra.execSql(edge.info);

                String name;
                Slot attribute; // referenced "slot"
                while(getSObj.cOra.rset.next()){
                    name=getSObj.cOra.rset.getString(1);  //EXT NAME
                    String type=getSObj.cOra.rset.getString(2).trim();  // EXT TYPE
                    // Slots are looked up by the global name "."+column, so tables that share a
                    // column name also share one slot, with per-class facets.
                    attribute=addSlot(model,"."+name,null,REFERENCE);
                    setReference(model,attribute,name,"","","");
                    model.setTemplateSlotMaximumCardinality(attribute,1);
                    model.setTemplateSlotAllowsMultipleValues(attribute,false);
                    // Types are matched by prefix: "VARCHAR2(30)" gives STRING, "NUMBER(10,2)"
                    // gives INTEGER, DATE also gives STRING, and anything else, such as "FLOAT",
                    // gives ANY.
                    if(type.startsWith("CHAR")||
                        type.startsWith("VARCHAR")||
                        type.startsWith("LONGVARCHAR")||
                        type.startsWith("DATE"))
                      model.setTemplateSlotValueType(attribute,ValueType.STRING);
                    else if(type.startsWith("NUMBER"))
                      model.setTemplateSlotValueType(attribute,ValueType.INTEGER);
                    else
                      model.setTemplateSlotValueType(attribute,ValueType.ANY);
                }
                getSObj.cOra.rset.close();
              }
            }
          }
      }
    }
    catch(SQLException e){
      // The edge's SQL text is logged with the database message, and the remaining edges of this
      // node are skipped.
      System.out .println(edge.info+": "+e.getMessage());
      return false;
    }
    catch(IllegalArgumentException e){
      // Raised by setReference, for example when a slot that already exists under this name does
      // not have the Ref type.
      System.out .println("Invalid frame: "+node1.lbl+": "+e.getMessage());
      e.printStackTrace(System.out);
      return false;
    }
    catch(Exception e){
      e.printStackTrace(System.out);
      return false;
    }
    return true;
  }

  /**
   * Gets or creates the concept and model classes, then reads the edge's query. Column 2 gives
   * ext, 4 gives col1, 7 gives the constraint name and 9 gives col2. For a TABLE sub it creates
   * key and type classes on both sides plus an instance slot from host to sub (and back when the
   * host is a table). For an INDEX sub it creates one key class and a column slot on the host.
   * Exceptions propagate to the one-node add, which catches them.
   */
  void add(Node hostNode, Node subNode, Edge _edge) throws Exception{
    String ext;
    Cls sub = null,host = null,ext_c,sub_c = null,key_c;
    Collection interLink = null;
    Slot slot,slot1,slot2,slot3,slot4,slot5;
    String col1 = null,col2 = null,constraint = null;

    // For an INDEX sub, sub and sub_c stay null, and only the INDEX branch below is used.
    if(subNode.titl.equals("TABLE")){
      sub=KB.getCls(subNode.lbl);
      if(sub==null){
        sub=KB.createCls(subNode.lbl,DATABASE);
        sub.setDocumentation("@ontobase stereotype = Concept");
      }
      sub_c=KB.getCls(GROUND+subNode.lbl);
      if(sub_c==null){
        sub_c=KB.createCls(GROUND+subNode.lbl,Arrays.asList(new Cls[]{MODEL}),sub);
        sub_c.setDocumentation("@ontobase stereotype = Data Access Object");
        setMetaReference(sub_c,subNode.lbl,"M","");
      }
    }
    ext_c=KB.getCls(hostNode.lbl);
    if(ext_c==null){
      ext_c=KB.createCls(hostNode.lbl,DATABASE);
      ext_c.setDocumentation("@ontobase stereotype = Concept");
    }
    host=KB.getCls(GROUND+hostNode.lbl);
    if(host==null){
      host=KB.createCls(GROUND+hostNode.lbl,Arrays.asList(new Cls[]{MODEL}),ext_c);
      host.setDocumentation("@ontobase stereotype = Data Access Object");
      setMetaReference(host,hostNode.lbl,"M","");
     }

    getSObj.cOra.rset=getSObj.cOra.execSql(_edge.info);
    while(getSObj.cOra.rset.next()){
      if(subNode.titl.equals("TABLE")){
       // A row is skipped when either col1 or col2 repeats the previous kept row: rows (A,X) then
       // (A,Y) keep only the first.
       if(getSObj.cOra.rset.getString(4).equals(col1)||getSObj.cOra.rset.getString(9).equals(col2)) // skip rows repeating the previous columns
         continue;
      }
       ext=getSObj.cOra.rset.getString(2);
       col1=getSObj.cOra.rset.getString(4);
       constraint=getSObj.cOra.rset.getString(7);
       col2=getSObj.cOra.rset.getString(9);

      if(subNode.titl.equals("TABLE")){
        // Key class named after the constraint, child of KEY and typed by the sub concept; its
        // slot carries SIGN col2, INIT COLREF, ARGS col2 and OBO "=", with exactly one value.
        key_c=KB.getCls(constraint);
        if(key_c==null){
          key_c=KB.createCls(constraint,Arrays.asList(new Cls[]{KEY}),sub);
          key_c.setDocumentation("@ontobase stereotype = Constraint");
          setMetaReference(key_c,GROUND+subNode.lbl,"","");
        }
        slot=addSlot(key_c,"."+col2,null,REFERENCE);
        setReference(key_c,slot,col2,"COLREF",col2,"=");
        key_c.setTemplateSlotMinimumCardinality(slot,1);
        key_c.setTemplateSlotMaximumCardinality(slot,1);
        key_c.setTemplateSlotAllowsMultipleValues(slot,false);
        key_c.setEditable(false);

        // The model's ARGS is rewritten on every row, so the constraint of the last kept row is
        // the one that remains.
        setMetaReference(sub_c,subNode.lbl,"M",constraint);
        slot1=addSlot(sub_c,"."+col2,null,REFERENCE);
        setReference(sub_c,slot1,col2,"","","");
        sub_c.setTemplateSlotMinimumCardinality(slot1,1);
        sub_c.setTemplateSlotMaximumCardinality(slot1,1);
        sub_c.setTemplateSlotAllowsMultipleValues(slot1,false);
        sub_c.setEditable(false);

         // Host-side type class "host.ext" whose col1 slot names col2 in ARGS, which links the two
         // columns.
         key_c=KB.getCls(hostNode.lbl+"."+ext);
         if(key_c==null){
           key_c=KB.createCls(hostNode.lbl+"."+ext,Arrays.asList(new Cls[]{TYPE}),ext_c);
           key_c.setDocumentation("@ontobase stereotype = Constraint");
           setMetaReference(key_c,GROUND+hostNode.lbl+"."+ext,"","");
         }
         slot2=addSlot(key_c,"."+col1,null,REFERENCE);
         setReference(key_c,slot2,col1,"COLREF",col2,"=");
         key_c.setTemplateSlotMinimumCardinality(slot2,1);
         key_c.setTemplateSlotMaximumCardinality(slot2,1);
         key_c.setTemplateSlotAllowsMultipleValues(slot2,false);
         key_c.setEditable(false);

         // The model-side class "@host.ext" is a child of the host model and is created only once;
         // it gets INIT "Q" and ARGS "host.ext".
         key_c=KB.getCls(GROUND+hostNode.lbl+"."+ext);
         if(key_c==null){
           interLink=Arrays.asList(new Cls[]{host});
           key_c=KB.createCls(GROUND+hostNode.lbl+"."+ext,interLink,ext_c);
           key_c.setDocumentation("@ontobase stereotype = Data Access Object");
           setMetaReference(key_c,GROUND+hostNode.lbl,"Q",hostNode.lbl+"."+ext);
           key_c.setEditable(false);
         }
         // Sub-side counterpart "sub.ext", whose col2 slot names col1 in ARGS, mirroring the host
         // side.
         key_c=KB.getCls(subNode.lbl+"."+ext);
         if(key_c==null){
           key_c=KB.createCls(subNode.lbl+"."+ext,Arrays.asList(new Cls[]{TYPE}),sub);
           key_c.setDocumentation("@ontobase stereotype = Constraint");
           setMetaReference(key_c,GROUND+subNode.lbl,"","");
         }
         slot3=addSlot(key_c,"."+col2,null,REFERENCE);
         setReference(key_c,slot3,col2,"COLREF",col1,"=");
         key_c.setTemplateSlotMinimumCardinality(slot3,1);
         key_c.setTemplateSlotMaximumCardinality(slot3,1);
         key_c.setTemplateSlotAllowsMultipleValues(slot3,false);
         key_c.setEditable(false);

         // Passing sub_c as vtype makes addSlot create a required, single-valued INSTANCE slot
         // that allows only the sub model.
         slot4=addSlot(host,"."+subNode.lbl+"."+ext,sub_c,REFERENCE);
         setReference(host,slot4,subNode.lbl,"L",subNode.lbl+"."+ext,"");
         host.setTemplateSlotMaximumCardinality(slot4,1);
         host.setTemplateSlotMinimumCardinality(slot4,1);
         host.setTemplateSlotAllowsMultipleValues(slot4,false);

         // When the host is also a table, the sub model gets a multi-valued slot back to the host,
         // and the two slots are set as inverses: host DEPT, sub EMP and ext FK1 give
         // @DEPT.".EMP.FK1" paired with @EMP.".DEPT.FK1".
         if(hostNode.titl.equals("TABLE")){
           slot5=addSlot(sub_c,"."+hostNode.lbl+"."+ext,host,REFERENCE);
           setReference(sub_c,slot5,GROUND+hostNode.lbl+"."+ext,"P",hostNode.lbl+"."+ext,"");
           sub_c.setTemplateSlotAllowsMultipleValues(slot5,true);
           slot5.setInverseSlot(slot4);
           slot4.setInverseSlot(slot5);
         }
      }
      else if(subNode.titl.equals("INDEX")){
          key_c=KB.getCls(ext);
          if(key_c==null){
            key_c=KB.createCls(ext,Arrays.asList(new Cls[]{KEY}),ext_c);
            key_c.setDocumentation("@ontobase stereotype = Constraint");
            setMetaReference(key_c,GROUND+hostNode.lbl,"","");
          }
          slot=addSlot(key_c,"."+col1,null,REFERENCE);
          setReference(key_c,slot,col1,"COLREF",col1,"=");
          key_c.setTemplateSlotMinimumCardinality(slot,1);
          key_c.setTemplateSlotMaximumCardinality(slot,1);
          key_c.setTemplateSlotAllowsMultipleValues(slot,false);
          key_c.setEditable(false);

         setMetaReference(host,hostNode.lbl,"M",constraint);
         slot1=addSlot(host,"."+col1,null,REFERENCE);
         setReference(host,slot1,col1,"","","");
         host.setTemplateSlotMinimumCardinality(slot1,1);
         host.setTemplateSlotMaximumCardinality(slot1,1);
         host.setTemplateSlotAllowsMultipleValues(slot1,false);
        host.setEditable(false);
      }
    }
    getSObj.cOra.rset.close();
  }

  /**
   * Writes term, init and ground as the SIGN, INIT and ARGS own-slot values; a null argument
   * leaves that slot as it is, while "" writes an empty string. Requires connect to have created
   * the meta slots.
   */
  private void setMetaReference(Cls datasource,String term,String init,String ground){
    if(META_SIGN==null||META_INIT==null||META_ARGS==null)
      throw new IllegalStateException("Missing one of tuple properties: SIGN, INIT or ARGS");
    if(term!=null)
      datasource.setOwnSlotValue(META_SIGN,""+term);
    if(init!=null)
      datasource.setOwnSlotValue(META_INIT,""+init);
   if(ground!=null)
      datasource.setOwnSlotValue(META_ARGS,""+ground);
  }

/**
 * Fetches a slot by its global name, or creates it with metaclass type (the type applies only on
 * creation), and attaches it to ds if it is not already a direct slot. A String vtype chooses the
 * value type by prefix ("INTEGER(10)" gives INTEGER); any other non-null object becomes the single
 * allowed class of an INSTANCE slot; null leaves the value type unchanged.
 */
private Slot addSlot(Cls ds,String slotName,Object vtype,Cls type){
    Slot attribute=KB.getSlot(slotName);
    if(attribute==null)
           attribute=KB.createSlot(slotName,type);
        if(! ds.hasDirectTemplateSlot(attribute))
         ds.addDirectTemplateSlot(attribute);
        if(vtype!=null)
          if(vtype instanceof String){
            String s=(String)vtype;
            if(s.startsWith("STRING"))
              ds.setTemplateSlotValueType(attribute,ValueType.STRING);
            else if(s.startsWith("INTEGER"))
              ds.setTemplateSlotValueType(attribute,ValueType.INTEGER);
            else if(s.startsWith("FLOAT"))
              ds.setTemplateSlotValueType(attribute,ValueType.FLOAT);
            else if(s.startsWith("BOOLEAN"))
              ds.setTemplateSlotValueType(attribute,ValueType.BOOLEAN);
            else
              ds.setTemplateSlotValueType(attribute,ValueType.ANY);
          }
          else{
            ds.setTemplateSlotValueType(attribute,ValueType.INSTANCE);
            Collection instance=new ArrayList(1);
            instance.add(vtype);
            ds.setTemplateSlotAllowedClses(attribute,instance);
          }
        return attribute;
  }

/**
 * Stores four facet values on ds's template slot: ext as SIGN, init as INIT, ext1 as ARGS and
 * rdbms1 as OBO. The slot's direct type must be REFERENCE.
 */
private void setReference(Cls ds,Slot attribute,String ext,String init, String ext1, String rdbms1){

  if(ds==null||attribute==null)
    throw new IllegalArgumentException("null frame");
  if(SIGN==null||INIT==null||ARGS==null)
    throw new IllegalStateException("null facet");
  if(!attribute.hasDirectType(REFERENCE))
    throw new IllegalArgumentException("Invalid slot: "+attribute.getName());

  ds.setTemplateFacetValue(attribute,SIGN,ext);
  ds.setTemplateFacetValue(attribute,INIT,init);
  ds.setTemplateFacetValue(attribute,ARGS,ext1);
  ds.setTemplateFacetValue(attribute,OBO,rdbms1);

}

  /**
   * Only raises the panel flag importModelBool; import_model clears it when it finishes.
   */
  void add_model(){
      graph.panel.importModelBool=true;
  }

 /**
  * Needs the schema viewer frame created by connect on a fresh connection, since it disposes of
  * that frame before importing.
  */
 public void import_model(){

    frame.dispose();
 
    import_model(tables);
 }

 /**
  * Creates the meta corpus once per user: four abstract root classes, the five per-user containers
  * (each a child of a root and an instance of DB, with the connection's URL, user and password as
  * SIGN, INIT and ARGS), and the relational space. It then hands the table rows to the graph.
  */
 private void import_model(String[][] tables){
// ------- Set the classes at the top of the meta-corpus
    DB=KB.getCls(getSObj.user);
    if(DB==null){
         // The context class is both a child and an instance of DATA; DATABASE then lets concept
         // classes become its children.
         DB=KB.createCls(getSObj.user,TUPLESPACE,DATA);
         DB.setDocumentation("@ontobase stereotype = Context");
         DB.setEditable(false);
    }
    DATABASE=Arrays.asList(new Cls[]{DB});

    // ------------
    Cls tupleCls=KB.getCls("TUPLE>");
    if(tupleCls==null)
       tupleCls=KB.createCls("TUPLE>",KB.getRootClses());
    tupleCls.setDocumentation("@ontobase stereotype = Tuple");
    tupleCls.setAbstract(true);
    tupleCls.setEditable(false);

    Cls tupleTypeCls=KB.getCls("TYPE^^");
    if(tupleTypeCls==null)
       tupleTypeCls=KB.createCls("TYPE^^",KB.getRootClses());
    tupleTypeCls.setDocumentation("@ontobase stereotype = Tuple Type");
    tupleTypeCls.setAbstract(true);
    tupleTypeCls.setEditable(false);

    META_MODEL=KB.getCls("MODEL<");
    if(META_MODEL==null)
       META_MODEL=KB.createCls("MODEL<",KB.getRootClses());
    META_MODEL.setDocumentation("@ontobase stereotype = Model ");
    META_MODEL.setAbstract(true);
    META_MODEL.setEditable(false);

    META_HOST=KB.getCls("STATE^");
    if(META_HOST==null)
       META_HOST=KB.createCls("STATE^",KB.getRootClses());
    META_HOST.setDocumentation("@ontobase stereotype = State-Space");
    META_HOST.setAbstract(true);
    META_HOST.setEditable(false);

    M0=Arrays.asList(new Cls[]{META_HOST});
    M3=Arrays.asList(new Cls[]{tupleCls});
    M2=Arrays.asList(new Cls[]{tupleTypeCls});
    M1=Arrays.asList(new Cls[]{META_MODEL});
    DBR=Arrays.asList(new Cls[]{KB.getCls(":DIRECTED-BINARY-RELATION")});

    // ------------
    KEY=KB.getCls(getSObj.user+">");
    if(KEY==null){
      KEY=KB.createCls(getSObj.user+">",M3,DB);
      KEY.setOwnSlotValue(META_SIGN,getSObj.url);
      KEY.setOwnSlotValue(META_INIT,getSObj.user);
      KEY.setOwnSlotValue(META_ARGS,getSObj.passw);
      KEY.setDocumentation("@ontobase stereotype = Tuple Space");
      KEY.setEditable(false);
    }
    
    TYPE=KB.getCls(getSObj.user+"^^");
    if(TYPE==null){
      TYPE=KB.createCls(getSObj.user+"^^",M2,DB);
      TYPE.setOwnSlotValue(META_SIGN,getSObj.url);
      TYPE.setOwnSlotValue(META_INIT,getSObj.user);
      TYPE.setOwnSlotValue(META_ARGS,getSObj.passw);
      TYPE.setDocumentation("@ontobase stereotype = Type container");
      TYPE.setEditable(false);
    }
    
    MODEL=KB.getCls(getSObj.user+"<");
    if(MODEL==null){
      MODEL=KB.createCls(getSObj.user+"<",M1,DB);
      MODEL.setOwnSlotValue(META_SIGN,getSObj.url);
      MODEL.setOwnSlotValue(META_INIT,getSObj.user);
      MODEL.setOwnSlotValue(META_ARGS,getSObj.passw);
      MODEL.setDocumentation("@ontobase stereotype = Persistent Memory");
      MODEL.setEditable(false);
    }
    
    HOST=KB.getCls(getSObj.user+"^");
    if(HOST==null){
      HOST=KB.createCls(getSObj.user+"^",M0,DB);
      HOST.setOwnSlotValue(META_SIGN,getSObj.url);
      HOST.setOwnSlotValue(META_INIT,getSObj.user);
      HOST.setOwnSlotValue(META_ARGS,getSObj.passw);
      HOST.setDocumentation("@ontobase stereotype = Object Container");
      HOST.setEditable(false);
    }

    META_DATA=KB.getCls("<"+getSObj.user+">");
    if(META_DATA==null){
      // Placed under the directed binary relation class, so the event classes that classify
      // creates below it are relations.
      META_DATA=KB.createCls("<"+getSObj.user+">",DBR,DB);
      META_DATA.setOwnSlotValue(META_SIGN,getSObj.url);
      META_DATA.setOwnSlotValue(META_INIT,getSObj.user);
      META_DATA.setOwnSlotValue(META_ARGS,getSObj.passw);
      META_DATA.setDocumentation("@ontobase stereotype = Relational Space");
      META_DATA.setEditable(false);
    }

    ONTOSPACE=Arrays.asList(new Cls[]{META_DATA});

    // ------------

    graph.sCursor("W");
    graph.pBar.setVisible(true);
    graph.pBar.setMinimum(0);
    graph.pBar.setMaximum(tables.length);
    graph.pBar.setEnabled(true);
    graph.pBar.setValue(0);

    graph.logo.setVisible(false);
    graph.logo1.setVisible(true);
    graph.iniThread(tables,0,null);

    graph.pBar.setVisible(false);
    graph.pBar.setEnabled(false);

    graph.sCursor("D");
    graph.messt.setMsg("Ontology is generated. Save the project to avoid another import");
    graph.panel.importModelBool=false;
    graph.logo.setVisible(true);
    graph.logo1.setVisible(false);
    graph.startButton.setVisible(false);
 }

  /**
   * The bar's maximum is nodes times edges because the one-node add advances it once per edge for
   * each node. The return value of each add is ignored, so a failing node does not stop the
   * others.
   */
  public void import_schema(String[][] tables){

    graph.pBar1.setMinimum(0);
    graph.pBar1.setMaximum(graph.panel.nnodes*graph.panel.nedges);
    graph.pBar1.setVisible(true);
    graph.pBar1.setEnabled(true);
    graph.pBar1.setValue(0);

    for(int i=0;i<graph.panel.nnodes;i++)
      add((Node)graph.panel.vnode.get(i));

    graph.panel.importSchemaBool=false;

  }

  /**
   * Shared by expand, classify and streamline: expand puts span labels in done and key classes in
   * spans, classify reads spans and dont, and streamline replaces all three with fresh collections
   * that hold classes.
   */
  public static Collection dont=new ArrayList();
  public static Collection done = new ArrayList();
  public static ArrayList spans = new ArrayList();
  /**
   * First removes from plan every edge not ending at node_lbl. Then, for each remaining edge whose
   * source has its own panel in vPanel, it copies the edge into the main panel. The first such
   * edge sets head and recursively expands the source's panel to find tail. Each later edge, if
   * span allows it, gets a span concept "node.source" and two key classes that are linked along
   * graph paths and added to spans. Returns head, or null.
   */
  public Node expand(coreGraphPanel plan,String node_lbl) throws CloneNotSupportedException{
      Node node=null,source = null;
      Edge edge;
      String lbl,n;

      graph.pBar.setMaximum(graph.vPanel.size());
      // Iterating a clone lets edges be removed from plan inside the loop.
      coreGraphPanel plan0 = (coreGraphPanel)plan.clone();

      for (Iterator it = (plan0.vedge).iterator();it.hasNext();){
           edge = (Edge)it.next();
           try{
             if(!plan.vedge.contains(edge)) throw new RuntimeException("Missing edge:"+edge.from+"-"+edge.to);
             node = (Node)plan.vnode.get(edge.to);
             source = (Node)plan.vnode.get(edge.from);
             // Only edges ending at node_lbl survive, and nedges is kept equal to the edge list
             // size.
             if(!node.lbl.equals(node_lbl)){
               plan.vedge.remove(edge);
               plan.nedges--;
             }
         }
         catch (IndexOutOfBoundsException ex){
             throw new RuntimeException("Incomplete edge:"+edge.from+"-"+edge.to);
         }
      }

      // head: target of the first expanded edge; tail: end of its expansion
      Node head=null,tail=null;
      for (Iterator it = (plan.vedge).iterator();it.hasNext();){
        try{
          edge = (Edge)it.next();
           try{
             source = (Node)plan.vnode.get(edge.from);
             node = (Node)plan.vnode.get(edge.to);
         }
         catch (IndexOutOfBoundsException ex){
             throw new RuntimeException("Open edge:"+edge.from+"-"+edge.to);
         }

         if(source==null||node==null) throw new RuntimeException("Invalid edge: "+edge.info);

         coreGraphPanel plan1 = (coreGraphPanel)graph.vPanel.get(source.lbl);
         if(plan1==null) continue;

         n=node.lbl+"."+source.lbl;
         // Skips edges whose span class already exists or whose source was already expanded, which
         // also stops the recursion from returning to a node.
         if(KB.getCls(n)!=null||done.contains(source.lbl)) continue;
         // Returns the main panel's copy of the source node, whose label is recorded as done.
         Node span_n = add(edge,source,node);
         done.add(span_n.lbl);
         if(head==null){
           head=node;
           // When the recursion finds nothing, the span node serves as its own tail.
           tail=expand(plan1,span_n.lbl);
           if(tail==null) tail=span_n;
           continue;
         }
         if(dont.contains(head.lbl)) continue;
         if(!span(span_n.lbl,tail.lbl)) continue;

         Cls span_c=KB.getCls(head.lbl);
         // The span concept is a child of head's class, so head's label must name an existing
         // class.
         Cls span=KB.createCls(n,Arrays.asList(new Cls[]{span_c}));
         span.setDocumentation("@ontobase stereotype = Concept");

         // Key names have the form span.head.tail; classify later splits them at the first and
         // last dot into target, segment and split labels.
         lbl=span_n.lbl+"."+head.lbl+"."+tail.lbl;
         Cls group=KB.getCls(GROUND+span_n.lbl);
         KB.getCls(GROUND+head.lbl);
         Cls key=KB.createCls(lbl,Arrays.asList(new Cls[]{TYPE}),span);
         // With exists false, every instance slot on the path from @span to @tail is copied onto
         // the key.
         link(key,span_n.lbl,tail.lbl,false);
         // INIT holds the span concept's name and SIGN holds the span's model class name.
         key.setOwnSlotValue(META_INIT,n);
         key.setOwnSlotValue(META_SIGN,group.getName());
         key.setDocumentation("@ontobase stereotype = Tuple Key (template) Generator");
         key.setEditable(false);
         spans.add(key);

         lbl=tail.lbl+"."+head.lbl+"."+span_n.lbl;
         group=KB.getCls(GROUND+tail.lbl);
         key=KB.createCls(lbl,Arrays.asList(new Cls[]{TYPE}),span);
         link(key,tail.lbl,span_n.lbl,false);
         key.setOwnSlotValue(META_INIT,n);
         key.setOwnSlotValue(META_SIGN,group.getName());
         key.setDocumentation("@ontobase stereotype = Tuple Key (template) Generator");
         key.setEditable(false);
         spans.add(key);

         graph.mH.storeHistory(n);
         Graph_2.treeM.save_pl();
         graph.mH.delObjV(span_n,null,null,false);
     }
     catch(Exception e){
       e.printStackTrace(System.out);
     }
    }

     return head;
  }

  /**
   * Works on copies of the panel's node and edge lists and seeds the path with the first node
   * labelled start_lbl, so that label must exist. The result runs from start to the end node when
   * one is reachable, or holds only the start node otherwise: edges A→B and C→B with start A and
   * end C give [A,B,C].
   */
  private ArrayList getPath(String start_lbl,String end_lbl){
      ArrayList path = new ArrayList();
      ArrayList temp_vedge = new ArrayList();
      ArrayList temp_vnode = new ArrayList();
      temp_vnode.addAll(graph.panel.vnode);
      temp_vedge.addAll(graph.panel.vedge);
      Node node = null;
      for(Iterator it =temp_vnode.iterator();it.hasNext();){
          node = (Node)it.next();
          if(node.lbl.equals(start_lbl)){
            path.add(node);
            break;
          }
      }
      getPath(path,temp_vedge,temp_vnode,end_lbl);
      return path;
  }

  /**
   * For each key in spans, the name T.S.P gives target tg=T, segment segl=S and split P. Nodes
   * around those labels are handed to delObjV, and every other key with T at one end and not P at
   * either end is examined. When the model classes exist and are not already related by
   * subclassing, and no matching span exists, it creates a new key linked from P to that key's
   * other end, a concept for the pair, and an event class under ONTOSPACE.
   */
  public void classify(){
    coreGraphPanel plan1;
    Edge edg;
    Node NC,NS;
    String segl,left,right,lbl,tg,split,temp,head,mid,tail;
    Cls span,rel,RC;

    graph.sCursor("W");
    graph.messt.setMsg("Generating Ontology");
    graph.pBar.setMinimum(0);
    graph.pBar.setVisible(true);
    graph.pBar.setEnabled(true);
    graph.pBar.setValue(0);
    graph.pBar.setMaximum(spans.size());

    for(Iterator it = spans.iterator();it.hasNext();){
        try{
          graph.pBar.setValue(graph.pBar.getValue()+1);
          span = (Cls)it.next();
          temp = span.getName();
          tg = temp.substring(0,temp.indexOf("."));
          segl = temp.substring(temp.indexOf(".")+1,temp.lastIndexOf("."));
          split = temp.substring(temp.lastIndexOf(".")+1);
          // Switches the graph to the diagram of the span's direct type before pruning nodes.
          graph.ctrlGPanel.cb_gotodgr(span.getDirectType().getName());
          // Iterates over a cloned edge list, because delObjV may change the panel during the
          // loop.
          for(Iterator it1 = ((Vector)graph.panel.vedge.clone()).iterator();it1.hasNext();){
              edg = (Edge)it1.next();
              NC=(Node)graph.panel.vnode.get(edg.from);
              NS=(Node)graph.panel.vnode.get(edg.to);
              if(NC.lbl.equals(segl)) graph.mH.delObjV(NS,null,null,false);
              if(NS.lbl.equals(split)) graph.mH.delObjV(NC,null,null,false);
              if(NS.lbl.equals(tg)) graph.mH.delObjV(NC,null,null,false);
         }

          // When pruning leaves the main panel empty, this span is skipped.
          if(graph.panel.vedge.size()==0||graph.panel.vnode.size()==0) continue;

          Graph_2.treeM.save_pl();
          graph.pBar1.setMinimum(0);
          graph.pBar1.setMaximum(spans.size());
          graph.pBar1.setVisible(true);
          graph.pBar1.setEnabled(true);
          graph.pBar1.setValue(0);

          // Iterates over a copy of spans, so the list being read by the outer loop is not
          // iterated twice at once.
          for(Iterator it1 = ((ArrayList)spans.clone()).iterator();it1.hasNext();){
              graph.pBar1.setValue(graph.pBar1.getValue()+1);
              rel = (Cls)it1.next();
              temp=rel.getName();

              head = temp.substring(0,temp.indexOf("."));
              mid = temp.substring(temp.indexOf(".")+1,temp.lastIndexOf("."));
              tail = temp.substring(temp.lastIndexOf(".")+1);

              // With span "T.S.P" and rel "T.M.R", head T equals tg, so left=T, right=R and mid=M;
              // a rel with P at either end is skipped.
              if(head.equals(split)||tail.equals(split)) continue;
              if(head.equals(tg)) {left = head;right = tail;}
              else if(tail.equals(tg))  {left = tail;right = head;}
              else continue;
              // Skips cases where labels coincide, or where left was marked dont.
              if(mid.equals(segl)||mid.equals(left)||mid.equals(right)||right.equals(left)||segl.equals(left)||segl.equals(right)||dont.contains(left))
                  continue;

              lbl=rel.getDirectType().getName();
              plan1 = (coreGraphPanel)graph.vPanel.get(lbl);
              if(plan1==null) continue;

              graph.ctrlGPanel.cb_gotodgr(span.getDirectType().getName());
              // Edges out of mid or segl, or into left or right, are removed from the relation's
              // panel; every other edge is copied into the main panel.
              for(Iterator it2 = ((coreGraphPanel)plan1.clone()).vedge.iterator();it2.hasNext();){
                  edg = (Edge)it2.next();
                  NS=(Node)plan1.vnode.get(edg.to);
                  NC=(Node)plan1.vnode.get(edg.from);
                   if(NC.lbl.equals(mid)||NC.lbl.equals(segl)||NS.lbl.equals(left)||NS.lbl.equals(right)){
                       plan1.vedge.remove(edg);
                       plan1.nedges--;
                   }
                   else{
                       add(edg,NC,NS);
                   }
              }

              if(graph.panel.vedge.size()==0||graph.panel.vnode.size()==0) continue;

              Cls hostCls = null;Cls subCls = null;

              subCls=KB.getCls(GROUND+segl);
              // A missing model class throws, which abandons the remaining relations for the
              // current span through the outer catch.
              if(subCls==null) throw new IllegalArgumentException("Frame not found: "+GROUND+segl);
              hostCls=KB.getCls(GROUND+mid);
              if(hostCls==null) throw new IllegalArgumentException("Frame not found: "+GROUND+mid);

              // Pairs already related by subclassing need no new span.
              if(subCls.hasSuperclass(hostCls)||hostCls.hasSuperclass(subCls)) continue;

              Cls splitCls=KB.getCls(GROUND+split);
              if(splitCls==null) throw new IllegalArgumentException("Frame not found: "+GROUND+split);
              Cls leftCls=KB.getCls(GROUND+left);
              if(leftCls==null) throw new IllegalArgumentException("Frame not found: "+GROUND+left);

              if(splitCls.hasSuperclass(leftCls)||leftCls.hasSuperclass(splitCls)) continue;

              Cls tgCls=KB.getCls(GROUND+tg);
              if(tgCls==null) throw new IllegalArgumentException("Frame not found: "+GROUND+tg);

              if(splitCls.hasSuperclass(tgCls)||leftCls.hasSuperclass(tgCls)) continue;

              if(KB.getCls(left)==null) throw new IllegalArgumentException("Frame not found: "+left);

              lbl = split;
              if(right.equals(lbl)||mid.equals(lbl)||segl.equals(lbl)) continue;
              subCls=KB.getCls(GROUND+lbl);
              if(subCls==null) throw new IllegalArgumentException("Frame not found: "+GROUND+lbl);
              if(subCls.hasSuperclass(splitCls)||subCls.hasSuperclass(tgCls)) continue;

              // Looks for an existing span "segl.mid" or "mid.segl" (or a "~n" variant) signed
              // with the target's name whose type mentions split; if one exists, nothing new is
              // made.
              hostCls=getUniqueSpan(segl,mid,lbl,tgCls);
              if(hostCls==null) hostCls=getUniqueSpan(mid,segl,lbl,tgCls);
              if(hostCls!=null) continue;

              // For example "S.M", or "S.M~1" when "S.M" is already taken.
              String name=getUniqueName(segl+"."+mid);

              graph.mH.storeHistory(name);
              Graph_2.treeM.save_pl();
              tgCls.getDirectType();
              Cls key = KB.createCls(name,Arrays.asList(new Cls[]{TYPE}));
              key.setDocumentation("@ontobase stereotype = Tuple Key (template) Generator");
              Cls sc=null;
              // exists true means that, on alternate hops, only required slots are copied; targ is
              // the data-object class at the far end of the path, or null.
              Cls targ=link(key,lbl,right,true);
              if(targ!=null){

                  temp = lbl+"."+right;
                  // Reuses a metaclass named "P.R" or "R.P" (getUniqueCls returns only metaclass
                  // matches); otherwise it creates a new concept under DB with DATA as its
                  // metaclass.
                  sc=getUniqueCls(temp);
                  if(sc==null){
                    temp = right+"."+lbl;
                    sc=getUniqueCls(temp);
                    if(sc==null){
                      sc=KB.createCls(getUniqueName(temp),DATABASE,DATA);
                      sc.setDocumentation("@ontobase stereotype = Concept");}
                    }
                  key.setDirectType(sc);
              }
              key.setOwnSlotValue(META_INIT,sc.getName());
              key.setOwnSlotValue(META_SIGN,tgCls.getName());
              key.setEditable(false);
              // The data-object class of the target's model becomes the second parent of the event
              // class.
              Cls host=reify(tgCls);

              // The event class "<key>" is created once. Its ARGS starts at "0", which recurse
              // later adds to, and FROM and TO are limited to the data-object classes of the split
              // and the path target.
              if(KB.getCls("<"+key.getName()+">")==null){
                RC=KB.createCls("<"+key.getName()+">",ONTOSPACE,sc);
                RC.setDocumentation("@ontobase stereotype = Event");
                RC.setOwnSlotValue(META_SIGN,key.getName());
                RC.setOwnSlotValue(META_INIT,sc.getName());
                RC.setOwnSlotValue(META_ARGS,""+0);
                RC.setTemplateSlotMinimumCardinality(FROM,1);
                RC.setTemplateSlotMinimumCardinality(TO,1);
                RC.setTemplateSlotAllowedClses(FROM,Arrays.asList(new Cls[]{reify(splitCls)}));
                RC.setTemplateSlotAllowedClses(TO,Arrays.asList(new Cls[]{reify(targ)}));
                RC.addDirectSuperclass(host);
                RC.setEditable(false);
              }
          }
       }catch (Exception e1){
            e1.printStackTrace(System.out);
        }
     }
     graph.pBar.setVisible(false);
     graph.pBar.setEnabled(false);
  }

  /**
   * dbr is the directed-relation root; depth stays 0 and is the starting depth for traverse and
   * recurse; diff records whether the current start has already produced a stream; streams maps
   * each stream class to its member set; stream is the set being gathered; uniqueName holds the
   * last name tried by the getUnique methods.
   */
  private static Cls dbr = null;
  private static int depth = 0;
  private static boolean diff = false;
  private static Map streams = new HashMap();
  private static Collection stream = new HashSet();
  static String uniqueName;

  /**
   * Reloads the relational space and treats its direct subclasses as the relations. It runs
   * traverse from each relation to gather a set of reachable relations and turn it into a stream
   * class, then runs recurse over each recorded stream's members to add counts to their ARGS. All
   * shared collections are cleared in finally, even after an error.
   */
  public void streamline(){

    META_DATA=KB.getCls("<"+getSObj.user+">");
    ONTOSPACE=META_DATA.getDirectSubclasses();
    System.out.println("OntoBase size: "+ONTOSPACE.size());
    // spans is replaced by a copy of the relations, and traverse iterates clones of this list.
    spans = new ArrayList(ONTOSPACE.size());
    spans.addAll(ONTOSPACE);
    Cls sc;
    graph.sCursor("W");
    graph.messt.setMsg("Creating Streams");
    graph.pBar.setMinimum(0);
    graph.pBar.setVisible(true);
    graph.pBar.setEnabled(true);
    graph.pBar.setValue(0);

    HOST=KB.getCls(getSObj.user+"^");
    done = new HashSet();
    dont = new HashSet();
    Collection spaces = new HashSet();
    dbr=KB.getCls(":DIRECTED-BINARY-RELATION");
    DBR=Arrays.asList(new Cls[]{dbr});

    graph.pBar.setMaximum(spans.size());

    try{

      for(Iterator it = spans.iterator();it.hasNext();){
        graph.pBar.setValue(graph.pBar.getValue()+1);
        sc=(Cls)it.next();
        System.out.println("Traverse: "+sc.getName());
        sc = traverse(sc,spaces,dbr,depth);
        // A new set replaces stream instead of clearing it, because create has stored the old set
        // object in streams; clearing it would empty that stream.
        stream = new HashSet();
        done = new HashSet();
        dont.clear();
        diff = false;
      }

      Cls subCls;
      Map.Entry entry;
      Collection subClses;
      Iterator it;

      for(Iterator it1 = streams.entrySet().iterator();it1.hasNext();){
        entry=(Map.Entry)it1.next();
        subClses=(Collection)entry.getValue();
        System.out.println("Recurse: "+entry.getKey().toString());
        for(it=subClses.iterator();it.hasNext();){
          subCls=(Cls)it.next();
          // dont is cleared after each member, so the cycle guard applies only within one
          // recursive walk.
          recurse(subClses,subCls,depth);
          dont.clear();
        }
      }
    }catch (Exception e){
      e.printStackTrace(System.out);
      System.out.println("Error! ");
    }finally{
      streams.clear();
      stream.clear();
      spans.clear();
      done.clear();
      dont.clear();
    }
   System.out.println("Done! ");
   graph.pBar1.setVisible(false);
   graph.pBar1.setEnabled(false);

   graph.pBar.setVisible(false);
   graph.pBar.setEnabled(false);
  }

  /**
   * The relation must be below dbr, and its first direct parent that is a child of HOST with '^'
   * after the first character becomes par, which is added to dont. For each class allowed in FROM,
   * then TO: a class already in dont ends the call with 0; otherwise each of its direct subclasses
   * that is in the stream is visited, and the returned value is added to the relation's ARGS
   * counter. Returns depth+max, where max starts at 1.
   */
  private int recurse(Collection stream,Cls rel,int depth){

    if(!rel.hasSuperclass(dbr))
      throw new IllegalStateException("Not a relation: "+rel.getName());

    int sgn,max = 1;
    Cls par = null;
    Cls sup;
    for(Iterator it = rel.getDirectSuperclasses().iterator();it.hasNext();){
      sup = (Cls)it.next();
      sgn = sup.getName().indexOf("^");
      if(sup.hasDirectSuperclass(HOST)&&sgn>0){
        par = sup;
        break;
      }
    }

    if(par==null) throw new IllegalStateException("Relation has no parent: "+rel.getName());
    dont.add(par);

    int d = 0;
    Cls child;
    Cls targ;

    for(Iterator it0 = (rel.getTemplateSlotAllowedClses(FROM)).iterator();it0.hasNext();){
      child = (Cls)it0.next();
      // FROM and TO allow the "^" data-object classes that classify set, so reaching a parent that
      // was already visited returns 0, which stops cycles.
      if(dont.contains(child)) return 0;
      for(Iterator it = child.getDirectSubclasses().iterator();it.hasNext();){
        targ = (Cls)it.next();
        if(stream.contains(targ)){
          d = recurse(stream,targ,depth);
          if(d>max) max=d;
          // ARGS holds a decimal string; classify starts it at "0", so one child returning 1 turns
          // it into "1".
          rel.setOwnSlotValue(META_ARGS,""+((Integer.valueOf((String)rel.getOwnSlotValue(META_ARGS))).intValue()+d));
        }
      }
    }

    for(Iterator it0 = (rel.getTemplateSlotAllowedClses(TO)).iterator();it0.hasNext();){
      child = (Cls)it0.next();
      if(dont.contains(child)) return 0;
      for(Iterator it = child.getDirectSubclasses().iterator();it.hasNext();){
        targ = (Cls)it.next();
        if(stream.contains(targ)){
          d = recurse(stream,targ,depth);
          if(d>max) max=d;
          rel.setOwnSlotValue(META_ARGS,""+((Integer.valueOf((String)rel.getOwnSlotValue(META_ARGS))).intValue()+d));
        }
      }
    }
   return depth+max;
  }

  /**
   * span must be one of the relations. The given spaces and the result of constraints(span) are
   * added to dont. Then every relation not already in stream, done or dont joins stream and is
   * traversed in turn, with the relations gathered at this level passed as the next level's
   * exclusions. The first time stream is non-empty, create turns it into a stream class, once per
   * start.
   */
  private Cls traverse(Cls span,Collection spaces,Cls host,int depth){
    Cls targ;

    String sgn=span.getName();

    if(!ONTOSPACE.contains(span)) throw new IllegalStateException("Illegal class: "+sgn);

    dont.addAll(spaces);
    dont.addAll(constraints(span));
    Collection targs = new HashSet();

    for(Iterator it=((ArrayList)spans.clone()).iterator();it.hasNext();){
        targ=(Cls)it.next();
        if(stream.contains(targ)||done.contains(targ)||dont.contains(targ)) continue;
        targs.add(targ);
        stream.add(targ);
        host=traverse(targ,targs,host,depth+1);
        // Because create stores this same set object, relations added later in the traversal also
        // appear in the recorded stream.
        if(!diff && stream.size()>0) {
            diff=true;
            host=create(host,stream);
        }
    }
   return host;
  }

  /**
   * Three cases. If a recorded stream contains the new set, an equal-sized one returns rel
   * unchanged, and a larger one has the new set subsumed out of it. Otherwise, if no recorded
   * stream lies inside the new set and the map is not empty, a new stream class takes all members
   * and every other recorded stream is split at its overlap. Otherwise the members not already
   * covered by the largest recorded subset (or all members, when there is none) are consumed under
   * that subset's class or under rel.
   */
  private Cls create(Cls rel,Collection stream){

    Collection strm = null;
    Cls node;
    Map.Entry entry = contains(streams,stream);
    if(entry!=null){
      node=(Cls)entry.getKey();
      strm=new HashSet((Collection)entry.getValue());
      // Equal size together with containment means the same members, so nothing changes.
      if(stream.size()==strm.size()) return rel;
      strm.removeAll(stream);
      if(strm.size()>0) rel=subsume(node,stream);
      streams.put(rel,stream);
     }
    else{
         entry=contains(stream,streams);
         if(entry==null&&(!streams.isEmpty())){
              rel=consume(rel,stream);
              // Recorded before intersects runs, which skips this exact set object when it
              // compares.
              streams.put(rel,stream);
              Collection isct;Cls host;
              for(Iterator it = intersects(stream,streams).entrySet().iterator();it.hasNext();){
                  if((entry=(Map.Entry)it.next())==null) throw new IllegalStateException("Map.Entry is null");
                  host=(Cls)entry.getKey();
                  if(rel==null) throw new IllegalStateException("Map.Entry key is null");
                  if((isct=(Collection)entry.getValue())==null) throw new IllegalStateException("Map.Entry value is null");
                  strm=new HashSet((Collection)streams.get(host));
                  strm.removeAll(isct);
                  // Only streams that have members outside the overlap are split; subsume moves
                  // the overlap under a new or matching stream class.
                  if(strm.size()>0) subsume(host,isct);
             }
          }
          else{
            strm=new HashSet(stream);
            if(entry!=null){
                Collection sub=(Collection)entry.getValue(); // subsumed by
                if(stream.size()==sub.size()) return rel;
                rel=(Cls)entry.getKey(); // subsumer
                strm.removeAll(sub);
                if(strm.size()>0) rel=consume(rel,strm);
               }
            else rel=consume(rel,stream);
            streams.put(rel,stream);
          }
    }
    System.out.println(stream.size()+" stream: "+rel.getName());
    return rel;
  }

  /**
   * Creates an unnamed class (the knowledge base generates its name) with extension as its only
   * parent, then makes every member a direct child of it. Returns the new class.
   */
  private Cls consume(Cls extension,Collection collection){
    Cls rel = KB.createCls(null,Arrays.asList(new Cls[]{extension}));
    rel.setDocumentation("@ontobase stereotype = Stream");
    for(Iterator it0=collection.iterator();it0.hasNext();){
      extension=(Cls)it0.next();
      if(!extension.hasDirectSuperclass(rel))
      extension.addDirectSuperclass(rel);
    }
    return rel;
  }

  /**
   * Checks each direct child of dbr except the relational space. If its leaf children include the
   * whole collection and it has other leaves too, the collection is moved under one new stream
   * class, which becomes that child's parent; if the leaves match the collection exactly, that
   * child is reused. When no child fits, a new stream class is created for the collection. Finally
   * the members are detached from extension, and extension becomes a child of the result.
   */
  private Cls subsume(Cls extension,Collection collection){
    Cls rel = null;
    Collection rels;
    Cls prt,smbl;
    for(Iterator it = dbr.getDirectSubclasses().iterator();it.hasNext();){
      if((prt=(Cls)it.next()).equals(META_DATA)) continue;

      rels=new HashSet();
      for(Iterator it0 = prt.getDirectSubclasses().iterator();it0.hasNext();){
        smbl = (Cls)it0.next();
        // Only direct children with no subclasses of their own count as leaves.
        if(smbl.getSubclasses().isEmpty()) rels.add(smbl);
      }
      if(rels.containsAll(collection)){
        rels.removeAll(collection);
        if(rels.size()>0){
          if(rel == null){
            rel = KB.createCls(null,DBR);
            rel.setDocumentation("@ontobase stereotype = Stream");
            for(Iterator it0 = collection.iterator();it0.hasNext();){
              smbl = (Cls)it0.next();
              if(!smbl.hasDirectSuperclass(rel)) smbl.addDirectSuperclass(rel);
            }
          }
          for(Iterator it0 = collection.iterator();it0.hasNext();){
            ((Cls)it0.next()).removeDirectSuperclass(prt);
          }
          if(!prt.hasDirectSuperclass(rel)) prt.addDirectSuperclass(rel);
        }
        else rel = prt;  // subsuming range
      }
    }

    if(rel == null){
       rel = KB.createCls(null,DBR);
       rel.setDocumentation("@ontobase stereotype = Stream");
    for(Iterator it0 = collection.iterator();it0.hasNext();)
      {
        smbl = (Cls)it0.next();
        if(!smbl.hasDirectSuperclass(rel)) smbl.addDirectSuperclass(rel);
      }
     }
    for(Iterator it0 = collection.iterator();it0.hasNext();){
      ((Cls)it0.next()).removeDirectSuperclass(extension);
    }
    if(!extension.hasDirectSuperclass(rel)) extension.addDirectSuperclass(rel);
    return rel;
  }

  /**
   * Collects relations to exclude for one strand. Its name loses its first and last characters, so
   * "<A.B~1>" gives prefix "A" and suffix "B" once the "~1" suffix is cut. The result holds
   * relations under "A^" and "B^", relations that are instances of DATA's instances whose names
   * start or end with "A." or "B.", and spans named after either half of the strand's type name.
   * Classes already in dont are left out.
   */
  private Collection constraints(Cls strand){
    Collection spans=new HashSet();
    String prefix;

    String sgn=strand.getName();
    sgn = sgn.substring(1,sgn.length()-1);
    int endSgn=sgn.indexOf(".");
    // With no dot the prefix is empty and the suffix is the whole name, so only the suffix lookup
    // runs.
    prefix=sgn.substring(0,endSgn>0?endSgn:0);
    String suffix=sgn.substring(endSgn+1);
    Collection targs = new HashSet();
    Cls targ,sub;
    Iterator it,it1;
    if(prefix.length()>0){
      int r=prefix.indexOf("~");
      if(r>0) prefix=prefix.substring(0,r);
      targ=KB.getCls(prefix+"^");
    if(targ!=null)
      for(it1=targ.getDirectSubclasses().iterator();it1.hasNext();){
        sub=(Cls)it1.next();
        if(ONTOSPACE.contains(sub)&&!dont.contains(sub)) targs.add(sub);
      }

      spans.addAll(targs);
    }

    targs = new HashSet();
    if(suffix.length()>0){
      int r=suffix.indexOf("~");
      if(r>0) suffix=suffix.substring(0,r);
      targ=KB.getCls(suffix+"^");
      if(targ!=null)
        for(it1=targ.getDirectSubclasses().iterator();it1.hasNext();){
          sub=(Cls)it1.next();
          if(ONTOSPACE.contains(sub)&&!dont.contains(sub)) targs.add(sub);
        }

      spans.addAll(targs);
    }
    
    targs = new HashSet();
    // Goes two instance levels down: from the concepts whose type is DATA to the relations whose
    // type is such a concept.
    for(it=DATA.getDirectInstances().iterator();it.hasNext();){
        targ=(Cls)it.next();
        sgn=targ.getName();
        if(sgn.startsWith(prefix+".")||sgn.endsWith(prefix+".")||
           sgn.startsWith(suffix+".")||sgn.endsWith(suffix+".")){
          for(it1=targ.getDirectInstances().iterator();it1.hasNext();){
            targ=(Cls)it1.next();
            if(ONTOSPACE.contains(targ)&&!dont.contains(targ)) targs.add(targ);
          }
      }
    }
    spans.addAll(targs);
    
    sgn = strand.getDirectType().getName();
    String sgC;

    targs = new HashSet();
    // The strand's type name is split again, at its first dot, and spans whose names begin with
    // "<" plus a half or contain "." plus a half are also added.
    endSgn=sgn.indexOf(".");
    if(endSgn>=0){
      prefix=sgn.substring(0,endSgn);
      suffix=sgn.substring(endSgn+1);
      for(it1=((ArrayList)Navigator.spans.clone()).iterator();it1.hasNext();){
        targ=(Cls)it1.next();
        sgC=targ.getName();
        if(sgC.startsWith("<"+prefix)||sgC.indexOf("."+prefix)>0||
           sgC.startsWith("<"+suffix)||sgC.indexOf("."+suffix)>0){
          if(dont.contains(targ)) continue;
          targs.add(targ);
        }
    }
    }
    spans.addAll(targs);
    return spans;
  }

  /**
   * Returns the entry whose non-empty set contains all of stream and is the smallest such set, or
   * null: with recorded {a,b,c} and {a,b}, stream {a} picks {a,b}. On equal sizes the first one
   * found is kept.
   */
  private Map.Entry contains(Map rels,Collection stream){
    Map.Entry rel = null;
    Map.Entry entry = null;
    Collection col = null;
    Collection best = null;
    int size = 0;
    for(Iterator it = rels.entrySet().iterator();it.hasNext();){
      if((entry =(Map.Entry) it.next())==null) throw new IllegalStateException("Map.Entry is null");
      if((col = (Collection)entry.getValue())==null) throw new IllegalStateException("Map.Entry value is null");
      // The map must not hold the very set being tested, because a set trivially contains itself.
      if(stream==col) throw new IllegalStateException("Static map contains static collection");
      if((size=col.size())>0&&col.containsAll(stream)&&(best==null||best.size()>size)){
        rel = entry;
        best = col;
      }
    }
    return rel;
  }

  /**
   * Returns the entry whose non-empty set lies entirely inside stream and is the largest such set,
   * or null: with stream {a,b,c} and recorded {a} and {a,b}, it picks {a,b}.
   */
  private Map.Entry contains(Collection stream,Map rels){
    Map.Entry rel = null;
    Map.Entry entry = null;
    Collection col = null;
    Collection best = null;
    int size = 0;
    for(Iterator it = rels.entrySet().iterator();it.hasNext();){
      if((entry =(Map.Entry) it.next())==null) throw new IllegalStateException("Map.Entry is null");
      if((col = (Collection)entry.getValue())==null) throw new IllegalStateException("Map.Entry value is null");
      if(stream==col) throw new IllegalStateException("Static map contains static collection");
      if((size=col.size())>0&&stream.containsAll(col)&&(best==null||best.size()<size)){
        rel = entry;
        best = col;
      }
    }
    return rel;
  }

  /**
   * For every recorded set other than stream itself, collects the members it shares with stream.
   * The overlap must be strictly smaller than both sets, otherwise it throws: stream {a,b} with
   * {b,c} gives {b}, while {a} inside stream throws. Disjoint sets give an empty overlap.
   */
  private Map intersects(Collection stream,Map rels){
    Map intersects = new HashMap();
    Map.Entry entry = null;
    Object key,member;
    Collection collection = null;
    Collection temp = null;
    for(Iterator it = rels.entrySet().iterator();it.hasNext();){
      if((entry =(Map.Entry) it.next())==null) throw new IllegalStateException("Map.Entry is null");
         if((key = entry.getKey())==null) throw new IllegalStateException("Map.Entry key is null");
         if((temp = (Collection)entry.getValue())==null) throw new IllegalStateException("Map.Entry value is null");
         if(stream==temp) continue;
         int n = 0;
         collection=new HashSet();
         for(Iterator it0 = stream.iterator();it0.hasNext();){
           member=it0.next();
           for(Iterator it1 = temp.iterator();it1.hasNext();){
              if(member.equals(it1.next())){
                collection.add(member);
                n++;
              }
           }
         }
         if(n<stream.size()&&n<temp.size()){
           intersects.put(key,collection);
         } else throw new IllegalStateException("Invalid intersection");
    }
    return intersects;
  }

  /**
   * True when none of the class's grandparents has MODEL among its superclasses.
   */
  private boolean free(Cls span){
    Cls format;
    for(Iterator it = span.getDirectSuperclasses().iterator();it.hasNext();){
      for(Iterator it1 = ((Cls)it.next()).getDirectSuperclasses().iterator();it1.hasNext();){
        format = (Cls)it1.next();
        if(format.hasSuperclass(MODEL)) return false;
      }
    }
    return true;
  }

  /**
   * Returns false when an edge joins nodes labelled lbl1 and lbl2 in either direction, or when any
   * error occurs. While scanning, the source node of each edge ending at lbl1 is handed to
   * delObjV. The scan runs over a copy of the edge list so that changes to the panel do not affect
   * it.
   */
  private boolean span(String lbl1,String lbl2){
    Edge edge;
    Node node0 = null,node1 = null;

    for (Iterator it = ((Vector)graph.panel.vedge.clone()).iterator();it.hasNext();){
       try{
        edge = (Edge)it.next();
        node0 = (Node)graph.panel.vnode.get(edge.to);
        node1 = (Node)graph.panel.vnode.get(edge.from);
        if((node0.lbl.equals(lbl1)&&node1.lbl.equals(lbl2))||(node1.lbl.equals(lbl1)&&node0.lbl.equals(lbl2))) return false;
        if(node0.lbl.equals(lbl1)) {
            graph.mH.delObjV(node1,null,null,false);
           }
      }
      catch(Exception e){
        e.printStackTrace();
        return false;
      }
    }
    return true;
  }

  /**
   * Tries "n.lbl1", then "n.lbl1~1", "~2" and so on. It returns the first class found that is not
   * a metaclass, has SIGN equal to sc's name and has a direct type whose name contains lbl2; it
   * returns null at the first name with no class.
   */
  public Cls getUniqueSpan(String n,String lbl1,String lbl2,Cls sc){
      uniqueName = n+"."+lbl1;
      Cls span =KB.getCls(uniqueName);
      int cutoff;
      int NUM = 1;
      while(span!=null){
          if(!span.isClsMetaCls()&&(sc.getName()).equals(span.getOwnSlotValue(META_SIGN))
                  ) {
              for(Iterator it = span.getDirectTypes().iterator();it.hasNext();)
                 if((((Cls)it.next()).getName()).indexOf(lbl2)>=0) return span;
          }
          // lastIndexOf(126) finds the last '~' (character code 126): with none, "~NUM" is
          // appended; with one after the start, the old suffix is replaced; a '~' at position 0
          // throws.
          cutoff=uniqueName.lastIndexOf(126);
          if (cutoff<0) uniqueName += ('~' + (String.valueOf(NUM)));
          else if (cutoff>0) uniqueName = uniqueName.substring(0,cutoff)+ ('~' +  (String.valueOf(NUM)));
          else throw new IllegalStateException("Invalid name: "+uniqueName);
          NUM++;
          span = KB.getCls(uniqueName);
      }
      return span;
  }

   // name must be unique with respect to getCls()
  public String getUniqueName(String name){
     // Counts up from 1 until no class has the name: with "A.B" and "A.B~1" taken it returns
     // "A.B~2". When a ']' follows the last '~', a new suffix is appended instead of replacing
     // that one. Also leaves the result in the static uniqueName.
     uniqueName = name;
     int cutoff;
     int NUM = 1;
     while(KB.getCls(uniqueName)!=null){
        cutoff=uniqueName.lastIndexOf(126);
        if (cutoff<0||uniqueName.lastIndexOf(']')>cutoff) uniqueName += ('~' + (String.valueOf(NUM)));
        else if (cutoff>0) uniqueName = uniqueName.substring(0,cutoff)+ ('~' +  (String.valueOf(NUM)));
        else throw new IllegalStateException("Invalid name: "+uniqueName);
        NUM++;
      }
    return uniqueName;
  }

  /**
   * Follows the same "~NUM" sequence while it keeps finding ordinary classes. It returns the first
   * metaclass it finds under one of these names, or null when a name is free: if "A.B" is a plain
   * class and "A.B~1" does not exist, the result is null.
   */
  public Cls getUniqueCls(String name){
    Cls tcls=KB.getCls(name);
    uniqueName = name;
    int NUM = 1;
    int cutoff;
    while(tcls!=null&&!tcls.isClsMetaCls()){
      cutoff=uniqueName.lastIndexOf(126);
      if (cutoff<0) uniqueName += ('~' + (String.valueOf(NUM)));
      else if (cutoff>0) uniqueName = uniqueName.substring(0,cutoff)+ ('~' +  (String.valueOf(NUM)));
      else throw new IllegalStateException("Invalid name: "+uniqueName);
      tcls=KB.getCls(uniqueName);
      NUM++;
    }
    return tcls;
  }

  private Cls link(Cls attr, String start_lbl, String end_lbl, boolean exists){
     // find path

    ArrayList path = getPath(start_lbl,end_lbl);
    Slot argsSlot = KB.getSlot(":ARGS");
    Cls source = null,targ = null;
    Node node;
    source = KB.getCls(GROUND+start_lbl);
    attr.setOwnSlotValue(argsSlot,source.getOwnSlotValue(argsSlot));
    boolean start = true ;
    for(int s=1;s<path.size();s++){
      node=(Node)path.get(s);
      targ=KB.getCls(GROUND+node.lbl);
      // Each path node needs a model class distinct from the previous one.
      if(targ==null||targ.equals(source))
            throw new IllegalStateException("Path point "+s+" is self-refering: "+targ);
      link(attr,source,targ,exists,start);
      start = ! start;
      link(attr,targ,source,exists,start);
      source = targ;
    }
   return reify(source);
  }

  /**
   * shunt must be a model class, so its name starts with the ground prefix. Selects its INSTANCE
   * slots that allow targ; when exists is true and found is false, only required slots are kept.
   * Each selected slot is attached to span with all its facet values and made required, allowing
   * only reify(targ). Returns null when no slot matched.
   */
  private Cls link(Cls span, Cls shunt, Cls targ,boolean exists,boolean found){
      Slot slot;

      if(!shunt.getName().startsWith(GROUND))  throw new IllegalStateException("Illegal start of path: "+shunt.getName());
      Cls allowedCls = null;
      ArrayList sls = new ArrayList();

      for(Iterator it = shunt.getDirectTemplateSlots().iterator();it.hasNext();){
         slot=(Slot)it.next();
         if(shunt.getTemplateSlotValueType(slot)==ValueType.INSTANCE
                 && shunt.getTemplateSlotAllowedClses(slot).contains(targ)
                 && (!exists||found||shunt.getTemplateSlotMinimumCardinality(slot)>0))
            sls.add(slot);
      }

      for(Iterator it = sls.iterator();it.hasNext();){
        slot = (Slot)it.next();
        span.addDirectTemplateSlot(slot);
        span.setTemplateSlotValueType(slot,ValueType.INSTANCE);
        for(Iterator it0 = shunt.getTemplateFacets(slot).iterator();it0.hasNext();){
          Facet f = (Facet)it0.next();
          span.setTemplateFacetValue(slot,f,shunt.getTemplateFacetValue(slot,f));
        }
        allowedCls=reify(targ);
        span.setTemplateSlotAllowedClses(slot,Arrays.asList(new Cls[]{allowedCls}));
        span.setTemplateSlotMinimumCardinality(slot,1);
      }
     return allowedCls;
  }

  private Cls reify(Cls tn) {
     Cls host,strand;
     String sign;
     Slot key,signSlot,initSlot,argsSlot;
     Map mp;
     Map.Entry entry;
     Facet facet;
     Cls tQuery;

    host=tn.getDirectType();
    if(!host.getDirectSuperclasses().contains(DB))
      throw new IllegalArgumentException(tn.getName()+" does not belong to "+DB.getName());
    signSlot=KB.getSlot(":SIGN");
    initSlot=KB.getSlot(":INIT");
    argsSlot=KB.getSlot(":ARGS");
   
    strand=KB.getCls(host.getName()+"^");
    if(strand==null){
       mp = new HashMap();
      // aggregate must find non-instance slots, or no data-object class is created.
      aggregate(tn,mp);
      if(mp.isEmpty()) throw new IllegalArgumentException("Malformed or empty extension: "+tn.getName());
      strand=KB.createCls(host.getName()+"^",Arrays.asList(new Cls[]{HOST}),host);
      strand.setDocumentation("@ontobase stereotype = Data Object");
      // SIGN points back to tn, which lets aggregate follow it from the "^" class; ARGS names the
      // tuple template.
      strand.setOwnSlotValue(signSlot,tn.getName());
      strand.setOwnSlotValue(initSlot,"Q:");
      tQuery=KB.createCls(host.getName()+">",Arrays.asList(new Cls[]{KEY}),host);
      tQuery.setOwnSlotValue(signSlot,strand.getName());
      tQuery.setDocumentation("@ontobase stereotype = Tuple Template");
      strand.setOwnSlotValue(argsSlot,tQuery.getName());

      // inherit host capabilities
      for(Iterator it0 = mp.entrySet().iterator();it0.hasNext();){
        entry = (Map.Entry)it0.next();
        host=(Cls)entry.getKey();
          for(Iterator it1 = ((Collection)entry.getValue()).iterator();it1.hasNext();){
            Slot sl = (Slot)it1.next();
            strand.addDirectTemplateSlot(sl);
            for(Iterator it00 = host.getTemplateFacets(sl).iterator();it00.hasNext();){
              facet = (Facet)it00.next();
              strand.setTemplateFacetValue(sl,facet,host.getTemplateFacetValue(sl,facet));
            }
          }
      }
      for(Iterator it0 = tn.getDirectTemplateSlots().iterator();it0.hasNext();){
        key=(Slot)it0.next();
        // Only value slots go into the template; instance slots are copied onto the data-object
        // class through aggregate.
        if(tn.getTemplateSlotValueType(key)==ValueType.INSTANCE) continue;
        sign=(String)tn.getTemplateFacetValue(key,KB.getFacet("$SIGN"));
        tQuery.addDirectTemplateSlot(key);
        for(Iterator it00 = tn.getTemplateFacets(key).iterator();it00.hasNext();){
          facet = (Facet)it00.next();
          tQuery.setTemplateFacetValue(key,facet,tn.getTemplateFacetValue(key,facet));
        }

       // Each template slot refers to its own column: ARGS takes the slot's SIGN, INIT becomes
       // COLREF and OBO becomes QBE.
       tQuery.setTemplateFacetValue(key,KB.getFacet("$ARGS"),sign);
       tQuery.setTemplateFacetValue(key,KB.getFacet("$INIT"),"COLREF");
       tQuery.setTemplateFacetValue(key,KB.getFacet("$OBO"),"QBE");

     }

      tQuery.setEditable(false);
    }
    strand.setEditable(false);

   return strand;
  }

  /**
   * Fills mp with each class reached from host mapped to its non-instance slots. A class below
   * META_HOST is first replaced by the model its SIGN names. Required instance slots lead
   * recursively into their allowed classes; optional ones are skipped. host is entered in mp
   * before its slots are scanned, so cycles stop.
   */
  private void aggregate(Cls host,Map mp){
    Cls dectHost=null;
    Collection strandClses;

    if(host==null) throw new IllegalArgumentException("Illegal parent: null");
    Slot signSlot=KB.getSlot(":SIGN");

    String sign;

    // aggregate upstream
    if(host.hasSuperclass(META_HOST)){
        sign = (String)host.getOwnSlotValue(signSlot);
        if(sign == null) throw new IllegalArgumentException("Not grounded: "+host.getName());
        if((dectHost=KB.getCls(sign))==null) throw new IllegalArgumentException("Illegal ground: "+sign);
        host=dectHost;
    }
   
    Collection temp = host.getDirectTemplateSlots();
    // A class with no direct template slots throws, so every class that is reached must declare
    // slots.
    if(temp.isEmpty()) throw new IllegalArgumentException("Malformed or empty extension: "+host.getName());
   
    strandClses = new HashSet();
    mp.put(host,strandClses);
    
    for (Iterator it=temp.iterator();it.hasNext();){
      try{
       Slot sl = (Slot)it.next();
        if(host.getTemplateSlotValueType(sl)==ValueType.INSTANCE){
          if(host.getTemplateSlotMinimumCardinality(sl)<=0) continue;
          temp = host.getTemplateSlotAllowedClses(sl);
          for(Iterator it1 =temp.iterator();it1.hasNext();){
            dectHost=(Cls)it1.next();
            if(!mp.containsKey(dectHost))
              aggregate(dectHost,mp);
          }
          continue;
        }
        else sl.setOwnSlotValue(signSlot,host.getName());
        strandClses.add(sl);
      }catch (UnsupportedOperationException e1){
            e1.printStackTrace(System.out);
      }
    }
  }

  /**
   * Depth-first search that treats edges as undirected and uses each edge endpoint as an index
   * into the node list. It does not revisit nodes already in the path and removes the last node
   * when a branch fails, so it returns as soon as the path ends at end_lbl.
   */
  void getPath(ArrayList path, ArrayList temp_vedge, ArrayList temp_vnode, String end_lbl){
    Node node = (Node)path.get(path.size()-1);
    Node node1 = null;
    for(Iterator it = temp_vedge.iterator();it.hasNext();){
        Edge edge = (Edge)it.next();
        if (edge.from==node.intNode){
            node1 = (Node)temp_vnode.get(edge.to);
            if(path.contains(node1)) continue;
            path.add(node1);
            // Finding the target at a direct neighbour stops the scan with that node left on the
            // path.
            if(node1.lbl.equals(end_lbl))  break;
            getPath(path,temp_vedge,temp_vnode,end_lbl);
            if(((Node)path.get(path.size()-1)).lbl.equals(end_lbl)) return;
            path.remove(path.size()-1);
        }
        else if (edge.to==node.intNode){
            node1 = (Node)temp_vnode.get(edge.from);
            if(path.contains(node1)) continue;
            path.add(node1);
            if(node1.lbl.equals(end_lbl))  break;
            getPath(path,temp_vedge,temp_vnode,end_lbl);
            if(((Node)path.get(path.size()-1)).lbl.equals(end_lbl)) return;
            path.remove(path.size()-1);
        }
    }
  }

  /**
   * Copies an edge into the main panel, reusing nodes equal to the given ones and otherwise
   * appending clones numbered by nnodes. Edge endpoints are list indices, so a node whose index
   * differs from its intNode throws. An edge already present is not added again. Returns the
   * panel's copy of source.
   */
  public Node add(Edge edge,Node source,Node node) throws CloneNotSupportedException{
      Node temp = (Node)source.clone();
      Node temp1 = (Node)node.clone();
      Edge newEdge = (Edge)edge.clone();
      newEdge.from = -1;
      newEdge.to = -1;
      for (Iterator it = graph.panel.vnode.iterator();it.hasNext();){
          Node node1 = (Node)it.next();
          if (node1.equals(temp))
              newEdge.from = graph.panel.vnode.indexOf(node1);
          if (node1.equals(temp1))
            newEdge.to = graph.panel.vnode.indexOf(node1);
      }
      if (newEdge.from < 0){
          // nnodes is incremented as each node is appended, so the new node's number matches its
          // index only while nnodes equals the list size.
          temp.intNode = graph.panel.nnodes++;
          graph.panel.vnode.add(temp);
          newEdge.from = graph.panel.vnode.indexOf(temp);
      }
      else temp = (Node)graph.panel.vnode.get(newEdge.from);
      if (newEdge.to < 0){
          temp1.intNode = graph.panel.nnodes++;
          graph.panel.vnode.add(temp1);
          newEdge.to = graph.panel.vnode.indexOf(temp1);
      }
      else temp1 = (Node)graph.panel.vnode.get(newEdge.to);
      if (graph.panel.vedge.contains(newEdge)) return temp;
      if (newEdge.from != temp.intNode || newEdge.to != temp1.intNode)
          throw new RuntimeException("Inconsistent edge: "+temp.lbl+" - "+temp1.lbl);
      graph.panel.vedge.add(newEdge);
      graph.panel.nedges++;
    return temp;
  }

     /**
      * Forwards the selection to the tab and discards any exception it raises.
      */
     public void setSelection(String s) {
        try {
            ontoBase.setSelection(s);
        } catch (Exception e) {
        }
    }
}
