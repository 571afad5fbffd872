package redtop.ui;

import java.util.StringTokenizer;

import redtop.dom.RequestListener;
import redtop.ui.widget.Node;

/** A Reference is a resolvable handle object constructed from a textual reference, e.g. A.B.C.D, where A,B,C,D 
 * (optional) are wrapper names and C and D are property names within the wrappers. The first token (A) is a wrapper name only if
 * the wrapper by that name (A) has already been instantiated. Otherwise A is interpreted as a property name within
 * the default wrapper (default). The regular behavior is that the references does an immediate 'get' of the
 * value of the property and exposes this value to a listener. The listener is updated as necessary (see Wrapper for
 * more details).
 */
public class Reference implements RequestListener,ReferenceSupport {
    
    private String refSpec;

    public Wrapper lastWrapper=null;        // the wrapper used during last successful resolve

    private String property=null;           // the name of the property (last token (D) in aforementionened example) used as key on the last wrapper.

    public String[] properties=null;

    private ReferenceListener refListener=null;

    private Object object=null;

    private boolean writable=true;

    /**
     * StringTokenizer skips empty tokens. So "A..B" yields {"A","B"}, and "" or "..." yields no
     * tokens and is rejected below.
     */
    public Reference(String refSpec) throws IllegalArgumentException {
        this.refSpec = refSpec;
        StringTokenizer s=new StringTokenizer(refSpec,".");
        properties = new String[s.countTokens()];
        for(int n=0;n<properties.length;n++)
            properties[n]=s.nextToken();
        if(properties.length==0) {
            properties=null;
            throw new IllegalArgumentException("Empty reference specification");
        }
    }

    public String[] getProperties() { return properties; }

    public String getRefSpec() { return refSpec; }

    public void setReferenceListener(ReferenceListener refListener) {
        this.refListener=refListener;
        // Replays the cached value at once, whether or not the reference is active.
        if(refListener!=null && object!=null)
            refListener.deliverReferenceObject(this,object,writable);
    }

    /**
     * Each token but the last selects a sub-wrapper, and the last token is the property. With
     * wrapper A present, "A.B.C" walks A to B with property "C". Without A, it walks default to A
     * to B with property "C".
     */
    public void resolve(Node node) throws IllegalArgumentException{
        int start=0;
        // properties is cleared at the end, so a second resolve does nothing and getProperties
        // returns null afterwards.
        if(properties==null)
            return; //already resolved
        lastWrapper=node.getWrapper(properties[start]);
        if(lastWrapper==null)
            lastWrapper=node.getWrapper(Wrapper.DEFAULT_WRAPPER_NAME); // no wrapper specified use default instead
        else
            start++;
        if(lastWrapper==null)
            throw new IllegalArgumentException("No wrapper found (and no default)");
        int n=properties.length-1;
        property=properties[n];
        // n<start only when the spec is a single token naming a wrapper, so the listener receives
        // that wrapper's object itself.
        if(n<start)
            property=null; // no need to resolve anything, we want the wrapper itself
        else {
            while(start<n) {
                lastWrapper=lastWrapper.getSubWrapper(properties[start++]);
                property=properties[start];
            }
        }
        // Registration happens here whatever the active flag is. The wrapper delivers at once, so
        // object is cached even while inactive.
        if(lastWrapper!=null)
            lastWrapper.addRequestListener(this,property);
        this.properties=null;
    }

    private boolean active=false;
    
    /**
     * Before resolve there is no wrapper, so only the flag is recorded; resolve registers
     * regardless.
     */
    public void setActive(boolean isActive) {
        if(active!=isActive && lastWrapper!=null) {
            active=isActive;
            if(active)
                lastWrapper.addRequestListener(this,property);
            else
                lastWrapper.removeRequestListener(this);
        } else
            active=isActive;
    }

    public boolean isActive() { return active; }

    /** stores the value through the wrapper, if writable */
    public void setValue(Object obj) {
        // Requires resolve first, since lastWrapper is used without a null check.
        if(!writable)
            return;
        // A null property means the reference names the wrapper itself, so the value replaces the
        // wrapper's object.
        if(property==null)
            lastWrapper.deliverObject(obj,true);
        else
            // set property on underlying object.
            lastWrapper.setProperty(property,obj);
    }

    /** returns the number of reference adapters listening to changes.
     */
    public int listSize() { return lastWrapper.listeners.size(); }

    /** stores the value and records whether it is writable */
    public void setValue(Object obj,boolean mutable) {
        // Recorded before the check, so a call with mutable false also blocks later
        // setValue(Object) calls until a delivery resets writable.
        writable=mutable;
        if(!writable)
            return;
        if(property==null)
            lastWrapper.setObject(obj); // overwrites entire list !
        else
            // set property on underlying object.
            lastWrapper.setProperty(property,obj);
    }

    /** deliver object to listener, if the reference is active.
     */
    public void deliverObject(Object newObject,boolean mutable) {
        // Cached even while inactive, so setReferenceListener can replay it later.
        this.object=newObject;
        this.writable=mutable;
        if(refListener!=null && active)
            refListener.deliverReferenceObject(this,object,writable);
    }

    /**
     * Equality is by spec text only, and obj must be a Reference.
     */
    public boolean equals(Object obj) {
        return refSpec.equals(((Reference)obj).refSpec);
    }

    public String toString() {
        return "ref:"+refSpec+"("+object+")"+" from "+lastWrapper+"."+property;
    }
}
