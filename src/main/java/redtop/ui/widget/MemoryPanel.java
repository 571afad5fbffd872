/*
 * Holds one component in the centre of a border layout and puts it back when the panel gets a new
 * ancestor after that component was removed.
 */
package redtop.ui.widget;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class MemoryPanel extends JPanel implements AncestorListener {
  private Component elephant;
  private boolean gotTheElephant = false;

  public MemoryPanel(Component c) {
    setLayout(new java.awt.BorderLayout());
    elephant = c;
    gotTheElephant = true;
    add(elephant, BorderLayout.CENTER);
    addAncestorListener(this);
  }

  /**
   * Any remove call clears the flag, even for a different component, so the next ancestorAdded
   * adds the held component again.
   */
  public void remove(Component c) {
    gotTheElephant = false;
    super.remove(c);
  }

  public void ancestorAdded(AncestorEvent e) { 
    if (!gotTheElephant) {
      add(elephant, BorderLayout.CENTER);
      gotTheElephant = true;
    }
  }

  public void ancestorRemoved(AncestorEvent e) { }
  public void ancestorMoved(AncestorEvent e) { }
}
