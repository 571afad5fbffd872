/*
 * Decides what the tree's create command makes, based on the root class and the tree selection. It
 * looks up slots and marker classes in the current project's knowledge base and stops with an
 * error if any of the checked ones is missing. Depending on root and item, it then asks the user
 * to pick a subclass of STATE^ for a new context, creates a context for a selected class, expands
 * data behind an instance-valued slot from the data source map, creates an event from the root's
 * :ARGS class, or makes the selected class the new root. Errors are reported through
 * base.graph.messt.
 */
package com.fenroria;

import edu.stanford.smi.protege.model.Cls;
import edu.stanford.smi.protege.model.Instance;
import edu.stanford.smi.protege.model.KnowledgeBase;
import edu.stanford.smi.protege.model.Slot;
import edu.stanford.smi.protege.model.ValueType;
import edu.stanford.smi.protege.ui.DisplayUtilities;
import edu.stanford.smi.protege.ui.ProjectManager;
import edu.stanford.smi.protege.util.CreateAction;

import java.util.Iterator;

import redtop.dom.DataSourceBroker;
import redtop.dom.RowMap;

class ONTOSpaceInstanceTreeCreateAction
  extends CreateAction
{
  private final ONTOSpaceInstanceTree tree;

  ONTOSpaceInstanceTreeCreateAction(ONTOSpaceInstanceTree tree, String name)
  {
    super(name);
    this.tree = tree;
  }
  
  public void onCreate()
  {
    Cls topCls = this.tree.getTopCls();
    KnowledgeBase knowledgeBase = ProjectManager.getProjectManager().getCurrentProject().getKnowledgeBase();
    Cls relationCls = knowledgeBase.getCls(":DIRECTED-BINARY-RELATION");
    Slot fromSlot = knowledgeBase.getSlot(":FROM");
    Slot toSlot = knowledgeBase.getSlot(":TO");
    Slot argsSlot = knowledgeBase.getSlot(":ARGS");
    Slot initSlot = knowledgeBase.getSlot(":INIT");
    Slot signSlot = knowledgeBase.getSlot(":SIGN");
    Cls stateCls = knowledgeBase.getCls("STATE^");
    Cls modelCls = knowledgeBase.getCls("MODEL<");
    Cls typeCls = knowledgeBase.getCls("TYPE^^");
    Cls tupleCls = knowledgeBase.getCls("TUPLE>");
    // When base is null the message cannot go through its graph, so it is printed to standard
    // output; either way nothing is created.
    if ((this.tree.base == null) || (fromSlot == null) || (toSlot == null) || (stateCls == null) || (modelCls == null) || (typeCls == null) || (tupleCls == null) || (signSlot == null) || (argsSlot == null) || (initSlot == null))
    {
      if (this.tree.base != null) {
        this.tree.base.graph.messt.setMsg("OntoBase is corrupted");
      } else {
        System.out.println("OntoBase is corrupted");
      }
      return;
    }
    // Only the first selected item is used; with no selection, the class named by labelM1's text
    // is tried, which stays null if no such class exists.
    Iterator iterator = this.tree._tree.getSelection().iterator();
    Object item = null;
    if (iterator.hasNext()) {
      item = iterator.next();
    }
    if (item == null)
    {
      String text = this.tree.labelM1.getText();
      if (text != null) {
        item = knowledgeBase.getCls(text);
      }
    }
    try
    {
      // With no top class, root or item, or with a root that is one of the four marker classes or
      // a direct subclass of one, the user picks an extension from the direct subclasses of STATE^
      // instead.
      if ((topCls == null) || (this.tree.root == null) || (item == null) || (this.tree.root.equals(modelCls)) || (this.tree.root.equals(typeCls)) || (this.tree.root.equals(tupleCls)) || (this.tree.root.equals(stateCls)) || (this.tree.root.hasDirectSuperclass(modelCls)) || (this.tree.root.hasDirectSuperclass(typeCls)) || (this.tree.root.hasDirectSuperclass(tupleCls)) || (this.tree.root.hasDirectSuperclass(stateCls)))
      {
        Cls extension = DisplayUtilities.pickCls(this.tree, knowledgeBase, stateCls.getDirectSubclasses(), "Choose extension for new concept/intention");
        // A cancelled pick yields null and the method simply returns.
        if (extension != null) {
          if (extension.hasSuperclass(stateCls)) {
            this.tree.createContext(extension);
          } else {
            this.tree.base.graph.messt.setMsg("Extension must be state or event!");
          }
        }
        return;
      }
      // A selected class that is neither a metaclass nor of type Navigator.DATA becomes the
      // context; unless it is below :DIRECTED-BINARY-RELATION, the class named by its name in
      // angle brackets is used instead, e.g. Person leads to <Person>, and nothing happens if that
      // class does not exist.
      if ((this.tree.root != null) && (item != null) && ((item instanceof Cls)))
      {
        Cls context = (Cls)item;
        if (!context.isClsMetaCls())
        {
          if (!context.hasType(Navigator.DATA))
          {
            if (!context.hasSuperclass(relationCls)) {
              context = knowledgeBase.getCls(String.valueOf(new StringBuffer("<").append(context.getName()).append(">")));
            }
            if (context != null) {
              this.tree.createContext(context);
            }
            return;
          }
        }
      }
      if ((item != null) && (!this.tree.root.isClsMetaCls()))
      {
        // A selected slot together with a selected instance means fetching the data behind that
        // slot and expanding it under the instance.
        if (((item instanceof Slot)) && ((this.tree.selected instanceof Instance)))
        {
          Slot slot = (Slot)item;
          Cls directType = (Cls)this.tree.selected.getOwnSlotValue(knowledgeBase.getSlot(":DIRECT-TYPE"));
          // Only instance-valued template slots are handled; the first allowed class becomes the
          // type of the expanded nodes, and a slot with no allowed classes ends the action.
          if (directType.getTemplateSlotValueType(slot) == ValueType.INSTANCE)
          {
            Iterator allowedClses = directType.getTemplateSlotAllowedClses(slot).iterator();
            if (!allowedClses.hasNext()) {
              return;
            }
            Cls valueCls = (Cls)allowedClses.next();
            // Key of the data source entry: "<owner>/<slot>"
            String path;
            // For relation classes the owner part of the path is the class held in the :FROM
            // template slot, e.g. a relation from Person with slot works gives Person/works;
            // otherwise it is the selected instance's own name.
            if (directType.hasSuperclass(relationCls))
            {
              Object templateValue = directType.getTemplateSlotValue(fromSlot);
              if (!(templateValue instanceof Cls)) {
                throw new IllegalArgumentException("Malformed relation: " + directType.getName());
              }
              path = new StringBuffer(String.valueOf(((Cls)templateValue).getName())).append('/').append(slot.getName()).toString();
            }
            else
            {
              path = new StringBuffer(String.valueOf(this.tree.selected.getName())).append('/').append(slot.getName()).toString();
            }
            // The data source map is built lazily on first use and cached on the tree, so later
            // calls reuse it.
            if (this.tree.dsm == null)
            {
              DataSourceBroker broker = new DataSourceBroker(Navigator.dataAccess, knowledgeBase);
              this.tree.dsm = broker.getDSM();
            }
            Object value = this.tree.dsm.get(path);
            if ((value instanceof RowMap.ColValue)) {
              this.tree.expand(value, valueCls, slot, this.tree.selected);
            }
          }
          return;
        }
        // The root's :ARGS value names the event class; failing that, a root below TUPLE> is its
        // own event class, and with neither, control falls through to the last step.
        String argsName = (String)this.tree.root.getOwnSlotValue(argsSlot);
        Cls eventCls;
        if (argsName != null) {
          eventCls = knowledgeBase.getCls(argsName);
        } else if (this.tree.root.hasSuperclass(tupleCls)) {
          eventCls = this.tree.root;
        } else {
          eventCls = null;
        }
        if (eventCls != null)
        {
          this.tree.createEvent(this.tree.root, eventCls);
          return;
        }
      }
      // Remaining cases: a selected class becomes the new root and a context is created for it.
      if ((item != null) && ((item instanceof Cls)))
      {
        this.tree.root = (Cls)item;
        this.tree.createContext(this.tree.root);
      }
    }
    catch (IllegalArgumentException e)
    {
      // IllegalArgumentException, such as the malformed-relation error above, is shown as its
      // message; any other failure is printed and a generic hint is shown.
      this.tree.base.graph.messt.setMsg(e.getMessage());
    }
    catch (Exception e)
    {
      e.printStackTrace(System.out);
      this.tree.base.graph.messt.setMsg("See Java console or system log for details.");
    }
  }
}
