/*
 * Relays resize events to the owning grid's content-pane handler; moves, shows and hides fall to
 * ComponentAdapter's empty methods.
 */
package Graph;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class InfObjGridResizeListener extends ComponentAdapter {
  private final InfObjGrid owner;

  InfObjGridResizeListener(InfObjGrid owner) {
    this.owner = owner;
  }

  public void componentResized(ComponentEvent e) {
    owner.contentPane_componentResized(e);
  }
}
