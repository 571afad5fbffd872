/*
 * Lets the user pick database objects from the search panel's result tree and hand them to the
 * graph, which adds them as nodes. The constructor copies that tree (owner, then type, then name
 * under a hidden root) into its own nodes; user objects are shared, but the structure is separate.
 * The constructor builds the frame without showing it. addObjects turns the selected name rows
 * into rows of {owner, name, type} and passes them to graph.iniThread.
 */
package Graph;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;
import com.fenroria.Navigator;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

// Pick objects (owner/type/name, as found by the search panel) and add them as nodes
public class addObjFrame  extends JFrame 
{
  Graph_2 graph;
  JPanel contentPane;
  XYLayout xYLayout = new XYLayout();
  DefaultMutableTreeNode top = new DefaultMutableTreeNode("Tree nodes");
  JTree jTree = new JTree(top);
  JScrollPane jScrollPane = new JScrollPane();
  JButton jButton = new JButton();

  //Construct the frame
  public addObjFrame(Graph_2 graph0) 
  {
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    graph = graph0;
    try 
     {
      jbInit();
     }
    catch(Exception e) 
     {
      e.printStackTrace();
     }
  }
  //Component initialization
  private void jbInit() throws Exception  
  {
    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(xYLayout);
    contentPane.setPreferredSize(new Dimension(300, 400));
    setTitle("Add objects..");
    xYLayout.setWidth(300);
    xYLayout.setHeight(400);
    // With no search panel or an empty result the tree stays empty, but the frame is still built
    // after the message.
    if (Navigator.getSObj != null) copyTree(Navigator.getSObj.top, top);
    if (top.getChildCount() == 0) graph.mm.mess("No objects found, search objects first..");
    jTree.setToolTipText("Select objects to add");
    jTree.setEditable(false);
    jTree.setRootVisible(false);
    jTree.setFont(new Font(Graph_2.dat.tf.fname, Graph_2.dat.tf.ftype, Graph_2.dat.tf.fsize));
    jTree.updateUI();
    // The root is hidden, so expanding it is what shows the owner level.
    jTree.expandPath(new TreePath(top));
    jScrollPane.getViewport().add(jTree);
    jButton.setToolTipText("Add selected objects as nodes");
    jButton.setText("Add");
    jButton.addActionListener(new ActionListener() 
      {
       public void actionPerformed(ActionEvent e) 
         {
          addObjects();
         }
      }
    );
    contentPane.add(jScrollPane, new XYConstraints(2, 2, 296, 360));
    contentPane.add(jButton, new XYConstraints(218, 368, 80, 28));
  }

  /**
   * Depth-first copy: each source node gets a new node with the same user object, added in child
   * order.
   */
  void copyTree(DefaultMutableTreeNode from, DefaultMutableTreeNode to)
  {
    for (int i = 0; i < from.getChildCount(); i++)
     {
      DefaultMutableTreeNode f = (DefaultMutableTreeNode) from.getChildAt(i);
      DefaultMutableTreeNode t = new DefaultMutableTreeNode(f.getUserObject());
      to.add(t);
      copyTree(f, t);
     }
  }

  // selected leaves owner/type/name -> {owner, name, type}, as getSearchObj.getObj
  void addObjects()
  {
    // Two passes size the array exactly. Only paths of length 4 (root, owner, type, name) count,
    // so selected owner or type rows are ignored.
    TreePath[] paths = jTree.getSelectionPaths();
    int n = 0;
    if (paths != null)
      for (int i = 0; i < paths.length; i++)
        if (paths[i].getPathCount() == 4) n++;
    if (n == 0)
     {
      graph.mm.mess("No nodes selected");
      return;
     }
    // The fourth slot stays null. Example: path [Tree nodes, A, TABLE, T1] becomes
    // {"A","T1","TABLE",null}, with name before type.
    String[][] obj = new String[n][4];
    n = 0;
    for (int i = 0; i < paths.length; i++)
      if (paths[i].getPathCount() == 4)
       {
        obj[n][0] = paths[i].getPathComponent(1).toString();
        obj[n][1] = paths[i].getPathComponent(3).toString();
        obj[n][2] = paths[i].getPathComponent(2).toString();
        n++;
       }
    // The wait cursor and status message are reset as soon as iniThread returns.
    graph.sCursor("W");
    graph.messt.setMsg("Searching dependencies ...");
    graph.iniThread(obj, 2, null);
    graph.messt.setMsg("");
    graph.sCursor("D");
    graph.statBFC(true);
  }

  //Overridden so the frame is hidden and disposed when the window is closed
  protected void processWindowEvent(WindowEvent e) 
   {
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING) 
     {
      setVisible(false);
      dispose();
     }
   }
}
