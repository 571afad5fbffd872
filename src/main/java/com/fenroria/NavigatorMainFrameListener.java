/*
 * Forwards a window-closing event to the Protégé ProjectManager as an application exit request.
 */
package com.fenroria;

import edu.stanford.smi.protege.ui.ProjectManager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class NavigatorMainFrameListener extends WindowAdapter {

    @Override
    public void windowClosing(WindowEvent evt) {
        ProjectManager.getProjectManager().exitApplicationRequest();
    }
}
