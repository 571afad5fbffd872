/*
 * Presents mutually exclusive radio buttons built from a choices source and keeps the selection in
 * step with a bound value. Choices arrive directly or through choicesRef; deliverChoices rebuilds
 * the buttons by sending a ChoicesRequest to the current DataAccessThread, whose listener adds one
 * button per returned row and fills the id-to-button maps. The value arrives through ref or the
 * constructor; deliverReferenceObject stores it in curVal and, for a Map, asks a PropertyRequest
 * for its idCol value and selects the matching button. Clicking a button sends a RowRequest whose
 * result is written back into ref when it is a Reference.
 */
package redtop.ui.widget;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.infobus.DataItem;
import javax.infobus.ImmediateAccess;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import redtop.dom.DataAccessThread;
import redtop.dom.RequestListener;
import redtop.dom.requests.ChoicesRequest;
import redtop.dom.requests.PropertyRequest;
import redtop.dom.requests.RowRequest;
import redtop.ui.Reference;
import redtop.ui.ReferenceListener;
import redtop.ui.ReferenceSupport;
import redtop.ui.ReferenceWidgetHelper;
import redtop.ui.Result;
import redtop.util.Comparators;

import javax.swing.AbstractButton;

public class BoundRadioButtons extends JPanel implements ReferenceListener {

    ReferenceSupport ref = null;
    Object value = null;
    private Object curVal = null;
    ButtonGroup group;
    /**
     * Both maps are replaced by fresh ones on every rebuild in deliverChoices, so entries for old
     * buttons never survive a new choices list.
     */
    Map buttonToValue = new TreeMap(Comparators.hashComparator);
    Map valueToButton = new TreeMap(Comparators.hashComparator);
    ActionListener buttonListener = null;
    /**
     * Model of a hidden button in the group, selected when no real button matches the value.
     */
    ButtonModel noSelection = null;
    Component[] tools;
    String idCol;
    private String labelCol;
    private String iconCol = null;
    private String selectableCol = null;
    private ReferenceSupport choicesRef = null;
    Object choices = null;
    private Object title = null;
    private Object defaultValue = null;
    /**
     * Positions within each row array returned by the ChoicesRequest: index 0 holds the id kept in
     * the maps, index 1 the button text.
     */
    static final int ID_INDX = 0;
    static final int TEXT_INDX = 1;

    public BoundRadioButtons(
	final Object titleObject, final Object defaultVal, Object valueObject,
	Object choicesObject, Component[] t, String idColumn, String labelColumn, String icon, String selectable)
    {
	idCol = idColumn;
	labelCol = labelColumn;
	defaultValue = defaultVal;
	title = titleObject;
	selectableCol = selectable;
	iconCol = icon;
	tools = t;

	// Deliveries from choicesRef are later told apart by comparing their source with it and routed
	// to deliverChoices; a DataItem or List builds the buttons at once.
	if (choicesObject instanceof ReferenceSupport) {
	    choicesRef = (ReferenceSupport)choicesObject;
	    choicesRef.setReferenceListener(this);
	    new ReferenceWidgetHelper(choicesRef, this);
	} 
	else if (choicesObject instanceof DataItem || choicesObject instanceof List) {
	    deliverChoices(choicesObject, true);
	}
	
	setLayout(new StripLayout(false));
	
	if (valueObject instanceof ReferenceSupport) {
	    ref = (ReferenceSupport)valueObject;
	    ref.setReferenceListener(BoundRadioButtons.this);
	    new ReferenceWidgetHelper(ref, BoundRadioButtons.this);
	} 
	else {
	    // A plain value goes through the same path as a reference delivery with a null source, so
	    // a null value does nothing and a Map is resolved by id.
	    deliverReferenceObject(null, valueObject, true);
	}
    }


    public void deliverChoices(Object choicesObject, boolean isInDispatchThread) {
	Object obj = choicesObject;
	// Only ImmediateAccess contents and Lists lead to a rebuild; NO_DATA and other types return
	// untouched, an object identical to the current choices returns without rebuilding, and a null
	// argument clears choices.
	if (obj != null)  {
	    if (obj instanceof ImmediateAccess) {
		obj = ((ImmediateAccess)obj).getValueAsObject();
		if (obj == choices)
		    return;
		else
		    choices = obj;
	    } else if (obj == Result.NO_DATA) {
		return;
	    } else if (obj instanceof List) {
		List l = (List)obj;
		if (l == choices)
		    return;
		else
		    choices = l;
	    } else
		return;

            // Receives the RowRequest result for a clicked button: MiscException results are
            // dropped, others become value and are pushed into ref when it is a Reference.
            final RequestListener listener = new RequestListener() {
	            public void deliverObject(Object obj, boolean fromDispatchThread) {
	            	if (obj instanceof Result.MiscException) return;
		        value = obj;
                        if (ref != null && ref instanceof Reference)
		            ((Reference)ref).setValue(obj, true);
		    }
	        };
	    
	    // Built once and kept across rebuilds; it reads choices at click time, and only a List
	    // yields a RowRequest.
	    if (buttonListener == null) {
		buttonListener = new ActionListener() {
	            public void actionPerformed(ActionEvent evt) {
		        Object selectedValue = buttonToValue.get(evt.getSource());		    
		        RowRequest req = null;
		        if (choices instanceof List)
	        	    req = new RowRequest(listener, (List)choices, idCol, selectedValue);
		        if (req != null) 
		            DataAccessThread.getCurrent().processRequest(req);
		    }
		};
	    }

	    // The panel, both maps and the group start empty, so earlier buttons are neither shown nor
	    // matched.
	    this.removeAll();
	    buttonToValue = new TreeMap(Comparators.hashComparator);
	    valueToButton = new TreeMap(Comparators.hashComparator);
	    group = new ButtonGroup();
	    
	    // This button is never added to the panel, only to the group, so selecting its model turns
	    // off every visible button.
	    JRadioButton noneOfTheAbove = new JRadioButton("NoneOfTheAbove");
	    noneOfTheAbove.setVisible(false);
	    noSelection = noneOfTheAbove.getModel();

	    // Runs when the ChoicesRequest answers; a null result adds nothing. For example a row {7,
	    // "Red"} gives a button labelled Red, mapped from 7 and back. Tools are appended after all
	    // buttons.
	    RequestListener ll = new RequestListener() {
		public void deliverObject(Object object, boolean toUIThread) {
		    if (object == null) return;

		    Object[] choiceArray = (Object[])object;

		    for(int i=0; i < choiceArray.length; i++)	{
			Object[] chRow = (Object[])choiceArray[i];

			JRadioButton rb = new JRadioButton((String)chRow[TEXT_INDX]);

			group.add(rb);
			BoundRadioButtons.this.add(rb);
			rb.addActionListener(buttonListener);
			buttonToValue.put(rb, chRow[ID_INDX]);
			valueToButton.put(chRow[ID_INDX], rb);
		    }
		    // Joining last keeps the real buttons first in the group's order, so FIRST_ENTRY only
		    // reaches this one when there are no rows.
		    group.add(noneOfTheAbove);
		    for (int i=0; i < tools.length; i++) {
			BoundRadioButtons.this.add(tools[i]);
		    }
		}
            };

	    ChoicesRequest req =
		new ChoicesRequest(ll, choices, idCol, labelCol, selectableCol,
				   iconCol, null, null);
	    DataAccessThread.getCurrent().processRequest(req);

	    RequestListener defaultListener = new RequestListener() {
		public void deliverObject(Object object, boolean toUIThread) {
		    if (object instanceof ImmediateAccess) {
			object = ((ImmediateAccess)object).getValueAsObject();
		    }
		    handleDefaultValue(object);
		}
            };

	    // Handle case where value for selector is already set
	    Object val = null;
	    // Reapplies a value delivered before this rebuild: a Map row is resolved to its idCol
	    // value first, anything else is looked up as it is.
	    if (curVal instanceof Map) {
		PropertyRequest rowReq =
		    new PropertyRequest(defaultListener, (Map)curVal, idCol);
		DataAccessThread.getCurrent().processRequest(rowReq);
	    } else {
		handleDefaultValue(curVal);
	    }

	    invalidate();
	    repaint();

        } else {
	    choices = null;
        }

    }

    /**
     * A value mapped to a button wins; otherwise the string defaultValue FIRST_ENTRY picks the
     * first grouped button and LAST_ENTRY the last non-hidden one, while other non-null defaults
     * change nothing.
     */
    public void handleDefaultValue(Object value) {
	Object selectedButton = null;
	if (value != null)
	    selectedButton = valueToButton.get(value);
		
	if (selectedButton != null && selectedButton instanceof JRadioButton) {
	    group.setSelected(((JRadioButton)selectedButton).getModel(), true);
	    return;
	}

	if (defaultValue != null) { // specified a default value
	    if (defaultValue instanceof String) {
		String strVal = (String)defaultValue;
	        if ((strVal).equals("FIRST_ENTRY")) {
		    Object button = null;
		    Enumeration btns = group.getElements();
		    // Returns on the first element, so only the first button in the group is selected.
		    while (btns.hasMoreElements()) {
		        button = btns.nextElement();
		        group.setSelected(((JRadioButton)button).getModel(), true);
		        return;
		    }
                }
                if ((strVal).equals("LAST_ENTRY")) {
		    Object button = null;
		    Enumeration btns = group.getElements();
		    while (btns.hasMoreElements()) {
		        Object b = btns.nextElement();
		        // Keeps the last element that is not noSelection; with buttons A, B and the hidden
		        // one this yields B.
		        if (((JRadioButton)b).getModel() != noSelection)
			    button = b;
		    }
		    if (button != null)
			group.setSelected(((JRadioButton)button).getModel(), true);
		    return;
	        }
	    }
        } else {
	    ButtonModel curSelection = group.getSelection();
	    if (curSelection != null) {
	        group.setSelected(curSelection, false);
	    }
	    repaint();
        }
    }

    private boolean updating = false;

    /**
     * Synchronized on the panel, so concurrent deliveries run one at a time while curVal is
     * compared and replaced.
     */
    public synchronized void deliverReferenceObject(
        final ReferenceSupport source, final Object valueObject, boolean isInDispatchThread) {
        if (valueObject == null) return;

        if (source != null && source == choicesRef) {
	    deliverChoices(valueObject, isInDispatchThread);
	    return;
        }

	// With no separate choices reference, a DataItem value also serves as the choices source and
	// then continues as the value.
	if (valueObject instanceof DataItem && choicesRef == null) {
	    deliverChoices(valueObject, isInDispatchThread);
        }

        if (valueObject == Result.NO_DATA) return;

	Object obj = valueObject;
        if (obj instanceof ImmediateAccess) obj = ((ImmediateAccess)obj).getValueAsObject();

        // Compared by identity, so an equal but distinct object still triggers a new lookup.
        if (curVal == obj) return;
	else curVal = obj;


	Object valRequest = null;
	// Gets the row's idCol value; an identical repeat is ignored, a mapped id selects its button
	// and an unmapped one selects the hidden noSelection.
	RequestListener listener = new RequestListener() {
		public void deliverObject(Object object, boolean toUIThread) {
		    Object obj = object;
		    if (obj instanceof ImmediateAccess)
			obj = ((ImmediateAccess)obj).getValueAsObject();

		    if (value == obj) return;
		    else value = obj;
		    // may actually need to compare ID

		    AbstractButton selectedButton =
			(AbstractButton)valueToButton.get(value);
		    if (selectedButton != null) {
		       group.setSelected(selectedButton.getModel(), true);
		    } else if (group != null) {
			group.setSelected(noSelection, true);
		    }
		}
            };

	// Only Map values are resolved here; any other value waits in curVal until the next rebuild
	// passes it to handleDefaultValue.
	if (obj instanceof Map) {
	    PropertyRequest rowReq =
		new PropertyRequest(listener, (Map)obj, idCol);
	    DataAccessThread.getCurrent().processRequest(rowReq);
	    repaint();
	}


    }

    
}
