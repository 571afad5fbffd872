package Graph;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class InfObjGridClosure13 extends MouseAdapter {
  private final InfObjGrid owner;

  InfObjGridClosure13(InfObjGrid owner) {
    this.owner = owner;
  }

  public void mousePressed(MouseEvent e) {
    owner.jButtonAddColor_mousePressed(e);
  }
}
