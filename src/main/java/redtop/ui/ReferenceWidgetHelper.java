package redtop.ui;

import javax.swing.JComponent;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/** activates references based on whether a widget is visible.
 * The reference starts active only if the widget is visible, and is
 * activated when the widget gets an ancestor added.
 */

public class ReferenceWidgetHelper implements AncestorListener {
    
    private ReferenceSupport ref;

    private JComponent widget;

    public ReferenceWidgetHelper(ReferenceSupport ref,JComponent widget) {
        widget.addAncestorListener(this);
        this.ref=ref;
        this.widget=widget;
        // isVisible is the component's own flag, not whether it is showing on screen.
        ref.setActive(widget.isVisible()); // activate wholly or not based on current visibility. If not immediately visible don't bother with references.
    }

    public void ancestorAdded(AncestorEvent e) {
        // References are only switched on here; ancestorRemoved leaves them active.
        ref.setActive(true); // if we can see it, we need the dataref.
    }

    public void ancestorMoved(AncestorEvent e) {
    }

    public void ancestorRemoved(AncestorEvent e) {
    }

    private final static class Sentinel implements ReferenceListener {
        Object o;
        public void deliverReferenceObject(ReferenceSupport r,Object obj,boolean writable) {
            this.o=obj;
        }
        public Object getObject() { return o; }
        public void reset() { o=null; }
    }

    private static final Sentinel sentinel = new Sentinel();

    /** get the value of a single-use reference. Will get master or children, just as expected */
    public synchronized static Object getReferenceValue(ReferenceSupport r) {
        // Synchronized because the one shared sentinel holds the result. Only a value delivered
        // synchronously by setReferenceListener is returned, and a later one is missed, giving
        // null.
        sentinel.reset();
        boolean preResolveState=r.isActive();
        // Activating first lets a Reference fetch and cache its value before the sentinel is
        // attached.
        r.setActive(true);
        r.setReferenceListener(sentinel);
        r.setActive(preResolveState); // active and reference resolved, that's all we need.
        return sentinel.getObject();
    }

}
