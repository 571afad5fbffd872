/*
 * Keeps a viewed instance and its data row in step when own slot values of the watched frame
 * change. For a plain slot, the new value is written into the row entry named by the slot's $SIGN
 * facet. For an instance-valued slot, the slot is emptied and an argument popup opens, built from
 * the class named by the slot's $ARGS facet. An ONTOSpaceInstanceTreeArgsPopupListener watches
 * that popup and reads this listener's row, kb, inst and viewAction. After all slots are handled,
 * the tree's data source map is flushed.
 */
package com.fenroria;

import edu.stanford.smi.protege.event.FrameAdapter;
import edu.stanford.smi.protege.event.FrameEvent;
import edu.stanford.smi.protege.model.Cls;
import edu.stanford.smi.protege.model.Frame;
import edu.stanford.smi.protege.model.Instance;
import edu.stanford.smi.protege.model.KnowledgeBase;
import edu.stanford.smi.protege.model.Slot;
import edu.stanford.smi.protege.model.ValueType;

import java.util.Iterator;

import redtop.dom.DataSourceInfo;
import redtop.dom.RowMap;

class ONTOSpaceInstanceTreeViewedInstanceListener
  extends FrameAdapter
{
  /**
   * These fields are package-visible so the argument popup listener can reach the tree, knowledge
   * base, instance and row.
   */
  final ONTOSpaceInstanceTreeViewAction viewAction;
  final Instance inst;
  final KnowledgeBase kb;
  private final Cls directType;
  final RowMap row;
  
  ONTOSpaceInstanceTreeViewedInstanceListener(ONTOSpaceInstanceTreeViewAction viewAction, Instance inst, Cls directType, KnowledgeBase kb, RowMap row)
  {
    this.viewAction = viewAction;
    this.inst = inst;
    this.directType = directType;
    this.kb = kb;
    this.row = row;
  }
  
  public void ownSlotValueChanged(FrameEvent event)
  {
    Frame frame = event.getFrame();
    // If the instance's type is no longer the stored one, the event is ignored without a flush,
    // since the template slots and facets are read from the stored type.
    if (!this.inst.getDirectType().equals(this.directType)) {
      return;
    }
    Iterator slots = frame.getOwnSlots().iterator();
    while (slots.hasNext())
    {
      Slot slot = (Slot)slots.next();
      if (!slot.getName().startsWith(":"))
      {
        if (this.directType.getTemplateSlotValueType(slot) == ValueType.INSTANCE)
        {
          Iterator allowedClses = this.directType.getTemplateSlotAllowedClses(slot).iterator();
          if (allowedClses.hasNext())
          {
            Cls type = (Cls)allowedClses.next();
            Object value = frame.getOwnSlotValue(slot);
            if ((value instanceof Instance))
            {
              Instance place = (Instance)value;
              String name = place.getName();
              // A name without '/' always triggers the popup; otherwise the text from its fourth
              // character up to '/' is looked for in the slot name, e.g. place abcLoc/x with slot
              // homeLoc gives Loc, which occurs, so it is left alone.
              int index = name.indexOf('/');
              // Values whose name already refers to this slot are left alone
              if ((index < 0) || (slot.getName().indexOf(name.substring(3, index)) < 0))
              {
                // The chosen value and then every other value are removed, leaving the slot empty;
                // the removed place goes to the popup listener, which deletes it once the popup is
                // edited.
                frame.removeOwnSlotValue(slot, place);
                Iterator values = frame.getOwnSlotValues(slot).iterator();
                while (values.hasNext())
                {
                  Object other = values.next();
                  frame.removeOwnSlotValue(slot, other);
                }
                Cls argsCls = this.kb.getCls((String)this.directType.getTemplateFacetValue(slot, this.kb.getFacet("$ARGS")));
                if (argsCls != null)
                {
                  // The listener is attached before show so that edits made in the popup reach it.
                  Instance popup = this.kb.createInstance(null, argsCls);
                  popup.addFrameListener(new ONTOSpaceInstanceTreeArgsPopupListener(this, slot, type, place, popup));
                  argsCls.getProject().show(popup);
                }
              }
            }
          }
        }
        else
        {
          // The $SIGN facet names the row entry; without a matching ColValue nothing is written,
          // and errors from setValue are reported without stopping the remaining slots.
          String sign = (String)this.directType.getTemplateFacetValue(slot, this.kb.getFacet("$SIGN"));
          RowMap.ColValue colValue = (RowMap.ColValue)this.row.get(sign);
          Object value = frame.getOwnSlotValue(slot);
          if (colValue != null) {
            try
            {
              colValue.setValue(value);
            }
            catch (IllegalArgumentException e)
            {
              this.viewAction.tree.base.graph.messt.setMsg(e.getMessage());
            }
            catch (DataSourceInfo.ColumnIndexOutOfBoundsException e)
            {
              this.viewAction.tree.base.graph.messt.setMsg(e.getMessage());
            }
            catch (Exception e)
            {
              e.printStackTrace(System.out);
              this.viewAction.tree.base.graph.messt.setMsg("See Java console or system log for details.");
            }
          }
        }
      }
    }
    // The flush runs once per event, after all slots, even when some writes reported errors.
    this.viewAction.tree.dsm.flush();
  }
}
