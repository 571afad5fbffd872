package redtop.ui;

import redtop.ui.widget.Node;

/** some widgets may implement this interface if they
 * need to associate a reference to some part of their objects.
 *
 */

public interface ReferenceSupport {

    public void setReferenceListener(ReferenceListener listener);

    /**  try and resolve references in the reference listener, if there is any */
    public void resolve(Node node);

    /**
     * Implementations may ignore this, as SimpleReferenceSupport does.
     */
    public void  setValue(Object obj);

    /** turn the reference on or off (for performance) */
    public void setActive(boolean isActive);

    /**
     * ReferenceHelper and SimpleReferenceSupport report true by default.
     */
    public boolean isActive();

}
