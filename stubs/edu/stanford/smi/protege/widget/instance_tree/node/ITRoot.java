// Stand-in for Protégé 3's edu.stanford.smi.protege.widget.instance_tree.node.ITRoot (Instance Tree tab plug-in), written from this project's call sites; not the original.
package edu.stanford.smi.protege.widget.instance_tree.node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import edu.stanford.smi.protege.model.Instance;

/**
 * The root of an instance tree: one InstanceNode per instance given, ordered by name.
 */
public class ITRoot extends DefaultMutableTreeNode {

    private final List instances;
    DefaultTreeModel model;

    public ITRoot(Collection instances) {
        this.instances = new ArrayList(instances);
        Collections.sort(this.instances, new Comparator() {
            public int compare(Object a, Object b) {
                return ((Instance) a).getName().compareTo(((Instance) b).getName());
            }
        });
        build();
    }

    private void build() {
        for (Iterator i = instances.iterator(); i.hasNext();) {
            Instance instance = (Instance) i.next();
            if (!instance.isDeleted()) {
                add(new InstanceNode(instance));
            }
        }
    }

    /** Reads the instances and their slot values anew and tells the tree. */
    public void reload() {
        unload();
        build();
        if (model != null) {
            model.nodeStructureChanged(this);
        }
    }

    /** Attaches this root to the model of the tree showing it (null: detaches it). */
    public void setModel(DefaultTreeModel model) {
        if (model == null) {
            unload();
        }
        this.model = model;
    }

    private void unload() {
        for (int i = 0; i < super.getChildCount(); i++) {
            ((InstanceNode) super.getChildAt(i)).unload();
        }
        removeAllChildren();
    }

    public String toString() {
        return "Instances";
    }
}
