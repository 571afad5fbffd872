package redtop.ui;

/** Sometimes we don't want asynchronous access to a value, like when called from a function.
 * In those cases a direct reference can be used. The object is then fetched and the thread is
 * blocked until it is received.
 */
public class ReferenceDirect implements ReferenceListener {
    
    private final ReferenceSupport ref;

    private boolean delivered=false;

    private Object obj=null;

    private final Object lock=new Object();

    public ReferenceDirect(ReferenceSupport ref) { 
        this.ref=ref;
    }

    /** synchronous get. Blocks until references has exposed its referenced object */
    public Object getValue() { 
        System.err.println(" getting ref "+ref);
        // The prior active state is restored once the value has arrived.
        boolean restoreState=ref.isActive();
        if(!restoreState)
            ref.setActive(true);
        // The listener may be called synchronously here, before the wait. delivered is checked
        // under the lock so such a delivery is not lost.
        ref.setReferenceListener(this);
        System.err.println(" GV: aquiring lock ");
        synchronized(lock) {
            System.err.println(" GV: aquired lock ");
            // delivered is never cleared, so after the first delivery later calls return without
            // waiting.
            if(!delivered) {
                try {
                    // There is no timeout. Without a delivery the caller blocks until interrupted,
                    // and then returns whatever obj holds, possibly null.
                    lock.wait(); // wait, blocks until object has been delivered through deliverReferenceObject()
                } catch(InterruptedException ie) {
                    delivered=true;
                }
            }
        }
        ref.setReferenceListener(null);
        if(!restoreState)
            ref.setActive(false);
        return obj;
    }

    public void deliverReferenceObject(ReferenceSupport r,Object obj,boolean writable) {
        System.err.println(" DRO: aquiring lock ");
        synchronized(lock) {    // wake up thread waiting in getValue()
            System.err.println(" DRO: aquired lock ");
            delivered=true;
            this.obj=obj;
            lock.notifyAll();
        }
    }


}
