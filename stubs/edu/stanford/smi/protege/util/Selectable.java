// Stand-in for Protégé 3's edu.stanford.smi.protege.util.Selectable, written from this project's call sites; not the original.
package edu.stanford.smi.protege.util;

import java.util.Collection;

/**
 * A component whose items the user selects.
 */
public interface Selectable {

    void addSelectionListener(SelectionListener listener);

    Collection getSelection();
}
