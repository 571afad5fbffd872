package redtop.ui.widget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Map;
import java.util.TreeMap;

import javax.infobus.ImmediateAccess;
import javax.swing.JPanel;

import redtop.ui.ReferenceListener;
import redtop.ui.ReferenceSupport;
import redtop.util.Comparators;

/**
 *<p>Title: BoundSwitchedPanel</p>
 *<p>Description: An instance of this class is a panel that is dynamically updated
 *when the selection changes.</p>
 */
public class BoundSwitchedPanel extends JPanel implements ReferenceListener
  {
  private ReferenceSupport ref = null;
  /**
   * Keys are stored by their toString, so two keys with equal strings share one slot and the later
   * add replaces the earlier.
   */
  private Map componentMap = new TreeMap(Comparators.stringComparator);
  private Component oldComp=null;

  public BoundSwitchedPanel(ReferenceSupport ref)
    {
    this.ref = ref;
    this.setLayout( new BorderLayout() );
    this.setOpaque( false );

    if( ref != null ) ref.setReferenceListener( this );
    } //end of ctor.

    public void deliverReferenceObject( ReferenceSupport rs, Object obj, boolean v)
      {
      //# pare away the InfoBus stuff
      Object o = obj;
      if(o instanceof ImmediateAccess)
        {
        ImmediateAccess ia = (ImmediateAccess) o;
        o = ia.getValueAsObject();
        }

      // A null value or an unregistered key gives null, which removes the current component and
      // leaves the panel empty.
      Component c = o == null ? null : (Component)componentMap.get(o.toString());

      // The same component again is left as it is rather than removed and re-added.
      if(c == oldComp) return;

      if( oldComp != null ) this.remove( oldComp );
      oldComp=c;

      if( c != null )
        {
        super.add( c, BorderLayout.CENTER );
        // The component is sized to the panel at once, without waiting for the next layout pass.
        c.setBounds(0,0,this.getSize().width, this.getSize().height);
        c.validate();
        c.repaint();
        }
      this.repaint();
      }

    // registers the component under its key; it is shown only when selected
    public void add(Component c, Object o)
      {
      // A null key registers nothing, so that component can never be shown.
      if (o != null)
        {
        componentMap.put(o.toString(), c);
        }
      }
  }
