// Stand-in for Protégé 3's edu.stanford.smi.protege.widget.AbstractTabWidget, written from this project's call sites; not the original.
package edu.stanford.smi.protege.widget;

import javax.swing.Icon;
import javax.swing.JPanel;

import edu.stanford.smi.protege.model.Project;
import edu.stanford.smi.protege.ui.ProjectManager;

/**
 * A tab of the host's main window. ProjectManager makes it by class name (no-argument
 * constructor) for the project being loaded, calls initialize(), shows it under its label and
 * icon, and calls dispose() when the project is closed.
 */
public abstract class AbstractTabWidget extends JPanel {

    private final Project project = ProjectManager.getProjectManager().getCurrentProject();
    private String label = "";
    private Icon icon;

    public abstract void initialize();

    public void dispose() {
    }

    public Project getProject() {
        return project;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }
}
