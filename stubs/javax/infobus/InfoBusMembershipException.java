// Stand-in for Sun's InfoBus API type javax.infobus.InfoBusMembershipException, written from this project's call sites; not the original.
package javax.infobus;

/**
 * Thrown when joining a bus while a member of one, or leaving while a member of none.
 */
public class InfoBusMembershipException extends Exception {
   public InfoBusMembershipException(String message) {
      super(message);
   }
}
