package Graph;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class InfObjGridClosure11 extends MouseAdapter {
  private final InfObjGrid owner;

  InfObjGridClosure11(InfObjGrid owner) {
    this.owner = owner;
  }

  public void mousePressed(MouseEvent e) {
    owner.jButtonClose_mousePressed(e);
  }
}
