// Stand-in for Protégé 3's edu.stanford.smi.protege.util.SelectionEvent, written from this project's call sites; not the original.
package edu.stanford.smi.protege.util;

import java.util.EventObject;

/**
 * A change of the selection of a Selectable.
 */
public class SelectionEvent extends EventObject {

    public SelectionEvent(Selectable selectable) {
        super(selectable);
    }

    public Selectable getSelectable() {
        return (Selectable) getSource();
    }
}
