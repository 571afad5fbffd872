/*
 * Shows a small popup frame whose JTree lists the actions available for the diagram node or edge
 * picked in the graph panel, and runs the action chosen from it. showMenu builds the tree for a
 * menu type and records each selectable leaf in hM under an action flag. getActionTree later reads
 * the flag stored for treeNode and calls the matching handler, then hides the frame. Most handlers
 * put an SQL statement and a title into the shared sql and sTitle fields and open a grid or editor
 * window, passing this instance so that window can read them. The others change the diagram
 * through Gr. node must be set by showMenu, and for edge menus edge must be set by edgeInfoB,
 * before any handler runs.
 */
package Graph;

import com.borland.dbswing.FontChooser;
import com.fenroria.Navigator;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

/**
 * Frame reused for every popup. As a Runnable, its run loop counts seconds in cwait while bSleep
 * is true.
 */
public class InfObj extends JFrame implements Runnable {
  GraphPanel panel;
  Graph_2 Gr;
  ctrlGraphPanel ctrlpanel;
  /**
   * Statement built by the last handler, or by tablePart while the menu is being built. The grid
   * and editor windows opened here receive this instance along with it.
   */
  String sql = "";
  /**
   * Title for the window a handler opens, normally the label of the node it acts on.
   */
  String sTitle = null;
  /**
   * Label arrays for the menu entries. Only element 0 of each is read in this class.
   */
  String iMenu0_0L[] = {
      "..this object only", ""};
  String iMenu0_1L[] = {
      "..objects only of this type", ""};
  String iMenu0_2L[] = {
      "..objects only of this owner", ""};
  String iMenu0_3L[] = {
      "..objects checked only", ""};
  String iMenu0_4L[] = {
      "..objects unchecked only", ""};
  String iMenu00_0L[] = {
      "..this object only", ""};
  String iMenu00_1L[] = {
      "..objects only of this type", ""};
  String iMenu00_2L[] = {
      "..objects only of this owner", ""};
  String iMenu00_3L[] = {
      "..objects checked only", ""};
  String iMenu00_4L[] = {
      "..objects unchecked only", ""};
  String iMenu1L[] = {
      "Show meta-data", ""};
  String iMenu2L[] = {
      "Show/Edit data ", ""};
  String iMenu3L[] = {
      "Show comments ", ""};
  String iMenu4L[] = {
      "Show all fields", ""};
  String iMenu8L[] = {
      "Show all fields", ""};
  String iMenu9L[] = {
      "Show Partition table", ""};
  String iMenu11_0L[] = {
      ".this object only", ""};
  String iMenu11_1L[] = {
      ".objects of same type", ""};
  String iMenu11_2L[] = {
      ".objects of same owner", ""};
  String iMenu12L[] = {
      "View/Edit source", ""};
  String iMenu13L[] = {
      "Show DDL(for Oracle9 only)..", ""};
  String iMenu14L[] = {
      "Find all relations..", ""};
  String iMenu14_0L[] = {
      "..direct dependants", ""};
  String iMenu14_1L[] = {
      "..inderect dependants", ""};
  String iMenu15L[] = {
      "Show Java source..", ""};
  String iMenu16_0L[] = {
      "Show details", ""};
  String iMenu16_1L[] = {
      "..dash line", ""};
  String iMenu16_2L[] = {
      "..solid line", ""};
  /**
   * Label of the Java class or source node, set by Menu15 before the editor opens.
   */
  String pJavaClass = "";
  ImageIcon infoObj;
  ImageIcon db2grid;
  ImageIcon commentObj;
  ImageIcon constr;
  ImageIcon addcol;
  ImageIcon findcomm;
  ImageIcon hyper;
  ImageIcon setcolor;
  ImageIcon setfont;
  ImageIcon getddl;
  ImageIcon delone;
  ImageIcon delmoret;
  ImageIcon delmoreo;
  ImageIcon stext;
  ImageIcon addobj;
  ImageIcon addpart;
  /**
   * Set by each handler before it opens a grid or editor window.
   */
  boolean navTool = true;
  /**
   * Set to true by the handlers that open the editor.
   */
  boolean editProc = false;
  /**
   * Node the menu acts on, copied from panel.pick when the menu opens. nodePar holds its parent
   * when a handler needs one.
   */
  Node node;
  Node nodePar;
  /**
   * Edge chosen by the last successful edgeInfoB hit. The edge menu and the Menu16 handlers depend
   * on it.
   */
  Edge edge;
  /**
   * Number of the last handler run, for example 11 for all three delete variants.
   */
  int fl = 0;
  int x, y;
  /**
   * Kind of text for the editor: 0 for stored source, 2 for DDL, 5 for Java source.
   */
  int typeTXT = 0;
  /**
   * Seconds counted by run. onSleep resets it to zero.
   */
  int cwait = 0;
  /**
   * Initial frame width and height in pixels: 250 x 350.
   */
  int wC = 250;
  int hC = 350;
  Thread pThread;
  /**
   * Loop condition for run. offSleep sets it, and onSleep and window closing clear it.
   */
  boolean bSleep = false;

  /**
   * Maps each selectable leaf tree node to its action flag string. Group parents such as "Set
   * color.." are never put in it.
   */
  HashMap hM = new HashMap();
  /**
   * Root of the tree, shared by every call. showMenu removes its children before rebuilding the
   * tree.
   */
  DefaultMutableTreeNode top = new DefaultMutableTreeNode("Properties");
  DefaultTreeCellRenderer treeRenderer = new DefaultTreeCellRenderer();
  JTree jTree;
  JScrollPane jScrollPane;
  DefaultMutableTreeNode treeNode;

  /**
   * Loads every icon from Gr.cPath plus "images/" and then builds the frame. Any exception is
   * reported through Gr.mm.mess, which leaves the frame only partly built.
   */
  public InfObj(Graph_2 Gr, GraphPanel panel, ctrlGraphPanel ctrlpanel) {
    this.panel = panel;
    this.Gr = Gr;
    this.ctrlpanel = ctrlpanel;
    String cp = Gr.cPath;

    try {
      db2grid = new ImageIcon(cp + "images/db2grid.gif");
      constr = new ImageIcon(cp + "images/Slot.gif");
      addcol = new ImageIcon(cp + "images/fields.gif");
      findcomm = new ImageIcon(cp + "images/findcomm.gif");
      hyper = new ImageIcon(cp + "images/plot.gif");
      infoObj = new ImageIcon(cp + "images/infoObj.gif");
      setcolor = new ImageIcon(cp + "images/palitra.gif");
      setfont = new ImageIcon(cp + "images/setfont.gif");
      getddl = new ImageIcon(cp + "images/getddl.gif");
      delone = new ImageIcon(cp + "images/delone.gif");
      // delmoret and delmoreo load the same image file.
      delmoret = new ImageIcon(cp + "images/delmore.gif");
      delmoreo = new ImageIcon(cp + "images/delmore.gif");
      stext = new ImageIcon(cp + "images/stext.gif");
      addobj = new ImageIcon(cp + "images/addobj.gif");
      addpart = new ImageIcon(cp + "images/addpart.gif");
      commentObj = new ImageIcon(cp + "images/commentObj.gif");
      jbInit();
    }
    catch (Exception e) {
      Gr.mm.mess("Exception InfObj.." + e.toString());
    }
  }

  private void jbInit() throws Exception {
    // Needed so that processWindowEvent receives WINDOW_CLOSING.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    setSize(new Dimension(wC, hC));

    hM.clear();
    jTree = new JTree(top);
    jTree.setToolTipText("Object ");
    jTree.setEditable(false);
    // Single selection keeps one treeNode for getActionTree to act on.
    jTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    jTree.setShowsRootHandles(true);
    // treeMouse is declared further down but is a field initializer. It runs before this
    // constructor body, so it is already non-null here.
    jTree.addMouseListener(treeMouse);

    // The renderer gets this frame, whose icons were loaded before jbInit was called.
    jTree.setCellRenderer(new InfObjLeafIconRenderer(this));
    jScrollPane = new JScrollPane();
    jScrollPane.getViewport().add(jTree);
    this.getContentPane().add(jScrollPane);
  }

  /**
   * Expands rows 0 to 99 in order. Expanding a row adds its children as new rows, so nested groups
   * open as the loop reaches them. For menuType 0 it skips any row whose top-level ancestor is
   * "Set color.." or "Set font..", so those two groups stay collapsed. In that case getPathForRow
   * returns null past the last row, the exception ends the loop, and the catch swallows it. Edge
   * example: row 0 "Properties", row 1 "Show details", row 2 "Line appearance..", which expands
   * into rows 3 and 4.
   */
  void treeExpandNode(int menuType) {
    String title = "";
    try {
      for (int i = 0; i < 100; i++) {
        boolean f = true;
        if (menuType == 0 && i > 0) { // set color
          title = jTree.getPathForRow(i).getPathComponent(1).toString();
          if (title.equals("Set color..")) {
            f = false;
          }
          else if (title.equals("Set font..")) {
            f = false;
          }
        }
        if (f) {
          jTree.expandRow(i); }
      }
    }
    catch (Exception e){}
  }

/** menuType
 * 0 - set color, 1 - goto, 2 - edge
 */
  void showMenu(int x, int y, int menuType) {
    // The menu always acts on the panel's current pick. With no pick, the message is shown and the
    // frame is left as it was.
    this.node = panel.pick;
    if (node == null) {
      Gr.mm.mess("Please select a node");
      return;
    }
    this.x = x;
    this.y = y;
    this.setLocation(x, y);
    hM.clear();
    // This only removes AWT child components. The tree model is cleared by top.removeAllChildren
    // below.
    jTree.removeAll();
    // Each menu entry has a fixed slot. Slots 13 and 32 are reused, but a node already added to
    // top and hM stays there when its slot is reassigned.
    DefaultMutableTreeNode[] treeNodes = new DefaultMutableTreeNode[100];
    try {
      top.removeAllChildren();
    }
    catch (Exception e) {}

    // The title names the endpoint at the other end from node, so edge must already point at an
    // edge touching node.
    if (menuType == 2) { // edge
      this.setTitle("Relation - " + ( (Node) ( (node.intNode == this.edge.to) ?
                                              panel.vnode.get(this.edge.from) : panel.vnode.get(this.edge.to))).lbl);
      setEdgeMenu(treeNodes);
    }
    else if (menuType == 1) {
      this.setTitle("Object - " + node.lbl);
      setGotoMenu(treeNodes);
    }
    else if (menuType == 0) { // set color, const, setfont
      this.setTitle("Object - " + node.lbl);
      // Menu type 0 always starts with the synonym entry.
      treeNodes[32] = new DefaultMutableTreeNode("Set synonym object..");
      top.add(treeNodes[32]);
      hM.put(treeNodes[32], "set_syn");

      String part = iMenu2L[0];
      // A partition node gets "Show/Edit data" first, mapped to menu2.
      if (node.titl.equals("TABLE PARTITION") && node.flagPMD.equals("Partition")) {
        treeNodes[1] = new DefaultMutableTreeNode(part);
        top.add(treeNodes[1]);
        hM.put(treeNodes[1], "menu2");
      }

      // Column and partition nodes skip this block. Types not in the list get only "Show all
      // fields" (menu8) for object types, or "Show meta-data" for everything else.
      if (node.flagPMD.equals("Column") || node.flagPMD.equals("Partition")) {}
      else if (!node.titl.equals("TABLE") && !node.titl.equals("TABLE PARTITION") &&
          !node.titl.equals("SYNONYM") && !node.titl.equals("VIEW") &&
          !node.titl.equals("JAVA CLASS") && !node.titl.equals("JAVA SOURCE") &&
          !node.titl.equals("PROCEDURE") && !node.titl.equals("FUNCTION") &&
          !node.titl.equals("PACKAGE") && !node.titl.equals("PACKAGE BODY") &&
          !node.titl.equals("INDEX") && !node.titl.equals("TRIGGER") &&
          !node.titl.equals("SEQUENCE") && !node.titl.equals("MATERIALIZED VIEW")) {
        if (node.titl.equals("TYPE") || node.titl.equals("TYPE_OBJECT") ||
            node.titl.equals("TYPE_COLLECTION")) {
          String part8 = iMenu8L[0];
          treeNodes[8] = new DefaultMutableTreeNode(part8);
          top.add(treeNodes[8]);
          hM.put(treeNodes[8], "menu8");
        }
        else {
          String part1 = iMenu1L[0];
          treeNodes[8] = new DefaultMutableTreeNode(part1);
          top.add(treeNodes[8]);
          hM.put(treeNodes[8], "menu1");
        }
      }
      else {
        // Listed types get the relations group, except TABLE PARTITION, then meta-data, then
        // "Show/Edit data" unless the node is Java.
        if (!node.titl.equals("TABLE PARTITION"))
          setGotoMenu(treeNodes);
        String part1 = iMenu1L[0];
        treeNodes[2] = new DefaultMutableTreeNode(part1);
        top.add(treeNodes[2]);
        hM.put(treeNodes[2], "menu1");
        if (!node.titl.equals("JAVA CLASS") && !node.titl.equals("JAVA SOURCE")) {
          part = iMenu2L[0];
          treeNodes[3] = new DefaultMutableTreeNode(part);
          top.add(treeNodes[3]);
          hM.put(treeNodes[3], "menu2");
        }
        if (node.titl.equals("TABLE") || node.titl.equals("TABLE PARTITION") ||
            node.titl.equals("SYNONYM") || node.titl.equals("VIEW") ||
            node.titl.equals("MATERIALIZED VIEW")) {

          String part1s = iMenu3L[0];
          treeNodes[4] = new DefaultMutableTreeNode(part1s);
          top.add(treeNodes[4]);
          hM.put(treeNodes[4], "menu3");
          String part1sn = iMenu4L[0];
          treeNodes[5] = new DefaultMutableTreeNode(part1sn);
          top.add(treeNodes[5]);
          hM.put(treeNodes[5], "menu4");

          if ( (node.titl.equals("TABLE") || node.titl.equals("SYNONYM") ||
                node.titl.equals("TABLE PARTITION") ||
                node.titl.equals("MATERIALIZED VIEW"))
              && tablePart() > 0) {
            String part9 = iMenu9L[0];
            treeNodes[6] = new DefaultMutableTreeNode(part9);
            top.add(treeNodes[6]);
            hM.put(treeNodes[6], "menu9");
          }

          if (node.titl.equals("VIEW")) {
            String part12 = iMenu12L[0];
            treeNodes[7] = new DefaultMutableTreeNode(part12);
            top.add(treeNodes[7]);
            hM.put(treeNodes[7], "menu12");
          }
        }
      }

      // Column nodes reuse the meta-data, data and comment labels but map to menu5, menu6 and
      // menu7, which work through the parent table.
      if (node.flagPMD.equals("Column")) {
        String part5 = iMenu1L[0];
        treeNodes[9] = new DefaultMutableTreeNode(part5);
        top.add(treeNodes[9]);
        hM.put(treeNodes[9], "menu5");
        part5 = iMenu2L[0];
        treeNodes[10] = new DefaultMutableTreeNode(part5);
        top.add(treeNodes[10]);
        hM.put(treeNodes[10], "menu6");
        part5 = iMenu3L[0];
        treeNodes[11] = new DefaultMutableTreeNode(part5);
        top.add(treeNodes[11]);
        hM.put(treeNodes[11], "menu7");
      }

      if (node.titl.equals("JAVA CLASS") || node.titl.equals("JAVA SOURCE")) {
        String part15 = iMenu15L[0];
        treeNodes[20] = new DefaultMutableTreeNode(part15);
        top.add(treeNodes[20]);
        hM.put(treeNodes[20], "menu15");
      }

      // The five colour scopes map to Menu0 with OBJECT, TYPE, OWNER, CHECKED or UNCHECKED, in
      // that order.
      treeNodes[12] = new DefaultMutableTreeNode("Set color..");
      top.add(treeNodes[12]);
      part = iMenu0_0L[0];
      treeNodes[21] = new DefaultMutableTreeNode(part);
      treeNodes[12].add(treeNodes[21]);
      hM.put(treeNodes[21], "menu0_0");
      part = iMenu0_1L[0];
      treeNodes[22] = new DefaultMutableTreeNode(part);
      treeNodes[12].add(treeNodes[22]);
      hM.put(treeNodes[22], "menu0_1");
      part = iMenu0_2L[0];
      treeNodes[23] = new DefaultMutableTreeNode(part);
      treeNodes[12].add(treeNodes[23]);
      hM.put(treeNodes[23], "menu0_2");
      part = iMenu0_3L[0];
      treeNodes[24] = new DefaultMutableTreeNode(part);
      treeNodes[12].add(treeNodes[24]);
      hM.put(treeNodes[24], "menu0_3");
      part = iMenu0_4L[0];
      treeNodes[25] = new DefaultMutableTreeNode(part);
      treeNodes[12].add(treeNodes[25]);
      hM.put(treeNodes[25], "menu0_4");

      // The font scopes use the same five scope words, through Menu00.
      treeNodes[26] = new DefaultMutableTreeNode("Set font..");
      top.add(treeNodes[26]);
      part = iMenu00_0L[0];
      treeNodes[27] = new DefaultMutableTreeNode(part);
      treeNodes[26].add(treeNodes[27]);
      hM.put(treeNodes[27], "menu00_0");
      part = iMenu00_1L[0];
      treeNodes[28] = new DefaultMutableTreeNode(part);
      treeNodes[26].add(treeNodes[28]);
      hM.put(treeNodes[28], "menu00_1");
      part = iMenu00_2L[0];
      treeNodes[29] = new DefaultMutableTreeNode(part);
      treeNodes[26].add(treeNodes[29]);
      hM.put(treeNodes[29], "menu00_2");
      part = iMenu00_3L[0];
      treeNodes[30] = new DefaultMutableTreeNode(part);
      treeNodes[26].add(treeNodes[30]);
      hM.put(treeNodes[30], "menu00_3");
      part = iMenu00_4L[0];
      treeNodes[31] = new DefaultMutableTreeNode(part);
      treeNodes[26].add(treeNodes[31]);
      hM.put(treeNodes[31], "menu00_4");

      String part13 = iMenu13L[0];
      treeNodes[13] = new DefaultMutableTreeNode(part13);
      top.add(treeNodes[13]);
      hM.put(treeNodes[13], "menu13");

      // Slot 13 now becomes the delete group. The DDL entry added just above stays in the tree and
      // in hM.
      treeNodes[13] = new DefaultMutableTreeNode("Delete from the diagram..");
      top.add(treeNodes[13]);
      part = iMenu11_0L[0];
      treeNodes[14] = new DefaultMutableTreeNode(part);
      treeNodes[13].add(treeNodes[14]);
      hM.put(treeNodes[14], "menu11_0");
      part = iMenu11_1L[0];
      treeNodes[15] = new DefaultMutableTreeNode(part);
      treeNodes[13].add(treeNodes[15]);
      hM.put(treeNodes[15], "menu11_1");
      part = iMenu11_2L[0];
      treeNodes[16] = new DefaultMutableTreeNode(part);
      treeNodes[13].add(treeNodes[16]);
      hM.put(treeNodes[16], "menu11_2");
    }

    // Refreshes the tree after its model was rebuilt underneath it.
    jTree.updateUI();
    // Must come after the model is complete, because expansion walks the rows that now exist.
    treeExpandNode(menuType);
    this.setVisible(true);
  }

  /**
   * Only the two children are registered in hM. The "Find all relations.." parent is a group
   * label.
   */
  void setGotoMenu(DefaultMutableTreeNode[] treeNodes) {
    String part14 = iMenu14L[0];
    treeNodes[17] = new DefaultMutableTreeNode(part14);
    top.add(treeNodes[17]);
    String part = iMenu14_0L[0];
    treeNodes[18] = new DefaultMutableTreeNode(part);
    treeNodes[17].add(treeNodes[18]);
    hM.put(treeNodes[18], "menu14_0");
    part = iMenu14_1L[0];
    treeNodes[19] = new DefaultMutableTreeNode(part);
    treeNodes[17].add(treeNodes[19]);
    hM.put(treeNodes[19], "menu14_1");
  }

  /**
   * Edge menu: a details entry plus a group holding the two line-style choices.
   */
  void setEdgeMenu(DefaultMutableTreeNode[] treeNodes) {
    String part = iMenu16_0L[0];
    treeNodes[32] = new DefaultMutableTreeNode(part);
    top.add(treeNodes[32]);
    hM.put(treeNodes[32], "menu16_0");

    treeNodes[33] = new DefaultMutableTreeNode("Line appearance..");
    top.add(treeNodes[33]);
    part = iMenu16_1L[0];
    treeNodes[34] = new DefaultMutableTreeNode(part);
    treeNodes[33].add(treeNodes[34]);
    hM.put(treeNodes[34], "menu16_1");
    part = iMenu16_2L[0];
    treeNodes[35] = new DefaultMutableTreeNode(part);
    treeNodes[33].add(treeNodes[35]);
    hM.put(treeNodes[35], "menu16_2");
  }

  MouseListener treeMouse = new InfObjDoubleClickListener(this);

  /**
   * Uses the leaf stored in treeNode and the flag that showMenu mapped to it. Only flags
   * registered in hM lead to a handler. The frame is hidden afterwards in every case, including
   * when node is null.
   */
  void getActionTree() {
    if (node != null) {
      String flag = (String) hM.get(this.treeNode);
      if (flag.equals("set_syn")) {
        set_syn();
      }
      else if (flag.equals("menu0_0")) {
        Menu0("OBJECT");
      }
      else if (flag.equals("menu0_1")) {
        Menu0("TYPE");
      }
      else if (flag.equals("menu0_2")) {
        Menu0("OWNER");
      }
      else if (flag.equals("menu0_3")) {
        Menu0("CHECKED");
      }
      else if (flag.equals("menu0_4")) {
        Menu0("UNCHECKED");
      }
      else if (flag.equals("menu00_0")) {
        Menu00("OBJECT");
      }
      else if (flag.equals("menu00_1")) {
        Menu00("TYPE");
      }
      else if (flag.equals("menu00_2")) {
        Menu00("OWNER");
      }
      else if (flag.equals("menu00_3")) {
        Menu00("CHECKED");
      }
      else if (flag.equals("menu00_4")) {
        Menu00("UNCHECKED");
      }
      else if (flag.equals("menu1")) {
        Menu1();
      }
      else if (flag.equals("menu2")) {
        Menu2();
      }
      else if (flag.equals("menu3")) {
        Menu3();
      }
      else if (flag.equals("menu4")) {
        Menu4();
      }
      else if (flag.equals("menu5")) {
        Menu5();
      }
      else if (flag.equals("menu6")) {
        Menu6();
      }
      else if (flag.equals("menu7")) {
        Menu7();
      }
      else if (flag.equals("menu8")) {
        Menu8();
      }
      else if (flag.equals("menu9")) {
        Menu9();
      }
      else if (flag.equals("menu11_0")) {
        Menu11_0();
      }
      else if (flag.equals("menu11_1")) {
        Menu11_1();
      }
      else if (flag.equals("menu11_2")) {
        Menu11_2();
      }
      else if (flag.equals("menu12")) {
        Menu12();
      }
      else if (flag.equals("menu13")) {
        Menu13();
      }
      else if (flag.equals("menu14_0")) {
        Menu14_0();
      }
      else if (flag.equals("menu14_1")) {
        Menu14_1();
      }
      else if (flag.equals("menu15")) {
        Menu15();
      }
      else if (flag.equals("menu16_0")) {
        Menu16_0();
      }
      else if (flag.equals("menu16_1")) {
        Menu16_1();
      }
      else if (flag.equals("menu16_2")) {
        Menu16_2();
      }
    }
    this.setVisible(false);
  }

  void set_syn() {
    new setNodeSynonym(node);
  }

  /**
   * Opens the colour setter at the menu's position for the given scope, then destroys it.
   */
  void Menu0(String flag) {
    fl = 0;
    onSleep();
    setColor sc = new setColor(x, y, panel, Gr, flag);
    sc.destroy();
    System.gc();
  }

  /**
   * The font dialog runs in the setNodeFont constructor, so nothing else is needed here.
   */
  void Menu00(String flag) {
    fl = 0;
    onSleep();
    new setNodeFont(this, flag);
  }

  /**
   * Builds an engine goal with the label inside tripled quotes, then reads back the SQL term it
   * binds. For label EMP the goal text is infObj('''EMP''',SQL). Any failure is swallowed, so no
   * grid opens.
   */
  void Menu1() {
    fl = 1;
    onSleep();
    navTool = false;
    try {
      Gr.dat.infoPL = Gr.dat.engine.solve("infObj('''" + node.lbl + "''',SQL).");
      sql = Gr.dat.getTermValPL("SQL");
      sTitle = node.lbl;
      getInfObjGrid();
    }
    catch (Exception e) {}
  }

  /**
   * Chooses the window by node type. Stored-code types fetch source through srcObj and open the
   * editor. INDEX and SEQUENCE reuse that SQL in a grid. A data partition and table-like types use
   * the node's cached parSql when present, and otherwise ask the engine. A SYNONYM acts through
   * its parent node from findNodePar.
   */
  void Menu2() {
    fl = 2;
    onSleep();
    typeTXT = 0;
    navTool = true;
    if (node.titl.equals("PROCEDURE") || node.titl.equals("FUNCTION") || node.titl.equals("PACKAGE") ||
        node.titl.equals("PACKAGE BODY") || node.titl.equals("INDEX") ||
        node.titl.equals("TRIGGER") || node.titl.equals("SEQUENCE")) {

      try {
        Gr.dat.infoPL = Gr.dat.engine.solve("srcObj('" + node.titl + "','''" + node.lbl + "''',SQL).");
        sql = Gr.dat.getTermValPL("SQL");
        sTitle = node.lbl;
      }
      catch (Exception e) {
        Gr.mm.mess("Exception..srcObj(pl) " + e.toString());
      }
    }
    if (node.titl.equals("PROCEDURE") || node.titl.equals("FUNCTION") || node.titl.equals("PACKAGE") ||
        node.titl.equals("PACKAGE BODY") || node.titl.equals("TRIGGER")) {
      editProc = true;
      getInfObjEdit();
    }
    else
      if (node.titl.equals("INDEX") || node.titl.equals("SEQUENCE")) {
      navTool = false;
      getInfObjGrid();
    }
    else
        if (node.titl.equals("TABLE PARTITION") && node.flagPMD.equals("Partition")) {
      navTool = true;
      nodePar = Gr.fD.findNodePar(node.intNode);
      if (node.parSql.getS() == null) {
        try {
          Gr.dat.infoPL = Gr.dat.engine.solve("srcObjTP('" + node.titl + "','" + nodePar.own + "','" + nodePar.lbl +
                                              "','" + node.lbl + "',SQL).");
          sql = Gr.dat.getTermValPL("SQL");
        }
        catch (Exception e) {
          Gr.mm.mess("Exception..srcObjTP(pl) " + e.toString());
        }
        sTitle = node.lbl;
        getInfObjGrid();
      }
      else if (node.parSql.getS() != null) {
        sql = node.parSql.getS();
        sTitle = node.lbl;
        getInfObjGrid();
      }
    }
    else if (node.titl.equals("TABLE") || (node.titl.equals("TABLE PARTITION") &&
                                           !node.flagPMD.equals("Partition")) ||
             node.titl.equals("SYNONYM") || node.titl.equals("VIEW") ||
             node.titl.equals("MATERIALIZED VIEW")) {
      navTool = true;
      Node n = node;
      if (node.titl.equals("SYNONYM"))
        n = Gr.fD.findNodePar(node.intNode);

      if (n.parSql.getS() == null) {
        try {
          Gr.dat.infoPL = Gr.dat.engine.solve("srcObjg('" + n.titl + "','" + n.own + "','" + n.lbl + "',SQL).");
          sql = Gr.dat.getTermValPL("SQL");
        }
        catch (Exception e) {
          Gr.mm.mess("Exception..srcObjg(pl) " + e.toString());
        }
        sTitle = n.lbl;
        getInfObjGrid();
      }
      else if (n.parSql.getS() != null) {
        sql = n.parSql.getS();
        sTitle = n.lbl;
        getInfObjGrid();
      }
    }
  }

  /** Doubles single quotes so a value can sit inside an SQL string literal. */
  static String sqlQuote(String s) {
    // Example: O'BRIEN becomes O''BRIEN. null is returned unchanged.
    return s == null ? null : s.replace("'", "''");
  }

  /**
   * Returns the number of ALL_PART_TABLES rows for this node's owner and name. Any failure yields
   * 0. It also overwrites the shared sql field.
   */
  int tablePart() {
    sql = "select count(*) from ALL_PART_TABLES where owner = '" + sqlQuote(node.own) +
        "' and table_name = '" + sqlQuote(node.lbl) + "'";
    int r = 0;
    try {
      ResultSet tbl = Navigator.getSObj.cOra.execSql(sql);
      tbl.next();
      r = tbl.getInt(1);
      tbl.close();
      return r;
    }
    catch (Exception e) {
      return 0;
    }
  }

  /**
   * Fetches the comment SQL for the node's type and label and shows it in a grid. Errors are
   * ignored.
   */
  void Menu3() {
    fl = 3;
    onSleep();
    navTool = false;
    try {
      Gr.dat.infoPL = Gr.dat.engine.solve("showCom('" + node.titl + "','''" + node.lbl + "''',SQL).");
      sql = Gr.dat.getTermValPL("SQL");
      sTitle = node.lbl;
      getInfObjGrid();
    }
    catch (Exception e) {}
  }

  /**
   * For a SYNONYM, the columns of its parent node are added. The four cross-column lookups run
   * only for TABLE, SYNONYM and MATERIALIZED VIEW, not for VIEW or TABLE PARTITION.
   */
  void Menu4() {
    fl = 4;
    onSleep();
    Gr.messt.setMsg("Retrieving fields");
    Node n = node;
    if (node.titl.equals("SYNONYM"))
      n = Gr.fD.findNodePar(node.intNode);
    Gr.fD.addColumnsObject(n, null);
    if (node.titl.equals("TABLE") || node.titl.equals("SYNONYM") ||
        node.titl.equals("MATERIALIZED VIEW")) {
      Gr.fD.findCrossColumnTrigger();
      Gr.fD.findCrossColumnIndex();
      Gr.fD.findCrossColumnConstr();
      Gr.fD.findCrossColumnObjType();
    }
    Gr.messt.setMsg("");
  }

  /**
   * Column meta-data goal built from the parent's owner and label and the column label, each in
   * tripled quotes.
   */
  void Menu5() {
    fl = 5;
    onSleep();
    if (node.flagPMD.equals("Column")) {
      navTool = false;
      nodePar = Gr.fD.findNodePar(node.intNode);
      try {
        Gr.dat.infoPL = Gr.dat.engine.solve("infoTabCom('''" + nodePar.own + "''','''" + nodePar.lbl + "''','''" +
                                            node.lbl + "''',SQL).");
        sql = Gr.dat.getTermValPL("SQL");
        sTitle = node.lbl;
        getInfObjGrid();
      }
      catch (Exception e) {}
    }
  }

  /**
   * True when ALL_TYPES has a COLLECTION type with this name. On any failure it returns false and
   * closes the result set when it can.
   */
  boolean columnIsCollection(String type) {
    int r = 0;
    boolean f = false;
    ResultSet tbl = null;
    try {
      String sql = null;
      sql =
          " select count(*) from ALL_TYPES where typecode = 'COLLECTION' and type_name = '" +
          sqlQuote(type) + "'";
      tbl = Navigator.getSObj.cOra.execSql(sql);
      tbl.next();
      r = tbl.getInt(1);
      tbl.close();
      if (r != 0)
        f = true;
    }
    catch (Exception e) {
      try {
        tbl.close();
      }
      catch (Exception ee) {}
    }
    return f;
  }

  /**
   * For a column node, titl holds the data type. The collection check, which queries the database,
   * comes first, then CLOB, BLOB and XMLTYPE. Any other type stays COMMON. Example: titl CLOB that
   * is not a collection type gives typ CLOB. A cached parSql skips the engine call.
   */
  void Menu6() {
    fl = 6;
    onSleep();
    navTool = true;
    String typ = "COMMON";
    if (node.flagPMD.equals("Column")) {
      sTitle = node.lbl;
      if (node.parSql.getS() == null) {
        nodePar = Gr.fD.findNodePar(node.intNode);
        if (columnIsCollection(node.titl))
          typ = "COLLECTION";
        else if (node.titl.equals("CLOB"))
          typ = "CLOB";
        else if (node.titl.equals("BLOB"))
          typ = "BLOB";
        else if (node.titl.equals("XMLTYPE"))
          typ = "XMLTYPE";
        try {
          String plTxt = "colTabGrid('" + typ + "','" + nodePar.own + "','" +
              nodePar.lbl + "','" + node.lbl + "',SQL).";
          Gr.dat.infoPL = Gr.dat.engine.solve(plTxt);
          sql = Gr.dat.getTermValPL("SQL");
        }
        catch (Exception e) {
          Gr.mm.mess("Exception..colTabGrid(pl) " + e.toString());
        }
      }
      else if (node.parSql.getS() != null)
        sql = node.parSql.getS();
      getInfObjGrid();
    }
  }

  /**
   * Column comment goal built the same way as in Menu5, but with colTabCom.
   */
  void Menu7() {
    fl = 7;
    onSleep();
    if (node.flagPMD.equals("Column")) {
      navTool = false;
      nodePar = Gr.fD.findNodePar(node.intNode);
      try {
        Gr.dat.infoPL = Gr.dat.engine.solve("colTabCom('''" + nodePar.own + "''','''" + nodePar.lbl + "''','''" +
                                            node.lbl + "''',SQL).");
        sql = Gr.dat.getTermValPL("SQL");
        sTitle = node.lbl;
        getInfObjGrid();
      }
      catch (Exception e) {}
    }
  }

  /**
   * Gr is stopped while fields and methods are added to the diagram and restarted afterwards. The
   * cursor shows W during the work and D after it.
   */
  void Menu8() {
    fl = 8;
    onSleep();
    Gr.sCursor("W");
    Gr.stop();
    Gr.fD.addFieldsObjectType(node);
    Gr.fD.addMethodsObjectType(node);
    Gr.start();
    Gr.sCursor("D");
  }

  /**
   * Same stop and start bracket around adding the partition table.
   */
  void Menu9() {
    fl = 9;
    onSleep();
    Gr.sCursor("W");
    Gr.stop();
    Gr.fD.addPartitionTable(node);
    Gr.start();
    Gr.sCursor("D");
  }

  /**
   * The three delete variants pass exactly one selector to delObjDgr: this node, its type (titl)
   * or its owner.
   */
  void Menu11_0() {
    fl = 11;
    if (node != null) {
      onSleep();
      Gr.sCursor("W");
      Gr.stop();
      Gr.mH.delObjDgr(node, null, null, false);
      Gr.start();
      Gr.sCursor("D");
    }
  }

  void Menu11_1() {
    fl = 11;
    if (node != null) {
      onSleep();
      Gr.sCursor("W");
      Gr.stop();
      Gr.mH.delObjDgr(null, node.titl, null, false);
      Gr.start();
      Gr.sCursor("D");
    }
  }

  void Menu11_2() {
    fl = 11;
    if (node != null) {
      onSleep();
      Gr.sCursor("W");
      Gr.stop();
      Gr.mH.delObjDgr(null, null, node.own, false);
      Gr.start();
      Gr.sCursor("D");
    }
  }

  /**
   * Only a VIEW opens the editor on its source.
   */
  void Menu12() {
    fl = 12;
    onSleep();
    typeTXT = 0;
    if (node.titl.equals("VIEW")) {
      editProc = true;
      try {
        Gr.dat.infoPL = Gr.dat.engine.solve("srcObj('" + node.titl + "','''" + node.lbl + "''',SQL).");
        sql = Gr.dat.getTermValPL("SQL");
        sTitle = node.lbl;
      }
      catch (Exception e) {
        Gr.mm.mess("Exception..srcObj(pl) " + e.toString());
      }
      getInfObjEdit();
    }
  }

  /**
   * Builds the Oracle DBMS_METADATA.GET_DDL query directly, with quoted values. Spaces in the type
   * become underscores, so PACKAGE BODY becomes PACKAGE_BODY, and TABLE PARTITION is asked for as
   * TABLE.
   */
  void Menu13() {
    fl = 13;
    onSleep();
    navTool = false;
    editProc = true;
    typeTXT = 2;
    String type = node.titl.replace(' ', '_');
    if (node.titl.equals("TABLE PARTITION")) {
      type = "TABLE";
    }
    sql =
        "select DBMS_METADATA.GET_DDL('" + sqlQuote(type) + "'," +
        "'" + sqlQuote(node.lbl) + "'," +
        "'" + sqlQuote(node.own) + "'" +
        ") from dual";
    getInfObjEdit();
  }

  /**
   * Passes one row holding owner, name and type. The fourth cell stays null. typ 0 selects direct
   * dependants.
   */
  void Menu14_0() {
    fl = 14;
    int typ = 0;
    String[][] r = new String[1][4];
    r[0][0] = this.node.own;
    r[0][1] = this.node.lbl;
    r[0][2] = this.node.titl;
    Gr.sCursor("W");
    Gr.messt.setMsg("Searching for dependants ...");
    Gr.iniThread(r, typ, null);
    Gr.messt.setMsg("");
    Gr.sCursor("D");
  }

  void Menu14_1() {
    fl = 14;
    Gr.mm.mess("This function is under construction");
  }

  /**
   * Opens the editor in Java mode (typeTXT 5) for the class named by the node label.
   */
  void Menu15() {
    fl = 15;
    typeTXT = 5;
    navTool = true;
    editProc = true;
    pJavaClass = node.lbl;
    getInfObjEdit();
  }

  /**
   * The edge's info holds either the SQL for its details or "-1" when no relations are defined.
   * The title names the endpoint opposite node.
   */
  void Menu16_0() {
    if (this.node == null) {
      Gr.mm.mess("Please select a node");
      return;
    }
    onSleep();
    try {
      navTool = false;
      Node n = (Node) ( (this.node.intNode == this.edge.to) ?
                       panel.vnode.get(this.edge.from) : panel.vnode.get(this.edge.to));
      sTitle = "Relation - " + n.lbl;
      if (this.edge.info.equals("-1"))
        Gr.mm.mess("No relations defined for " + n.lbl);
      else {
        sql = this.edge.info;
        getInfObjGrid();
      }
    }
    catch (  Exception e) {
      Gr.mm.mess("Exception edgeInfoGrid(), " + e.toString());
    }
  }

  /**
   * Line type 1 is the dash entry and 0 the solid entry, matching the menu labels.
   */
  void Menu16_1() {
    onSleep();
    this.edge.lineType = 1;
  }

  void Menu16_2() {
    onSleep();
    this.edge.lineType = 0;
  }

  /**
   * Hit-tests a click against every edge. Inside an edge's bounding box, the direction from the
   * edge's (x2, y2) end to the click is compared with the edge's own cosr and sinr. Both are cut
   * to one digit after the point: 0.7071 gives "0.7" and -0.3456 gives "-0.3". On a match, every
   * edge's highlight is cleared, this one is highlighted and stored in this.edge, and true is
   * returned. Otherwise this.edge keeps its old value.
   */
  boolean edgeInfoB(int x, int y) {
    boolean f = false;
    int xb1 = 0, xb2 = 0, yb1 = 0, yb2 = 0;
    Edge e = null;
    getRad eR = null;
    String sCosrR1 = null;
    String sSinrR1 = null;
    String sCosrR2 = null;
    String sSinrR2 = null;
    for (int i = 0; i < panel.nedges; i++) {
      e = (Edge) panel.vedge.get(i);

      if (e.x2 > e.x1) {
        xb1 = e.x1;
        xb2 = e.x2;
      }
      if (e.x1 > e.x2) {
        xb1 = e.x2;
        xb2 = e.x1;
      }
      if (e.y2 > e.y1) {
        yb1 = e.y1;
        yb2 = e.y2;
      }
      if (e.y1 > e.y2) {
        yb1 = e.y2;
        yb2 = e.y1;
      }
      if ( (x >= xb1 && x <= xb2) && (y >= yb1 && y <= yb2)) {
        eR = new getRad(e.x2, e.y2, x, y);
        eR.getR();
        sCosrR1 = "" + eR.cosr;
        sCosrR1 = sCosrR1.substring(0, sCosrR1.indexOf(".") + 2);
        sSinrR1 = "" + eR.sinr;
        sSinrR1 = sSinrR1.substring(0, sSinrR1.indexOf(".") + 2);
        sCosrR2 = "" + e.cosr;
        sCosrR2 = sCosrR2.substring(0, sCosrR2.indexOf(".") + 2);
        sSinrR2 = "" + e.sinr;
        sSinrR2 = sSinrR2.substring(0, sSinrR2.indexOf(".") + 2);
        if (sSinrR2.equals(sSinrR1) && sCosrR2.equals(sCosrR1)) {
          for (int k = 0; k < panel.nedges; k++)
            ( (Edge) panel.vedge.get(k)).setColor = null;
          e.setColor = panel.panellinesetfocus;
          this.edge = e;
          return true;
        }
      }
    }
    return f;
  }

  /**
   * The editor gets this instance, which carries sql, sTitle, typeTXT, editProc and navTool.
   */
  void getInfObjEdit() {
    onSleep();
    new InfObjEdit(Gr, panel, this);
  }

  void getInfObjGrid() {
    onSleep();
    try {
      new InfObjGrid(Gr, panel, this);
    }
    catch (  Exception e) {
      Gr.mm.mess("Exception getInfObjGrid(), " + e.toString());
    }
  }

  /**
   * Daemon thread named D plus the current millisecond time. onSleep clears bSleep before start,
   * so run counts only if offSleep sets the flag again.
   */
  void startThread() {
    try {
      pThread = new Thread(this, "D" + System.currentTimeMillis());
      pThread.setDaemon(true);
      onSleep();
      pThread.start();
    }
    catch (Exception e) {}
  }

  /**
   * notify wakes a thread waiting on this monitor.
   */
  synchronized void offSleep() {
    bSleep = true;
    notify();
  }

  void onSleep() {
    bSleep = false;
    cwait = 0;
  }

  /**
   * While bSleep stays true, cwait increases by one each pass, about once a second, and is
   * incremented under this object's monitor.
   */
  public void run() {
    try {
      while (bSleep) {
        synchronized (this) {
          try {
            cwait++;
          }
          catch (Exception e) {}
        }
        Thread.sleep(1000);
      }
    }
    catch (Exception e) {}
  }

  /**
   * On close, the counting loop is stopped and the frame is only hidden, so the next showMenu
   * reuses it.
   */
  protected void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      bSleep = false;
      pThread = null;
      this.setVisible(false);
    }
  }

  /**
   * Font dialog for a node scope. It applies the chosen font only when showDialog returns true,
   * then asks Gr to repaint.
   */
  public static final class setNodeFont extends JFrame {
    final private InfObj owner;
    FontChooser fontChooser;
    String flag;
    Font ft;

    setNodeFont(InfObj owner, String flag) {
      this.owner = owner;
      fontChooser = null;
      this.flag = null;
      ft = null;
      this.flag = flag;
      fontChooser = new FontChooser();
      fontChooser.setFrame(this);
      fontChooser.setTitle("Set font..");
      if (fontChooser.showDialog()) {
        ft = fontChooser.getSelectedFont();
        applyFont();
        owner.Gr.p_update();
      }
    }

    /**
     * The scope words are the same as Menu0's. Any other flag changes nothing.
     */
    void applyFont() {
      if (flag.equals("OBJECT"))
        owner.node.ft = this.ft;
      else if (flag.equals("TYPE")) {
        setFontForType();
      }
      else if (flag.equals("OWNER")) {
        setFontForOwner();
      }
      else if (flag.equals("CHECKED")) {
        setFontForChecked();
      }
      else if (flag.equals("UNCHECKED")) {
        setFontForUnChecked();
      }
    }

    /**
     * Checks the first nnodes entries of panel.vnode and sets the font on those whose titl matches
     * the menu node's.
     */
    void setFontForType() {
      String type = owner.node.titl;
      Node o;
      for (int i = 0; i < owner.panel.nnodes; i++) {
        o = (Node) owner.panel.vnode.get(i);
        if (o.titl.equals(type))
          o.ft = this.ft;
      }
    }

    /**
     * Same scan, matching on owner.
     */
    void setFontForOwner() {
      String own = owner.node.own;
      Node o;
      for (int i = 0; i < owner.panel.nnodes; i++) {
        o = (Node) owner.panel.vnode.get(i);
        if (o.own.equals(own))
          o.ft = this.ft;
      }
    }

    /**
     * fixed marks the checked nodes. The next method handles the rest.
     */
    void setFontForChecked() {
      Node o;
      for (int i = 0; i < owner.panel.nnodes; i++) {
        o = (Node) owner.panel.vnode.get(i);
        if (o.fixed)
          o.ft = this.ft;
      }
    }

    void setFontForUnChecked() {
      Node o;
      for (int i = 0; i < owner.panel.nnodes; i++) {
        o = (Node) owner.panel.vnode.get(i);
        if (!o.fixed)
          o.ft = this.ft;
      }
    }
  }
}
