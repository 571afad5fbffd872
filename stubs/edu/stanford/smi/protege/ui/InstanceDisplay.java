// Stand-in for Protégé 3's edu.stanford.smi.protege.ui.InstanceDisplay, written from this project's call sites; not the original.
package edu.stanford.smi.protege.ui;

import javax.swing.JDesktopPane;

import edu.stanford.smi.protege.model.Project;

/**
 * The area of a tab where a project's instances are displayed.
 */
public class InstanceDisplay extends JDesktopPane {

    private final Project project;

    public InstanceDisplay(Project project) {
        this.project = project;
    }
}
