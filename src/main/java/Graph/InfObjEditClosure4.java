package Graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InfObjEditClosure4 implements ActionListener {
  private final InfObjEdit owner;

  InfObjEditClosure4(InfObjEdit owner) {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e) {
    owner.jMenuItemFont_actionPerformed(e);
  }
}
