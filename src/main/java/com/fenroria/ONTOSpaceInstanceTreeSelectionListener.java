/*
 * Reacts to selection changes in the tree by resetting the graph state and then handling each
 * selected frame by kind. It clears the message unless bSleep is set, unchecks everything in
 * Graph_2.treeM and calls save_pl. A class updates buttonM0 and the diagram and starts animation.
 * A slot of the selected instance is turned into a data source path and expanded. An instance
 * becomes tree.selected and is searched against the class named by its type's :ARGS value.
 * Handling stops at the first processed instance and at the :FROM or :TO slot.
 */
package com.fenroria;

import Graph.Graph_2;

import edu.stanford.smi.protege.model.Cls;
import edu.stanford.smi.protege.model.Frame;
import edu.stanford.smi.protege.model.Instance;
import edu.stanford.smi.protege.model.KnowledgeBase;
import edu.stanford.smi.protege.model.Slot;
import edu.stanford.smi.protege.model.ValueType;
import edu.stanford.smi.protege.ui.ProjectManager;
import edu.stanford.smi.protege.util.SelectionEvent;
import edu.stanford.smi.protege.util.SelectionListener;

import java.util.Iterator;

import redtop.dom.DataSourceBroker;
import redtop.dom.DataSourceInfo;
import redtop.dom.RowMap;

class ONTOSpaceInstanceTreeSelectionListener
  implements SelectionListener
{
  private final ONTOSpaceInstanceTree tree;

  ONTOSpaceInstanceTreeSelectionListener(ONTOSpaceInstanceTree tree)
  {
    this.tree = tree;
  }
  
  public void selectionChanged(SelectionEvent event)
  {
    if (!this.tree.base.graph.messt.bSleep) {
      this.tree.base.graph.messt.setMsg("");
    }
    Graph_2.treeM.uncheck_all();
    try
    {
      // A failure in save_pl is printed and reported, but selection handling continues.
      Graph_2.treeM.save_pl();
    }
    catch (Exception e)
    {
      this.tree.base.graph.messt.setMsg("See Java console or system log for details.");
      e.printStackTrace();
    }
    KnowledgeBase knowledgeBase = ProjectManager.getProjectManager().getCurrentProject().getKnowledgeBase();
    Slot fromSlot = knowledgeBase.getSlot(":FROM");
    Slot toSlot = knowledgeBase.getSlot(":TO");
    Slot argsSlot = knowledgeBase.getSlot(":ARGS");
    Cls stateCls = knowledgeBase.getCls("STATE^");
    Cls modelCls = knowledgeBase.getCls("MODEL<");
    Cls typeCls = knowledgeBase.getCls("TYPE^^");
    // Frames are handled in selection order; break ends the whole loop, while continue only skips
    // the current frame.
    Iterator frames = event.getSelectable().getSelection().iterator();
    while (frames.hasNext())
    {
      Frame frame = (Frame)frames.next();
      // setItem runs before the frame's kind is checked, so even a :FROM or :TO slot, which ends
      // the loop, is passed to it first.
      this.tree.setItem(frame);
      if ((frame instanceof Cls))
      {
        Cls cls = (Cls)frame;
        // buttonM0 is enabled with iconM0 only for classes below MODEL< or STATE^; any other class
        // disables it.
        if ((!cls.hasSuperclass(modelCls)) && (!cls.hasSuperclass(stateCls)))
        {
          this.tree.buttonM0.setEnabled(false);
        }
        else
        {
          this.tree.buttonM0.setIcon(this.tree.iconM0);
          this.tree.buttonM0.setEnabled(true);
        }
        this.tree.setDiagram(cls);
        // Animation is started only when treeM.bAnimat is false, so repeated class selections do
        // not restart it.
        if (!Graph_2.treeM.bAnimat) {
          this.tree.base.graph.ctrlGPanel.animat_start();
        }
      }
      else
      {
        if ((frame instanceof Slot))
        {
          // Selecting the :FROM or :TO slot ends processing of the whole selection, not just this
          // frame.
          if (frame.equals(fromSlot)) {
            break;
          }
          if (frame.equals(toSlot)) {
            break;
          }
          Slot slot = (Slot)frame;
          // With no instance selected yet, the root class stands in as the owner; if that is also
          // null, the handler returns.
          if (this.tree.selected == null) {
            this.tree.selected = this.tree.root;
          }
          if (this.tree.selected == null) {
            return;
          }
          // A missing :DIRECT-TYPE value skips this frame.
          Cls directType = (Cls)this.tree.selected.getOwnSlotValue(knowledgeBase.getSlot(":DIRECT-TYPE"));
          if (directType == null) {
            continue;
          }
          if (directType.getTemplateSlotValueType(slot) == ValueType.INSTANCE)
          {
            Iterator allowedClses = directType.getTemplateSlotAllowedClses(slot).iterator();
            if (allowedClses.hasNext())
            {
              try
              {
                // The first allowed class of the slot is made the tree item too, replacing the
                // slot set just before.
                Cls valueCls = (Cls)allowedClses.next();
                this.tree.setItem(valueCls);
                // Key of the data source entry: "<owner>/<slot>"
                String path;
                // For types below TYPE^^ the owner part comes from the class in the :FROM template
                // slot; without such a class the handler returns, leaving any later frames
                // unhandled.
                if (directType.hasSuperclass(typeCls))
                {
                  Object templateValue = directType.getTemplateSlotValue(fromSlot);
                  if ((templateValue instanceof Cls)) {
                    path = new StringBuffer(String.valueOf(((Cls)templateValue).getName())).append('/').append(slot.getName()).toString();
                  } else {
                    return;
                  }
                }
                else
                {
                  path = new StringBuffer(String.valueOf(this.tree.selected.getName())).append('/').append(slot.getName()).toString();
                }
                // The map is shared with the create action through tree.dsm and is built only
                // once.
                if (this.tree.dsm == null)
                {
                  DataSourceBroker broker = new DataSourceBroker(Navigator.dataAccess, knowledgeBase);
                  this.tree.dsm = broker.getDSM();
                }
                Object value = null;
                // A failing lookup is only printed; value stays null and nothing is expanded.
                try
                {
                  value = this.tree.dsm.get(path);
                }
                catch (Exception e)
                {
                  e.printStackTrace();
                }
                if ((value instanceof RowMap.ColValue)) {
                  this.tree.expand(value, valueCls, slot, this.tree.selected);
                }
              }
              catch (IllegalArgumentException e)
              {
                this.tree.base.graph.messt.setMsg(e.getMessage());
              }
              catch (DataSourceInfo.ColumnIndexOutOfBoundsException e)
              {
                this.tree.base.graph.messt.setMsg(e.getMessage());
              }
              catch (Exception e)
              {
                e.printStackTrace(System.out);
                this.tree.base.graph.messt.setMsg("See Java console or system log for details.");
              }
            }
          }
        }
        else if ((frame instanceof Instance))
        {
          Instance instance = (Instance)frame;
          // The instance is remembered as tree.selected, so later slot selections build their
          // paths against it.
          this.tree.selected = instance;
          Cls directType = (Cls)this.tree.selected.getOwnSlotValue(knowledgeBase.getSlot(":DIRECT-TYPE"));
          if (directType == null) {
            continue;
          }
          // Instances whose type has no :ARGS name, or names no existing class, are skipped
          // without a search.
          String argsName = (String)directType.getOwnSlotValue(argsSlot);
          if (argsName == null) {
            continue;
          }
          Cls argsCls = knowledgeBase.getCls(argsName);
          if (argsCls == null) {
            continue;
          }
          try
          {
            this.tree.find(this.tree.selected, argsCls);
          }
          catch (IllegalArgumentException e)
          {
            // Each caught error shows its message and ends the loop, with the finally block
            // running first.
            this.tree.base.graph.messt.setMsg(e.getMessage());
            break;
          }
          catch (UnsupportedOperationException e)
          {
            this.tree.base.graph.messt.setMsg(e.getMessage());
            break;
          }
          catch (DataSourceInfo.ColumnIndexOutOfBoundsException e)
          {
            this.tree.base.graph.messt.setMsg(e.getMessage());
            break;
          }
          catch (Exception e)
          {
            e.printStackTrace(System.out);
            this.tree.base.graph.messt.setMsg("See Java console or system log for details.");
            break;
          }
          finally
          {
            // Runs in every outcome of find, so the base follows the instance's type even after an
            // error.
            this.tree.base.setSelection(directType.getName());
          }
          // A successful find also ends the loop, so at most one instance is searched per
          // selection event.
          break;
        }
      }
    }
  }
}
