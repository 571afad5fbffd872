/*
 * Lays out components top to bottom in columns and starts a new column when the next item would
 * pass the panel's bottom inset. add places an optional header label just before each component,
 * and the layout keeps each header in the same column as the component after it. While laying out,
 * the layout records the x position of each column break in breaks, and paint then draws a
 * vertical line at each one. Those lines match the columns only after a layout pass has run.
 */
package redtop.ui.widget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import redtop.ui.ReferenceListener;
import redtop.ui.ReferenceSupport;
import redtop.ui.ReferenceWidgetHelper;
import redtop.ui.Result;

public class PagedPane extends JPanel {

	public Map components = null;

	public PagedPane()
	{
		super();
		setLayout(new PagedPaneLayout());
		setBorder(new EmptyBorder(4,7,4,7));
		components = new HashMap();
	}

	protected final class HeaderLabel extends JLabel {
		public HeaderLabel(String value) {
			super(value);
			setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
			setBackground(new Color(41, 101, 99));
			setForeground(new Color(243, 235, 212));
			setOpaque(true);
		}
	}

	public void add(Component component, Object constraints) {
		HeaderLabel headerLabel = null;

		if (constraints!=null) {
			if (constraints instanceof String) {
				String s = (String)constraints;
				// An empty string constraint means no header label is added.
				if (s.length()<=0) {
					constraints = null;
				}
			}
		}

		if (constraints!=null) {
			// A ReferenceSupport header starts with empty text, and its listener fills the text in
			// later.
			String name = (constraints instanceof ReferenceSupport)?"":constraints.toString();
			final HeaderLabel headerLabel2 = headerLabel = new HeaderLabel(name);
			headerLabel2.setHorizontalAlignment(JLabel.LEFT);
			if (constraints instanceof ReferenceSupport) {
				new ReferenceWidgetHelper((ReferenceSupport)constraints,headerLabel2);
				((ReferenceSupport)constraints).setReferenceListener(new ReferenceListener() {
					public void deliverReferenceObject(ReferenceSupport ref, Object obj, boolean b) {
						// A null object or Result.NO_DATA clears the header text; any other object
						// shows its toString.
						if ((obj==null) || !(obj!=Result.NO_DATA)) {
							headerLabel2.setText(null);
						} else {
							headerLabel2.setText(obj.toString());
						}
					}
				});
			}
		}

		if (headerLabel!=null)
			super.add(headerLabel, null);

		super.add(component, null);
		// Maps each component to its header label, or to null when it has none.
		components.put(component, headerLabel);
	}

	ArrayList breaks = new ArrayList();
	public void paint(Graphics g) {
		int height = getSize().height;
		super.paint(g);
		g.setColor(new Color(159, 151, 111));
		Iterator iter = breaks.iterator();
		while (iter.hasNext()) {
			int w = ((Integer)iter.next()).intValue();
			g.drawLine(w,0,w,height);
		}
	}

	protected final class PagedPaneLayout implements LayoutManager2 {

		public void addLayoutComponent(String name, Component comp) {}
		public void addLayoutComponent(Component comp, Object constraint) {}
		public void removeLayoutComponent(Component comp) {}

		private Dimension pref = null;
		private Dimension min = null;
		private Dimension max = null;

		/**
		 * The preferred size is just the current size, and layoutContainer sets that size, so the
		 * preferred size follows the last layout.
		 */
		public Dimension preferredLayoutSize(Container parent) {
			return parent.getSize();
		}

		public Dimension minimumLayoutSize(Container parent) {
			if (min==null) recomputeDimensions(parent);
			return min;
		}

		public Dimension maximumLayoutSize(Container parent) {
			if (max==null) recomputeDimensions(parent);
			return max;
		}

		public float getLayoutAlignmentX(Container target) {
			return 0.5f;
		}

		public float getLayoutAlignmentY(Container target) {
			return 0.5f;
		}

		public void invalidateLayout(Container target) {
			max = null;
			min = null;
			pref = null;
		}

		int rowGap = 5;
		int columnGap = 15;

		public void layoutContainer(Container target) {
			PagedPane p = (PagedPane)target;
			Insets insets = target.getInsets();
			int maxy = target.getSize().height-insets.bottom;
			// A panel of zero height gets no height limit, so all components go in one column.
			if (target.getSize().height==0) maxy=Integer.MAX_VALUE;
			int x = insets.left;
			int the_y = insets.top;
			// col_maxx holds the height of the tallest column so far and becomes the panel height
			// at the end.
			int col_maxx = insets.top;
			int maxx = 0;
			int cs = 0;
			int count = target.getComponentCount();

			breaks.clear();

			for (int i=0; i<count; i++) {
				int start = i;
				Component c = target.getComponent(i);
				Dimension d = c.getPreferredSize();
				if (the_y>0) d.height+=rowGap;

				// a header label is kept in the same column as the component that follows it
				while (c instanceof HeaderLabel && i<count) {
					// A header with no component after it steps back and is laid out alone.
					if (++i>=count) {
						--i;
						break;
					}
					c = target.getComponent(i);
					Dimension d2 = c.getPreferredSize();
					d.width = (d.width<d2.width)?d2.width:d.width;
					d.height += d2.height;
				}

				// The first item in a column is never moved on, even when it is taller than maxy.
				if (the_y>insets.top) {
					// For example, with maxy 200, the_y 180 and d.height 40, the sum is 220, so
					// items cs to start-1 fill the current column, a break line goes at x+maxx+7,
					// and x moves on by maxx+15.
					if ((the_y+d.height)>maxy) {
						layoutColumn(target,x,insets.top,maxx,cs,start);
						breaks.add(new Integer(x+maxx+(columnGap/2)));
						x+=maxx+columnGap;
						col_maxx=(col_maxx<the_y)?the_y:col_maxx;
						the_y = insets.top;
						maxx = 0;
						cs = start;
					}
				}
				the_y+=d.height;
				maxx = (maxx<d.width)?d.width:maxx;
			}
			// Lays out the last column, which is still open when the loop ends.
			layoutColumn(target,x,insets.top,maxx,cs,count);
			x += maxx;
			col_maxx=(col_maxx<the_y)?the_y:col_maxx;
			target.setSize(new Dimension(x,col_maxx));
		}

		private void layoutColumn(Container target, int x, int y, int width, int start, int end) {
			for (int i=start; i<end; i++) {
			  Component c = target.getComponent(i);
			  Dimension d = c.getPreferredSize();
			  c.setBounds(x,y,width,d.height);
			  // A header adds no gap, so it sits right on top of its component, and rowGap comes
			  // after the component.
			  y += d.height+((c instanceof HeaderLabel)?0:rowGap);
			}
		}

		private void recomputeDimensions(Container target) {
			min = new Dimension(10,10);
			pref = new Dimension(100,target.getSize().height);
			max = new Dimension(Integer.MAX_VALUE,Integer.MAX_VALUE);
		}
	}
}
