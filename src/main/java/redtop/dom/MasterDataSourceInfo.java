/*
 * Holds the column catalogue of a master data source: ColumnInfo objects reachable by name and by
 * position, a map from Java column names to database column names, and bit sets that mark each
 * position as real, path, immutable or key. The add methods register columns and set those bits.
 * The name-list getters build read-only lists from the bits on their first call and cache them,
 * and addRealColumn clears the real, mutable and key caches so they are rebuilt. Query sources
 * register their names here through addQuery, and getDependencies computes and caches the set of
 * columns that depend on a column, directly or through other columns.
 */
package redtop.dom;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import redtop.util.Constructor;
import redtop.util.HashedList;
import redtop.util.ListPairMap;

class MasterDataSourceInfo extends DataSourceInfo {
    protected final List columnNames = new HashedList();
    /**
     * Built over columnNames, so a column's position is its index in that list, and the bit sets
     * below are indexed by that position.
     */
    protected final ListPairMap columns = new ListPairMap(columnNames);

    // Indexes of implicitly defined column types
    protected final BitSet realColumnIndexes = new BitSet();
    protected final BitSet pathColumnIndexes = new BitSet();
    /**
     * A set bit marks a column as not mutable, so every column counts as mutable unless it is
     * marked here.
     */
    protected final BitSet immutableColumnIndexes = new BitSet();
    protected final BitSet keyColumnIndexes = new BitSet();

    /**
     * Maps Java column names to database column names, and only addRealColumn fills it, so path
     * and constructor columns have no database name.
     */
    protected ListPairMap javaDBColumnNames =
        new ListPairMap(new ArrayList());
    
    /**
     * Lazily built, unmodifiable name lists, where null means the list has not been built yet.
     */
    protected List realColumnNames;
    protected List pathColumnNames;
    protected List mutableColumnNames;
    protected List keyColumnNames;

    /**
     * Cache for getDependencies, keyed by ColumnInfo and created on first use.
     */
    protected Map columnDependencies;
    /**
     * Holds the names of query sources built on this one, and since it is a set, adding the same
     * name again makes addQuery return false.
     */
    private final Set queries=new HashSet();

    public MasterDataSourceInfo(String name, String sourceName, RowStore rowstore) {
        super (name, sourceName, rowstore);
    }

    /**
     * A master source is its own master, and query sources send their column lookups to this
     * object.
     */
    public MasterDataSourceInfo getMasterDSI() {
        return this;
    }
    public RowList.RowLoader createRowLoader(QueryKey queryKey) {
        return rowStore.createRowLoader(queryKey);
    }

    public Set getQueries() {
        return queries;
    }
    public boolean addQuery(QueryDataSourceInfo qdsi) {
        return queries.add(qdsi.getName());
    }
    /**
     * Returns -1 when the name is not registered, as List.indexOf does.
     */
    public int getColumnIndex(String colName) {
        return columnNames.indexOf(colName);
    }
    public int getColumnIndex(ColumnInfo ci) {
        return columnNames.indexOf(ci.getName());
    }
    public ColumnInfo getColumn(Object colId) {
        return (ColumnInfo)columns.get(colId);
    }
    /**
     * A position outside the registered range is rethrown as ColumnIndexOutOfBoundsException with
     * the original message.
     */
    public ColumnInfo getColumn(int index)
        throws ColumnIndexOutOfBoundsException {
        try {
            return (ColumnInfo)columns.get(index);
        } catch (IndexOutOfBoundsException oobe) {
            throw new ColumnIndexOutOfBoundsException(oobe.getMessage());
        }
    }
    public String getColumnName(int index)
        throws ColumnIndexOutOfBoundsException {
        try {
            return columnNames.get(index).toString();
        } catch (IndexOutOfBoundsException oobe) {
            throw new ColumnIndexOutOfBoundsException(oobe.getMessage());
        }
    }
    /**
     * Returns the live list, not a copy, and the positions in it are the ones the bit sets rely
     * on.
     */
    public List getColumnNames() {
        return columnNames;
    }
    public List getDBColumnNames() {
        // Read-only view over the database names held in javaDBColumnNames.
        return Collections.unmodifiableList((List)javaDBColumnNames.values());
    }

    public String getDBColumnName(String colName) {
        return (String)javaDBColumnNames.get(colName);
    }
    public List getRealColumnNames() {
        if (realColumnNames == null) {
            // stream columns are placed after the other columns
            SortedSet realColumns = new TreeSet(new Comparator() {
                    public int compare(Object o1, Object o2) {
                        Object dt1 = ((ColumnInfo)o1).getDataType();
                        Object dt2 = ((ColumnInfo)o2).getDataType();
                        if (dt2 == null || !dt2.toString().endsWith("STREAM"))
                            return 1;
                        return dt1==null?-1:
                            dt1.toString().endsWith("STREAM")?1:-1;
                    }
                });
            realColumns.addAll(columns.values());
            realColumnNames =new HashedList();
            // Keeps only columns whose position is marked real, so path and constructor columns
            // are left out of the list.
            for (Iterator it=realColumns.iterator();it.hasNext();) {
                int index=getColumnIndex((ColumnInfo)it.next());
                if (realColumnIndexes.get(index))
                    realColumnNames.add(columnNames.get(index));
            }
            // Stays cached until addRealColumn resets it to null.
            realColumnNames=Collections.unmodifiableList(realColumnNames);
        }
        return realColumnNames;
    }
    /**
     * Built once from pathColumnIndexes in column order and reused after that.
     */
    public List getPathColumnNames() {
        if (pathColumnNames == null) {
            pathColumnNames=new HashedList();
            List names=getColumnNames();
            for (int i=0,n=names.size();i<n;i++) {
                if (pathColumnIndexes.get(i))
                    pathColumnNames.add(names.get(i));
            }
            pathColumnNames=Collections.unmodifiableList(pathColumnNames);
        }
        return pathColumnNames;
    }
    public List getMutableColumnNames() {
        if (mutableColumnNames==null) {
            mutableColumnNames=new HashedList();
            List names=getColumnNames();
            for (int i=0,n=names.size();i<n;i++) {
                // Lists any column not marked immutable, including path and constructor columns.
                if (!immutableColumnIndexes.get(i))
                    mutableColumnNames.add(names.get(i));
            }
            mutableColumnNames=Collections.unmodifiableList(mutableColumnNames);
        }
        return mutableColumnNames;
    }
    public List getKeyColumnNames() {
        if (keyColumnNames == null) {
            keyColumnNames=new HashedList();
            List names=getColumnNames();
            for (int i=0,n=names.size();i<n;i++) {
                if (keyColumnIndexes.get(i))
                    keyColumnNames.add(names.get(i));
            }
            keyColumnNames=Collections.unmodifiableList(keyColumnNames);
        }
        return keyColumnNames;
    }
    /**
     * For a master source, the query columns are its key columns.
     */
    public List getQueryColumnNames () {
        return getKeyColumnNames();
    }
    /**
     * Keeps the first ColumnInfo registered under a name and ignores later ones with the same
     * name, and it always returns true.
     */
    protected boolean addColumn(ColumnInfo ci) {
        String colName=ci.getName();
        if (!columnNames.contains(colName))
            columns.put(colName,ci);
        return true;
    }
    /**
     * @param order Each constructor based column has a specific order
     * within a group of such columns .  Lower numbers preceed
     * larger numbers in retrieval or update or creation, etc. Specific
     * sypnax depends on the data source structure.  If one column
     * depends on the other (like evaluation) it the dependent column
     * order is defined as reflecting that the dependee column is
     * evaluated beforehand, e.g. it MUST be defined later than the
     * dependee
     */
    public boolean addConstructorColumn(ConstructorColumnInfo cci,
                                                              Object order, boolean desc) {
        if (!addColumn(cci)) return false;
        if (order!=null) {
            // The order map is created on first use, and its comparator compares intValue, so
            // order keys must be Numbers.
            if (this.order==null) {
                this.order=new TreeMap(new Comparator() {
                    public int compare(Object o1, Object o2) {
                        return ((Number)o1).intValue()-((Number)o2).intValue();
                    }
                });
            }
            // A new order key inserts a position at idx, so bits at idx and above move up one
            // place and bit idx is cleared. For example, mask 0b101 with idx 1 gives
            // (0b101&0b1)|((0b101>>>1)<<2) = 0b1001. Replacing an existing key leaves the mask
            // unchanged.
            if (this.order.put(order,cci)==null) {
                int idx=getOrder().indexOf(cci);
                descendingOrder=(descendingOrder&((1<<idx)-1))|((descendingOrder>>>idx)<<(idx+1));
            }
            // Only sets the descending bit, and an earlier descending flag at this position is not
            // cleared here.
            if (desc)
                descendingOrder|=1<<getOrder().indexOf(cci);
        }
        return true;
    }
    public boolean addPathColumn (PathColumnInfo pci) {
        if (addColumn(pci)) {
            // Marks the column's position as a path column.
            pathColumnIndexes.set(getColumnIndex(pci));
            return true;
        }
        return false;
    }
    /**
     * @param order Each such column has a specific order
     * within a group of such columns.  Lower numbers preceed
     * larger numbers in retrieval or update or creation, etc. Specific
     * sypnax depends on the data source structure.  If one column
     * depends on the other (like evaluation) it the dependent column
     * order is defined as reflecting that the dependee column is
     * evaluated beforehand, e.g. it MUST be defined later than the
     * dependee
     */
    public boolean addRealColumn(RealColumnInfo rci, String dbName,
                                                       boolean mutable, boolean key, Object order, boolean desc,
                                                       Constructor constr, String args) {
        if (!addColumn(rci)) return false;
        String colName=rci.getName();
        // Records the database name that getDBColumnName returns when key values are bound to
        // database parameters.
        javaDBColumnNames.put(colName,dbName);
        int colIndex=getColumnIndex(rci);
        realColumnIndexes.set(colIndex);
        if (order!=null) {
            if (this.order==null) {
                this.order=new TreeMap(new Comparator() {
                    public int compare(Object o1, Object o2) {
                        return ((Number)o1).intValue()-((Number)o2).intValue();
                    }
                });
            }
            // Shifts the descending bits in the same way as addConstructorColumn.
            if (this.order.put(order,rci)==null) {
                int idx=getOrder().indexOf(rci);
                descendingOrder=(descendingOrder&((1<<idx)-1))|((descendingOrder>>>idx)<<(idx+1));
            }
            if (desc)
                descendingOrder|=1<<getOrder().indexOf(rci);
        }
        if (!mutable)
            immutableColumnIndexes.set(colIndex);
        if (key)
            keyColumnIndexes.set(colIndex);
        // The initial-value constructor and its argument string are stored under the column name.
        if (constr!=null) {
            initConstructors.put(colName,constr);
            initArguments.put(colName,args);
        }
        // Clears the cached lists so the next getter call rebuilds them with this column.
        realColumnNames=null;
        mutableColumnNames=null;
        keyColumnNames=null;
        return true;
    }
    protected boolean isRealColumn(int colIndex) {
        return realColumnIndexes.get(colIndex);
    }
    protected boolean isPathColumn (int colIndex) {
        return pathColumnIndexes.get(colIndex);
    }
    public boolean isMutableColumn (int colIndex) {
        return !immutableColumnIndexes.get(colIndex);
    }
    public boolean isKeyColumn (int colIndex) {
        return keyColumnIndexes.get(colIndex);
    }
    /**
     * Drops the cached dependencies of the given column and of the
     * columns it depends on.
     */
    protected void removeDependenciesCache (ColumnInfo ci) {
        // Nothing has been cached yet, so there is nothing to drop.
        if (columnDependencies==null) return;
        columnDependencies.remove(ci);
        Set dp=ci.dependsOn();
        if (dp!=null) {
            for (Iterator it=dp.iterator();it.hasNext();) {
                ColumnInfo c=(ColumnInfo)it.next();
                // Recurses only into columns registered in this source.
                if (columns.containsValue(c))
                    removeDependenciesCache(c);
            }
        }
    }
    /**
     * Returns the columns that depend, directly or indirectly, on the
     * given column.  The result is cached.
     */
    public Set getDependencies (ColumnInfo ci) {
        // A column ci2 counts as a dependent when its dependsOn set contains ci's name, and its
        // own dependents are added by recursion. So if C depends on B and B depends on A,
        // getDependencies(A) returns {B, C}.
        Set result = (columnDependencies==null?null:
                      (Set) columnDependencies.get(ci));
        if (result == null) {
            result = new HashSet(10);
            String colName = ci.getName();
            for (Iterator it = columns.values().iterator(); it.hasNext();) {
                ColumnInfo ci2 = (ColumnInfo) it.next();
                // Skips the column itself so that a self-reference does not add it to its own
                // result.
                if (ci2 == ci)
                    continue;
                Set dependees = ci2.dependsOn();
                if (dependees != null && dependees.contains(colName)) {
                    result.add(ci2);
                    result.addAll(getDependencies(ci2));
                }
            }
            if (columnDependencies==null)
                columnDependencies=new HashMap();
            // Caches the full result; the recursive calls have already cached their own results.
            columnDependencies.put(ci,result);
        }
        return result;
    }
}
