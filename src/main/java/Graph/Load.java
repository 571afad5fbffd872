package Graph;

/** Interface for loading data cache 
 */
public interface Load {
// Static constants for controlling data loading behavior
/** Background load */
  public static final int ASYNCHRONOUS      = 1;
/** Just in time load */
  public static final int AS_NEEDED         = 2;
/** This order is not cached */
  public static final int UNCACHED          = 3;
/** Immediate load of all orders for an object */
  public static final int ALL               = 0;
}
