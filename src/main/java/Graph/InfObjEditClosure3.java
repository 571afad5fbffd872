package Graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InfObjEditClosure3 implements ActionListener {
  private final InfObjEdit owner;

  InfObjEditClosure3(InfObjEdit owner) {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e) {
    owner.jMenuItemSaveAs_actionPerformed(e);
  }
}
