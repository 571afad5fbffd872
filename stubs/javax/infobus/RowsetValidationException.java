// Stand-in for Sun's InfoBus API type javax.infobus.RowsetValidationException, written from this project's call sites; not the original.
package javax.infobus;

/**
 * Thrown when the rows to be written fail validation.
 */
public class RowsetValidationException extends InvalidDataException {
   public RowsetValidationException(String message) {
      super(message);
   }
}
