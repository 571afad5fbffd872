package redtop.ui.widget;

import java.awt.Color;
import java.awt.Component;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.infobus.ImmediateAccess;
import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;

import redtop.dom.RowList;
import redtop.dom.Shortcut;
import redtop.ui.InterfaceBuilder;
import redtop.ui.RSRef;
import redtop.ui.ReferenceListener;
import redtop.ui.ReferenceSupport;

public class BoundRepeatingCollection extends JList
{

    private Object value = null;
    private ReferenceSupport valueRef = null;
    private Object selected = null;
    private ReferenceSupport selectedRef = null;
    private Vector scrnComponents = null;
    private List list = null;
    private Object labelC = null;
    private Object moduleC = null;
    private String iconC = null;
    private String argsPathC = null;
    private String argsNameC = null;
    private String argsValueC = null;
    public RCListModel myModel = null;
    private boolean isSwing;

    public BoundRepeatingCollection(
	Object valueObj,
	Object selectedObj,
	Object labelCObj,
	Object moduleCObj,
	String iconCStr,
	String argsPathCStr,
	String argsNameCStr,
	String argsValueCStr)
    {
	myModel = new RCListModel(BoundRepeatingCollection.this);
	scrnComponents = new Vector();

	value = valueObj;
	selected = selectedObj;
	labelC = labelCObj;
	moduleC = moduleCObj;
	iconC = iconCStr;
	argsPathC = argsPathCStr;
	argsNameC = argsNameCStr;
	argsValueC = argsValueCStr;

	if (value instanceof ReferenceSupport) {
	    valueRef = (ReferenceSupport)value;
	    valueRef.setReferenceListener(new ValueReferenceListener());
	    valueRef.setActive(true);
	}

        if (selected instanceof ReferenceSupport) {
	    selectedRef = (ReferenceSupport)selected;
	    selectedRef.setReferenceListener(new SelectedReferenceListener());
	    selectedRef.setActive(true);
        }

	setCellRenderer(createCellRenderer());
	setModel(myModel);
    }
    
    public void setCellSelectionBorder(final Border selBorder) {
        this.selBorder = selBorder;

        // let the world know...
        this.revalidate();
    }
	
    /**
     * Returns the current Border used for a selected cell item
     * @see #setCellSelectionBorder
     * @see #getCellBorder
     */
    public Border getCellSelectionBorder() {
        return selBorder;
    }
	
	/**
	 * Sets the Border to use for the cell items when they are NOT 
	 * selected. This border will be overwritten by the JComponents
	 * border when the component happens to be a JComponent subclass
	 * @see #getCellBorder
	 * @see #setCellSelectionBorder
	 */
    public void setCellBorder(final Border unselBorder) {
        this.unselBorder = unselBorder;
		
        //	 let the world know...
        this.revalidate();
    }
	
    /**
     * Returns the current Border used for a non selected cell item
     * @see #setCellBorder
     * @see #getCellSelectionBorder
     */
    public Border getCellBorder() {
        return unselBorder;
    }
	
    /**
     * Sets a flag if all cells are to be sized with exactly the same height.
     * Default is true (enabled). This property will modify the
     * prototypeCellValue property and works always best if the combination
     * of the two is not touched anymore in this list.
     * @see #getFixedCellSize
     */
	
    public void setFixedCellSize(final boolean fixedSize) {
        this.fixedSize = fixedSize;
        resetCellSize();
    }
	
    /**
     * Returns if a fixed size is currently applied for all cells in this list
     * @see #setFixedCellSize
     */
    public boolean getFixedCellSize() {
        return fixedSize;
    }
	
	
    /**
     * Resets the cell size depending if the fixedCellSize property is true.
     * If <code>fixedCellSize == true</code> a most often optimal height is calculated
     * from the first items cell renderer. If it based on a model with different
     * kind of items the cell renderer is not very accurate. In such a case is is 
     * better to set the fixedCellSize property to false.
     * @see #setFixedCellSize
     */
    protected void resetCellSize()	 {
        //calculate and set the cell height.
        setPrototypeCellValue(getFixedCellSize() && getModel().getSize() > 0
	    ? getModel().getElementAt(0) : null);
	//		 let the world know about the changes...
	this.revalidate();
    }
	
	

    private Border selBorder = null;
    private Border unselBorder = null;
    private boolean fixedSize = true;

    private static Component DEFAULT_TEMPLATE = new JLabel("No template set");

    /**
     * Creates a custom cell renderer with specific enhancements for our needs;
     * @see #setCellSelectionBorder 
     * @see #setCellBorder 
     */
    protected ListCellRenderer createCellRenderer() {
        return new RCCellRenderer(this);
    }
	
	
	
    static public class RCCellRenderer extends DefaultListCellRenderer {
        private final BoundRepeatingCollection owner;

    public RCCellRenderer(BoundRepeatingCollection owner) {   
        this.owner = owner;
    }

	
	/** Implements the interface
	 */
	public Component getListCellRendererComponent(
					JList list,
					Object value,
					int index,
					boolean isSelected,
					boolean cellHasFocus
					)
	{
            Component cellComponent = (Component)owner.scrnComponents.elementAt(index);

            if (cellComponent == null) return DEFAULT_TEMPLATE;

	    //obtain the good backgrounds, forgroundcolors, etc...
            if (isSelected) {
                  setCellAttributes(cellComponent, list.getSelectionBackground(),
				    list.getSelectionForeground(), owner.getCellSelectionBorder(), cellHasFocus);
                    }
            else {
                    setCellAttributes(cellComponent, list.getBackground(),
				      list.getForeground(), owner.getCellBorder(), cellHasFocus);
            }
			

            return cellComponent;
        }
			
        /**
         * Sets all the necessary attributes for the cell component that must
         * be rendered.
         * @param component The component that gets the attributes
         * @param background The background for the component to be used
         * @param foregroundColor The foreground color to use
         * @param border The border to use when the owner renders Swing components
         * @param cellHasFocus Whether the cell has the focus
         */
        private void setCellAttributes(final Component component,
				       Color background, 
				       Color foregroundColor, 
				       Border border, 
				       boolean cellHasFocus)
	{
	    //process the background color
	    component.setBackground(background);
	
	    if (owner.isSwing) {
		JComponent jComponent = (JComponent)component;
				
		if (border != null) {
		    jComponent.setBorder(border);
		} 
		else {
		    jComponent.setBorder(cellHasFocus 
					 ? UIManager.getBorder("List.focusCellHighlightBorder") 
					 : noFocusBorder);
		}
				
	        } 
	    else {
		component.setForeground(foregroundColor);
	    }


	}
    }
	

    public void obtainChoices(Object valueObject, boolean isInDispatchThread) {
        Object valObj = valueObject;

	if (valObj instanceof ImmediateAccess) {
	    valObj = ((ImmediateAccess)valObj).getValueAsObject();
        }

        if (valObj instanceof RowList) {
	
	    scrnComponents = new Vector();
	
	    List l = (List)valObj;
	    list = new Vector();

	    Iterator rows = l.iterator();
	
	    while(rows.hasNext()) {
		Map row = (Map)rows.next();

		Object label = null;
		if (labelC instanceof RSRef) {
		    ((RSRef)labelC).setObject(row);
		    label = ((RSRef)labelC).traverseOffMapToColumn();
		}

		Object module = null;
		if (moduleC instanceof RSRef) {
		    ((RSRef)moduleC).setObject(row);
		    module = ((RSRef)moduleC).traverseOffMapToColumn();
		    if (module instanceof ImmediateAccess) 
			module = ((ImmediateAccess)module).getValueAsObject();
		}

		if (!"Repeating Section Test".equals(label)) { // skip the test section

		if (iconC != null) {
		    Object icon = row.get(iconC);
	    
		    // not done yet...
		}

		
		
		Shortcut tempShortcut = new Shortcut(row, argsPathC, argsNameC, argsValueC, 
		    module == null ? null : module.toString(), iconC, label == null ? null : label.toString());

		tempShortcut.loadArguments();

		tempShortcut.setArgument("RenderingMap", row);

		ModuleNode tempModule =	InterfaceBuilder.buildModule(tempShortcut.getModuleName(), false);
		tempModule.cleanArguments();
		tempShortcut.refreshArguments(tempModule);

		Component label2 = tempModule.getComponent(true);

		scrnComponents.addElement(label2);
		list.add(row);

		}

	    }
        }
    }


    static public class RCListModel extends AbstractListModel {

	private final BoundRepeatingCollection owner;

	public RCListModel(BoundRepeatingCollection rc) {
	    owner = rc;
	}

	public void listChangeEvent() {
	    fireContentsChanged(this, -1,-1);
	}
	
	public int getSize() {
	    if (owner.list != null) return owner.list.size();
	    else return 0;
	}
	
	public Object getElementAt(int i) {
	    return owner.list.get(i);
	}
    }

    public class ValueReferenceListener implements ReferenceListener {

	public void deliverReferenceObject(
					   ReferenceSupport source, 
					   Object valueObject, 
					   boolean isInDispatchThread
					   )
	{
	    obtainChoices(valueObject, true);
	    myModel.listChangeEvent();
	    
	}
    }

    public class SelectedReferenceListener implements ReferenceListener {
	
	public void deliverReferenceObject(
					   ReferenceSupport source, 
					   Object valueObject, 
					   boolean isInDispatchThread
					   )
	{
	    myModel.listChangeEvent();
	}	    
    }

}
