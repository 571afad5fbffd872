package Graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InfObjGridClosure2 implements ActionListener {
  private final InfObjGrid owner;

  InfObjGridClosure2(InfObjGrid owner) {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e) {
    owner.menuRefresh_actionPerformed(e);
  }
}
