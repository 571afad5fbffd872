/*
 * Builds module node trees with InterfaceBuilder.buildModuleFromMap from plain nested maps, then
 * checks the nodes and their Swing components without any database. node() gives a map with TYPE
 * plus properties read in key/value pairs, and withChildren() attaches a CHILDREN list. Values
 * starting with "ref:" become references linked to the wrapper that a named node publishes. Tree
 * rows are maps of Cell objects that behave like the data layer's ImmediateAccess cells.
 */
package redtop.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.infobus.ImmediateAccess;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import org.junit.Test;

import redtop.ui.DummyReference;
import redtop.ui.InterfaceBuilder;
import redtop.ui.Reference;
import redtop.ui.ReferenceWidgetHelper;
import redtop.ui.Wrapper;

/** The node tree InterfaceBuilder makes from a property map: titles, values, names, tools and trees. */
public class WidgetTreeTest {

  /**
   * For example, node("field", "name", "x") gives {TYPE=field, name=x}; an odd number of props
   * throws at props[i + 1].
   */
  static Map node(String type, String... props) {
    Map m = new HashMap();
    m.put("TYPE", type);
    for (int i = 0; i < props.length; i += 2)
      m.put(props[i], props[i + 1]);
    return m;
  }

  static Map withChildren(Map parent, Map... children) {
    // Arrays.asList gives a fixed-size list, so it is wrapped in an ArrayList that can grow.
    parent.put("CHILDREN", new ArrayList(Arrays.asList(children)));
    return parent;
  }

  /** a cell of a row, as the data layer hands it out */
  static class Cell implements ImmediateAccess {
    Object v;
    Cell(Object v) { this.v = v; }
    /**
     * Both string forms use String.valueOf, so a null value reads as "null".
     */
    public String getValueAsString() { return String.valueOf(v); }
    public Object getValueAsObject() { return v; }
    public String getPresentationString(Locale l) { return String.valueOf(v); }
    public void setValue(Object o) { v = o; }
  }

  /**
   * HASKIDS is true whenever a kids list is given, even an empty one. KIDS holds the list itself,
   * and ICON starts as null.
   */
  static Map row(String label, List kids) {
    Map m = new HashMap();
    m.put("LABEL", new Cell(label));
    m.put("HASKIDS", new Cell(Boolean.valueOf(kids != null)));
    m.put("KIDS", new Cell(kids));
    m.put("ICON", new Cell(null));
    return m;
  }

  @Test
  public void titlesValuesAndNamesOfAFormModule() {
    // The module holds a section with three fields, the first named surname, and then a switched
    // pane whose value refers to that name.
    ModuleNode module = InterfaceBuilder.buildModuleFromMap(withChildren(
        node("module", "name", "Person", "title", "Person details"),
        withChildren(node("section", "title", "Identity"),
            node("field", "name", "surname", "title", "Surname", "value", "Smith"),
            node("field", "title", "ref:surname", "value", "ref:surname"),
            node("field", "title", "Age", "value", "int:42")),
        node("switchedpane", "value", "ref:surname")));

    assertNotNull(module);
    assertEquals("Person details", module.getTitle());
    SectionNode section = (SectionNode) module.children.get(0);
    assertEquals("Identity", section.getTitle());
    assertEquals(3, section.children.size());

    FieldNode named = (FieldNode) section.children.get(0);
    FieldNode linked = (FieldNode) section.children.get(1);
    FieldNode age = (FieldNode) section.children.get(2);
    assertEquals("Surname", named.getTitle());
    assertEquals("Age", age.getTitle());
    // The "int:" prefix turns the text into an Integer, here 42.
    assertEquals(Integer.valueOf(42), age.value);
    // a named field publishes its value under its name ...
    assertTrue(named.value instanceof DummyReference);
    Wrapper surname = module.getWrapper("surname");
    assertNotNull(surname);
    assertEquals("Smith", surname.getObject());
    // ... and references in value and title are linked to it
    Reference value = (Reference) linked.value;
    Reference title = (Reference) linked.getTitle();
    assertSame(surname, value.lastWrapper);
    assertSame(surname, title.lastWrapper);
    assertEquals("Smith", ReferenceWidgetHelper.getReferenceValue(value));
    ((DummyReference) named.value).setValue("Jones");
    assertEquals("Jones", ReferenceWidgetHelper.getReferenceValue(value));
    assertEquals("Jones", ReferenceWidgetHelper.getReferenceValue(title));

    // a switched pane without title gets an empty one
    SwitchedNode switched = (SwitchedNode) module.children.get(1);
    assertEquals("", switched.getTitle());
    assertSame(surname, ((Reference) switched.value).lastWrapper);
  }

  @Test
  public void dateFieldWritesTheTypedDate() throws Exception {
    ModuleNode module = InterfaceBuilder.buildModuleFromMap(withChildren(
        node("module", "name", "Dates"), node("field", "name", "born", "type", "date", "value", "01/02/2020")));
    BoundTextField field = (BoundTextField) ((FieldNode) module.children.get(0)).getComponent(false);
    field.setText("03/04/2021");
    field.postActionEvent(); // Enter
    // The text is read as MM/dd/yyyy, so 03/04/2021 is March 4.
    assertEquals(new SimpleDateFormat("MM/dd/yyyy").parse("03/04/2021"), module.getWrapper("born").getObject());
  }

  @Test
  public void fieldOfAChoiceTypeShowsItsValueAsText() {
    ModuleNode module = InterfaceBuilder.buildModuleFromMap(withChildren(
        node("module", "name", "Kinds"), node("field", "name", "sex", "type", "choice", "value", "female")));
    assertEquals("female", ((BoundTextField) ((FieldNode) module.children.get(0)).getComponent(false)).getText());
  }

  @Test
  public void toolIsAButtonThatTriggersItsActions() {
    ModuleNode module = InterfaceBuilder.buildModuleFromMap(withChildren(
        node("module", "name", "Tools"),
        withChildren(node("tool", "title", "Search"),
            node("action", "method", "prompt"), node("action", "event", "tab"))));
    ToolNode tool = (ToolNode) module.children.get(0);
    assertEquals("Search", tool.getTitle());
    JButton button = (JButton) tool.getComponent(false);
    assertEquals("Search", button.getText());
    // The same button is returned whether true or false is passed.
    assertSame(button, tool.getComponent(true));
    // only the action listening for action events is attached
    assertEquals(1, button.getActionListeners().length);
    // The listener is the first action node itself; the action with an event property is not added
    // as a listener.
    assertSame(tool.children.get(0), button.getActionListeners()[0]);
    tool.setEnabled(false);
    // Disabling the node disables its button.
    assertTrue(!button.isEnabled());
  }

  @Test
  public void treeShowsRowsByLevelAndExportsTheSelectedRow() {
    ModuleNode module = InterfaceBuilder.buildModuleFromMap(withChildren(
        node("module", "name", "Trees"),
        node("parameter", "name", "orders"),
        node("tree", "title", "Orders", "name", "order", "value", "ref:orders",
            "labelcol", "LABEL", "children", "KIDS", "isparentcol", "HASKIDS",
            "strength", "LEVEL_BASED", "columnname", "Order", "icon", "ICON")));
    // Index 1, because the parameter node is child 0.
    TreeNode treeNode = (TreeNode) module.children.get(1);
    assertEquals("Orders", treeNode.getTitle());

    JScrollPane scroller = (JScrollPane) treeNode.getComponent(false);
    BoundTreeTable table = (BoundTreeTable) scroller.getViewport().getView();
    assertEquals("Order", table.getColumnModel().getColumn(0).getHeaderValue());

    Map leaf = row("line 1", null);
    List orders = new ArrayList(Arrays.asList(
        row("order A", new ArrayList(Arrays.asList(leaf, row("line 2", null)))),
        row("order B", null)));
    ((Map) orders.get(0)).put("ICON", new Cell("z_msg_inf")); // redtop/media/z_msg_inf.gif
    // Setting the wrapper named by ref:orders feeds the rows into the tree.
    module.getWrapper("orders").setObject(orders);

    // Before expansion only the two orders are rows; expanding order A adds its two lines, giving
    // 4.
    assertEquals(2, table.getRowCount());
    assertEquals("order A", table.getPathForRow(0).getLastPathComponent().toString());
    table.expandRow(0);
    assertEquals(4, table.getRowCount());
    assertEquals("line 1", table.getPathForRow(1).getLastPathComponent().toString());

    // LEVEL_BASED: the strongest font for depth 1, the last one for leaves
    Font[] fonts = TreeNode.fontArray;
    JLabel top = (JLabel) table.tcr.myTCR.getTreeCellRendererComponent(table.tcr,
        table.getPathForRow(0).getLastPathComponent(), false, true, false, 0, false);
    assertEquals(fonts[0], top.getFont());
    assertTrue(top.getIcon().getIconWidth() > 0);
    JLabel line = (JLabel) table.tcr.myTCR.getTreeCellRendererComponent(table.tcr,
        table.getPathForRow(1).getLastPathComponent(), false, false, true, 1, false);
    assertEquals(fonts[fonts.length - 1], line.getFont());

    // the named tree exports the selected row
    ((DataTreeTableModel) table.tcr.getModel()).valueChanged(table.getPathForRow(1));
    assertSame(leaf, module.getWrapper("order").getObject());
  }
}
