// Part of the stand-in for Protégé 3's Instance Tree tab plug-in (edu.stanford.smi.protege.widget.instance_tree.node), written from this project's call sites; not the original.
package edu.stanford.smi.protege.widget.instance_tree.node;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A tree node that reads its children when first asked for them.
 */
public abstract class LazyTreeNode extends DefaultMutableTreeNode {

    protected LazyTreeNode(Object userObject) {
        super(userObject);
    }

    /** Reads the children, once. */
    protected abstract void load();

    public int getChildCount() {
        load();
        return super.getChildCount();
    }

    public TreeNode getChildAt(int index) {
        load();
        return super.getChildAt(index);
    }

    public Enumeration children() {
        load();
        return super.children();
    }

    public int getIndex(TreeNode node) {
        load();
        return super.getIndex(node);
    }
}
