package redtop.ui.widget;

import java.util.Map;

import redtop.ui.ReferenceSupport;

/**
 A node that carries a title besides its value and name.
 The title (plain text, an icon or a reference) labels the node's widget;
 a named node publishes its value under its name to the enclosing module.
*/
public class TitleValueNameNode extends Node {

  protected Object title = null;

  public TitleValueNameNode(Node parent, Map properties) {
    super(parent, properties);
    if (properties == null) return;
    title = getParsed("title", properties);
  }

  public Object getTitle() {
    return title;
  }

  public void resolveNaming() {
    if (name != null && value != null)
      setWrapper(name, value);
    super.resolveNaming();
  }

  public void resolveLinking() {
    if (value instanceof ReferenceSupport)
      ((ReferenceSupport) value).resolve(this);
    if (title instanceof ReferenceSupport)
      ((ReferenceSupport) title).resolve(this);
    super.resolveLinking();
  }
}
