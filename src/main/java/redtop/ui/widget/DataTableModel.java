package redtop.ui.widget;

import java.awt.Dimension;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.infobus.DataItemAddedEvent;
import javax.infobus.DataItemChangeListener;
import javax.infobus.DataItemChangeManager;
import javax.infobus.DataItemDeletedEvent;
import javax.infobus.DataItemRevokedEvent;
import javax.infobus.DataItemValueChangedEvent;
import javax.infobus.ImmediateAccess;
import javax.infobus.RowsetCursorMovedEvent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import redtop.dom.DataAccessThread;
import redtop.dom.Request;
import redtop.dom.RequestListener;
import redtop.dom.RowMap;
import redtop.ui.Reference;
import redtop.ui.ReferenceListener;
import redtop.ui.ReferenceSupport;
import redtop.ui.Result;
import redtop.ui.Wrapper;
import redtop.util.log.Logger;

/**
 * Table model that feeds a JTable from a List delivered by a Reference.
 * The rows are buffered in an internal Vector, and the selection of the
 * table is kept in sync with the named and the selected reference.
 */
public class DataTableModel
extends AbstractTableModel
implements ReferenceListener, ListSelectionListener, DataItemChangeListener{
	/** the InfoBus object behind the model*/
	List list=null;
	/**
	 * Buffered prefix of list, always filled from index 0; rows are fetched into it lazily as the
	 * table asks for them.
	 */
	private Vector internalList=null;

	/**
	 * One third of the row count at the last rebuild. A requested row within buffer/2 of the end
	 * of internalList extends it.
	 */
	private int buffer=0;

    private List prevlist=null;

	/** renderer is the main wrapper component that this tablemodel "supplies"*/
	private Wrapper renderer;

	private Wrapper selected;

	/** listWrap is the wrapper for the whole list */
	private Wrapper listWrap;
	
	private Object title=null;
	
	/** the reference that reports who is selected and which column is used */
	private ReferenceSupport selectedRef;
	
	private ReferenceSupport namedRef;
	
	private String selectedCol;
	
	/** the selected object in the list*/
	Object selectedObject=null;

	private Object defaultValue=null;
	private Object curVal=null;
	/**
	 * set when a pending selection (newSelValue) has to be applied
	 * after the table has been updated
	 */
	private boolean selectionChangeNeeded=false;
	private int newSelValue=-1;

	/**
	 * the table we keep a reference to so we can query its columns
	 */
	private MyTable jtable=null;

	/** the scrollpane */
	private JScrollPane scrollpane=null;

	private ListSelectionModel lsm;

	/**
	 * -1 means no count has been delivered since the last invalidation.
	 */
	int rowCountCache=-1;

	/** the TableNode that we came form*/
	public  TableNode tn=null;

	/** the mapping from cardinal position table to list position */
	public int[] indexes=null;

	
    private Object renderingObj=null; // last returned object for
	                                  // rendering in getValueAt()
	private boolean editable=false; // last known value of editability of list

	public void setSelectionModel(ListSelectionModel lsm){
		this.lsm=lsm;
	}

	/**
	 * constructor
	 * @param defaultVal default selection, e.g. "FIRST_ENTRY" or "LAST_ENTRY"
	 * @param list the List or the ReferenceSupport delivering it
	 * @param renderer wrapper to use for renderering cells
	 * @param namedRef reference receiving the selected row
	 * @param listWrap wrapper for the whole list
	 * @param selectedRef reference to the selected value
	 * @param selectedCol field in case of tables
	 * @param title a description of the field
	 */
	public
	DataTableModel(Object defaultVal,
	               Object list,
	               Wrapper renderer,
	               ReferenceSupport namedRef,
                   Wrapper          listWrap,
                   ReferenceSupport selectedRef, // rs to the selected value/arra
                   String selectedCol,           // field in case of tables
                   Object title){                // a description of the field
		this.renderer=renderer;

		this.namedRef=namedRef;
		this.listWrap=listWrap;

		defaultValue=defaultVal;
		this.selectedRef=selectedRef;
		this.selectedCol=selectedCol;
		this.title=title;
		if(list instanceof List){
			this.list=(List)list;
		}
		if(list !=null && list instanceof ReferenceSupport){
			((ReferenceSupport)list).setReferenceListener(this);
		}
		
		if(null!=selectedRef){
			if(null==selectedCol){
				Logger.logToCurrent(9,"selected parameter non-null with no selectedCol in Table",null,null,null);
			}else{
				selectedRef.setReferenceListener(this);
			}
		}
		if(null!=namedRef){
			namedRef.setReferenceListener(this);
		}
	}

	public MyTable createMyTable(){
		jtable=new MyTable(this);
		return jtable;
	}

	public void setTable(MyTable t){jtable=t;}

	public void setViewport(JScrollPane sp){scrollpane=sp;}
	public void setIndex(int[] indexes){this.indexes=indexes;}
    
    /**
     * returns the number of rows that can be displayed, that is the
     * preferred viewport height of the table divided by its row height.
     */
    public int getDisplayedRowCount(){
        Dimension dim=jtable.getPreferredScrollableViewportSize();
        int rowHeight=jtable.getRowHeight();
        // Integer division, for example 400 px preferred height / 16 px rows = 25 rows. A row
        // height of 0 throws ArithmeticException.
        return (int) ((float)(dim.height/rowHeight));
    }
    
	/**
	 * returns the row count.
	 * This method possibly is called on the GUI thread. Therefore the
	 * row count is obtained through a request to the DataAccessThread.
	 */
	public int getRowCount(){
		if(list==null){return 0;}
		// The count is set by the listener. The value returned is whatever rowCountCache holds
		// when processRequest returns, so it only reflects this request if the listener ran by
		// then.
		RequestListener rl=new RequestListener(){
			public void deliverObject(Object o, boolean ed){
				rowCountCache=((Integer)o).intValue();
			}
		};
		RowCountRequest rr=new RowCountRequest(rl,list);
		DataAccessThread.getCurrent().processRequest(rr);
		return rowCountCache;
	}

	public int getColumnCount(){return 0;}

	/**
	 * method to retrieve the thing that is represented at row/column.
	 *  @see getValueAt
	 */
	public Object getRealValueAt(int row, int column){
		if(list==null){return null;}
        Object rowObject=null;
        try{
            // This equals size()-1, because the last element is also its own last occurrence. An
            // empty Vector throws here, which is caught and leaves rowObject null.
            int lastIndexOf=internalList.lastIndexOf(internalList.lastElement());
            // For example, with buffer 30 and 40 buffered rows (last index 39), any row above 24
            // fetches one more element.
            if(row>lastIndexOf-buffer/2){
                if(lastIndexOf+1<getRowCount()){
                    internalList.add(list.get(lastIndexOf+1));
                }
                rowObject=(internalList.elementAt(row));
            }else{
			    rowObject=(internalList.elementAt(row));
            }
        }catch(Exception e){
        
        }

		Object cellValue=null;
		try{
			if(rowObject instanceof RowMap){
				RowMap map=(RowMap)rowObject;
                // Columns must be ColumnNodeTableColumn; any other column, a non-RowMap row or an
                // out-of-range row yields a null cell.
                ColumnNode.ColumnNodeTableColumn tc=(ColumnNode.ColumnNodeTableColumn)jtable.getColumnModel().getColumn(column);
				cellValue=tc.getValueOfColumn(map);
			}
		}catch(Exception e){
		}

		return cellValue;
    }
	/**
	 * method called by table to retrieve the thing that is represented at row/column.
	 * The rows are taken from the internal Vector, which is extended by the
	 * next list element when the requested row gets near its end.
	 */
	public Object getValueAt(int row, int column){
		int rowCount=getDisplayedRowCount();
		if(list==null){return null;}
        Object rowObject=null;
        try{
            int lastIndexOf=internalList.lastIndexOf(internalList.lastElement());
            if(row>lastIndexOf-buffer/2){
                int rc=getRowCount();
                // Fetches elements one by one until the requested row is buffered or the list
                // ends.
                while(lastIndexOf+1<rc){
                    internalList.add(list.get(lastIndexOf+1));
                    lastIndexOf++;
                    if(lastIndexOf>=row){break;}
                }
                rowObject=(internalList.elementAt(row));
            }else{
			    rowObject=(internalList.elementAt(row));
            }
        }catch(Exception e){
        
        }

		if(rowObject!=renderingObj){
			renderingObj=rowObject;
		}
		return renderingObj;
    }

    public void setValueAt(Object o, int row, int column){
    }

	public boolean isCellEditable(int x, int y){
		return editable;
	}

	public void deliverSelectedObject(Object o, boolean editable){
		setSelectionFromObject(list,selectedCol,o);
	}

	/**
	 * it's called to select data row from Model/Reference
	 */
	private void setSelectionFromObject(List list, String col, Object o){

		if(list==null){return;}
		if(lsm==null){return;}
        if(o instanceof ImmediateAccess){
            o=((ImmediateAccess)o).getValueAsObject();
        }
		// An identical object is skipped. updating keeps valueChanged from reacting to the
		// clearSelection and select calls below.
		if(o==selectedObject){
			return;
		}
		selectedObject=o;

		updating=true;
		lsm.clearSelection();
		// A null value only clears the selection.
		if(o==null){
			updating=false;
			return;
		}


		int ix=0;
		// Only the first element that equals the value is selected.
		for(Object obj: list){
			if(o.equals(obj)){
				selectListIndex(ix);
				break;
			}
			ix++;
		}
		updating=false;
	}

	// here start methods from ReferenceListener
	public void deliverReferenceObject(ReferenceSupport rs, Object val, boolean ed){
		// No data and error results leave the current list and selection untouched.
		if(val==Result.NO_DATA){return;}
		if(val instanceof Result.MiscException){return;}
		if(val instanceof Result.NoSuchDataSource){return;}

		/** --- this handles <selected> reference */
		if(rs==selectedRef){
			deliverSelectedObject(val,ed);
			return;
		}
		/** -- this listens to NamedReference's  ---*/
		if(rs==namedRef){
			// Ignores the echo of our own setValue in valueChanged.
			if(updating){return;}
			setSelectionFromObject(list,null,val);
			return;
		}

        /** -- handle proper reference ---*/
		if(scrollpane==null){return;} // not shown yet: delivered again when the table is shown

		editable=ed;

		/** -- from here on it's standard deliverReferenceObject() for main wrapper ---*/
		if(val instanceof ImmediateAccess){
			val=((ImmediateAccess)val).getValueAsObject();
		}
		if(list==val){
			return;
		}else{
	       	// The old list is detached before it is replaced, so its change events no longer
	       	// rebuild this model.
	       	if(list instanceof DataItemChangeManager){
				((DataItemChangeManager)list).removeDataItemChangeListener(this);
			}
			try{
				list=(List) val;
			}catch(ClassCastException ce){
				Logger.logToCurrent(9,"DataTableModel got a "+(val.getClass())+" instead of a List",ce,this,DataTableModel.class);
				// With a null list getRowCount returns 0, so nothing is buffered below.
				list=null;
			}
		}

		internalList=new Vector();
		int rowCount=getDisplayedRowCount();
		int realCount=getRowCount();
		// For example, 90 rows and 25 displayed gives buffer 30, so 25+15 = 40 rows are buffered
		// first. With 30 rows the limit of 35 is cut to 30.
		buffer=realCount/3;
		int iend=rowCount+buffer/2;
		if(realCount<iend){iend=realCount;}
		for(int i=0;i<iend;i++){
			Object obj=list.get(i);
			internalList.add(obj);
		}

		
		if(list instanceof DataItemChangeManager){
			((DataItemChangeManager)list).addDataItemChangeListener(this);
		}

		/** --- we set the <list> to the wrapper */
		listWrap.setObject(list);

		curVal=selectedObject;
		RequestListener action=new RequestListener(){
			public void deliverObject(Object val, boolean ed){
				handleDefaultValue(val);
			}
		};
		Object fd=null;
		// The index of a Map selection is looked up on the data access thread. Any other value
		// goes straight to handleDefaultValue, where a non-Integer falls back to
		// FIRST_ENTRY/LAST_ENTRY.
		if(curVal!=null && (curVal instanceof Map)){
			Request selAction=new Request(action){
				public void process(){
					if(null!=list){
						int ix=list.indexOf(selectedObject);
						if(ix>-1){
							deliverObject(new Integer(ix),false);
						}else{
							deliverObject(new Integer(-1), false);
						}
					}else{
						deliverObject(new Integer(-1), false);
					}
				}
			};
			DataAccessThread.getCurrent().processRequest(selAction);
		}else{
			handleDefaultValue(curVal);
		}
		rowCountCache=-1; // invalidate rowCount, recalc in AWT table model methods
		fireTableChanged(new TableModelEvent(this));

		/** adjust the size of the table when it is not scrollable */
		int rowHeight=jtable.getRowHeight();
		int count=jtable.getRowCount();
		int height = scrollpane.getViewport().getExtentSize().height;

		// A non-scrollable table gets exactly the height of its rows, for example 12 rows × 16 px
		// = 192 px.
		if(!jtable.scrollable )  {
			jtable.height=rowHeight*count;
			jtable.invalidate();
			jtable.repaint();
			scrollpane.invalidate();
			scrollpane.repaint();
		}

		DataTableModel.this.fireTableChanged(new TableModelEvent(DataTableModel.this));
		// The pending selection is applied after the change event, because MyTable.tableChanged
		// resets the selection on this UPDATE event.
		if(selectionChangeNeeded){
			changeSelection(newSelValue);
		}
}

	public void changeSelection(int val ){
		selectionChangeNeeded=false;
		newSelValue=-1;
		selectListIndex(val);
	}

	// selects the table row that shows the list's element ix (the sorter's indexes map rows to the list)
	private void selectListIndex(int ix){
		for(int t=0;t<indexes.length;t++){
			if(indexes[t]==ix){ lsm.setSelectionInterval(t,t); return; }
		}
	}

	/**
	 * An Integer of 0 or more only queues a selection, and only when a selection model is set. A
	 * negative one clears the named reference. Other values use the FIRST_ENTRY/LAST_ENTRY
	 * default.
	 */
	public void handleDefaultValue(Object val){
		if(val instanceof Integer){
			if(((Integer)val).intValue()>-1){
				if(lsm!=null){
					selectionChangeNeeded=true;
					newSelValue=((Integer)val).intValue();
				}
			}else{ // set null value in naned reference if no selection
				if(namedRef instanceof Reference){
					((Reference)namedRef).setValue(null,true);
				}
			}
		}else{
			if(defaultValue!=null && defaultValue instanceof String){
				String ds=(String)defaultValue;
				if(ds.equals("FIRST_ENTRY")){
					selectionChangeNeeded=true;
					newSelValue=0;
					return;

				}else if(ds.equals("LAST_ENTRY")){
					selectionChangeNeeded=true;
					newSelValue=getRowCount()-1;
					return;
				}
			}
		}
	}

	/**
	 * Single-selection table whose preferred viewport size is the width/height fields.
	 */
	public static class MyTable extends JTable{
		int aselect=0;
		public int width=400;
		public int height=400;
		public boolean scrollable=true;
        
        private final DataTableModel dataModel;
		
		public MyTable(DataTableModel dtm){
			dataModel=dtm;
			getTableHeader().setReorderingAllowed(true);
			getSelectionModel().addListSelectionListener(dtm);
		}
		public boolean isManagingFocus(){
			return false;
		}

		public void setAutoSelect(int sel){
			this.aselect=sel;
		}

		public Dimension getPreferredScrollableViewportSize() {
			return new Dimension(width,height);
		}

      /**
       * tables don't keep the selection, they assume that the actual
       * data are still the same which is not the case here.
       * We assume we only have ONE row selected.
       */
		public void tableChanged(TableModelEvent e){
			super.tableChanged(e);
			// A whole-list UPDATE resets the selection to the aselect row; a negative aselect
			// leaves it empty.
			if(e.getType()==TableModelEvent.UPDATE){
				// we have the whole list changing
				if(aselect<0){
					clearSelection();
				}else{
					clearSelection();
					getSelectionModel().addSelectionInterval(aselect,aselect);
				}
			}
		}
		
		protected ListSelectionModel createDefaultSelectionModel(){
			ListSelectionModel lsm=super.createDefaultSelectionModel();
			// Single selection makes getMinSelectionIndex the one selected row in valueChanged.
			lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return lsm;
		}
	}

	/** ---- implementing the valueChange listener interface of ListSelectionListener*/
   boolean updating=false;
   int lastSelected=-1;
   public synchronized void valueChanged(ListSelectionEvent e){
		if(updating){return;}      // don't mess with me when in update-mode
		if(list==null){
			if(namedRef instanceof Reference){
				((Reference)namedRef).setValue(null,true);
			}
			return;
		}
		Object source=e.getSource();
		if(source==null){return;}
		ListSelectionModel lsm=(ListSelectionModel)source;
		int ix=lsm.getMinSelectionIndex();
		if(ix==-1){
			return;
		}
		// Maps the view row to the list index through the sorter mapping.
		ix=indexes[ix];
		// Set while the references are updated, so their callbacks into this model are ignored.
		updating=true;
		lastSelected=ix;
		
		Object selObj=null;

		if(ix>=0){
			selObj=list.get(ix);
		}
		// put selection into named reference
		if(namedRef instanceof Reference){
			((Reference)namedRef).setValue(selObj,true);
		}
		selectedObject=selObj;

		// pass on this selection to the selected reference
		if(selectedCol!=null && selectedRef!=null){
			if(selectedRef!=null){
				// selected reference context reports the same stuff as
				// the named reference
				if(selectedRef instanceof Reference){
					((Reference)selectedRef).setValue(selObj,true);
				}
			}
		}
		updating=false;
	}
	
	public void dataItemValueChanged(DataItemValueChangedEvent ev){
		updateListeners();
	}
	public void dataItemAdded(DataItemAddedEvent ev){
		updateListeners();
	}
	public void dataItemDeleted(DataItemDeletedEvent ev){
		updateListeners();
	}
	public void dataItemRevoked(DataItemRevokedEvent ev){
	}
	public void rowsetCursorMoved(RowsetCursorMovedEvent ev){
		updateListeners();
	}
	
	/**
	 * Rebuilds the buffer the same way as a new delivery. Elements must be RowMap here; any other
	 * type throws ClassCastException.
	 */
	private void updateListeners(){
		rowCountCache=-1;
		internalList=new Vector();
		int rowCount=getDisplayedRowCount();
		int realCount=getRowCount();
		buffer=realCount/3;
		int iend=rowCount+buffer/2;
		if(realCount<iend){iend=getRowCount();}
		for(int i=0;i<iend;i++){
			RowMap obj=(RowMap)(list.get(i));
			internalList.add(obj);
		}
		for(Object obj:list){
		}
		DataTableModel.this.fireTableChanged(new TableModelEvent(DataTableModel.this));
	}

	private static class RowCountRequest extends Request{
		List list;
		public RowCountRequest(RequestListener rl, List box){
			super(rl);
			this.list=box;
		}
		/**
		 * size() runs on the data access thread that processes this request.
		 */
		public void process(){
			int rcount=list.size();
			deliverObject(new Integer(rcount),false);
		}
	}
}
