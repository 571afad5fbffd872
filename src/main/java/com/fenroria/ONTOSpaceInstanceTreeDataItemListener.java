/*
 * Clears all own values of one slot on one Protege frame when the InfoBus data item it listens to
 * is revoked; the other callbacks leave the frame unchanged.
 */
package com.fenroria;

import edu.stanford.smi.protege.model.Frame;
import edu.stanford.smi.protege.model.Slot;

import java.util.Iterator;

import javax.infobus.DataItemAddedEvent;
import javax.infobus.DataItemChangeListener;
import javax.infobus.DataItemDeletedEvent;
import javax.infobus.DataItemRevokedEvent;
import javax.infobus.DataItemValueChangedEvent;
import javax.infobus.RowsetCursorMovedEvent;

class ONTOSpaceInstanceTreeDataItemListener implements DataItemChangeListener
{
	/**
	 * Slot whose values on frame are removed on revocation; fixed at construction together with
	 * frame.
	 */
	private final Slot field;
	private final Frame frame;
	
	ONTOSpaceInstanceTreeDataItemListener(Frame frame, Slot field)
	{
		this.frame=frame;
		this.field=field;
	}
	
	public void dataItemValueChanged(DataItemValueChangedEvent event)
	{
		event.getChangedItem();
	}
	
	public void dataItemAdded(DataItemAddedEvent event)
	{
	}

	public void dataItemDeleted(DataItemDeletedEvent event)
	{
	}

	// clear old values
	
	public void dataItemRevoked(DataItemRevokedEvent event)
	{
		// Each value in the collection returned for the slot is removed one at a time through
		// removeOwnSlotValue.
		Iterator values=frame.getOwnSlotValues(field).iterator();
		while (values.hasNext())
			frame.removeOwnSlotValue(field,values.next());
	}

	public void rowsetCursorMoved(RowsetCursorMovedEvent event)
	{
	}
}
