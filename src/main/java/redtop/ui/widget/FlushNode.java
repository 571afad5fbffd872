/*
 * A node whose name is replaced by one of four fixed marker strings, chosen from the
 * flush_previous_insert and flush_previous_delete properties. During naming it registers its value
 * under that marker name.
 */
package redtop.ui.widget;

import java.util.Map;

public class FlushNode extends TitleValueNameNode {

    public static final String FLUSH_INSERTION  = "Flush the Insert";
    public static final String CANCEL_INSERTION = "Do Not Flush the Insert Cancel It";
    public static final String FLUSH_DELETION   = "Flush the Delete";
    public static final String CANCEL_DELETION  = "Do Not Flush the Delete Cancel It";
    protected String flushP = null;

  public FlushNode(Node parent, Map properties) {
    super(parent, properties);

    // The delete flag is checked second, so when both flags are set the deletion name wins. Values
    // other than "true" and "false" keep the inherited name.
    String flag = (String)properties.get("flush_previous_insert");
    String deleteFlag = (String)properties.get("flush_previous_delete");
    if (flag != null)
      if (flag.equals("true")) name = FLUSH_INSERTION; 
      else if (flag.equals("false")) {
        System.out.println("Insert will be Canceled");
        name = CANCEL_INSERTION;
      }

    if(deleteFlag != null)
      if (deleteFlag.equals("true")) name = FLUSH_DELETION; 
      else if (deleteFlag.equals("false")) {
        System.out.println("Delete will be Canceled");
        name = CANCEL_DELETION;
      }
  }

  /**
   * The value reference is resolved before setWrapper stores it under the marker name, and both
   * happen before superclass naming.
   */
  public void resolveNaming() {
    if (value != null && value instanceof redtop.ui.ReferenceSupport)
      ((redtop.ui.ReferenceSupport)value).resolve(this);

    setWrapper(name, value);

    super.resolveNaming();
  }

  public void resolveLinking() {
    if (value instanceof redtop.ui.ReferenceSupport)
        ((redtop.ui.ReferenceSupport)value).resolve(this);
    if (title instanceof redtop.ui.ReferenceSupport)
        ((redtop.ui.ReferenceSupport)title).resolve(this);
    super.resolveLinking();
  }

}
