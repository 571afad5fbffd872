package redtop.dom;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

 class JDBCRowStoreClosure implements Iterator{
 	private int index;
	private final int descending;
 	private final DataSourceInfo dsi;
 	private final List order;
 	private int lastIndex;
 	private String dbColumnName;
	
 		JDBCRowStoreClosure(List order,DataSourceInfo dsi, int descending ) {
 			this.order= order;
 			this.dsi=dsi;
			this.descending= descending;
 			index=-1;
 			lastIndex= order.size()-1;
 		}

			public boolean hasNext() {
				while(index< lastIndex ){
					index++; 
					String attrName= ((DataSourceInfo.ColumnInfo) order.get(index)).getName();
					dbColumnName= dsi.getDBColumnName(attrName);
					if(dbColumnName==null || dbColumnName.trim().length()==0) continue;
					else return true;
				}
				return false;
			}

			public Object next() throws NoSuchElementException{
				if(dbColumnName!=null)		return ((descending & (1<<index))==0 ? dbColumnName :dbColumnName+" DESC");
				else throw new NoSuchElementException();
			}
			
			public void remove() throws UnsupportedOperationException{
				throw new UnsupportedOperationException();
			}
		}//~ class JDBCRowStoreClosure
