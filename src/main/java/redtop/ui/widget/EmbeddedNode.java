/*
 * Embeds a separately built module, wrapped in a MemoryPanel, as one node of a layout. The module
 * is built from destination on the first getComponent call. Values registered with setWrapper are
 * then pushed into the module's named wrappers: plain values once, and ReferenceSupport values on
 * every delivery. setWrapper calls made after that first build never reach the module.
 */
package redtop.ui.widget;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.infobus.ImmediateAccess;
import javax.swing.JComponent;

import redtop.ui.InterfaceBuilder;
import redtop.ui.ReferenceListener;
import redtop.ui.ReferenceSupport;
import redtop.ui.ReferenceWidgetHelper;
import redtop.ui.Wrapper;
import redtop.util.Comparators;
import redtop.util.log.Logger;

public class EmbeddedNode extends Node {
	/**
	 * title is parsed through Node.getParsed, while destination is kept as a raw string.
	 */
	public EmbeddedNode(Node parent, Map map) {
		super(parent, map);
		this.title = Node.getParsed("title", map);
		this.destination = (String) map.get("destination");
	}

	private Object title;
	private String destination;
	private ModuleNode module = null;

	public MemoryPanel mp = null;
	/**
	 * Module and panel are created once and reused, so readonly only shapes the first build. A
	 * size of -1 means unset: width 200 with height -1 gives 200 by Integer.MAX_VALUE, and both -1
	 * leaves the preferred size alone.
	 */
	public Component getComponent(boolean readonly) {
		readonly = checkReadOnly(readonly);
		makeModule(readonly);
		if (mp == null) {
			mp = new MemoryPanel(module.getComponent(readonly));
		}
		if (width!=-1) {
			if (height!=-1) {
				mp.setPreferredSize(new Dimension(width, height));
			} else {
				mp.setPreferredSize(new Dimension(width, Integer.MAX_VALUE));
			}
		} else {
			if (height!=-1) {
				mp.setPreferredSize(new Dimension(Integer.MAX_VALUE, height));
			}
		}
		return mp;
	}

	public Object getTitle() {
		return title;
	}

	private void makeModule(boolean readonly) {
		if (module == null) {
			module = InterfaceBuilder.buildModule(destination, readonly);
			final Iterator iterator = parameters.keySet().iterator();
			while (iterator.hasNext()) {
				final String name = (String)iterator.next();
				final Object obj = parameters.get(name);
				final Wrapper wrapper = module.getWrapper(name);
				// A parameter with no matching wrapper is logged and skipped.
				if (wrapper == null) {
					Logger.logToCurrent(9, "Couldn't get wrapper for "+name+" in "+module, null, null, null);
					continue;
				}
				if (obj instanceof ReferenceSupport) {
					ReferenceSupport ref = (ReferenceSupport)obj;
					ref.setReferenceListener(new ReferenceListener() {
						public void deliverReferenceObject(ReferenceSupport support, Object val, boolean blocking) {
							// ImmediateAccess values are unwrapped before they reach the wrapper.
							if (val!=null&&val instanceof ImmediateAccess) {
								ImmediateAccess ia = (ImmediateAccess)val;
								val = ia.getValueAsObject();
							}
							wrapper.setObject(val);
						}
					});
					// Resolving starts the deliveries into the listener above.
					ref.resolve(this);
					ReferenceWidgetHelper helper = new ReferenceWidgetHelper(ref, (JComponent)module.getComponent(readonly));
				} else {
					wrapper.setObject(obj);
				}
			}
		}
	}

	/**
	 * Ordered by name through the string comparator; setting the same name again replaces the
	 * earlier value.
	 */
	Map parameters = new TreeMap(Comparators.stringComparator);

	public void setWrapper (String name, Object obj) {
		parameters.put(name, obj);
	}

}
