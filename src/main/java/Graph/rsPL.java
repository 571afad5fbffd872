/*
 * Saves a graph diagram held by a GraphPanel as a file of Prolog facts, and loads such a file back
 * into the panel, using a tuProlog engine to query the facts. Saving runs in the constructor when
 * mode is "Save": a header holding dre_version, then for each node a dre_node fact followed by
 * that node's synonym, font, colour, SQL, pick-list, column-colour, column-font and column
 * order/width facts, then one dre_edge fact per edge. Opening runs when mode is "Open": the whole
 * file becomes the engine's theory, nodes are read first in both dre_node layouts, then each inner
 * helper class queries its own facts by node number, and edges come last. The theory is cleared
 * after reading. The inner classes share the outer engine, the output stream f and getStrPL, each
 * offers a GET/SET pair keyed on intNode, and the flag rsIniB records whether a step failed.
 */
package Graph;

import alice.tuprolog.InvalidTheoryException;
import alice.tuprolog.Prolog;
import alice.tuprolog.SolveInfo;
import alice.tuprolog.Struct;
import alice.tuprolog.Theory;

import java.awt.Font;
import java.awt.Panel;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Vector;

/*****************************************************************
** class rsPL  (Read/Save Prolog-formatted file class)     **
** (Read the file in format Prolog terms?)                      **
** The classes NodeFont,NodeColor,NodeSyn,... save, display,... **
** node with different properties, which are connected with thet**
** number of node.                                              **
*****************************************************************/
public class rsPL extends Panel {

    /**
     * Holds the theory parsed from the file while an Open runs; the constructor clears it once
     * reading ends or fails, so queries only find facts during restorePL.
     */
    public Prolog engine = new Prolog();  
    GraphPanel panel;
    Graph_2 graph;
    /**
     * Output target used in Save mode only; it stays null when a file is opened.
     */
    OutputStream f = null;
    /**
     * Overall status. It starts true and is set false by failed writes, a bad theory, node read
     * errors or an exception in the constructor; Save mode shows an error message when it is false
     * after savePL.
     */
    boolean rsIniB = true;
    /**
     * Owner, label and title of the node flagged "Primary"; when several such nodes are read, the
     * last one wins.
     */
    String[] sL = new String[3];
    /**
     * Helper instances for the per-node property facts; the save loop replaces each one with a
     * fresh instance for every node, while openFileRead creates each one once.
     */
    NodeSql nsql;
    NodeColPickList ncpl;
    NodeFont nft;
    NodeColor ncl;
    NodeColorColumns ncc;
    NodeFontColumns ncf;
    NodeSyn nds;
    NodeColWidthGrid hcwg;
    NodeColWidthGridNew hcwgn;
    /**
     * Fact type and argument name of the value being unquoted, kept only to give context in
     * getStrPL's error message.
     */
    String
      getStrPLType,
      getStrPLObj;

    /**
     * All the work happens at construction: mode "Save" writes the graph to namef, mode "Open"
     * reads namef into the panel, and any other mode does nothing. On an exception the theory is
     * cleared and rsIniB is set false before the exception is passed to the caller.
     */
    public rsPL(GraphPanel panel,Graph_2 graph,String namef,String mode)
                throws Exception {
	try {
	this.panel = panel;
	this.graph = graph;
	if (mode.equals("Save")) {
	    f = new FileOutputStream(namef);
	    savePL();
	    if (!rsIniB) Graph_2.mm.mess("Error save "+namef);
	} else if (mode.equals("Open")) {
	    restorePL(namef);
	    // Reading is finished, so the facts are dropped; the panel now holds the loaded nodes and
	    // edges.
	    engine.clearTheory();
	}
	} catch(Exception ex) {
	    engine.clearTheory();
	    rsIniB = false;
            throw ex;
	}
    }

    /**
     * The order fixes the file layout: the header comes first, each node's property facts directly
     * follow its dre_node fact, and edges follow all nodes; fClose ends the stream so the file is
     * complete.
     */
    void savePL() {
	fHeader();
        getListNode();
        getListEdge();
        fClose();
    }

    // Reading Prolog file
    void restorePL(String fname) throws IOException {
	openFileRead(fname);
    }

    /**
     * Loads every clause of the file as the engine's theory and then fills the panel. Node facts
     * must be read before the property readers, because those loop over panel.vnode and query by
     * each node's intNode; edges are read last. A syntax error in the file arrives as
     * InvalidTheoryException, which is printed and leaves rsIniB false; other IOExceptions
     * propagate to the constructor.
     */
    void openFileRead(String fname) throws IOException {
	try {
          engine.setTheory(new Theory(new FileInputStream(fname)));
	  panel.iniEdge();
	  getNode_old();
	  getNode_new();
	  nft = new NodeFont(this);
	  nft.gsNodeFont("GET",null);
	  ncl = new NodeColor(this);
	  ncl.gsNodeColor("GET",null);
	  nds = new NodeSyn(this);
	  nds.gsNodeSyn("GET",null);
	  hcwgn = new NodeColWidthGridNew(this);
	  hcwgn.getNodeColWidthGrid(); 
	  hcwg = new NodeColWidthGrid(this);
	  hcwg.getNodeColWidthGrid(); 
	  nsql = new NodeSql(this);
	  nsql.gsNodeSql("GET",null);
	  ncpl = new NodeColPickList(this);
	  ncpl.gsNodeColLookup("GET",null);
	  ncc = new NodeColorColumns(this);
	  ncc.gsNodeColorColumns("GET",null);
	  ncf = new NodeFontColumns(this);
	  ncf.gsNodeFontColumns("GET",null);
	  getEdge();
        }
	catch (InvalidTheoryException e) {
            e.printStackTrace(System.out);
            rsIniB = false;
        }
    }

    // Strips the enclosing single quotes of a Prolog atom.
    String getStrPL(String s) {
	String str=null;
	int nl;

	nl = s.length();
	try {
	    // Only strings of two or more characters are stripped, and each end is handled on its own:
	    // "'abc'" gives "abc", "'abc" gives "abc", and a lone "'" is returned unchanged.
	    if (nl >1) {
		if (s.startsWith("'")) {
		    str = s.substring(1,s.length());
		} else str = s;
                if (str.endsWith("'")) str = str.substring(0,str.length()-1);
	    } else str = s;
	    return str;
	} catch (Exception e) {
	    Graph_2.mm.mess("Exception getStrPL('"+s+"'),"+getStrPLType+","+getStrPLObj);
	    return null;
	}
    }

    // Reading of the file, old format nodes.
    void getNode_old() {
	 // i counts the solution being read, starting at 1, and appears in the error message so that a
	 // bad fact can be located.
	 int i=1;
	 SolveInfo sol = null;
	 SolveInfo sub = null;
         String X,Y,Dx,Dy,Sx,Sy,Sw,Sh,Fixed,IntNode,Xsql,Ysql,Wsql,Hsql,Psql,IDobj;
	 Node node;
        int 
           sqlX,
           sqlY,
           sqlW,
           sqlH;

	try {

	    getStrPLType = "dre_node";

	    // Matches only the 22-argument dre_node layout. The 9-argument layout that saveNode writes
	    // does not match this query, and this layout does not match getNode_new's query.
	    sol = engine.solve("dre_node(X,Y,Dx,Dy,Sx,Sy,Sw,Sh,Fixed,Own,Lbl,Titl,"
				+ "Flag,BColor,FColor,IntNode,Xsql,Ysql,Wsql,Hsql,Psql,IDobj).");
	    // Each pass reads the current solution, and the loop stops once the engine has no open
	    // alternatives, so solveNext is only called when another match may exist.
	    while(sol.isSuccess()) {
                node = new Node();
		sub = sol;
		X = sub.getTerm("X").getTerm().toString();
		// Numeric arguments are parsed with new Integer; a non-integer term throws
		// NumberFormatException, which ends the whole loop in the outer catch and keeps the nodes
		// already added.
		node.x = new Integer(X); 
		Y = sub.getTerm("Y").getTerm().toString();
		node.y = new Integer(Y);
		Dx = sub.getTerm("Dx").getTerm().toString();
		node.dx = new Integer(Dx); 
		Dy = sub.getTerm("Dy").getTerm().toString();
		node.dy = new Integer(Dy); 

		Sx = sub.getTerm("Sx").getTerm().toString();
		node.sx = new Integer(Sx); 
		Sy = sub.getTerm("Sy").getTerm().toString();
		node.sy = new Integer(Sy); 
		Sw = sub.getTerm("Sw").getTerm().toString();
		node.sw = new Integer(Sw); 
		Sh = sub.getTerm("Sh").getTerm().toString();
		node.sh = new Integer(Sh); 

		getStrPLObj = "Fixed";
		Fixed = getStrPL(sub.getTerm("Fixed").getTerm().toString());
		// Only the atoms true and false change node.fixed; any other value leaves the Node
		// default.
		if (Fixed.equals("true")) node.fixed = true;
		else if (Fixed.equals("false")) node.fixed = false;

		getStrPLObj = "Own";
		node.own = getStrPL(sub.getTerm("Own").getTerm().toString());
		getStrPLObj = "Lbl";
		node.lbl = getStrPL(sub.getTerm("Lbl").getTerm().toString());
		getStrPLObj = "Titl";
		node.titl = getStrPL(sub.getTerm("Titl").getTerm().toString());
		getStrPLObj = "Flag";
		node.flagPMD = getStrPL(sub.getTerm("Flag").getTerm().toString());
		getStrPLObj = "BColor";
		node.sBColor = getStrPL(sub.getTerm("BColor").getTerm().toString());
		// -1 marks "no colour set"; NodeColor's writer skips a node whose back and fore colours
		// are both -1.
		if (node.sBColor == null) node.sBColor = "-1";
		getStrPLObj = "FColor";
		node.sFColor = getStrPL(sub.getTerm("FColor").getTerm().toString());
		if (node.sFColor == null) node.sFColor = "-1";

		IntNode = sub.getTerm("IntNode").getTerm().toString();
		node.intNode = new Integer(IntNode); 

		Xsql = sub.getTerm("Xsql").getTerm().toString();
		sqlX = new Integer(Xsql).intValue(); 
		Ysql = sub.getTerm("Ysql").getTerm().toString();
		sqlY = new Integer(Ysql).intValue(); 
		Wsql = sub.getTerm("Wsql").getTerm().toString();
		sqlW = new Integer(Wsql).intValue(); 
		Hsql = sub.getTerm("Hsql").getTerm().toString();
		sqlH = new Integer(Hsql).intValue(); 
		getStrPLObj = "Psql";
		Psql = getStrPL(sub.getTerm("Psql").getTerm().toString());
		// The atom NULL in the file stands for "no SQL text" and is stored as null.
		if (Psql.equals("NULL")) Psql = null;

		// Stores the SQL area geometry and text from the old fact; a dre_node_sql fact for the
		// same node, read later by NodeSql, overwrites it.
		node.parSql.setPar(sqlX,sqlY,sqlW,sqlH,Psql);

		getStrPLObj = "IDobj";
		IDobj = getStrPL(sub.getTerm("IDobj").getTerm().toString());
		node.idObj = "-1";
		if (IDobj != null) node.idObj = IDobj;

		// A failed add is reported and flagged but does not stop reading the remaining nodes;
		// nnodes is not raised for a node that was not stored.
		try {
        	    panel.vnode.add(node);
		    panel.nnodes++;
		} catch(Exception e) {
		    Graph_2.mm.mess("Exception panel.vnode.addElement(): "+e.toString());
		    rsIniB = false;
		}

		if (node.flagPMD.equals("Primary")) {
		   sL[0] = node.own;
		   sL[1] = node.lbl;
		   sL[2] = node.titl;
		}

		if (!engine.hasOpenAlternatives()) break;
		sol = engine.solveNext();
		i++;
	    }

        } catch(Exception e) {
                Graph_2.mm.mess("Exception getNode_old(),node err nn="+i+"\n"+e.toString());
                rsIniB = false;
	}
    }
    
    // Reading nodes from the file, the new format of "dre_node"
    void getNode_new() {
	 int i=1;
	 SolveInfo sol = null;
	 SolveInfo sub = null;
	 String X,Y,Fixed,IntNode,IDobj;
	 Node node;

	try {

	    getStrPLType = "dre_node";

	    // Matches the 9-argument layout that saveNode writes, where each value is wrapped in a
	    // named term such as x(X). Only position, fixed flag, names, flag and object id are read
	    // here; colours, fonts and SQL data come from the separate property facts.
	    sol = engine.solve("dre_node(node(IntNode),x(X),y(Y),fixed(Fixed),owner(Own),name(Lbl),type(Titl),flag(Flag),idobj(IDobj)).");
	    while(sol.isSuccess()) {
                node = new Node();
		sub = sol;
		X = sub.getTerm("X").getTerm().toString();
		node.x = new Integer(X); 
		Y = sub.getTerm("Y").getTerm().toString();
		node.y = new Integer(Y);

		getStrPLObj = "Fixed";
		Fixed = getStrPL(sub.getTerm("Fixed").getTerm().toString());
		if (Fixed.equals("true")) node.fixed = true;
		else if (Fixed.equals("false")) node.fixed = false;

		getStrPLObj = "Own";
		node.own = getStrPL(sub.getTerm("Own").getTerm().toString());
		getStrPLObj = "Lbl";
		node.lbl = getStrPL(sub.getTerm("Lbl").getTerm().toString());
		getStrPLObj = "Titl";
		node.titl = getStrPL(sub.getTerm("Titl").getTerm().toString());
		getStrPLObj = "Flag";
		node.flagPMD = getStrPL(sub.getTerm("Flag").getTerm().toString());

		IntNode = sub.getTerm("IntNode").getTerm().toString();
		node.intNode = new Integer(IntNode); 

		getStrPLObj = "IDobj";
		IDobj = getStrPL(sub.getTerm("IDobj").getTerm().toString());
		node.idObj = "-1";
		if (IDobj != null) node.idObj = IDobj;

		try {
        	    panel.vnode.add(node);
		    panel.nnodes++;
		} catch(Exception e) {
		    Graph_2.mm.mess("Exception panel.vnode.addElement(): "+e.toString());
		    rsIniB = false;
		}

		if (node.flagPMD.equals("Primary")) {
		   sL[0] = node.own;
		   sL[1] = node.lbl;
		   sL[2] = node.titl;
		}

		if (!engine.hasOpenAlternatives()) break;
		sol = engine.solveNext();
		i++;
	    }

        } catch(Exception e) {
                Graph_2.mm.mess("Exception getNode_new(),node err nn="+i+"\n"+e.toString());
                rsIniB = false;
	}
    }

    // Recording of the one node.
    void saveNode(Node node) {
	// Writes the node in the 9-argument layout read by getNode_new, one argument per line. fixed,
	// flag and idobj are written as single-quoted atoms, while owner, name and type go through
	// quotePL so that an embedded single quote keeps the term valid. A write failure only clears
	// rsIniB, and the rest of the save continues.
	String s2;
        s2 = "dre_node(\n" +
             "  node("+node.intNode+"),\n" +
             "  x("+node.x+"),\n" +           // x
             "  y("+node.y+"),\n" +           // y
             "  fixed('"+node.fixed+"'),\n" +   // fixed
             "  owner("+quotePL(node.own)+"),\n" +            // own
             "  name("+quotePL(node.lbl)+"),\n" +              // lbl
             "  type("+quotePL(node.titl)+"),\n" +             // titl
             "  flag('"+node.flagPMD+"'),\n" +           // flagPMD
             "  idobj('"+node.idObj+"')).\n";

        try {
	    byte[] bufer = s2.getBytes();
	    f.write(bufer);
	} catch(Exception e) {
	    rsIniB = false;
	}
    }

    // Quotes a Prolog atom; one holding a single quote goes in double quotes, the quote doubled, as info(...) is.
    private String quotePL(String s) {
	// For example, O'Hara is written as "O''Hara" in double quotes, Smith is written as 'Smith',
	// and a null value is written as 'null'.
	return (s == null || s.indexOf('\'') < 0) ? "'"+s+"'" : "\""+s.replaceAll("'","''")+"\"";
    }

    // Reading edge from the file.
    void getEdge() {
	// Tries the newest edge layout first and the 3-argument layout last. Each query has its own
	// arity and so matches only facts of its own shape, which means a file mixing layouts loads
	// every edge once.
	getEdge(2);
	getEdge(1);
	getEdge(0);
    }

    // Reading edge from the file.
    void getEdge(int tp) {
	 SolveInfo sol = null;
	 SolveInfo sub = null;
         String 
           From,To,Len,Info,TLine;
	 Edge edge;
	 String query=null;

	 if (tp == 2) query = "dre_edge(node_from(From),node_to(To),len(Len),info(Info),type(TLine)).";
	 else if (tp == 1) query = "dre_edge(From,To,Len,Info).";
	 else if (tp == 0) query = "dre_edge(From,To,Len).";
	try {
	    getStrPLType = "dre_edge";
	    sol = engine.solve(query);
	    while(sol.isSuccess()) {
		edge = new Edge();
		sub = sol;
		From = sub.getTerm("From").getTerm().toString();
		edge.from = new Integer(From); 
		To = sub.getTerm("To").getTerm().toString();
		edge.to = new Integer(To);
		Len = sub.getTerm("Len").getTerm().toString();
		edge.len = new Integer(Len); 
		// Only the 4- and 5-argument layouts carry an info text, and only the 5-argument layout
		// carries a line type; older edges keep Edge's defaults for those fields.
		if (tp == 2 || tp == 1) {
		    Info = getStrPL(sub.getTerm("Info").getTerm().toString());
		    edge.info = Info;
		    if (tp == 2) {
		      TLine = sub.getTerm("TLine").getTerm().toString();
		      edge.lineType = new Integer(TLine);
		    }
		} 
		panel.vedge.add(edge);
		panel.nedges++;
		if (!engine.hasOpenAlternatives()) break;
		sol = engine.solveNext();
            }
            // Reached only when every solution was read without an exception. Failures in this
            // method are swallowed silently and do not clear rsIniB.
            rsIniB = true;
        } catch(Exception e) {
        }
    }

    // Save the edge.
    void saveEdge(Edge edge) {

        String s2;
        // Doubles single quotes in info and writes it inside double quotes; for example, it's is
        // written as "it''s". Edges are always written in the 5-argument layout, the first one
        // getEdge tries.
        String modinfo=new String(edge.info);
        modinfo = modinfo.replaceAll("'","''");

	s2 = "dre_edge(\n" +
             "  node_from("+edge.from+"),\n" +
             "  node_to("+edge.to+"),\n" +
             "  len("+edge.len+"),\n" +
             "  info(\""+modinfo+"\"),\n" +
             "  type("+edge.lineType+")\n" +
             ").\n";
        try {
            byte[] bufer = s2.getBytes();
            f.write(bufer);
        } catch(Exception e) { rsIniB = false; }
    }

    // Save all nodes.
    void getListNode() {
	// Walks the first nnodes entries of vnode. For each node, saveNode writes the dre_node fact
	// and then each property helper appends its own facts, so all facts of one node stay together
	// in the file. A helper whose SET path finds nothing to store writes nothing.
	Node node;
	for (int i = 0; i < panel.nnodes; i++) {
	    node = (Node)panel.vnode.get(i);
	    saveNode(node);
	    nds = new NodeSyn(this);
	    nds.gsNodeSyn("SET",node);
	    nft = new NodeFont(this);
	    nft.gsNodeFont("SET",node);
	    ncl = new NodeColor(this);
	    ncl.gsNodeColor("SET",node);
	    nsql = new NodeSql(this);
	    nsql.gsNodeSql("SET",node);
	    ncpl = new NodeColPickList(this);
	    ncpl.gsNodeColLookup("SET",node);
	    ncc = new NodeColorColumns(this);
	    ncc.gsNodeColorColumns("SET",node);
	    ncf = new NodeFontColumns(this);
	    ncf.gsNodeFontColumns("SET",node);
	    hcwgn = new NodeColWidthGridNew(this);
	    hcwgn.saveNodeColWidthGridNew(node);
	}
    }

    // Save all edge.
    void getListEdge() {
	Edge edge;

	// Edges are written after all nodes, in vedge order, each as a 5-argument dre_edge fact.
	for (int i = 0; i < panel.nedges; i++) {
            edge = (Edge)panel.vedge.get(i);
            saveEdge(edge);
        }
    }

    void fHeader() {
        String s2="";   
	try {
	    // Lines starting with % are Prolog comments, so the file stays loadable as a theory;
	    // dre_version is the header's one fact.
	    s2 = "%%%%%%%%%%%%%%%%%%%%%%%%\n" +
	     "% DynamicReverseEngine diagram\n" +
	     "% Prolog syntax compatible\n" +
	     "%%%%%%%%%%%%%%%%%%%%%%%%\n" +
	     "dre_version('"+graph.version0+"').\n";
	    byte[] bufer = s2.getBytes();
	    f.write(bufer);
        } catch(Exception e) { rsIniB = false; }
    }

    public void fClose() {
	try {
	    // Closing ends the file; a failure here clears rsIniB, so the constructor reports the save
	    // as failed.
	    f.close();
	} catch (Exception e) {
	    rsIniB = false;
	}
    }

    // Lookup (pick list) column definitions of a node
    public final class NodeColPickList {

	/**
	 * Back reference to the outer rsPL, used here only to reach the panel's node list; the engine,
	 * the stream and getStrPL come from the enclosing instance.
	 */
	rsPL iPL;
	NodeColPickList(rsPL ipl) { iPL=ipl; }

	// GET reads the definitions of all nodes, SET stores those of the given node
	private void gsNodeColLookup(String f,Node node) {
	    // GET ignores node and reads for every node in the panel; SET ignores the panel and writes
	    // only the given node. Any other mode string does nothing.
	    if (f.equals("GET")) {
                for (int i = 0; i < iPL.panel.nnodes; i++) {
                    getNodeColLookup_1((Node)iPL.panel.vnode.get(i));
	        }
	    } else if (f.equals("SET")) setNodeColLookup_1(node); 
	}

	// reading the lookup column definitions for a node
	private void getNodeColLookup_1(Node node) {
	    SolveInfo sol = null;
	    SolveInfo sub = null;
	    String
		TPickCol=null,
		SPickCol=null,
		SSql=null;
	    String[] SShowColList=null;
	    try {
		// Every matching fact for this node adds one entry, so a node can have several pick-list
		// definitions; entries are appended to vpicklist without clearing it first.
		sol = engine.solve(
             		"dre_node_picklist(node("+node.intNode+"),"+
			"targcol(TPickCol),"+
			"src(pickcol(SPickCol),"+
			"showcol(SShowCol),"+
			"sql(SSql))).");
                while(sol.isSuccess()) {
		    sub = sol;
             	    TPickCol = sub.getTerm("TPickCol").getTerm().toString();
		    TPickCol = getStrPL(TPickCol);
             	    SPickCol = sub.getTerm("SPickCol").getTerm().toString();
		    SPickCol = getStrPL(SPickCol);
             	    SSql = sub.getTerm("SSql").getTerm().toString();
		    SSql = getStrPL(SSql);
		    // showcol holds a Prolog list. Each element is turned into text with all single quotes
		    // removed, so ['A','B'] yields {"A","B"}.
		    Struct listCol = (Struct)sub.getTerm("SShowCol").getTerm();
		    SShowColList = new String[listCol.listSize()];
		    int ip=0;
		    for (Iterator i = listCol.listIterator(); i.hasNext();) {
			SShowColList[ip] = (String.valueOf(i.next())+"").replaceAll("'", "");
			ip++;
		    }
		    // Entry layout, in this order: target column, source pick column, shown-columns array,
		    // SQL text.
		    Vector v = new Vector(4);
		    v.addElement(TPickCol);
		    v.addElement(SPickCol);
		    v.addElement(SShowColList);
		    v.addElement(SSql);
		    node.vpicklist.addElement((Object)v);
		    if (!engine.hasOpenAlternatives()) break;
		    sol = engine.solveNext();
	        }
	    } catch(Exception e) {
		    System.out.println("Exception getNodeColLookup_1() : "+e.toString());
	    }
	}

	// Store the lookup column definitions of a node.
	private void setNodeColLookup_1(Node node) {
	    String TPickCol,SPickCol,SSql;
	    try {	 
		String[] SShowCol;
		int sz;
		sz = node.vpicklist.size();
		if (sz > 0) {
		    for (int i=0; i < sz; i++) {
		    	// Each stored definition becomes its own dre_node_picklist fact.
		    	TPickCol = node.getTPickCol(i);
		    	SPickCol = node.getSPickCol(i);
		        SSql = node.getPickColSql(i);
		        SShowCol = node.getSPickCols(i);
		        setNodeColLookup_2(node.intNode,TPickCol,SPickCol,SSql,SShowCol);
		    }
		}
	    } catch(Exception e) {
		    System.out.println("Exception setNodeColLookup_1() : "+e.toString());
	    }
	}

	// Store node the lookup column definitions.
	// Current node.
        private void setNodeColLookup_2(int nodenum, String TPickCol,
			String SPickCol,String SSql,String[] SShowCol) {
	   String s2,modinfo=new String("");
	   // Builds the showcol list with a comma after every element but the last, so {"A","B","C"}
	   // gives ['A','B','C'] and an empty array gives [].
	   int sz=SShowCol.length;
	   s2 = "dre_node_picklist(\n" +
	        "  node("+nodenum+"),\n" +
		"  targcol('"+TPickCol+"'),\n" +
                "  src( pickcol('"+SPickCol+"'),\n" +
                "       showcol([";
	   for (int i=0; i < sz; i++) {
	        if (i<(sz-1)) s2 += "'"+SShowCol[i]+"',";
	        else if (i==(sz-1)) s2 += "'"+SShowCol[i]+"'";
	   }
	   // The SQL text is escaped like edge info: single quotes are doubled and the result is
	   // wrapped in double quotes.
	   modinfo=new String(SSql);
	   modinfo = modinfo.replaceAll("'","''");
	   s2 += "]),\n"+
                 "       sql(\""+modinfo+"\")))"+
		 ".\n";
        	   try {
        	        byte[] bufer = s2.getBytes();
        	        f.write(bufer);
        	    } catch(Exception e) {
        	}
        }

    }

    // Column fonts for the visual query builder
    //
    public final class NodeFontColumns {

	rsPL iPL;
	NodeFontColumns(rsPL ipl) { iPL=ipl; }

	/**
	 * Same GET/SET dispatch as the pick-list helper: GET reads all panel nodes, SET writes the one
	 * given node.
	 */
	private void gsNodeFontColumns(String f,Node node) { 
	    if (f.equals("GET")) {
                for (int i = 0; i < iPL.panel.nnodes; i++) {
                    getNodeFontColumns_1((Node)iPL.panel.vnode.get(i));
	        }
	    } else if(f.equals("SET")) setNodeFontColumns_1(node); 
	}

	// reading the font column definitions for a node
	private void getNodeFontColumns_1(Node node) {
	    SolveInfo sol = null;
	    SolveInfo sub = null;
	    String
		TPickCol=null,
		NFont=null,
		TFont=null,
		SFont=null,
		Alignment=null;
	    try {
		// Queries every per-column font fact of the node; each match adds one row, and colFont is
		// not cleared first.
		sol = engine.solve(
             		"dre_node_font_column(node("+node.intNode+"),"+
			"targcol(TPickCol),"+
			"font( name(NFont),type(TFont),size(SFont) ),"+
			"alignment(Alignment)).");
                while(sol.isSuccess()) {
		    sub = sol;
             	    TPickCol = sub.getTerm("TPickCol").getTerm().toString();
		    TPickCol = getStrPL(TPickCol);
             	    NFont = sub.getTerm("NFont").getTerm().toString();
		    NFont = getStrPL(NFont);
             	    // Font type and size keep the raw term text without unquoting and are written
             	    // back without quotes in setNodeFontColumns_2.
             	    TFont = sub.getTerm("TFont").getTerm().toString();
             	    SFont = sub.getTerm("SFont").getTerm().toString();
             	    Alignment = sub.getTerm("Alignment").getTerm().toString();
		    Alignment = getStrPL(Alignment);
		    // Row layout, which the writer reads by index: 0 column, 1 font name, 2 type, 3 size,
		    // 4 alignment.
		    String ColObj[] = {TPickCol,NFont,TFont,SFont,Alignment};
		    node.colFont.addElement(ColObj);
		    if (!engine.hasOpenAlternatives()) break;
		    sol = engine.solveNext();
	        }
	    } catch(Exception e) {
		    System.out.println("Exception getNodeFontColumns_1(): "+e.toString());
	    }
	}

	// Store the font column definitions of a node.
	private void setNodeFontColumns_1(Node node) {
	    try {	 
		String[] ColObj;
		int sz;
		sz = node.colFont.size();
		if (sz > 0) {
		    for (int i=0; i < sz; i++) {
		    	ColObj = (String[])node.colFont.get(i);
		    	setNodeFontColumns_2(node.intNode,
				ColObj[0],ColObj[1],
				ColObj[2],ColObj[3],ColObj[4]
			);
		    }
		}
	    } catch(Exception e) {
		    System.out.println("Exception setNodeFontColumns_1(): "+e.toString());
	    }
	}

	// Store node the font column definitions.
	// Current node.
        void setNodeFontColumns_2(
	    int nodenum, String TPickCol,
	    String NFont,String TFont,String SFont,
	    String Alignment) {
	   String s2;
	   // Column, font name and alignment are written as single-quoted atoms; type and size are
	   // written exactly as they were read.
	   s2 = "dre_node_font_column(\n" +
	        "  node("+nodenum+"),\n" +
		"  targcol('"+TPickCol+"'),\n" +
                "  font(name('"+NFont+"'),type("+TFont+"),size("+SFont+")),\n" +
                "  alignment('"+Alignment+"'))"+
		".\n";
        	   try {
        	        byte[] bufer = s2.getBytes();
        	        f.write(bufer);
        	    } catch(Exception e) {
        	}
        }
    }

    // The new column color for the visual query builder
    //
    public final class NodeColorColumns {

	rsPL iPL;
	NodeColorColumns(rsPL ipl) { iPL=ipl; }

	private void gsNodeColorColumns(String f,Node node) { 
	    if (f.equals("GET")) {
                for (int i = 0; i < iPL.panel.nnodes; i++) {
                    getNodeColorColumns_1((Node)iPL.panel.vnode.get(i));
	        }
	    } else if(f.equals("SET")) setNodeColorColumns_1(node); 
	}

	// reading the color column definitions for a node
	private void getNodeColorColumns_1(Node node) {
	    SolveInfo sol = null;
	    SolveInfo sub = null;
	    String
		TPickCol=null,
		BackColor=null,
		ForeColor=null;
	    try {
		// Each matching fact adds a row {column, back colour, fore colour} to colColor, and the
		// writer reads indices 0 to 2 in that order.
		sol = engine.solve(
             		"dre_node_color_column(node("+node.intNode+"),"+
			"targcol(TPickCol),"+
			"color( back(BackColor),fore(ForeColor))).");
                while(sol.isSuccess()) {
		    sub = sol;
             	    TPickCol = sub.getTerm("TPickCol").getTerm().toString();
		    TPickCol = getStrPL(TPickCol);
             	    BackColor = sub.getTerm("BackColor").getTerm().toString();
		    BackColor = getStrPL(BackColor);
             	    ForeColor = sub.getTerm("ForeColor").getTerm().toString();
		    ForeColor = getStrPL(ForeColor);
		    String ColObj[] = {TPickCol,BackColor,ForeColor};
		    node.colColor.addElement(ColObj);
		    if (!engine.hasOpenAlternatives()) break;
		    sol = engine.solveNext();
	        }
	    } catch(Exception e) {
		    System.out.println("Exception getNodeColLookup_1() : "+e.toString());
	    }
	}

	// Store the color column definitions of a node.
	private void setNodeColorColumns_1(Node node) {
	    try {	 
		String[] ColObj;
		int sz;
		sz = node.colColor.size();
		if (sz > 0) {
		    for (int i=0; i < sz; i++) {
		    	ColObj = (String[])node.colColor.get(i);
		    	setNodeColorColumns_2(node.intNode,
				ColObj[0],ColObj[1],ColObj[2]
			);
		    }
		}
	    } catch(Exception e) {
		    System.out.println("Exception setNodeColorColumns_1() : "+e.toString());
	    }
	}

	// Store node the color column definitions.
	// Current node.
        void setNodeColorColumns_2(int nodenum, String TPickCol,
			String BackColor,String ForeColor) {
	   String s2;
	   // All three values are written as single-quoted atoms, which getStrPL strips again on
	   // reading.
	   s2 = "dre_node_color_column(\n" +
	        "  node("+nodenum+"),\n" +
		"  targcol('"+TPickCol+"'),\n" +
                "  color( back('"+BackColor+"'),fore('"+ForeColor+"'))"+
		").\n";
        	   try {
        	        byte[] bufer = s2.getBytes();
        	        f.write(bufer);
        	    } catch(Exception e) {
        	}
        }
    }

    /**
     * Reads and writes one whole-node font as a dre_node_font fact, whose node number is a bare
     * first argument rather than wrapped in node(...).
     */
    public final class NodeFont {

	rsPL iPL;
	NodeFont(rsPL ipl) { iPL=ipl; }

	private void gsNodeFont(String f,Node node) { 
	    if (f.equals("GET")) {
                for (int i = 0; i < iPL.panel.nnodes; i++) {
                    getNodeFont_1((Node)iPL.panel.vnode.get(i));
	        }
	    } else if(f.equals("SET")) setNodeFont_1(node); 
	}

	// read node data
	private void getNodeFont_1(Node node) {
	    SolveInfo sol = null;
	    SolveInfo sub = null;
	    String
		NFont=null,
		TFont=null,
		SFont=null;
	    int TFnt, SFnt;

	    try {
		// If several facts match, each builds a new Font, and the last one wins.
		sol = engine.solve("dre_node_font("+node.intNode+",name(NFont),type(TFont),size(SFont)).");
                while(sol.isSuccess()) {
		    sub = sol;
             	    NFont = sub.getTerm("NFont").getTerm().toString();
		    NFont = getStrPL(NFont);
             	    TFont = sub.getTerm("TFont").getTerm().toString();
		    // type is the java.awt.Font style number (0 plain, 1 bold, 2 italic, 3 bold italic)
		    // and size is the point size; non-numeric text throws and leaves ft as it was.
		    TFnt = new Integer(TFont).intValue();
		    SFont = sub.getTerm("SFont").getTerm().toString();
		    SFnt = new Integer(SFont).intValue();
		    node.ft = new Font(NFont,TFnt,SFnt);
		    if (!engine.hasOpenAlternatives()) break;
		    sol = engine.solveNext();
	        }
	    } catch(Exception e) {
		    System.out.println("Exception getNodeFont_1() : "+e.toString());
	    }
	}

	private void setNodeFont_1(Node node) {
	    // A node without a font writes no dre_node_font fact.
	    if (node.ft != null) {
	    String s2 = "dre_node_font(\n" +
	                "  "+node.intNode+",\n" +
		        "  name('"+node.ft.getName()+"'),\n" +
                        "  type("+node.ft.getStyle()+"),\n" +
                        "  size("+node.ft.getSize()+"))"+
		".\n";
        	   try {
        	        byte[] bufer = s2.getBytes();
        	        f.write(bufer);
        	    } catch(Exception e) {
        	}
	    }
        }
    }

    /**
     * Whole-node back and fore colours, kept as text in sBColor and sFColor.
     */
    public final class NodeColor {

	rsPL iPL;
	NodeColor(rsPL ipl) { iPL=ipl; }

	private void gsNodeColor(String f,Node node) { 
	    if (f.equals("GET")) {
                for (int i = 0; i < iPL.panel.nnodes; i++) {
                    getNodeColor_1((Node)iPL.panel.vnode.get(i));
	        }
	    } else if(f.equals("SET")) setNodeColor_1(node); 
	}

	// read node data
	private void getNodeColor_1(Node node) {
	    SolveInfo sol = null;
	    SolveInfo sub = null;
	    String
		BColor=null,
		FColor=null;

	    try {
		// A match overwrites any colours set by an old-format dre_node fact; with several matches
		// the last one wins.
		sol = engine.solve("dre_node_color(node("+node.intNode+"),"+
			"back(BColor),fore(FColor)).");
                while(sol.isSuccess()) {
		    sub = sol;
             	    BColor = sub.getTerm("BColor").getTerm().toString();
		    BColor = getStrPL(BColor);
		    FColor = sub.getTerm("FColor").getTerm().toString();
		    FColor = getStrPL(FColor);
		    node.sBColor = BColor;
		    node.sFColor = FColor;
		    if (!engine.hasOpenAlternatives()) break;
		    sol = engine.solveNext();
	        }
	    } catch(Exception e) {
		    System.out.println("Exception getNodeColor_1() : "+e.toString());
	    }
	}

	private void setNodeColor_1(Node node) {
	    // A fact is written when at least one colour differs from -1; for example, back -1 with
	    // fore 255 still produces one.
	    if (!node.sBColor.equals("-1") || !node.sFColor.equals("-1")) {
	    String s2 = "dre_node_color(\n" +
	                "  node("+node.intNode+"),\n" +
		        "  back('"+node.sBColor+"'),\n" +
                        "  fore('"+node.sFColor+"')"+
		").\n";
        	   try {
        	        byte[] bufer = s2.getBytes();
        	        f.write(bufer);
        	    } catch(Exception e) {
        	}
	    }
        }
    }

    /**
     * A free-text synonym per node, stored as dre_node_synonym(node(N), Text).
     */
    public final class NodeSyn {
	rsPL iPL;
	NodeSyn(rsPL ipl) { iPL=ipl; }

	private void gsNodeSyn(String f,Node node) {
	    if (f.equals("GET")) {
                for (int i = 0; i < iPL.panel.nnodes; i++) {
                    getNodeSyn_1((Node)iPL.panel.vnode.get(i));
	        }
	    } else if(f.equals("SET")) setNodeSyn_1(node); 
	}

	private void getNodeSyn_1(Node node) {

	    SolveInfo sol = null;
	    SolveInfo sub = null;
	    String Syn=null;

	    try {
		// The second argument matches any term; its text, stripped of outer single quotes, becomes
		// the synonym, and the last match wins.
		sol = engine.solve("dre_node_synonym("+
			"node("+node.intNode+"),"+
			"Syn)."); 
                while(sol.isSuccess()) {
		    sub = sol;
             	    Syn = sub.getTerm("Syn").getTerm().toString();
		    Syn = getStrPL(Syn);
		    node.synonym = Syn;
		    if (!engine.hasOpenAlternatives()) break;
		    sol = engine.solveNext();
	        }
	    } catch(Exception e) {
		    System.out.println("Exception getNodeSyn_1() : "+e.toString());
	    }
	}

	private void setNodeSyn_1(Node node) {

	    if (node.synonym != null) {
	    // The synonym is escaped like edge info and is also trimmed, so leading and trailing
	    // blanks are not saved.
	    String modinfo = node.synonym.replaceAll("'","''").trim();
	    String s2 = "dre_node_synonym(\n" +
	                "  node("+node.intNode+"),\n" +
		        "  \""+modinfo+"\").\n";
        	   try {
        	        byte[] bufer = s2.getBytes();
        	        f.write(bufer);
        	    } catch(Exception e) {
        	}
	    }
        }
    }

    /**
     * Geometry and SQL text of a node's SQL area, held in node.parSql.
     */
    public final class NodeSql {

	rsPL iPL;
	NodeSql(rsPL ipl) { iPL=ipl; }

	private void gsNodeSql(String f,Node node) { 
	    if (f.equals("GET")) {
                for (int i = 0; i < iPL.panel.nnodes; i++) {
                    getNodeSql_1((Node)iPL.panel.vnode.get(i));
	        }
	    } else if(f.equals("SET")) setNodeSql_1(node); 
	}

	private void getNodeSql_1(Node node) {

	    SolveInfo sol = null;
	    SolveInfo sub = null;
	    String s=null;
	    int x,y,w,h;

	    try {
		// Overrides what an old-format dre_node fact set through parSql.setPar; a node without a
		// dre_node_sql fact keeps that earlier value.
		sol = engine.solve("dre_node_sql(node("+node.intNode+")," +
			"x(X),y(Y),w(W),h(H),sql(Sql))."); 
                while(sol.isSuccess()) {
		    sub = sol;
             	    s = sub.getTerm("Sql").getTerm().toString();
		    s = getStrPL(s);
             	    // All four numbers must parse as integers; otherwise the exception skips
             	    // setPar for this match and ends reading for the node.
             	    x = new Integer(sub.getTerm("X").getTerm().toString()).intValue();
             	    y = new Integer(sub.getTerm("Y").getTerm().toString()).intValue();
             	    w = new Integer(sub.getTerm("W").getTerm().toString()).intValue();
             	    h = new Integer(sub.getTerm("H").getTerm().toString()).intValue();
		    node.parSql.setPar(x,y,w,h,s);
		    if (!engine.hasOpenAlternatives()) break;
		    sol = engine.solveNext();
	        }
	    } catch(Exception e) {
		    System.out.println("Exception getNodeSql_1() : "+e.toString());
	    }
	}

	private void setNodeSql_1(Node node) {

	    // A node with no SQL text writes no fact, so its geometry alone is not saved.
	    if (node.parSql.getS() != null) {
	    // Single quotes are doubled and the text is trimmed before being wrapped in double quotes,
	    // as for the synonym.
	    String modinfo = node.parSql.getS().replaceAll("'","''").trim();
	    String s2 = "dre_node_sql(\n" +
	                "  node("+node.intNode+"),\n" +
		        "  x("+node.parSql.getX()+"),\n" +
			"  y("+node.parSql.getY()+"),\n" +
			"  w("+node.parSql.getW()+"),\n" +
			"  h("+node.parSql.getH()+"),\n" +
		        "  sql(\""+modinfo+"\")).\n";
        	   try {
        	        byte[] bufer = s2.getBytes();
        	        f.write(bufer);
        	    } catch(Exception e) {
        	}
	    }
        }
    }

    /*******************************************************
    Column widths of the grid of each node, read from the old
    "dre_node_gcw" and the newer "dre_node_columns_width" terms.

      dre_node_gcw(
      	0, // node number (int)
      	'1,1,1,1,50,1,0,1,1,1,0,1,0,0,0,1' // column widths
	).
    ********************************************************/
    public final class NodeColWidthGrid {

	rsPL iPL;
	NodeColWidthGrid(rsPL ipl) { iPL=ipl; }

        /**
         * For each node, the old dre_node_gcw value is read first and the newer
         * dre_node_columns_width value second, so when both exist the newer value is the one left
         * in colWidthList.
         */
        void getNodeColWidthGrid() {
            Node node;
            for (int i = 0; i < iPL.panel.nnodes; i++) {
                node = (Node)iPL.panel.vnode.get(i);
		getNodeColWidthGrid_old1(node);
                getNodeColWidthGrid_new1(node);
            }
        }

	/*
	** Reading of the string - node parameters 
	** Get the string of the parameters sets
	*/
	void getNodeColWidthGrid_old1(Node node) {
	    SolveInfo sub = null;
	    try {
		// Takes only the first solution. If nothing matches, reading the X binding throws, the
		// catch swallows it, and colWidthList keeps its previous value; the atom NULL clears it.
		sub = engine.solve("dre_node_gcw("+node.intNode+",X).");
		node.colWidthList = iPL.getStrPL(sub.getTerm("X").getTerm().toString());
		if (node.colWidthList.equals("NULL")) node.colWidthList = null;
	    } catch(Exception e) {
	    }
	}

	void getNodeColWidthGrid_new1(Node node) {
	    SolveInfo sub = null;
	    try {
		// Same single-solution read for the wrapped layout; NULL gets no special treatment here.
		sub = engine.solve("dre_node_columns_width("+"node("+node.intNode+"),colswidth(X)).");
		node.colWidthList = iPL.getStrPL(sub.getTerm("X").getTerm().toString());
	    } catch(Exception e) {
	    }
	}

	/**
	 * Writes only the newer dre_node_columns_width layout, and nothing when colWidthList is null.
	 */
	void saveNodeColWidthGrid(Node node) {
	    String s;
	    if (node.colWidthList != null) {
			s = 
				"dre_node_columns_width(\n"+
				"  node("+node.intNode+"),\n"+
			    "  colswidth('"+node.colWidthList+"'))"+
				".\n";
		     try {
        		byte[] bufer = s.getBytes();
        		f.write(bufer);
		     } catch(Exception e) {
		     }
	    }
	}

    }

    // Order and width of each grid column of a node
    public final class NodeColWidthGridNew {

	rsPL iPL;
	NodeColWidthGridNew(rsPL ipl) { iPL=ipl; }

        /**
         * Reads the order and width rows for every node in the panel.
         */
        void getNodeColWidthGrid() {
            for (int i = 0; i < iPL.panel.nnodes; i++) {
                getNodeColWidthGrid((Node)iPL.panel.vnode.get(i));
            }
        }

	void getNodeColWidthGrid(Node node) {
	    SolveInfo sol = null;
	    SolveInfo sub = null;
	    String
		Col=null,
		COrder=null,
		CWidth=null;
	    try {
		// vCOW is emptied first, so a repeated read replaces the rows instead of adding to them,
		// and a node without such facts ends with an empty list.
		node.vCOW.clear();
	    	sol = engine.solve("dre_node_order_width_column("+
				"node("+node.intNode+"),"+
           			"targcol(Col),"+
           			"order(COrder),"+
           			"width(CWidth))."); 
            	while(sol.isSuccess()) {
			sub = sol;
             		Col = sub.getTerm("Col").getTerm().toString();
		    	Col = iPL.getStrPL(Col);
             		COrder = sub.getTerm("COrder").getTerm().toString();
             		CWidth = sub.getTerm("CWidth").getTerm().toString();
			// Row layout is {column, order, width}; order and width keep the raw term text and are
			// written back without quotes.
			node.vCOW.addElement(new String[]{Col,COrder,CWidth});
		    	if (!engine.hasOpenAlternatives()) break;
			sol = engine.solveNext();
	    	}
	    } catch(Exception e) {
	    }
	}

	void saveNodeColWidthGridNew(Node node) {
	    String s;
	    String[] cow;
	    int sz = node.vCOW.size();
	    // A node with no rows writes nothing; otherwise each row becomes one
	    // dre_node_order_width_column fact, with the column single-quoted.
	    if (sz == 0) return;
		for (int i = 0; i < sz; i++) {
			cow = (String[])node.vCOW.get(i);
			s = 
				"dre_node_order_width_column(\n"+
				"  node("+node.intNode+"),\n"+
			    "  targcol('"+cow[0]+"'),\n"+
			    "  order("+cow[1]+"),\n"+
			    "  width("+cow[2]+"))"+
				".\n";
		     try {
        		byte[] bufer = s.getBytes();
        		f.write(bufer);
		     } catch(Exception e) {
		     }
		}
	}

    }

}
