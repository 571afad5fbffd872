/*
 * Wraps one replaceable object as an ImmediateAccess; both string forms call toString, so a null
 * object throws NullPointerException.
 */
package redtop.ui;

import java.util.Locale;

import javax.infobus.ImmediateAccess;

class IAWrap implements ImmediateAccess { 
    Object obj;
    public IAWrap(Object obj) {
	this.obj = obj;
    }

    public void setValue(Object object) {
	obj = object;
    }
    
    public String getPresentationString(java.util.Locale locale) {
	return obj.toString();
    }

    public Object getValueAsObject() {
	return obj;
    }

    public String getValueAsString() {
	return obj.toString();
    }
}
