/*
 * Shows one tab per row of a RowList delivered through the value reference and keeps the tab
 * selection in step with the selection reference in both directions. obtainChoices rebuilds all
 * tabs, building each tab's module the same way BoundRepeatingSwitched does. The model's change
 * listener pushes the row at the chosen tab index out to selectedRef. SelectedReferenceListener
 * moves the tab selection to a row delivered from outside. Both directions share the list and
 * selectedItem fields, and the external direction does nothing until a list has been delivered.
 */
package redtop.ui.widget;

import java.awt.Component;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.infobus.ImmediateAccess;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import redtop.dom.RowList;
import redtop.dom.RowMap;
import redtop.dom.Shortcut;
import redtop.ui.InterfaceBuilder;
import redtop.ui.RSRef;
import redtop.ui.ReferenceListener;
import redtop.ui.ReferenceSupport;

/**
 *<p>Title: BoundRepeatingTabs</p>
 *<p>Description: A tabbed pane with one module tab per row of a bound list.</p>
 */

public class BoundRepeatingTabs extends JTabbedPane
{
    /**
     * Rows of the last delivered RowList; both selection handlers look up rows in it by index.
     */
    List list = null;
    /**
     * Last row selected in either direction; it is compared by identity so that a row this pane
     * has just written to selectedRef is not applied again if it comes back.
     */
    Object selectedItem = null;

    ReferenceSupport valueRef = null;
    ReferenceSupport selectedRef = null;

    Object moduleC = null;
    String iconC = null;
    Object labelC = null;
    String argsPathC = null;
    String argsNameC = null;
    String argsValueC = null;

    public BoundRepeatingTabs ( Object value
                              , Object selectedItem
                              , Object labelName
                              , Object moduleColumn
                              , String iconName
                              , String argsPath
                              , String argsName
                              , String argsValue
                              )
    {
	this.moduleC=moduleColumn;
	this.iconC=iconName;
	this.labelC=labelName;
	this.argsPathC=argsPath;
	this.argsNameC=argsName;
	this.argsValueC=argsValue;

	if(value instanceof ReferenceSupport) valueRef = (ReferenceSupport) value;

	if(selectedItem instanceof ReferenceSupport)
		selectedRef=(ReferenceSupport) selectedItem ;

	// internal listener
	this.getModel().addChangeListener
        ( new ChangeListener()
            {
            public void stateChanged(ChangeEvent e)
              {
              // A cleared selection reports -1, so the clearSelection calls in obtainChoices push
              // no row out.
              int i = (BoundRepeatingTabs.this.getModel()).getSelectedIndex();
              if(i<0)return;
              handleInternalSelectionChange(i);
              }
            } //end of ChangeListener
        ); //end call to addChangeListener.

	// external listener
	if(value instanceof ReferenceSupport)
		{
		valueRef.setActive(true);
		valueRef.setReferenceListener(
			new ValueReferenceListener()
			);
		}

	if(selectedItem instanceof ReferenceSupport)
		{
		selectedRef.setActive(true);
		selectedRef.setReferenceListener(
			new SelectedReferenceListener()
			);
		}
    }

    public void handleInternalSelectionChange(int i)
    {
        // The row at tab index i is written to selectedRef; without a selection reference nothing
        // is recorded.
        if(selectedRef!=null) { selectedItem = list.get(i);
		selectedRef.setValue((RowMap) selectedItem);}
    }

    public void handleExternalSelectionChange(Object obj)
    {
        if(list == null) return;
        int i = 0;
        // Objects other than RowMap are ignored. A row not in the list gives indexOf -1, which
        // leaves no tab selected; a found index fires the change listener, which writes that row
        // back to selectedRef.
        if(obj instanceof RowMap)
          {
            selectedItem = (RowMap) obj;
            i = list.indexOf((RowMap) selectedItem);
            (getModel()).setSelectedIndex(i);
          }
        return;
    }

    public void obtainChoices(Object choices, boolean v)
    {
	// An ImmediateAccess wrapper is unwrapped before the type test.
	if(choices instanceof ImmediateAccess)
		choices=((ImmediateAccess) choices).getValueAsObject();

	// only a RowList yields tabs
	if(choices instanceof RowList) ; else { (this.getModel()).clearSelection(); return; }

        List rows = (RowList) choices;
        list = rows;
	// Old tabs are dropped before the new rows are added, so a redelivery does not duplicate tabs.
	removeAll(); // the tabs of the list delivered before

	Iterator i = rows.iterator();
	while(i.hasNext())
	  {
	  Map rm= (Map) i.next();
	  Object m =null;
	  Object l =null;
	  if(labelC instanceof RSRef)
            {
	    ((RSRef)labelC).setObject(rm);
	    l = ((RSRef)labelC).traverseOffMapToColumn();
	    }
	  if(moduleC instanceof RSRef)
            {
	    ((RSRef)moduleC).setObject(rm);
	    m = ((RSRef)moduleC).traverseOffMapToColumn();
	    }
	  // A row whose label column equals "Repeating Section Test" gets no tab.
	  if("Repeating Section Test".equals(l))
            {
	    // rows with this label get no tab
	    }
          else
            {
            Object ii = null;
	    if(iconC!=null) ii=rm.get(iconC);
	    // ii is not yet used
	    Shortcut s= new Shortcut( rm
                                    , this.argsPathC
                                    , this.argsNameC
                                    , this.argsValueC
                                    , m == null ? null : m.toString()
                                    , this.iconC
                                    , l == null ? null : l.toString()
                                    );

	    s.loadArguments();
	    // The row is passed to its module as "RenderingMap", the same argument
	    // BoundRepeatingSwitched sets.
	    s.setArgument("RenderingMap", rm);

	    ModuleNode moduleNode = InterfaceBuilder.buildModule(s.getModuleName(), false);
	    moduleNode.cleanArguments();
	    s.refreshArguments(moduleNode);
	    Component c = moduleNode.getComponent(true);
	    // The tab title is the Shortcut's description.
	    this.addTab(s.getDescription(), c );
            }
          }
        (this.getModel()).clearSelection();
        return;
    }

  public class ValueReferenceListener implements ReferenceListener
    {
    public void deliverReferenceObject( ReferenceSupport ref, Object obj, boolean finished)
      {
      // Only deliveries from this pane's own value reference rebuild the tabs.
      if(ref==valueRef)
        {
        obtainChoices(obj,finished);
        return;
        }
      }
    }

  public class SelectedReferenceListener implements ReferenceListener
    {
    public void deliverReferenceObject( ReferenceSupport ref, Object obj, boolean finished)
      {
      Object tst = obj;
      // A column value is unwrapped so the row it holds can be matched against the list.
      if(tst instanceof RowMap.ColValue)
        {
        RowMap.ColValue cv = (RowMap.ColValue) tst;
        tst=cv.getValueAsObject();
        }

      if(tst instanceof RowMap)
        {
        if(tst==selectedItem) return;
        handleExternalSelectionChange((RowMap) tst);
        return;
        }
      }
    }
}
