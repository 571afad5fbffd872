package redtop.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import redtop.ui.InterfaceBuilder;

/** the "Flush cache" key: drops the cached screens so they are built anew */
class AppPaneFlushCacheAction implements ActionListener {

	public void actionPerformed(ActionEvent e) {
		// Each press clears the whole InterfaceBuilder cache at once.
		InterfaceBuilder.flushCache();
	}
}
