package redtop.util;

/**
 * Thrown by <code>FrequentObjectManager.prepareObject</code> when a recycled object
 * cannot be prepared for reuse with the given data.
 */
public class UnableToPrepareObjectException extends Exception {

  public UnableToPrepareObjectException(String message, Object object, Object data) {
    super(message + ": " + object + (data == null ? "" : " with " + data));
  }

  public UnableToPrepareObjectException(String message, Object object) {
    this(message, object, null);
  }

  public UnableToPrepareObjectException(Object object, Object data) {
    this("Unable to prepare", object, data);
  }
}
