/*
 * Holds the list of choice maps and one selected id, starting at the first choice; reading the
 * value looks the selected id up in the list and returns that choice's display name, while writing
 * it replaces only the id.
 */
package redtop.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.infobus.DataItem;
import javax.infobus.ImmediateAccess;
import javax.infobus.InfoBusEventListener;
import javax.infobus.InvalidDataException;

import redtop.app.AppPane;
import redtop.util.Comparators;

// An ImmediateAccess over a list of choices, each a map holding an id and a
// display name. The choices come either from a comma separated list or from
// the data source named by the given string.

class ChoiceIA implements ImmediateAccess, DataItem, Dummy { 
    private List li;
    private int chId;
    private final static String ID_COL = "ChoiceId";
    private final static String DISP_COL = "Choice";
    
    @SuppressWarnings("unchecked")
    public ChoiceIA(String content) {
	// Any comma selects the inline list; text without a comma, even a single name, is treated as a
	// data source name.
	if (content.indexOf(",")>=0) {
	    li = new ArrayList();
	    int idCtr = 0;
	    while (content!=null) {
		int comInd = content.indexOf(",");
		String nextName;
		if (comInd >=0) {
		    nextName = content.substring(0,comInd);
		} else {
		    nextName = content;
		}
		// When no comma is left, the rest is the last name and content becomes null, ending the
		// loop; "red,green" gives id 0 "red" and id 1 "green".
		content = comInd >=0 ? content.substring(comInd+1) : null;
		Map m = new TreeMap(Comparators.stringComparator);
		m.put(ID_COL,new IAWrap(new Integer(idCtr++)));
		m.put(DISP_COL, new IAWrap(nextName));
		li.add(m);
	    }
	    chId = 0;
	} else {
	    // The data source is read under the name plus "/"; the selection starts at the first row's
	    // id, so an empty list fails here.
	    li = (List)AppPane.getCurrentApp().getDSM().get(content+"/");
	    chId = ((Integer)((ImmediateAccess)((Map)li.get(0)).get(ID_COL)).getValueAsObject()).intValue();
	}
	Iterator it = li.iterator();
	while (it.hasNext()) {
	    Map m = (Map)it.next();	    
	}
    }

    /**
     * Linear scan for the map whose id equals chId; if no map matches, the result is null.
     */
    public String getValueAsString() {
	Iterator it = li.iterator();
	while (it.hasNext()) { 
	    Map m = (Map)it.next();
	    int gotValue = 
		((Integer)((ImmediateAccess)m.get(ID_COL)).getValueAsObject()).intValue();
	    if (gotValue==chId) {
		return ((ImmediateAccess)m.get(DISP_COL)).getValueAsString();
	    }
	}
	return null;
    }

    public Object getValueAsObject() {
	return new Integer(chId);
    }

    public String getPresentationString(java.util.Locale locale) {
	return getValueAsString();
    }
    
    /**
     * Only an Integer is accepted, and the id is not checked against the list, so an unknown id
     * makes getValueAsString return null.
     */
    public void setValue(Object object) throws InvalidDataException {
	chId = ((Integer)object).intValue();
    }


    /**
     * Only "MUTABLE" has a value; every other property name gives null.
     */
    public Object getProperty(String x) {
	if (x.equals("MUTABLE")) {
	    return Boolean.TRUE;
	}
	return null;
    }
    

    public InfoBusEventListener getSource() { return null;}
    public void release() { }
}
