/*
 * Builds a tree of widget description nodes from string property maps, where each node reads its
 * name, value, size and editable flag when it is created. The constructor adds each node to its
 * parent's children, so the tree exists as soon as the nodes are built. resolveNaming and
 * resolveLinking then walk the tree depth first, and wrapper lookups travel up through the parents
 * to the root.
 */
package redtop.ui.widget;

import java.awt.Component;
import java.util.Map;
import java.util.Vector;

import redtop.ui.ParameterParser;
import redtop.ui.Wrapper;

public class Node {

	protected Node parent;
	protected Vector children = new Vector();

	protected final int ED_INHERIT = 0;
	protected final int ED_READONLY = 1;
	protected final int ED_READWRITE = 2;

	protected final String NAME_TAG = "name";
	protected final String VALUE_TAG = "value";
	protected final String WIDTH_TAG = "width";
	protected final String HEIGHT_TAG = "height";
	protected final String EDITABLE_TAG = "editable";

	protected String name = null;
	protected Object value = null;
	protected int width = -1;
	protected int height = -1;
	protected int editable = ED_INHERIT;

	public Node() {
		this(null,null);
	}

	/**
	 * The node is added to its parent before the properties are read, so it is linked into the
	 * tree even when properties is null.
	 */
	public Node(Node parent, Map properties) {
		this.parent = parent;
		if (parent!=null) {
			parent.children.add(this);
		}

		if (properties==null) return;

		name = (String)properties.get(NAME_TAG);
		value = getParsed(VALUE_TAG,properties);
		// Width and height stay -1 unless given; a value that is not an integer makes
		// Integer.parseInt throw NumberFormatException.
		String sWidth = (String)properties.get(WIDTH_TAG);
		if (sWidth!=null) {
			width = Integer.parseInt(sWidth);
		}
		String sHeight = (String)properties.get(HEIGHT_TAG);
		if (sHeight!=null) {
			height = Integer.parseInt(sHeight);
		}
		String sEditable = (String)properties.get(EDITABLE_TAG);
		if (sEditable!=null) {
			// Only "true" or "false", in any case, change editable; any other text leaves it as
			// ED_INHERIT.
			if (sEditable.equalsIgnoreCase("true"))
				editable = ED_READWRITE;
			else if (sEditable.equalsIgnoreCase("false"))
				editable = ED_READONLY;
		}
	}

	public void setEnabled(boolean value) {}

	public Component getComponent(boolean suggestedReadOnly) {
		return null;
	}

	public void resolveNaming() {
		Vector children = this.children;
		int len = children.size();
		for (int i=0; i<len; i++)
		 ((Node) children.get(i)).resolveNaming();
	}

	public void resolveLinking() {
		Vector children = this.children;
		int len = children.size();
		for (int i=0; i<len; i++)
		 ((Node) children.get(i)).resolveLinking();
	}

	/**
	 * Each node passes the call to its parent, so it reaches the root; a root with no override
	 * ignores the wrapper.
	 */
	public void setWrapper(String name, Object wrapper) {
		if (parent!=null)
			parent.setWrapper(name,wrapper);
	}

	public Wrapper getWrapper(String name) {
		if (parent!=null)
			return parent.getWrapper(name);
		else
			return null;
	}

	public Object getTitle() {
		return null;
	}

	protected static Object getParsed(String key, Map properties) {
		String value = (String)properties.get(key);
		return ParameterParser.parseParameter(value);
	}
	/**
	 * For example, editable set from "false" returns true whatever is suggested, while ED_INHERIT
	 * returns the suggestion unchanged.
	 */
	public boolean checkReadOnly(boolean suggested) {
		switch (editable) {
		case ED_READONLY: return true;
		case ED_READWRITE: return false;
		}
		return suggested;
	}
}
