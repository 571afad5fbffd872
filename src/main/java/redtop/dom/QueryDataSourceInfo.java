package redtop.dom;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import redtop.util.Constructor;

/**
 * A named query over a base source. Column definitions and flags come from the master, while
 * ordering, descending bits and initializers are kept per query.
 */
public class QueryDataSourceInfo extends DataSourceInfo {
    protected DataSourceInfo baseDSI;
    public QueryDataSourceInfo(String qName, String sourceName,
                               DataSourceInfo baseDSI,
                               RowStore rowstore) {
        super (qName, sourceName, rowstore);
        this.baseDSI=baseDSI;
        masterDSI=baseDSI.getMasterDSI();
        // Registers this query's name with the master when the query is built.
        masterDSI.addQuery(this);
        if (this.sourceName==null)
            //if source name is null in case of queries the master one is used
            this.sourceName=masterDSI.getSourceName();
    }

    public DataSourceInfo getBaseDSI() {
        return baseDSI;
    }

    public MasterDataSourceInfo getMasterDSI() {
        return masterDSI;
    }

    public RowList.RowLoader createRowLoader(QueryKey queryKey) {
        RowStore rowstore=getRowStore();
        // Preparing on every call rebuilds the store's statement for this query's number of query
        // columns before the loader uses it.
        rowstore.prepare(this);
        return rowstore.createRowLoader(queryKey);
    }
    public int getColumnIndex(String colName) {
        return getMasterDSI().getColumnIndex(colName);
    }
    public int getColumnIndex(ColumnInfo ci) {
        return getMasterDSI().getColumnIndex(ci);
    }
    public ColumnInfo getColumn(Object colId) {
        return getMasterDSI().getColumn(colId);
    }
    public ColumnInfo getColumn(int index)
        throws ColumnIndexOutOfBoundsException {
        return getMasterDSI().getColumn(index);
    }
    public String getColumnName(int index)
        throws ColumnIndexOutOfBoundsException {
        return getMasterDSI().getColumnName(index);
    }
    public List getColumnNames() {
        return getMasterDSI().getColumnNames();
    }
    public List getDBColumnNames() {
        return getMasterDSI().getDBColumnNames();
    }

    public String getDBColumnName(String colName) {
        return getMasterDSI().getDBColumnName(colName);
    }
    public List getRealColumnNames() {
        return getMasterDSI().getRealColumnNames();
    }
    public List getPathColumnNames() {
        return getMasterDSI().getPathColumnNames();
    }
    public List getMutableColumnNames() {
        return getMasterDSI().getMutableColumnNames();
    }
    public List getKeyColumnNames() {
        return getMasterDSI().getKeyColumnNames();
    }
    public List getQueryColumnNames () {
        return queryColumnNames;
    }
    public Relation getRelation(String name) {
        return (Relation)attributes.get(name);
    }
    /**
     * When this query has no initializer of its own, the lookup falls back along the base chain.
     */
    public Constructor getInitializer(String colName) {
        Constructor constr=(Constructor)initConstructors.get(colName);
        if (constr!=null) return constr;
        return baseDSI.getInitializer(colName);
    }
    public String getInitArgument(String colName) {
        Constructor constr=(Constructor)initConstructors.get(colName);
        // The argument comes from this query only when it has its own constructor, even if that
        // argument is null.
        if (constr!=null)
            return (String)initArguments.get(colName);
        return baseDSI.getInitArgument(colName);
    }
    /**
     * @param order Each constructor based column has a specific order
     * within a group of such columns (columns AND queries).  Lower numbers
     * preceed larger numbers in retrieval or update or creation, etc. Specific
     * sypnax depends on the data source structure.  If one column depends
     * on the other (like evaluation) it the dependent column order is
     * defined as reflecting that the dependee column is evaluated beforehand,
     * e.g. it MUST be defined later than the dependee.
     */
    public boolean addConstructorColumn(ConstructorColumnInfo cci,
                                                              Object order, boolean desc) {
        // Only columns the master already knows are accepted; nothing is added to the master.
        if (getColumnIndex(cci)<0) return false;
        if (order!=null) {
            if (this.order==null) {
                this.order=new TreeMap(new Comparator() {
                    public int compare(Object o1, Object o2) {
                        return ((Number)o1).intValue()-((Number)o2).intValue();
                    }
                });
            }
            Object prev=this.order.put(order,cci);
            // Unlike the master, the position is read once after the put and reused for the desc
            // bit.
            int idx=getOrder().indexOf(cci);
            if (prev==null)
                descendingOrder=(descendingOrder&((1<<idx)-1))|((descendingOrder>>>idx)<<(idx+1));
            if (desc)
                descendingOrder|=1<<idx;
        }
        return true;
    }
    public boolean addPathColumn(PathColumnInfo pci) {
        // This goes to the master, so the path flag applies to every query built on it.
        return getMasterDSI().addPathColumn(pci);
    }

    int getDescendingOrder () {
        return descendingOrder;
    }
    /**
     * @param order Each such column
     * within a group of such columns (columns AND queries).  Lower numbers
     * preceed larger numbers in retrieval or update or creation, etc. Specific
     * sypnax depends on the data source structure.  If one column depends
     * on the other (like evaluation) it the dependent column order is
     * defined as reflecting that the dependee column is evaluated beforehand,
     * e.g. it MUST be defined later than the dependee.
     */
    public boolean addRealColumn(RealColumnInfo rci, String dbName,
                                                       boolean mutable, boolean key, Object order, boolean desc,
                                                       Constructor constr, String args) {
        // dbName, mutable and key are not stored here; those flags stay as the master has them.
        if (getColumnIndex(rci)<0) return false;
        if (order!=null) {
            if (this.order==null) {
                this.order=new TreeMap(new Comparator() {
                    public int compare(Object o1, Object o2) {
                        return ((Number)o1).intValue()-((Number)o2).intValue();
                    }
                });
            }
            Object prev=this.order.put(order,rci);
            int idx=getOrder().indexOf(rci);
            if (prev==null)
                descendingOrder=(descendingOrder&((1<<idx)-1))|((descendingOrder>>>idx)<<(idx+1));
            if (desc)
                descendingOrder|=1<<idx;
        }
        if (constr!=null) {
            initConstructors.put(rci.getName(),constr);
            initArguments.put(rci.getName(),args);
        }
        return true;
    }
    public Set getDependencies(ColumnInfo ci) {
        return getMasterDSI().getDependencies(ci);
    }
    public boolean isKeyColumn(int colIndex) {
        return getMasterDSI().isKeyColumn(colIndex);
    }
    public boolean isMutableColumn(int colIndex) {
        return getMasterDSI().isMutableColumn(colIndex);
    }
}
