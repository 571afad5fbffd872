package Graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InfObjGridClosure9 implements ActionListener {
  private final InfObjGrid owner;

  InfObjGridClosure9(InfObjGrid owner) {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e) {
    owner.menuAtLast_actionPerformed(e);
  }
}
