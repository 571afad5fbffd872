package Graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InfObjEditClosure5 implements ActionListener {
  private final InfObjEdit owner;

  InfObjEditClosure5(InfObjEdit owner) {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e) {
    owner.jMenuItemFColor_actionPerformed(e);
  }
}
