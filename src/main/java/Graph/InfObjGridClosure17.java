package Graph;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class InfObjGridClosure17 extends MouseAdapter {
  private final InfObjGrid owner;

  InfObjGridClosure17(InfObjGrid owner) {
    this.owner = owner;
  }

  public void mousePressed(MouseEvent e) {
    owner.jButtonLOBfromFile_mousePressed(e);
  }
}
