package Graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InfObjGridClosure3 implements ActionListener {
  private final InfObjGrid owner;

  InfObjGridClosure3(InfObjGrid owner) {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e) {
    owner.menuCopyPrev_actionPerformed(e);
  }
}
