// Stand-in for Protégé 3's edu.stanford.smi.protege.widget.instance_tree.InstanceTreeTab (Instance Tree tab plug-in), written from this project's call sites; not the original.
package edu.stanford.smi.protege.widget.instance_tree;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import edu.stanford.smi.protege.event.KnowledgeBaseEvent;
import edu.stanford.smi.protege.event.KnowledgeBaseListener;
import edu.stanford.smi.protege.model.Cls;
import edu.stanford.smi.protege.ui.InstanceDisplay;
import edu.stanford.smi.protege.util.SelectableList;
import edu.stanford.smi.protege.widget.AbstractTabWidget;

/**
 * A tab showing the classes of the project in a list and, as a tree, the instances of the class
 * picked there. initialize() lays the tab out with createInstanceSplitter(); picking a class
 * calls resetInstanceTreeRoot, which roots the tree panel at it.
 */
public class InstanceTreeTab extends AbstractTabWidget {

    protected UI instance_tree_ui;
    protected InstanceDisplay _instanceDisplay;
    private SelectableList clsList;
    private boolean transmitting;
    private final Timer refill = new Timer(200, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            transmitSelection(clsList.getSelectedValuesList());
        }
    });

    public InstanceTreeTab() {
    }

    public void initialize() {
        setLabel("Instance Tree");
        setLayout(new BorderLayout());
        add(createInstanceSplitter(), BorderLayout.CENTER);
    }

    protected JComponent createInstanceSplitter() {
        SelectableList list = createClsList();
        instance_tree_ui = new UI(this, list);
        instance_tree_ui.createUI(this, new InstanceTreeTreePanel(instance_tree_ui.tree, list));
        _instanceDisplay = new InstanceDisplay(getProject());
        instance_tree_ui.setDisplay(_instanceDisplay);
        return instance_tree_ui.getPane();
    }

    /** The list of all classes of the knowledge base, by name; refilled when they change (once the changes pause). */
    protected SelectableList createClsList() {
        clsList = new SelectableList();
        clsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fillClsList();
        refill.setRepeats(false);
        if (getProject() != null) {
            getProject().getKnowledgeBase().addKnowledgeBaseListener(new KnowledgeBaseListener() {
                public void clsCreated(KnowledgeBaseEvent event) {
                    refill.restart();
                }

                public void clsDeleted(KnowledgeBaseEvent event) {
                    refill.restart();
                }

                public void frameNameChanged(KnowledgeBaseEvent event) {
                    refill.restart();
                }
            });
        }
        clsList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting() && !transmitting && clsList.getSelectedValue() instanceof Cls) {
                    resetInstanceTreeRoot((Cls) clsList.getSelectedValue());
                }
            }
        });
        return clsList;
    }

    private void fillClsList() {
        DefaultListModel model = (DefaultListModel) clsList.getModel();
        model.clear();
        if (getProject() == null) {
            return;
        }
        Set all = new LinkedHashSet();
        for (Iterator i = getProject().getKnowledgeBase().getRootClses().iterator(); i.hasNext();) {
            Cls root = (Cls) i.next();
            all.add(root);
            all.addAll(root.getSubclasses());
        }
        List sorted = new ArrayList(all);
        Collections.sort(sorted, new Comparator() {
            public int compare(Object a, Object b) {
                return ((Cls) a).getName().compareTo(((Cls) b).getName());
            }
        });
        for (Iterator i = sorted.iterator(); i.hasNext();) {
            model.addElement(i.next());
        }
    }

    protected JSplitPane createLeftRightSplitPane(String name, int dividerLocation) {
        JSplitPane pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        pane.setName(name);
        pane.setDividerLocation(dividerLocation);
        return pane;
    }

    /** Roots the tree panel at the class. */
    protected void resetInstanceTreeRoot(Cls root) {
        if (root == null || instance_tree_ui == null || instance_tree_ui.treePanel == null) {
            return;
        }
        instance_tree_ui.treePanel.setTopCls(root);
        instance_tree_ui.treePanel.resetInstanceTreeRoot(root);
    }

    /** Shows the classes as the selection of the class list (re-read from the knowledge base). */
    protected void transmitSelection(Collection selection) {
        if (clsList == null) {
            return;
        }
        transmitting = true;
        try {
            fillClsList();
            DefaultListModel model = (DefaultListModel) clsList.getModel();
            for (Iterator i = selection.iterator(); i.hasNext();) {
                int index = model.indexOf(i.next());
                if (index >= 0) {
                    clsList.addSelectionInterval(index, index);
                    clsList.ensureIndexIsVisible(index);
                }
            }
        }
        finally {
            transmitting = false;
        }
    }
}
