/*
 * A label showing an Icon passed directly or delivered later by a ReferenceSupport, which it
 * registers with as listener and passes to a ReferenceWidgetHelper; each delivered object replaces
 * the icon only if it is an Icon, either directly or once unwrapped from ImmediateAccess.
 */
package redtop.ui.widget;

import javax.infobus.ImmediateAccess;
import javax.swing.Icon;
import javax.swing.JLabel;

import redtop.ui.ReferenceListener;
import redtop.ui.ReferenceSupport;
import redtop.ui.ReferenceWidgetHelper;

/**
 * A Swing JLabel that can have an icon. A Data Bound Icon Control.
 *
 */
public class BoundIconLabel extends JLabel implements ReferenceListener {
  
    private ReferenceSupport ref = null;

    public BoundIconLabel(Object valueObject) {
	
	// A null value returns at once, leaving a label with no icon and no reference.
	if (valueObject == null) {
	    return;
	} 
	else {
	    if (valueObject instanceof ReferenceSupport) {
		ref = (ReferenceSupport)valueObject;
	    } 
	    else if (valueObject instanceof Icon) {
		setIcon((Icon)valueObject);
	    }
	    
	    this.setEnabled(true);

	    if (ref != null) {
		ref.setReferenceListener(BoundIconLabel.this);
		new ReferenceWidgetHelper(ref, BoundIconLabel.this);
	    }
	}
    }

    public void deliverReferenceObject(
	ReferenceSupport source,Object object, boolean isInDispatchThread) {
	Object obj = object;
	if (obj instanceof ImmediateAccess)
	    obj = ((ImmediateAccess)obj).getValueAsObject();

	if (obj instanceof Icon)
	    setIcon((Icon)obj);
    }


}
