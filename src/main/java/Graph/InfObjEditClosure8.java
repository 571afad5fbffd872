package Graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InfObjEditClosure8 implements ActionListener {
  private final InfObjEdit owner;

  InfObjEditClosure8(InfObjEdit owner) {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e) {
    owner.jMenuItemWrapOn_actionPerformed(e);
  }
}
