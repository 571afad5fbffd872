package Graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InfObjEditClosure6 implements ActionListener {
  private final InfObjEdit owner;

  InfObjEditClosure6(InfObjEdit owner) {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e) {
    owner.jMenuItemBColor_actionPerformed(e);
  }
}
