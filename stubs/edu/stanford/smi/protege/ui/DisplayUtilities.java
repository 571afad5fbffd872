// Stand-in for Protégé 3's edu.stanford.smi.protege.ui.DisplayUtilities, written from this project's call sites; not the original.
package edu.stanford.smi.protege.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import edu.stanford.smi.protege.widget.instance_tree.node.LazyTreeNode;
import edu.stanford.smi.protege.model.Cls;
import edu.stanford.smi.protege.model.Frame;
import edu.stanford.smi.protege.model.KnowledgeBase;

/**
 * Modal pickers.
 */
public class DisplayUtilities {

    private static final Comparator BY_NAME = new Comparator() {
        public int compare(Object a, Object b) {
            return ((Frame) a).getName().compareTo(((Frame) b).getName());
        }
    };

    /** A class node that reads its subclasses when first asked for them. */
    private static class ClsNode extends LazyTreeNode {
        private boolean loaded;

        ClsNode(Cls cls) {
            super(cls);
        }

        protected void load() {
            if (!loaded) {
                loaded = true;
                List subclasses = new ArrayList(((Cls) getUserObject()).getDirectSubclasses());
                Collections.sort(subclasses, BY_NAME);
                for (Iterator i = subclasses.iterator(); i.hasNext();) {
                    add(new ClsNode((Cls) i.next()));
                }
            }
        }
    }

    /**
     * Lets the user pick one of the classes or of their subclasses.
     * @return the class picked, or null on Cancel or when none is picked
     */
    public static Cls pickCls(Component component, KnowledgeBase kb, Collection rootClses, String label) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        for (Iterator i = rootClses.iterator(); i.hasNext();) {
            root.add(new ClsNode((Cls) i.next()));
        }
        JTree tree = new JTree(root);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
        JScrollPane pane = new JScrollPane(tree);
        pane.setPreferredSize(new Dimension(350, 300));
        int answer = JOptionPane.showConfirmDialog(component, pane, label, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        TreePath path = tree.getSelectionPath();
        if (answer != JOptionPane.OK_OPTION || path == null) {
            return null;
        }
        return (Cls) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
    }

    /**
     * Lets the user pick any of the slots.
     * @return the slots picked; none on Cancel
     */
    public static Collection pickSlots(Component component, Collection slots, String label) {
        List choices = new ArrayList(slots);
        Collections.sort(choices, BY_NAME);
        JList list = new JList(choices.toArray());
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        JScrollPane pane = new JScrollPane(list);
        pane.setPreferredSize(new Dimension(350, 300));
        int answer = JOptionPane.showConfirmDialog(component, pane, label, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (answer != JOptionPane.OK_OPTION) {
            return new ArrayList();
        }
        return new ArrayList(list.getSelectedValuesList());
    }
}
