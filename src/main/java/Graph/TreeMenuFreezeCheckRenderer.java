/*
 * Gives tree leaves the owner's check icon when the renderer's text contains "Freeze nodes" and
 * the graph panel exists with Freeze set. Otherwise leaves keep the default icon.
 */
package Graph;

import javax.swing.Icon;
import javax.swing.tree.DefaultTreeCellRenderer;

class TreeMenuFreezeCheckRenderer extends DefaultTreeCellRenderer
{
  private final treeMenu owner;

  TreeMenuFreezeCheckRenderer(treeMenu owner)
  {
    this.owner = owner;
  }

  public Icon getLeafIcon()
  {
    Icon i = super.getLeafIcon();
    if (owner.jTree.getCellRenderer().toString().indexOf("Freeze nodes") != -1
      && owner.graph.panel != null && owner.graph.panel.Freeze
    ) return owner.icoCheck;
    return i;
  }
}
