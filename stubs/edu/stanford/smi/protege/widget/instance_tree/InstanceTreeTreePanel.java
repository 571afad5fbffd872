// Stand-in for Protégé 3's edu.stanford.smi.protege.widget.instance_tree.InstanceTreeTreePanel (Instance Tree tab plug-in), written from this project's call sites; not the original.
package edu.stanford.smi.protege.widget.instance_tree;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import edu.stanford.smi.protege.model.Cls;
import edu.stanford.smi.protege.model.Frame;
import edu.stanford.smi.protege.model.Instance;
import edu.stanford.smi.protege.model.Slot;
import edu.stanford.smi.protege.util.CreateAction;
import edu.stanford.smi.protege.util.LabeledComponent;
import edu.stanford.smi.protege.util.Selectable;
import edu.stanford.smi.protege.util.SelectableList;
import edu.stanford.smi.protege.util.SelectionEvent;
import edu.stanford.smi.protege.util.SelectionListener;
import edu.stanford.smi.protege.util.ViewAction;
import edu.stanford.smi.protege.widget.instance_tree.node.ITRoot;
import edu.stanford.smi.protege.widget.instance_tree.node.InstanceNode;

/**
 * The panel of the instance tree: its selection is the tree's; it tells its selection listeners
 * when something is selected. The constructor builds it with createTreePanel(), whose header
 * buttons are the view, create, referencers and delete actions; delete is enabled as
 * enableDelete() says. The top class is the class whose instances the tab shows.
 */
public class InstanceTreeTreePanel extends JPanel implements Selectable {

    protected Tree _tree;
    private final List listeners = new ArrayList();
    private Cls topCls;
    private Action deleteAction;
    private Action referencersAction;

    public InstanceTreeTreePanel(Tree tree, SelectableList clsList) {
        super(new BorderLayout());
        _tree = tree;
        add(createTreePanel(), BorderLayout.CENTER);
        getDeleteAction().setEnabled(false);
        ((JTree) tree.getWidget()).addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                selectionChanged();
            }
        });
    }

    private void selectionChanged() {
        boolean empty = getSelection().isEmpty();
        getDeleteAction().setEnabled(!empty && enableDelete());
        if (empty) {
            return;
        }
        SelectionEvent event = new SelectionEvent(this);
        Object[] snapshot = listeners.toArray();
        for (int i = 0; i < snapshot.length; i++) {
            ((SelectionListener) snapshot[i]).selectionChanged(event);
        }
    }

    protected JComponent createTreePanel() {
        LabeledComponent panel = new LabeledComponent("Instances", new JScrollPane(_tree.getWidget()));
        panel.addHeaderButton(getViewAction());
        panel.addHeaderButton(getCreateAction());
        panel.addHeaderButton(getReferencersAction());
        panel.addHeaderButton(getDeleteAction());
        return panel;
    }

    protected Action getViewAction() {
        return new ViewAction("View Instance", this);
    }

    /** Creates an instance of the top class and opens its form. */
    protected Action getCreateAction() {
        return new CreateAction("Create Instance") {
            public void onCreate() {
                Cls cls = getTopCls();
                if (cls != null) {
                    Instance instance = cls.getKnowledgeBase().createInstance(null, cls);
                    resetInstanceTreeRoot(cls);
                    cls.getProject().show(instance);
                }
            }
        };
    }

    /** Lists the frames that have a selected frame among their own slot values. */
    protected Action getReferencersAction() {
        if (referencersAction == null) {
            referencersAction = new AbstractAction("References") {
                public void actionPerformed(ActionEvent e) {
                    showReferencers();
                }
            };
        }
        return referencersAction;
    }

    private void showReferencers() {
        List lines = new ArrayList();
        for (Iterator s = getSelection().iterator(); s.hasNext();) {
            Object target = s.next();
            if (!(target instanceof Frame)) {
                continue;
            }
            Iterator roots = ((Frame) target).getKnowledgeBase().getRootClses().iterator();
            while (roots.hasNext()) {
                for (Iterator f = ((Cls) roots.next()).getInstances().iterator(); f.hasNext();) {
                    Frame frame = (Frame) f.next();
                    for (Iterator o = frame.getOwnSlots().iterator(); o.hasNext();) {
                        Slot slot = (Slot) o.next();
                        if (!slot.getName().equals(":DIRECT-TYPE") && frame.getOwnSlotValues(slot).contains(target)) {
                            lines.add(frame.getName() + "  " + slot.getName() + "  " + ((Frame) target).getName());
                        }
                    }
                }
            }
        }
        Object message = lines.isEmpty() ? (Object) "No references" : new JScrollPane(new JList(lines.toArray()));
        JOptionPane.showMessageDialog(this, message, "References", JOptionPane.INFORMATION_MESSAGE);
    }

    /** Deletes the selected instances, if enableDelete() allows. */
    protected Action getDeleteAction() {
        if (deleteAction == null) {
            deleteAction = new AbstractAction("Delete Instance") {
                public void actionPerformed(ActionEvent e) {
                    deleteSelection();
                }
            };
        }
        return deleteAction;
    }

    private void deleteSelection() {
        if (getSelection().isEmpty() || !enableDelete()) {
            return;
        }
        for (Iterator i = getSelection().iterator(); i.hasNext();) {
            Object item = i.next();
            if (item instanceof Instance) {
                try {
                    ((Instance) item).getKnowledgeBase().deleteFrame((Instance) item);
                }
                catch (IllegalArgumentException e) {
                    JOptionPane.showMessageDialog(this, e.getMessage(), "Delete", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        if (topCls != null) {
            resetInstanceTreeRoot(topCls);
        }
        else if (_tree.root != null) {
            _tree.root.reload();
        }
    }

    protected boolean enableDelete() {
        return true;
    }

    /** Shows the instances of the class in the tree. */
    protected void resetInstanceTreeRoot(Cls root) {
        _tree.setRoot(new ITRoot(root.getInstances()));
    }

    void setTopCls(Cls cls) {
        topCls = cls;
    }

    public Cls getTopCls() {
        return topCls;
    }

    /** True if the instance is shown at the top level of the tree. */
    public boolean isTopInstance(Instance instance) {
        ITRoot root = _tree.root;
        for (int i = 0; root != null && i < root.getChildCount(); i++) {
            if (((InstanceNode) root.getChildAt(i)).getInstance() == instance) {
                return true;
            }
        }
        return false;
    }

    public void addSelectionListener(SelectionListener listener) {
        listeners.add(listener);
    }

    public Collection getSelection() {
        return _tree.getSelection();
    }
}
