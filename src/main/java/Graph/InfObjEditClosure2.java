package Graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InfObjEditClosure2 implements ActionListener {
  private final InfObjEdit owner;

  InfObjEditClosure2(InfObjEdit owner) {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e) {
    owner.jMenuItemSave_actionPerformed(e);
  }
}
