package Graph;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class InfObjGridClosure12 extends MouseAdapter {
  private final InfObjGrid owner;

  InfObjGridClosure12(InfObjGrid owner) {
    this.owner = owner;
  }

  public void mousePressed(MouseEvent e) {
    owner.jButtonAddPick_mousePressed(e);
  }
}
