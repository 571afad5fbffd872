/*
 * Turns a list of row maps into a flat array of seven-slot choice arrays and delivers it to the
 * requesting listener. The list is taken from the provider directly or read from an InfoBus data
 * item. process hands the list to storeList, which walks it depth-first and lets storeRow fill
 * each slot from the column names given at construction. When a children column is set, each
 * parent's child rows are placed right after it, one level deeper.
 */
package redtop.dom.requests;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.infobus.DataItem;
import javax.infobus.ImmediateAccess;

import redtop.dom.Request;
import redtop.dom.RequestListener;
import redtop.dom.RowList;

public class ChoicesRequest extends Request
{
	private Object provider;
	private boolean isTree = false;
	private String valCol = null;
	private String textCol = null;
	private String enabledCol = null;
	private String iconCol = null;
	private String childrenCol = null;
	private String parentCol = null;
	
	/**
	 * Slot positions within each choice array; SELECTABLE and ICON stay null when their column is
	 * not configured, and PARENT is filled only for trees.
	 */
	public static final int ID_INDX = 0;
	public static final int LABEL_INDX =  1;
	public static final int SELECTABLE_INDX = 2;
	public static final int ICON_INDX = 3;
	public static final int PARENT_INDX = 4;
	public static final int LEVEL_INDX = 5;
	public static final int ROWMAP_INDX = 6;
	
	public ChoicesRequest(RequestListener source, Object rowList,
						  String valCol, String textCol, String enabledCol,
						  String iconCol, String childrenCol, String parentCol)
	{
		super(source);
		this.provider = rowList;
		this.valCol = valCol;
		this.textCol = textCol;
		this.enabledCol = enabledCol;
		this.iconCol = iconCol;
		this.childrenCol = childrenCol;
		this.parentCol = parentCol;
		// Tree mode depends only on childrenCol, but storeRow then also reads parentCol for every
		// row.
		if (childrenCol != null )
			this.isTree = true;
		
	}
	public void process()
	{
		List rowList=null;
		Object o=null;
		if (provider instanceof List)
		{
			rowList = (List)provider;
		}
		else if (provider instanceof DataItem && rowList==null)
		{
			o = ((ImmediateAccess)provider).getValueAsObject();
			// A data item whose value is not a List yields a null delivery instead of a choice
			// array.
			if (o instanceof List == false || o == null)
			{
				deliverObject(null, false);
				return;
			}
			rowList = (List)o;
		}
		deliverObject(this.storeList(rowList, this.isTree, 0).toArray(), false);
	}

	/**
	 * Rows must be Maps whose configured column entries are ImmediateAccess objects; otherwise the
	 * casts in storeRow throw.
	 */
	public ArrayList storeList(List rows, boolean isTree, int level)
	{
		Iterator i = rows.iterator();
		Map row;
		ArrayList ret = new ArrayList();
		Object[] choice;
		while(i.hasNext())
		{
			choice = new Object[7];
			row = (Map)i.next();
			List children = storeRow(choice, row, isTree, level);
			ret.add(choice);
			if (children != null)
			{	
				 // Level is raised for the recursive call and restored afterwards, so a root at
				 // level 0 puts its children at 1 and the next root stays at 0.
				 ArrayList childChoices = storeList(children, isTree, ++level);
				 level--;
				 ret.addAll(childChoices);
				 childChoices = null;
			}
			choice = null;
			row = null;
			children = null;
		}
		return ret;

	}

	public List storeRow(Object[] parentObj, Map row, boolean isTree, int level)
	{
		
		List children = null;
		parentObj[ID_INDX] = ((ImmediateAccess)row.get(valCol)).getValueAsObject();
		parentObj[LABEL_INDX] = ((ImmediateAccess)row.get(textCol)).getValueAsObject();
		if (enabledCol != null)parentObj[SELECTABLE_INDX] = ((ImmediateAccess)row.get(enabledCol)).getValueAsObject();
		if (iconCol != null)parentObj[ICON_INDX] = ((ImmediateAccess)row.get(iconCol)).getValueAsObject();
		parentObj[LEVEL_INDX] = new Integer(level);
		parentObj[ROWMAP_INDX] = row;

		//handle tree data if appropriate
		if (isTree)
		{
			Object o = ((ImmediateAccess)row.get(childrenCol)).getValueAsObject();
			parentObj[PARENT_INDX] = ((ImmediateAccess)row.get(parentCol)).getValueAsObject();
			if (o== null) return null;

			// Only a RowList value counts as children; any other non-null value leaves the row as
			// a leaf.
			if (o instanceof RowList) children = (List)o;
			
			return children;
		}

		return null;
	}	
}
