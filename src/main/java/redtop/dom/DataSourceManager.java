/*
 * Keeps a manager-wide cache of per-source QueryCache objects, each mapping query keys to rows
 * (RowMap) or row lists (RowList) wrapped in access-tracking entries. Lookups take string paths
 * split at the first '/', or name=value parameters turned into QueryKeys. Each cache listens to
 * its stored values. Save-state changes update counters shared by every cache of the manager.
 * Value changes offer rows to the cached lists of the master source's queries, and revocations
 * drop the source from the manager and the broker. Flush and undo walk caches and items with a
 * TraversalFunction, guarded by one JVM-wide visited set that callers clear before a pass; flush
 * runs inside a JDBC transaction that is committed only when every step succeeds.
 */
package redtop.dom;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.infobus.DataItem;
import javax.infobus.DataItemAddedEvent;
import javax.infobus.DataItemChangeListener;
import javax.infobus.DataItemChangeManagerSupport;
import javax.infobus.DataItemDeletedEvent;
import javax.infobus.DataItemRevokedEvent;
import javax.infobus.DataItemValueChangedEvent;
import javax.infobus.InfoBus;
import javax.infobus.InfoBusDataProducer;
import javax.infobus.InfoBusItemRequestedEvent;
import javax.infobus.InfoBusMember;
import javax.infobus.InfoBusMemberSupport;
import javax.infobus.InfoBusMembershipException;
import javax.infobus.RowsetCursorMovedEvent;

import redtop.util.CacheMap;
import redtop.util.FrequentObjectManager;
import redtop.util.Util;
import redtop.util.log.Logger;

/**
 * Root cache keyed by source name, which also joins the InfoBus as a member and data producer
 * through the support delegate.
 */
public class DataSourceManager extends CacheMap implements InfoBusMember, InfoBusDataProducer {

    /**
     * The data item name for which dataItemRequested hands out this manager.
     */
    public static final String ROOT_NAME = "DSM";
    public static final char PATH_SEP_CHAR = '/';
    public static final char KEY_SEP_CHAR = ',';

    private DataSourceBroker dsb;
    /**
     * Holds the list built by the latest QueryCache.values() call of any cache of this manager;
     * every call replaces it, so callers should use the returned reference rather than this field.
     */
    private Collection values ;

    /**
     * Supplies the list objects that QueryCache.values() fills; on first use this initializer also
     * fills the static arrayListClass.
     */
    private final FrequentObjectManager.FrequentCollectionManager ARRAY_LIST = FrequentObjectManager.
                     FrequentCollectionManager.getInstance(arrayListClass == null ? (arrayListClass = classForName("java.util.ArrayList")) : arrayListClass);

    /**
     * Manager-wide counts of rows per non-zero save state, shared by every QueryCache. Index 1
     * gates flushInserts, 2 gates flushUpdates and 3 gates flushDeletes; index 0 is never counted.
     * For example, a cached row going from state 1 to 2 moves one count from index 1 to index 2 in
     * propertyChange.
     */
    private final int[] stateCounts = new int [] {0, 0, 0, 0};

    /**
     * Returns the manager built most recently, since each constructor call overwrites
     * currentInstance; throws IllegalStateException before any manager exists.
     */
    public static DataSourceManager getCurrent()  {
        if (currentInstance == null) {
            throw new IllegalStateException("Data Source Manager was not created");
        }
        return currentInstance;
    }
    public DataSourceManager(DataSourceBroker dsb) {
        this.dsb = dsb;
        currentInstance = this;
    }

    public DataSourceBroker getDSB() {
        return dsb;
    }

    public Object getDataAccess() {
        return dsb.getDataAccess();
    }

    /**
     * Creates a new QueryCache for a source name from the DataSourceInfo the broker returns for
     * it, or null when the broker has none.
     */
    protected Object build(Object key) {
        DataSourceInfo dsi = (DataSourceInfo) dsb.get(key);
        if (dsi == null) return null;
        
        return new QueryCache(dsi);
    }

    /**
     * Null values are rejected with UnsupportedOperationException; any other value is passed to
     * CacheMap unchanged.
     */
    public Object put(Object key, Object value) {
        if (value == null) {
            throw new UnsupportedOperationException(this + " cannot accept null value for key " + key);
        }
        return super.put(key, value);
    }

    // a key of the form "source/item" resolves the item inside the cached source
    public Object get(Object keyObject) {
        // Keys must be Strings; any other type fails this cast with ClassCastException.
        String path = (String) keyObject;
        String itemPath = null;

        // Only the first '/' splits: "orders/id=5/name" gives source "orders" and item path
        // "id=5/name", which QueryCache.get then splits again.
        int slashIndex = path.indexOf(PATH_SEP_CHAR);
        if (slashIndex >= 0) {
            itemPath = path.substring(slashIndex + 1);
            path = path.substring(0, slashIndex);
        }

        Object item = super.get(path);
        if (itemPath != null) {
            // An item path needs the cached source to be a Map; a null or any other type raises
            // IllegalArgumentException naming what was found.
            if (!(item instanceof Map)) {
                throw new IllegalArgumentException(this + " cannot produce '" + itemPath + "' using " + path + " that is " + (item == null ? "null" : item.getClass().getName()));
            }
            item = ((Map) item).get(itemPath);
        }
        return item;
    }

    /**
     * Per-source cache mapping QueryKeys to CacheEntry wrappers around RowMap or RowList values.
     * It registers itself as a listener on each value it stores, so their save-state, change and
     * revoke events keep the counts and other lists current.
     */
    public class QueryCache extends CacheMap implements DOMProperties, PropertyChangeListener, PersistentItem, DataItemChangeListener {
        private DataSourceInfo dsi;
        private DataItemChangeManagerSupport dics;
        /**
         * Copied from the entry last read through getCachedValue and used by checkRelease as the
         * current time when scoring; zero until such a read.
         */
        private long lat; // last access time
    
        protected QueryCache(DataSourceInfo dsi) {
            this.dsi = dsi;
        }
    
        public DataSourceManager getDSM() {
            return DataSourceManager.this;
        }
        public DataSourceInfo getDSI() {
            return dsi;
        }
    
        /**
         * Stores one DataItem per QueryKey. Storing the identical object again returns the
         * existing CacheEntry rather than a previous value, while a different object under a taken
         * key raises IllegalArgumentException.
         */
        public Object put(Object keyObject, Object value) {
            QueryKey key = (QueryKey) keyObject;
    
            if (containsKey(key)) {
                CacheEntry exists = (CacheEntry) super.get(key);
                // Reading the existing value goes through getValue, so even this duplicate check
                // counts as an access of that entry.
                if (value == exists.getValue()) {
                    return exists; // redundant attempt
                }
                throw new IllegalArgumentException("entry " + exists + " with identical key " + key + " already exists in " + this);
            }
    
            if (value == null || !(value instanceof DataItem)) {
                throw new IllegalArgumentException("value " + value + " is not allowed in " + this);
            }
    
            DataItem item = (DataItem) value;
    
            // A row must belong to this cache and have a primary key without null values before it
            // is counted, listened to and marked cached.
            if (item instanceof RowMap) {
                RowMap row = (RowMap) item;
                if (row.getRowCache() != this) {
                    throw new IllegalArgumentException("row " + row + " does not belong to " + this);
                }
                if (key.values().contains(null)) {
                    throw new IllegalArgumentException("row key " + key + " violates primary key constrain by having null value(s)");
                }
                int saveState = row.getSaveState();
                // Only non-zero save states are counted, matching propertyChange, which never
                // touches index 0.
                if (saveState > 0) stateCounts[saveState] ++;
                row.addPropertyChangeListener(this);
                row.addDataItemChangeListener(this);
                row.setCached(true);
                // The row is offered to the master source's cached lists before it is stored here,
                // so it also joins loaded query results that accept it.
                updateQueries(row);
            }
            if (item instanceof RowList) {
                RowList list = (RowList) item;
                list.addPropertyChangeListener(this);
                list.addDataItemChangeListener(this);
            }
            // The value is wrapped so its reads can be scored by checkRelease.
            return super.put(key, new CacheEntry(value));
        }
    
        /**
         * Offers a row to every cached RowList of every query of the master source; lists whose
         * validate accepts the row add it.
         */
        private void updateQueries(RowMap row) {
            RowList list = null;
            for (Iterator i = dsi.getMasterDSI().getQueries().iterator(); i.hasNext(); ) {

                // Uses CacheMap's own get on the manager so the query name is not split at '/';
                // queries with no cache here are skipped.
                QueryCache cache = (QueryCache) DataSourceManager.super.get(i.next());
                if (cache == null) continue; // not cached
                for (Iterator j = cache.values().iterator(); j.hasNext(); ) {
                    try {
                        // Every value of a query cache is cast to RowList.
                        list = (RowList) j.next();
                        if (list.validate(row)) {
                            list.add(row);
                        }
                    } catch (DataSourceInfo.Relation.DataEvaluationException ex) {
                        // A list that fails to evaluate the row is revoked; an
                        // IllegalArgumentException from validate or add only skips that list.
                        list.fireItemRevoked(list, null); // this in turn should remove the items from the cache
                    } catch (IllegalArgumentException ex) {
                        // ignore
                    }
                }
            }
        }

        /**
         * The key is cast to QueryKey; an absent key returns null and changes nothing. A removed
         * row or list stops being listened to, and a row is marked as no longer cached.
         */
        public Object remove(Object keyObject) {
            Object removed = super.remove((QueryKey) keyObject);
            
            if (removed != null) {
                Object value = ((CacheEntry) removed).getValue();
                if (value instanceof RowMap) {
                    RowMap row = (RowMap) value;
                    // The save state is cleared before the listeners are removed, so any SAVESTATE
                    // event this fires still reaches propertyChange and lowers stateCounts.
                    row.clearSaveState(); // remove value from state counts
                    row.removeDataItemChangeListener(this);
                    row.removePropertyChangeListener(this);
                    row.setCached(false);
                }
                if (value instanceof RowList) {
                    RowList list = (RowList) value;
                    list.removeDataItemChangeListener(this);
                    list.removePropertyChangeListener(this);
                }
                
            }
            return removed;
        }
            
        public void propertyChange(PropertyChangeEvent e) {
            // The name is compared with != rather than equals, so only a name that is the same
            // String instance as this interned literal is handled; any other event returns at
            // once.
            if (e.getPropertyName() != "SAVESTATE") {
                return;
            }
    
            int oldState = ((Integer) e.getOldValue()).intValue();
            int newState = ((Integer)e.getNewValue()).intValue();
            // Moves one count from the old state to the new one, skipping state 0 on either side;
            // for example, 2 to 0 only decrements index 2.
            if (oldState != 0)  stateCounts[oldState]--;
            // At state 0 the row has nothing pending, so a row that is not persistent leaves the
            // cache; the cast only checks that the source is a DataItem and turns a wrong source
            // into IllegalStateException.
            if (newState == 0) {
                Object source = e.getSource();
                try {
                    DataItem item = (DataItem) source;
                } catch (ClassCastException ex) {
                    throw new IllegalStateException(this + " received illegal " + e + " on object " + source + " that is not a DataItem");
                }
                if (source instanceof RowMap) {
                    RowMap row = (RowMap) source;
                    if (!row.isPersistent()) {
                        remove(row.getKey());
                    }
                }
            } else {
                stateCounts[newState]++;
            }
        }
            
        public void dataItemAdded(DataItemAddedEvent e) {}
        public void dataItemDeleted(DataItemDeletedEvent e) {}
        /**
         * Offers a changed row that is still cached to the master source's cached lists again, so
         * a row whose new values now pass a list's validate joins that list; a source that is not
         * a DataItem raises IllegalStateException.
         */
        public void dataItemValueChanged(DataItemValueChangedEvent e) {
            Object changedItem = e.getChangedItem();
            try {
                DataItem item = (DataItem) changedItem;
            } catch (ClassCastException ex) {
                throw new IllegalStateException(this + " received illegal " + e + " on object " + changedItem + " that is not a DataItem");
            }
            if (changedItem instanceof RowMap) {
                RowMap updated = (RowMap) changedItem;
                if (updated.isCached() ) updateQueries(updated); // pull the row into all the other lists
            }            
        }
    
        /**
         * Removes the revoked item from this cache by its "key" property, which remove casts to
         * QueryKey, and releases it. It then removes both the master source and this source by
         * name from the manager and from the broker.
         */
        public void dataItemRevoked(DataItemRevokedEvent e) {
            Object changedItem = e.getChangedItem();
            DataItem item;
            try {
                item = (DataItem) changedItem;
            } catch (ClassCastException ex) {
                throw new IllegalStateException(this + " received illegal " + e + " on object " + changedItem + " that is not a DataItem");
            }
            
            remove(item.getProperty("key"));
            item.release();

            // strike through all layers
            getDSM().remove(getDSI().getMasterDSI().getName()); 
            getDSM().remove(getDSI().getName());
            getDSM().getDSB().remove(getDSI().getMasterDSI().getName());
            getDSM().getDSB().remove(getDSI().getName());            
        }

        public void rowsetCursorMoved(RowsetCursorMovedEvent e) {}
    
        public QueryKey createQuery (Map params) {
            return getDSI().getQueryKey(params);
        }
    
        /**
         * Wraps a cached value with its first read time (fat), latest read time (lat) and read
         * count (tac); all start at zero, so fat 0 means never read.
         */
        private class CacheEntry {
            Object val;
            long fat;
            long lat;
            long tac;
    
            CacheEntry(Object val) {
                this.val = val;
                tac = 0;
                fat = lat = 0;
            }
            /**
             * Each read stamps the current time, sets the first read time once and counts the
             * read; values() and the duplicate check in put also read through here.
             */
            Object getValue() {
                lat = System.currentTimeMillis();
                if (fat == 0) fat = lat;
                tac++;
                return val;
            }
            public long firstAccessTime() {return fat;}
            long lastAccessTime() {return lat;}
            long totalAccessCount() {return tac;}
    
            /**
             * Tenths of a second since the last read, divided by the read count when there is one,
             * times the size for list values. For example, 5000 ms idle, 5 reads and 3 rows give
             * 5000/100 = 50, then 50/5 = 10, then 10*3 = 30. An empty list scores 0.
             */
            long totalScore(long now) {
                long score = (now - lat) / 100; // ten ticks per second
                if (tac > 0) score = score / tac;
                if (val instanceof List) score *= ((List) val).size();
                Logger.logToCurrent(4, this + " => score " + score, null, this,
                        cacheEntryClass == null ? (cacheEntryClass = classForName("redtop.dom.DataSourceManager$QueryCache$CacheEntry")) : cacheEntryClass);
                return score;
            }
            public String toString() {
                StringBuffer sb = new StringBuffer();
                sb.append("cache").append('[');
                sb.append("val=").append(val);
                sb.append(", fat=").append(fat);
                sb.append(", lat=").append(lat);
                sb.append(", tac=").append(tac);
                sb.append(']');
                return sb.toString();
            }
        }
    
        /**
         * Unwraps the CacheEntry for the key, which counts as a read, and copies its read time
         * into this cache's lat; returns null when CacheMap's get yields nothing.
         */
        public Object getCachedValue(QueryKey key) {
            Object cached = super.get(key);
            if (cached != null) {
                CacheEntry ce = (CacheEntry) cached;
                cached = ce.getValue();
                lat = ce.lat;
            }
            return cached;
        }
        
        /**
         * Returns the unwrapped values of all entries, reading each through getValue, so every
         * call counts as one access of every entry and lowers later scores.
         */
        public Collection values() {
             // note: CacheEntry values are here
            DataSourceManager.this.values = (Collection) ARRAY_LIST.getObject(null);
            for (Iterator i = super.values().iterator(); i.hasNext(); ) {
                DataSourceManager.this.values.add(((CacheEntry) i.next()).getValue());                
            }
            return DataSourceManager.this.values;
        }
      
        /**
         * Accepts a QueryKey, a parameter Map turned into a QueryKey by the source, or a string
         * such as "id=5,type=A" parsed into such a Map; anything else, including null, raises
         * IllegalArgumentException.
         */
        public boolean containsKey(Object keyObject) {
            if (keyObject instanceof QueryKey) return super.containsKey(keyObject);
            if (keyObject instanceof Map) return super.containsKey(createQuery((Map) keyObject));
            if (keyObject instanceof String) {
                String keys = (String) keyObject;
                Map params = new HashMap(10);
                Util.parseParams(keys, params);
                return containsKey(params);
            }
            throw new IllegalArgumentException("Invalid cache key "+keyObject+" is not a QueryKeys, Map or Strings");
        }

        // a string key may carry an item name after the first '/'
        public Object get(Object keyObject) {
            // Resolves a key in the same three ways as containsKey. For a string, the text after
            // the first '/' names an item inside the result: "id=5/name" looks up query id=5 and
            // then asks the resulting RowList or Map for "name". A null or other result raises
            // IllegalArgumentException.
            if (keyObject instanceof QueryKey) return getCachedValue((QueryKey) keyObject);
            if (keyObject instanceof Map) return getCachedValue(createQuery((Map) keyObject));
            if (keyObject instanceof String) {
                String fullPath = (String) keyObject;
                String path = fullPath;
                String itemPath = null; // if there is a row string after the first '/' (will be handled by the row)
    
                int slashIndex = path.indexOf(PATH_SEP_CHAR);
                if (slashIndex >= 0) {
                    itemPath = fullPath.substring(slashIndex + 1);
                    path = path.substring(0, slashIndex);
                }
    
                Map params = new HashMap(10);
                Util.parseParams(path, params);
                Object item = get(params); // name '=' value ',' name '=' value
                if (itemPath != null) {
                    if (item instanceof RowList) {
                        item = ((RowList) item).get(itemPath);
                    } else if (item instanceof Map) {
                        item = ((Map) item).get(itemPath);
                    } else throw new IllegalArgumentException("Can not parse '"+itemPath+"' :"+(item == null ? "NULL" : item.getClass().getName()));
                }
                return item;
            }
            throw new IllegalArgumentException("Invalid cache key "+keyObject+" is not a QueryKeys, Map or Strings");
        }
        
        /**
         * In the master source's own cache, the key must match exactly one row, which is returned
         * as a RowMap. Otherwise a new RowList is built on the loader and seeded with the already
         * cached master rows that pass its validate.
         */
        protected Object build(Object keyObject) {
            QueryKey key = (QueryKey) keyObject;
            // detail holds the master source's cache, found through CacheMap's get on the manager;
            // for any other source it must be present, because its values are read below.
            QueryCache detail = (QueryCache) DataSourceManager.super.get(dsi.getMasterDSI().getName()); // see if the master is in
            RowList.RowLoader loader = dsi.createRowLoader(key);
            if (this == detail) {
                if (loader.hasMore()) {
                    RowMap row = loader.load();
                    // No rows raises ArrayIndexOutOfBoundsException and a second row raises
                    // IllegalStateException, so master keys behave as unique keys.
                    if (loader.hasMore()) throw new IllegalStateException("Not unique: "+key);
                    return row;
                } else throw new ArrayIndexOutOfBoundsException("Empty: "+key);
            } 
            RowList list = new RowList(DataSourceManager.this, key, loader);
            
            for (Iterator i = detail.values().iterator(); i.hasNext(); ) {
                try {
                    // Master values are cast to RowMap; rows the list rejects with
                    // IllegalArgumentException are skipped.
                    RowMap row = (RowMap) i.next();
                    if (list.validate(row)) list.add(row);
                } catch (IllegalArgumentException ex) {
                    // ignore
                }
            }            
            return list;
        }
    
        /**
         * Evicts at most one entry per call: the one with the highest score above 100000, scored
         * against this cache's lat. For example, scores 50000, 150000 and 120000 remove the 150000
         * entry and return true; when no score exceeds 100000, nothing changes and false is
         * returned.
         */
        public boolean checkRelease() {
            // Holds the running highest score, starting at the eviction threshold.
            long lowestScore = 100000;
            Map.Entry toDelete = null;
 
            for (Iterator i = entrySet().iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry) i.next();
                long score = ((CacheEntry) entry.getValue()).totalScore(lat); 
                if (score > lowestScore) {
                    lowestScore = score;
                    toDelete = entry;
                }
            }
            if (toDelete != null) {
                Logger.logToCurrent(4, "Deleting this entry: "+toDelete, null, this,
                        queryCacheClass == null ? (queryCacheClass = classForName("redtop.dom.DataSourceManager$QueryCache")) : queryCacheClass);
                remove(toDelete.getKey());
                return true;
            }
            return false;
        }
        
        public String toString() {
            return getDSI()+" cache ";
        }

        /**
         * With shouldRun, starts a fresh pass: clears the visited set, opens a transaction and
         * traverses with FLUSH, committing on true and rolling back on false. A failed begin is
         * logged and returns false; a failed commit or rollback raises IllegalStateException.
         * Without shouldRun, it only traverses within the caller's transaction and visited set.
         */
        public boolean flush(boolean shouldRun) {
            if (shouldRun) {
                TraversalFunction.doneAlready.clear();
                JDBCAccess jdbc = (JDBCAccess) getDataAccess();
                try {
                    jdbc.beginTransaction();
                } catch (Exception e) {
                    Logger.logToCurrent(9, " No new data was written into database ", e, this,
                            dataSourceManagerClass == null ? (dataSourceManagerClass = classForName("redtop.dom.DataSourceManager")) : dataSourceManagerClass);
                    return false;
                }
                // traverseInTransaction rolls back and rethrows on a RuntimeException, so only
                // true and false are handled here.
                if (traverseInTransaction(this, DataSourceManager.this.FLUSH, jdbc)) {
                    try {
                        jdbc.commitTransaction();
                    } catch (Exception e) {
                        Logger.logToCurrent(9, " Writing of new data into database was not complete ", e, this,
                                dataSourceManagerClass == null ? (dataSourceManagerClass = classForName("redtop.dom.DataSourceManager")) : dataSourceManagerClass);
                        throw new IllegalStateException(" Writing of new data into database was not complete ");
                    }
                    return true;
                } else {
                    try {
                        jdbc.rollbackTransaction();
                    } catch (Exception e) {
                        Logger.logToCurrent(9, " Writing of new data into database was not complete ", e, this,
                                dataSourceManagerClass == null ? (dataSourceManagerClass = classForName("redtop.dom.DataSourceManager")) : dataSourceManagerClass);
                        throw new IllegalStateException(" Writing of new data into database was not complete ");
                    }
                    return false;
                }
            }
            return traverse(DataSourceManager.this.FLUSH);
        }
        /**
         * Flushes each stored PersistentItem through its own traverse with FLUSH; because of &&,
         * after the first false the remaining items are not traversed.
         */
        public boolean flush() {
            boolean isFlushed = true;
            for (Iterator i = values().iterator(); i.hasNext(); ) { // try to persist all new rows
                Object value = i.next();
                if (value == null || !(value instanceof PersistentItem)) continue;
                isFlushed = isFlushed && ((PersistentItem) value).traverse(DataSourceManager.this.FLUSH);
            }
            return isFlushed;
        }
        /**
         * Skips all work when the manager-wide counts show nothing pending; no transaction is
         * opened, and shouldRun only decides whether the visited set is cleared first.
         */
        public boolean undo(boolean shouldRun) {
            if (!isDirty()) return true;

            TraversalFunction function = DataSourceManager.this.UNDO;
            if (shouldRun) {
                TraversalFunction.doneAlready.clear();
            }
            return traverse(function);
        }
            
        /**
         * The counts are shared by all caches, so this reports pending work anywhere in the
         * manager, not only in this cache.
         */
        public boolean isDirty() {
            return stateCounts[1] > 0 ||
                   stateCounts[2] > 0 ||
                   stateCounts[3] > 0;
        }

        /**
         * Visits this cache at most once per pass: if it is already in the shared visited set, it
         * returns true at once. leaveSource runs only when enterSource returned true; if
         * enterSource throws, leaveSource is skipped and the exception propagates.
         */
        public boolean traverse(TraversalFunction f) {
            if (TraversalFunction.doneAlready.contains(this)) {
                return true;
            } else {
                TraversalFunction.doneAlready.add(this);
            }

            values(); // touch every entry's access time

            boolean result = false;
            try {
                result = f.enterSource(this);
            } finally {
                result = result && f.leaveSource(this);
            }
            return result;
        }

        /**
         * Returns true at once when no row in the manager is pending in state 1; otherwise it asks
         * each PersistentItem value and stops asking after the first false.
         */
        public boolean flushInserts() {
            if (stateCounts[1] <= 0) return true;
            boolean result = true;
            for (Iterator i = values().iterator(); i.hasNext(); ) {
                Object value = i.next();
                if (value == null || !(value instanceof PersistentItem)) continue;
                result = result && ((PersistentItem) value).flushInserts();
            }
            return result;
        }
        /**
         * Same pattern as flushInserts, gated by the state 2 count.
         */
        public boolean flushUpdates() {
            if (stateCounts[2] <= 0) return true;
            boolean result = true;
            for (Iterator i = values().iterator(); i.hasNext(); ) {
                Object value = i.next();
                if (value == null || !(value instanceof PersistentItem)) continue;
                result = result && ((PersistentItem) value).flushUpdates();
            }
            return result;
        }
        /**
         * Same pattern, gated by the state 3 count.
         */
        public boolean flushDeletes() {
            if (stateCounts[3] <= 0) return true;
            boolean result = true;
            for (Iterator i = values().iterator(); i.hasNext(); ) {
                Object value = i.next();
                if (value == null || !(value instanceof PersistentItem)) continue;
                result = result && ((PersistentItem) value).flushDeletes();
            }
            return result;
        }
    
        /**
         * Unlike the flush methods, the clear methods are not gated by stateCounts; they always
         * visit the values and stop asking after the first false.
         */
        public boolean clearDeletes() {
            boolean result = true;
            for (Iterator i = values().iterator(); i.hasNext(); ) {
                Object value = i.next();
                if (value == null || !(value instanceof PersistentItem)) continue;
                result = result && ((PersistentItem) value).clearDeletes();
            }
            return result;
        }
        public boolean clearUpdates() {
            boolean result = true;
            for (Iterator i = values().iterator(); i.hasNext(); ) {
                Object value = i.next();
                if (value == null || !(value instanceof PersistentItem)) continue;
                result = result && ((PersistentItem) value).clearUpdates();
            }
            return result;
        }
        public boolean clearInserts() {
            boolean result = true;
    
            for (Iterator i = values().iterator(); i.hasNext(); ) {
                Object value = i.next();
                if (value == null || !(value instanceof PersistentItem)) continue;
                result = result && ((PersistentItem) value).clearInserts();
            }
            return result;
        }
    }

    /**
     * Every cache reads the same shared counts, so the first cache decides the answer; with no
     * caches, the result is false.
     */
    public boolean isDirty() {
        for (Iterator i = values().iterator(); i.hasNext(); ) {
            QueryCache cache = (QueryCache) i.next();
            if (cache.isDirty()) return true;
        }
        return false;
    }

    /**
     * Clears the visited set once so all caches share one undo pass, then stops at the first cache
     * whose undo returns false.
     */
    public boolean undo() {
        final TraversalFunction uf = UNDO;
        TraversalFunction.doneAlready.clear();
        for (Iterator i = values().iterator(); i.hasNext(); ) {
            QueryCache cache = (QueryCache) i.next();
            if (!cache.undo(false)) return false;
        }
        return true;
    }        
    /**
     * Runs every cache's no-argument flush inside one transaction. A failed begin is logged and
     * returns false, and a false result rolls back and returns false. A RuntimeException rolls
     * back and is rethrown; the transaction is committed only when all caches succeed.
     */
    public boolean flush() {
        TraversalFunction.doneAlready.clear();
        JDBCAccess jdbc = (JDBCAccess) getDataAccess();
        try {
            jdbc.beginTransaction();
        } catch (Exception e) {
            Logger.logToCurrent(9, " Failed to write new data into database ", e, this,
                    dataSourceManagerClass == null ? (dataSourceManagerClass = classForName("redtop.dom.DataSourceManager")) : dataSourceManagerClass);
            return false;
        }
        for (Iterator i = values().iterator(); i.hasNext(); ) {
            QueryCache cache = (QueryCache) i.next();
            boolean flushed;
            try { flushed = cache.flush(); }
            catch (RuntimeException e) { try { jdbc.rollbackTransaction(); } catch (Exception re) {} throw e; }
            if (!flushed) {
                try {
                    jdbc.rollbackTransaction();
                } catch (Exception e) {
                    Logger.logToCurrent(9, " Writing of new data into database was not complete ", e, this,
                            dataSourceManagerClass == null ? (dataSourceManagerClass = classForName("redtop.dom.DataSourceManager")) : dataSourceManagerClass);
                    // A failed rollback is logged and raised as IllegalStateException instead of
                    // returning false.
                    throw new IllegalStateException(" Writing of new data into database was not complete ");
                }
                return false;
            }
        }
        try {
            jdbc.commitTransaction();
        } catch (Exception e) {
            Logger.logToCurrent(9, " Writing of new data into database was not complete ", e, this,
                    dataSourceManagerClass == null ? (dataSourceManagerClass = classForName("redtop.dom.DataSourceManager")) : dataSourceManagerClass);
            throw new IllegalStateException(" Writing of new data into database was not complete ");
        }
        return true;
    }

    /**
     * Membership calls are passed to the support delegate; join and leave are synchronized on the
     * manager.
     */
    public synchronized void joinInfoBus(String infoBusName)
    throws PropertyVetoException, InfoBusMembershipException {
        support.joinInfoBus(infoBusName);
    }
    
    public synchronized void joinInfoBus(Component component)
    throws PropertyVetoException, InfoBusMembershipException {
        support.joinInfoBus(component);
    }

    public synchronized void leaveInfoBus()
    throws PropertyVetoException, InfoBusMembershipException {
        support.leaveInfoBus();
    }
    
    public void setInfoBus(InfoBus iBus) throws PropertyVetoException {
        support.setInfoBus(iBus);
    }
    
    public InfoBus getInfoBus() {
        return support.getInfoBus();
    }

    public void addInfoBusVetoableListener(VetoableChangeListener vcl) {
        support.addInfoBusVetoableListener(vcl);
    }
    
    public void removeInfoBusVetoableListener(VetoableChangeListener vcl) {
        support.removeInfoBusVetoableListener(vcl);
    }
    
    public void addInfoBusPropertyListener(PropertyChangeListener pcl) {
        support.addInfoBusPropertyListener(pcl);
    }
    
    public void removeInfoBusPropertyListener(PropertyChangeListener pcl) {
        support.removeInfoBusPropertyListener(pcl);
    }
    
    public void propertyChange(PropertyChangeEvent e) {}

    /**
     * Answers only requests for the exact name "DSM" by handing out this manager; longer names
     * such as "DSM/orders", and all other names, are left unanswered.
     */
    public void dataItemRequested(InfoBusItemRequestedEvent e) {
        String itemName = e.getDataItemName();

        if (!itemName.startsWith(ROOT_NAME)) return;
        if (itemName.length() == ROOT_NAME.length()) {
            e.setDataItem(this);
            return;
        } 
    }

    /**
     * Lazily filled Class caches: each use site assigns its field through classForName on first
     * need and reuses it afterwards.
     */
    static Class arrayListClass;
    /**
     * Delegate for all InfoBus membership methods, created with this manager as the member.
     */
    InfoBusMemberSupport support = new InfoBusMemberSupport(this);
    /**
     * Each manager has its own flush and undo traversal objects; their constructors do not keep
     * the manager.
     */
    public final TraversalFunction FLUSH = new FlushTraversal(this);

    public final TraversalFunction UNDO = new UndoTraversal(this);
    /**
     * Set by every constructor call and read by getCurrent.
     */
    private static DataSourceManager currentInstance;
    static Class dataSourceManagerClass;
    static Class queryCacheClass;
    static Class cacheEntryClass;

    /** traverses item with f inside jdbc's open transaction; a RuntimeException rolls the transaction back on its way out */
    static boolean traverseInTransaction(PersistentItem item, TraversalFunction f, JDBCAccess jdbc) {
        // On a normal return the caller chooses between commit and rollback; a failing rollback
        // here is only logged, and the original RuntimeException is still rethrown.
        try {
            return item.traverse(f);
        } catch (RuntimeException e) {
            try {
                jdbc.rollbackTransaction();
            } catch (Exception re) {
                Logger.logToCurrent(9, " Writing of new data into database was not complete ", re, item,
                        dataSourceManagerClass == null ? (dataSourceManagerClass = classForName("redtop.dom.DataSourceManager")) : dataSourceManagerClass);
            }
            throw e;
        }
    }

    /**
     * Turns a ClassNotFoundException into NoClassDefFoundError, so callers need no checked
     * exception handling.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Contract walked by flush and undo; QueryCache implements it, and its bulk methods visit
     * stored values that implement it. Each method reports success as a boolean.
     */
    public static interface PersistentItem {
        public boolean flushInserts();
        public boolean flushUpdates();
        public boolean flushDeletes();
        public boolean clearInserts();
        public boolean clearUpdates();
        public boolean clearDeletes();
        public boolean traverse(TraversalFunction f);
        public boolean flush(boolean shouldRun);
        public boolean undo(boolean shouldRun);
    }

    public static interface TraversalFunction {
        /**
         * As an interface field this set is implicitly public, static and final, so one set is
         * shared by every manager and traversal in the JVM; entries stay until a caller clears it
         * before a new pass.
         */
        HashSet doneAlready = new HashSet();

        boolean enterSource(PersistentItem item);
        boolean leaveSource(PersistentItem item);
    }

    // flushes inserts on entering a source, updates and deletes on leaving it
    static class FlushTraversal
            implements DataSourceManager.TraversalFunction {
        FlushTraversal(DataSourceManager dataSourceManager) {
        }

        public String toString() {
            return "Flush";
        }

        public boolean enterSource(DataSourceManager.PersistentItem pi) {
            return pi.flushInserts();
        }

        public boolean leaveSource(DataSourceManager.PersistentItem pi) {
            // Deletes run only when updates succeeded, since && skips the second call after a
            // false.
            return pi.flushUpdates() && pi.flushDeletes();
        }
    }

    // clears deletes and updates on entering a source, inserts on leaving it
    static class UndoTraversal
            implements DataSourceManager.TraversalFunction {
        UndoTraversal(DataSourceManager dataSourceManager) {
        }

        public String toString() {
            return "Undo";
        }

        public boolean enterSource(DataSourceManager.PersistentItem pi) {
            // clearUpdates runs only when clearDeletes returned true.
            return pi.clearDeletes() && pi.clearUpdates();
        }

        public boolean leaveSource(DataSourceManager.PersistentItem pi) {
            return pi.clearInserts();
        }
    }

}
