/*
 * A section node that holds named module parameters as Wrapper objects, checked before the parent
 * chain in getWrapper. Reference parameter values forward what they deliver into their wrappers.
 * They are activated while the module's component has an ancestor and deactivated when it loses
 * one. A title reference gets wrappers created on demand, which setTitleParams fills later.
 * cleanArguments resets parameters that were declared without a value.
 */
package redtop.ui.widget;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;

import redtop.ui.ReferenceListener;
import redtop.ui.ReferenceSupport;
import redtop.ui.Wrapper;
import redtop.util.Comparators;

public class ModuleNode extends SectionNode {

  protected String name;
  private boolean content = false;

  /**
   * Parameter wrappers keyed by name; getWrapper looks here first and falls back to the
   * superclass.
   */
  private final Map parameterMap = new TreeMap(Comparators.stringComparator);
         /**
          * Reference values from setWrapper; the ancestor listener in getComponent switches them
          * on and off together.
          */
         final ArrayList  parameterValues = new ArrayList();
  /**
   * Names registered with a null value; only these are reset by cleanArguments.
   */
  private final ArrayList topLevelKeys = new ArrayList();
  
  /**
   * Filled lazily while the title reference resolves; setTitleParams updates only these keys.
   */
  final Map titleParamMap = new TreeMap(Comparators.stringComparator);

  public void resolveLinking() {
    // The title resolves against a throwaway Node whose getWrapper creates and remembers one
    // Wrapper per requested key, so any key the title asks for ends up in titleParamMap.
    if (title instanceof redtop.ui.ReferenceSupport) {
      ((redtop.ui.ReferenceSupport)title).
                      resolve(new Node() {

        public Wrapper getWrapper(String key) {
          Wrapper value = (Wrapper)titleParamMap.get(key);
          if (value == null) {
            value = new Wrapper(key);
            titleParamMap.put(key, value);
          }
          return value;
        }

      });
    }
    super.resolveLinking();
  }

  /**
   * A key missing from t sets its wrapper to null.
   */
  public void setTitleParams(Map t) {
    Iterator iter = titleParamMap.keySet().iterator();
    while (iter.hasNext()) {
      String key = (String)iter.next();
      Wrapper value = (Wrapper)titleParamMap.get(key);
      if (value != null)
        value.setObject(t.get(key));
    }
  }

  public ModuleNode(Node parent, Map properties) {
    super(parent, properties);
    name = (String)properties.get("name");
    if ("content".equalsIgnoreCase((String)properties.get("layout")))
      content = true;
  }

  /**
   * A null value registers a fresh wrapper and records the name as top level. An existing Wrapper
   * is stored as is. A reference gets a listener that forwards each delivery into the wrapper. Any
   * other value is set directly.
   */
  public void setWrapper(String name, Object value) {
    if (value == null) {
      parameterMap.put(name, new Wrapper(name));
      topLevelKeys.add(name);
    }
    else
      if (value instanceof Wrapper)
        parameterMap.put(name, (Wrapper)value);
      else {
        // getWrapper may return a wrapper found through the superclass; that one is reused and not
        // added to parameterMap.
        Wrapper w = getWrapper(name);
        if (w == null) {
          w = new Wrapper(name);
          parameterMap.put(name, w);
        }
        final Wrapper w0 = w;
        if (value instanceof ReferenceSupport) {
          parameterValues.add(value);
          ((ReferenceSupport)value).setReferenceListener(new ReferenceListener() {
            public void deliverReferenceObject(ReferenceSupport r, Object o, boolean direction) {
              w0.deliverObject(o, direction);
            }
          });
        }
        else
          w.setObject(value);
      }
  }

  public Wrapper getWrapper(String key) {
    Wrapper value = (Wrapper)parameterMap.get(key);
    if (value != null)
      return value;
    return super.getWrapper(key);
  }

  Component component = null;
  /**
   * Cached after the first call, so the ancestor listener is added only once.
   */
  public Component getComponent(boolean readonly) {
    if (this.component!=null) return component;
    Component tmp = super.getComponent(readonly);
    if (tmp != null && tmp instanceof JComponent) {
      ((JComponent)tmp).addAncestorListener(new javax.swing.event.AncestorListener() {
        public void ancestorAdded(javax.swing.event.AncestorEvent e) {
          Iterator iter = parameterValues.iterator();
          while (iter.hasNext())
            ((ReferenceSupport)iter.next()).setActive(true);
        }
        public void ancestorRemoved(javax.swing.event.AncestorEvent e) {
          Iterator iter = parameterValues.iterator();
          while (iter.hasNext())
            ((ReferenceSupport)iter.next()).setActive(false);
        }
        public void ancestorMoved(javax.swing.event.AncestorEvent e) {
        }
      });
    }
    this.component = tmp;
    return tmp;
  }

  /**
   * Sends null into each top-level wrapper so that parameters declared without a value start out
   * empty.
   */
  public void cleanArguments() {
    Iterator iter = topLevelKeys.iterator();
    while (iter.hasNext()) {
      String key = (String)iter.next();
      Wrapper value = getWrapper(key);
      if (value!=null)
        value.deliverObject(null, false);
    }
  }

  public boolean isContent() {
    return content;
  }

}
