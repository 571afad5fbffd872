package redtop.util.log;

/**
 * A LoggerDestination receives the log entries that a <code>Logger</code> routes to it,
 * those of the severity it was set for and worse.
 *
 * @see Logger#setDestination(LoggerDestination, int)
 */
public abstract class LoggerDestination {

	/**
	 * Null until setIntendedPurpose is called.
	 */
	protected String intendedPurpose;

	/**
	 * Told by the Logger which severity (by name) and worse this destination receives.
	 */
	protected void setIntendedPurpose(String purpose) throws Exception {
		// Stored exactly as given, null included; this base version never throws.
		intendedPurpose = purpose;
	}

	/**
	 * Records one log entry.
	 * @param logSession the session of the Logger
	 * @param msTime time of the entry in milliseconds
	 * @param severity index into <code>Logger.SEVERITY_NAMES</code>
	 * @param message the message (may be null)
	 * @param detail a Throwable, String, Collection or null
	 * @param source the source object
	 * @param location a Class or a String
	 * @return true if the caller should abort what it was doing
	 */
	public abstract boolean writeLogEntry(Object logSession, long msTime, int severity,
																				String message, Object detail, Object source, Object location);
}
