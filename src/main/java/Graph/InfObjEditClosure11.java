package Graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InfObjEditClosure11 implements ActionListener {
  private final InfObjEdit owner;

  InfObjEditClosure11(InfObjEdit owner) {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e) {
    owner.jMenuItemEMail_actionPerformed(e);
  }
}
