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

	public boolean writeLogEntry(Object logSession, long msTime, int severity,
			String s1, Object s2, Object s3, Object s4) {
		appPane.detMsg = s1 == null ? "" : s1;
		appPane.detDetail = s2;
		appPane.detSource = s3;
		appPane.statusBar.setText(appPane.detMsg);
		appPane.statusDetails.setVisible(true);
		return true;
	}
}
