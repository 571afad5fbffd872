package redtop.dom;

/**
 * The inSwing flag is handed on unchanged from Request.deliverObject.
 */
public interface RequestListener
{

  /**
   * To be implemented by a <code>RequestListener</code>.
   */
  void deliverObject(Object result, boolean inSwing);
}
