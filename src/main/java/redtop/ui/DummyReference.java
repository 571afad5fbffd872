/*
 * A reference that holds a given value instead of resolving one. Each listener receives the
 * current value as soon as it registers, and setValue pushes a new value to every registered
 * listener.
 */
package redtop.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import redtop.ui.widget.Node;

public class DummyReference implements redtop.ui.ReferenceSupport, Dummy {

    Object x;
    List listeners = new ArrayList();

    public DummyReference(Object x) {
	this.x = x;
    }
    
    public void setReferenceListener(ReferenceListener listener) {
	// A null listener drops every registration instead of being added.
	if (listener == null) {
	    listeners = new ArrayList();
	} else {
	    listeners.add(listener);
	    System.err.println(" ** DELIVERING "+x+" to "+listener+" AS TRUE ** ");
	    listener.deliverReferenceObject(this,x,true);
	}
    }

    public void resolve(Node node) {
    }

    public void setValue(Object object) {
	Iterator it = listeners.iterator();
	while (it.hasNext()) {
	    ReferenceListener rl = (ReferenceListener)it.next();
	    System.err.println(" ** DELIVERING "+object+" to "+rl+" AS TRUE ** ");
	    rl.deliverReferenceObject(this,object,true);
	}	
	// The value is stored only after delivery, so listeners get the new value through the argument
	// while x still holds the old one.
	x = object;	
    }

    public void setActive(boolean active) { }

    public boolean isActive() { return true; }
}
