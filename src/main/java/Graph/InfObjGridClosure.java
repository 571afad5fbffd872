package Graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InfObjGridClosure implements ActionListener {
  private final InfObjGrid owner;

  InfObjGridClosure(InfObjGrid owner) {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e) {
    owner.menuSave_actionPerformed(e);
  }
}
