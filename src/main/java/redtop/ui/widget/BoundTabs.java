/*
 * Shows a set of empty tabs, one per choice row, and keeps the selected tab matched to a bound
 * value in both directions. Choices come either straight from the constructor or through the
 * choices reference, and go to deliverChoices. It sends a ChoicesRequest to DataAccessThread, and
 * when the rows come back it adds a tab for each row with its label, optional icon and enabled
 * flag, storing the row's id in valueArray at the tab's index. Values from the bound reference are
 * reduced to an id with a PropertyRequest on the id column, and the matching tab is selected while
 * the updating flag holds off the change listener. When the user changes tabs, a RowRequest
 * fetches the row with that id, and the row is written to the reference if the reference is a
 * Reference.
 */
package redtop.ui.widget;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.infobus.DataItem;
import javax.infobus.ImmediateAccess;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import redtop.dom.DataAccessThread;
import redtop.dom.RequestListener;
import redtop.dom.requests.ChoicesRequest;
import redtop.dom.requests.PropertyRequest;
import redtop.dom.requests.RowRequest;
import redtop.ui.Reference;
import redtop.ui.ReferenceListener;
import redtop.ui.ReferenceSupport;
import redtop.ui.ReferenceWidgetHelper;
import redtop.ui.Result;

/**
 * The same object listens to both the choices reference and the value reference;
 * deliverReferenceObject tells them apart by comparing the source with choicesRef.
 */
public class BoundTabs  extends JTabbedPane  implements ReferenceListener
{
  ReferenceSupport ref=null;
  Object value=null;
  private ActionListener buttonListener = null;
  /**
   * Name of the id column; it is used to read ids from choice rows and from delivered value maps,
   * and to find the row for a selected tab.
   */
  String idCol;
  private String labelCol;
  private String iconCol = null;
  private String selectableCol = null;
  private ReferenceSupport choicesRef = null;
  Object choices=null;
  private RequestListener rl = null;
  private Object title = null;
  /**
   * Ids of the choice rows in tab order, so entry i is the id of tab i and indexOf on a value
   * gives the tab to select; each new delivery of choices replaces the list.
   */
  List valueArray = new ArrayList();

  /**
   * Last value received, compared by identity to skip repeats, and used again by deliverChoices to
   * reselect a tab after the choices reload.
   */
  private Object curVal = null;
  /**
   * Only the strings FIRST_ENTRY and LAST_ENTRY pick a tab; any other non-null default leaves the
   * selection alone when the value has no tab, and a null default clears it.
   */
  private Object defaultValue = null;

  public BoundTabs( Object title
                    , Object defaultValue
                    , Object objectField
                    , Object choices
                    , String idCol
                    , String labelCol
                    , String iconCol
                    , String selectCol )
    {
    this.idCol=idCol;
    this.title=title;
    this.defaultValue=defaultValue;

    this.labelCol=labelCol;
    this.iconCol=iconCol;
    this.selectableCol=selectCol;

    //choicesTable already loaded?
    if(choices instanceof ReferenceSupport)
      {
      this.choicesRef=(ReferenceSupport) choices;
      this.choicesRef.setReferenceListener( this );
      new ReferenceWidgetHelper( choicesRef, this );  // the helper is not kept
      }
    else if((choices instanceof DataItem) || (choices instanceof List))
      {
      // Choices given directly are loaded at once; curVal is still null here, so the selection is
      // worked out for a null value.
      deliverChoices(choices, true);
      }

    if(objectField instanceof ReferenceSupport)
      {
      ref = (ReferenceSupport) objectField;
      ref.setReferenceListener( this );
      new ReferenceWidgetHelper( ref, this );  // the helper is not kept
      } //end of if instanceof ReferenceSupport.
    else
      {
      value = objectField;
      // A plain value is delivered as if it came from a reference with a null source, so
      // deliverReferenceObject passes it to handleDefaultValue when it is not a Map.
      this.deliverReferenceObject(null, objectField, true);
      }

    // pushes the row chosen in the tabs back to the bound reference
    RequestListener rl = new RequestListener()
      {
        // Gets the row found by the RowRequest, stores it as value and, if the bound reference is
        // a Reference, sets it there.
        public void deliverObject( Object o, boolean v )
          {
          value = o;
          if( (ref != null) && (ref instanceof Reference) )
            {
            ((Reference)ref).setValue(o, true);
            }
          }
      };

    this.getModel().addChangeListener
        ( new ChangeListener()
            {
            public void stateChanged(ChangeEvent e)
              {
              int i = BoundTabs.this.getModel().getSelectedIndex();
              // Indexes outside valueArray, including -1 after clearSelection, are ignored, and so
              // is every change when no value reference is bound.
              if(i<0||i>=BoundTabs.this.valueArray.size())return;
              if(ref==null) return;
              // While updating is set, the change comes from deliverReferenceObject selecting a
              // tab, so it is not sent back to the reference.
              if (!BoundTabs.this.updating)
                {
                Object o = BoundTabs.this.valueArray.get(i);
                // fetch the choice row whose id matches the selected tab
                if(BoundTabs.this.choices instanceof List)
                  {
                  // Runs only when choices is a List; it looks for the choice row whose id column
                  // equals the tab's id, and rl gets the result.
                  RowRequest rr = new RowRequest(rl, (List)BoundTabs.this.choices, BoundTabs.this.idCol, o);
                  if(rr!=null)DataAccessThread.getCurrent().processRequest(rr);
                  }
                } //end of if not updating
              } //end of stateChanged
            }
          ); //end call to addChangeListener.
    } //end of ctor.

  public void deliverChoices(Object choices, boolean v)
    {
    Object i=null;
    // A List is kept as it is; an ImmediateAccess is unwrapped, and if the unwrapped value is the
    // same object as the current choices, the method returns without rebuilding the tabs.
    if(choices instanceof List)
      {
      this.choices=choices;
      }
    if(choices instanceof ImmediateAccess)
      {
      Object o = ((ImmediateAccess)choices).getValueAsObject();
      if(o==this.choices) return;
      this.choices=o;
      }
    // These two checks test the argument as it was delivered, not the unwrapped value.
    if(choices==Result.NO_DATA) return; // nothing to show
    if(choices==null) return; // nothing to show

    // All tabs and ids are dropped before the request, so the new rows replace the old ones
    // instead of adding to them.
    this.removeAll();
    valueArray = new ArrayList();
    RequestListener rl = new RequestListener()
      {
        public void deliverObject( Object o, boolean v )
          {
          // Each element of the result is one choice row, read through the ChoicesRequest index
          // constants for label, icon, selectable flag and id.
          Object[] oArray = (Object[])o;
          for (int i = 0; i < oArray.length; i++)
            {
            Object[] row = (Object[]) oArray[i];
            // Each tab's content is an empty zero-sized panel, so the tabs are only for choosing
            // and show no content.
            JComponent comp1 = new JPanel();
            comp1.setSize(0,0);
            comp1.setMinimumSize(new Dimension(0,0));
            comp1.setPreferredSize(new Dimension(0,0));
            comp1.setMaximumSize(new Dimension(0,0));
						if( row[ChoicesRequest.ICON_INDX] != null )
							{
							// The icon name is looked up as a system resource under redtop/media/;
							// if it is not found, the tab is added without an icon.
							if( ClassLoader.getSystemResource
								("redtop/media/" + (String)row[ChoicesRequest.ICON_INDX] ) != null)
								{
								addTab( (String) row[ChoicesRequest.LABEL_INDX], new ImageIcon( ClassLoader.getSystemResource
									("redtop/media/" + (String)row[ChoicesRequest.ICON_INDX] ) ), comp1 );
								}
							else
								{
								BoundTabs.this.addTab(  (String) row[ChoicesRequest.LABEL_INDX], comp1 );
								}
							}
						else BoundTabs.this.addTab(  (String) row[ChoicesRequest.LABEL_INDX], comp1 );
            // Every row adds exactly one tab, so row index i is also the tab index; a null
            // selectable value leaves the tab enabled as added, and otherwise the Boolean sets it.
            if(row[ChoicesRequest.SELECTABLE_INDX] != null)
              {
              BoundTabs.this.setEnabledAt(i, (Boolean) row[ChoicesRequest.SELECTABLE_INDX]);
              }
           // Ids are added in the same order as the tabs, which keeps each valueArray index equal
           // to its tab index.
           BoundTabs.this.valueArray.add( row[ChoicesRequest.ID_INDX] );
            } //end of for
          }
    };
    // Uses this.choices, which for an ImmediateAccess delivery holds the unwrapped value.
    ChoicesRequest cr= new ChoicesRequest( rl, this.choices
                                          , idCol, labelCol
                                          , selectableCol, iconCol, null, null);
    DataAccessThread.getCurrent().processRequest(cr);

    // select the tab for the current value, or apply the default
    RequestListener rl2 = new RequestListener() {
        // Gets the id read from curVal's id column, then selects its tab or applies the default.
        public void deliverObject( Object oo, boolean v )
          {
          Object o = oo;
          if( o instanceof ImmediateAccess )
            {
            o = ((ImmediateAccess)o).getValueAsObject();
            } //end of if ImmediateAccess
          BoundTabs.this.handleDefaultValue(o);
          } //end of deliverObject
    }; //end call to new RequestListener.

    Object result = null;
    // A Map value is first reduced to its id with a PropertyRequest; any other value is looked up
    // in valueArray as it is.
    if(curVal instanceof Map)
      {
      PropertyRequest pr1 = new PropertyRequest(rl2, (Map)curVal, this.idCol );
      DataAccessThread.getCurrent().processRequest(pr1);
      }
    else handleDefaultValue(curVal);
    } //end of deliverChoices

    //perform the defaulting logic here...
    final void handleDefaultValue(Object o)
      {
      // Matches by equals: with valueArray [7, 9] and o equal to 9, indexOf gives 1 and tab 1 is
      // selected.
      if(valueArray.contains(o==null?null:o))
        {
        int i = valueArray.indexOf(o==null?null:o);
        BoundTabs.this.getModel().setSelectedIndex(i);
        }
      else
        {
        if(defaultValue!=null)
          {
          if(defaultValue instanceof String)
            {
            String dVString = (String)defaultValue;
            if(dVString.equals("FIRST_ENTRY"))
              {
              // FIRST_ENTRY selects index 0 and LAST_ENTRY selects size minus 1, so with three
              // tabs it selects index 2.
              BoundTabs.this.getModel().setSelectedIndex(0);
              }
            else if(dVString.equals("LAST_ENTRY"))
              {
              int i = valueArray.size() - 1;
              BoundTabs.this.getModel().setSelectedIndex(i);
              }
            }
          }
        else BoundTabs.this.getModel().clearSelection();
        }
      }; //end of handleDefaultValue


  // set while the selection is changed from a delivered value
  boolean updating = false;
  public synchronized void deliverReferenceObject( ReferenceSupport ref, Object obj, boolean v )
    {
    // Deliveries that arrive while updating is set, that is while rl1 is selecting a tab, are
    // ignored.
    if(updating) return;

    // Deliveries from the choices reference only rebuild the tabs; a DataItem from another source
    // also rebuilds them, but only when no choices reference is bound, and it is then handled as a
    // value too.
    if(ref!=null && ref==this.choicesRef) { deliverChoices(obj,v); return; }

    if(obj instanceof DataItem)
      {
      if(choicesRef==null) deliverChoices(obj,v);
      }

    Object o = obj;

    //# pare away the InfoBus stuff
    if(o instanceof ImmediateAccess)
      {
      ImmediateAccess ia = (ImmediateAccess) o;
      o=ia.getValueAsObject();
      }

    // Identity comparison: the same object delivered again is skipped, while an equal but
    // different object goes on, and curVal is updated before the request so that deliverChoices
    // can use it.
    if(o==curVal) return;
    curVal=o;

    // create and fire off request
    RequestListener rl1 = new RequestListener() {
        public void deliverObject( Object oo, boolean v )
          {
          Object o = oo;
          if( o instanceof ImmediateAccess )
            {
            o = ((ImmediateAccess)o).getValueAsObject();
            } //end of if ImmediateAccess

        //# ensure value has changed -- avoid event loop
        if( BoundTabs.this.value == o ){return;}

          BoundTabs.this.value=o;

          // select the tab whose id matches the delivered value
          updating = true;

          // A value with no matching id clears the selection; the default value is not applied on
          // this path.
          int i = BoundTabs.this.valueArray.indexOf(BoundTabs.this.value);
          if(i==-1) { (BoundTabs.this.getModel()).clearSelection(); }
          else BoundTabs.this.getModel().setSelectedIndex(i);

          // updating is reset only after setSelectedIndex has notified the change listener, which
          // therefore skipped its RowRequest.
          updating = false;

          } //end of deliverObject
      }; //end call to new RequestListener.

      Object result = null;
      // Map values are reduced to their id column and then handled by rl1; a value that is not a
      // Map is handled only when the source is null, as with a plain constructor value, and then
      // goes to handleDefaultValue.
      if(o instanceof Map)
        {
        PropertyRequest pr = new PropertyRequest(rl1, (Map)o, this.idCol );
        DataAccessThread.getCurrent().processRequest(pr);
        } //end of if instanceof Map.
      else if(ref==null) handleDefaultValue(o);
    } //end of deliverReferenceObject
} //end of class def.
