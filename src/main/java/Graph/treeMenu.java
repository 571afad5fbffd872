/*
 * Shows a small Swing window holding a tree menu of commands for the schema graph held in `graph`.
 * `jTree_add` builds the groups and leaves, and stores a command string for each leaf in `hM`.
 * `getActionTree` reads the command for the node held in `treeNode` and calls the matching
 * handler. Most handlers stop the graph, set the wait cursor, do their work through `graph`, then
 * restore the cursor and restart. The window is hidden right after it is built and whenever it is
 * closed; `offSleep` shows it again. `orderObjSet` lays out the nodes connected to node 0 in
 * columns, in two passes.
 */
package Graph;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterJob;
import java.io.File;
import java.security.AccessControlException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import redtop.test.util.UtilTests;

public class treeMenu extends JFrame implements Runnable {
    Graph_2      graph = null;
    /**
     * Window position and inner size, set in the constructor to 0,550 and 240x430 and read once by
     * `jbInit`.
     */
    int       pX , pY , xSize , ySize;
    DefaultMutableTreeNode top ;
    DefaultTreeCellRenderer treeRenderer;
    JTree     jTree;
    JScrollPane jScrollPane;
    Thread    pThread;
    /**
     * While false, `run` keeps calling `show()`. `onSleep` sets it and `offSleep` clears it.
     */
    boolean bSleep = false;
    public  boolean bAnimat = false;
    /**
     * Maps each command leaf (a `DefaultMutableTreeNode`) to its command string. Group headers
     * have no entry.
     */
    HashMap hM = new HashMap();
    ImageIcon icoCheck;
    ImageIcon icoUnCheck;
    /**
     * The node whose command `getActionTree` runs. It must be set before that call, because a null
     * or unmapped node gives a null command.
     */
    DefaultMutableTreeNode treeNode;

    /**
     * Builds the tree and window, then hides it. Any exception during the build is reported
     * through `graph.mm.mess` rather than thrown.
     */
    public treeMenu(Graph_2 graphRef) {
        super();
        top= new DefaultMutableTreeNode();
        treeRenderer = new DefaultTreeCellRenderer();
        pX = 0;
        pY = 550;
        xSize = 240;
        ySize = 430;
        // Assigned before the `try` because the `catch` below reports through `graph`, so `graph`
        // must already be set there.
        graph = graphRef;
        try {
            // Icon paths are relative to `graph.cPath`, so `graph` must be fully set up before
            // this constructor runs.
            icoCheck = new ImageIcon ( graph.cPath + "images/check.gif");
            icoUnCheck = new ImageIcon ( graph.cPath + "images/check.gif");
            // `hM` is cleared before `jbInit` fills it through `jTree_add`.
            hM.clear();
            jbInit();
            // The window starts hidden; only `offSleep` makes it visible.
            onSleep();
            UtilTests.writeMode = false;
        } catch(Exception e) {
            graph.mm.mess("Exception treeMenu.."+e.toString());
        }
    }

    /**
     * `synchronized` because `notify()` needs this frame's monitor; calling it without the monitor
     * throws `IllegalMonitorStateException`. It wakes one thread waiting on this frame, if any,
     * and then shows the window.
     */
    synchronized void offSleep() {
        bSleep = false;
        notify();
        setVisible(true);
    }

    /**
     * Besides hiding the window, setting `bSleep` ends the `run` loop at its next check.
     */
    void onSleep() {
        bSleep = true;
        setVisible(false);
    }

    /**
     * Runs this frame's `run` loop on a daemon thread, so it never keeps the JVM alive. The thread
     * is named `D` followed by the current time in milliseconds. Any failure to start is silently
     * ignored.
     */
    void startThread() {
        try {
            pThread = new Thread(this,"D"+String.valueOf(System.currentTimeMillis()));
            pThread.setDaemon(true);
            pThread.start();
        } catch(Exception ez){}
    }

    /**
     * Calls `show()` about every 4000 ms while `bSleep` is false. `bSleep` is checked only after
     * each sleep, so the loop can run up to 4 seconds after `onSleep`. An interrupt during the
     * sleep also ends the loop, through the outer `catch`.
     */
    public void run() {
        try {
            // If `bSleep` is already true when the thread starts, the body never runs.
            while (!bSleep) {
                synchronized(this) {

                    try {
                       // Holds this frame's lock while showing, the same monitor `offSleep` uses.
                       show();
                    } catch(Exception e){}
                }
                Thread.sleep(4000);
            }
        } catch(Exception e){}
    }

    /**
     * Sets up the window and tree. Order matters: the tree must exist before `jTree_add` fills it,
     * and it must be filled before `treeExpandNode` walks its rows.
     */
    private void jbInit() throws Exception {
        // Without this mask, `processWindowEvent` would not receive the closing event that hides
        // the window.
        this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        setLocation ( pX ,  pY );
        setTitle("Schema Assistent");
        // Adds 4 and 25 pixels for the frame border and title bar, giving 244x455 for the default
        // sizes.
        setSize( new Dimension(xSize+4,ySize+25));

        jTree = new JTree (top);
        jTree.setToolTipText("Schema Assistent Menu");
        jTree.setEditable(false);
        jTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        jTree.setShowsRootHandles(true);
        // `treeMouse` already exists here, because field initializers run before the constructor
        // body.
        jTree.addMouseListener(treeMouse);

        // The renderer receives this frame, so it can read this frame's state while painting
        // cells.
        jTree.setCellRenderer(new TreeMenuFreezeCheckRenderer(this));
        jScrollPane = new JScrollPane();
        // Fills the tree before it is put into the viewport.
        jTree_add();
        jScrollPane.getViewport().add(jTree);
        getContentPane().add(jScrollPane);
        treeExpandNode();
    }

    /**
     * Rebuilds the whole menu under `top`. Each leaf gets a command string in `hM`; headers get
     * none, so selecting a header dispatches nothing useful. The array has room for 100 nodes,
     * only some slots are filled, and slots 2 and 3 stay null.
     */
    void jTree_add() {
        DefaultMutableTreeNode[] nodes= new DefaultMutableTreeNode[100];

        // Removing old children stops a second call from adding every group twice under `top`.
        top.removeAllChildren();
        nodes[0] = new DefaultMutableTreeNode("File");
        top.add(nodes[0]);

        nodes[1] = new DefaultMutableTreeNode("Open as .PL");
        nodes[0].add(nodes[1]);
        hM.put(nodes[1],"open_pl");

        nodes[4] = new DefaultMutableTreeNode("Save as .PL");
        nodes[0].add(nodes[4]);
        hM.put(nodes[4],"save_pl");

            // Export submenu; `treeExpandNode` keeps it collapsed.
            nodes[5] = new DefaultMutableTreeNode("Export as..");
            nodes[0].add(nodes[5]);

                nodes[6] = new DefaultMutableTreeNode(".GIF");
                nodes[5].add(nodes[6]);
                hM.put(nodes[6],"exp_gif");

                nodes[7] = new DefaultMutableTreeNode(".WRL (file format VRML97,Platinum CosmoPlayer compatible)");
                nodes[5].add(nodes[7]);
                hM.put(nodes[7],"exp_wrl");

                nodes[8] = new DefaultMutableTreeNode(".HTML(file format MSWord2k,MSIE compatible)");
                nodes[5].add(nodes[8]);
                hM.put(nodes[8],"exp_htm");

                nodes[9] = new DefaultMutableTreeNode(".DDL (file format ERwin3.5,4 compatible only)");
                nodes[5].add(nodes[9]);
                hM.put(nodes[9],"exp_ddl");

                nodes[10] = new DefaultMutableTreeNode(".WFT (file format Oracle WorkFlow Builder compatible only)");
                nodes[5].add(nodes[10]);
                hM.put(nodes[10],"exp_wft");

        // Second top-level group, for closing diagrams.
        nodes[11] = new DefaultMutableTreeNode("Close ..");
        top.add(nodes[11]);

            nodes[12] = new DefaultMutableTreeNode("Current schema");
            nodes[11].add(nodes[12]);
            hM.put(nodes[12],"close_current");

            nodes[13] = new DefaultMutableTreeNode("All schemata");
            nodes[11].add(nodes[13]);
            hM.put(nodes[13],"close_all");

        nodes[14] = new DefaultMutableTreeNode("Common actions..");
        top.add(nodes[14]);

        nodes[15] = new DefaultMutableTreeNode("Paste nodes from another schema");
        nodes[14].add(nodes[15]);
        hM.put(nodes[15],"paste_obj");

        nodes[16] = new DefaultMutableTreeNode("Animate schema");
        nodes[14].add(nodes[16]);
        hM.put(nodes[16],"animat");

        nodes[17] = new DefaultMutableTreeNode("Freeze nodes");
        nodes[14].add(nodes[17]);
        hM.put(nodes[17],"freeze");

        // Sort-order submenu. Each leaf's command maps in `getActionTree` to the dotted order
        // string passed to `orderObjSet`.
        nodes[18] = new DefaultMutableTreeNode("Objects Order by..");
        nodes[14].add(nodes[18]);

            nodes[19] = new DefaultMutableTreeNode("Type.Owner.Name");
            nodes[18].add(nodes[19]);
            hM.put(nodes[19],"order_ton");

            nodes[20] = new DefaultMutableTreeNode("Type.Name.Owner");
            nodes[18].add(nodes[20]);
            hM.put(nodes[20],"order_tno");

            nodes[21] = new DefaultMutableTreeNode("Owner.Type.Name");
            nodes[18].add(nodes[21]);
            hM.put(nodes[21],"order_otn");

            nodes[22] = new DefaultMutableTreeNode("Owner.Name.Type");
            nodes[18].add(nodes[22]);
            hM.put(nodes[22],"order_ont");

            nodes[23] = new DefaultMutableTreeNode("Name.Type.Owner");
            nodes[18].add(nodes[23]);
            hM.put(nodes[23],"order_nto");

            nodes[24] = new DefaultMutableTreeNode("Name.Owner.Type");
            nodes[18].add(nodes[24]);
            hM.put(nodes[24],"order_not");

        nodes[25] = new DefaultMutableTreeNode("Open full SQL history..");
        nodes[14].add(nodes[25]);
        hM.put(nodes[25],"open_hist");

        nodes[26] = new DefaultMutableTreeNode("Editor file..");
        nodes[14].add(nodes[26]);
        hM.put(nodes[26],"edit_file");

        nodes[27] = new DefaultMutableTreeNode("Print schema..");
        nodes[14].add(nodes[27]);
        hM.put(nodes[27],"print_current");

        // Help group; `treeExpandNode` keeps it collapsed.
        nodes[28] = new DefaultMutableTreeNode("Help..");
        top.add(nodes[28]);

        nodes[29] = new DefaultMutableTreeNode("About..");
        nodes[28].add(nodes[29]);
        hM.put(nodes[29],"about");

        nodes[30] = new DefaultMutableTreeNode("Send EMail..");
        nodes[28].add(nodes[30]);
        hM.put(nodes[30],"send_mail");

        nodes[31] = new DefaultMutableTreeNode("View WEB-page..");
        nodes[28].add(nodes[31]);
        hM.put(nodes[31],"view_web");

        // Group actions. The check and delete leaves act on the `fixed` flag of every node in
        // `graph.panel`.
        nodes[32] = new DefaultMutableTreeNode("Group actions..");
        top.add(nodes[32]);

        // Header only, with no command; its two children carry the search commands.
        nodes[33] = new DefaultMutableTreeNode("Use working theory to find ");
        nodes[32].add(nodes[33]);

            nodes[34] = new DefaultMutableTreeNode("..shortest connection between two nodes");
            nodes[33].add(nodes[34]);
            hM.put(nodes[34],"prolog_min");

            nodes[35] = new DefaultMutableTreeNode("..all connections between two nodes");
            nodes[33].add(nodes[35]);
            hM.put(nodes[35],"prolog_all");

        nodes[36] = new DefaultMutableTreeNode("Add all elements ");
        nodes[32].add(nodes[36]);

            nodes[37] = new DefaultMutableTreeNode(".. to Model");
            nodes[36].add(nodes[37]);
            hM.put(nodes[37],"add_model");

            nodes[38] = new DefaultMutableTreeNode(".. to Theory");
            nodes[36].add(nodes[38]);
            hM.put(nodes[38],"add_theory");

        nodes[39] = new DefaultMutableTreeNode("Check all nodes");
        nodes[32].add(nodes[39]);
        hM.put(nodes[39],"check_all");

        nodes[40] = new DefaultMutableTreeNode("Uncheck all nodes");
        nodes[32].add(nodes[40]);
        hM.put(nodes[40],"uncheck_all");

        nodes[41] = new DefaultMutableTreeNode("Invert checked nodes");
        nodes[32].add(nodes[41]);
        hM.put(nodes[41],"invcheck_all");

        nodes[42] = new DefaultMutableTreeNode("Delete checked nodes");
        nodes[32].add(nodes[42]);
        hM.put(nodes[42],"check_del");

        nodes[43] = new DefaultMutableTreeNode("Delete unchecked nodes");
        nodes[32].add(nodes[43]);
        hM.put(nodes[43],"uncheck_del");

        // Environment group; `treeExpandNode` keeps it collapsed.
        nodes[44] = new DefaultMutableTreeNode("System Environment..");
        top.add(nodes[44]);

        nodes[45] = new DefaultMutableTreeNode("Oracle Database");
        nodes[44].add(nodes[45]);
        hM.put(nodes[45],"oracle_env");

        nodes[46] = new DefaultMutableTreeNode("Java VM");
        nodes[44].add(nodes[46]);
        hM.put(nodes[46],"java_env");

        nodes[47] = new DefaultMutableTreeNode("ONTOBase");
        nodes[44].add(nodes[47]);
        hM.put(nodes[47],"dom_env");

        // Makes the tree pick up the rebuilt children.
        jTree.updateUI();
    } // end jTree_add

    /**
     * Expands rows 0 to 99 in order, skipping the submenus named below. Expanding a row inserts
     * its children as the next rows, so the loop goes on to reach them. Example: row 1 is `File`
     * (path root, File; count 2), so it is expanded. `Export as..` then appears with count 3 and
     * stays collapsed.
     */
    void treeExpandNode() {
        try {
            // Past the last row, `getPathForRow` returns null and `getPathCount` throws. The outer
            // `catch` then ends the loop.
            for ( int i = 0; i < 100; i++ ) {
               boolean expand = true;
               TreePath pathForRow = jTree.getPathForRow(i);
               int  pathCount = pathForRow.getPathCount();
               try {
                  // A count of 3 means a submenu under a top-level group; a count of 2 means a
                  // top-level group. The root row has count 1 and is expanded.
                  if (pathCount == 3) {
                     if (pathForRow.getPathComponent(2).toString().equals("Export as.."))
                        expand = false;
                     else if (pathForRow.getPathComponent(2).toString().equals("Objects Order by.."))
                        expand = false;
                  } else if (pathCount == 2) {
                     if (pathForRow.getPathComponent(1).toString().equals("Help.."))
                        expand = false;
                     else if (pathForRow.getPathComponent(1).toString().equals("System Environment.."))
                        expand = false;
                     else if (pathForRow.getPathComponent(1).toString().equals("Common action.."))
                        expand = false;
                  }
               } catch (Exception e) {
                  // If reading the path fails, the row is expanded by default.
                  expand = true;
               }
               try {
                  if ( expand )
                       jTree.expandRow(i);
               }catch (Exception e) {}
            }
        }catch (Exception e) {}
    }

    /**
     * Handles mouse clicks on the tree. It gets this frame so it can reach `treeNode` and
     * `getActionTree`.
     */
    MouseListener treeMouse = new TreeMenuDoubleClickListener(this);

    /**
     * Dispatches on the command string stored for `treeNode`. A header or unmapped node gives
     * null, so `action.equals` throws `NullPointerException` to the caller. A string with no
     * matching branch falls through and does nothing.
     */
    void getActionTree() throws Exception {
       String action  = (String)hM.get(treeNode);
       if (action.equals("open_pl"))
          open_pl();
       else if(action.equals("save_pl"))
          save_pl();
       else if(action.equals("exp_gif"))
          exp_gif();
       else if(action.equals("exp_wrl"))
          exp_wrl();
       else if(action.equals("exp_htm"))
          exp_htm();
       else if(action.equals("exp_ddl"))
          exp_ddl();
       else if(action.equals("exp_wft"))
          exp_wft();
       else if(action.equals("close_current"))
          close_current();
       else if(action.equals("close_all"))
          close_all();
       else if(action.equals("freeze"))
          freeze();
       else if(action.equals("paste_obj"))
          connect_obj();
       else if(action.equals("animat"))
          graph.ctrlGPanel.animate();
       else if(action.equals("order_ton"))
          orderObjSet("Type.Owner.Name");
       else if(action.equals("order_tno"))
          orderObjSet("Type.Name.Owner");
       else if(action.equals("order_otn"))
          orderObjSet("Owner.Type.Name");
       else if(action.equals("order_ont"))
          orderObjSet("Owner.Name.Type");
       else if(action.equals("order_nto"))
          orderObjSet("Name.Type.Owner");
       else if(action.equals("order_not"))
          orderObjSet("Name.Owner.Type");
       else if(action.equals("open_hist"))
          open_hist();
       else if(action.equals("edit_file"))
          edit_file();
       else if(action.equals("about"))
          about();
       else if(action.equals("send_mail"))
          send_mail();
       else if(action.equals("view_web"))
          view_web();
       else if(action.equals("prolog_min"))
          prolog_min();
       else if(action.equals("prolog_all"))
          prolog_all();
       else if(action.equals("check_all"))
          check_all();
       else if(action.equals("uncheck_all"))
          uncheck_all();
       else if(action.equals("invcheck_all"))
          invcheck_all();
       else if(action.equals("check_del"))
          check_del();
       else if(action.equals("uncheck_del"))
          uncheck_del();
       else if(action.equals("oracle_env"))
          oracle_env();
       else if(action.equals("java_env"))
          java_env();
       else if(action.equals("print_current"))
          print_current();

    }

    /**
     * Loads a `.PL` file chosen by the user. Example: `/d/Sales.pl` gives `farg` `/d/Sales` and
     * `fname` `Sales`. The history then records `/d/Sales`, and the navigator selects `SALES`.
     */
    void open_pl() throws Exception{
         ExampleFileFilter filtert = new ExampleFileFilter("PL","*.PL - DynamicReverseEngine format");
         graph.jFileChooser1.resetChoosableFileFilters();
         graph.jFileChooser1.addChoosableFileFilter(filtert);
         graph.jFileChooser1.setFileFilter(filtert);
         int fRet = graph.jFileChooser1.showOpenDialog(this);
         if (fRet == JFileChooser.APPROVE_OPTION) {
             File file = graph.jFileChooser1.getSelectedFile();
             String farg    = file.getPath();
             // Keeps only the part after the last platform separator. Without a separator,
             // `lastIndexOf` returns -1 and the whole path is kept.
             String fname   = farg.substring(farg.lastIndexOf(System.getProperty("file.separator")) + 1 );
             graph.stop();
             // The graph is stopped and `bStart` set before `rsPL` reads the file.
             graph.bStart = true;
             graph.sCursor("W");
             rsPL pl = new rsPL(graph.panel,graph,farg,"Open");
             // Strips a trailing `.PL` in any letter case, so history and navigator get the bare
             // name.
             farg = farg.replaceFirst("(?i)\\.PL$", ""); fname = fname.replaceFirst("(?i)\\.PL$", "");
             // `rsIniB` tells whether the restore succeeded. Only then are history, selection and
             // status updated.
             if (pl.rsIniB) {
                graph.mH.storeHistory(farg);
                graph.navig.setSelection(fname.toUpperCase());
                graph.statBFC(true);
             } else {
               graph.messt.setMsg("");
               graph.mm.mess("Errors found restoring .PL");
             }
             graph.sCursor("D");
             graph.start();
             graph.stop();
         }
    }
    /**
     * Loads `schemName` plus `.PL` without a dialog. It does not check whether the restore
     * succeeded before restarting the graph and setting the status.
     */
    public void load_pl(String schemName) throws Exception{
         graph.stop();
         graph.bStart = true;
         graph.sCursor("W");
         new rsPL(graph.panel,graph,schemName+".PL","Open");
         graph.sCursor("D");
         graph.start();
         graph.statBFC(true);
    }
    /**
     * Saves under a chosen name. `.PL` is always appended to the path as typed, so `model` is
     * written as `model.PL`.
     */
    void save_as() throws Exception{

         ExampleFileFilter filtert = new ExampleFileFilter("PL","*.PL - DynamicReverseEngine format");
         graph.jFileChooser1.resetChoosableFileFilters();
         graph.jFileChooser1.addChoosableFileFilter(filtert);
         graph.jFileChooser1.setFileFilter(filtert);
         int fRet = graph.jFileChooser1.showSaveDialog(this);
         if (fRet == JFileChooser.APPROVE_OPTION) {
             File file = graph.jFileChooser1.getSelectedFile();
             String farg = file.getPath();
             if (farg != null) {
                graph.stop();
                graph.bStart = true;
                graph.sCursor("W");
                new rsPL(graph.panel,graph,farg+".PL","Save");
                graph.sCursor("D");
                graph.start();
             }
         }
    }
    /**
     * Saves under the selected diagram entry's name, with the text up to the first dot dropped.
     * Example: `3.SALES` is saved as `SALES.PL`. With no dot, `indexOf` gives -1 and the whole
     * entry is kept. Nothing happens when no entry is selected.
     */
    public void save_pl() throws Exception{
           String selGtoDiagr = graph.ctrlGPanel.cb_gotodgr.getSelectedItem();
           if (selGtoDiagr != null) {
                int indkp = selGtoDiagr.indexOf(".");
                selGtoDiagr = selGtoDiagr.substring(indkp+1);
                new rsPL(graph.panel,graph,selGtoDiagr+".PL","Save");
           }
    }
    /**
     * Writes a GIF of the panel through `ExGIF` to the chosen path. Errors are shown through
     * `graph.mm.mess`.
     */
    void exp_gif() {
         ExampleFileFilter filtert = new ExampleFileFilter("GIF","*.GIF");
         graph.jFileChooser1.resetChoosableFileFilters();
         graph.jFileChooser1.addChoosableFileFilter(filtert);
         graph.jFileChooser1.setFileFilter(filtert);
         int fRet = graph.jFileChooser1.showSaveDialog(this);
         if (fRet == JFileChooser.APPROVE_OPTION) {
              try {
                   graph.sCursor("W");
                   graph.messt.setMsg("Export to GIF..");
                   File file = graph.jFileChooser1.getSelectedFile();
                   String farg = file.getPath();
                   new ExGIF(graph.panel,graph,farg);
                   graph.sCursor("D");
                   graph.messt.setMsg("");
              } catch(Exception ei ) {
                    graph.messt.setMsg("");
                    graph.mm.mess(ei.getMessage());
              }
         }
    }
    /**
     * Unlike the other exports, no file dialog is shown; `ExVRML` gets only the panel and graph.
     */
    void exp_wrl() {
          try {
               graph.stop();
               graph.sCursor("W");
               graph.messt.setMsg("Export to VRML..");
               new ExVRML(graph.panel,graph);
               graph.sCursor("D");
               graph.start();
          } catch(Exception ei ) {
               graph.messt.setMsg("");
               graph.mm.mess(ei.getMessage());
          }
    }
    /**
     * HTML export. The graph is stopped only after a file has been approved.
     */
    void exp_htm() {
         ExampleFileFilter filtert = new ExampleFileFilter("HTML","*.HTML");
         graph.jFileChooser1.resetChoosableFileFilters();
         graph.jFileChooser1.addChoosableFileFilter(filtert);
         graph.jFileChooser1.setFileFilter(filtert);
         int fRet = graph.jFileChooser1.showSaveDialog(this);
         if (fRet == JFileChooser.APPROVE_OPTION) {
              try {
                   File file = graph.jFileChooser1.getSelectedFile();
                   String farg = file.getPath();
                   graph.stop();
                   graph.sCursor("W");
                   graph.messt.setMsg("Export to HTML..");
                   new ExHTML(graph.panel,graph,farg);
                   graph.sCursor("D");
                   graph.messt.setMsg("");
                   graph.start();
              } catch(Exception ei ) {
                    graph.messt.setMsg("");
                    graph.mm.mess(ei.getMessage());
              }
         }
    }
    /**
     * Writes the DDL export through `ExDDL`, with the chooser filtered to `.SQL`.
     */
    void exp_ddl() {
         ExampleFileFilter filtert = new ExampleFileFilter("SQL","*.SQL");
         graph.jFileChooser1.resetChoosableFileFilters();
         graph.jFileChooser1.addChoosableFileFilter(filtert);
         graph.jFileChooser1.setFileFilter(filtert);
         int fRet = graph.jFileChooser1.showSaveDialog(this);
         if (fRet == JFileChooser.APPROVE_OPTION) {
              try {
                   File file = graph.jFileChooser1.getSelectedFile();
                   String farg = file.getPath();
                   graph.stop();
                   graph.sCursor("W");
                   graph.messt.setMsg("Export to Pseudo SQL DDL..");
                   new ExDDL(graph.panel,graph,farg);
                   graph.sCursor("D");
                   graph.messt.setMsg("");
                   graph.start();
              } catch(Exception ei ) {
                    graph.messt.setMsg("");
                    graph.mm.mess(ei.getMessage());
              }
         }
    }
    /**
     * Same flow as the HTML export, writing through `ExWFT`.
     */
    void exp_wft() {
        ExampleFileFilter filtert = new ExampleFileFilter("WFT","*.WFT - Oracle WorkFlow Builder");
        graph.jFileChooser1.resetChoosableFileFilters();
        graph.jFileChooser1.addChoosableFileFilter(filtert);
        graph.jFileChooser1.setFileFilter(filtert);
        int fRet = graph.jFileChooser1.showSaveDialog(this);
        if (fRet == JFileChooser.APPROVE_OPTION) {
             try {
                  File file = graph.jFileChooser1.getSelectedFile();
                  String farg = file.getPath();
                  graph.stop();
                  graph.sCursor("W");
                  graph.messt.setMsg("Export to WFT..");
                  new ExWFT(graph.panel,graph,farg);
                  graph.sCursor("D");
                  graph.start();
             } catch(Exception ei ) {
                   graph.messt.setMsg("");
                   graph.mm.mess(ei.getMessage());
             }
        }
    }
    /**
     * Closes the selected diagram. The number before the first dot in its entry is the diagram id.
     * Example: with `1.A` and `2.B` present and `2.B` selected, diagram 2 is deleted, its entry
     * removed, and `cb_gotodgr_vDgr` runs because one entry remains.
     */
    void close_current() {
         try {
              String selGtoDiagr = graph.ctrlGPanel.cb_gotodgr.getSelectedItem();
              if (selGtoDiagr != null) {
                  // Counted before removal, so `sdikol > 1` means at least one entry is left
                  // afterwards.
                  int sdikol = graph.ctrlGPanel.cb_gotodgr.getItemCount();
                  // A prefix that is not a number throws `NumberFormatException`, which is
                  // reported by the `catch`.
                  int idgrn = new Integer(selGtoDiagr.substring(0,selGtoDiagr.indexOf("."))).intValue();
                  graph.mH.delDgr(idgrn);
                  int sidiap = graph.ctrlGPanel.cb_gotodgr.getSelectedIndex();
                  graph.ctrlGPanel.cb_gotodgr.remove(sidiap);
                  if ( sdikol > 1 ){
                      graph.ctrlGPanel.cb_gotodgr_vDgr();
                  }
                  graph.messt.setMsg("");
              }
         } catch(Exception e) {
             graph.mm.mess("Exception close current diagram -> "+e.getMessage());
         }
    }
    /**
     * Empties the diagram selector, resets the graph's history and sets its status to false.
     */
    void close_all() {
         try {
              graph.ctrlGPanel.cb_gotodgr.removeAll();
              graph.iniHistory();
              graph.statBFC(false);
              graph.messt.setMsg("");
         } catch(Exception e) {
             graph.mm.mess("Exception close all diagram -> "+e.getMessage());
         }
    }
    /**
     * Opens `addObjFrame` centred on screen, with its size capped at the screen size first.
     * Example: a 400x300 frame on a 1280x1024 screen is placed at 440,362.
     */
    void connect_obj() {
       int sdikol;
       try {
            sdikol = graph.ctrlGPanel.cb_gotodgr.getItemCount();
            addObjFrame frame = new addObjFrame(graph);
            frame.pack();
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension frameSize  = frame.getSize();
            if (frameSize.height > screenSize.height)
                frameSize.height = screenSize.height;
            if (frameSize.width > screenSize.width)
                frameSize.width = screenSize.width;
            frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
            frame.setVisible(true);
       } catch(Exception e) {
           graph.mm.mess(e.getMessage());
       }
    }
    /**
     * Toggles `graph.panel.Freeze` on each call.
     */
    void freeze() {
           if ( graph.panel.Freeze == false )
                          graph.panel.Freeze = true;
           else
               graph.panel.Freeze = false;
    }
    /**
     * Builds a key for each node from `titl`, `own` and `lbl`, joined by dots in the requested
     * order. The `TreeMap` iterates keys in ascending string order. Nodes with equal keys collapse
     * to the last one put, so the earlier one is not moved. An unknown order string reuses the
     * previous key (first `""`).
     */
    void orderObjSet(String order) {
        Node node;
        String lkey = "";
        TreeMap treeMap = new TreeMap();

        // The graph is stopped while positions are rewritten and restarted at the end, even if an
        // exception was swallowed.
        graph.stop();
        try {
            for (int k = 0; k < graph.panel.nnodes; k++) {
                 node  = (Node) graph.panel.vnode.get(k);
                 if ( order.equals("Type.Owner.Name") )
                    lkey = node.titl+"."+node.own+"."+node.lbl;
                 else  if ( order.equals("Type.Name.Owner") )
                    lkey = node.titl+"."+node.lbl+"."+node.own;
                 else  if ( order.equals("Owner.Type.Name") )
                    lkey = node.own+"."+node.titl+"."+node.lbl;
                 else  if ( order.equals("Owner.Name.Type") )
                    lkey = node.own+"."+node.lbl+"."+node.titl;
                 else  if ( order.equals("Name.Type.Owner") )
                    lkey = node.lbl+"."+node.titl+"."+node.own;
                 else  if ( order.equals("Name.Owner.Type") )
                    lkey = node.lbl+"."+node.own+"."+node.titl;
                 // Key example for `Type.Owner.Name`: `titl` TABLE, `own` HR, `lbl` EMP gives
                 // `TABLE.HR.EMP`.
                 treeMap.put(lkey,node);
            }
            // Layout bounds: a column that would pass the panel width wraps to a new row below.
            int pMaxWidth  = graph.panel.getWidth();
            int pMaxHeight = graph.panel.getHeight();
            Set mSet = treeMap.entrySet();
            Iterator it = mSet.iterator();
            String keyCur = "";
            String keyLast = "";
            int  xOut = 0;
            int  yOut = 0;
            int  pMaxLost = 0;
            int  ycurOut = 0;
            int  xmaxNst = 0;
            int  ymaxNst = 0;
            int  knlevel = 0;
            while( it.hasNext() ){
                 Map.Entry m = (Map.Entry)it.next();
                 Node node1  = (Node)m.getValue();
                 String keyNow = (String)m.getKey();
                 // The first key segment forms a column group. Nodes sharing it stack vertically,
                 // and a new segment starts a new column. A field containing a dot shortens this
                 // segment.
                 keyCur = keyNow.substring(0,keyNow.indexOf("."));
                 if ( node1.intNode != 0) {
                    // First pass: only nodes with an edge into node 0 are placed, starting at the
                    // top of the panel.
                    if ( fromEdge(node1.intNode) ) {
                         if ( !keyCur.equals(keyLast)) {
                             if ( knlevel == 0 ) {
                                // The first placed node sits `sh + 3` below the top. `x` is a
                                // centre, so half the width is added. Example: `sw` 60, `sh` 20
                                // gives x=30, y=23.
                                yOut = node1.sh + 3;
                                node1.x = xOut+node1.sw/2;
                                node1.y = yOut;
                                xmaxNst   = node1.sw;
                                ymaxNst   = yOut;
                                keyLast = keyCur;
                             } else {
                                // A new column starts 3 pixels right of the widest node in the
                                // previous column. Continuing the example, the next group begins
                                // at xOut=63.
                                xOut = xOut + xmaxNst + 3;
                                keyLast = keyCur;
                                if ((xOut+node1.sw) > pMaxWidth ) {
                                    xOut = 0;
                                    // On wrap, the new row of columns starts below the lowest node
                                    // placed so far.
                                    pMaxLost = ymaxNst;
                                }
                                yOut = pMaxLost + node1.sh + 3;
                                node1.x = xOut+node1.sw/2;
                                node1.y = yOut;
                                xmaxNst   = node1.sw;
                                if ( yOut > ymaxNst )
                                     ymaxNst = yOut;
                             }
                         } else if ( keyCur.equals(keyLast) ){
                             // Same group: the node stacks `sh + 3` below the previous one, so the
                             // second 20-high node lands at y=46.
                             yOut = yOut + node1.sh + 3;
                             node1.x = xOut+node1.sw/2;
                             node1.y = yOut;
                             if (node1.sw > xmaxNst )
                                 xmaxNst   = node1.sw;
                             if ( yOut > ymaxNst )
                                  ymaxNst = yOut;
                         } // end if ( !keyCur.equals(keyLast))
                       // Counts placed nodes; only the very first placed node takes the `knlevel
                       // == 0` branch.
                       knlevel++;
                    } // endif fromEdge
                 } else if ( node1.intNode == 0) {
                    // Node 0 is always put in the panel centre.
                    int pxCenter = pMaxWidth / 2;
                    int pyCenter = pMaxHeight/ 2;
                    node1.x = pxCenter;
                    node1.y = pyCenter;
                 }
            } // end while
            // Resets the column state for the second pass, which starts at half the panel height.
            xOut = 0;
            yOut = pMaxHeight/2;
            pMaxLost = yOut;
            knlevel = 0;
            xmaxNst = 0;
            ymaxNst = 0;
            keyLast = "";
            keyCur  = "";
            // second pass: nodes that have an incoming edge from node 0
            it = mSet.iterator();
            while( it.hasNext() ){
                 Map.Entry m = (Map.Entry)it.next();
                 Node node1  = (Node)m.getValue();
                 String keyNow = (String)m.getKey();
                 keyCur = keyNow.substring(0,keyNow.indexOf("."));
                 if (node1.intNode != 0) {
                     // Second pass: nodes with an edge from node 0. A node matching both passes
                     // ends at its second-pass position. Nodes matching neither pass keep their
                     // positions.
                     if ( toEdge(node1.intNode) ) {
                         if ( !keyCur.equals(keyLast) ) {
                             if ( knlevel == 0 ) {
                                // The first node here sits 10 pixels below the midline. Later
                                // columns use `pMaxLost + sh + 3` instead, where `pMaxLost` starts
                                // at the midline.
                                yOut = yOut + 10;
                                node1.x = xOut+node1.sw/2;
                                node1.y = yOut;
                                xmaxNst   = node1.sw;
                                ymaxNst   = yOut;
                                keyLast = keyCur;
                             } else {
                                xOut = xOut + xmaxNst + 3;
                                keyLast = keyCur;
                                if ((xOut+node1.sw) > pMaxWidth ) {
                                    xOut = 0;
                                    pMaxLost = ymaxNst;
                                }
                                yOut = pMaxLost + node1.sh + 3;
                                node1.x = xOut+node1.sw/2;
                                node1.y = yOut;
                                xmaxNst   = node1.sw;
                                if ( yOut > ymaxNst )
                                     ymaxNst = yOut;
                             }
                         } else if ( keyCur.equals(keyLast)){
                             yOut = yOut + node1.sh + 3;
                             node1.x = xOut+node1.sw/2;
                             node1.y = yOut;
                             if (node1.sw > xmaxNst )
                                 xmaxNst   = node1.sw;
                             if ( yOut > ymaxNst )
                                  ymaxNst = yOut;
                         }
                         knlevel++;

                     } // if ( toEdge(nClass) ) {
                 } // end if (node.intNode != 0)
            } // end while( it.hasNext() ){
       } // try
       catch (Exception e) {} ;
       graph.start();
    }
    /**
     * Returns true as soon as any edge runs from node 0 to node `tHs`. This is a linear scan of
     * the first `nedges` entries of `vedge`.
     */
    boolean toEdge(int tHs) {
        Edge edge;
        boolean to = false;
        for (int k = 0; k < graph.panel.nedges; k++) {
             edge = (Edge)graph.panel.vedge.get(k);
             if ( (edge.to == tHs) ) {
                  if ( edge.from == 0 ) {
                       to = true;
                       break;
                  }
             }
        }
        return to;
    }
    /**
     * Mirror of `toEdge`: true if any edge runs from node `tHs` to node 0.
     */
    boolean fromEdge(int tHs) {
        Edge edge;
        boolean to = false;
        for (int k = 0; k < graph.panel.nedges; k++) {
             edge = (Edge)graph.panel.vedge.get(k);
             if ( edge.from == tHs ) {
                  if ( edge.to == 0 ) {
                     to = true;
                     break;
                  }
             }
        }
        return to;
    }
    /**
     * Opens `InfObjEdit` with no object and mode 1; `edit_file` differs only in passing -1.
     */
    void open_hist() {
        new InfObjEdit(graph,null,1);
    };
    void edit_file() {
        new InfObjEdit(graph,null,-1);
    };
    /**
     * Creates the `AuthorDlg` dialog and enables it; it is not shown here.
     */
    void about() {
        AuthorDlg author = new AuthorDlg(graph);
        author.setEnabled(true);
    };
    void send_mail() {
        new SendMail(graph,null);
    };
    /**
     * Opens the page at `graph.dat.home_url_page` in `HtmlViewerDRE`. Any failure is shown as a
     * message.
     */
    void view_web() {
        try {
            new HtmlViewerDRE(graph.dat.home_url_page);
        } catch(Exception e){
               graph.mm.mess(e.getMessage());
        }
        return ;
    }
    /**
     * Sets both panel flags before `fPathPL` runs with `ulmin.`. Unlike `prolog_all`, the graph is
     * not stopped and the cursor is not changed.
     */
    void prolog_min() {
         graph.panel.drawPict = true;
         graph.panel.searchConnectionBool = true;
         try {
             new fPathPL(graph,"ulmin.");
         } catch(Exception e){
             graph.mm.mess("Exception in prolog_min() "+ e.getMessage());
         }
    }
    public void prolog_all() {
         // Runs only when `graph.messt.bSleep` is true. Otherwise it clears the message and
         // returns without searching.
         if ( !graph.messt.bSleep ) {
             graph.messt.setMsg("");
             return ;
         }
         graph.sCursor("W");
         graph.stop();
         graph.panel.drawPict = true;
         graph.panel.searchConnectionBool = true;
         try {
             // Same search as `prolog_min`, but with the `ul.` argument and with the graph stopped
             // around it.
             new fPathPL(graph,"ul.");
         } catch(Exception e){
             graph.mm.mess("Exception in prolog_all() "+ e.getMessage());
         }
         graph.start();
         graph.sCursor("D");
    }
    /**
     * Prints the panel, which acts as the `Printable`. Every path, including both failures,
     * restarts the graph and restores the default cursor.
     */
    void print_current() {
     PrinterJob prnJob ;
     boolean fin;
         try {
              graph.sCursor("W");
              graph.stop();
              int pageNum = 1;
              prnJob = PrinterJob.getPrinterJob( );
              // The panel renders the pages itself.
              prnJob.setPrintable(graph.panel);
              fin = prnJob.printDialog(); // визуализируем диалог "Печать"
              if (fin)
                  prnJob.print( ); // в случае успеха печатаем копии
              graph.start();
              graph.sCursor("D");
         } catch ( AccessControlException e ) {
           graph.start();
           graph.sCursor("D");
           JOptionPane.showMessageDialog(this,
           "access control exception; to allow access to printer, run policytool and set\n" +
           "permission for \"queuePrintJob\" in RuntimePermission.",
           "Printer Access Error",
           JOptionPane.ERROR_MESSAGE);
         } catch(Exception ei) {
             graph.start();
             graph.sCursor("D");
             graph.mm.mess("Exception print_current(): "+ei.toString());
         }
    }
    /**
     * Sets `fixed` on every node; in this menu, `fixed` is the check mark.
     */
    void check_all() {
         try {
              graph.sCursor("W");
              graph.stop();
              setAllCheck(true,false);
              graph.start();
              graph.sCursor("D");
         } catch( Exception e ) {
            graph.mm.mess(e.getMessage());
         }
    }
    /**
     * Clears `fixed` on every node.
     */
    public void uncheck_all() {
         try {
              graph.sCursor("W");
              graph.stop();
              setAllCheck(false,false);
              graph.start();
              graph.sCursor("D");
         } catch( Exception e ) {
            graph.mm.mess(e.getMessage());
         }
    }
    /**
     * Flips `fixed` on every node; the first argument is ignored when inverting.
     */
    void invcheck_all() {
         try {
              graph.sCursor("W");
              graph.stop();
              setAllCheck(false,true);
              graph.start();
              graph.sCursor("D");
         } catch( Exception e ) {
            graph.mm.mess(e.getMessage());
         }
    }
    /**
     * Bound to `Delete checked nodes` in `hM`. It passes true as the last argument of `delObjDgr`,
     * where `uncheck_del` passes false.
     */
    void check_del() {
         try {
              graph.sCursor("W");
              graph.stop();
              graph.mH.delObjDgr(null,null,null,true);
              graph.start();
              graph.sCursor("D");
         } catch( Exception e ) {
            graph.mm.mess(e.getMessage());
         }
    }
    void uncheck_del() {
         try {
              graph.sCursor("W");
              graph.stop();
              graph.mH.delObjDgr(null,null,null,false);
              graph.start();
              graph.sCursor("D");
         } catch( Exception e ) {
            graph.mm.mess(e.getMessage());
         }
    }
    /**
     * With `invFlag` false, every node gets `flag`. With `invFlag` true, each node's `fixed` is
     * flipped and `flag` is ignored. Example: fixed values true,false become false,true.
     */
    void setAllCheck(boolean flag,boolean invFlag) {
         // Covers only the first `nnodes` entries of `vnode`.
         for (int k = 0; k < graph.panel.nnodes; k++) {
              Node node = (Node) graph.panel.vnode.get(k);
              if (invFlag == false)
                  node.fixed = flag;
              else if ( invFlag == true ){
                  if ( node.fixed == true )
                       node.fixed = false;
                  else
                      node.fixed = true;
              }
         } // end  for (int k = 0; k < nnodes; k++)
    }
    /**
     * Shows the text returned by `getOraEnv` through `graph.mm.mess`; `java_env` does the same
     * with `getJavaEnv`.
     */
    void oracle_env() {
         getEnvP gPar = new getEnvP(graph);
         graph.mm.mess(gPar.getOraEnv());
    }
    void java_env(){
         getEnvP gPar = new getEnvP(graph);
         graph.mm.mess(gPar.getJavaEnv());
    }
    /**
     * Reached only because `jbInit` enabled the window event mask. After the default handling,
     * closing just hides the frame through `onSleep`. The tree and `hM` stay in place for
     * `offSleep`.
     */
    protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            this.onSleep();
        }
  }
}
