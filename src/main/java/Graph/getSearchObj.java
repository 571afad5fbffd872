/*
 * Builds a Swing panel for browsing database schema objects over a connOra connection and passing
 * the selected ones to Graph_2. connect places the panel in the mFrame and calls showAll. showAll
 * loads the type list from Graph_2.dat, builds the right-hand tree of owners and types from
 * all_users, and then reQuery runs the SQL in the text area and groups its OWNER, OBJECT_TYPE and
 * OBJECT_NAME columns into the left-hand tree. Both trees start on one shared root node, and
 * jTree_add gives the left tree a fresh root so they stop sharing nodes. Double-clicking a leaf in
 * the left tree gathers the selected objects and the selected type nodes of the right tree, and if
 * any type nodes were collected it passes the objects to Gr.iniThread.
 */
package Graph;

import com.borland.dbswing.JdbTable;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;
import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

           //################### СОЗДАЕМ ОТДЕЛЬНЫЙ КЛАСС ПОИСКА ОБЪЕКТОВ #######################################
public class getSearchObj extends JPanel implements ActionListener { 

    /**
     * Gr supplies image paths, the config file name, status messages, the cursor and the worker
     * thread that receives the selected objects.
     */
    Graph_2 Gr;
    JPanel contentPanel;
    /**
     * Holds the SQL text that reQuery_0 runs; setSqlObject fills or rewrites it.
     */
    JTextArea jdbTextField;
    JScrollPane jScrollPane;
    JScrollPane jScrollPaneTree1, jScrollPaneTree2;
    JLabel jTreeLabel1, jTreeLabel2;
    JButton jButton, buttonConnect, buttonDisConnect, buttonCFG;
    Image pict;
    ImageIcon im;
    
    /**
     * x and y are the running insertion point that jbInit moves down the panel, w and h size the
     * panel and the frame, and y1 is the label offset added at each label row.
     */
    int fl, x, y, w = 500, h = 520, y1 = 21;

    String sObjName = null, sObjOwner = null, sObjType = null, sql = null;
    /**
     * Rows of {owner, object name, type, unset} that getObj builds from the left tree's selection
     * and that getActionTree passes to Gr.iniThread.
     */
    String[][] ssObj;

    /**
     * Set by getObj when at least one selected row is an object leaf.
     */
    boolean bgetObj = false;
    
    /**
     * Root of the left tree's model. It starts shared with jTree2; jTree_add hands the filled node
     * to jTree2 and replaces this field with a new empty root, which reQuery then fills.
     */
    DefaultMutableTreeNode top = new DefaultMutableTreeNode("Tree nodes");
    /**
     * TreePath entries of jTree2 type nodes collected by getTreeNodeChild; when it is empty,
     * getActionTree does not start the thread.
     */
    Vector vTreeNodeChild = new Vector(50);
    
    JTree jTree, jTree2;
    JdbTable jdbTable;
    
    /**
     * Column indexes of OBJECT_TYPE, OBJECT_NAME and OWNER in the current result, set by
     * getCheckColName before reQuery reads any cells.
     */
    int objTypeCol = 0, objNameCol = 0, objOwnerCol = 0;
    /**
     * Maps each object leaf node of the left tree to {owner, object name, type}; cleared and
     * refilled on every reQuery that finds the three columns.
     */
    HashMap hMTree = new HashMap();

    /**
     * One QueryDataSet reused for every query; reQuery_0 closes it before giving it a new query.
     */
    QueryDataSet qdt;
    /**
     * Type labels for the right tree: '<ALL>' first, then the entries from Graph_2.dat.getTypeObj;
     * filled only while empty.
     */
    Vector listTypes;

    public connOra cOra;
    public String user = "", url = "", passw;

    mFrame mFr;
    /**
     * Last selected node of the left tree, refreshed on each mouse press.
     */
    DefaultMutableTreeNode treeNode;

    
    /**
     * Creates the connection helper and the components, then jbInit lays them out. A failure in
     * jbInit is reported through Gr.msg instead of thrown, so the panel can be left partly built.
     * The panel only goes into mFr when connect succeeds.
     */
    public getSearchObj( Graph_2 Gr0, mFrame mFr0 ){
        super();

        Gr = Gr0;
        mFr = mFr0;
        cOra = new connOra( Gr, this );

        contentPanel = new JPanel();
        contentPanel.setLayout( new XYLayout() );
        contentPanel.setVisible(true);

        qdt = new QueryDataSet();
        jTreeLabel1 = new JLabel();
        jTreeLabel2 = new JLabel();
        jTree = new JTree( top );
        jTree.setToolTipText("Schema tree");
        jTree.setEditable(false);
        jTree.setRootVisible(false);
        jTree.addMouseListener( treeMouse );

        jScrollPane = new JScrollPane();
        jScrollPaneTree1 = new JScrollPane();
        jScrollPaneTree2 = new JScrollPane();
        jdbTextField = new JTextArea();
        jdbTextField.setLineWrap(true);
        jdbTextField.setWrapStyleWord(true);
        // sql is still null here, so the text area starts empty.
        jdbTextField.setText(sql);

        listTypes = new Vector(50);
        jButton = new JButton();
        buttonCFG = new JButton();

            try {
                jbInit();
                this.validate();
            } catch (Exception ex) {
                Gr.msg( "Exception getSearchObj(): " + ex.toString() );
            }

    }

    /**
     * Closes the connection held by cOra; the boolean that closeConn returns is ignored here.
     */
    public void destroy() { // *** ЗАКРЫТИЕ БАЗЫ ДАННЫХ ***
        cOra.closeConn();
    }

    /**
     * Places components on contentPanel with XYLayout and moves y down after each band. With x and
     * y at 0, the SQL area spans 0..70, the buttons sit at y 71 at x 1, 28, 55 and 82, and the
     * trees start at y 71+27+21+10 = 129 with height 360. It ends with showAll(true), so building
     * the panel already fills the type tree and runs the SQL query.
     */
    private void jbInit() throws Exception { // РИСОВАТЬ НАЧИНАЕМ

        im = new ImageIcon( Graph_2.cPath + "images/refresh.gif" );
        jButton.setIcon( im );
        jButton.setToolTipText("Refresh schema information");
        jButton.setBounds( new Rectangle( 2, 113, 27, 27 ) );
        // Refresh reruns reQuery on whatever text the SQL area currently holds.
        jButton.addActionListener( new ActionListener(){
            public void actionPerformed( ActionEvent e ){ jButton_actionPerformed( e ); } // *** ЗАПРОС БД ***
        } );

        //######## НАСТРОЙКА ПАРАМЕТРОВ #####################################
        buttonCFG.setIcon( new ImageIcon( Gr.cPath + "images/open_cfg.gif" ) );
        buttonCFG.setToolTipText("View DRE configuration file " + Gr.fileCfgPL);
        buttonCFG.setBackground( Color.gray );
        buttonCFG.addActionListener( new ActionListener(){
            public void actionPerformed( ActionEvent e ){ buttonCFG_actionPerformed( e ); }
        } );

        buttonDisConnect = new JButton();
        buttonDisConnect.setIcon( new ImageIcon( Gr.cPath + "images/disconnect.gif" ) );
        buttonDisConnect.setToolTipText("Disconnect from source");
        buttonDisConnect.setBackground( Color.gray );
        // Disconnect starts disabled; connect enables it once a connection is made.
        buttonDisConnect.setEnabled(false);
        buttonDisConnect.addActionListener( new ActionListener(){
            public void actionPerformed( ActionEvent e ){ buttonDisConnect_actionPerformed( e ); }
        } );

        buttonConnect = new JButton();
        buttonConnect.setIcon( new ImageIcon( Gr.cPath + "images/connect.gif" ) );
        buttonConnect.setToolTipText("Connect to selected source");
        buttonConnect.setBackground( Color.gray );
        buttonConnect.addActionListener( new ActionListener(){
            public void actionPerformed( ActionEvent e ){ buttonConnect_actionPerformed( e ); }
        } );

        jdbTextField.setText( sql );
        jdbTextField.setBounds( new Rectangle( 2, 113, 482, 17 ) );
        jScrollPane.getViewport().add(jdbTextField, null);
        int h_scroll_jdbTextField = 70;
        contentPanel.add(jScrollPane, new XYConstraints(x, y, w, h_scroll_jdbTextField));
        y = y + h_scroll_jdbTextField + 1;

        buttonConnect.setBackground( Color.gray );
        buttonDisConnect.setBackground( Color.gray );

        contentPanel.add(buttonConnect, new XYConstraints( 1, y, 27, 27 ) );
        contentPanel.add(buttonDisConnect, new XYConstraints( 28, y, 27, 27 ) );
        jButton.setBackground( Color.gray );
        contentPanel.add(jButton, new XYConstraints( 27+27+1, y, 27, 27 ) );
        contentPanel.add(buttonCFG, new XYConstraints( 27+27+27+1, y, 27, 27 ) );

        //######## logo ############################################
        ImageIcon im = new ImageIcon( Gr.cPath + "images/DynamicReverseEngine.gif" );
        JLabel im_label = new JLabel();
        im_label.setIcon( im );
        im_label.setBackground(Color.gray);
        // Logo at x = w-100 = 400, 8 pixels below the button row.
        contentPanel.add( im_label, new XYConstraints( w-100, y+8, 58, 42 ) );

        jTreeLabel1 = new JLabel();
        jTreeLabel1.setText("Data objects");
        contentPanel.add(jTreeLabel1, new XYConstraints( 1, y, w/2, y+y1 ) );

        jTree.setFont( new Font( Graph_2.dat.tf.fname, Graph_2.dat.tf.ftype, Graph_2.dat.tf.fsize ) );

        jTreeLabel2.setText("System objects");
        contentPanel.add(jTreeLabel2, new XYConstraints(w/2, y, w-1, y+y1));

        // Skips the button row (27), the label offset y1 (21) and a 10-pixel gap to reach the tree
        // band.
        y = y + 27 + y1 + 10;


        //########### JSCROLLING TREE FOR USER ##################
        int h_scroll_jTree = 360;
        contentPanel.add(jScrollPaneTree1, new XYConstraints( x, y, w/2, h_scroll_jTree ) );
        jScrollPaneTree1.getViewport().add( jTree );
        //########### JSCROLLING TREE FOR SYSTEM OBJECT #########
        iniTree( w/2+1, y, w-1, h_scroll_jTree );

        y = y + h_scroll_jTree + 10;

        showAll( true );

    }

    
    /**
     * Creates jTree2 on the same root node as jTree, so both trees show one node set until
     * jTree_add swaps the models.
     */
    void iniTree( int x0, int y0, int w0, int h0 ){

        jTree2 = new JTree( top );
        jTree2.setToolTipText("Types");
        jTree2.setEditable(false);
        jTree2.setRootVisible(false);
        jTree2.setFont( new Font( Graph_2.dat.tf.fname, Graph_2.dat.tf.ftype, Graph_2.dat.tf.fsize ) );

        //########### JSCROLLING TREE #########
        jScrollPaneTree2.setBorder( BorderFactory.createEtchedBorder() );

        jScrollPaneTree2.setBounds(new Rectangle( x0, y0, w0, h0 ));
        jScrollPaneTree2.getViewport().add( jTree2 );

        contentPanel.add(jScrollPaneTree2, new XYConstraints( x0, y0, w0, h0 ) );

    }

    /**
     * Sets the visibility and enabled state of the trees, SQL area, refresh button and labels.
     * When showing, it loads listTypes on first use and rebuilds the right tree through jTree_add.
     * reQuery runs in both cases, so hiding the panel also reruns the query.
     */
    void showAll( boolean bVisible ){

        jScrollPaneTree1.setVisible( bVisible );
        jScrollPaneTree1.setEnabled( bVisible );
        jScrollPaneTree2.setVisible( bVisible );
        jScrollPaneTree2.setEnabled( bVisible );

        jScrollPane.setVisible( bVisible );
        jScrollPane.setEnabled( bVisible );
        jdbTextField.setVisible( bVisible );
        jdbTextField.setEnabled( bVisible );
        jButton.setVisible( bVisible );
        jButton.setEnabled( bVisible );

        jTreeLabel1.setVisible( bVisible );
        jTreeLabel1.setEnabled( bVisible );

        jScrollPane.setVisible( bVisible );
        jScrollPane.setEnabled( bVisible );

        jTreeLabel2.setVisible( bVisible );
        jTreeLabel2.setEnabled( bVisible );
        jTree.setVisible( bVisible );
        jTree.setEnabled( bVisible );

        if ( bVisible ){

            // Index 0 is reserved for '<ALL>', and entries 1, 2, … come from getTypeObj until it
            // returns the string NULL; for example TABLE, VIEW, then NULL gives [<ALL>, TABLE,
            // VIEW]. An exception keeps whatever was added so far.
            if( listTypes.size() == 0 ){

                try{

                    int i = 0;
                    String stmp = "";
                    while( !stmp.equals( "NULL" ) ){

                        if( i == 0 ) {

                            listTypes.addElement( "<ALL>" );

                        } else {

                            stmp = Graph_2.dat.getTypeObj(i);

                            if( !stmp.equals( "NULL" ) ){

                                listTypes.addElement( stmp );

                            }

                        }

                        i++;

                    }

                }catch(Exception e){}

            }

            jTree_add();

        }
        reQuery();

    }

    
    /**
     * Rebuilds the right tree: an '<ALL>' owner branch, a branch named after the connected user,
     * then one branch per other database user. Each branch holds one child per entry of listTypes.
     * The first two branches are added before the query, so they appear whatever its outcome.
     */
    void jTree_add(){

        String sowner = "", root_name = "";
        String first_name_node = user;
        Object ObjectText = null, ObjectText1 = null;
        int numberOfTypes = listTypes.size();
            
        top.removeAllChildren(); 

        //============= ФОРМИРОВАНИЕ ВЕТКИ <ALL> =================================
        DefaultMutableTreeNode root_All = new DefaultMutableTreeNode( "<ALL>" );
        top.add( root_All );

        for( int j = 0; j < numberOfTypes ; j++ ){
            
            root_name = (String) listTypes.get(j);
            root_All.add( new DefaultMutableTreeNode(root_name) );
            
        }
        
        //============= ФОРМИРОВАНИЕ ВЕТКИ <USER> ==================================
        root_All = new DefaultMutableTreeNode( first_name_node );
        top.add( root_All );

        for( int j = 0; j < numberOfTypes ; j++ ){
            
            root_name = (String) listTypes.get(j);
            root_All.add( new DefaultMutableTreeNode(root_name) );
            
        }

        //############### ФОРМИРОВАНИЕ ОСТАЛЬНЫХ ########################

        try{

            // The current user is left out because it already has its own branch; user is inserted
            // into the SQL text as it is.
            String sql = "select username from all_users where username <> '" + user + "' order by username";

            cOra.rset = cOra.execSql( sql );

            // Each pass moves the cursor and reads one username. Any exception from the query or
            // the reads is swallowed by the outer catch, and the owner branches added so far
            // remain.
            do{

                cOra.rset.next();
                sowner = cOra.rset.getString(1);

                root_All = new DefaultMutableTreeNode( sowner );
                top.add( root_All );
    
                for( int j = 0; j < numberOfTypes ; j++ ){
    
                    root_name = (String) listTypes.get(j);
                    root_All.add( new DefaultMutableTreeNode(root_name) );
                }
                // The status message is set again for every user row.
                Gr.messt.setMsg( "Dynamic Reverse Engine(DRE) is used to view and import schema. ");

            } while ( !cOra.rset.isAfterLast() );

            try{ cOra.rset.close(); }catch( Exception e ){}

        }catch(Exception e){}

        jTree2.setModel( new javax.swing.tree.DefaultTreeModel( top ) ); // own root: reQuery refills top for jTree
        top = new DefaultMutableTreeNode( "Tree nodes" ); jTree.setModel( new javax.swing.tree.DefaultTreeModel( top ) );
        jTree_add_1();

    }

    
    /**
     * With the hidden root expanded, row 0 is the '<ALL>' owner and row 1 is the current user.
     * Expanding row 1 makes row 2 the user's first type child, '<ALL>', which becomes the default
     * selection that getTreeNodeChild reads.
     */
    void jTree_add_1(){

        //============= ФОРМИРОВАНИЕ СИСТЕМНЫХ ОБЪЕКТОВ =================================
        jTree2.expandRow( 1 );
        int[] rows = new int[1];
        rows[0] = 2;
        jTree2.setSelectionRows( rows );
        
    }
    
    /**
     * While Graph_2.dat.nameobject is null, Graph_2.dat builds the query and it is copied into sql
     * and the text area. When a query exists and the name differs, only the text area is
     * rewritten: every match of the previous name, read as a regular expression, is replaced, so
     * owner = 'OLD' becomes owner = 'NEW'. In that case sql keeps its earlier value.
     */
    void setSqlObject( String nameobject_user ){

        if( Graph_2.dat.nameobject == null ){

            Graph_2.dat.getSqlObjects( nameobject_user ); // ФОРМИРОВАНИЕ ЗАПРОСА К БД
            sql = Graph_2.dat.nameobject; //!!!!!!!!!!! формирование SQL выборки
            jdbTextField.setText( sql );
            Graph_2.dat.nameobject_user = nameobject_user;

        } else if(  Graph_2.dat.nameobject != null && Graph_2.dat.nameobject_user != null && !nameobject_user.equals( Graph_2.dat.nameobject_user ) ){

            String ss = jdbTextField.getText().replaceAll( Graph_2.dat.nameobject_user, nameobject_user );
            jdbTextField.setText( ss );
            Graph_2.dat.nameobject_user = nameobject_user;

        }

        jdbTextField.repaint();

    }
    
    /**
     * Runs reQuery with a wait cursor and a status message and restores both afterwards. reQuery
     * catches its own exceptions, so they do not skip the restore.
     */
    void jButton_actionPerformed(ActionEvent e) {
        Gr.sCursor("W");
        Gr.messt.setMsg( "Search.." );
        reQuery();
        Gr.messt.setMsg("");
        Gr.sCursor("D");
    }


    /**
     * Runs the text area's SQL through qdt on cOra.db and binds it to a freshly created JdbTable
     * that is added to contentPanel; reQuery reads the rows from that table and then removes it.
     * Errors are only printed to standard output, so getCheckColName then returns false and
     * reQuery removes the table.
     */
    void reQuery_0(){


        String sSql = jdbTextField.getText();

        try {

            jdbTable = new JdbTable();
            contentPanel.add(jdbTable);

            qdt.close();
            jdbTable.removeAll();
            qdt.setQuery(new QueryDescriptor( cOra.db, sSql, null, true, Load.ALL));
            jdbTable.setDataSet( qdt );
            jdbTable.revalidate();

        } catch (Exception e) {
		
            System.out.println( "Exception reQuery_0(): " + e.toString());

        }   		

    }

    /**
     * Rebuilds the left tree as owner → type → object name from the query result, but only if the
     * result has OWNER, OBJECT_TYPE and OBJECT_NAME columns; otherwise the tree stays as it was.
     * In both cases the temporary JdbTable is removed.
     */
    void reQuery(){
        
        try{ 

            reQuery_0();

            boolean bCheck = getCheckColName();

            if( !bCheck ){

                contentPanel.remove( jdbTable );
                jdbTable = null;

            }else if( bCheck ){

                // Three key sets drop duplicates at each level, and nodes keep the order in which
                // owners, types and names first appear in the rows. For rows (A, TABLE, T1), (A,
                // VIEW, V1), (A, TABLE, T2) the tree becomes A → TABLE → {T1, T2} and A → VIEW →
                // {V1}.
                top.removeAllChildren();

                HashMap hMownerF = new HashMap();
                HashMap hMtypeF = new HashMap();
                HashMap hMobjNameF = new HashMap();

                DefaultMutableTreeNode[] NODEowner, NODEtype, NODEobjName;

                int jMax = jdbTable.getRowCount();
                int j = 0;

                // Each array is indexed by the row where its node was first created, so it needs
                // one slot per row.
                NODEowner = new DefaultMutableTreeNode[ jMax ];
                NODEtype = new DefaultMutableTreeNode[ jMax ];
                NODEobjName = new DefaultMutableTreeNode[ jMax ];

                hMownerF.clear();
                hMtypeF.clear();
                hMobjNameF.clear();
                hMTree.clear();

                // For each new owner, the k loop scans every row for its types and the l loop
                // scans every row again for names, so the work grows with the cube of the row
                // count.
                for( int i = 0; i < jMax ; i ++ ){

                    Object oowner = jdbTable.getValueAt( i, objOwnerCol );

                    if( !hMownerF.containsKey( "k" + oowner ) ){ //если узел не найден, то записать

                        hMownerF.put( "k" + oowner, "_" );
                        
                        //#######владелец:схема ##############
                        NODEowner[i] = new DefaultMutableTreeNode( oowner );                        
                        top.add( NODEowner[i] );
                        j++;

                        // ######## найти внутри текущие типы объектов #####
                        for( int k = 0; k < jMax ; k ++ ){

                            // A null OWNER or OBJECT_TYPE cell makes equals throw; the outer catch
                            // reports it through Graph_2.mm.
                            if( jdbTable.getValueAt( k, objOwnerCol ).equals( oowner ) ){ //узлы типов объектов

                                Object otype = jdbTable.getValueAt( k, objTypeCol );

                                if( !hMtypeF.containsKey( "k" + otype + oowner ) ){ //если узел не найден, то записать

                                    hMtypeF.put( "k" + otype + oowner, "_" );
                                    NODEtype[k] = new DefaultMutableTreeNode( otype );
                                    NODEowner[i].add( NODEtype[k] );
                                    j++; //счетчик

                                    // ######## найти внутри текущие наименования объектов #####
                                    for( int l = 0; l < jMax ; l ++ ){

                                        if( jdbTable.getValueAt( l, objOwnerCol ).equals( oowner ) && jdbTable.getValueAt( l, objTypeCol ).equals( otype ) ){

                                            Object ooName = jdbTable.getValueAt( l, objNameCol );

                                            if( !hMobjNameF.containsKey( "k" + ooName + "|" + otype + "|" + oowner ) ){ //если узел не найден, то записать

                                                hMobjNameF.put( "k" + ooName + "|" + otype + "|" + oowner, "_" );
                                                NODEobjName[l] = new DefaultMutableTreeNode( ooName );
                                                NODEtype[k].add( NODEobjName[l] );
                                                j++; //счетчик

                                                // Cells are cast to String, and a non-String value
                                                // throws ClassCastException, which the outer catch
                                                // reports.
                                                String[] ssObjName = new String[3];
                                                ssObjName[0] = (String) oowner;
                                                ssObjName[1] = (String) ooName;
                                                ssObjName[2] = (String) otype;

                                                hMTree.put( NODEobjName[l], ssObjName );

                                            }

                                        }

                                    }

                                }

                            }

                        }

                    }

                }

                contentPanel.remove( jdbTable );
                jdbTable = null;

                jTree.setModel( new javax.swing.tree.DefaultTreeModel( top ) ); // a new model: the hidden root is expanded
                // Row 0 is the first owner. Expanding it makes row 1 its first type, and expanding
                // that makes row 2 the type's first object, which is selected.
                jTree.expandRow( 0 );
                jTree.expandRow( 1 );
                try{ jTree.setSelectionRow( 2 ); }catch(Exception e){}

            }


        } catch( Exception ex ){

            Graph_2.mm.mess( "Exception reQuery(): " + ex.toString() );
        }

    }


    /**
     * Records the indexes of OBJECT_TYPE, OWNER and OBJECT_NAME, matching names case-sensitively,
     * and returns true only when exactly three columns match. Any other count shows a message and
     * returns false; an exception returns false with no message.
     */
    boolean getCheckColName(){

        try{

            String sCheckColName = "";
            int nCountW = 0;
                    
            int nCols = jdbTable.getColumnCount();
            
            for ( int g = 0; g < nCols; g ++ ){ // найти колонки с указанными названиями
                
                sCheckColName = jdbTable.getDataSet().getColumn(g).getColumnName().toString();

                if (sCheckColName.equals("OBJECT_TYPE")) {

                    objTypeCol = g;
                    nCountW ++ ;

                } else if (sCheckColName.equals("OWNER")) {

                    objOwnerCol = g;
                    nCountW ++ ;

                } else if (sCheckColName.equals("OBJECT_NAME")) {

                    objNameCol = g;
                    nCountW ++ ;

                }
               
            }
           
            if (nCountW != 3) {
                
                Graph_2.mm.mess( "Column OBJECT_NAME or OWNER or OBJECT_TYPE not defined in this table..");

            } else {
                
                return true;
                
            }
            
        } catch ( Exception e ) {
            
        }   	   

        return false;

    }


    /**
     * Every press records the selected left-tree node. A double click on a leaf starts
     * getActionTree; in a tree built by reQuery, a leaf is an object name.
     */
    MouseListener treeMouse = new MouseAdapter(){

        public void mousePressed( MouseEvent evt ){

            treeNode = (DefaultMutableTreeNode) jTree.getLastSelectedPathComponent();

            if( evt.getClickCount() == 2 ){

                if (treeNode != null && treeNode.isLeaf()) getActionTree();

            }

        }

    };


    /**
     * Gathers objects from the left tree, then types from the right tree. An empty object
     * selection only shows a message and does not stop the method. The thread starts only when at
     * least one type path was collected, and the message, cursor and statBFC(true) are reset at
     * the end either way.
     */
    void getActionTree(){

        try{

            getObj(); // ##### получение списка родительских элементов
            if( !bgetObj ) Graph_2.mm.mess( "No nodes selected" );

        } catch( Exception eT ) {

            Graph_2.mm.mess( "Exception in GetObj() " + eT.getMessage() );

        }

        Gr.sCursor( "W" );
        Gr.messt.setMsg( "Searching dependencies ..." );

        try{

            getTreeNodeChild(); // ##### получение списка дочерних элементов

        } catch( Exception eT ) {

            Graph_2.mm.mess( "Ex. getTreeNodeChild() " );

        }

        if( vTreeNodeChild.size() == 0 ){

            Gr.sCursor( "D" );
            Gr.messt.setMsg( "" );
            Graph_2.mm.mess( "No nodes found of requested type" );

        } else {
            
            // ssObj is passed exactly as getObj built it, including any rows it left null.
            Gr.iniThread( ssObj, 2, null );

        }

        Gr.messt.setMsg( "" );
        Gr.sCursor( "D" );
        Gr.statBFC( true );
        
    }

    
    /**
     * Sizes ssObj by the selection count, then walks the rows from 0. Each selected row whose path
     * has four elements (hidden root, owner, type, name) is copied as {owner, name, type}, and
     * column 3 stays null. Selected owner or type rows count toward the size but fill no slot,
     * which leaves null rows at the end.
     */
    void getObj(){

        try{

            int i = 0, j = 0, k = 0, l = 0, nRow = 0;
            bgetObj = false;

            int xx = jTree.getSelectionCount();
            nRow = 0;

            ssObj = new String[xx][4];

            // the loop ends when getPathForRow runs past the last row
            for( int l0 = 0; l0 != -1; l0 ++ ){

                TreePath path = jTree.getPathForRow(l0);

                int nPathCount = path.getPathCount();
                boolean bIsRowSelected = jTree.isRowSelected( l0 );

                if( bIsRowSelected ){

                    if( nPathCount == 4 ){

                        bgetObj = true; // --->>>>>> флажок исходных элементов
                        ssObj[nRow][0] = path.getPathComponent(1).toString();
                        ssObj[nRow][1] = path.getPathComponent(3).toString();
                        ssObj[nRow][2] = path.getPathComponent(2).toString();
                        nRow ++;

                    }

                }

            }

        } catch ( Exception ex ){

        }


    }
    

    /**
     * Returns every object under the first type of the left tree's first owner as {owner, table
     * name, TABLE, yes}, but only if that type is named TABLE. It returns null when the tree is
     * empty or the first type is something else, and other owners are not looked at.
     */
    public String[][] getAllTables(){

        String[][] ssObj2;

        if( top.getChildCount() == 0 ) return null;

        DefaultMutableTreeNode _firstModel_root = (DefaultMutableTreeNode) top.getChildAt( 0 );
        DefaultMutableTreeNode _firstModel = (DefaultMutableTreeNode) _firstModel_root.getChildAt( 0 );

        if( !_firstModel.toString().equals( "TABLE" ) ) return null;

        int l0 = _firstModel.getChildCount();

        ssObj2 = new String[ l0 ][4];

        try{


            for( int l = 0; l < l0; l ++ ){

                DefaultMutableTreeNode tableNode = (DefaultMutableTreeNode) _firstModel.getChildAt(l);
                // getPath gives the root, owner, type and name at indices 0 to 3.
                TreeNode[] tn = tableNode.getPath();

                ssObj2[l][0] = tn[1].toString();
                ssObj2[l][1] = tn[3].toString();
                ssObj2[l][2] = tn[2].toString();
                ssObj2[l][3] = "yes";

            }

        }catch(Exception eT){}

        return ssObj2;

    }    
    
    
    /**
     * Collects the selected depth-3 paths of jTree2 (hidden root, owner, type) in row order;
     * selected owner rows are ignored. Selecting '<ALL>' under an owner adds that path and causes
     * later selected types of the same owner to be skipped. Because '<ALL>' is each owner's first
     * child, selecting <ALL>, TABLE and VIEW under one user keeps only the <ALL> path.
     */
    void getTreeNodeChild(){

        try{

            String stmp1= "";
            int l0 = 0;
            String[] ssObjTypes = new String[2];


            vTreeNodeChild.removeAllElements();

            // the loop ends when getPathForRow runs past the last row
            try{

                for( int l = 0; l != -1; l ++ ){

                    TreePath path = jTree2.getPathForRow(l);

                    int nPathCount = path.getPathCount();
                    boolean bIsRowSelected = jTree2.isRowSelected( l );
                    
                    if( bIsRowSelected ){

                        if( nPathCount == 3 ){

                            ssObjTypes[0] = path.getPathComponent(1).toString();
                            ssObjTypes[1] = path.getPathComponent(2).toString();

                            //взять только все узлы
                            if( ssObjTypes[1].equals( "<ALL>" ) ){

                                stmp1 = ssObjTypes[0]; //запоминаем тип разбора и запоминаемся общий узел ALL


                                vTreeNodeChild.addElement( path ); //добавить общий узел

                                //добавить все выбранные узлы
                            } else if( !ssObjTypes[0].equals( stmp1 ) ){

                                vTreeNodeChild.addElement( path );

                            }

                        }

                    }

                }

            } catch(Exception eT){}


        } catch ( Exception ex ){

            Graph_2.mm.mess( "Exception Graph.getTreeNodeChild() : " + ex.getMessage() );
            
        }


    }
    
    
    /**
     * Opens the configuration file named by Gr.fileCfgPL in an InfObjEdit editor.
     */
    void buttonCFG_actionPerformed(ActionEvent e) {
        new InfObjEdit( Gr, null, -1 ).openEditCfg( Gr.fileCfgPL );
    }
       

    /**
     * Connects through cOra and, if bConnect is true, shows the panel in mFr and rebuilds it. It
     * returns false when the connection fails or an exception is thrown.
     */
    public boolean connect( boolean bConnect ){

        try {

            Gr.messt.setMsg("Connecting to ORACLE..");

            // connOracle runs before bConnect is tested, so the connection is attempted even when
            // bConnect is false. In that case the else branch runs whatever the outcome, and the
            // method returns true.
            if( cOra.connOracle() && bConnect ){

                buttonDisConnect.setEnabled(true);
                Gr.bStart = false;

                cOra.setConnParams();

                // The frame is sized w+7 = 507 by h = 520 and shows contentPanel; showAll(true)
                // then rebuilds both trees over the new connection.
                mFr.setSize( w+7, h );
                mFr.getContentPane().add( contentPanel );
                mFr.setVisible( true );
                showAll( true );

                return true;

            } else {

                Gr.messt.setMsg("Data source is not accessible. Use existing OntoBase project");

                if( !bConnect ) return true;
                else return false;

            }

        } catch (Exception ex) {

            Gr.messt.setMsg("");
            Gr.msg("Exception Connect: " + ex.toString());

        }

        return false;

    }


    void buttonConnect_actionPerformed(ActionEvent e) {

        connect( true );

    }
    
    
    /**
     * The buttons are switched only when closeConn reports success; otherwise they keep their
     * state and only the status message is cleared.
     */
    void buttonDisConnect_actionPerformed(ActionEvent e) {

        try {

            Gr.messt.setMsg("Disconnecting from ORACLE..");

            if( cOra.closeConn() ){

                buttonDisConnect.setEnabled(false);
                buttonConnect.setEnabled(true);

            }

            Gr.messt.setMsg("");

        } catch (Exception ex) {

            Gr.messt.setMsg("");
            Gr.msg("Exception Disconnect: " + ex.toString());

        }

    }
     
    //###### ОБРАБОТЧИКИ СОБЫТИЙ ###########################################


    public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
    }
    

    /**
     * Overload with a KeyEvent parameter. It is not ActionListener's method, and nothing in this
     * class registers or calls it.
     */
    public void actionPerformed(java.awt.event.KeyEvent keyEvent) {
    }

}
