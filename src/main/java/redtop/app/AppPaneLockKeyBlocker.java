package redtop.app;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** swallows the keys that reach the lock pane while the workstation is locked */
class AppPaneLockKeyBlocker extends KeyAdapter {

	/**
	 * Pressed, released and typed events are all consumed, so none of them reaches later listeners
	 * or default handling.
	 */
	public void keyPressed(KeyEvent e) {
		e.consume();
	}

	public void keyReleased(KeyEvent e) {
		e.consume();
	}

	public void keyTyped(KeyEvent e) {
		e.consume();
	}
}
