/*
 * Opens a tree node for viewing. A class that is not a metaclass is shown directly. An instance is
 * looked up by name in a data source map stored on the tree, and each qualifying slot is expanded
 * from the fetched row. Problems are reported on the graph's message line, and a frame listener
 * holding the row is attached before the instance is shown.
 */
package com.fenroria;

import edu.stanford.smi.protege.model.Cls;
import edu.stanford.smi.protege.model.Instance;
import edu.stanford.smi.protege.model.KnowledgeBase;
import edu.stanford.smi.protege.model.Slot;
import edu.stanford.smi.protege.model.ValueType;
import edu.stanford.smi.protege.ui.ProjectManager;
import edu.stanford.smi.protege.util.Selectable;
import edu.stanford.smi.protege.util.ViewAction;

import java.util.Iterator;

import redtop.dom.DataSourceBroker;
import redtop.dom.DataSourceInfo;
import redtop.dom.RowMap;

class ONTOSpaceInstanceTreeViewAction extends ViewAction
{
	final ONTOSpaceInstanceTree tree;
	
	ONTOSpaceInstanceTreeViewAction(ONTOSpaceInstanceTree tree, String name, Selectable selectable) 
	{
		super(name, selectable);
		this.tree=tree;
	}

	public void onView(Object userobject) 
	{
		if (userobject instanceof Cls)
		{
			Cls cls=(Cls)userobject;
			if (!cls.isClsMetaCls()) 
				cls.getProject().show((Instance)userobject);
			return;
		}
		if (userobject instanceof Instance)
		{
			Object value;Instance instance=(Instance)userobject;
			KnowledgeBase kb=instance.getKnowledgeBase();
			Cls cls=instance.getDirectType();
			// The data source map is created on first use and kept on the tree, so later views
			// reuse it.
			if (tree.dsm==null)
			{
				DataSourceBroker broker=
					new DataSourceBroker
						(Navigator.dataAccess,kb);
				tree.dsm=broker.getDSM();
			}
			
			RowMap row=null;
			// If the lookup fails, the instance is shown without any expansion and no listener is
			// attached.
			try {row=(RowMap) tree.dsm.get(instance.getName());}
			catch (Exception ex) {tree.getTopCls().getProject().show(instance);return;}

			Iterator slots=instance.getOwnSlots().iterator();
			while (slots.hasNext())
			{
				Slot slot=(Slot) slots.next();
				// A slot qualifies only if it is a template slot of the direct type, its name has
				// no leading colon, its value type is INSTANCE and it has at least one allowed
				// class; only the first allowed class becomes the expansion target.
				if (!cls.hasTemplateSlot(slot))
					continue;
				
				if (slot.getName().startsWith(":")) continue; 
				
				if (cls.getTemplateSlotValueType(slot)!=ValueType.INSTANCE) continue;
				Iterator allowedClses=cls.getTemplateSlotAllowedClses(slot).iterator();
				if (!allowedClses.hasNext()) continue;
				Cls allowed=(Cls)allowedClses.next();
				
				try
				{
					value=row.get(slot.getName());
					// Only RowMap.ColValue results are expanded; any other value for the column is
					// skipped silently.
					if (value instanceof RowMap.ColValue) tree.expand(value,allowed,slot,instance); 
				}
				catch (IllegalArgumentException ex) 
				{
					// Errors are handled per slot, so one bad column does not stop the other slots
					// from expanding.
					tree. base.graph.messt.setMsg(ex.getMessage());
				}
				catch (DataSourceInfo.ColumnIndexOutOfBoundsException ex)
				{
					tree. base.graph.messt.setMsg(ex.getMessage());
				}
				catch (Exception ex) 
				{
					// Unexpected errors go to the console, and the message line only points the
					// user there.
					ex.printStackTrace(System.out);
					tree. base.graph.messt.setMsg("See Java console or system log for details.");
				}
			}
			instance.addFrameListener(new ONTOSpaceInstanceTreeViewedInstanceListener(this, instance, cls, kb, row));
		}
		ProjectManager.getProjectManager().getCurrentProject().show((Instance)userobject);		
	}
}
