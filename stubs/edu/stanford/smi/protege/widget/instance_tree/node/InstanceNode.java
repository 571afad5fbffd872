// Stand-in for Protégé 3's edu.stanford.smi.protege.widget.instance_tree.node.InstanceNode (Instance Tree tab plug-in), written from this project's call sites; not the original.
package edu.stanford.smi.protege.widget.instance_tree.node;

import java.util.Iterator;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import edu.stanford.smi.protege.event.FrameAdapter;
import edu.stanford.smi.protege.event.FrameEvent;
import edu.stanford.smi.protege.event.FrameListener;
import edu.stanford.smi.protege.model.Instance;
import edu.stanford.smi.protege.model.Slot;

/**
 * A node of an instance tree showing an instance; its children are the instance's own slots
 * (but :NAME and :DIRECT-TYPE), read when first asked for and again when the instance changes.
 */
public class InstanceNode extends LazyTreeNode {

    private boolean loaded;
    private FrameListener listener;

    public InstanceNode(Instance instance) {
        super(instance);
    }

    public Instance getInstance() {
        return (Instance) getUserObject();
    }

    protected void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        Instance instance = getInstance();
        if (instance.isDeleted()) {
            return;
        }
        for (Iterator i = instance.getOwnSlots().iterator(); i.hasNext();) {
            Slot slot = (Slot) i.next();
            if (!slot.getName().equals(":NAME") && !slot.getName().equals(":DIRECT-TYPE")) {
                add(new SlotNode(instance, slot));
            }
        }
        listener = new FrameAdapter() {
            public void ownSlotValueChanged(FrameEvent event) {
                if (SwingUtilities.isEventDispatchThread()) {
                    changed();
                }
                else {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            changed();
                        }
                    });
                }
            }
        };
        instance.addFrameListener(listener);
    }

    /** Forgets the children (and stops following the instance). */
    void unload() {
        if (listener != null) {
            getInstance().removeFrameListener(listener);
            listener = null;
        }
        if (loaded) {
            for (int i = 0; i < super.getChildCount(); i++) {
                ((SlotNode) super.getChildAt(i)).unload();
            }
            removeAllChildren();
            loaded = false;
        }
    }

    private void changed() {
        if (!loaded) {
            return;
        }
        TreeNode root = getRoot();
        unload();
        if (root instanceof ITRoot && ((ITRoot) root).model != null) {
            ((ITRoot) root).model.nodeStructureChanged(this);
        }
    }
}
