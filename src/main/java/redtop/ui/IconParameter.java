/*
 * Turns the value delivered by a wrapped reference into a Swing ImageIcon loaded from the
 * redtop/media/ classpath folder and passes the icon, or null when no resource matches, to its own
 * listener. Resolving, value writes and activation are handed to the wrapped reference.
 */
package redtop.ui;

import java.net.URL;

import javax.infobus.ImmediateAccess;
import javax.swing.ImageIcon;

import redtop.ui.widget.Node;

class IconParameter implements ReferenceSupport, ReferenceListener {
    private ReferenceSupport ref;

    public IconParameter(ReferenceSupport ref) {
	this.ref = ref;
	ref.setReferenceListener(this);
    }
    
    private ReferenceListener refList = null;
    public void setReferenceListener(ReferenceListener refListener) {
	refList = refListener;
    }

    public void deliverReferenceObject(ReferenceSupport resolver, Object target, boolean firstPass) {
	// A null value becomes the text "null", which is then looked up as a resource name.
	if (target == null) target = "null";

	if (target instanceof ImmediateAccess) {
	    target = ((ImmediateAccess)target).getValueAsObject();
	}

	// The value names the file, so "save.gif" is looked up as "redtop/media/save.gif" through the
	// system class loader.
	URL url = ClassLoader.getSystemResource("redtop/media/"+target.toString());
	if (url==null) {
	    refList.deliverReferenceObject(this,null,false);
	} else {
	    ImageIcon ii = new ImageIcon(url,"Icon for "+target.toString());
	    refList.deliverReferenceObject(this,ii,false);
	}
    }

    public void resolve(Node node) {
	ref.resolve(node);
    }

    public void setValue(Object object) {
	ref.setValue(object);
    }

    private boolean active = false;
    public boolean isActive() { return active; }
    public void setActive(boolean active) {
	// The wrapped reference is told only when the state really changes.
	if (this.active != active) {
	    ref.setActive(active);
	} 
	this.active = active;
    }    
}
