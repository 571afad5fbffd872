// Stand-in for Protégé 3's edu.stanford.smi.protege.util.ViewAction, written from this project's call sites; not the original.
package edu.stanford.smi.protege.util;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;

import edu.stanford.smi.protege.model.Instance;

/**
 * The action of a "view" button: performing it calls onView for each selected item
 * of its Selectable. By default a frame is shown in its form.
 */
public class ViewAction extends AbstractAction {

    private final Selectable selectable;

    public ViewAction(String name, Selectable selectable) {
        super(name);
        putValue(SHORT_DESCRIPTION, name);
        this.selectable = selectable;
    }

    public void actionPerformed(ActionEvent event) {
        for (Iterator i = new ArrayList(selectable.getSelection()).iterator(); i.hasNext();) {
            onView(i.next());
        }
    }

    public void onView(Object item) {
        if (item instanceof Instance) {
            Instance instance = (Instance) item;
            instance.getProject().show(instance);
        }
    }
}
