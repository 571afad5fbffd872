// Stand-in for Protégé 3's edu.stanford.smi.protege.util.CreateAction, written from this project's call sites; not the original.
package edu.stanford.smi.protege.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The action of a "create" button: performing it calls onCreate().
 */
public abstract class CreateAction extends AbstractAction {

    protected CreateAction(String name) {
        super(name);
        putValue(SHORT_DESCRIPTION, name);
    }

    public void actionPerformed(ActionEvent event) {
        onCreate();
    }

    public abstract void onCreate();
}
