package Graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InfObjEditClosure7 implements ActionListener {
  private final InfObjEdit owner;

  InfObjEditClosure7(InfObjEdit owner) {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e) {
    owner.jMenuItemWrapOff_actionPerformed(e);
  }
}
