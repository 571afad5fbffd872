package redtop.app;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** swallows the clicks on the lock pane, so nothing below it can be used while locked */
class AppPaneLockMouseBlocker extends MouseAdapter {

	/**
	 * Press, release and click are consumed; motion and drag events are not handled here.
	 */
	public void mousePressed(MouseEvent e) {
		e.consume();
	}

	public void mouseReleased(MouseEvent e) {
		e.consume();
	}

	public void mouseClicked(MouseEvent e) {
		e.consume();
	}
}
