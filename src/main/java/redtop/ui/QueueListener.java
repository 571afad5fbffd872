/*
 * Callbacks for a queue turning empty or non-empty.
 */
package redtop.ui;

public interface QueueListener
{
    public void queueIsEmpty();
    public void queueIsNotEmpty();
}
