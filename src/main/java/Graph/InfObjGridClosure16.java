package Graph;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class InfObjGridClosure16 extends MouseAdapter {
  private final InfObjGrid owner;

  InfObjGridClosure16(InfObjGrid owner) {
    this.owner = owner;
  }

  public void mousePressed(MouseEvent e) {
    owner.jButtonLOBtoFile_mousePressed(e);
  }
}
