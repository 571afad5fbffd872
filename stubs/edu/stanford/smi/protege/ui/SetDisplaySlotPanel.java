// Stand-in for Protégé 3's edu.stanford.smi.protege.ui.SetDisplaySlotPanel, written from this project's call sites; not the original.
package edu.stanford.smi.protege.ui;

import java.awt.BorderLayout;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import edu.stanford.smi.protege.model.Cls;
import edu.stanford.smi.protege.model.Slot;

/**
 * A line naming a class and offering its template slots.
 */
public class SetDisplaySlotPanel extends JPanel {

    private final JLabel label = new JLabel();
    private final JComboBox slots = new JComboBox();

    public SetDisplaySlotPanel() {
        super(new BorderLayout(4, 0));
        add(label, BorderLayout.WEST);
        add(slots, BorderLayout.CENTER);
    }

    public void setCls(Cls cls) {
        slots.removeAllItems();
        if (cls == null) {
            label.setText("");
            return;
        }
        label.setText(cls.getName() + ":");
        for (Iterator i = cls.getTemplateSlots().iterator(); i.hasNext();) {
            slots.addItem(((Slot) i.next()).getName());
        }
    }
}
