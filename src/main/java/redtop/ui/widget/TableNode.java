/*
 * TableNode turns a table node and its column and tool children into a sortable Swing table inside
 * a scroll pane, with an optional toolbar. The constructor parses the node's properties, and
 * resolveNaming and resolveLinking register wrappers and resolve references. getComponent then
 * builds the DataTableModel, TableSorter and JTable on its first call and caches the result. Rows
 * reach the model through deliverReferenceObject. The comps map, keyed by column node and then by
 * view row, is shared by TNCellRenderer and TNCellEditor, so each cell keeps one bound widget. The
 * nested reference classes bind those widgets to a column path inside each row's RowMap.
 */
package redtop.ui.widget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import redtop.dom.RowList;
import redtop.dom.RowMap;
import redtop.ui.Reference;
import redtop.ui.ReferenceHelper;
import redtop.ui.ReferenceListener;
import redtop.ui.ReferenceSupport;
import redtop.ui.ReferenceWidgetHelper;
import redtop.ui.Result;
import redtop.ui.Wrapper;
import redtop.util.log.Logger;

public class TableNode extends Node implements ReferenceListener {
	/**
	 * Stays null until getComponent first runs createInnerComponent.
	 */
	public TableSorter sorter = null;
	protected Object value;
	protected Object title;
	protected String name = null;
	/**
	 * -1 means the property was not given; the value is passed unchanged to table.setAutoSelect.
	 */
	protected int autoselect = -1;
	/**
	 * -1 leaves Swing's default row height, because getComponent applies only values above zero.
	 */
	protected int rowHeight = -1;
	protected Wrapper selected;
	protected Wrapper rendering;
	protected Wrapper list;
	/**
	 * selectedRef is set only when the "selected" property parses to a ReferenceSupport, and
	 * namedRef only when the Reference built from the name is one.
	 */
	protected ReferenceSupport selectedRef = null, namedRef = null;
	protected String selectedCol = null;
	protected Object defaultValue = null, named = null;
	protected boolean scrollable = true;

	private DataTableModel.MyTable table = null;
	private DataTableModel dtm = null;
	private JComponent tableContainer = null;

	/**
	 * Maps each ColumnNode to a HashMap from Integer view row to the cell widget; the renderer and
	 * the editor both read and fill it lazily.
	 */
	public HashMap comps = new HashMap();

	public TableNode(Node parent, Map properties) {
		super(parent, properties);

		this.value = getParsed("value", properties);
		this.title = getParsed("title", properties);

		Object selectedParam = getParsed("selected", properties);

		name = (String) properties.get("name");

		// Only the exact string "false" turns scrolling off; any other value, or none, keeps the
		// default true.
		String scroll = (String) properties.get("scrollable");
		if (scroll != null && scroll.equals("false")) {
			scrollable = false;
		}

		list = new Wrapper("list");

		if (name != null) {
			named = new Reference(name);
			selected = new Wrapper(name);
		}

		defaultValue = getParsed("defaultvalue", properties);

		if (selectedParam instanceof ReferenceSupport) {
			selectedRef = (ReferenceSupport) selectedParam;
		}

		if (named instanceof ReferenceSupport) {
			namedRef = (ReferenceSupport) named;
		}

		selectedCol = (String) properties.get("selectedcol");

		rendering = new Wrapper("local renderer", false);

		Object rowHeightParam = getParsed("rowheight", properties);
		Object autoselectParam = getParsed("autoselect", properties);

		// A numeric property is used as is; any other value goes through Integer.parseInt, so "3"
		// gives 3 and "abc" throws NumberFormatException out of the constructor.
		if (autoselectParam != null) {
			if (autoselectParam instanceof Number) {
				autoselect = ((Number) autoselectParam).intValue();
			} else {
				autoselect = Integer.parseInt(autoselectParam.toString());
			}
		}

		if (rowHeightParam != null) {
			if (rowHeightParam instanceof Number) {
				rowHeight = ((Number) rowHeightParam).intValue();
			} else {
				rowHeight = Integer.parseInt(rowHeightParam.toString());
			}
		}
	}

	/**
	 * If the name already resolves to a wrapper, this node adopts it so both sides share one
	 * wrapper; otherwise it registers its own selected wrapper under the name. Names equal to
	 * "default", "list" or "selected" resolve to this node's own wrappers first.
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

	/**
	 * References are resolved against this node, so getWrapper below sees the table's local
	 * wrappers before the parent's.
	 */
	public void resolveLinking() {
		if (title instanceof ReferenceSupport) {
			((ReferenceSupport) title).resolve(this);
		}
		if (value instanceof ReferenceSupport) {
			((ReferenceSupport) value).resolve(this);
		}

		if (namedRef instanceof ReferenceSupport) {
			namedRef.resolve(this);
		}

		if (selectedRef != null) {
			selectedRef.resolve(this);
		}

		super.resolveLinking();
	}

	/**
	 * The three reserved names match case-insensitively; every other name is looked up through the
	 * parent chain, and a root node returns null.
	 */
	public Wrapper getWrapper(String name) {
		if ("default".equalsIgnoreCase(name)) {
			return rendering;
		} else if ("list".equalsIgnoreCase(name)) {
			return list;
		} else if ("selected".equalsIgnoreCase(name)) {
			return selected;
		} else if (parent != null) {
			return parent.getWrapper(name);
		}
		return null;
	}

	/**
	 * The sorter wraps the model and then becomes the table's model, so the view reads rows
	 * through the sorter. The model gets the sorter's index array and the table's selection model
	 * after the table exists.
	 */
	private DataTableModel.MyTable createInnerComponent(boolean readOnly) {
		dtm = new DataTableModel(defaultValue, value, rendering, namedRef,
				list, selectedRef, selectedCol, title);

		sorter = new TableSorter(dtm);
		table = dtm.createMyTable();

		sorter.addMouseListenerToHeaderInTable(table);

		dtm.setIndex(sorter.indexes);

		table.setModel(sorter);

		table.setAutoSelect(autoselect);

		dtm.setSelectionModel(table.getSelectionModel());

		return table;
	}

	/** get the Swing component for this node.
	 * 
	 * @param readOnly true if no editing allowed
	 * @return Swing component
	 */
	public Component getComponent(boolean readOnly) {
		boolean doTool = false;

		JComponent tool = null;

		JComponent container = null;

		readOnly = checkReadOnly(readOnly);

		// Built once: later calls return the cached container, whatever readOnly is passed.
		if (table != null)
			return tableContainer;

		table = createInnerComponent(readOnly);

		table.setBackground(new Color(230, 235, 200));

		if (rowHeight > 0) {
			table.setRowHeight(rowHeight);
		}

		// A width or height of -1 counts as unset and falls back to 200 by 150, so width 300 with
		// no height gives 300 by 150; a non-scrollable table gets 400 by 400.
		if (scrollable) {
			if (width != -1) {
				if (height != -1) {
					table.setPreferredScrollableViewportSize(new Dimension(
							width, height));
				} else {
					table.setPreferredScrollableViewportSize(new Dimension(
							width, 150));
				}
			} else if (height != -1) {
				table.setPreferredScrollableViewportSize(new Dimension(200,
						height));
			} else {
				table.setPreferredScrollableViewportSize(new Dimension(200, 150));
			}
		} else {
			table.setPreferredScrollableViewportSize(new Dimension(400, 400));
		}

		table.setShowVerticalLines(false);
		table.setIntercellSpacing(new Dimension(0, 1));

		JScrollPane scroller;

		if (scrollable) {
			container = scroller = new JScrollPane(table);
			dtm.setViewport(scroller);
		} else {
			// A non-scrollable table still sits in a JScrollPane, but both scrollbars are hidden.
			container = scroller = new JScrollPane(table,
					ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			dtm.setViewport(scroller);
		}

		if (value != null && value instanceof ReferenceSupport)
			new ReferenceWidgetHelper((ReferenceSupport) value, container);
		if (title != null && title instanceof ReferenceSupport)
			new ReferenceWidgetHelper((ReferenceSupport) title, container);
		if (selectedRef != null)
			new ReferenceWidgetHelper(selectedRef, container);
		if (namedRef != null)
			new ReferenceWidgetHelper(namedRef, container);

		// Only ColumnNode children advance the index, so children Column, Tool, Column get model
		// indexes 0 and 1.
		int index = 0;
		for (Object q : children) {
			if (q instanceof ColumnNode) {
				ColumnNode cn = (ColumnNode) q;

				ColumnNode.ColumnNodeTableColumn cntc = (ColumnNode.ColumnNodeTableColumn) cn
						.getComponent();

				cntc.setModelIndex(index++);

				int w = cn.getWidth();
				if (w > 0)
					cntc.setPreferredWidth(w);

				table.addColumn(cntc);

				// This per-column cache is empty at first; the renderer and editor fill it row by
				// row.
				HashMap m = new HashMap();
				comps.put(cn, m);

				cntc.setCellRenderer(new TNCellRenderer(cn, readOnly, this));

				// An editor is installed only on writable tables whose column's first child is a
				// ChoiceNode; elementAt(0) throws if the column has no children.
				if (!readOnly) {
					Object node = cn.children.elementAt(0);
					if (node instanceof ChoiceNode) {
						cntc.setCellEditor(new TNCellEditor(comps, cn, this));
					}
				}

				cntc.setHeaderValue(cn.getTitle());
			} else if (q instanceof ToolNode) {
				// The first ToolNode creates the toolbar, and the container is swapped from the
				// bare scroller to a StripLayout panel that holds the scroller and then the
				// toolbar.
				if (!doTool) {
					tool = new JToolBar(JToolBar.HORIZONTAL);
				}

				if (container == scroller) {
					container = new JPanel(new StripLayout(false));
					((JPanel) container).add(scroller);
				}

				tool.add(((ToolNode) q).getComponent(readOnly));

				container.add(tool);

				doTool = true;
			} else {
				// Other children are only logged at level 9; the class object is looked up once
				// and kept in tableNodeClass.
				Logger.logToCurrent(9,
						"Non- column or tool in table", this, null,
						tableNodeClass == null
								? (tableNodeClass = classForName("redtop.ui.widget.TableNode"))
								: tableNodeClass);
			}
		}

		// Kept so that later getComponent calls return this same container.
		tableContainer = container;
		return container;
	}

	public Object getTitle() {
		return title;
	}

	public void deliverReferenceObject(ReferenceSupport r, Object o,
			boolean complete) {
		// NO_DATA is ignored, and only RowList values are passed to the model; anything else is
		// dropped.
		if (o == Result.NO_DATA) {
			return;
		}

		if (o instanceof RowList) {
			dtm.deliverReferenceObject(r, o, complete);
		}
	}

	/**
	 * The listener, cancel and stop methods do nothing, and getCellEditorValue returns null; the
	 * widget writes its value into the row itself through its CellValueReference.
	 */
	public class TNCellEditor implements TableCellEditor {
		private Component widget = null;
		private JComponent jwidget = null;
		private ColumnNode cnode = null;
		private boolean readOnly = false;
		private HashMap comps = null;
		private TableNode tnode = null;

		TNCellEditor(HashMap comps, ColumnNode n, TableNode tnode) {
			super();
			this.comps = comps;
			cnode = n;
			this.tnode = tnode;
		}

		// TableCellEditor interface implementation

		public void addCellEditorListener(CellEditorListener cel) {
		}

		public void removeCellEditorListener(CellEditorListener cel) {
		}

		public void cancelCellEditing() {
		}

		public Object getCellEditorValue() {
			return null;
		}

		public boolean isCellEditable(EventObject evt) {
			return true;
		}

		public boolean shouldSelectCell(EventObject evt) {
			return true;
		}

		public boolean stopCellEditing() {
			return true;
		}

		/**
		 * Looks in the same comps cache as the renderer, so an already rendered cell reuses the
		 * renderer's widget instead of building a new one.
		 */
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			widget = null;

			table.setEditingRow(row);

			HashMap m = (HashMap) tnode.comps.get(cnode);
			widget = (Component) m.get(new Integer(row));

			if (widget == null) {
				Object firstChild = cnode.children.elementAt(0);
				if (firstChild instanceof ChoiceNode) {
					ChoiceNode cn = (ChoiceNode) firstChild;
					String v = cn.cChoicesValue;
					String d = cn.cChoicesLabel;
					String val = (String) cn.properties.get("value");
					// The value property is split at its first colon, so "ref:customer.name" gives
					// kind "ref" and the path ["customer","name"]; a value without a colon makes
					// substring throw.
					int i = val.indexOf(':');
					String kind = val.substring(0, i);
					String val2 = val.substring(i + 1);
					if (kind.equals("ref")) {
						StringTokenizer st = new StringTokenizer(val2, ".");
						String[] props = new String[st.countTokens()];
						for (int x = 0; x < props.length; x++) {
							props[x] = st.nextToken();
						}

						ReferenceSupport choicesRef = null;

						CellValueReference mr = new CellValueReference(this);

						// Choices come either from a path resolved off this row or from the
						// ChoiceNode's shared choices reference.
						if (cn.choicesRef != null) {
							String[] s = cn.choicesRef;
							choicesRef = new ChoicesPathReference();

							((ChoicesPathReference) choicesRef).setObject(value, s);
						} else {
							choicesRef = (ReferenceSupport) cn.choices;
						}

						mr.setObject(value, props);
						widget = new BoundComboBox(null, null, null, mr, choicesRef,
								null, v, d, null, null, null, null);
						// Delivery happens after the combo box exists, so the new widget receives
						// the row's current value and choice list.
						mr.deliverObject();

						if (choicesRef instanceof ChoicesPathReference) {
							((ChoicesPathReference) choicesRef).deliverObject();
						}
					}
				} else {
					widget = cnode.getComponent(true);
				}
				// A ChoiceNode whose value kind is not "ref" leaves widget null; that null is
				// cached, and the method returns null.
				m.put(new Integer(row), widget);
			}
			if (widget == null)
				return null;

			// Opaque only when selected, so an unselected cell shows the table's background
			// through the widget.
			if (widget instanceof JComponent) {
				((JComponent) widget).setOpaque(isSelected);
				((JComponent) widget).setBorder(new EmptyBorder(0, 0, 0, 0));
			}

			if (widget instanceof BoundComboBox) {
			}

			if (isSelected && readOnly) {
				widget.setBackground(Color.gray);
				widget.setForeground(Color.black);
			} else if (value instanceof RowMap) {
				if (((RowMap) value).isDeleted()) {
					widget.setBackground(Color.gray);
				} else {
					widget.setBackground(table.getBackground());
					widget.setForeground(table.getForeground());
				}
			} else {
				widget.setBackground(table.getBackground());
				widget.setForeground(table.getForeground());
			}

			return widget;
		}
	}

	/**
	 * Builds one bound widget per column and view row on first paint and caches it. On later
	 * paints it rebinds the widget's references to the row value currently shown, since sorting or
	 * new data can put a different RowMap at the same view row.
	 */
	public class TNCellRenderer implements TableCellRenderer {
		private Component widget = null;

		private boolean readOnly = true;
		private ColumnNode cnode = null;
		private HashMap comps = null;
		private TableNode tnode = null;

		TNCellRenderer(ColumnNode n, boolean readOnly, TableNode tnode) {
			super();
			this.readOnly = readOnly;
			cnode = n;
			this.tnode = tnode;
		}

		/**
		 * Called from CellValueReference.setValue once a value has been written into the row map,
		 * so the table ends editing.
		 */
		public void fireEditingStopped() {
			ChangeEvent e = new ChangeEvent(this);
			tnode.table.editingStopped(e);
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			widget = null;

			HashMap m = (HashMap) tnode.comps.get(cnode);
			widget = (Component) m.get(new Integer(row));

			Object firstChild = cnode.children.elementAt(0);

			if (widget == null) {
				if (firstChild instanceof ChoiceNode) {
					ChoiceNode cn = (ChoiceNode) firstChild;
					String v = cn.cChoicesValue;
					String d = cn.cChoicesLabel;
					// For a ChoiceNode the value structure is cast directly to the String[]
					// property path.
					Object[] objs = cn.getValueStructure();
					CellValueReference mr = new CellValueReference(this);

					ReferenceSupport choicesRef = null;

					if (cn.choicesRef != null) {
						String[] s = cn.choicesRef;
						choicesRef = new ChoicesPathReference();

						((ChoicesPathReference) choicesRef).setObject(value, s);
					} else {
						choicesRef = (ReferenceSupport) cn.choices;
					}

					mr.setObject(value, (String[]) objs);

					widget = new BoundComboBox(null, null, null, mr, choicesRef, null,
							v, d, null, null, null, null);
					mr.deliverObject();
					if (choicesRef instanceof ChoicesPathReference) {
						((ChoicesPathReference) choicesRef).deliverObject();
					}
				} else if (firstChild instanceof FieldNode) {
					FieldNode cn = (FieldNode) firstChild;
					ReferenceHelper valueRef = null;
					Object vobj[] = cn.getValueStructure();
					// Element 0 names the kind: "ref" carries a Vector of path parts in element 1,
					// while "format" and "string" use a ComputedValueReference; any other kind
					// leaves valueRef null.
					if (vobj[0].equals("ref")) {
						valueRef = new CellValueReference(this);
						String[] props = null;
						Vector v = (Vector) vobj[1];
						Object[] o = v.toArray();
						props = new String[o.length];
						for (int x = 0; x < props.length; x++) {
							props[x] = (String) o[x];
						}
						((CellValueReference) valueRef).setObject(value, props);
					} else if (vobj[0].equals("format")
							|| vobj[0].equals("string")) {
						valueRef = new ComputedValueReference();
						((ComputedValueReference) valueRef).setObject(value, cnode);
					}
					widget = new BoundTextField(valueRef, cn.type, true, null);
					if (valueRef instanceof CellValueReference) {
						((CellValueReference) valueRef).deliverObject();
					} else if (valueRef instanceof ComputedValueReference) {
						((ComputedValueReference) valueRef).setObject(value, cnode);
						((ComputedValueReference) valueRef).deliverObject();
					}
				}
				m.put(new Integer(row), widget);
			} else {
				// Reuse path: the cached widget's own references are pointed at this call's value
				// and delivered again, which refreshes the display without rebuilding it.
				if (firstChild instanceof ChoiceNode) {
					ChoiceNode cn = (ChoiceNode) firstChild;
					// The casts rely on the cache for this column holding only widgets built by
					// the matching branch above.
					ReferenceSupport valueRef = ((BoundComboBox) widget).valRef;
					ReferenceSupport choicesRef = ((BoundComboBox) widget).choicesRef;
					Object[] objs = cn.getValueStructure();
					if (cn.choicesRef != null && choicesRef instanceof ChoicesPathReference) {
						String[] s = cn.choicesRef;
						((ChoicesPathReference) choicesRef).setObject(value, s);
					}

					if (choicesRef instanceof ChoicesPathReference) {
						((ChoicesPathReference) choicesRef).deliverObject();
					}

					if (valueRef instanceof CellValueReference) {
						((CellValueReference) valueRef).setObject(value, (String[]) objs);
						((CellValueReference) valueRef).deliverObject();
					}
				} else if (firstChild instanceof FieldNode) {
					BoundTextField field = (BoundTextField) widget;
					ReferenceSupport valueRef = field.ref;
					// The path is rebound only for the "ref" kind, but deliverObject runs for
					// every CellValueReference.
					if (valueRef instanceof CellValueReference) {
						FieldNode f2 = (FieldNode) firstChild;
						Object vobj[] = f2.getValueStructure();
						String[] props = null;
						if (vobj[0].equals("ref")) {
							Vector v = (Vector) vobj[1];
							Object[] o = v.toArray();
							props = new String[o.length];
							for (int x = 0; x < props.length; x++) {
								props[x] = (String) o[x];
							}
							((CellValueReference) valueRef).setObject(value, props);
						}
						((CellValueReference) valueRef).deliverObject();
					} else if (valueRef instanceof ComputedValueReference) {
						((ComputedValueReference) valueRef).setObject(value, cnode);
						((ComputedValueReference) valueRef).deliverObject();
					}
				}
			}

			if (widget instanceof JComponent) {
				((JComponent) widget).setOpaque(isSelected);
				((JComponent) widget).setBorder(new EmptyBorder(0, 0, 0, 0));
			}

			if (widget instanceof BoundComboBox) {
			}

			if (isSelected && readOnly) {
				widget.setBackground(Color.gray);
				widget.setForeground(Color.black);
			} else if (value instanceof RowMap) {
				if (((RowMap) value).isDeleted()) {
					widget.setBackground(Color.gray);
				} else {
					widget.setBackground(table.getBackground());
					widget.setForeground(table.getForeground());
				}
			} else {
				widget.setBackground(table.getBackground());
				widget.setForeground(table.getForeground());
			}

			return widget;
		}
	}

	/**
	 * Read-only reference whose delivered value is computed by the column from the whole RowMap; a
	 * value that is not a RowMap leaves the previous result in place.
	 */
	class ComputedValueReference extends ReferenceHelper {
		private ColumnNode.ColumnNodeTableColumn cntc = null;

		public ComputedValueReference() {
		}

		public void setObject(Object obj, ColumnNode cn) {
			if (obj instanceof RowMap) {
				cntc = cn.cntc;
				objToDeliver = cntc.getValueOfColumn((RowMap)obj);
			}

		}

		/**
		 * Writes from the text field are dropped.
		 */
		public void setValue(Object val, boolean complete) {
			// read only
		}
	}

	/**
	 * Resolves the choice list by following a property path off the current RowMap; it ignores
	 * writes.
	 */
	class ChoicesPathReference extends ReferenceHelper {
		public ChoicesPathReference() {
		}

		public void setObject(Object obj, String[] props) {
			properties = props;
			if (obj instanceof RowMap) {
				objToStore = (RowMap) obj;
				objToDeliver = traverseOffMapToColumn();
			}
		}

		public void setValue(Object val, boolean complete) {
			// read only
		}
	}

	/**
	 * Two-way cell reference: objToDeliver is the value at the end of the path, and objToSet is
	 * the map reached by traversing the path, into which edits are written.
	 */
	class CellValueReference extends ReferenceHelper {
		public TNCellRenderer tncr = null;

		public Map objToSet = null;

		public CellValueReference(Object o) {
			if (o instanceof TNCellRenderer)
				tncr = (TNCellRenderer) o;
		}

		public void setObject(Object obj, String[] props) {
			properties = props;
			if (obj instanceof RowMap) {
				objToStore = (RowMap) obj;
				objToSet = (RowMap) traverseOffMapToMap();
				objToDeliver = traverseOffMapToColumn();
			}
		}

		public void setValue(Object val, boolean complete) {
			if (objToSet != null) {
				// The last path element is the key, so with path ["customer","name"] the edit is
				// stored under "name"; an empty path would index -1 and throw.
				objToSet.put(properties[properties.length - 1], val);
			}
			// only set when created by a renderer; editor-created references have none
			if (tncr != null) {
				tncr.fireEditingStopped();
			}
		}
	}

	/**
	 * Lazily filled cache for the class passed to the logger in getComponent.
	 */
	static Class tableNodeClass;

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so callers need no try
	 * block.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
