package Graph;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class InfObjGridClosure10 extends MouseAdapter {
  private final InfObjGrid owner;

  InfObjGridClosure10(InfObjGrid owner) {
    this.owner = owner;
  }

  public void mousePressed(MouseEvent e) {
    owner.jButtonSql_mousePressed(e);
  }
}
