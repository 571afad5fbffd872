// Stand-in for Protégé 3's edu.stanford.smi.protege.widget.instance_tree.UI (Instance Tree tab plug-in), written from this project's call sites; not the original.
package edu.stanford.smi.protege.widget.instance_tree;

import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import edu.stanford.smi.protege.ui.InstanceDisplay;
import edu.stanford.smi.protege.util.SelectableList;

/**
 * The parts of an instance tree tab: the constructor makes the tree; createUI lays out, in a
 * left-right split pane, the class list above the tree panel on the left, the display on the right.
 */
public class UI {

    public Tree tree;
    InstanceTreeTreePanel treePanel;
    private final SelectableList clsList;
    private JSplitPane pane;
    private InstanceDisplay display;

    public UI(Container container, SelectableList clsList) {
        this.clsList = clsList;
        tree = new Tree();
    }

    public void createUI(Container container, InstanceTreeTreePanel treePanel) {
        this.treePanel = treePanel;
        JSplitPane left = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(clsList), treePanel);
        left.setDividerLocation(150);
        pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, display == null ? (java.awt.Component) new JPanel() : display);
        pane.setDividerLocation(250);
    }

    public JSplitPane getPane() {
        return pane;
    }

    public void setDisplay(InstanceDisplay display) {
        this.display = display;
        if (pane != null) {
            pane.setRightComponent(display);
        }
    }
}
