/*
 * Fills a MessageFormat with arguments, some of which are references that deliver their values
 * later. Each reference template registers this object as its listener; every delivery stores the
 * value in the slot of the matching template and reformats the whole text, which is passed on to
 * this object's own listener. Templates that are not references are used unchanged. Activation and
 * resolving are passed down to the reference templates.
 */
package redtop.ui;

import java.text.MessageFormat;

import javax.infobus.ImmediateAccess;

import redtop.ui.widget.Node;
import redtop.util.log.Logger;

class CompoundParameter implements ReferenceSupport, ReferenceListener {
    private Object[] paramTempls, paramInstls;
    private MessageFormat formatter;
    private ReferenceListener refList = null;

    public CompoundParameter(MessageFormat formatter, Object[] paramTempls) {
	this.formatter = formatter;
	this.paramTempls = paramTempls;

	// Reference slots start null and are formatted as empty text until their first delivery.
	paramInstls = new Object[this.paramTempls.length];
	for (int xx=0; xx < this.paramTempls.length; xx++) {
	    if (this.paramTempls[xx] instanceof ReferenceSupport) {
		((ReferenceSupport)this.paramTempls[xx]).setReferenceListener(this);
		paramInstls[xx] = null;
	    } else {
		paramInstls[xx] = this.paramTempls[xx];
	    }
	}
    }

    public Object[] getParameters() { return paramTempls; }
    public MessageFormat getFormatter() { return formatter; }

    
    public void setReferenceListener(ReferenceListener refListener) {
	refList = refListener;
	// A listener set while already active gets the current text at once.
	if (active) {
	    deliverReferenceObject(null,null,false);
	}
    }

    /**
     * The resolver is matched by identity against the templates; a null resolver, as sent from
     * setActive and setReferenceListener, changes no slot and just reformats the current values.
     */
    public void deliverReferenceObject(ReferenceSupport resolver, Object target, boolean firstPass) {
	int deliver = 1;

	// Null and each missing-data marker become empty text, so the format shows a blank instead of
	// the marker.
	if (target == null) target = "";
	if (target == Result.NO_DATA) target = "";
	if (target instanceof Result.NoSuchRow) target = "";
	if (target instanceof Result.NoSuchRow) target = "";
	if (target instanceof Result.NoSuchAttribute) target = "";
	if (target instanceof Result.NoSuchDataSource) target = "";

	// ImmediateAccess values are unwrapped so the formatter sees the plain object.
	if (target instanceof ImmediateAccess) {
	    target = ((ImmediateAccess)target).getValueAsObject();
	}
		
	for (int xx=0; xx < paramTempls.length; xx++) {
	    if (resolver == paramTempls[xx]) {
		paramInstls[xx] = target;
	    }
	    if (paramInstls[xx]==null) {
		paramInstls[xx] = "";
	    }	    
	}
	if (deliver != 0 && (refList != null)) {
	    refList.deliverReferenceObject(this,
					   new String(formatter.format(paramInstls,
								       new StringBuffer(),
								       null)),
					   false);
	}	
    }

    public void resolve(Node node) {
	for (int xx=0; xx < paramTempls.length; xx++) {
	    if (paramTempls[xx] instanceof ReferenceSupport) {
		((ReferenceSupport)paramTempls[xx]).resolve(node);
	    }
	}	
    }

    /**
     * The text is derived from its parts, so a write is only logged at level 9 and ignored.
     */
    public void setValue(Object object) {
	Logger.logToCurrent(9,"Can't set value of a compound parameter",object,this,
			    CompoundParameter.class);
    }

    private boolean active = false;
    public boolean isActive() { return active; }
    public void setActive(boolean active) {
	// Children are told only when the state really changes; the flag itself is stored afterwards.
	if (this.active != active) {
	    for (int xx=0; xx < paramTempls.length; xx++) {
		if (paramTempls[xx] instanceof ReferenceSupport) {
		    ((ReferenceSupport)paramTempls[xx]).setActive(active);
		}
		if (refList != null) {
		    deliverReferenceObject(null,null,false);
		}
	    }
	} 
	this.active = active;
    }
    
}
