/*
 * Moves the view one level up the type hierarchy: a selected class is reselected in the tree, a
 * selected instance makes the base select its type's type, and with no selection the base selects
 * the root's type unless the root is a metaclass.
 */
package com.fenroria;

import edu.stanford.smi.protege.model.Cls;
import edu.stanford.smi.protege.model.Instance;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

class ONTOSpaceInstanceTreeMetaLevelListener
  implements ActionListener
{
  private final ONTOSpaceInstanceTree tree;

  ONTOSpaceInstanceTreeMetaLevelListener(ONTOSpaceInstanceTree tree)
  {
    this.tree = tree;
  }
  
  public void actionPerformed(ActionEvent event)
  {
    Iterator iterator = this.tree.getSelection().iterator();
    if (iterator.hasNext())
    {
      Object item = iterator.next();
      if ((item instanceof Cls))
      {
        Cls cls = (Cls)item;
        this.tree.setSelection(cls);
      }
      else if ((item instanceof Instance))
      {
        Instance instance = (Instance)item;
        // Calling getDirectType twice goes from the instance to its class and then to that class's
        // own type.
        this.tree.base.setSelection(instance.getDirectType().getDirectType().getName());
      }
    }
    else if (!this.tree.root.isClsMetaCls())
    {
      this.tree.base.setSelection(this.tree.root.getDirectType().getName());
    }
  }
}
