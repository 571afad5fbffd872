/*
 * Builds a Swing container for a section node from its property map and fills it with the
 * components of its child nodes. The constructor turns the layout, scrollable, title, enabled and
 * visible properties into fields. getComponent builds an inner container that receives the
 * children and an outer one that it returns, and it caches the result. resolveLinking attaches
 * listeners to the enabled and visible references. getComponent activates those references only
 * after outer exists, because the listeners act on outer, on the child nodes and, for visibility,
 * on a paged parent's card.
 */
package redtop.ui.widget;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Iterator;
import java.util.Map;

import javax.infobus.ImmediateAccess;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicBorders;

import redtop.ui.ReferenceListener;
import redtop.ui.ReferenceSupport;
import redtop.util.log.Logger;

/**
 A section that may be vertical, horizontal, paged, tabbed or in columns,
 optionally titled, scrollable and linked to "enabled" and "visible" references.
*/
public class SectionNode extends Node {

  /**
   * Parsed title value, which may be a reference; its toString names the display and labels a
   * titled border.
   */
  protected Object title;
  /**
   * One of the LAYOUT_ constants, fixed by the constructor; a child's VisibilityListener also
   * reads it on its parent.
   */
  protected int layout;
  /**
   * One of the BORDER_ constants; the constructor sets it to none, so getComponent adds a border
   * only if it is changed later.
   */
  protected int border;
  /**
   * Chooses a PagedPane over a plain JPanel for vertical layout; nothing here sets it to false.
   */
  protected boolean titled = true;

  public static final String ENABLED_TAG = "enabled";
  public static final String VISIBLE_TAG = "visible";

  private static final int LAYOUT_HORIZONTAL = 1;
  private static final int LAYOUT_VERTICAL = 2;
  private static final int LAYOUT_PAGED = 3;
  private static final int LAYOUT_TABBED = 4;
  private static final int LAYOUT_COLUMN = 5;

  private static final int BORDER_NONE = 0;
  private static final int BORDER_ETCHED = 1;
  private static final int BORDER_TITLED = 2;

  private Object enabled;
  private Object visible;

  protected boolean scrollable = false;
  protected Component component = null;
  /**
   * Container that getComponent returns; it wraps inner when a scroll pane is used, and the
   * listeners act on it.
   */
  Container outer;
  /**
   * Container that receives the child components; it is the same object as outer unless a scroll
   * pane wraps it.
   */
  Container inner;

  public SectionNode(Node parent, Map properties) {
    super(parent, properties);
    title = getParsed("title", properties);
    String border_type = (String) properties.get("border");
    String layoutType = (String) properties.get("layout");
    String scrolls = (String) properties.get("scrollable");
    // Only the exact string "true" turns scrolling on; any other value, or none, leaves it off.
    if ((scrolls != null) && scrolls.equals("true")) scrollable = true;

    enabled = getParsed(ENABLED_TAG, properties);
    visible = getParsed(VISIBLE_TAG, properties);

    // A missing layout means vertical, "content" is treated as tabbed, and an unknown name falls
    // back to horizontal with a logged message.
    if (layoutType == null) {
      layout = LAYOUT_VERTICAL; // default
    }
    else if (layoutType.equals("horizontal")) {
      layout = LAYOUT_HORIZONTAL;
    }
    else if (layoutType.equals("vertical")) {
      layout = LAYOUT_VERTICAL;
    }
    else if (layoutType.equals("paged")) {
      layout = LAYOUT_PAGED;
    }
    else if (layoutType.equals("tabbed")) {
      layout = LAYOUT_TABBED;
    }
    else if (layoutType.equals("content")) {
      layout = LAYOUT_TABBED;
    }
    else if (layoutType.equals("column")) {
      layout = LAYOUT_COLUMN;
    }
    else {
      layout = LAYOUT_HORIZONTAL;
      Logger.logToCurrent(9, "Invalid layout type: "+layoutType, null, this, SectionNode.class);
    }

    border = BORDER_NONE;

  }

  /**
   * Reference listener that enables or disables the whole section and every child node together.
   */
  public class EnablementListener implements ReferenceListener {
    SectionNode sn;

    public EnablementListener(SectionNode sn) {
      this.sn = sn;
    }

    public void deliverReferenceObject(redtop.ui.ReferenceSupport fs, Object value, boolean transientChange) {
      // Values arrive either wrapped in ImmediateAccess or as plain objects; anything that is not
      // a Boolean after unwrapping is ignored.
      if (value instanceof ImmediateAccess) {
        value = ((ImmediateAccess) value).getValueAsObject();
      }
      if (value instanceof Boolean) {
        boolean flag = ((Boolean) value).booleanValue();
        if (flag) {
          sn.outer.setEnabled(true);
          Iterator it = sn.children.iterator();
          while (it.hasNext()) {
            Node n = (Node) it.next();
            n.setEnabled(true);
          }
        }
        else {
          sn.outer.setEnabled(false);
          Iterator it = sn.children.iterator();
          while (it.hasNext()) {
            Node n = (Node) it.next();
            n.setEnabled(false);
          }
        }
      }
    }
  }

  public class VisibilityListener implements ReferenceListener {
    SectionNode sn;

    public VisibilityListener(SectionNode sn) {
      this.sn = sn;
    }

    public void deliverReferenceObject(redtop.ui.ReferenceSupport fs, Object value, boolean transientChange) {
      if (value instanceof ImmediateAccess) {
        value = ((ImmediateAccess) value).getValueAsObject();
      }
      if (value instanceof Boolean) {
        boolean flag = ((Boolean) value).booleanValue();
        if (flag) {
          sn.outer.setVisible(true);
          Node pn = sn.parent;
          // A paged parent holds this section inside a card looked up by this section's component,
          // so the card is shown or hidden as well, or an empty card would remain.
          if (pn instanceof SectionNode && ((SectionNode) pn).layout == LAYOUT_PAGED) {
            PagedPane pp = (PagedPane) ((SectionNode) pn).inner;
            Object card = pp.components.get(sn.component);
            if (card instanceof Component) {
              ((Component) card).setVisible(true);
            }
          }
          sn.outer.repaint();
        }
        else {
          sn.outer.setVisible(false);
          Node pn = sn.parent;
          if (pn instanceof SectionNode && ((SectionNode) pn).layout == LAYOUT_PAGED) {
            PagedPane pp = (PagedPane) ((SectionNode) pn).inner;
            Object card = pp.components.get(sn.component);
            if (card instanceof Component) {
              ((Component) card).setVisible(false);
            }
          }
          sn.outer.repaint();
        }
      }
    }
  }

  /**
   * Each reference is resolved before its listener is attached, and both happen before the
   * superclass resolves the children.
   */
  public void resolveLinking() {
    if (enabled instanceof ReferenceSupport) {
      ((ReferenceSupport) enabled).resolve(this);
      ((ReferenceSupport) enabled).setReferenceListener(new EnablementListener(this));
    }
    if (visible instanceof ReferenceSupport) {
      ((ReferenceSupport) visible).resolve(this);
      ((ReferenceSupport) visible).setReferenceListener(new VisibilityListener(this));
    }
    super.resolveLinking();
  }

  /**
   The component is a container, although what is returned is the outer
   container, which could be a scrollpane.
  */
  public Component getComponent(boolean read_only) {
    read_only = checkReadOnly(read_only);

    // Built once; later calls return the cached outer container whatever read_only is.
    if (component != null) return component;
    inner = null;
    outer = null;
    Component child = null;

    switch (layout) {
    case LAYOUT_PAGED:
      inner = (Container) new PagedPane();

      // Paged content scrolls only sideways, and the very large preferred size lets it take all
      // the space the parent offers.
      outer = new JScrollPane(inner, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
                              ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
      ((JComponent) outer).setPreferredSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
      ((JComponent) outer).setBorder(null);
      break;
    case LAYOUT_HORIZONTAL:
      inner = outer = new JPanel();
      outer.setLayout(new StripLayout(true, title));
      break;
    case LAYOUT_VERTICAL:
      // Wrapping in a scroll pane replaces outer but keeps inner as the strip-laid panel that gets
      // the children.
      inner = titled ? (Container) new PagedPane() : (Container) new JPanel();
      outer = inner;
      outer.setLayout(new StripLayout(false, title));
      if (scrollable) {
        outer = new JScrollPane(outer, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        ((JScrollPane) outer).setBorder(new BasicBorders.MarginBorder());
      }
      break;
    case LAYOUT_TABBED:
      inner = outer = new JTabbedPane();
      break;
    case LAYOUT_COLUMN:
      inner = outer = new ColumnPane();
      break;
    }

    if (inner instanceof JComponent) {
      ((JComponent) inner).setOpaque(false);
    }
    if (outer instanceof JComponent) {
      // A width or height of -1 means unset, and an unset side becomes Integer.MAX_VALUE; for
      // example, width 200 with no height gives a preferred size of 200 by Integer.MAX_VALUE. When
      // either side is set, this overrides the preferred size chosen for the paged case.
      int h = height;
      int w = width;
      if (w != -1) {
        if (h != -1) ((JComponent) outer).setPreferredSize(new Dimension(w, h));
        else ((JComponent) outer).setPreferredSize(new Dimension(w, Integer.MAX_VALUE));
      }
      else if (h != -1) ((JComponent) outer).setPreferredSize(new Dimension(Integer.MAX_VALUE, h));
      ((JComponent) outer).setOpaque(false);
    }
    Container display = outer; // possibly this is a scrollpane
    if (title != null) display.setName(title.toString());

    // Cached before the children are built, so any call made while they are being built returns
    // outer rather than building a second set.
    component = outer;
    Iterator it = children.iterator();
    while (it.hasNext()) {
      Node n = (Node) it.next();
      child = n.getComponent(read_only);
      if (null != child) {
        // Buttons are added without a constraint; other children pass their title, which a
        // JTabbedPane uses as the tab label when it is a String.
        if (child instanceof JButton) {
          inner.add(child, null);
        }
        else {
          inner.add(child, n.getTitle());
        }
      }
    }
    switch (border) {
    case BORDER_ETCHED:
      ((JComponent) inner).setBorder(BorderFactory.createEtchedBorder());
      break;
    case BORDER_TITLED:
      // A titled border needs a title; without one, no border is set.
      if (title == null) break;
      Border etched = BorderFactory.createEtchedBorder();
      ((JComponent) inner).setBorder(
        BorderFactory.createTitledBorder(etched, title.toString()));
      break;
    }

    // References are activated last, so the values they deliver find outer and the children
    // already in place.
    if (visible != null && visible instanceof ReferenceSupport) {
      ((ReferenceSupport) visible).setActive(true);
    }
    if (enabled != null && enabled instanceof ReferenceSupport) {
      ((ReferenceSupport) enabled).setActive(true);
    }

    return component;
  }

  public Object getTitle() {
    return title;
  }
}
