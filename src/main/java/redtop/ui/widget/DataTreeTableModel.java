/*
 * Turns a list or map of records, delivered through references, into a lazily loaded Swing tree
 * that also acts as the table model of a tree-table. deliverReferenceObject builds a header root
 * from a List or a single Map and installs it. Each LocalTreeNode wraps one map and reads its
 * children from childCol only when Swing first asks for them. Table calls go to an empty inner
 * model, except the row count, which comes from the tree, and getValueAt, which pushes the row's
 * map into the renderer wrapper. Selection runs both ways: valueChanged publishes the picked map,
 * and a map delivered on selectedRef is traced up its parent column to find, reveal and select its
 * row. init must run before deliveries arrive, and setTree must run before any row or delivery
 * call reaches the tree.
 */
package redtop.ui.widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.infobus.DataItem;
import javax.infobus.ImmediateAccess;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import redtop.ui.Reference;
import redtop.ui.ReferenceListener;
import redtop.ui.ReferenceSupport;
import redtop.ui.Result;
import redtop.ui.Wrapper;
import redtop.ui.widget.TreeNode.TreeRef;
import redtop.util.Util;

public class DataTreeTableModel extends DefaultTreeModel implements javax.swing.table.TableModel, ReferenceListener {

	/**
	 * Receives the map of the node picked in valueChanged.
	 */
	private ReferenceSupport namedRef;
	/**
	 * Row counts, paths, expansion and root handles all go through this; it stays null until
	 * setTree.
	 */
	private BoundTreeTable.LocalTreeCellRenderer tree;
	boolean updating = false;
	/**
	 * The last root built by deliverReferenceObject; handleSelectionChange starts its descent
	 * here.
	 */
	LocalTreeNode root = null;
	/**
	 * Compared by identity, so delivering the same list object again does not rebuild the tree.
	 */
	Object lastObj = null;
	int lastSelected = -1;
	/**
	 * Taken from the DOMAINSOURCE property of a selection delivery.
	 */
	private String detailDataSource = null;
	/**
	 * An empty model with zero rows and zero columns; it supplies column metadata and listener
	 * bookkeeping for the delegating table methods.
	 */
	private javax.swing.table.TableModel dtm = new javax.swing.table.AbstractTableModel() {
		public int getRowCount() {
			return 0;
		}

		public Object getValueAt(int row, int col) {
			return null;
		}

		public void setValueAt(java.lang.Object aValue, int rowIndex, int columnIndex) {
		}

		public int getColumnCount() {
			return 0;
		}
	};

	/**
	 * Key prefix; a record's parent map is read from parentCol + "/0".
	 */
	private String parentCol;
	/**
	 * Key whose ImmediateAccess value holds a record's list of child maps.
	 */
	private String childCol;
	private ReferenceSupport valRef;
	private ReferenceSupport selectedRef;
	private ListSelectionModel lsm;
	private boolean expand;

	private Object choiceIcon;

	Object newObj;

	private Wrapper renderer;
	private Wrapper selected;

	/**
	 * Filled lazily by the LocalTreeNode constructor on first use.
	 */
	static Class booleanClass;

	public DataTreeTableModel(ReferenceSupport valRef, Wrapper renderer,
			ReferenceSupport namedRef, String childCol, Object labelCol,
			ReferenceSupport selectedRef, Object isParentCol, String parent,
			boolean expand, Object choiceIcon) {
		// Starts with a placeholder leaf root until data is delivered.
		super(ntn);
		this.choiceIcon = choiceIcon;
		this.expand = expand;
		this.parentCol = parent;
		this.selectedRef = selectedRef;
		this.valRef = valRef;
		this.childCol = childCol;
		this.isParentTf = isParentCol;
		this.renderer = renderer;
		this.namedRef = namedRef;
		this.labelCol = labelCol;
	}

	/**
	 * Deliveries to deliverReferenceObject only begin once this has registered the model on each
	 * non-null reference.
	 */
	public void init() {
		if (valRef != null) {
			valRef.setReferenceListener(this);
		}
		if (selectedRef != null) {
			selectedRef.setReferenceListener(this);
		}
		if (namedRef != null) {
			namedRef.setReferenceListener(this);
		}
	}

	/**
	 * A LocalTreeNode is unwrapped to its map; the header root has a null map, so namedRef is left
	 * alone and selectedRef receives null.
	 */
	public synchronized void valueChanged(TreePath path) {
		Object obj = path.getLastPathComponent();
		if (obj instanceof LocalTreeNode) {
			obj = ((LocalTreeNode) obj).getMap();
		}
		if (obj != null) {
			if (namedRef instanceof Reference) {
				((Reference) namedRef).setValue(obj, true);
			}
		}
		Map map = null;
		if (obj instanceof Map) {
			map = (Map) obj;
		}
		if (selectedRef != null) {
			if (selectedRef != null) {
				if (selectedRef instanceof Reference) {
					((Reference) selectedRef)
							.setValue(map, true);
				}
			}
		}
	}

	public void setTree(BoundTreeTable.LocalTreeCellRenderer tree, ListSelectionModel lsm) {
		this.tree = tree;
		this.lsm = lsm;
	}

	public JTree getTree() {
		return tree;
	}

	public void addTableModelListener(javax.swing.event.TableModelListener l) {
		dtm.addTableModelListener(l);
	}

	public Class getColumnClass(int columnIndex) {
		return dtm.getColumnClass(columnIndex);
	}

	public int getColumnCount() {
		return dtm.getColumnCount();
	}

	public String getColumnName(int columnIndex) {
		return dtm.getColumnName(columnIndex);
	}

	public int getRowCount() {
		return tree.getRowCount();
	}

	/**
	 * Shifts by one: table row 1 maps to tree row 0, and row 0 or a row past the tree's last row
	 * gives null.
	 */
	public Map mapForPhysicalRow(int row) {
		row = row - 1;
		if (row < 0 || row >= tree.getRowCount()) {
			return null;
		}
		LocalTreeNode node = (LocalTreeNode) tree.getPathForRow(row)
				.getLastPathComponent();
		return node.getMap();
	}
	Object renderingObj;
	/**
	 * Always returns null; it hands the row's map to the renderer, skipping the call when the map
	 * is the same as last time, so consecutive cells of one row set it only once.
	 */
	public Object getValueAt(int row, int column) {
		
		Map map = mapForPhysicalRow(row);
		if (map!=renderingObj) {
		renderingObj = map;
		renderer.setObject(map);
		}
		return null;
	}

	/**
	 * Column 0 is always editable; other columns defer to the inner model.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			return true;
		}
		return dtm.isCellEditable(rowIndex, columnIndex);
	}

	public void removeTableModelListener(
			javax.swing.event.TableModelListener l) {
		dtm.removeTableModelListener(l);
	}

	/**
	 * Edits are discarded.
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	}

	static final NoTreeNode ntn = new NoTreeNode();

	/**
	 * An empty leaf that serves as the root before any data arrives.
	 */
	static class NoTreeNode implements TreeNode {

		public TreeNode getChildAt(int childIndex) {
			return null;
		}

		public int getChildCount() {
			return 0;
		}

		public int getIndex(TreeNode node) {
			return 0;
		}

		public TreeNode getParent() {
			return null;
		}

		public boolean getAllowsChildren() {
			return false;
		}

		public boolean isLeaf() {
			return true;
		}

		public Enumeration children() {
			return null;
		}
	}

	/**
	 * Deliveries on selectedRef only move the selection and never rebuild. Other references skip
	 * NO_DATA, unwrap ImmediateAccess, and turn a List into a header node with one child per map,
	 * or wrap a single Map as a one-element list.
	 */
	public void deliverReferenceObject(ReferenceSupport ref, Object refObj,
			boolean blocking) {
		if (ref == selectedRef) {
			if (refObj instanceof ImmediateAccess) {
				detailDataSource = (String) ((DataItem) refObj)
						.getProperty("DOMAINSOURCE");
			}
			handleSelectionChange(refObj);
			return;
		}
		if (refObj == Result.NO_DATA) {
			return;
		}
		LocalTreeNode node = null;
		if (refObj instanceof ImmediateAccess) {
			refObj = ((ImmediateAccess) refObj).getValueAsObject();
		}
		if (refObj instanceof List) {
			List list = (List) refObj;
			node = new LocalTreeNode(list.iterator(), null);
		} else if (refObj instanceof Map) {
			List list = Collections.singletonList(refObj);
			node = new LocalTreeNode(list.iterator(), null);
		}
		// A rebuild happens only for a non-null value that differs by identity from the last one;
		// a value that is neither a List nor a Map leaves node null, and that null becomes the
		// root.
		if ((refObj != null) && (refObj != lastObj)) {
			setRoot(node);
			root = node;
			lastObj = refObj;
			TreePath path = new TreePath(new Object[] { node });
			System.err.println(" fire tree expanded here to force refresh...");
			if (expand) {
				tree.expandAllNodes();
			}
			// Fires an expansion event on the new root's path.
			tree.fireTreeExpanded(path);
			// A choiceIcon of "NO_ICON" hides the root handles.
			if ((choiceIcon instanceof String)
					&& choiceIcon.equals("NO_ICON")) {
				tree.setShowsRootHandles(false);
			}
		}
		System.err.println(" got refobj " + refObj);
	}

	/**
	 * Either a TreeRef navigated from each node's map, or a key whose ImmediateAccess value gives
	 * the node's label.
	 */
	private Object labelCol = null;
	/**
	 * Same two forms as labelCol; the result is cast to Boolean to decide whether a node may have
	 * children.
	 */
	private Object isParentTf = null;

	/**
	 * Only acts when parentCol is set and the selection is an ImmediateAccess wrapping a Map.
	 * Starting from selected C with parent B, whose parent is A, pathElements becomes [C, B, A],
	 * followed by the null whose lookup throws. The search then runs A under root, B under A, C
	 * under B, and the row found is revealed, scrolled to and selected.
	 */
	public void handleSelectionChange(Object selection) {
		Object immediateObj = null;
		LocalTreeNode startNode = root;
		Vector pathElements = new Vector();
		if (selection instanceof ImmediateAccess) {
			immediateObj = ((ImmediateAccess) selection).getValueAsObject();
		}
		if (immediateObj instanceof Map) {
			Map selectedMap = (Map) immediateObj;

			pathElements.add(selectedMap);
			Map map2 = null;
			if (parentCol != null) {
				try {
					// collect the ancestors until the parent chain ends with an exception
					Map map = selectedMap;
					map2 = (Map) map.get(parentCol + "/0");
					while (true) {
						pathElements.add(map2);
						map2 = (Map) map2.get(parentCol + "/0");
					}
				} catch (Exception e) {
					// Drops the null appended by the last step of the chain.
					pathElements.removeElement(null);
					if (startNode == null) {
						return;
					}
					// Matching is by identity at each level; a level with no match stops the
					// descent and selects nothing.
					for (int i = pathElements.size() - 1; i > -1; i--) {
						Map map3 = (Map) pathElements.elementAt(i);
						// findChildNodeFromMap searches the children of the node passed in, so
						// calling it on root does not matter.
						startNode = root.findChildNodeFromMap(startNode, map3);
						if (startNode == null) {
							break;
						}
					}
					if (startNode != null) {
						TreeNode[] curPath = getPathToRoot(startNode);
						TreePath path = new TreePath(curPath);
						if (!tree.isVisible(path)) {
							tree.makeVisible(path);
						}
						tree.scrollPathToVisible(path);
						int rowForPath = tree.getRowForPath(path);
						// Selects that single row in the table's selection model.
						lsm.setSelectionInterval(rowForPath, rowForPath);
					}
				}
			}
		}
	}

	/**
	 * Its isParentTf shadows the outer field: the outer one holds the column spec, and this one
	 * holds the boolean decided for one record.
	 */
	class LocalTreeNode implements TreeNode {

		Map map = null;
		private String title;
		private LocalTreeNode mom = null;
		final List children = new ArrayList();
		private boolean isParentTf = false;
		private boolean loaded = false;

		/**
		 * The header form has a null map, always allows children, and loads its records at once
		 * instead of lazily.
		 */
		public LocalTreeNode(Iterator iter, LocalTreeNode mom) {
			this((Map) null, mom);
			title = "header";
			isParentTf = true;
			loadFromIterator(iter);
		}

		/**
		 * Without an outer isParentTf spec, every record stays a leaf. With one, the value is read
		 * through the TreeRef or the map key, unwrapped from ImmediateAccess and cast to Boolean.
		 */
		public LocalTreeNode(Map map, LocalTreeNode mom) {
			this.map = map;
			this.title = "node";
			this.mom = mom;
			if (map instanceof Map) {

				if (DataTreeTableModel.this.isParentTf != null) {

					Object isParentObject = null;
					if (DataTreeTableModel.this.isParentTf instanceof TreeRef) {
						((TreeRef) DataTreeTableModel.this.isParentTf)
								.setObject(map);
						isParentObject = ((TreeRef) DataTreeTableModel.this.isParentTf)
								.traverseOffMapToColumn();
					} else {

						isParentObject = map
								.get(DataTreeTableModel.this.isParentTf);
					}
					if (isParentObject instanceof ImmediateAccess) {
						isParentObject = ((ImmediateAccess) isParentObject)
								.getValueAsObject();
					}

					this.isParentTf = ((Boolean) Util.castObject(
							isParentObject, null, booleanClass != null ? booleanClass
									: (booleanClass = classForName("java.lang.Boolean"))))
							.booleanValue();
				}
			}
		}

		/**
		 * Looks only at the direct children of parent, matching by identity, and does not use this
		 * node.
		 */
		public LocalTreeNode findChildNodeFromMap(LocalTreeNode parent, Map res) {
			Enumeration enu = parent.children();
			Object curNode = null;
			while (enu.hasMoreElements()) {
				curNode = enu.nextElement();
				if (curNode != null) {
					if (curNode instanceof LocalTreeNode) {
						LocalTreeNode node = (LocalTreeNode) curNode;
						if (node.map == res) {
							return node;
						}
					}
				}
			}
			return null;
		}

		/**
		 * Marks the node loaded first, so leaves and records without a child list are not retried
		 * on later calls.
		 */
		private void load() {
			loaded = true;
			if (!isParentTf) {
				return;
			}
			List list = null;
			if (this.map != null) {
				Object obj = this.map.get(childCol);
				if (obj instanceof ImmediateAccess) {
					list = (List) ((ImmediateAccess) obj).getValueAsObject();
				}
			}
			if (list == null) {
				return;
			}
			Iterator iter = list.iterator();
			loadFromIterator(iter);
		}

		/**
		 * Depth-first search by identity, starting with this node itself.
		 */
		public LocalTreeNode findNodeFromMap(Map res) {
			if (this.map == res) {
				return this;
			}
			if (!this.isLeaf()) {
				return handleChildren(this, res);
			}
			return null;
		}

		/**
		 * Checks each child, then recurses into children that are not leaves; the first match in
		 * pre-order wins.
		 */
		public LocalTreeNode handleChildren(LocalTreeNode mom, Map res) {
			Enumeration enu = mom.children();
			Object curNode = null;
			while (enu.hasMoreElements()) {
				curNode = enu.nextElement();
				if (curNode != null) {
					if (curNode instanceof LocalTreeNode) {
						LocalTreeNode node = (LocalTreeNode) curNode;
						if (node.map == res) {
							return node;
						}
					}
					if (!((LocalTreeNode) curNode).isLeaf()) {
						LocalTreeNode handleChildren = this.handleChildren(
								(LocalTreeNode) curNode, res);
						if (handleChildren != null) {
							return (handleChildren);
						}
					}
				}
			}
			return null;
		}

		/**
		 * Each element must be a Map; children are appended after any existing ones.
		 */
		private void loadFromIterator(Iterator iter) {
			while (iter.hasNext()) {
				Map map = (Map) iter.next();
				LocalTreeNode child = new LocalTreeNode(map, this);
				children.add(child);
			}
			loaded = true;
		}

		/**
		 * Returns the outer root whatever index is passed.
		 */
		public TreeNode findSelectedIndex(int parameter) {
			return root;
		}

		public String nodeTitle() {
			return title;
		}

		/**
		 * This and the other child accessors load children on first use, so a subtree is read only
		 * when Swing reaches it.
		 */
		public TreeNode getChildAt(int childIndex) {
			if (!loaded) {
				load();
			}
			return (LocalTreeNode) children.get(childIndex);
		}

		public int getChildCount() {
			if (!loaded) {
				load();
			}
			return children.size();
		}

		/**
		 * Returns -1 when node is not a child.
		 */
		public int getIndex(TreeNode node) {
			if (!loaded) {
				load();
			}
			int i = 0;
			Iterator iter = children.iterator();
			while (iter.hasNext()) {
				TreeNode child = (TreeNode) iter.next();
				if (child.equals(node))
					return i;
				i++;
			}
			return -1;
		}

		public TreeNode getParent() {
			return mom;
		}

		public boolean getAllowsChildren() {
			return isParentTf;
		}

		public boolean isLeaf() {
			return !isParentTf;
		}

		public Map getMap() {
			return map;
		}

		public Enumeration children() {
			if (!loaded) {
				load();
			}
			final Iterator iterator = children.iterator();
			return new Enumeration() {
				public boolean hasMoreElements() {
					return iterator.hasNext();
				}

				public Object nextElement() {
					return iterator.next();
				}
			};
		}

		/**
		 * Label shown in the tree. Any failure gives "Bad field", for example a key label on the
		 * header node, whose map is null.
		 */
		public String toString() {
			try {
				String titleC = "ROOT_NODE";
				Object obj = null;
				if (labelCol instanceof TreeRef) {
					((TreeRef) labelCol).setObject(map);
					obj = ((TreeRef) labelCol).traverseOffMapToColumn();
				} else {
					obj = ((ImmediateAccess) map.get(labelCol))
							.getValueAsObject();
				}
				return obj.toString();
			} catch (Exception e) {
				return "Bad field";
			}
		}
	}

	/**
	 * Turns the checked lookup failure into an Error.
	 */
	static Class classForName(String c) {
		try {
			return Class.forName(c);
		} catch (ClassNotFoundException cnf) {
			throw new NoClassDefFoundError(cnf.getMessage());
		}
	}
}
