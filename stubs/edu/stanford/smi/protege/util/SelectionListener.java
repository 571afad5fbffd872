// Stand-in for Protégé 3's edu.stanford.smi.protege.util.SelectionListener, written from this project's call sites; not the original.
package edu.stanford.smi.protege.util;

import java.util.EventListener;

/**
 * Told when the selection of a Selectable changes.
 */
public interface SelectionListener extends EventListener {

    void selectionChanged(SelectionEvent event);
}
