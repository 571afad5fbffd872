// Part of the stand-in for Protégé 3's knowledge base (edu.stanford.smi.protege.model), written from this project's call sites; not the original.
package edu.stanford.smi.protege.model;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import edu.stanford.smi.protege.event.FrameAdapter;
import edu.stanford.smi.protege.event.FrameEvent;
import edu.stanford.smi.protege.event.FrameListener;

/**
 * The form window of a frame (Project.show): one text field for the name, the documentation
 * and each own slot. A field is written back when Enter is pressed or it loses the focus.
 * Instance values are written as frame names separated by commas; Integer, Float and Boolean
 * slots take one such value; String and Any slots take the text as one value.
 * The form follows changes of the frame and closes when it is deleted.
 */
class FrameForm extends JFrame {

    private static final int NAME = 0;
    private static final int DOCUMENTATION = 1;
    private static final int SLOT = 2;

    private static class Row {
        int kind;
        Slot slot;
        JTextField field;
        String shown;
    }

    private final Project project;
    private final FrameImpl frame;
    private final JPanel panel = new JPanel(new GridBagLayout());
    private final JLabel type = new JLabel();
    private final List rows = new ArrayList();
    private List slots;
    private final FrameListener listener = new FrameAdapter() {
        public void ownSlotValueChanged(FrameEvent event) {
            refresh();
        }
    };

    FrameForm(Project project, FrameImpl frame) {
        this.project = project;
        this.frame = frame;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().add(new JScrollPane(panel), BorderLayout.CENTER);
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                FrameForm.this.frame.removeFrameListener(listener);
                FrameForm.this.project.formClosed(FrameForm.this.frame);
            }
        });
        frame.addFrameListener(listener);
        build();
        pack();
        Dimension size = getSize();
        setSize(Math.max(size.width, 420), Math.min(size.height, 600));
        setLocationByPlatform(true);
    }

    private List shownSlots() {
        List shown = (List) frame.getOwnSlots();
        shown.remove(frame.kb.nameSlot);
        shown.remove(frame.kb.directTypeSlot);
        return shown;
    }

    private void build() {
        panel.removeAll();
        rows.clear();
        slots = shownSlots();
        addRow("Name", NAME, null);
        addLine("Type", type);
        addRow("Documentation", DOCUMENTATION, null);
        for (Iterator i = slots.iterator(); i.hasNext();) {
            Slot slot = (Slot) i.next();
            addRow(slot.getName(), SLOT, slot);
        }
        GridBagConstraints filler = new GridBagConstraints();
        filler.gridx = 0;
        filler.gridy = rows.size() + 1;
        filler.weighty = 1;
        panel.add(new JLabel(), filler);
        showValues();
        panel.revalidate();
        panel.repaint();
    }

    private void addRow(String label, int kind, Slot slot) {
        final Row row = new Row();
        row.kind = kind;
        row.slot = slot;
        // Each shown slot gets one plain text field here, whereas the form Protégé opens from
        // Project.show lays out a slot widget per slot, following the form of the instance's
        // class.
        row.field = new JTextField(30);
        row.field.setEditable(frame.editable);
        row.field.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                commit(row);
            }
        });
        row.field.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (!e.isTemporary()) {
                    commit(row);
                }
            }
        });
        rows.add(row);
        addLine(label, row.field);
    }

    private void addLine(String label, java.awt.Component component) {
        int y = panel.getComponentCount() / 2;
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = y;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 4, 2, 4);
        panel.add(new JLabel(label), c);
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = y;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2, 4, 2, 4);
        panel.add(component, c);
    }

    void refresh() {
        if (frame.deleted) {
            dispose();
            return;
        }
        if (!shownSlots().equals(slots)) {
            build();
        }
        else {
            showValues();
        }
    }

    /** Puts the frame's present values into the fields. */
    private void showValues() {
        Cls cls = frame.getDirectType();
        setTitle(frame.name + (cls == null ? "" : "  (" + cls.getName() + ")"));
        type.setText(text(frame.directTypes));
        for (Iterator i = rows.iterator(); i.hasNext();) {
            Row row = (Row) i.next();
            if (row.kind == NAME) {
                row.shown = frame.name;
            }
            else if (row.kind == DOCUMENTATION) {
                row.shown = frame.documentation == null ? "" : frame.documentation;
            }
            else {
                row.shown = text(frame.values(row.slot));
            }
            row.field.setText(row.shown);
        }
    }

    private static String text(List values) {
        StringBuffer text = new StringBuffer();
        for (Iterator i = values.iterator(); i.hasNext();) {
            Object value = i.next();
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(value instanceof Frame ? ((Frame) value).getName() : String.valueOf(value));
        }
        return text.toString();
    }

    private void commit(Row row) {
        if (frame.deleted) {
            dispose();
            return;
        }
        String text = row.field.getText();
        if (text.equals(row.shown)) {
            return;
        }
        try {
            if (row.kind == NAME) {
                frame.setName(text.trim());
            }
            else if (row.kind == DOCUMENTATION) {
                frame.setDocumentation(text.length() == 0 ? null : text);
            }
            else {
                frame.setOwnSlotValues(row.slot, parse(row.slot, text.trim()));
            }
        }
        catch (RuntimeException e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
        refresh();
    }

    private List parse(Slot slot, String text) {
        List values = new ArrayList();
        if (text.length() == 0) {
            return values;
        }
        ValueType valueType = frame.getOwnSlotValueType(slot);
        if (valueType == ValueType.INSTANCE) {
            for (StringTokenizer t = new StringTokenizer(text, ","); t.hasMoreTokens();) {
                String name = t.nextToken().trim();
                Instance instance = frame.kb.getInstance(name);
                if (instance == null) {
                    throw new IllegalArgumentException("No frame named " + name);
                }
                values.add(instance);
            }
        }
        else if (valueType == ValueType.INTEGER) {
            values.add(Integer.valueOf(text));
        }
        else if (valueType == ValueType.FLOAT) {
            values.add(Float.valueOf(text));
        }
        else if (valueType == ValueType.BOOLEAN) {
            values.add(Boolean.valueOf(text));
        }
        else {
            values.add(text);
        }
        return values;
    }
}
