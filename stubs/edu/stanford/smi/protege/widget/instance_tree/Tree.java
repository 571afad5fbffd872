// Stand-in for Protégé 3's edu.stanford.smi.protege.widget.instance_tree.Tree (Instance Tree tab plug-in), written from this project's call sites; not the original.
package edu.stanford.smi.protege.widget.instance_tree;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import edu.stanford.smi.protege.widget.instance_tree.node.ITRoot;

/**
 * The instance tree: a JTree (its widget) under an ITRoot; instances, their own slots, the slots' values.
 */
public class Tree {

    public ITRoot root;
    private final DefaultTreeModel model = new DefaultTreeModel(new DefaultMutableTreeNode());
    private final JTree tree = new JTree(model);

    public Tree() {
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
    }

    public Component getWidget() {
        return tree;
    }

    public void setRoot(ITRoot root) {
        if (this.root != null && this.root != root) {
            this.root.setModel(null);
        }
        this.root = root;
        if (root == null) {
            model.setRoot(new DefaultMutableTreeNode());
        }
        else {
            root.setModel(model);
            model.setRoot(root);
        }
    }

    public void setRootVisible(boolean visible) {
        tree.setRootVisible(visible);
    }

    /** The selected instances, slots and values. */
    public Collection getSelection() {
        Collection selection = new ArrayList();
        TreePath[] paths = tree.getSelectionPaths();
        for (int i = 0; paths != null && i < paths.length; i++) {
            Object item = ((DefaultMutableTreeNode) paths[i].getLastPathComponent()).getUserObject();
            if (item != null) {
                selection.add(item);
            }
        }
        return selection;
    }
}
