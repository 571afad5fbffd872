/*
 * Wraps a unit of work whose outcome goes back to the RequestListener given at construction;
 * subclasses supply process(), cancel() asks the current DataAccessThread to cancel this request,
 * and deliverObject forwards its own swing flag.
 */
package redtop.dom;

/**
 * Internal use only!!!
 */
public abstract class Request
{

  private final RequestListener consumer;
  private boolean deliverInSwing;

  public Request(RequestListener listener)
  {
    consumer = listener;
  }

  public final RequestListener getSource()
  {
    return consumer;
  }

  /**
   * To be called by a <code>RequestListener</code>.
   */
  public void cancel()
  {
    DataAccessThread.getCurrent().cancelSource(this);
  }

  public abstract void process();

  public boolean setDeliverInSwing(boolean value)
  {
    return deliverInSwing = value;
  }

  public void deliverObject(Object outcome, boolean deliverInSwing)
  {
    consumer.deliverObject(outcome, deliverInSwing);
  }
}
