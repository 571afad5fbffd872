package redtop.util.log;

import java.util.Date;

/**
 * The Logger of the process. Each entry goes to every destination whose severity
 * threshold it reaches; one destination per threshold.
 */
public class Logger {

	public static final String[] SEVERITY_NAMES = {
			"ALL", "DEBUG", "DETAIL", "INFO", "TRACE", "STATUS", "NOTICE", "WARNING", "RECOVERABLE ERROR", "ERROR"};

	private static final Logger CURRENT = new Logger();

	//destinations[s] receives entries of severity s and worse
	private final LoggerDestination[] destinations = new LoggerDestination[SEVERITY_NAMES.length];

	private final Object session = "Logger session of " + new Date();

	public static Logger getCurrentLogger() {
		return CURRENT;
	}

	/**
	 * Replaces the destination for entries of the given severity and worse.
	 */
	public synchronized void setDestination(LoggerDestination d, int severity) throws Exception {
		if (d != null) d.setIntendedPurpose(SEVERITY_NAMES[severity]);
		destinations[severity] = d;
	}

	/**
	 * Logs an entry to the destinations of the current Logger.
	 * @return true if a destination asks the caller to abort
	 */
	public static boolean logToCurrent(int severity, String message, Object detail, Object source, Object location) {
		return CURRENT.log(severity, message, detail, source, location);
	}

	public static boolean logToCurrent(int severity, String message, Object source) {
		return logToCurrent(severity, message, null, source, null);
	}

	protected synchronized boolean log(int severity, String message, Object detail, Object source, Object location) {
		boolean abort = false;
		long now = System.currentTimeMillis();
		for (int i = 0; i <= severity && i < destinations.length; i++) {
			if (destinations[i] != null
					&& destinations[i].writeLogEntry(session, now, severity, message, detail, source, location)) abort = true;
		}
		return abort;
	}
}
