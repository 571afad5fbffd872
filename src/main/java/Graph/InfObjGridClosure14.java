package Graph;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class InfObjGridClosure14 extends MouseAdapter {
  private final InfObjGrid owner;

  InfObjGridClosure14(InfObjGrid owner) {
    this.owner = owner;
  }

  public void mousePressed(MouseEvent e) {
    owner.jButtonAddFont_mousePressed(e);
  }
}
