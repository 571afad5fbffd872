/*
 * Reacts to mouse presses on infObj's tree. Each press stores the last selected node in the shared
 * infObj.treeNode field, and a double-click on a leaf runs infObj.getActionTree.
 */
package Graph;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.DefaultMutableTreeNode;

class InfObjDoubleClickListener
        extends MouseAdapter {
    private final InfObj infObj;

    InfObjDoubleClickListener(final InfObj iobj_c) {
        infObj = iobj_c;
    }

    public void mousePressed(final MouseEvent e) {
        infObj.treeNode = (DefaultMutableTreeNode) infObj.jTree.getLastSelectedPathComponent();
        // The null check covers a press with no selection.
        if (e.getClickCount() == 2 && infObj.treeNode != null && infObj.treeNode.isLeaf()) {
            infObj.getActionTree();
        }
    }
}
