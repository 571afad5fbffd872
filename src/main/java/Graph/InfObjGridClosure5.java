package Graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InfObjGridClosure5 implements ActionListener {
  private final InfObjGrid owner;

  InfObjGridClosure5(InfObjGrid owner) {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e) {
    owner.menuCancelChange_actionPerformed(e);
  }
}
