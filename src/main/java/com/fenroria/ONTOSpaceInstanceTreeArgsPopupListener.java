/*
 * Handles edits made to a temporary argument instance by copying each of its user slot values into
 * the viewed instance's row, at the column named by that slot's $ARGS facet. It then reads the row
 * entry named by the field slot and, if that entry is a column value, expands it in the tree under
 * the viewed instance. Row, knowledge base, instance and tree all come from the
 * ONTOSpaceInstanceTreeViewedInstanceListener that created this listener, which also hands over
 * the place and popup frames. Both of those frames are deleted once the handler has run, whatever
 * the outcome.
 */
package com.fenroria;

import edu.stanford.smi.protege.event.FrameAdapter;
import edu.stanford.smi.protege.event.FrameEvent;
import edu.stanford.smi.protege.model.Cls;
import edu.stanford.smi.protege.model.Frame;
import edu.stanford.smi.protege.model.Instance;
import edu.stanford.smi.protege.model.Slot;

import java.util.Iterator;

import redtop.dom.DataSourceInfo;
import redtop.dom.RowMap;

class ONTOSpaceInstanceTreeArgsPopupListener
  extends FrameAdapter
{
  private final ONTOSpaceInstanceTreeViewedInstanceListener viewedInstanceListener;
  private final Slot field;
  private final Instance place;
  private final Instance popup;
  private final Cls type;
  
  ONTOSpaceInstanceTreeArgsPopupListener(ONTOSpaceInstanceTreeViewedInstanceListener viewedInstanceListener, Slot field, Cls type, Instance place, Instance popup)
  {
    this.viewedInstanceListener = viewedInstanceListener;
    this.field = field;
    this.type = type;
    this.place = place;
    this.popup = popup;
  }
  
  public void ownSlotValueChanged(FrameEvent event)
  {
    Frame frame = event.getFrame();
    Iterator slots = frame.getOwnSlots().iterator();
    while (slots.hasNext()) {
      try
      {
        Slot slot = (Slot)slots.next();
        // Slot names starting with a colon are Protege system slots, so only user slots carry
        // argument values.
        if (!slot.getName().startsWith(":"))
        {
          Object value = frame.getOwnSlotValue(slot);
          if (value != null)
          {
            // Any exception from the facet lookup, the column index or the set is printed, and the
            // loop continues, so one bad slot does not stop the rest.
            String column = (String)frame.getOwnFacetValue(slot, this.viewedInstanceListener.kb.getFacet("$ARGS"));
            this.viewedInstanceListener.row.set(this.viewedInstanceListener.row.getColumnIndex(column), value);
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace(System.out);
      }
    }
    String name = this.field.getName();
    try
    {
      try
      {
        // The row is read by the field slot's name; only a RowMap.ColValue result is expanded, and
        // anything else is ignored.
        Object value = this.viewedInstanceListener.row.get(name);
        if ((value instanceof RowMap.ColValue)) {
          this.viewedInstanceListener.viewAction.tree.expand(value, this.type, this.field, this.viewedInstanceListener.inst);
        }
      }
      catch (IllegalArgumentException e)
      {
        this.viewedInstanceListener.viewAction.tree.base.graph.messt.setMsg(e.getMessage());
      }
      catch (DataSourceInfo.ColumnIndexOutOfBoundsException e)
      {
        this.viewedInstanceListener.viewAction.tree.base.graph.messt.setMsg(e.getMessage());
      }
      catch (Exception e)
      {
        e.printStackTrace(System.out);
        this.viewedInstanceListener.viewAction.tree.base.graph.messt.setMsg("See Java console or system log for details.");
      }
    }
    finally
    {
      // The temporary frames are discarded in any case
      try
      {
        // Exceptions from deletion are swallowed so they do not propagate out of the event
        // handler.
        this.viewedInstanceListener.kb.deleteFrame(this.place);
        this.viewedInstanceListener.kb.deleteFrame(this.popup);
      }
      catch (Exception e) {}
    }
  }
}
