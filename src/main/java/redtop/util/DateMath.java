/*
 * Static helpers that turn the millisecond gap between two Dates into fractional years, months,
 * days, hours, minutes or seconds; the result is negative when end comes before start.
 */
package redtop.util;

import java.util.Date;

public class DateMath {
  /**
   * A year counts as 365.25 days (31,557,600,000 ms) and a month as a twelfth of that, 30.4375
   * days; e.g. a gap of exactly 730.5 days gives 2.0.
   */
  public static final double yearsBetween(Date start, Date end) { return (end.getTime()-start.getTime())/31557600000.0; }
  public static final double monthsBetween(Date start, Date end) { return (end.getTime()-start.getTime())/2629800000.0; }
  public static final double daysBetween(Date start, Date end) { return (end.getTime()-start.getTime())/86400000.0; }
  public static final double hoursBetween(Date start, Date end) { return (end.getTime()-start.getTime())/3600000.0; }
  public static final double minutesBetween(Date start, Date end) { return (end.getTime()-start.getTime())/60000.0; }
  public static final double secondsBetween(Date start, Date end) { return (end.getTime()-start.getTime())/1000.0; }
  public static final Date currentDate() { return new Date(System.currentTimeMillis()); }
  /**
   * Truncates toward zero, so 1.9 becomes 1 and -1.9 becomes -1.
   */
  public static final int toInteger(Double d) { return d.intValue(); }

}
