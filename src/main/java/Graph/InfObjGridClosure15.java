package Graph;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class InfObjGridClosure15 extends ComponentAdapter {
  private final InfObjGrid owner;

  InfObjGridClosure15(InfObjGrid owner) {
    this.owner = owner;
  }

  public void componentResized(ComponentEvent e) {
    owner.contentPane_componentResized(e);
  }
}
