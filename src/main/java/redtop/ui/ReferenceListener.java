package redtop.ui;

/** a reference listener gets notified when an object is delivered by a wrapper
 * of some sort.
 */

public interface ReferenceListener {
    
    /**
     * r identifies the source, so one listener can serve several sources; writable says whether
     * the value may be stored back.
     */
    public void deliverReferenceObject(ReferenceSupport r,Object obj,boolean writable);

}
