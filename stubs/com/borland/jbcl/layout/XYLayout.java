// Stand-in for JBuilder's jbcl com.borland.jbcl.layout.XYLayout, written from this project's call sites; not the original.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.Hashtable;

/**
 * Absolute layout: each component sits where its XYConstraints put it
 * (inside the container's insets), -1 width/height taking the preferred size.
 * A component added without constraints keeps the bounds it was given
 * (its preferred size where it has none).
 * setWidth/setHeight fix the preferred size of the container; when unset it is
 * what encloses all components.
 */
public class XYLayout implements LayoutManager2 {
  int width = 0;
  int height = 0;
  Hashtable constraints = new Hashtable();

  public XYLayout() {
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void addLayoutComponent(Component comp, Object constr) {
    if (constr instanceof XYConstraints) {
      XYConstraints c = (XYConstraints) constr;
      constraints.put(comp, new XYConstraints(c.x, c.y, c.width, c.height));
    } else {
      constraints.remove(comp);
    }
  }

  public void addLayoutComponent(String name, Component comp) {
  }

  public void removeLayoutComponent(Component comp) {
    constraints.remove(comp);
  }

  Rectangle boundsOf(Component comp) {
    XYConstraints c = (XYConstraints) constraints.get(comp);
    Rectangle r;
    if (c == null) {
      r = comp.getBounds();
      if (r.width <= 0 && r.height <= 0) r.setSize(comp.getPreferredSize());
      return r;
    }
    r = new Rectangle(c.x, c.y, c.width, c.height);
    if (r.width < 0 || r.height < 0) {
      Dimension d = comp.getPreferredSize();
      if (r.width < 0) r.width = d.width;
      if (r.height < 0) r.height = d.height;
    }
    return r;
  }

  public void layoutContainer(Container parent) {
    synchronized (parent.getTreeLock()) {
      Insets in = parent.getInsets();
      int n = parent.getComponentCount();
      for (int i = 0; i < n; i++) {
        Component comp = parent.getComponent(i);
        Rectangle r = boundsOf(comp);
        if (constraints.containsKey(comp)) comp.setBounds(in.left + r.x, in.top + r.y, r.width, r.height);
        else comp.setBounds(r);
      }
    }
  }

  public Dimension preferredLayoutSize(Container parent) {
    synchronized (parent.getTreeLock()) {
      Insets in = parent.getInsets();
      int w = width, h = height;
      if (w <= 0 || h <= 0) {
        int mw = 0, mh = 0;
        int n = parent.getComponentCount();
        for (int i = 0; i < n; i++) {
          Component comp = parent.getComponent(i);
          if (!comp.isVisible()) continue;
          Rectangle r = boundsOf(comp);
          mw = Math.max(mw, r.x + r.width);
          mh = Math.max(mh, r.y + r.height);
        }
        if (w <= 0) w = mw;
        if (h <= 0) h = mh;
      }
      return new Dimension(in.left + w + in.right, in.top + h + in.bottom);
    }
  }

  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  public Dimension maximumLayoutSize(Container target) {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  public float getLayoutAlignmentX(Container target) {
    return 0.5f;
  }

  public float getLayoutAlignmentY(Container target) {
    return 0.5f;
  }

  public void invalidateLayout(Container target) {
  }
}
