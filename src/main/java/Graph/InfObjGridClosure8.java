package Graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InfObjGridClosure8 implements ActionListener {
  private final InfObjGrid owner;

  InfObjGridClosure8(InfObjGrid owner) {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e) {
    owner.menuAtFirst_actionPerformed(e);
  }
}
