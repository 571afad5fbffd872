/*
 * Shows, inside this panel, the module component built for whichever row the bound selection
 * reference delivers. The constructor stores the column references and argument settings, and
 * registers a listener on each argument that is a ReferenceSupport. SelectedReferenceListener
 * unwraps the delivered object and passes it to setValue. setValue reads the label and module
 * columns from the row, builds a Shortcut and then the module, and swaps the new component in for
 * the previous one.
 */
package redtop.ui.widget;

import java.awt.Component;
import java.util.Vector;

import javax.infobus.ImmediateAccess;
import javax.swing.JPanel;

import redtop.dom.RowMap;
import redtop.dom.Shortcut;
import redtop.ui.InterfaceBuilder;
import redtop.ui.RSRef;
import redtop.ui.ReferenceListener;
import redtop.ui.ReferenceSupport;

/**
 *<p>Title: BoundRepeatingSwitched</p>
 *<p>Description: An instance of this class is a panel that is dynamically updated
 *when the selection changes, showing the module of the selected row.</p>
 */
public class BoundRepeatingSwitched extends JPanel
  {
  private Object value=null;
  private ReferenceSupport valueRef = null;
  private Object selected=null;
  private ReferenceSupport selectedRef = null;
  private Vector componentVector = null;
  private Object labelC = null;
  private Object moduleC = null;
  private String iconC = null;
  private String argsPathC = null;
  private String argsNameC = null;
  private String argsValueC = null;
  /**
   * Component added by the last successful setValue; it is removed before the next one is added,
   * so successive selections do not stack components in the panel.
   */
  private Component oldComp = null;

  public BoundRepeatingSwitched( Object value
                              ,  Object selected
                              ,  Object labelName
                              ,  Object moduleName
                              ,  String iconName
                              ,  String argsPath
                              ,  String argsName
                              ,  String argsValue
                              )
    {
    componentVector = new Vector();
    this.value=value;
    this.selected=selected;
    this.labelC=labelName;
    this.moduleC=moduleName;
    this.iconC=iconName;
    this.argsPathC=argsPath;
    this.argsNameC=argsName;
    this.argsValueC=argsValue;

    // Arguments that are not ReferenceSupport are only stored; no listener is attached for them.
    if(value instanceof ReferenceSupport)
      {
      valueRef=(ReferenceSupport) value;
      valueRef.setReferenceListener(new ValueReferenceListener());
      valueRef.setActive(true);
      }
    if(selected instanceof ReferenceSupport)
      {
      selectedRef=(ReferenceSupport) selected;
      selectedRef.setReferenceListener(new SelectedReferenceListener());
      selectedRef.setActive(true);
      }
    }

  /**
   * @param newValue a RowMap whose module is shown in this panel
   */
  public void setValue( Object newValue )
    {
    Component c=null;
    if (newValue instanceof RowMap)
      {
      RowMap rm = (RowMap) newValue;
      Object l=null;
      Object m=null;
      // Label and module names are only read when the column object is an RSRef, which is pointed
      // at the row and then traversed to its column; otherwise l or m stays null and the Shortcut
      // receives null.
      if(labelC instanceof RSRef)
        {
        RSRef r = (RSRef) labelC;
        r.setObject(rm);
        l=r.traverseOffMapToColumn();
        }
      if(moduleC instanceof RSRef)
        {
        RSRef r = (RSRef) moduleC;
        r.setObject(rm);
        m=r.traverseOffMapToColumn();
        }

      Shortcut s= new Shortcut( rm
                              , this.argsPathC
                              , this.argsNameC
                              , this.argsValueC
                              , m == null ? null : m.toString()
                              , this.iconC
                              , l == null ? null : l.toString() );
      s.loadArguments();

      // The row itself is handed to the module under the argument name "RenderingMap".
      s.setArgument("RenderingMap", newValue);

      ModuleNode moduleNode = InterfaceBuilder.buildModule(s.getModuleName(), false);
      // Arguments are cleared on the new module before refreshArguments applies the Shortcut's
      // arguments to it.
      moduleNode.cleanArguments();
      s.refreshArguments(moduleNode);
      c = moduleNode.getComponent(true);
      }
    // A non-RowMap value leaves c null, so the current component stays in place while the panel is
    // still revalidated and repainted.
    if(c!=null)
      {
      if( oldComp != null ) this.remove( oldComp );
      oldComp=c;
      this.add( c );
      c.validate();
      c.repaint();
      }
    this.validate();
    this.repaint();
    }

  public class ValueReferenceListener implements ReferenceListener
    {
    public void deliverReferenceObject( ReferenceSupport ref, Object obj, boolean finished)
      {
      }
    }

  public class SelectedReferenceListener implements ReferenceListener
    {
    public void deliverReferenceObject( ReferenceSupport ref, Object obj, boolean finished)
      {
      // An ImmediateAccess wrapper is unwrapped so setValue can receive the RowMap it holds.
      Object tst = obj;
      if(tst instanceof ImmediateAccess)
        {
        ImmediateAccess ia = (ImmediateAccess) tst;
        tst=ia.getValueAsObject();
        }

      setValue( tst );
      }
    }
  }
