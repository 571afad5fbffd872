package redtop.dom;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import javax.infobus.ImmediateAccess;

import redtop.util.ChainedMap;
import redtop.util.Constructor;
import redtop.util.FrequentObjectManager;
import redtop.util.ListPairMap;
import redtop.util.ProxyMap;
import redtop.util.UnableToPrepareObjectException;
import redtop.util.Util;

/**
 * Provides access to the database schema and associated data constraints.
 * Provides access to the master database schema if this schema is a proxy to the master.
 */
public abstract class DataSourceInfo {
	/**
	 * Pooled sets are cleared before reuse. A null blueprint yields an empty set, and a blueprint
	 * that is not a Collection fails with UnableToPrepareObjectException.
	 */
	protected final static FrequentObjectManager columnSetManager = new FrequentObjectManager()  { //recycles column sets

										   /**create new hash set*/
										   protected Object constructObject() {
											   return new HashSet();
										   }

										   /**clear the existing set or compose it from new columns*/
										   protected void prepareObject(Object recyclableObject, Object blueprint) throws UnableToPrepareObjectException {
											   try {
												   ((HashSet)recyclableObject).clear();
												   if(blueprint!=null) ((HashSet)recyclableObject).addAll((Collection)blueprint);
											   } catch(ClassCastException cce) {
												   throw new UnableToPrepareObjectException(recyclableObject, blueprint);
											   }
										   }
									   };
									   
	//short name used by the application; the db name if no shortcut was given
	protected final String name; 
	protected String sourceName;
	
	protected RowStore rowStore;

	protected MasterDataSourceInfo masterDSI;
	protected Map columnDependencies;
	
	final protected ListPairMap initConstructors = new ListPairMap(new ArrayList());
	final protected ListPairMap initArguments = new ListPairMap(new ArrayList());
	
	final protected ListPairMap attributes = new ListPairMap(new ArrayList()); //relations by column name
	
	final protected List queryColumnNames = attributes.keyList(); //list of param column names, same as attributes.keys

	protected SortedMap order;
	protected List orderList;
	protected int descendingOrder = 0;

	//lazily loaded classes returned as column data types
	static Class dataItemClass;
	static Class rowMapClass;
	
	/**
	 * @param shortcutName to be used within application, may be same as db name or shortcut assigned by application
	 * @param dbName name used to refer to this data source in the database
	 */
	public DataSourceInfo(String shortcutName, String dbName, RowStore rowStore) {
		// A null shortcut falls back to the db name, so name and sourceName are equal in that
		// case.
		this.name = (shortcutName == null) ? dbName : shortcutName;
		this.sourceName = dbName;
		this.rowStore = rowStore;
	}

	/**
	 * @return short name ready to be used by the application
	 */
	final public String getName() {
		return name;
	}
		
	/**
	 * @return dbName used to identify this source in the database
	 */
	public String getSourceName() {
		return sourceName;
	}

	/**
	 * @param params map of all parameters (those who are not here are ignored)
	 * @return queryKey
	 */
	public QueryKey getQueryKey(Map params) {
		return new DefaultQueryKey(getQueryColumnNames(), params);
	}
	
	/**
	 * @return master data source info
	 */
	public abstract MasterDataSourceInfo getMasterDSI() ;
	
	//rowLoader factory
	public abstract RowList.RowLoader createRowLoader(QueryKey params);
		
	public abstract int getColumnIndex(String columnName);	
	
	public abstract int getColumnIndex(ColumnInfo column);	

	public abstract ColumnInfo getColumn(Object nameOrIndex) ;	
	
	public abstract ColumnInfo getColumn(int i) throws ColumnIndexOutOfBoundsException;

	public abstract String getColumnName(int i) throws ColumnIndexOutOfBoundsException;	

	public abstract List getColumnNames();
	
	public abstract List getDBColumnNames(); //'as is'
	public abstract String getDBColumnName(String columnName); 
	
	public abstract List getRealColumnNames();
	public abstract List getMutableColumnNames();
	
	public abstract boolean addConstructorColumn(ConstructorColumnInfo column, Object dataType, boolean isKey); 
	public abstract boolean addPathColumn(PathColumnInfo column);
	public abstract List getPathColumnNames();
	
	public abstract List getKeyColumnNames();
	public abstract List getQueryColumnNames();
	public abstract boolean addRealColumn(RealColumnInfo column, String dbColumn, boolean isKey, boolean isMutable, 
										  Object dataType, boolean isAttribute, Constructor constructor, String constructorString);	

	public abstract boolean isKeyColumn(int i) ;
	public abstract boolean isMutableColumn(int i) ;
	
	public abstract Set getDependencies(ColumnInfo column);

	int getDescendingOrder() {
		return descendingOrder;
	}
	public List getOrder() {
		// With no order map, the last computed list, possibly null, is returned. Otherwise the
		// list is rebuilt on every call, in ascending key order of the map.
		if(order!=null) {
			Collection temp = order.values();
			if(temp instanceof List) {
				orderList = (List)temp;
			} else {
				orderList = new ArrayList(temp);
			}
		}
		return orderList;
	}
	
	public Constructor getInitializer(String columnName) { //by indexed name if possible
		return (Constructor)initConstructors.get(columnName);
	}
	public String getInitArgument(String columnName) { //by indexed name if possible
		return (String)initArguments.get(columnName);
	}
	
	/**
	 * @param columnName either name or name of real column for link
	 * @param relation expression constraining the column
	 * @return false if there is no such column
	 */
	public boolean addRelation(String columnName, Relation relation) {
		// Relations are accepted only for columns this source resolves to an index of 0 or more.
		if(getColumnIndex(columnName)>-1) {
			attributes.put(columnName, relation);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * @return relation or null if none present
	 */
	public Relation getRelation(ColumnInfo column) { //by name
		// Lookup goes through index and name, so the relation is found under the column's own
		// name. An unknown column gives index -1, which getColumnName may reject.
		return (Relation)attributes.get(getColumnName(getColumnIndex(column)));
	}
	public Relation getRelation(Object nameOrIndex) { //by indexed name if possible
		return (Relation)attributes.get(nameOrIndex);
	}
	
	/**
	 * @param columnName 
	 * @return the relation of this column if it is an equality (columnName = value), otherwise null
	 */
    public Relation getAnchor(String columnName) { //lookup by indexed name if possible
		Relation result = (Relation)attributes.get(columnName);
		// The operator must equal "=" exactly, so "<=" and ">=" are not anchors. The not flag is
		// not checked here.
		if(result==null || !result.getOperator().equals("=")) return null;
		
		return result;
	}
	
	/**
	 * @param columnName column whose current value is not specified
	 * @return an initial value built by the column initializer, or if none, the value from the container storage (null if no storage)
	 */
	public Object getInitialValue(String columnName, ChainedMap container) {
		Constructor constructor = getInitializer(columnName);
		String constructorString = getInitArgument(columnName);

		// An initializer takes precedence over any value inherited from the container's storage.
		if(constructor!=null) {
			 return constructor.construct(constructorString, container);
		} else {
			final Map storage = container.getStorage();
			if(storage!=null) {
			  return storage.get(columnName); //inherit from parent!
			} else {
				return null;
			}
		}
	}

	public String toString() {
		return name;
	}

	/**
	 * @return rowStore
	 */
	public RowStore getRowStore() {
		// A source without its own store delegates to the master, so masterDSI must be set in that
		// case.
		if(rowStore!=null) {
			return rowStore;
		} else {
			return masterDSI.getRowStore();
		}
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch(ClassNotFoundException cnfe) {
			// A missing class surfaces as an Error on first use of the data type instead of as a
			// checked exception.
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
	
	/**
	 * specifies relational constraints for a key column for retrieval/storage/hashing
	 */
	static public final class Relation {
		private boolean not;
		private String relOperator; //comparison operator, or MATCH, QBE
		private Constructor constructor;
		private String constructorString;
		private Object constValue;
		
		public static class DataEvaluationException extends IllegalArgumentException {
			protected DataEvaluationException(String message) {super(message);}
		}

		private static final Map CONSTRUCTOR_MAP = new HashMap();
	
		public Relation(String relOperator, boolean not, Constructor constructor, String args) {
			this.relOperator = relOperator;
			this.not = not;
			this.constructor = constructor;	
			this.constructorString = args;
			this.constValue = null;
		}

		public Relation(String relOperator, boolean not, Object constValue) {
			this.relOperator = relOperator;
			this.not = not;
			this.constructor = null;
			this.constructorString = null;
			this.constValue = constValue;
		}
		public String getOperator() {
			return relOperator;
		}
		public boolean not() {
			return not;
		}
		public Object construct(Map container) {
			// A non-null constant always wins. Otherwise the constructor builds a fresh value from
			// the container on each call.
			return (constValue==null)? constructor.construct(constructorString, container) : constValue;
		}
		
		/** 
		 * compares <code>value</code> against <code>compare</code> using the operator
		 * @param value  left hand
		 * @param compare  right hand
		 * @return true if the relation holds
		 * @throws DataEvaluationException if values cannot be compared
		 */
		public boolean evaluate(Object value, Object compare) throws DataEvaluationException {
			boolean result;

			// Both operators do a lower-cased substring test, so "Smith" MATCH "mi" holds. An
			// empty pattern makes QBE hold regardless of not, and makes MATCH hold only for an
			// empty value. An empty value against a non-empty pattern yields not.
			if(relOperator.equals("MATCH")|| relOperator.equals("QBE")) { //case insensitive substring match
				try {
					if(compare == null || compare.toString().length()==0) {
						if(relOperator.equals("QBE")) return true; //don't care..
						return not != (value==null || value.toString().length()==0);
					}
					if(value == null || value.toString().length() == 0) {
						return not;
					}
					String pattern = compare.toString().toLowerCase();
					return not != (value.toString().toLowerCase().indexOf(pattern) > -1);
				} catch(Exception e) {
					// Any failure while evaluating is rethrown as DataEvaluationException, naming
					// both operands and the operator.
					throw new DataEvaluationException(" unable to evaluate expression " + value.getClass()+ "::" +value + " " + relOperator + " " + compare.getClass() + "::"+compare+ " because " + e.getMessage());
				}
			}

			// The operator is tested by the characters it contains. For example, "<=" holds for
			// codes 0 and 2, and "<>" holds for codes 0 and 1.
			switch(Util.compare(value, compare)) {
				case 1: //greater
					result = (relOperator.indexOf(">")>-1);
				break;
				case 0: //less
					result = (relOperator.indexOf("<")>-1);
				break;
				case 2: //equal
					result = (relOperator.indexOf("=")>-1);
				break;
				case 3: //not comparable, not equal
					// Incomparable, unequal values never satisfy the relation before negation, so
					// with not set they yield true.
					result = false;
				break;
				default:
					throw new DataEvaluationException("unable to evaluate expression " + value.getClass()+ "::" +value + " " + relOperator + " " + compare.getClass() + "::"+compare);
			}
			// Negation is applied here only for comparison operators. MATCH and QBE apply it
			// themselves above.
			return not? !result : result;
		}
	
		public boolean evaluate(Object value, Map compareContainer) throws DataEvaluationException {
			return evaluate(value, construct(compareContainer));
		}
	}
	
	/**
	 * query parameters of this data source, keyed by query column names
	 */
	public  class DefaultQueryKey extends ListPairMap implements QueryKey {
		/**
		 * This caches toString(). Every put clears it, so the description always reflects the
		 * current values.
		 */
		private StringBuffer descriptor;

		/**
		 * construct record id over the columns list or none at all
		 */
		public DefaultQueryKey(List list, Map containerOrMaps) {
			super(list);
			// With a null container the key has its columns but holds no values.
			if(containerOrMaps!=null) {
				for(Object keyNameOrIndex : list) {
					Relation relation = getRelation(keyNameOrIndex);
					Object val = null;
					if(relation==null) { //just take from container
						val = containerOrMaps.get(keyNameOrIndex);
					} else { //construct from relation
						val = relation.construct(containerOrMaps);
					}
				
					// Values are unwrapped before put so that the raw object is cast to the column
					// type.
					if(val instanceof javax.infobus.ImmediateAccess) { //unwrap the value
						val = ((ImmediateAccess)val).getValueAsObject();
					}
					put(keyNameOrIndex, val);
				}
			}
		}
		
		/**
		 * stores the value cast to the column type
		 * @throws ColumnIndexOutOfBoundsException if there is no such column
		 */
		public Object put(Object nameOrIndex, Object value) {
			// Every stored value is cast to its column's type. An unknown name throws instead of
			// storing.
			ColumnInfo column = getColumn(nameOrIndex);
			
			if(column==null) throw new ColumnIndexOutOfBoundsException(DataSourceInfo.this + "has no such column " + nameOrIndex);
			descriptor = null; // toString() describes the new value
			return super.put(nameOrIndex, Util.castObject(value, column.getType()));
		}
		
		/**
		 * @return DSI that owns this params
		 */
		public DataSourceInfo getDSI() {
			return DataSourceInfo.this;
		}
	
		/**
		 * evaluate using actual objects!
		 * @param record rowMap over BO containing representation of the fields of this queryKey
		 */
		public boolean evaluate(Map record) throws Relation.DataEvaluationException {
			// A record is accepted only when this source and its master share the same db source
			// name.
			String sourceName = getMasterDSI().getSourceName();

			if(!DataSourceInfo.this.sourceName.equals(sourceName)) {
				throw new Relation.DataEvaluationException(DataSourceInfo.this + " storing records in " + sourceName + " is given a record from " + DataSourceInfo.this.sourceName + " not represented by " +  this);
			}

			// Every key column needs a relation here. The first relation that fails ends the check
			// with false.
			for (String columnName: (List<String>)keyList()) {
				Object val = DataSourceBroker.valueAsObject(record.get(columnName));

				Object u = get(columnName);
				if(!getRelation(columnName).evaluate(val, u)) {
					return false;
				}
			}
			return true;
		}

		public String toString() {
			if(descriptor!=null) return descriptor.toString(); //cached
			
			// The format is "name/cond1,cond2". Conditions come from the row store's expression,
			// blank ones are skipped, and quotes are removed.
			descriptor = new StringBuffer(getDSI().toString());
			descriptor.append('/'); // marker between owner and conditions
			
			for (Iterator i = keyList().iterator(); i.hasNext();) {				
				String columnName = (String)i.next();
				Relation r = getRelation(columnName);
				String condition = getRowStore().getExpression(r, columnName, get(columnName));
				if(condition != null && condition.trim().length() > 0) {
					descriptor.append(condition.trim().replaceAll("'", "")); //quotes stripped
					if(i.hasNext()) {
						descriptor.append(',');
					} else {
						break;
					}
				}
			}
			
			return descriptor.toString();
		}
		public boolean equals(Object that) {
			// Keys compare equal when their descriptions match, meaning the same source name and
			// the same rendered conditions.
			return this.toString().equals(that.toString());
		}
	}
	
	static public class LinkColumnInfo
	extends PathColumnInfo
	{
		public LinkColumnInfo(String name, String dbName) {
			super(name, dbName);
		}

		public Object getDataType() {
			// The class is loaded once on first use and kept in a static field shared by all link
			// columns.
			if(rowMapClass==null) {
				rowMapClass = classForName("redtop.dom.RowMap");
			}
			return rowMapClass;
		}

		public String getDomainSourceName() {
			return dsName;
		}
	}
	
	public interface ColumnInfo {
		String getName(); //straight translation of column name
		Object getDataType();
		Class getType(); //must be a class

		Set dependsOn();

		Object constructValue(Map proxyObject); //constructor column builds its value from driver map
		
		void addParameter(String key, Constructor constructor, String args);
		Set getParameters();
	}
	
	static public class RealColumnInfo
	extends AbstractColumnInfo{
		private final Object overridenType;
		public RealColumnInfo(String colName, Object dataType) {
            super(colName);
            overridenType = dataType;
        }
		/**
		 * A real column reports null rather than an empty set, because it reads no other columns.
		 */
		public Set dependsOn() {
			return null;
		}
		public Object constructValue(Map proxyObject) {
			// Real column values come from storage and are never computed.
			throw new UnsupportedOperationException("Real column cannot construct itself");
		}
		public Object getDataType() {
			return overridenType;
		}
	}
	
	public static final class ColumnIndexOutOfBoundsException
	extends IndexOutOfBoundsException
	{
		public ColumnIndexOutOfBoundsException() {
			super();
		}
		public ColumnIndexOutOfBoundsException(String message) {
			super(message);
		}
	}
	
	static public class ConstructorColumnInfo
	extends AbstractColumnInfo
	{
		final protected Constructor constructor;
		final protected String args;
		final protected Class overridenType;
		final protected Set dependsOnColumns = new HashSet();

		/**
		 * There is one proxy per column, and it records every read into this column's
		 * dependsOnColumns.
		 */
		final protected ProxyMap proxyStash = new ConstructorProxyMap(this); //proxy reused for every construction
		
		public ConstructorColumnInfo(String name, Constructor constructor, String args, Class dataType) {
			super(name);
			this.constructor = constructor;
			this.args = args;
			this.overridenType = dataType;
		}
	
		/**
		 * 
		 * @return set of dependencies (column or choice names)
		 */
		public Set dependsOn() {
			return dependsOnColumns;
		}
		
		public Object constructValue(Map proxyObject) {
			synchronized(proxyStash) { //the proxy is shared, so only one construction at a time
				// The shared proxy is pointed at the current row before each construction.
				// Dependencies accumulate across all constructions.
				proxyStash.setMap(proxyObject);

				return constructor.construct(args, proxyStash);
			}
		}
		public Object getDataType() {
			return overridenType;
		}
	}

	/** 
	 * parameters of a column value, each built by its constructor
	 */
	static final protected class ParameterSet
	extends HashSet
	{
		public ParameterSet() {
			super(10);
		}

		public void addParameter(String path, Constructor constructor, String args) {
			// Entries are arrays, which compare by identity, so adding the same arguments twice
			// keeps two separate entries.
			this.add(new Object[] {path, constructor, args});
		}
		public Map createMap(Map proxy) {
			Map constructedParams = new HashMap(this.size());
			
			for (Object[] arr : ((Iterable<Object[]>)this)) {
				// Each parameter is built through the given proxy, keyed by its path, so reads
				// made while building it are recorded too.
				constructedParams.put(arr[0], ((Constructor)arr[1]).construct((String)arr[2], proxy));
			}
			return constructedParams;
		}

	}

	static public class PathColumnInfo
	extends AbstractColumnInfo
	{
		final protected String dsName;
		final protected Set dependsOnColumns = new HashSet();
		
		public PathColumnInfo(String name, String dsName) {
			super(name);
			this.dsName = dsName;
			// Only path columns get a parameter set. For other columns addParameter is ignored.
			this.parameterSet = new ParameterSet();
		}
		
		public Object getDataType() {
        	if(dataItemClass==null) {
				dataItemClass = classForName("javax.infobus.DataItem");
			}
			return dataItemClass;
		}
		
		/**
		 * 
		 * @return set of dependencies (column or choice names)
		 */
		public Set dependsOn() {
			return dependsOnColumns;
		}
		
		public Object constructValue(Map proxyObject) {
			RowMap rowMap = (RowMap)proxyObject;
			
			// No storage is registered under dsName for this row's cache, so the path has no
			// value.
			Map storage = (Map)rowMap.getRowCache().getDSM().get(dsName);
			if(storage==null) return null; 

			//proxy over the row that records the columns read
			PathProxyMap res = new PathProxyMap(this, rowMap);

			// Parameters are built through the recording proxy, so columns they read also become
			// dependencies.
			Map cparams = parameterSet.createMap(res); //value constructor driven by dependency map
		
			// The lookup key chains the row's parent, the recording row proxy, and the constructed
			// parameters.
			ChainedMap containmentChain = new ChainedMap(rowMap.getParent(), res);
			
			containmentChain = new ChainedMap(containmentChain, cparams);
			
			//the storage looks up the target by the chained map
			Object result = storage.get(containmentChain);
			// A returned list is reparented to the row that asked for it.
			if(result instanceof RowList) {
				((RowList)result).setParent(rowMap);
			}
			
			return result;
		}
	}
	
	static public abstract class AbstractColumnInfo
	implements ColumnInfo
	{
		protected String name;

		public AbstractColumnInfo(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
		public boolean equals(Object that) {
			// Columns are equal by name alone, whatever their kind.
			if(!(that instanceof ColumnInfo)) return false;
			
			return ((ColumnInfo)that).getName().equals(getName());
		}
		public String toString() {
			return name;
		}
		
		public Class getType() {
            Object type = getDataType();
            if(type == null) return null;
			final Object declaredType = type;
			// Non-Class types are mapped through DATA_TYPES. An unmapped type throws, while a null
			// data type returns null.
			if(!(type instanceof Class)) { //can be java.sql.Types
				type = DataSourceBroker.DATA_TYPES.get(type); //convert to java type
			}
			if(type == null) {
				throw new IllegalArgumentException("Unknown data type " + declaredType);
			}
			
			return (Class)type;
		}

		protected ParameterSet parameterSet = null;
		
		/**
		 * adds to the parameterSet value of parameter 
		 */
		public void addParameter(String key, Constructor constructor, String args) {
			// Columns without a parameter set silently drop parameters.
			if(parameterSet!=null) parameterSet.addParameter(key, constructor, args);
		}
		
		/**
		 * @return parameterSet: set of tag names used by value constructor
		 */
		public Set getParameters() {
			return (this.parameterSet);
		}

		public abstract Object constructValue(Map proxyObject);

		public abstract Object getDataType();

		public abstract Set dependsOn();
	}
}
