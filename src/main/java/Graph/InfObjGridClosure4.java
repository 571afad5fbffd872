package Graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InfObjGridClosure4 implements ActionListener {
  private final InfObjGrid owner;

  InfObjGridClosure4(InfObjGrid owner) {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e) {
    owner.menuPostChange_actionPerformed(e);
  }
}
