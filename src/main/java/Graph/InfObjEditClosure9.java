package Graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InfObjEditClosure9 implements ActionListener {
  private final InfObjEdit owner;

  InfObjEditClosure9(InfObjEdit owner) {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e) {
    owner.jMenuItemOK_actionPerformed(e);
  }
}
