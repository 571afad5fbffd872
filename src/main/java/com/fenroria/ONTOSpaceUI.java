/*
 * Builds the instance tree panel from a custom ONTOSpaceInstanceTree that wraps the base UI's tree
 * and picks list, then lays it out in the container.
 */
package com.fenroria;

import edu.stanford.smi.protege.util.SelectableList;
import edu.stanford.smi.protege.widget.instance_tree.UI;

import java.awt.Container;

class ONTOSpaceUI extends UI
{
	ONTOSpaceInstanceTree _tree;
	
	ONTOSpaceUI(Container container, SelectableList picksList)
	{
		super(container, picksList);
		_tree = new ONTOSpaceInstanceTree(super.tree, picksList);
		createUI(container,_tree);
	}
}
