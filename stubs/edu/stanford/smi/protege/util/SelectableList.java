// Stand-in for Protégé 3's edu.stanford.smi.protege.util.SelectableList, written from this project's call sites; not the original.
package edu.stanford.smi.protege.util;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A list whose selected items are its selection.
 */
public class SelectableList extends JList implements Selectable {

    public SelectableList() {
        super(new DefaultListModel());
    }

    public void addSelectionListener(final SelectionListener listener) {
        addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    listener.selectionChanged(new SelectionEvent(SelectableList.this));
                }
            }
        });
    }

    public Collection getSelection() {
        return new ArrayList(getSelectedValuesList());
    }
}
