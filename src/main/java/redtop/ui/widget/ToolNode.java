/*
 * The button is built once, on the first getComponent call, and returned again on later calls;
 * readOnly has no effect. Child ActionNodes that have ACTION_EVENT become its listeners at that
 * moment. A reference title is shown once its value is delivered to deliverReferenceObject.
 */
package redtop.ui.widget;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;

import javax.infobus.ImmediateAccess;
import javax.swing.Icon;
import javax.swing.JButton;

import redtop.ui.ReferenceListener;
import redtop.ui.ReferenceSupport;
import redtop.ui.ReferenceWidgetHelper;
import redtop.ui.Result;

/**
 A tool: a button labelled with the node's title (text or icon) that
 triggers the action nodes below it. Tools sit in a table's tool bar or
 in the tool panel of a content module.
*/
public class ToolNode extends TitleValueNameNode implements ReferenceListener {

  protected JButton component = null;

  public ToolNode(Node parent, Map properties) {
    super(parent, properties);
  }

  public Component getComponent(boolean readOnly) {
    // Children added after the first call are never wired to the button.
    if (component != null) return component;

    component = new JButton();
    showTitle(title);
    // showTitle skips a reference, so the button stays blank until the reference delivers a value.
    if (title instanceof ReferenceSupport) {
      ((ReferenceSupport) title).setReferenceListener(this);
      new ReferenceWidgetHelper((ReferenceSupport) title, component);
    }

    Iterator iter = children.iterator();
    while (iter.hasNext()) {
      Object o = iter.next();
      if (o instanceof ActionNode && ((ActionNode) o).hasEvent(ActionNode.ACTION_EVENT))
        component.addActionListener((ActionListener) o);
    }
    return component;
  }

  /**
   * Before getComponent there is no button, and the call does nothing.
   */
  public void setEnabled(boolean b) {
    if (component != null) component.setEnabled(b);
  }

  public void deliverReferenceObject(ReferenceSupport ref, Object obj, boolean writable) {
    // NO_DATA keeps the current label, and an ImmediateAccess is unwrapped to its value.
    if (obj == Result.NO_DATA) return;
    if (obj instanceof ImmediateAccess)
      obj = ((ImmediateAccess) obj).getValueAsObject();
    showTitle(obj);
  }

  private void showTitle(Object t) {
    // An icon clears the text; new text leaves any earlier icon in place; null changes nothing.
    if (t instanceof Icon) {
      component.setIcon((Icon) t);
      component.setText(null);
    }
    else if (t != null && !(t instanceof ReferenceSupport))
      component.setText(t.toString());
  }
}
