/*
 * A Swing panel that stacks components in rows, each with an optional right-aligned label in a
 * fixed-width left column and its control in the remaining width. add records each control and its
 * label in a map keyed by control and in an insertion-ordered list. The inner layout manager walks
 * that list to size and place each row. A label's text is either fixed or follows a referenced
 * value through a listener. Computed sizes are cached until invalidateLayout clears them and the
 * next query recomputes them.
 */
package redtop.ui.widget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.infobus.ImmediateAccess;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import redtop.ui.ReferenceListener;
import redtop.ui.ReferenceSupport;
import redtop.ui.ReferenceWidgetHelper;
import redtop.ui.Result;
import redtop.util.Comparators;

	public class ColumnPane extends JPanel
	{
		/**
		 * Pixel sizes set in the constructor; with the defaults (300, 100, 12, 3) a labeled
		 * control starts at x=112 and is 188 wide.
		 */
		private int totalWidth, labelWidth, columnGap, rowGap;

		// this layout manager places labels and controls in two columns
		protected final class ColumnPaneLayout implements
				LayoutManager2
			{
			ColumnPaneLayout()
				{
				}

			/**
			 * Not used.
			 */
			public void addLayoutComponent(String s, Component c)
				{
				}

			/**
			 * Not used.
			 */
			public void addLayoutComponent(Component c, Object o)
				{
				}

			/**
			 * Drops the label entry and the row of the removed component.
			 */
			public void removeLayoutComponent(Component c)
				{
				// Container.remove calls this for each removed child; a label is not a key in the
				// map, so for labels these calls change nothing.
				titleComponentMap.remove(c);
				titleComponentOrder.remove(c);
				}

			/**
			 * Cached sizes, where null means stale; recomputeDimensions fills all three together.
			 */
			private Dimension pref = null;
			private Dimension min = null;
			private Dimension max = null;

			public Dimension preferredLayoutSize(Container c)
				{
				if (pref == null)
					recomputeDimensions(c);
				return pref;
				}

			public Dimension minimumLayoutSize(Container c)
				{
				if (min == null)
					recomputeDimensions(c);
				return min;
				}

			public Dimension maximumLayoutSize(Container c)
				{
				if (max == null)
					recomputeDimensions(c);
				return max;
				}

			public float getLayoutAlignmentX(Container target)
				{
				return 0.5f;
				}

			public float getLayoutAlignmentY(Container target)
				{
				return 0.5f;
				}

			public void invalidateLayout(Container target)
				{
				// Clearing all three caches makes the next size query or layout pass recompute
				// them from the current rows.
				pref = min = max = null;
				}

			// places each label and control on its own row
			public void layoutContainer(Container c)
				{
				if (pref == null)
					recomputeDimensions(c);

				ColumnPane cp = (ColumnPane) c;

				Dimension d = c.getSize();

				int totalWidth = cp.getTotalWidth();
				int labelWidth = cp.getLabelWidth();
				// The width left for a labeled control after the label column and gap, e.g. 300 -
				// 100 - 12 = 188.
				int controlWidth = totalWidth - labelWidth - columnGap;

				int y = 0;

				int labelHeight;
				int controlHeight;
				int rowHeight;
				Component component;
				Component label;

				for (Iterator iter = titleComponentOrder.iterator(); iter
						.hasNext();)
					{
					// The row gap goes before every row except the first.
					if (y > 0)
						{
						y = y + rowGap;
						}
					component = (Component) iter.next();
					label = (Component) titleComponentMap.get(component);

					controlHeight = component.getPreferredSize().height;
					rowHeight = controlHeight;
					// An unlabeled row gets the full pane width.
					if (label == null)
						{
						// set control to spread across whole column
						component.setBounds(0, y, totalWidth, rowHeight);
						}
					else
						{
						labelHeight = label.getPreferredSize().height;
						// Label and control are both stretched to the taller of their preferred
						// heights, e.g. a 32-pixel label beside a 20-pixel control gives a
						// 32-pixel row.
						rowHeight = (controlHeight > labelHeight) ? controlHeight
								: labelHeight;
						label.setBounds(0, y, labelWidth, rowHeight);

						component.setBounds(labelWidth + columnGap, y,
							controlWidth, rowHeight);
						}

					y = y + rowHeight;
					}

				// The pane is resized to the full width and the summed row height, so its height
				// follows its rows.
				ColumnPane.this.setSize(totalWidth, y);
				}

			private void recomputeDimensions(Container c)
				{
				ColumnPane cp = (ColumnPane) c;
				int totalWidth = cp.getTotalWidth();
				int labelWidth = cp.getLabelWidth();

				// Width is fixed at the pane width, while height is unbounded.
				Dimension maxd = new Dimension(totalWidth, Integer.MAX_VALUE);
				max = maxd;

				// Maximum sizes applied to labeled controls and their labels so they keep within
				// their columns.
				Dimension controlDim = new Dimension(totalWidth - labelWidth,
						Integer.MAX_VALUE);
				Dimension labelDim = new Dimension(labelWidth, Integer.MAX_VALUE);

				int mindForm;
				int prefdForm;
				JComponent jComponent;
				JComponent jLabel;
				Component component;
				Component label;
				int mind = 0;
				int prefd = 0;

				for (Iterator iter = titleComponentOrder.iterator(); iter
						.hasNext();)
					{
					// A gap is added once an earlier row has contributed some minimum height.
					if (mind > 0)
						{
						mind = mind + rowGap;
						prefd = prefd + rowGap;
						}
					component = (Component) iter.next();
					label = (Component) titleComponentMap.get(component);

					if (component instanceof JComponent)
						{
						jComponent = (JComponent) component;
						jLabel = (JComponent) label;
						if (jLabel != null)
							{
							jComponent.setMaximumSize(controlDim);
							jLabel.setMaximumSize(labelDim);
							}
						else
							{
							jComponent.setMaximumSize(maxd);
							}
						}

					// Each row contributes the larger of its label's and control's heights, in
					// both minimum and preferred sums.
					mindForm = component.getMinimumSize().height;
					prefdForm = component.getPreferredSize().height;
					if (label != null)
						{
						// a row is as high as the higher of label and control
						int labelMinSize = label.getMinimumSize().height;
						int labelPreferredSize = label.getPreferredSize().height;
						if (labelMinSize > mindForm)
							mindForm = labelMinSize;
						if (labelPreferredSize > prefdForm)
							prefdForm = labelPreferredSize;
						}

					mind = mind + mindForm;
					prefd = prefd + prefdForm;
					}

				min = new Dimension(totalWidth, mind);
				pref = new Dimension(totalWidth, prefd);
				}
			}

		/**
		 * Maps each control to its label component, or to null for an unlabeled control; row order
		 * comes from titleComponentOrder.
		 */
		public Map titleComponentMap;
		public ArrayList titleComponentOrder;

		public Color foregroundColor;

		public int getTotalWidth()
			{
			return totalWidth;
			}

		public int getLabelWidth()
			{
			return labelWidth;
			}

 		/**
 		 * A null label gives a full-width row. A ReferenceSupport label starts empty and is then
 		 * updated by the listener. Any other object shows its toString text.
 		 */
 		public void add(final Component control, final Object label)
 			{
 			MultiLineLabel labelControl = null;
 			//if there is a label, initialize it
 			if (label!=null)
 				{
 				//show the label and widget together
 				labelControl=new MultiLineLabel(
 					label instanceof ReferenceSupport ? "" : label.toString());
 				labelControl.setBorder(BoundTextArea.NON_EDITABLE_BORDER);
 				labelControl.setHorizontalAlignment(JLabel.RIGHT);
 
 				//if the label is a reference, keep its text in step with the referenced value
 				if (label instanceof ReferenceSupport)
 					{
 					final MultiLineLabel titleLabel=labelControl;
 					new ReferenceWidgetHelper((ReferenceSupport)label, labelControl);
 					((ReferenceSupport)label).setReferenceListener(new ReferenceListener()
 						{
 						// A null object clears the text, and an ImmediateAccess shows its string
 						// value. The Result no-data markers blank the text, and any other object
 						// shows its toString.
 						public void deliverReferenceObject(ReferenceSupport referenceSupport, Object object, boolean aoForget)
 							{
 							if (object==null)
 								titleLabel.setText(null);
 							else if (object instanceof ImmediateAccess)
 								{
								String s="";
 								String data=((ImmediateAccess)object).getValueAsString();
 								if (data!=null)
 									titleLabel.setText(data);
 								else
 									titleLabel.setText(null);
 								}
 							else
								{
								//no data context
 								if ((object instanceof Result.NoData)||
 									(object instanceof Result.NoSuchRow)||
 									(object instanceof Result.NoSuchAttribute)||
 									(object instanceof Result.NoSuchDataSource))
 									titleLabel.setText("");
 								else
									titleLabel.setText(object.toString());
								}
 							}
 						});
 					}
 				labelControl.setOpaque(false);
 				}
 			//complete the construction
			titleComponentMap.put(control, labelControl);
			// The control is recorded before the children are added, so a layout pass run
			// afterwards finds it in both the map and the list.
			titleComponentOrder.add(control);
			//install the label and widget
 			if (labelControl!=null)
				super.add(labelControl, null);
			super.add(control, null);
 			}

		// the label goes with its control
		public void remove(Component control)
			{
			// The label must be looked up before super.remove, because that call reaches
			// removeLayoutComponent, which deletes the map entry.
			Component labelControl=(Component)titleComponentMap.get(control);
			super.remove(control);
			if (labelControl!=null)
				super.remove(labelControl);
			}
 
 
		public ColumnPane()
			{
			super();
			totalWidth=300;
			labelWidth=100;
			columnGap=12;
			rowGap=3;
			// The map is ordered by Comparators.hashComparator rather than by insertion, which is
			// why a separate list keeps row order.
			titleComponentMap = new TreeMap(Comparators.hashComparator);
			titleComponentOrder = new ArrayList();

			setLayout(new ColumnPaneLayout());

			// The foreground color is captured once, at construction.
			foregroundColor = getForeground();
			}
		}
