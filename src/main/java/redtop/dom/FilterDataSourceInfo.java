/*
 * Builds a data source that answers queries by filtering, and optionally re-sorting, the rows
 * already loaded for another (base) data source rather than reading its own store. getQueryKey
 * pairs the base source's key with a key over this source's own query columns. createRowLoader
 * finds the base source's cached RowList for that base key and hands it to a FilterRowLoader. The
 * loader keeps only rows that FilterKey.evaluate accepts and sorts them by the source's order list
 * with a pooled MapComparator.
 */
package redtop.dom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import redtop.util.ChainedMap;
import redtop.util.FilterIterator;
import redtop.util.FrequentObjectManager;
import redtop.util.UnableToPrepareObjectException;
import redtop.util.Util;

public class FilterDataSourceInfo extends QueryDataSourceInfo {
	
	/**
	 * Passes null as the second superclass argument; when no row store is given, the row store of
	 * the wrapped source md is used, so SQL descriptions in FilterKey.toString go through that
	 * store.
	 */
	public FilterDataSourceInfo(String sourceName,DataSourceInfo md, RowStore rowStore) {
		super(sourceName, null, md, rowStore);
		if (rowStore==null) {
			this.rowStore=md.getRowStore();
		}
	}
	
	/**
	 * @return QueryKey where the filtered key carries some of the attributes while the base key carries the rest.
	 */
	public QueryKey getQueryKey(Map params) {
		return new FilterKey(
				baseDSI.getQueryKey(params),
				new DefaultQueryKey(getQueryColumnNames(), params)
			);
	}
	
   /**
    * The key must be a FilterKey from getQueryKey, or the cast fails. The base list is looked up
    * in the current DataSourceManager under the base source's name and then under the base half of
    * the key, so the base query must already be cached there.
    */
   public RowList.RowLoader createRowLoader(QueryKey key){
   	FilterKey fKey = (FilterKey) key;
   	Map parent = (Map) DataSourceManager.getCurrent().get(baseDSI.getName());
   	RowList baseList = (RowList) parent.get(fKey.baseKey);
   	return new FilterRowLoader(baseList, fKey);
   }
   
   /**
    * Only an equality condition on this source anchors the attribute; any other operator, or none,
    * defers to the base source, and null comes back if there is no base source.
    */
   public Relation getAnchor(String attrName){
   	 Relation attrCond= (Relation) attributes.get(attrName);
   	 return (attrCond!=null && attrCond.getOperator().equals("=")) 
   		? attrCond : (baseDSI!=null ? baseDSI.getAnchor(attrName) : null);
   }

	/**
	 * Each attribute value comes from either the base key or the filter key; each half is checked
	 * with its own source's relations.
	 */
	private class FilterKey extends ChainedMap implements QueryKey {
		private QueryKey baseKey;		//associating with this key
		private QueryKey filterKey;// of this dsi
		private StringBuffer descriptor;

		public FilterKey(QueryKey baseKey, QueryKey filterKey) {
			super(baseKey, filterKey);
			this.baseKey=baseKey;
			this.filterKey=filterKey;		}

		public DataSourceInfo getDSI() {
			return FilterDataSourceInfo.this;
		}
		/**
		 * @param candidate is the row to evaluate against the filtering attribute values of this key. 
		 * Evaluated attribute values may include nested BO values as well.
		 */
		public boolean evaluate(Map candidate) throws Relation.DataEvaluationException{			
			String srcName= getMasterDSI().getSourceName();
			if(!sourceName.equals(srcName))
				throw new Relation.DataEvaluationException(FilterDataSourceInfo.this +" representing database objects in "
					+srcName+" domain is reading from its sub-domain "+sourceName
					+" not represented by " + this );
			
			for(Iterator iter= filterKey.keySet().iterator();iter.hasNext();){
				String attr= (String) iter.next();
				Object rowValue= DataSourceBroker.valueAsObject(candidate.get(attr));
				Object keyValue= filterKey.get(attr);

				if(!getRelation(attr).evaluate(rowValue,keyValue)) return false;
			}
			
			for(Iterator iter= baseKey.keySet().iterator();iter.hasNext();){
				String attr= (String) iter.next();
				Object rowValue= DataSourceBroker.valueAsObject(candidate.get(attr));
				Object keyValue= baseKey.get(attr);

				if(!baseDSI.getRelation(attr).evaluate(rowValue,keyValue)) return false;  
			}
			return true;
		}
		public QueryKey getBaseQueryKey(){
			return baseKey;
		}
		/**
		 * The description is built once and cached, e.g. "<source>/(<base key>) AND <sql for a>
		 * AND <sql for b>" for filter attributes a and b, with each part rendered as SQL by the
		 * row store.
		 */
		public String toString() {
			if (descriptor!=null) {
			  return descriptor.toString();
			} 
			descriptor = new StringBuffer(getDSI().toString());
			descriptor.append('/');
			descriptor.append("(");
			descriptor.append(baseKey.toString());
			descriptor.append(")");
			for(Iterator iter= filterKey.keySet().iterator();iter.hasNext();){
				descriptor.append(" AND ");
				String attr= (String) iter.next();
				 Relation rel= getRelation(attr);
				String descrAttr= rowStore.getSQL(rel,attr,filterKey.get(attr));
				descriptor.append(descrAttr);
			}
			return descriptor.toString();
		}
	}
	
	/**
	 * Streams the filtered rows of parentList one at a time; hasMore finds the next row and load
	 * returns it.
	 */
	class FilterRowLoader extends RowList.RowLoader{
		private final RowList parentList;
		private Iterator iterator;
		private RowMap rm;
		private final FrequentObjectManager MAP_COMPARATOR_MANAGER= new MapComparatorsManager();
		
		public FilterRowLoader(RowList parentList, FilterKey fKey){
			this.key= fKey;
			dsi= this.key.getDSI();
			// The row cache comes from the master source's entry in the current DataSourceManager,
			// while getRowCache below answers with the parent list's cache.
			rowCache= (DataSourceManager.QueryCache) DataSourceManager.getCurrent().get(dsi.getMasterDSI().getName());
		 	this.parentList= parentList;
		}
		
		/**
		 * Walks the prepared iterator until it finds a row whose key is not yet cached as a
		 * RowMap, leaves it in rm and returns true. A row already cached as itself and present in
		 * the list is skipped. The same key cached for a different row, or a cached row missing
		 * from the list, raises IllegalStateException. If the row list grew during this call, that
		 * many further rows are skipped before returning true.
		 */
		public boolean hasMore() {
			DataSourceManager.QueryCache cache= rowCache;
			int initialSize= rowList.getRowCount();
			if(iterator==null){
				iterator= prepareRowIterator();
			}
			for(;iterator.hasNext();){
				rm= (RowMap) iterator.next();
				Map rKey= rm.getKey();
				Object firstInList= null;
				int populatedRows= rowList.getRowCount()-initialSize;
				if(populatedRows>0){
					for(;populatedRows>0 && iterator.hasNext()	; populatedRows--){//scroll down
						iterator.next();
					}
					return true;
				}
						
				if(!cache.containsKey(rKey) 
						|| !((firstInList= cache.get(rKey)) instanceof RowMap)	)	return true;
				else{
					if(firstInList!=rm)	throw new IllegalStateException(rm+" key " +rKey
							+" is indentical to another cached row "+ firstInList);
					else if(!rowList.contains(rm))	throw new IllegalStateException(rowList+" is missing "+ rm);
				}
			}
			return false;
		}

		/**
		 * the method load() is repeatable
		 */
		protected RowMap load() {
			return rm;
		}

		protected RowMap load(int rowIdx) {
			throw new UnsupportedOperationException(this+" can not scroll to "+rowIdx );
		}

		protected int size() {
			throw new UnsupportedOperationException(this + " cannot tell the number of rows upfront");
		}

		protected void close() {}

		protected DataSourceManager.QueryCache getRowCache() {
			return parentList.getRowCache();
		}

		/**
		 * Rows whose evaluation throws count as non-matching. Without an order list the filtered
		 * iterator stays lazy; with one, every match is drained into a list first and sorted, so
		 * the parent is fully read up front.
		 */
		protected Iterator prepareRowIterator() {
			Iterator originalIterator= parentList.iterator();
			Iterator filteredIter= new FilterIterator(originalIterator){
			 protected boolean check(Object o){
			 	try {
					return key.evaluate((RowMap) o);
				} catch (Relation.DataEvaluationException e) {
					return false;
				}
			  }
			};
			DataSourceInfo dsi= FilterDataSourceInfo.this;
			List order= dsi.getOrder();
			if(order==null || order.isEmpty()) return filteredIter;
			
			//sort filtered rows
			List sorted= new ArrayList();
			for(;filteredIter.hasNext();) sorted.add(filteredIter.next());
			// The comparator is borrowed from the pool for this source and given back once sorting
			// is done.
			Comparator comparator= (Comparator) MAP_COMPARATOR_MANAGER.getObject(dsi);
			Collections.sort(sorted,comparator);
			MAP_COMPARATOR_MANAGER.returnObject(comparator);
			return sorted.iterator();
		}
	}//~class FilterRowLoader

	private static class MapComparatorsManager extends FrequentObjectManager{
		protected Object constructObject() {
			return new MapComparator();
		}
		/**
		 * A wrong argument type becomes UnableToPrepareObjectException; the class names for its
		 * message are resolved on first use and kept in the static fields.
		 */
		protected void prepareObject(Object comparator, Object info) throws UnableToPrepareObjectException {
			try{
				((MapComparator) comparator).loadOrderList((DataSourceInfo) info);
			}catch(ClassCastException ex){
				throw new UnableToPrepareObjectException("Expecting an object of type "
					 +(mapComparatorClass==null 
							? (mapComparatorClass= classForName("redtop.dom.FilterDataSourceInfo$MapComparatorsManager$MapComparator"))
							: mapComparatorClass)
					+" and argument of type "
					+(filterRowLoaderClass==null? (filterRowLoaderClass=classForName("redtop.dom.FilterDataSourceInfo$FilterRowLoader")): filterRowLoaderClass)
					,comparator,info);
			}
		}
		private class MapComparator implements Comparator{
			protected List order;	//sort keys
			protected int descendingOrder;
			protected void loadOrderList(DataSourceInfo dsi){
				descendingOrder= dsi.getDescendingOrder();
				order= dsi.getOrder();
			}
			/**
			 * Compares the order columns in turn until one differs, unwrapping ColValue cells
			 * first. Codes from Util.compare map as: 0 gives -1, 1 gives 1, 2 moves to the next
			 * column, 3 returns the current result, and 4 throws.
			 */
			public int compare(Object m1, Object m2) {
				int result=0	, orderSize= order.size();
				for(int count=0;result==0 && count<orderSize; count++){
					String orderColId= order.get(count).toString();
					Object value1= ((Map) m1).get(orderColId);
					if(value1 instanceof RowMap.ColValue){
						value1= ((RowMap.ColValue) value1).getValueAsObject();
					}
					Object value2= ((Map) m2).get(orderColId);
					if(value2 instanceof RowMap.ColValue){
						value2= ((RowMap.ColValue) value2).getValueAsObject();
					}
					switch(Util.compare(value1, value2)){
						case 0: result=-1; break;
						case 1: result=1;  break;
						case 2: continue; //skip this attribute values they are equal
						case 3: return result;
						case 4: throw new UnsupportedOperationException("Unable to compare "+ 
						m1+'/'+orderColId+'/'+ "value "+ value1 + " to " 
						+m2+'/'+orderColId+'/'+ "value "+ value2);
					}
					// Bit count of descendingOrder reverses that column: with order [a, b] and
					// descendingOrder 2, a sorts ascending and b descending.
					if( (descendingOrder & (1<<count)) !=0) result= -result; //reverse sort order
				}
				return result;
			}
		}
	}
	
	static interface Marker{}

	static Class filterRowLoaderClass;//referenced in MapComparatorsManager error message
	static Class mapComparatorClass;//referenced in MapComparatorsManager error message
	
	/**
	 * A missing class becomes NoClassDefFoundError, which is unchecked, so callers need no catch.
	 */
	static Class classForName(String className) {
		Class cls;
		try {
			cls = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		return cls;
	}
}//~class FilterDataSourceInfo
