package redtop.app;

import redtop.util.log.LoggerDestination;

/**
 * Log destination of the status line: the message shows in the status bar,
 * the details button keeps message, detail and source for its dialog.
 */
class AppPaneStatusLogDestination extends LoggerDestination {
	private final AppPane appPane;

	AppPaneStatusLogDestination(AppPane appPane) {
		this.appPane = appPane;
	}

	/**
	 * Every entry routed here replaces the last message; a null message shows as empty text.
	 * Returning true asks the caller to abort.
	 */
	public boolean writeLogEntry(Object logSession, long msTime, int severity,
			String message, Object detail, Object source, Object location) {
		appPane.detMsg = message == null ? "" : message;
		appPane.detDetail = detail;
		appPane.detSource = source;
		appPane.statusBar.setText(appPane.detMsg);
		appPane.statusDetails.setVisible(true);
		return true;
	}
}
