/*
 * Records the tree's selected node in the owning treeMenu on every mouse press. A double-click on
 * a leaf then calls the owner's getActionTree and prints any exception it throws.
 */
package Graph;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.DefaultMutableTreeNode;

class TreeMenuDoubleClickListener extends MouseAdapter
{
  private final treeMenu owner;

  TreeMenuDoubleClickListener(treeMenu owner)
  {
    this.owner = owner;
  }

  public void mousePressed(MouseEvent e)
  {
    owner.treeNode = (DefaultMutableTreeNode)owner.jTree.getLastSelectedPathComponent();
    if (e.getClickCount() == 2)
    {
      if(owner.treeNode.isLeaf())
      try
      {
      	owner.getActionTree();
      }
      catch(Exception ex){ex.printStackTrace();}
    }
  }



}
