// Part of the stand-in for Protégé 3's Instance Tree tab plug-in (edu.stanford.smi.protege.widget.instance_tree.node), written from this project's call sites; not the original.
package edu.stanford.smi.protege.widget.instance_tree.node;

import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

import edu.stanford.smi.protege.model.Instance;
import edu.stanford.smi.protege.model.Slot;

/**
 * A node showing an own slot of an instance; its children are the slot's values
 * (instances as InstanceNodes), read when first asked for.
 */
class SlotNode extends LazyTreeNode {

    private final Instance instance;
    private boolean loaded;

    SlotNode(Instance instance, Slot slot) {
        super(slot);
        this.instance = instance;
    }

    protected void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        for (Iterator i = instance.getOwnSlotValues((Slot) getUserObject()).iterator(); i.hasNext();) {
            Object value = i.next();
            add(value instanceof Instance ? new InstanceNode((Instance) value) : new DefaultMutableTreeNode(value, false));
        }
    }

    void unload() {
        if (loaded) {
            for (int i = 0; i < super.getChildCount(); i++) {
                Object child = super.getChildAt(i);
                if (child instanceof InstanceNode) {
                    ((InstanceNode) child).unload();
                }
            }
            removeAllChildren();
            loaded = false;
        }
    }
}
