// Stand-in for Protégé 3's edu.stanford.smi.protege.util.LabeledComponent, written from this project's call sites; not the original.
package edu.stanford.smi.protege.util;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A component under a header: a label line, then the buttons, two in a row (they fit a narrow pane).
 */
public class LabeledComponent extends JPanel {

    private final JLabel label;
    private final JPanel buttons = new JPanel(new GridLayout(0, 2));

    public LabeledComponent(String label, JScrollPane component) {
        super(new BorderLayout());
        this.label = new JLabel(label);
        JPanel header = new JPanel(new BorderLayout());
        header.add(this.label, BorderLayout.NORTH);
        header.add(buttons, BorderLayout.CENTER);
        add(header, BorderLayout.NORTH);
        add(component, BorderLayout.CENTER);
    }

    public JButton addHeaderButton(Action action) {
        JButton button = new JButton(action);
        button.setMargin(new Insets(1, 1, 1, 1));
        buttons.add(button);
        buttons.revalidate();
        return button;
    }

    public void setHeaderLabel(String text) {
        label.setText(text);
    }
}
