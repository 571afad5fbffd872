/*
 * FieldNode turns a property map into a single bound Swing field. The constructor parses rows,
 * type, alignment, enabled and visible entries, and wraps a named plain value in a DummyReference.
 * getComponent then builds the widget once, from the type and row count, and caches it; it
 * attaches reference helpers, applies sizing and registers child ActionNode listeners.
 * resolveLinking hooks EnablementListener and VisibilityListener onto enabled and visible
 * references, and both act on the cached component. getValueStructure separately parses the raw
 * "value" property into a tagged array.
 */
package redtop.ui.widget;

import java.awt.Component;
import java.awt.Container;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.infobus.ImmediateAccess;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import redtop.ui.DummyReference;
import redtop.ui.ReferenceListener;
import redtop.ui.ReferenceSupport;
import redtop.ui.ReferenceWidgetHelper;
import redtop.ui.Wrapper;
import redtop.util.log.Logger;

public class FieldNode extends TitleValueNameNode {
    /**
     * -1 means unset; only a value above 1 switches text and HTML fields to a multi-line scrolling
     * widget.
     */
    protected int rows = -1;
    /**
     * Stays TYPE_TEXT when the type property is missing or unrecognized.
     */
    protected int type = TYPE_TEXT;
    protected int align = SwingConstants.LEFT;
    private JComponent component = null;
    private String valueName = null;
    private Wrapper namedWrapper = null;
    /**
     * Holds the parsed "enabled" property; when it is a ReferenceSupport it is resolved and
     * listened to in resolveLinking.
     */
    private Object enabled;
    private Object   visible;

    public static final String ENABLED_TAG = "enabled";
    public static final String VISIBLE_TAG = "visible";

    //"constants" for field type
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_INT = 1;
    public static final int TYPE_FLOAT = 2;
    public static final int TYPE_DATE = 3;
    public static final int TYPE_TIME = 4;
    public static final int TYPE_BOOLEAN = 5;//use a checkbox
    public static final int TYPE_CHOICE = 6;
	public static final int TYPE_ICON = 7;
	public static final int TYPE_AUTO = 8;
	public static final int TYPE_RADIO = 9;
	public static final int TYPE_HTML = 10;

    public Vector eventList = new Vector();
    public Map properties = null;

    public static final String TITLE_TAG = "title";
    public static final String VALUE_TAG = "value";
    public static final String ROWS_TAG = "rows";
    public static final String TYPE_TAG = "type";


  /**
   * Resolves the enabled and visible references against this node and registers the listeners that
   * apply their values, before the superclass resolves its own links.
   */
  public void resolveLinking() {
    if (enabled instanceof redtop.ui.ReferenceSupport) {
      ((redtop.ui.ReferenceSupport)enabled).resolve(this);
      ((redtop.ui.ReferenceSupport)enabled).setReferenceListener(new EnablementListener(this));
    }
    if (visible instanceof redtop.ui.ReferenceSupport) {
      ((redtop.ui.ReferenceSupport)visible).resolve(this);
      ((redtop.ui.ReferenceSupport)visible).setReferenceListener(new VisibilityListener(this));
    }
    super.resolveLinking();
  }

  /**
   * Opacity follows the enabled state, so a disabled field is also drawn non-opaque; the widget
   * must already have been built by getComponent.
   */
  public void setEnabled(boolean b) {
    component.setOpaque(b);
    component.setEnabled(b);
  }

    public FieldNode(Node parent, Map properties)
    {
        super(parent, properties);
        this.properties = properties;
        // getParsed may return a reference object rather than a literal, which resolveLinking
        // checks for.
        enabled = Node.getParsed(ENABLED_TAG, properties);
        visible   = Node.getParsed(VISIBLE_TAG, properties);
        //Check value of rows
        Object rows = Node.getParsed(ROWS_TAG, properties);
        // Accepts a Number or any object whose string form is an integer; a non-numeric string
        // makes Integer.parseInt throw NumberFormatException.
        if (rows != null)
            if (rows instanceof Number)
                this.rows = ((Number)rows).intValue();
            else
                this.rows = Integer.parseInt(rows.toString());

        //Determine type
        String typeS = (String)properties.get(TYPE_TAG);
        // "choice" and "radio" get their own constants but fall to the default branch in
        // getComponent; TYPE_AUTO is never produced by this parse.
        if (typeS != null)
            if (typeS.equals("text")) type = TYPE_TEXT;
			else if (typeS.equals("html")) type = TYPE_HTML;
            else if (typeS.equals("boolean")) type = TYPE_BOOLEAN;
            else if (typeS.equals("choice")) type = TYPE_CHOICE;
			else if (typeS.equals("radio")) type = TYPE_RADIO;
			else if (typeS.equals("icon")) type = TYPE_ICON;
            else if (typeS.equals("float")) type = TYPE_FLOAT;
            else if (typeS.equals("int")) type = TYPE_INT;
			else if (typeS.equals("date")) type = TYPE_DATE;
			else if (typeS.equals("datetime")) type = TYPE_TIME;
            else
                Logger.logToCurrent(9,
                                   "Unrecognized field type: " + typeS +
                                   " (using text instead)", null, this, FieldNode.class);


        //Determine alignment
        String alignS = (String)properties.get("align");
        // Any unrecognized alignment is logged and the LEFT default is kept.
        if (alignS != null)
            if (alignS.equals("left")) align = SwingConstants.LEFT;
            else if (alignS.equals("center")) align = SwingConstants.CENTER;
            else if (alignS.equals("right")) align = SwingConstants.RIGHT;
            else
                Logger.logToCurrent(9,
                                   "Unrecognized alignment type: [", alignS
                                   + "] (using [left] instead!)", this, FieldNode.class);

        // A named field whose value is null or a plain literal is wrapped so it can be bound; for
        // example, name "x" with value "5" becomes DummyReference("5"), while existing references
        // and Dummy values are left as they are.
        if (name != null
            && (value == null || !(value instanceof ReferenceSupport))
            && !(value instanceof redtop.ui.Dummy))
          value = new DummyReference(value);

    }

    public Component getComponent(boolean readonly)
    {
        // The incoming flag may be overridden by checkReadOnly before any widget is built.
        readonly = checkReadOnly(readonly);

        //No need to allocate again.
        if (component != null)
            return component;

        //If it has a value, build component
        if (value!= null)
        {
			// Dummy-backed values are always editable, whatever the readonly setting.
			if (value instanceof redtop.ui.Dummy) {
				readonly = false;
			}
            switch (type)
            {
                case TYPE_TEXT:
                case TYPE_INT:
                case TYPE_FLOAT:
				case TYPE_DATE:
				case TYPE_TIME:
                    //To rows or column?
                    if(rows > 1)
					{
                        //Multiple rows: Make scroll pane and entry area
                        BoundTextArea entry = new BoundTextArea(value,type,readonly);
                        // Multi-line text wraps inside the scroll pane, with no horizontal bar and
                        // a vertical bar that is always shown.
                        entry.setRows(rows);
                        component = new JScrollPane(entry);
                        ((JScrollPane)component).setHorizontalScrollBarPolicy(
                                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                        ((JScrollPane)component).setVerticalScrollBarPolicy(
                                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
					}
                    else
                    {
                        //Single row: Make text field
                        component = new BoundTextField(value, type,readonly, title);
                        ((JTextField)component).setHorizontalAlignment(align);
					}
                    break;
                case TYPE_BOOLEAN:
                    component = new BoundCheckBox(value,title);
                    break;

			case TYPE_ICON:
				component=new BoundIconLabel(value);
				break;

			// HTML fields ignore both the readonly flag and the alignment; rows only decides
			// whether the editor is put in a scroll pane.
			case TYPE_HTML:
                if(rows > 1)
				{
                //Multiple rows: Make scroll pane and entry area
                    BoundHtmlEditor entry = new BoundHtmlEditor(value);
                    component = new JScrollPane(entry);
				}
                else
                {
                    //Single row: Make text field
                    component = new BoundHtmlEditor(value);
				}
				break;

				default: // choice and radio have their own node: the value is shown as text
                    component = new BoundTextField(value, TYPE_TEXT, readonly, title);
                    break;
            }
            // The widget is only created when a value exists; otherwise component stays null.
            component.setOpaque(true);
        }
        else//No value? Nothing can be done;
            component = null;

        //if the value is a reference
        if (value!=null && value instanceof ReferenceSupport)
          new ReferenceWidgetHelper((ReferenceSupport)value, component);

        //if the title is a reference
        if (title!=null && title instanceof redtop.ui.ReferenceSupport)
          new ReferenceWidgetHelper((redtop.ui.ReferenceSupport)title,
                                    component);

        // A -1 width or height means unset; when only one is set, the other is given as
        // Integer.MAX_VALUE, so width 200 with height -1 gives a preferred size of (200,
        // MAX_VALUE).
        if (width != -1) {
          if (height != -1)
            component.setPreferredSize(new java.awt.Dimension(width, height));
          else
            component.setPreferredSize(new java.awt.Dimension(width, Integer.MAX_VALUE));
        }
        else
          if (height != -1) {
            component.setPreferredSize(new java.awt.Dimension(Integer.MAX_VALUE, height));
          }

        // Child ActionNodes are wired by event code: 1 adds an action listener to text fields or
        // buttons, 8 adds a document listener to text fields only, and 4 adds a focus listener to
        // any widget. The node must implement the matching listener interface, or the cast throws
        // ClassCastException.
        Iterator iter = children.iterator();
        while (iter.hasNext()) {
          Object o = iter.next();
          if (o instanceof ActionNode) {
            if (((ActionNode)o).hasEvent(1))
              if (component instanceof BoundTextField)
                ((BoundTextField)component).
                           addActionListener((java.awt.event.ActionListener)o);
              else
                if (component instanceof javax.swing.AbstractButton)
                ((javax.swing.AbstractButton)component).
                           addActionListener((java.awt.event.ActionListener)o);

            if (((ActionNode)o).hasEvent(8)
                && component instanceof BoundTextField) {
              ((BoundTextField)component).addDocumentListener(
                                    (javax.swing.event.DocumentListener)o);
            }

            if (((ActionNode)o).hasEvent(4)) {
              component.addFocusListener((java.awt.event.FocusListener)o);
            }
          }
        }

        // References are activated only after the widget exists, so the values they deliver reach
        // a built component.
        if (visible != null && visible instanceof ReferenceSupport) {
          ((ReferenceSupport)visible).setActive(true);
        }

        if (enabled != null && enabled instanceof ReferenceSupport) {
          ((ReferenceSupport)enabled).setActive(true);
        }

        return component;
    }

  /**
   * The text before the first colon picks the form: "ref:a.b" gives {"ref", [a, b]}, "format:..."
   * gives {"format", MessageFormat, args...}, and anything else gives {"string", value}. The value
   * property must be present, since indexOf on null throws.
   */
  public Object[] getValueStructure() {
    Object[] ret = null;
    String value = (String)properties.get("value");

    int i = value.indexOf(':');
    String leading = "";
    if (i > -1) {
      leading = value.substring(0, i);
    }

    if (!leading.equals("ref") && !leading.equals("format")) {
      ret = new Object[2];
      ret[0] = "string";
      ret[1] = value;
    }
    else {
      if (leading.equals("format")) {
        value = value.substring(i + 1);
        Vector v = new Vector();
        // split on commas; a backslash-escaped comma is kept as literal text
        i = value.indexOf(',', 0);
        int old = 0;
        // Splits on unescaped commas; an escaped comma loses its backslash and scanning resumes.
        // For example, x\,y,z first becomes x,y,z, and the loop then yields "x,y" and "z".
        while (i >= 0) {
          if (value.charAt(i - 1) != '\\') {
            v.addElement(value.substring(old, i));
            old = i + 1;
            i = value.indexOf(',', i + 1);
          }
          else {
            String tmp = value.substring(0, i - 1);
            value = tmp + value.substring(i);
            i = value.indexOf(',', i);
          }
        }
        v.addElement(value.substring(old));

        // The first piece is the MessageFormat pattern, and each later piece fills the next slot.
        // "format:{0} of {1},ref:a.b,total" gives {"format", MessageFormat("{0} of {1}"), [a, b],
        // "total"}. A malformed pattern makes the MessageFormat constructor throw
        // IllegalArgumentException.
        ret = new Object[v.size() + 1];
        ret[0] = "format";

        ret[1] = new java.text.MessageFormat((String)v.elementAt(0));
        for (i = 0; i < v.size() - 1; i++) {
          String str = (String)v.elementAt(i + 1);
          int in = str.indexOf(':');
          if (in > -1 && str.substring(0, in).equals("ref"))
            ret[i + 2] = handleRef(str.substring(in + 1));
          else//constant
            ret[i + 2] = str;
        }
      }
      else
        if (leading.equals("ref")) {
          value = value.substring(i + 1);
          ret = new Object[2];
          ret[0] = "ref";
          ret[1] = handleRef(value);
        }
    }
    return ret;
  }

  /**
   * Splits a dotted path into its segments; StringTokenizer skips empty tokens, so "a..b" gives
   * [a, b] and an empty string gives an empty vector.
   */
  public Vector handleRef(String v) {
    Vector ret = new Vector();
    StringTokenizer st = new StringTokenizer(v, ".");
    int n = st.countTokens();
    for (int i = 0; i < n; i++)
      ret.addElement(st.nextToken());
    return ret;
  }

  /**
   * Applies a delivered value to the field's enabled state; an ImmediateAccess is first unwrapped
   * to its value, and anything other than a Boolean is ignored.
   */
  public class EnablementListener implements ReferenceListener {
    FieldNode fn;

    public EnablementListener(FieldNode fn) { this.fn = fn; }

    public void deliverReferenceObject(ReferenceSupport ref, Object object,
                        boolean direction) {
      if (object instanceof ImmediateAccess) {
            ImmediateAccess ia = (ImmediateAccess)object;
        object = ia.getValueAsObject();
      }
      if (object instanceof Boolean) {
        if (((Boolean)object).booleanValue())
          fn.setEnabled(true);
        else
          fn.setEnabled(false);
      }
    }
  }

  /**
   * Shows or hides the field's widget for a Boolean value. When the field has a title and sits in
   * a SectionNode laid out by a ColumnPane, the matching title component is toggled as well.
   */
  public class VisibilityListener implements ReferenceListener {
    FieldNode fn;

    public VisibilityListener(FieldNode fn) { this.fn = fn; }

    public void deliverReferenceObject(ReferenceSupport ref, Object object,
                        boolean direction) {
      if (object instanceof ImmediateAccess) {
            ImmediateAccess ia = (ImmediateAccess)object;
        object = ia.getValueAsObject();
      }
      if (object instanceof Boolean) {
        if (((Boolean)object).booleanValue()) {
          // The title lookup in titleComponentMap is keyed by the widget instance itself, so the
          // entry must have been stored under that same component.
          fn.component.setVisible(true);
          if (fn.title != null) {
            Node parent = fn.parent;
            if (parent instanceof SectionNode) {
              Container outer = ((SectionNode)parent).outer;
              if (outer instanceof ColumnPane) {
                Component c = (Component)((ColumnPane)outer)
                                         .titleComponentMap.get(fn.component);
                if (c != null)
                  c.setVisible(true);
              }
            }
          }
        }
        else {
          fn.component.setVisible(false);
          if (fn.title != null) {
            Node parent = fn.parent;
            if (parent instanceof SectionNode) {
              Container outer = ((SectionNode)parent).outer;
              if (outer instanceof ColumnPane) {
                Component c = (Component)((ColumnPane)outer)
                                         .titleComponentMap.get(fn.component);
                if (c != null)
                  c.setVisible(false);
              }
            }
          }
        }
      }
    }
  }
}
