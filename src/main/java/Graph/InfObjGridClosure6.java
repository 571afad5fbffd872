package Graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InfObjGridClosure6 implements ActionListener {
  private final InfObjGrid owner;

  InfObjGridClosure6(InfObjGrid owner) {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e) {
    owner.menuDelRow_actionPerformed(e);
  }
}
