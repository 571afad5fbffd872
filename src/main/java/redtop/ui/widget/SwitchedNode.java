/*
 * Builds a BoundSwitchedPanel that holds each child's component under the child's title and is
 * driven by the node's value reference, which picks the child shown. resolveLinking resolves the
 * value reference. getComponent builds and caches the panel and returns null when the panel cannot
 * be built.
 */
package redtop.ui.widget;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Iterator;
import java.util.Map;

import redtop.ui.ReferenceSupport;
import redtop.ui.ReferenceWidgetHelper;

public class SwitchedNode extends TitleValueNameNode {
  BoundSwitchedPanel switchedWidget= null;
  boolean tabbed= false;
  public final static String TITLE_TAG= "title";
  public final static String VALUE_TAG= "value";

  public SwitchedNode(Node parent, Map attributes) {
    super(parent, attributes);
    // Only the exact string "true" sets tabbed.
    String tab= (String) attributes.get("tabbed");
    if (tab!= null) {
      tabbed= tab.equals("true");
    }
    // An empty title keeps the later setName call from working on a null title.
    if (title== null) {
      title= "";
    }
  }

  public Component getComponent(boolean read_only) {
    read_only= checkReadOnly(read_only);
    // Built once and cached.
    if (switchedWidget!= null) return switchedWidget;

    // The panel is built only in the non-tabbed case and needs the value to be a reference;
    // otherwise null is returned.
    if (!tabbed) {
      if (!(value instanceof ReferenceSupport)) {
        return null;
      }
      switchedWidget= new BoundSwitchedPanel((ReferenceSupport) value);
      switchedWidget.setName(title.toString());
    }
    if (switchedWidget== null) {
      return null;
    }

    Iterator it= children.iterator();
    while (it.hasNext()) {
      Node n= (Node) it.next();
      Component comp= n.getComponent(read_only);
      switchedWidget.add(comp, n.getTitle());
    }
    new ReferenceWidgetHelper((ReferenceSupport) value, switchedWidget); // once the children are in: the value it gets picks one

    // Same sizing rule as sections: -1 means unset, and an unset side becomes Integer.MAX_VALUE.
    if (width!= -1) {
      if (height!= -1) switchedWidget.setPreferredSize(new Dimension(width, height));
      else switchedWidget.setPreferredSize(new Dimension(width, Integer.MAX_VALUE));
    }
    else if (height!= -1) switchedWidget.setPreferredSize(new Dimension(Integer.MAX_VALUE, height));

    return switchedWidget;
  }

  public void resolveLinking() {
    if (value instanceof ReferenceSupport) {
      ((ReferenceSupport) value).resolve(this);
    }

    super.resolveLinking();
  }
}
