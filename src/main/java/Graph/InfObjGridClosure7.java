package Graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InfObjGridClosure7 implements ActionListener {
  private final InfObjGrid owner;

  InfObjGridClosure7(InfObjGrid owner) {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e) {
    owner.menuInsRow_actionPerformed(e);
  }
}
