/*
 * Passes each mouse press to the owning grid's LOB-from-file handler; clicks, releases and other
 * mouse events do nothing here.
 */
package Graph;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class InfObjGridLOBfromFileButtonListener extends MouseAdapter {
  private final InfObjGrid owner;

  InfObjGridLOBfromFileButtonListener(InfObjGrid owner) {
    this.owner = owner;
  }

  public void mousePressed(MouseEvent e) {
    owner.jButtonLOBfromFile_mousePressed(e);
  }
}
