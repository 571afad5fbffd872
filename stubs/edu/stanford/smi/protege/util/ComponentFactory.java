// Stand-in for Protégé 3's edu.stanford.smi.protege.util.ComponentFactory, written from this project's call sites; not the original.
package edu.stanford.smi.protege.util;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Makes the host's Swing components.
 */
public class ComponentFactory {

    /**
     * The host's main window, big and empty: ProjectManager puts the project's tabs into its
     * root pane. Closing it does nothing by itself; the caller's window listener decides.
     */
    public static JFrame createMainFrame() {
        JFrame frame = new JFrame("Protégé");
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.setSize(1024, 768);
        return frame;
    }

    public static JPanel createPanel() {
        return new JPanel();
    }
}
