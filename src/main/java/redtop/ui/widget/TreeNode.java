/*
 * Builds a tree-table widget from a node's property map and shares its selection and rendering
 * wrappers with other nodes. The constructor turns the map into column specs and flags, making
 * each "ref:" spec a TreeRef. resolveNaming either publishes this node's selection wrapper under
 * its name or adopts one already registered there, and resolveLinking resolves the title, value
 * and reference fields against this node. getComponent builds the BoundTreeTable on its first
 * call, adds a column for each ColumnNode child, wraps the table in a scroll pane and caches that
 * pane.
 */
package redtop.ui.widget;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import redtop.ui.RSRef;
import redtop.ui.Reference;
import redtop.ui.ReferenceSupport;
import redtop.ui.ReferenceWidgetHelper;
import redtop.ui.Wrapper;

/**
 A tree of rows shown as a BoundTreeTable: the value delivers the top rows,
 the "children" column of a row holds its child rows. Column specs are plain
 column names or "ref:a.b.c" paths into the row (TreeRef). Like a table, a
 named tree exports its selected row; column children add columns that are
 rendered through the "default" wrapper.
*/
public class TreeNode extends Node {

  /** label fonts for strength="LEVEL_BASED": depth 1 first, the last one for leaves */
  public static Font[] fontArray = {
    new Font("Arial", Font.BOLD, 15),
    new Font("Arial", Font.BOLD, 14),
    new Font("Arial", Font.BOLD, 13),
    new Font("Arial", Font.PLAIN, 13)
  };

  protected Object title;
  protected Wrapper selected;
  protected Wrapper rendering;
  protected ReferenceSupport selectedRef = null, namedRef = null;
  protected String childCol, parentCol, strength, columnName;
  protected Object labelCol, isParentCol, icon, selectable, selectableValue, indent;
  protected boolean expand = false;

  private BoundTreeTable tree = null;
  private Component component = null;

  /**
   * The map must not be null, since later lines call properties.get without a check.
   */
  public TreeNode(Node parent, Map properties) {
    super(parent, properties);

    title = getParsed("title", properties);
    Object selectedParam = getParsed("selected", properties);
    if (selectedParam instanceof ReferenceSupport) {
      selectedRef = (ReferenceSupport) selectedParam;
    }
    // Only a named tree gets namedRef and a selection wrapper; for an unnamed one,
    // getWrapper("selected") returns null.
    if (name != null) {
      namedRef = new Reference(name);
      selected = new Wrapper(name);
    }
    rendering = new Wrapper("local renderer", false);

    childCol = (String) properties.get("children");
    parentCol = (String) properties.get("parent");
    labelCol = column((String) properties.get("labelcol"));
    isParentCol = column((String) properties.get("isparentcol"));
    icon = column((String) properties.get("icon"));
    if (icon == null) {
      icon = "DEFAULT";
    }
    selectable = column((String) properties.get("selectable"));
    selectableValue = getParsed("selectablevalue", properties);
    indent = getParsed("indent", properties);
    strength = (String) properties.get("strength");
    if (strength == null) {
      strength = "";
    }
    columnName = (String) properties.get("columnname");
    // Only the exact string "true" turns expansion on, so "TRUE" or a missing key leaves it off.
    expand = "true".equals(properties.get("expand"));
  }

  /** "ref:a.b.c" becomes a TreeRef into the row, anything else stays a column name */
  private static Object column(String spec) {
    if (spec != null && spec.startsWith("ref:")) {
      return new TreeRef(spec);
    }
    return spec;
  }

  /**
   * If the name is already registered, this node adopts that wrapper so both share one selection.
   * A name of "selected" finds this node's own wrapper through the override below, so nothing
   * changes.
   */
  public void resolveNaming() {
    Wrapper w = null;
    if (name != null) {
      w = getWrapper(name);
    }
    if (w == null) {
      if (name != null) {
        setWrapper(name, selected);
      }
    } else {
      selected = w;
    }
    super.resolveNaming();
  }

  public void resolveLinking() {
    if (title instanceof ReferenceSupport) {
      ((ReferenceSupport) title).resolve(this);
    }
    if (value instanceof ReferenceSupport) {
      ((ReferenceSupport) value).resolve(this);
    }
    if (namedRef != null) {
      namedRef.resolve(this);
    }
    if (selectedRef != null) {
      selectedRef.resolve(this);
    }
    super.resolveLinking();
  }

  /**
   * These two names are matched in any case and hide any wrapper of the same name that Node would
   * return.
   */
  public Wrapper getWrapper(String name) {
    if ("default".equalsIgnoreCase(name)) {
      return rendering;
    } else if ("selected".equalsIgnoreCase(name)) {
      return selected;
    }
    return super.getWrapper(name);
  }

  public Component getComponent(boolean readOnly) {
    // The first built pane is returned every time after that, whatever readOnly is.
    if (component != null) {
      return component;
    }

    tree = new BoundTreeTable(title, value, childCol, namedRef, rendering, labelCol, selectedRef,
        isParentCol, parentCol, expand, icon, selectable, selectableValue, indent, strength, columnName);

    for (Object q : children) {
      if (q instanceof ColumnNode) {
        ColumnNode cn = (ColumnNode) q;
        // The column's first child needs to exist, or elementAt throws. That one component is
        // returned as the cell for every row.
        final Component cell = ((Node) cn.children.elementAt(0)).getComponent(true);
        // The model index is the current column count, so a table with 2 columns gives its first
        // added column index 2 and the next one 3. A width of 0 or less falls back to 75.
        TableColumn tc = new TableColumn(tree.getColumnCount(), cn.getWidth() > 0 ? cn.getWidth() : 75,
            new TableCellRenderer() {
              public Component getTableCellRendererComponent(JTable table, Object value,
                  boolean isSelected, boolean hasFocus, int row, int column) {
                return cell;
              }
            }, null);
        tc.setHeaderValue(cn.getTitle());
        tree.addColumn(tc);
      }
    }

    // A width or height of -1 means unset and falls back to 200 by 150.
    tree.setPreferredScrollableViewportSize(new Dimension(width != -1 ? width : 200,
        height != -1 ? height : 150));
    JScrollPane scroller = new JScrollPane(tree);

    if (value instanceof ReferenceSupport)
      new ReferenceWidgetHelper((ReferenceSupport) value, scroller);
    if (title instanceof ReferenceSupport)
      new ReferenceWidgetHelper((ReferenceSupport) title, scroller);
    if (selectedRef != null)
      new ReferenceWidgetHelper(selectedRef, scroller);

    component = scroller;
    return component;
  }

  public Object getTitle() {
    return title;
  }

  /** a "ref:a.b.c" path into a row, read with setObject(row) then traverseOffMapToColumn() */
  public static class TreeRef extends RSRef {
    public TreeRef(String spec) {
      super(spec);
    }
  }
}
