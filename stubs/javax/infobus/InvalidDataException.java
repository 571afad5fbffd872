// Stand-in for Sun's InfoBus API type javax.infobus.InvalidDataException, written from this project's call sites; not the original.
package javax.infobus;

/**
 * Thrown when a value cannot be accepted by a data item.
 */
public class InvalidDataException extends Exception {
   public InvalidDataException(String message) {
      super(message);
   }
}
