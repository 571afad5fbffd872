/*
 * Holds one data row as a list of per-column ColValue slots that are built lazily, tracks whether
 * the row is inserted, updated or deleted, and writes those changes to the row store. Reading a
 * column through get fills an empty slot from build, which takes an initial value, a related value
 * or a computed value from the DataSourceInfo; loading like this marks nothing dirty. Writing goes
 * through ColValue.setValue, which casts, checks mutability and copies linked attributes, then
 * calls columnChanged to set dirty bits, reset dependent columns and notify InfoBus listeners. The
 * flush and undo methods walk the row and its path columns with a shared visited set, optionally
 * inside one JDBC transaction, and bean listeners hear each change of save state.
 */
package redtop.dom;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.infobus.DataItem;
import javax.infobus.DataItemAddedEvent;
import javax.infobus.DataItemChangeListener;
import javax.infobus.DataItemChangeManager;
import javax.infobus.DataItemChangeManagerSupport;
import javax.infobus.DataItemDeletedEvent;
import javax.infobus.DataItemRevokedEvent;
import javax.infobus.DataItemValueChangedEvent;
import javax.infobus.ImmediateAccess;
import javax.infobus.InfoBusEventListener;
import javax.infobus.InfoBusPropertyMap;
import javax.infobus.RowsetCursorMovedEvent;

import redtop.util.ChainedMap;
import redtop.util.ListPairMap;
import redtop.util.Util;
import redtop.util.log.Logger;

/**
 * IMPORTANT NOTE. Slash '/' has a special meaning in attribute names.
 * A slot accessible through attributeName A/B/C is a value of LinkCol C
 * in a row pointed to by attribute B in the row that has attribute A.
 */
public class RowMap extends ListPairMap
       implements Map, DataItem, DataItemChangeManager,
       DOMProperties, DataSourceManager.PersistentItem

{
   /**
    * Containing row, set from outside through setParent; nothing in this class reads it except
    * getParent.
    */
   private RowMap parent;
   /**
    * Supplies the DataSourceInfo for this row through getDSI, and is passed to a relation when an
    * anchored column is built.
    */
   private QueryKey parentKey;
   /**
    * Identity of the row, started empty from the master source; key columns written on an uncached
    * row are copied into it, and equals, toString, the cache removal and the KEY property all use
    * it.
    */
   private QueryKey key;

   /**
    * One bit per column index changed since the last clean state; null means no column has
    * changed, and it is dropped again whenever the updated flag is cleared.
    */
   private BitSet dirtyCols;
   private boolean isInserted;
   private boolean isDeleted;
   private boolean isUpdated;
   /**
    * True once the row exists in the store; only persistent rows switch to the updated state, and
    * a deleted persistent row refuses new values.
    */
   private boolean isPersistent;
   /**
    * A cached row refuses changes to its key columns and to columns the source marks immutable.
    */
   private boolean isCached;
   /**
    * Set while columnChanged handles a change, so the nested changes it causes by resetting
    * dependent columns only set their dirty bits.
    */
   private boolean inFlux; // recursive in DataItemChangeEvents
   /**
    * Cleared at the start of each outer change, so it only names the columns of the latest one.
    */
   final Set changedColNames = new HashSet(); // the changed column and the
   // cols that were changed because they depended on it

   private ChainedMap stash = new ChainedMap(this, null);

/* ********************************************************************** *\
 *                         C O N S T R U C T O R                          *
\* ********************************************************************** */


   public RowMap(QueryKey parentKey, RowList.RowLoader loader) {
      // The base map is given the source's column names; the indexes used by get and set are
      // DataSourceInfo column indexes.
      super(parentKey.getDSI().getColumnNames());
      this.parentKey = parentKey;
      // The key starts with no values and is filled as key columns are set on a row that is not
      // cached.
      key = this.parentKey.getDSI().getMasterDSI().getQueryKey(null);
   }


/* ********************************************************************** *\
 *                R O W S / T A B L E / C A C H E                         *
\* ********************************************************************** */


   public boolean equals(Object o) {
      // Two rows are equal when their keys are equal, so two rows loaded with the same key values
      // compare equal.
      return ((o instanceof RowMap) && ((RowMap) o).key.equals(key));
   }

   public boolean isCached() {
      return isCached;
   }

   public void setCached(boolean isCached) {
      this.isCached = isCached;
   }

   public Map getKey() {
      return key;
   }

   public DataSourceManager.QueryCache getRowCache() {
      DataSourceManager dsm = DataSourceManager.getCurrent();
      // Query caches are kept in the current manager under the master source's name, so sources
      // sharing that master share one cache.
      return (DataSourceManager.QueryCache) dsm.get(getDSI().getMasterDSI().getName());
   }

   /**
    * Drawn once from a fresh object, so the hash stays fixed while the key values change.
    */
   private final int hashCode = new Object().hashCode();
   public int hashCode() {
      return hashCode;
   }

/* ********************************************************************** *\
 *                  R O W   / C O L / U M N   /   M E T A                 *
\* ********************************************************************** */

   protected void initialize(Map domainMap) {
      DataSourceInfo dsi = getDSI();
      // While the stash is backed by domainMap, build passes it to getInitialValue, so initial
      // values can come from that map; the storage is removed again after the loop.
      stash.setStorage(domainMap);
      // Reading each real column forces build for any slot that is still null or EMPTY; slots that
      // already hold a value keep it.
      for (String cName : (List<String>) dsi.getRealColumnNames())
         get(dsi.getColumnIndex(cName));
      stash.setStorage(null);
   }

   public DataSourceManager getDSM() {
      return DataSourceManager.getCurrent();
   }

   public DataSourceInfo getDSI() {
      return parentKey.getDSI();
   }

   public int getColumnIndex(Object name) {
      // A name unknown to the source gives a negative index, which callers such as put turn into
      // an exception.
      return getDSI().getColumnIndex((String) name);
   }

   public DataSourceInfo.ColumnInfo getColumnInfo(int idx)
        throws DataSourceInfo.ColumnIndexOutOfBoundsException
   {
      return getDSI().getColumn(idx);
   }

   public DataSourceInfo.ColumnInfo getColumnInfo(String name) {
      return getDSI().getColumn(getDSI().getColumnIndex(name));
   }

   //**** ---- S T A T E S ------------------------------------------- ****

   public void setPersistent(boolean isPersistent) {
      this.isPersistent = isPersistent;
   }

   public boolean isPersistent() {
      return isPersistent;
   }

   public boolean isMutable() {
      return true;
   }

   public boolean isMutable(int column) {
      // Both the row and the source must allow the change; isMutable() returns true in this class,
      // so the source's column rule decides.
      return isMutable() && getDSI().isMutableColumn(column);
   }

   public boolean isMutable(String column) {
      return isMutable(indexOf(column));
   }

   public void setParent(RowMap parent) {
      this.parent = parent;
   }

   public RowMap getParent() {
      return parent;
   }

   public boolean isDeleted() {
      return isDeleted;
   }

   public boolean isInserted() {
      return isInserted;
   }

   public boolean isUpdated() {
      return isUpdated;
   }

   public boolean isUpdated(int column) {
      // False until some column has changed, since dirtyCols is only created on the first change.
      return dirtyCols != null && dirtyCols.get(column);
   }

   public boolean isUpdated(String column) {
      return isUpdated(indexOf(column));
   }

   //**** ---- G E T / S E T ----------------------------------------- ****

   protected Object build(int column) 
        throws DataSourceInfo.ColumnIndexOutOfBoundsException {
      DataSourceInfo dsi = getDSI();
      String colName = dsi.getColumnName(column);
      DataSourceInfo.ColumnInfo col = dsi.getColumn(column);
      // Real columns are either plain or anchored by a relation; for a plain one the source
      // supplies an initial value, looking in the stash, and for an anchored one the relation
      // builds the related value from parentKey.
      if (col instanceof DataSourceInfo.RealColumnInfo) {
         DataSourceInfo.Relation r = dsi.getAnchor(colName);
         if (r == null) {
            return dsi.getInitialValue(colName, stash);
         }
         return r.construct(parentKey);
      }
      // Any other kind of column computes its value from this row.
      return col.constructValue(this);
   }

   public Object get(int column) {
      // Slots hold ColValue wrappers; a missing slot or one reset to EMPTY is built now, and set
      // stores the built value without marking the column changed, because the old value is EMPTY.
      Object value = super.get(column);
      if (value == null || ((ColValue)value).value == EMPTY) {
         set(column, build(column));
      }
      // Returns the ColValue wrapper, not the raw value; getValueAsObject unwraps it.
      return super.get(column);
   }

   public Object set(int column, Object value)
         throws UnsupportedOperationException
   {
      Object oldValue = super.get(column);
      // A first write creates the slot holding EMPTY, which makes the following setValue treat it
      // as loading rather than as a change.
      if (oldValue == null) {
         oldValue = new ColValue(column, EMPTY);
         super.set(column, oldValue);
      }
      if (oldValue instanceof ColValue) {
         ColValue col = (ColValue) oldValue;
         oldValue = col.value;
         // All checks, casting, link copying and change events happen in ColValue.setValue; the
         // value returned is the raw value from before the call.
         col.setValue(value);
         return oldValue;
      }

      // Reached only when the slot holds something other than a ColValue.
      throw new IllegalStateException
                ("Column " + getColumnInfo(column).getName()
                 + " has illegal value type: "
                 + oldValue.getClass()
                );

   }


   /**
    * The name can be 'drilled down':
    *  - simple name: 'foo' or 'foo/bar'
    */
   public Object get(Object att) throws DataSourceInfo.ColumnIndexOutOfBoundsException {
      // Non-string keys are rejected with an exception rather than answered with null as a plain
      // map would.
      if (att == null || !(att instanceof String))
         throw new IllegalArgumentException(this
                   + " has no such attribute: " + att);
      int slash = -1;
      String name = (String) att;
      String rest = null;
      // Only the first segment is resolved here; for 'a/b/c' name becomes 'a' and rest 'b/c',
      // which the value of 'a' resolves in turn.
      if ((slash=name.indexOf('/')) >= 0) {
         rest = name.substring(slash+1);
         name = name.substring(0,slash);
      }

      Object entry = this;

      // '0' names the row itself: '0' alone returns this row and '0/x' resolves x on this row.
      if (!name.equals("0")) {
         DataSourceInfo dsi = getDSI();
         int idx = dsi.getColumnIndex(name);
         // An unknown name is accepted only if the current manager knows something of that name; a
         // path column of that name is then added to the source and the index is looked up again.
         if (idx < 0) {
            Object o = null;
            // The manager may throw IllegalArgumentException for an unknown name; that is treated
            // like a null result.
            try { o = getDSM().get(name); }
            catch (IllegalArgumentException iae) {}
            if (o == null)
               throw new DataSourceInfo.ColumnIndexOutOfBoundsException(dsi
                                        + " has no attribute " + name);
	    // add new path column into the DSI for all the current row Maps
            if (!dsi.addPathColumn(new DataSourceInfo.PathColumnInfo
                                    (name, name)))
               throw new IllegalArgumentException
                   (this + " cannot produce '" + name + "'");
            else idx = getColumnIndex(name);
         }
         if (idx < 0)
               throw new IllegalArgumentException
                   (this + " cannot produce '" + name + "'");
         // entry is the column's ColValue, built first if needed.
         entry = get(idx);
      }

      // now rest!
      if (rest != null) {
            // The remaining path is handed on to whatever the first segment produced; a null or
            // unsupported entry ends in an exception naming its type.
            if (entry != null) {
               if (entry instanceof RowMap) return ((RowMap) entry).get(rest);
               if (entry instanceof RowList) return ((RowList) entry).get(rest);
               // For a ColValue the rest is resolved against its value, or against its own
               // properties when the value is neither a row nor a row list.
               if (entry instanceof ColValue) return ((ColValue) entry).get(rest);
               if (entry instanceof DataItem) {
                  return ((DataItem) entry).getProperty(rest);
               }
            }
            throw new IllegalArgumentException(
                this + " cannot produce '"
                + rest + "' using " + name
                + " that is  " + (entry==null? "null" : entry.getClass().getName())
            );
      }
      return entry;
   }

   public Object put(Object name, Object value) {
      // Unlike a plain map, put never adds keys: unknown names throw, and the write goes through
      // set with all its checks and events.
      int idx = getColumnIndex(name);
      if (idx < 0) 
        throw new DataSourceInfo.ColumnIndexOutOfBoundsException(getDSI()
                                          + " has no attribute " + name);
      return set(idx, value);
   }

   public void putAll(Map map) {
      int idx =  0; 
      // idx counts positions in the real-column list and is used as the column index; entries that
      // are missing or null in map are skipped, so putAll never sets a column to null.
      for (String name : (List<String>) getDSI().getRealColumnNames()) {
         Object oldV = map.get(name);
         if (oldV != null)  set(idx, oldV);
         idx++;
      }
   }
   
   private PropertyChangeSupport pcs = null;

   public void addPropertyChangeListener(PropertyChangeListener l) {
      // Listener support is created on first registration; until then every fire method does
      // nothing.
      if (pcs == null) pcs = new PropertyChangeSupport(this);
      pcs.addPropertyChangeListener(l);
   }

   public void removePropertyChangeListener(PropertyChangeListener l) {
      if (pcs != null) pcs.removePropertyChangeListener(l);
   }

   private void firePropertyChange(String name, Object oldValue, Object newValue) {
      if (pcs != null) pcs.firePropertyChange(name, oldValue, newValue);
   }

   private void firePropertyChange(String name, boolean oldValue, boolean newValue) {
      Boolean oldB = oldValue? Boolean.TRUE: Boolean.FALSE;
      Boolean newB = newValue? Boolean.TRUE: Boolean.FALSE;
      if (pcs != null)
          pcs.firePropertyChange(name, oldB, newB);
   }

   //**** ---- S A V E / S T A T E S --------------------------------- ****

   public void checkSaveState(int oldCode) {
      // Callers read the old code before changing a flag and pass it in; SAVESTATE fires only when
      // the combined code actually moves, for example deleting an inserted row goes from 1 to 0.
      int code = getSaveState();
      if (oldCode != code && pcs != null) {
         pcs.firePropertyChange("SAVESTATE", new Integer(oldCode), new Integer(code));
      }
   }

   public boolean setDeleted(boolean value) {
      boolean oldValue = isDeleted;
      // Setting the same value again fires nothing and leaves the state as it is.
      if (value != isDeleted) {
         int oldCode = getSaveState();
         isDeleted = value;
         checkSaveState(oldCode);
         firePropertyChange("DELETED", oldValue, value);
      }
      return oldValue;
   }

   boolean setInserted(boolean value) {
      boolean oldValue = isInserted;
      if (value != isInserted) {
         int oldCode = getSaveState();
         isInserted = value;
         checkSaveState(oldCode);
         firePropertyChange("INSERTED", oldValue, value);
      }
      return oldValue;
   }

   private boolean setUpdated(boolean value) {
      boolean oldValue = isUpdated;
      if (value != isUpdated) {
         int oldCode = getSaveState();
         isUpdated = value;
         // Clearing the updated flag also forgets which columns were dirty.
         if (!value) dirtyCols = null;
         checkSaveState(oldCode);
         firePropertyChange("UPDATED", oldValue, value);
      }
      return oldValue;
   }

   protected void clearSaveState() {
      // The single flag events fire first, then one SAVESTATE event from the old code to 0; if the
      // code was already 0 no SAVESTATE event fires.
      int oldCode = getSaveState();
      if (isDeleted)  {
         isDeleted = false;
         firePropertyChange("DELETED", true, false);
      }
      if (isUpdated) {
         isUpdated = false;
         dirtyCols = null;
         firePropertyChange("UPDATED", true, false);
      }
      if (isInserted) {
         isInserted = false;
         firePropertyChange("INSERTED", true, false);
      }
      if (oldCode != 0 && pcs != null) {
          pcs.firePropertyChange("SAVESTATE", new Integer(oldCode), new Integer(0));
      }
   }

   /**
    * @return 0 for no change, 1 for insertion, 2 for modification, 3 for deletion
    */
   public int getSaveState() {
      // A row both inserted and deleted gives 0, since there is nothing to write for it; deleted
      // outranks the other flags, and inserted outranks updated, so an inserted row edited later
      // still reports 1.
      int code = 0;
      if (isDeleted) {
         if (!isInserted) code = 3;
      }
      else if (isInserted) code = 1;
      else if (isUpdated) code = 2;
      return code;
   }

/* ********************************************************************** *\
 *                D a t a b a s e   H a n d l e r                         *
\* ********************************************************************** */

   private boolean insert() {
      // Collects every real column that maps to a database column, keyed by the database column
      // name, and hands them to the row store; columns without a database name are skipped.
      DataSourceInfo dsi = key.getDSI();
      dsi.getSourceName();
      Map data = new HashMap(dsi.getRealColumnNames().size());
      for (int i = 0, size = dsi.getColumnNames().size(); i < size; i++) {
         DataSourceInfo.ColumnInfo col = dsi.getColumn(i);
         if (!(col instanceof DataSourceInfo.RealColumnInfo)) continue;
         String colName = dsi.getDBColumnName(col.getName());
         if (colName == null) continue;
         // get returns the ColValue, so the raw value is taken with getValueAsObject, which builds
         // it first if it is EMPTY.
         Object value = get(i);
         if (value != null) {
            if (value instanceof ColValue) value = ((ColValue) value).getValueAsObject();
            data.put(colName, value);
         }
      }
      return dsi.getRowStore().insert(data, dsi.getSourceName());
   }

   private boolean delete() {
      DataSourceInfo dsi = key.getDSI();
      dsi.getSourceName();
      // Only key columns form the identity used to find the stored row to delete.
      Map identity = new HashMap(dsi.getKeyColumnNames().size());
      for (int i = 0, size = dsi.getColumnNames().size(); i < size; i++) {
         if (!dsi.isKeyColumn(i)) continue;
         DataSourceInfo.ColumnInfo col = dsi.getColumn(i);
         if (!(col instanceof DataSourceInfo.RealColumnInfo)) continue;
         String colName = dsi.getDBColumnName(col.getName());
         if (colName == null) continue;
         Object value = get(i);
         if (value != null) {
            if (value instanceof ColValue) value = ((ColValue) value).getValueAsObject();
            identity.put(colName, value);
         }
      }
      return dsi.getRowStore().delete(identity, dsi.getSourceName());
   }

   /**
    * Sends key columns as the identity and only dirty non-key columns as data; clean non-key
    * columns are left out of the write.
    */
   private boolean update() {
      DataSourceInfo dsi = key.getDSI();
      dsi.getSourceName();
      Map identity = new HashMap(dsi.getKeyColumnNames().size());
      int size = dsi.getColumnNames().size();
      Map data = new HashMap(size);
      for (int i = 0; i < size; i++) {
         DataSourceInfo.ColumnInfo col = dsi.getColumn(i);
         if (!(col instanceof DataSourceInfo.RealColumnInfo)) continue;
         String colName = col.getName();
         String dbName = dsi.getDBColumnName(colName);
         if (dbName == null) continue;
         boolean isKey = dsi.isKeyColumn(i);
         // Key columns count as immutable here even if the source allows them, so a dirty key
         // column makes the update throw before the store is called.
         boolean isMutable = dsi.isMutableColumn(i) && !isKey;
         boolean isUpdated = isUpdated(i);
         if (isUpdated && !isMutable) {
            throw new UnsupportedOperationException
                      ("Column " + colName + "): is not mutable!");
         }
         if (isUpdated || isKey) {
            Object value = get(i);
            if (value != null) {
               if (value instanceof ColValue) value = ((ColValue) value).getValueAsObject();
               if (isKey) identity.put(dbName, value);
               else data.put(dbName, value);
            }
         }
      }
      return dsi.getRowStore().update(data, identity, dsi.getSourceName());
   }

   //**** ---- F L U S H / C L E A R  -------------------------------- ****

   /**
    * @return success
    */
   public boolean flushInserts() {
      // Only a row in state 1 is written; on success it becomes persistent and its flags are
      // cleared, so a later edit puts it in state 2. A failed insert returns false and keeps the
      // flags for another attempt.
      if (getSaveState() == 1) {
         if (!insert()) return false;
         isPersistent = true;
         clearSaveState();
      }
      return true;
   }

   /**
    * @return success
    */
   public boolean flushUpdates() {
      // Only state 2 is written; a failed update returns false and keeps the flags and dirty bits.
      if (getSaveState() == 2) {
         if (!update()) return false;
         clearSaveState();
      }
      return true;
   }

   /**
    * @return success
    */
   public boolean flushDeletes() {
      // Only state 3 is written; afterwards the row is no longer persistent, so later edits do not
      // mark it updated.
      if (getSaveState() == 3) {
         if (!delete()) return false;
         isPersistent = false;
         clearSaveState();
      }
      return true;
   }

   /**
    * @return success
    */
   public boolean clearInserts() {
      if (isInserted) {
         // Removes the row from its source's query cache by key; the inserted flag itself stays
         // set.
         DataSourceManager.QueryCache cache = getRowCache();
         cache.remove(key);
      }
      return true;
   }

   /**
    * @return success
    */
   public boolean clearUpdates() {
      // Listeners are told the row is revoked; this method itself resets neither values nor dirty
      // bits.
      if (isUpdated) fireItemRevoked (this, null);
      return true;
   }

   /**
    * @return success
    */
   public boolean clearDeletes() {
      // Undeleting fires the DELETED and SAVESTATE events through setDeleted.
      if (isDeleted) setDeleted(false);
      return true;
   }

   /**
    * This is starting point for a complete flush or unmake.
    *
    */
   public boolean traverse(DataSourceManager.TraversalFunction f) {
      // doneAlready is shared by traversals, so a row reached twice, for example through a cycle
      // of links, is entered once and counts as a success the second time.
      if (f.doneAlready.contains(this)) {
         return true;
      }
      f.doneAlready.add(this);
      boolean result = false;
      try {
         // enterSource handles this row itself; then each path column that already holds a
         // persistent item is flushed without a transaction of its own.
         result = f.enterSource(this);
         DataSourceInfo dsi = getDSI();
         for (String name : (List<String>) dsi.getPathColumnNames()) {
            int i = dsi.getColumnIndex(name);
            ColValue col = (ColValue) super.get(i);
            // Only values already built are visited; EMPTY slots are not built for the traversal.
            if (col != null && col.value != null && col.value != EMPTY
                && (col.value instanceof DataSourceManager.PersistentItem)) {
               // flush is called before the && so every child is flushed even after an earlier
               // failure; any failure still makes the result false.
               result = ((DataSourceManager.PersistentItem)col.value).flush(false) && result;
            }
         }
      }
      finally {
         // leaveSource runs only when all earlier steps succeeded; if one threw, result is still
         // false, so leaveSource is skipped and the exception goes on to the caller.
         if (result && f.leaveSource(this)) {
         }
         else result = false;
      }
      return result;
   }


   /**
    * @return success
    */
  public boolean flush(boolean atomic) {
     DataSourceManager.TraversalFunction f = getDSM().FLUSH;
     // A non-atomic flush only traverses, keeping the shared visited set and opening no
     // transaction.
     if (!atomic) return traverse(f);
     // An atomic flush starts with an empty visited set, so rows seen by earlier traversals are
     // handled again.
     DataSourceManager.TraversalFunction.doneAlready.clear();
     JDBCAccess access = (JDBCAccess)(getDSM().getDataAccess());
     // If no transaction can be started, the error is logged, nothing is written and false is
     // returned.
     try { access.beginTransaction(); }
     catch (Exception e) {
           Logger.logToCurrent(9," No new data was written into database ", e,
              this, DataSourceManager.class);
           return false;
     }
     // A successful traversal is committed and a failed one rolled back and reported as false; if
     // the commit or rollback itself fails, the error is logged and an IllegalStateException is
     // thrown instead of a result.
     if (DataSourceManager.traverseInTransaction(this, f, access)) try {
         access.commitTransaction();
         return true;
     }
     catch (Exception e) {
           Logger.logToCurrent(9," Writing of new data into database was not complete ", e,
               this, DataSourceManager.class);
           throw new IllegalStateException(" Writing of new data into database was not complete ");
     }
     else try {
         access.rollbackTransaction();
         return false;
     }
     catch (Exception e) {
           Logger.logToCurrent(9," Writing of new data into database was not complete ", e,
                this, DataSourceManager.class);
           throw new IllegalStateException(" Writing of new data into database was not complete ");
     }
   }

   /**
    * This is starting point for a complete flush or unmake.
    */
   public boolean undo(boolean preventCircular) {
      DataSourceManager.TraversalFunction f = getDSM().UNDO;
      // Clearing the visited set lets this undo reach rows already visited by an earlier
      // traversal; without it those rows are skipped.
      if (preventCircular) DataSourceManager.TraversalFunction.doneAlready.clear();
      return traverse(f);
   }


/* ********************************************************************** *\
 *                  P R O P E R T Y   C H A N G E                         *
\* ********************************************************************** */


   public Object getProperty(String propName) {
      // Names are matched ignoring case; an unknown name throws.
      if ("KEY".equalsIgnoreCase(propName)) {
         return getKey();
      }
      if ("NAME".equalsIgnoreCase(propName)) {
         return toString();
      }
      if ("MUTABLE".equalsIgnoreCase(propName)) {
         return isMutable()?Boolean.TRUE:Boolean.FALSE;
      }
      if ("DELETED".equalsIgnoreCase(propName)) {
         return isDeleted()?Boolean.TRUE:Boolean.FALSE;
      }
      if ("INSERTED".equalsIgnoreCase(propName)) {
         return isInserted()?Boolean.TRUE:Boolean.FALSE;
      }
      if ("UPDATED".equalsIgnoreCase(propName)) {
         // UPDATED answers with the BitSet of dirty columns rather than TRUE, so callers see
         // either Boolean.FALSE or a BitSet.
         return isUpdated()? dirtyCols:Boolean.FALSE;
      }
      throw new IllegalArgumentException(this
                  +" does not have property "+ propName);
   }


   public InfoBusEventListener getSource() {
      return getDSM();
   }

   public void release() {
   }

   // Values ----------------------------------------------------

   public class ColValue implements ImmediateAccess, DataItem
             , DataItemChangeManager, DataItemChangeListener
   {
      /**
       * Raw column value; EMPTY means not built yet, while null is a real value.
       */
      private Object value;
      /**
       * Index of this column in the row's DataSourceInfo.
       */
      private int colNum;

/* ********************************************************************** *\
 *                         C O N S T R U C T O R                          *
\* ********************************************************************** */


      public ColValue(int colNum, Object value) {
         this.colNum = colNum;
         this.value = value;
      } 

/* ********************************************************************** *\
 *                        V A L U E   H A N D L I N G                     *
\* ********************************************************************** */


      public Object getValueAsObject() {
        // Builds the value on first read; as the old value is EMPTY, the built value is stored
        // without a change event.
        if (value == EMPTY) setValue(build(colNum));
        return value;
      }

      public String getValueAsString() {
         return String.valueOf(getValueAsObject());
      }

      public String getPresentationString(Locale locale) {
         return getValueAsString();
      }


      public void setValue(Object value) {
         // Wrappers such as another ColValue are unwrapped, so copying one column into another
         // stores the raw value.
         if (value instanceof ImmediateAccess) {
            value = ((ImmediateAccess) value).getValueAsObject();
         }
         DataSourceInfo dsi = getDSI();
         DataSourceInfo.ColumnInfo col = dsi.getColumn(colNum);
         Object held = value; // the value as the column would hold it, for the test of a change
         try {
            // The new value is cast to the column type only to compare it with the current one, so
            // a value that casts to the current value counts as no change and fires nothing.
            if (value != EMPTY) held = Util.castObject(value, col.getType());
         }
         catch (ClassCastException cce) {
            // compared as given; the cast below refuses it
         }
         // Nothing happens when the value is unchanged: both are null, or the current value equals
         // the cast one.
         if (!(this.value == null && value == null)
             && !(this.value != null && this.value.equals(held))) {
              // A deleted row that exists in the store accepts no new values, not even EMPTY.
              if (isDeleted && RowMap.this.isPersistent) throw new UnsupportedOperationException
                                      ("Row is deleted: " + RowMap.this);
              Object oldValue = this.value;
              // A reset to EMPTY skips the mutability checks, since the value is rebuilt on the
              // next read; the old value loses this slot as a listener, an old row or row list
              // tells its own listeners it is revoked, and the column is reported changed.
              if(value == EMPTY) {
                 this.value = value;
                 if (oldValue != EMPTY) {
                     if (oldValue instanceof DataItemChangeManager)
                        ((DataItemChangeManager) oldValue).removeDataItemChangeListener(this);
                     if (oldValue instanceof RowMap) {
                        ((RowMap) oldValue).fireItemRevoked(oldValue, null);
                     }
                     else if (oldValue instanceof RowList) {
                        ((RowList) oldValue).fireItemRevoked(oldValue, null);
                     }
                     // The event names the old data item if there was one, otherwise this slot,
                     // and that item is what the slot's listeners receive.
                     dataItemValueChanged(new DataItemValueChangedEvent(this, oldValue instanceof DataItem ? oldValue : this, null));
                 }
                 return;
              }
              // These checks come before the cast and the link copying, so a refused write leaves
              // every column as it was.
              if (!RowMap.this.isMutable()) {
                 throw new UnsupportedOperationException
                                  ("Row is locked: " + RowMap.this);
              }
              // On a cached row key columns and immutable columns are fixed; an uncached row may
              // still set them while it is being filled.
              if (isCached && (dsi.isKeyColumn(colNum)
                               || !dsi.isMutableColumn(colNum)
                              )
                 ) {
                 throw new UnsupportedOperationException
                                  ("Column is immutable: " + this);
              }
              //*** ---- P R O C E S S   L I N K S ---- ****
              try {
                 // Here a failed cast is an error; the message shows the current value.
                 value = Util.castObject(value, col.getType());
              }
              catch (ClassCastException cce) {
                  throw new IllegalArgumentException
                      ("Illegal value [" + this.value + "]: " + cce.getMessage());
              }
              // Key values of an uncached row are mirrored into key, on which equals, toString and
              // the cache removal rely.
              if (dsi.isKeyColumn(colNum) && !isCached) {
                 key.put(col.getName(), value);
              }
              // A link column takes a whole row and copies from it each attribute the column
              // depends on into this row, so this row's own columns agree with the linked row.
              if (value != null
                  && (col instanceof DataSourceInfo.LinkColumnInfo)
                 )
              {
                 RowMap rm = null;
                 try {
                    rm = (RowMap) value;
                 }
                 catch (ClassCastException cce) {
                      throw new IllegalArgumentException
                          ("Illegal value [" + this.value + "]: " + cce.getMessage());
                 }
                 Set domainAttNames = col.dependsOn();
                 Set links = col.getParameters();
                 Map oldValues = new HashMap(domainAttNames.size());
                 for (Iterator atts = domainAttNames.iterator(); atts.hasNext();) {
                    Object domainAtt = null;
                    try {
                        domainAtt = atts.next();
                        Object attInRow = domainAtt;
                        Object oldAtt = RowMap.this.get(attInRow);
                        if (oldAtt instanceof ColValue) oldAtt = ((ColValue) oldAtt).getValueAsObject();
                        oldValues.put(attInRow, oldAtt);
                        // The linked row may use another name for the attribute: a parameter whose
                        // third entry names it gives that name in its first entry; otherwise the
                        // same name is used.
                        for (Object[] link : (Set<Object[]>) links) {
                           if (link[2].equals(domainAtt)) {
                              attInRow = link[0]; break;
                           }
                        }
                        // rm.get returns a ColValue, which put unwraps through setValue; each
                        // copied attribute then goes through its own checks and change event.
                        Object val = rm.get(attInRow);
                        RowMap.this.put(domainAtt, val);
                    }
                    catch (Exception e) {
                        // restore the values taken before the failure
                        for (Iterator it = oldValues.keySet().iterator(); it.hasNext();) {
                           // The old value of the failing attribute was saved before the failure,
                           // so it is restored along with the earlier ones.
                           Object att = it.next();
                           RowMap.this.put(att, oldValues.get(att));
                        }
                        throw new IllegalArgumentException
                             ("Illegal value [" + this.value + "]: " + e.getMessage());
                    }
                 }
              }
              // The value is stored only after all checks and link copies have passed.
              this.value = value;
              // No event is fired when the slot was EMPTY, so building a value never marks the
              // column dirty.
              if (oldValue != EMPTY) dataItemValueChanged(new DataItemValueChangedEvent(this, this, null)); // a loaded value changed: mark the column, tell the listeners
              
         }
      }

      public boolean isUpdated() {
         // Dirty bits of a deleted row are not reported.
         return RowMap.this.isUpdated(colNum) && !RowMap.this.isDeleted();
      }

      public boolean isMutable() {
         return RowMap.this.isMutable(colNum);
      }


      public String getDomainSourceName() {
         try {
            // Only link columns have a domain source; for any other column the failed cast gives
            // null.
            return ((DataSourceInfo.LinkColumnInfo) RowMap.this.getColumnInfo(colNum)).getDomainSourceName();
         }
         catch (ClassCastException cce) {
            return null;
         }
      }

      public Object get(Object name) {
         // A null value answers every name with the slot itself.
         if (value == null) return this;
         if (name == null || !(name instanceof String)) {
            throw new IllegalArgumentException(this
                   + " cannot produce item " + name + " because it is not a String");
         }
         String sName = (String) name;
         // A row or row list held as value resolves the whole name, slashes included.
         if (value instanceof RowMap) return ((RowMap) value).get(sName);
         if (value instanceof RowList) return ((RowList) value).get(sName);

         int slash = -1;
         String rest = null;
         if ((slash=sName.indexOf('/')) >= 0) {
            rest = sName.substring(slash+1);
            sName = sName.substring(0,slash);
         }

         // Otherwise the first segment names one of this slot's properties, and the rest is
         // resolved on what it returns.
         Object it = getProperty(sName);
         if (rest != null) {
               if (it != null) {
                  if (it instanceof RowMap) return ((RowMap) it).get(rest);
                  if (it instanceof RowList) return ((RowList) it).get(rest);
                  if (it instanceof ColValue) return ((ColValue) it).get(rest);
                  if (it instanceof DataItem) {
                     return ((DataItem) it).getProperty(rest);
                  }
               }
               throw new IllegalArgumentException(
                   this + " cannot produce '"
                   + rest + "' using " + sName
                   + " that is  " + (it==null? "null" : it.getClass().getName())
               );
         }
         return it;
      }

      /**
       * Unlike the row, an unknown property name gives null here rather than an exception.
       */
      public Object getProperty(String propName) {
         if ("NAME".equalsIgnoreCase(propName)) {
            return toString();
         }
         if ("VALUE".equalsIgnoreCase(propName)) {
            return getValueAsObject();
         }
         if ("string".equalsIgnoreCase(propName)) {
            return getValueAsString();
         }
         if ("MUTABLE".equalsIgnoreCase(propName)) {
            return isMutable()?Boolean.TRUE:Boolean.FALSE;
         }
         if ("UPDATED".equalsIgnoreCase(propName)) {
            return isUpdated()?Boolean.TRUE:Boolean.FALSE;
         }
         if ("DOMAINSOURCE".equalsIgnoreCase(propName)) {
            return getDomainSourceName();
         }
         return null;
      }

      public InfoBusEventListener getSource() {
         return DataSourceManager.getCurrent();
      }

      
      public void release() {
      }


   //**** ---- C H A N G E   M A N A G E R ---- ****

      DataItemChangeManagerSupport dics = null;

      /**
       * Value changes of the held item, and this slot's own changes, are passed to the slot's
       * listeners and mark the column changed in the row.
       */
      public void dataItemValueChanged(DataItemValueChangedEvent dive) {
         if (dics != null) dics.fireItemValueChanged(dive.getChangedItem(), null);
         RowMap.this.columnChanged(colNum);
      }

      public void dataItemAdded(DataItemAddedEvent diae) {
         if (dics != null)
            dics.fireItemAdded(diae.getChangedItem(),
                                          diae.getChangedCollection(),
                                          null);
         RowMap.this.columnChanged(colNum);
      }

      /**
       * Deletions in the held collection are forwarded but do not mark the column changed.
       */
      public void dataItemDeleted(DataItemDeletedEvent diae) {
         if (dics != null)
            dics.fireItemDeleted(diae.getChangedItem(),
                                           diae.getChangedCollection(),
                                           null);
      }

      public void dataItemRevoked(DataItemRevokedEvent dire) {
         // A revoked row list is dropped by resetting the slot to EMPTY, so the next read builds a
         // fresh one; any other revoked item is detached and reported to listeners as a value
         // change, leaving the value in place.
         final DataItemChangeManager dcm = (DataItemChangeManager) dire.getChangedItem();
         if (dcm instanceof RowList) {
            RowMap.this.set(colNum, EMPTY);
         }
         else {
            dcm.removeDataItemChangeListener(this);
            if (dics != null) dics.fireItemValueChanged(dcm, null);
         }
      }

      public void rowsetCursorMoved(RowsetCursorMovedEvent rcme) {
         if (dics != null)
             dics.fireRowsetCursorMoved (rcme.getChangedItem(), null);
         RowMap.this.columnChanged(colNum);
      }

      public void addDataItemChangeListener(DataItemChangeListener dicl) {
         // Listener support for a slot is created on its first registration.
         if (dics == null) dics = new DataItemChangeManagerSupport(this);
         dics.addDataItemChangeListener(dicl);
      }

      public void removeDataItemChangeListener(DataItemChangeListener dicl) {
         if (dics != null) dics.removeDataItemChangeListener(dicl);
      }


/* ********************************************************************** *\
 *                    M I S C E L L A N E O U S                           *
\* ********************************************************************** */


      public String toString() {
         return RowMap.this.toString() + '/' 
                         + RowMap.this.getColumnInfo(colNum).getName();
      }

   }

/* ********************************************************************** *\
 *                     C H A N G E   M A N A G E R                        *
\* ********************************************************************** */


   public boolean hasListeners() {
      // Reflects the balance of add and remove calls, not the number of distinct listeners.
      return listnersCount > 0;
   }

   public void addDataItemChangeListener(DataItemChangeListener dicl) {
      if (dics == null) dics = new DataItemChangeManagerSupport(this);
      dics.addDataItemChangeListener(dicl);
      listnersCount++;
   }

   public void removeDataItemChangeListener(DataItemChangeListener dicl) {
      if (dics != null) dics.removeDataItemChangeListener(dicl);
      listnersCount--;
   }

   private DataItemChangeManagerSupport dics = null;
   private int listnersCount;

   /**
    * Tells this row's listeners that dcm is revoked; does nothing while no listener was ever
    * added.
    */
   protected void fireItemRevoked(Object dcm, InfoBusPropertyMap pm) {
      if (dics != null) {
         dics.fireItemRevoked(dcm, pm);
      }
   }

   /**
    * Called by a slot whenever its value changes; synchronized, so changes to one row from several
    * threads are handled one at a time.
    */
   private synchronized void columnChanged(int colNum) {
      if (dirtyCols == null) dirtyCols = new BitSet(size()); 
      dirtyCols.set(colNum);
      // Nested calls, caused by resetting dependents below, only set their bit and return.
      if (!inFlux) {
         inFlux = true;
         try {
         DataSourceInfo.ColumnInfo col = getColumnInfo(colNum);
         Set dependencies = getDSI().getDependencies(col);
         changedColNames.clear();
         changedColNames.add(col.getName());
         // Each dependent column is marked dirty and reset to EMPTY, so it is rebuilt from the new
         // value on its next read; if column 2 depends on column 0, changing column 0 sets bits 0
         // and 2 and empties column 2.
         if (dependencies != null) {
            for (Iterator it = dependencies.iterator(); it.hasNext();) {
               DataSourceInfo.ColumnInfo dc = (DataSourceInfo.ColumnInfo) it.next();
               int depIndex = getColumnIndex(dc.getName());
               if (depIndex > -1) {
                  dirtyCols.set(depIndex);
                  set(depIndex, EMPTY);
                  changedColNames.add(dc.getName());
               }
            }
         }
         // Only columns with a database name move a persistent, not deleted row to the updated
         // state; an inserted row stays in state 1 and other columns never make the row dirty for
         // the store.
         if (getDSI().getDBColumnName(col.getName()) != null
             && isPersistent && !isDeleted) {
            setUpdated(true);
         }
         if (dics != null) {
            // Row listeners get one value-change event for the whole change, dependents included.
            RowMapChangedColumnValues valueChange = new RowMapChangedColumnValues(this);
            dics.fireItemValueChanged(this, valueChange);
         }
         }
         finally { inFlux = false; }
      }
   }

   /**
    * A row prints as its key; a slot prints as the row followed by '/' and its column name.
    */
   public String toString() {
      return key.toString();
   }

   /**
    * Sentinel for a slot that is not built yet; the code tests for it by identity with ==.
    */
   public static Object EMPTY = "Empty";
}
