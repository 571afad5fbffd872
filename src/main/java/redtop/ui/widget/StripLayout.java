/*
 * Lays out the children of a container as strips stacked along one axis, each stretched across the
 * full cross size inside the insets. All the arithmetic is written for vertical strips. When the
 * layout is horizontal, adjust swaps width and height on the way in and setAdjustedBounds swaps
 * them back when placing, so one code path serves both directions. The preferred size is cached
 * until invalidateLayout clears it.
 */
package redtop.ui.widget;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

import redtop.ui.ReferenceSupport;

/**
 Lays out components as vertical or horizontal strips, one after the
 other. Components without a usable preferred height share the
 remaining space equally.
*/
public class StripLayout implements LayoutManager2 {
  boolean horizontal;
  private Object titleRef = null;

  public StripLayout(boolean horizontal) {
    this(horizontal, null);
  }

  public StripLayout(boolean horizontal, Object title) {
    this.horizontal = horizontal;
    if (title instanceof ReferenceSupport) {
      this.titleRef = (ReferenceSupport) title;
    }
  }

  /**
   * No per-component state is kept; every size and layout pass reads the parent's current children
   * directly, so adding and removing need no bookkeeping.
   */
  public void addLayoutComponent(Component component, Object constraints) {
  }

  public void addLayoutComponent(String name, Component component) {
  }

  public void removeLayoutComponent(Component component) {
  }

  public float getLayoutAlignmentX(Container target) {
    return 0.5f;
  }

  public float getLayoutAlignmentY(Container target) {
    return 0.5f;
  }

  /**
   * The cross size is the widest child minimum and the length is the sum of the child minimum
   * lengths, both plus insets; the outer adjust swaps back to the real axes.
   */
  public Dimension minimumLayoutSize(Container parent) {
    Dimension childMin, parentMin;
    Insets i = parent.getInsets();
    parentMin = adjust(new Dimension(i.left + i.right, i.top + i.bottom));
    Component comp;
    int h, w;
    w = 0;
    h = 0;
    for (int n = 0; n < parent.getComponentCount(); n++) {
      comp = parent.getComponent(n);
      childMin = adjust(comp.getMinimumSize());
      w = (w < childMin.width ? childMin.width : w);
      h += childMin.height;
    }
    return adjust(new Dimension(w + parentMin.width, h + parentMin.height));
  }

  public Dimension maximumLayoutSize(Container parent) {
    Dimension childMax, parentMax;
    Insets i = parent.getInsets();
    parentMax = adjust(new Dimension(i.left + i.right, i.top + i.bottom));
    int h, w;
    // Starts at Integer.MAX_VALUE and keeps the narrowest child maximum, so the container is no
    // wider than its narrowest child allows.
    w = Integer.MAX_VALUE;
    h = 0;
    for (int n = 0; n < parent.getComponentCount(); n++) {
      Component comp = parent.getComponent(n);
      childMax = adjust(comp.getMaximumSize());
      w = (w > childMax.width ? childMax.width : w);
      h += childMax.height;
    }
    return adjust(new Dimension(w + parentMax.width, h + parentMax.height));
  }

  Dimension prefSize = null;

  public Dimension preferredLayoutSize(Container parent) {
    Dimension childPref, parentPref;
    Insets i = parent.getInsets();
    parentPref = adjust(new Dimension(i.left + i.right, i.top + i.bottom));
    Component comp;
    int h, w;
    // The cached size is returned whatever container is passed in.
    if (prefSize != null) {
      return prefSize; // cached until invalidateLayout
    }
    w = 0;
    h = 0;
    for (int n = 0; n < parent.getComponentCount(); n++) {
      comp = parent.getComponent(n);
      childPref = adjust(comp.getPreferredSize());
      w = (w < childPref.width ? childPref.width : w);
      h += childPref.height;
    }

    prefSize = adjust(new Dimension(w + parentPref.width, h + parentPref.height));
    return prefSize;
  }

  public void invalidateLayout(Container target) {
    prefSize = null;
  }

  public void layoutContainer(Container parent) {

    Dimension od1, od2, d2;
    Insets i = parent.getInsets();
    od1 = adjust(new Dimension(i.left, i.top));
    od2 = adjust(new Dimension(i.right, i.bottom));
    // The strip width is the parent's cross size less both insets, while the length available to
    // the strips is the parent's full length with no insets subtracted.
    int tot_w = adjust(parent.getSize()).width - (od1.width + od2.width);
    int next_y = od1.height;
    int left_x = od1.width;
    int region_h = adjust(parent.getSize()).height;
    int fixed_h; // total
    fixed_h = 0;
    int nflexible;
    nflexible = 0;

    for (int ii = 0; ii < parent.getComponentCount(); ii++) {
      Component comp = parent.getComponent(ii);
      d2 = adjust(comp.getPreferredSize());
      // A child is fixed when its preferred length is positive and below Integer.MAX_VALUE; zero
      // or Integer.MAX_VALUE marks it flexible, so it shares what the fixed children leave.
      if (d2.height > 0 && d2.height < Integer.MAX_VALUE) {
        fixed_h += d2.height;
      }
      else {
        nflexible++;
      }
    }

    // Clamping keeps the flexible share from going negative when the fixed children already
    // overflow the region.
    if (fixed_h > region_h)
      fixed_h = region_h;

    for (int i2 = 0; i2 < parent.getComponentCount(); i2++) {
      Component comp = parent.getComponent(i2);
      d2 = adjust(comp.getPreferredSize());
      int height;
      if (d2.height > 0 && d2.height < Integer.MAX_VALUE) {
        height = d2.height;
      }
      else {
        // Uses integer division; for example, a region of 300 with fixed children of 50 and 70
        // leaves 180, so two flexible children get 90 each. This branch runs only for a flexible
        // child, so nflexible is at least 1 here.
        height = (region_h - fixed_h) / nflexible;
      }

      setAdjustedBounds(comp, left_x, next_y, tot_w, height);
      next_y += height;

    }
  }

  /**
   Adjust dimension perhaps for horizontal layout
  */
  private final Dimension adjust(Dimension d)
  {
    if (horizontal) {
      return new Dimension(d.height, d.width);
    }
    else {
      return d;
    }
  }

  /**
   Set the bounds in a manner appropriate when strips are
   horizontal or vertical.
  */
  private final void setAdjustedBounds(Component comp, int x, int y, int width, int height)
  {
    if (horizontal) {
      // Swaps back, so the strip position becomes x and the strip width becomes the height.
      comp.setBounds(y, x, height, width);
    }
    else {
      comp.setBounds(x, y, width, height);
    }
  }

}
