/*
 * Passes each mouse press to the owning grid's LOB-to-file handler; other mouse events keep
 * MouseAdapter's empty defaults.
 */
package Graph;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class InfObjGridLOBtoFileButtonListener extends MouseAdapter {
  private final InfObjGrid owner;

  InfObjGridLOBtoFileButtonListener(InfObjGrid owner) {
    this.owner = owner;
  }

  public void mousePressed(MouseEvent e) {
    owner.jButtonLOBtoFile_mousePressed(e);
  }
}
