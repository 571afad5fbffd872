package redtop.ui;

import redtop.dom.RequestListener;
import redtop.ui.widget.Node;

/** convenience implementation of RequestListeners and ReferenceSupport.
 * The ReferenceListener, e.g. a widget, must have explicit knowledge of the SimpleReferenceSupport
 * instance.
 */
public class SimpleReferenceSupport implements ReferenceSupport,RequestListener {
    
    private ReferenceListener listener;

    /** contains the result last received through deliverObject() */
    private Object obj=Result.NO_DATA;

    public SimpleReferenceSupport() { }

    /** this is the client-side API to getting the object */

    public void setReferenceListener(ReferenceListener listener) { 
        this.listener=listener;
        // A new listener at once receives the last result, or NO_DATA before any delivery, always
        // as not writable, whatever mutable flag came with it.
        if(this.listener!=null)
            this.listener.deliverReferenceObject(this,obj,false);
    }

    public void resolve(Node node) { }

    /** this is the <b>server</b> reference and callback interface. */

    public void deliverObject(Object obj,boolean mutable) { 
        this.obj=obj;
        if(listener!=null)
            listener.deliverReferenceObject(this,obj,mutable);
    }

    /**
     * Values are never written back. setActive does nothing and isActive is always true.
     */
    public void setValue(Object obj) { }

    public void setActive(boolean isActuve) { }

    public boolean isActive() { return true; } 
    
}
