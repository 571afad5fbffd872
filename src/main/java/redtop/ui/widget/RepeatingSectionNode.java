/*
 * Builds the Swing widget for a repeating section from a node's property map. The constructor
 * reads the data columns, the "selected", "title", "enabled" and "visible" settings and a layout
 * name. resolveLinking binds the selection and value references to this node. getComponent then
 * creates a list, switched or tabbed widget over the same value and column settings once, caches
 * it, and activates the visible and enabled references.
 */
package redtop.ui.widget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.Map;

import javax.swing.JList;

import redtop.ui.RSRef;
import redtop.ui.ReferenceSupport;
import redtop.util.log.Logger;

public class RepeatingSectionNode extends Node
{
  protected Object title;
  /**
   * Holds one of the LAYOUT_ constants; the constructor always sets it and getComponent uses it to
   * pick the widget type.
   */
  protected int layout;
  protected boolean titled = true;
  public static final String ENABLED_TAG = "enabled";
  public static final String VISIBLE_TAG = "visible";
  private static final int LAYOUT_HORIZONTAL = 1;
  private static final int LAYOUT_VERTICAL = 2;
  private static final int LAYOUT_SWITCHED = 3;
  private static final int LAYOUT_TABBED = 4;
  private Object enabled;
  private Object visible;
  private String iconCol = null;
  private Object labelCol = null;
  private Object moduleNameCol = null;
  private String argsCol = null;
  private Object selected = null;
  private String argsNameCol = null;
  private String argsValueCol = null;
  protected Component component = null;
  Container outer;
  Container inner;

  public RepeatingSectionNode(Node p, Map properties)
  {
    super(p, properties);
    this.selected = getParsed("selected", properties);
    this.title = getParsed("title", properties);
    String l = (String)properties.get("layout");
    this.iconCol = ((String )properties.get("iconcol"));
    this.labelCol = ((String )properties.get("labelcol"));
    // labelCol and moduleNameCol are wrapped as RSRef only when their property is present, so a
    // missing property leaves null; iconCol and the args columns stay plain strings.
    if (this.labelCol != null) this.labelCol = new RSRef((String )this.labelCol);
    this.moduleNameCol = ((String )properties.get("modulenamecol"));
    if (this.moduleNameCol != null) this.moduleNameCol = new RSRef((String )this.moduleNameCol);
    this.argsCol = ((String )properties.get("argscol"));
    this.argsNameCol = ((String )properties.get("argnamecol"));
    this.argsValueCol = ((String )properties.get("argvaluecol"));
    this.enabled = getParsed("enabled", properties);
    this.visible = getParsed("visible", properties);
    // A missing layout means vertical, and "tabbed" gives LAYOUT_TABBED (4); an unrecognised name
    // such as "grid" falls back to horizontal and logs at level 9.
    if (l == null) {
      this.layout = LAYOUT_VERTICAL;
    }
    else if (l.equals("repeating_h")) {
      this.layout = LAYOUT_HORIZONTAL;
    }
    else if (l.equals("repeating_v")) {
      this.layout = LAYOUT_VERTICAL;
    }
    else if (l.equals("tabbed")) {
      this.layout = LAYOUT_TABBED;
    }
    else if (l.equals("switched")) {
      this.layout = LAYOUT_SWITCHED;
    }
    else {
      this.layout = LAYOUT_HORIZONTAL;
      Logger.logToCurrent(9, "Invalid layout type: " + l, null, this, SectionNode.class);
    }
  }

  /**
   * Resolves the selection and value references against this node before the superclass does its
   * own linking.
   */
  public void resolveLinking() {
    if ((this.selected instanceof ReferenceSupport)) {
      ((ReferenceSupport)this.selected).resolve(this);
    }
    if ((this.value instanceof ReferenceSupport)) {
      ((ReferenceSupport)this.value).resolve(this);
    }

    super.resolveLinking();
  }

  public Component getComponent(boolean suggestedReadOnly)
  {
    checkReadOnly(suggestedReadOnly);
    // checkReadOnly runs on every call, but the widget is built only once; later calls return the
    // cached component unchanged.
    if (this.component != null) return this.component;

    switch (this.layout) {
    case LAYOUT_HORIZONTAL:
    case LAYOUT_VERTICAL:
      this.component = new BoundRepeatingCollection(this.value, this.selected, this.labelCol, this.moduleNameCol, this.iconCol, this.argsCol, this.argsNameCol, this.argsValueCol);
      // The cast relies on BoundRepeatingCollection being a JList; HORIZONTAL_WRAP with one
      // visible row lays the items out in a single row.
      if (this.layout == LAYOUT_HORIZONTAL) { // the rows side by side
        ((JList)this.component).setLayoutOrientation(JList.HORIZONTAL_WRAP);
        ((JList)this.component).setVisibleRowCount(1);
      }

      this.component.setBackground(new Color(231, 215, 183));
      break;
    case LAYOUT_SWITCHED:
      this.component = new BoundRepeatingSwitched(this.value, this.selected, this.labelCol, this.moduleNameCol, this.iconCol, this.argsCol, this.argsNameCol, this.argsValueCol);

      break;
    case LAYOUT_TABBED:
      this.component = new BoundRepeatingTabs(this.value, this.selected, this.labelCol, this.moduleNameCol, this.iconCol, this.argsCol, this.argsNameCol, this.argsValueCol);

      break;
    // The constructor always assigns one of the four layouts, so this case leaves component null
    // only if layout is changed elsewhere.
    default:
      break;
    }

    // Reached only on the first build, so each reference is activated once; the instanceof test
    // already excludes null.
    if ((this.visible != null) && ((this.visible instanceof ReferenceSupport))) {
      ((ReferenceSupport)this.visible).setActive(true);
    }

    if ((this.enabled != null) && ((this.enabled instanceof ReferenceSupport))) {
      ((ReferenceSupport)this.enabled).setActive(true);
    }

    return this.component;
  }

  public Object getTitle() {
    return this.title;
  }
}
