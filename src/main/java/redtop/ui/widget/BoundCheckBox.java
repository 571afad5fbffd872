/*
 * Shows a checkbox bound either to a fixed Boolean or to a ReferenceSupport. With a reference, the
 * box registers as its listener and stays disabled until deliverReferenceObject supplies a value
 * and an enable flag. Each click then writes the new state back through the last delivered
 * ImmediateAccess, or through the reference when there is none. A fixed Boolean only sets the
 * starting state.
 */
package redtop.ui.widget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.infobus.ImmediateAccess;
import javax.infobus.InvalidDataException;
import javax.swing.JCheckBox;

import redtop.ui.Reference;
import redtop.ui.ReferenceListener;
import redtop.ui.ReferenceSupport;
import redtop.ui.ReferenceWidgetHelper;
import redtop.util.log.Logger;

/**
 *
 * A bound checkbox is one that is a view onto an underlying boolean.
 */

public class BoundCheckBox extends JCheckBox implements ReferenceListener, ActionListener {

    private ReferenceSupport  ref = null;
    private ImmediateAccess   immediateAccess = null;


	//////////////////////////////////////////////////////////////////////////
	//
    // BoundCheckBox methods
    //
	//////////////////////////////////////////////////////////////////////////

    public BoundCheckBox(Object refobj, Object _match) {

        // A null or unsupported value returns before the action listener is added, so clicks on
        // the box never write anywhere.
        if (refobj == null) {
            Logger.logToCurrent(9, "BoundCheckBox created with null value", null, this, BoundTextArea.class);
            return;
        }
        else if (refobj instanceof Boolean) {
            setSelected(((Boolean) refobj).booleanValue());
        }
        else if (refobj instanceof ReferenceSupport) {
            ref = (ReferenceSupport) refobj;
        }
        else {
            Logger.logToCurrent(9, "BoundCheckBox value not bool or ref:" + refobj.getClass(),
                                null, this, BoundTextArea.class);
            return;
        }

        addActionListener(this);

        setOpaque(false);
	    // Both bound cases start disabled. With a plain Boolean, nothing in this class enables the
	    // box later.
	    setEnabled(false);
        if (ref != null) {
	        ref.setReferenceListener(this);
            new ReferenceWidgetHelper (ref, this);
	    }

    }


    /**
     * Display the value.
     */

    public void deliverReferenceObject(ReferenceSupport source, Object obj,
                                       boolean enable) {
        setEnabled(enable);

        // The holder is kept so clicks write through it. Any other delivered object clears it, so
        // later writes go to the reference.
        if (obj instanceof ImmediateAccess) {
            immediateAccess = (ImmediateAccess) obj;
            obj = immediateAccess.getValueAsObject();
        }
        else {
            immediateAccess = null;
        }

        // A value that is not a Boolean leaves the current selection as it is.
        if (obj instanceof Boolean) {
            setSelected(((Boolean) obj).booleanValue());
        }
    }


    /**
     * Write the selection back to the bound value.
     */

    public void actionPerformed(ActionEvent e) {
        // Swing has already toggled the selection when the action fires, so this is the new state.
        Boolean b = isSelected() ? Boolean.TRUE : Boolean.FALSE;

        // If setValue rejects the value, the error is logged and the box keeps showing the new
        // state.
        if (immediateAccess != null) {
	        try {
	            immediateAccess.setValue(b);
	        }
	        catch (InvalidDataException ide) {
	            Logger.logToCurrent(9, "Invalid data for Bound Value: " + b, ide, this, Reference.class);
	        }
        }
        else if (ref != null) {
            ref.setValue(b);
        }
    }
}
