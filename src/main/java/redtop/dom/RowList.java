/*
 * Lazily filled list of rows for one QueryKey, built on CacheList: a slot may hold a loaded
 * RowMap, the "-=empty=-" marker that get(int) resolves through a RowLoader, or a QueryKey that
 * get(int) resolves through the master query cache. Adding or setting a row commits it, which
 * registers this list as its listener, counts its save state and caches it; removing or
 * overwriting a row uncommits it. The per-state counters answer hasInsertions, hasUpdates and
 * hasDeletions and fire property changes when a count leaves or returns to zero. flush and undo
 * walk the data through DataSourceManager traversal functions, and flush(true) does so inside a
 * JDBC transaction.
 */
package redtop.dom;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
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
import javax.infobus.InfoBusEventListener;
import javax.infobus.RowsetCursorMovedEvent;

import redtop.util.CacheList;
import redtop.util.FilterIterator;
import redtop.util.FrequentObjectManager;
import redtop.util.PreLoadIterator;
import redtop.util.log.Logger;

/**
 * A partially loaded <code>List</code> of <code>RowMap</code>s.
 *
 */
public class RowList
  extends CacheList
  implements DOMProperties,
    DataItem, DataItemChangeManager, DataItemChangeListener,
      PropertyChangeListener, List,
        DataSourceManager.PersistentItem
{

  /**
   * Shared pool of ArrayList instances that saveState and clearState borrow and give back; the
   * class is resolved on first use and kept in arrayListClass.
   */
  private final static FrequentObjectManager.FrequentCollectionManager ARRAY_LIST = FrequentObjectManager.FrequentCollectionManager.getInstance(RowList.arrayListClass == null ? RowList.arrayListClass = classForName("java.util.ArrayList") : RowList.arrayListClass);

  /**
   * Class objects cached on first use through classForName; the last two are passed as the class
   * argument when logging.
   */
  static Class arrayListClass;
  static Class dataSourceManagerClass;
  static Class rowListClass;

  /**
   * The loader is bound to this list before it is stored; setRowList throws if the loader already
   * belongs to another list, so a loader cannot be shared. The DSI always comes from the key.
   */
  public RowList(DataSourceManager dsm, QueryKey parentKey, RowLoader rowLoader)
  {
    this.dsm = dsm;
    key = parentKey;
    dsi = key.getDSI();

    rowLoader.setRowList(this);
    this.rowLoader = rowLoader;
  }

  /**
   * Logs any Throwable from superclass finalization and then still releases the row loader, so its
   * close() is attempted either way.
   */
  public void finalize()
  {
    try
    {
      super.finalize();
    }
    catch (Throwable e)
    {
      Logger.logToCurrent(7, null, e, this, rowListClass == null ? rowListClass = classForName("redtop.dom.RowList") : rowListClass);
    }
    release();
  }

  /**
   * Created by the first addPropertyChangeListener; until then firePropertyChange does nothing.
   */
  private PropertyChangeSupport pcs;

  public void addPropertyChangeListener(PropertyChangeListener l)
  {
    if (pcs == null) pcs = new PropertyChangeSupport(this);
    pcs.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l)
  {
    if (pcs != null) pcs.removePropertyChangeListener(l);
  }

  protected void firePropertyChange(String propertyName, Object oldValue, Object newValue)
  {
    if (pcs != null) pcs.firePropertyChange(propertyName, oldValue, newValue);
  }

  protected void firePropertyChange(String propertyName, boolean oldValue, boolean newValue)
  {
    firePropertyChange(propertyName, oldValue ? Boolean.TRUE : Boolean.FALSE, newValue ? Boolean.TRUE : Boolean.FALSE);
  }

  private DataSourceManager dsm;
  private DataSourceInfo dsi;
  private MasterDataSourceInfo masterDSI;
  private QueryKey key;
  private RowMap parent;

  public DataSourceManager getDSM()
  {
    return dsm;
  }

  public DataSourceInfo getDSI()
  {
    return dsi;
  }

  public QueryKey getKey()
  {
    return key;
  }

  /**
   * Looks up the row cache in the current DSM by the master source name.
   */
  public DataSourceManager.QueryCache getRowCache()
  {
    // Uses the DataSourceManager current at call time, not the dsm field, and keys the lookup by
    // the name of the master data source.
    return (DataSourceManager.QueryCache)DataSourceManager.getCurrent().get(dsi.getMasterDSI().getName());
  }


  private RowLoader rowLoader;

  /**
   * The loader of the rows not loaded yet.
   * If not <code>null</code>, <code>size()</code> may attempt to load
   * all unloaded rows to produce an exact count.
   * Once released it is <code>null</code> and gets recreated
   * when an unloaded row has to be retrieved.
   * @see redtop.util.CacheList#build(int)
   */
  protected RowLoader getRowLoader()
  {
    return rowLoader;
  }

  public boolean isMutable()
  {
    return true;
  }

  public boolean isMutable(int column)
  {
    // A column is mutable only when the list is mutable (always here) and the DSI marks that
    // column mutable.
    return isMutable() && getDSI().isMutableColumn(column);
  }

  public void setParent(RowMap row)
  {
    parent = row;
  }

  public boolean isRandomAccess()
  {
    return false;
  }

  public Iterator iterator()
  {
    return new PreLoadIterator(this);
  }

  /**
   * A null or a RowMap from the cache is returned at once. The marker makes the loader, recreated
   * from the key if it was released, load that index. UnsupportedOperationException is ignored and
   * leaves the value as it was. IllegalStateException is logged, listeners are told the whole list
   * is revoked, and the exception is rethrown after the QueryKey check. A QueryKey value is
   * swapped for the row the master cache holds under it.
   */
  public Object get(int rowIndex)
  {
    Object value = null;
    IllegalStateException foundBoundaries = null;
    try
    {
      value = super.get(rowIndex);
      if (value == null || value instanceof RowMap) return value;

      if (value == "-=empty=-")
      {
        if (rowLoader == null) rowLoader = dsi.createRowLoader(key);
        value = rowLoader.load(rowIndex);
      }
    }
    catch (UnsupportedOperationException e) {} // okay, never mind
    catch (IllegalStateException e)
    {
      foundBoundaries = e;
      Logger.logToCurrent(7, " Assertion! ", e, this, rowListClass == null ? rowListClass = classForName("redtop.dom.RowList") : rowListClass);
      fireItemRevoked(this, null);
    }

    if (value instanceof QueryKey)
    {
      return getRowCache().get(value);
    }
    if (foundBoundaries != null) throw foundBoundaries;
    return value;
  }

  /**
   * Fills a slot for CacheList. An index at or past the held rows takes the next row in sequence
   * from the loader. A missing loader, or one with no more rows, throws
   * ArrayIndexOutOfBoundsException, and an exhausted loader is dropped so size() later counts held
   * rows only. An index inside the held rows is reloaded by position, recreating the loader if
   * needed. A null row becomes IllegalStateException.
   */
  protected Object build(int rowIndex)
  {
    RowMap row = null;
    if (rowIndex >= super.size())
    {
      if (rowLoader == null) throw new ArrayIndexOutOfBoundsException(this + " row loader is not available ");
      if (!rowLoader.hasMore())
      {
        rowLoader = null;
        throw new ArrayIndexOutOfBoundsException(this + " row loader is exhosted ");
      }
      row = rowLoader.load();
    }
    else
    {
      if (rowLoader == null) rowLoader = dsi.createRowLoader(key);
      row = rowLoader.load(rowIndex);
    }
    if (row == null) throw new IllegalStateException(this + " is broken!");
    return row;
  }

  /**
   * Integer keys go straight to get(int). A String key is a row number with an optional "/column"
   * suffix: "12" gives row 12, and "12/NAME" gives the value row 12 maps under "NAME", which needs
   * that row to be a Map. A non-numeric prefix throws NumberFormatException from parseInt.
   */
  public Object get(Object key)
  {
    if (key instanceof Integer)
    {
      return get(((Integer)key).intValue());
    }
    if (key instanceof String)
    {
      String nums = (String)key;
      String rest = null;
      int slash = nums.indexOf('/');
      if (slash >= 0)
      {
        rest = nums.substring(slash + 1);
        nums = nums.substring(0, slash);
      }
      int rowNum = Integer.parseInt(nums);

      Object oneRow = get(rowNum);
      if (rest != null)
      {
        if (oneRow != null && oneRow instanceof Map) return ((Map)oneRow).get(rest);
        throw new IllegalArgumentException(this + " cannot produce '" + rest + "' using " + nums + " that is " + (oneRow == null ? "null" : oneRow.getClass().getName()));
      }
      return oneRow;
    }
    throw new IllegalArgumentException(this + " cannot answer query " + key + " because is not int, Integer or String");
  }

  /**
   * Returns value of a property with the <code>key</code> given.
   * If the key is not supported so <code>null</code> may be returned.
   */
  public Object getProperty(String key)
  {
    // Keys are matched case-insensitively. MUTABLE gives TRUE when the count of mutable column
    // names equals the column count; otherwise it gives a BitSet of mutable columns. For example,
    // five columns with only 0 and 3 mutable give bits {0, 3}. DELETED, INSERTED and UPDATED read
    // the per-state counters.
    if ("KEY".equalsIgnoreCase(key))
    {
      return getKey();
    }
    if ("MUTABLE".equalsIgnoreCase(key))
    {
      if (!isMutable()) return Boolean.FALSE;
      int columnCount = getDSI().getColumnNames().size();
      if (columnCount == getDSI().getMutableColumnNames().size()) return Boolean.TRUE;

      BitSet mutables = new BitSet(columnCount);
      for (int columnIndex = 0; columnIndex < columnCount; columnIndex++)
      {
        if (isMutable(columnIndex)) mutables.set(columnIndex);
      }
      return mutables;
    }
    if ("DELETED".equalsIgnoreCase(key))
    {
      return (hasDeletions() ? Boolean.TRUE : Boolean.FALSE);
    }
    if ("INSERTED".equalsIgnoreCase(key))
    {
      return (hasInsertions() ? Boolean.TRUE : Boolean.FALSE);
    }
    if ("UPDATED".equalsIgnoreCase(key))
    {
      return (hasUpdates() ? Boolean.TRUE : Boolean.FALSE);
    }

    return null;
  }

  /**
   * Returns the producer of data objects.
   * @return the DSM of this list.
   */
  public InfoBusEventListener getSource()
  {
    return getDSM();
  }

  /**
   * The field is cleared only after close() returns, so a failing close leaves the loader in
   * place; it is logged, not rethrown.
   */
  public void release()
  {
    if (rowLoader != null)
    {
      try
      {
        rowLoader.close();
        rowLoader = null;
      }
      catch (Throwable e)
      {
        Logger.logToCurrent(7, rowLoader + " may not have release some native resources ", e, this, rowListClass == null ? rowListClass = classForName("redtop.dom.RowList") : rowListClass);
      }
    }
  }

  /**
   * Created by the first addDataItemChangeListener; each fire method below does nothing until
   * then, and the property map passed on to listeners is always null.
   */
  DataItemChangeManagerSupport dics = null;

  public void addDataItemChangeListener(DataItemChangeListener listener)
  {
    if (dics == null) dics = new DataItemChangeManagerSupport(this);
    dics.addDataItemChangeListener(listener);
  }

  public void removeDataItemChangeListener(DataItemChangeListener listener)
  {
    if (dics != null) dics.removeDataItemChangeListener(listener);
  }

  protected void fireItemValueChanged(Object changedItem, Map propertyMap)
  {
    if (dics != null) dics.fireItemValueChanged(changedItem, null);
  }

  protected void fireItemRevoked(Object changedItem, Map propertyMap)
  {
    if (dics != null) dics.fireItemRevoked(changedItem, null);
  }

  protected void fireItemDeleted(Object dataSource, Collection changedItem, Map properties)
  {
    if (dics != null) dics.fireItemDeleted(dataSource, changedItem, null);
  }

  protected void fireItemAdded(Object dataSource, Collection changedItem, Map properties)
  {
    if (dics != null) dics.fireItemAdded(dataSource, changedItem, null);
  }

  /**
   * Called when a <i>single</i> member row has been modified.
   * Removes the row if it no longer qualifies for the query key.
   */
  public void dataItemValueChanged(DataItemValueChangedEvent evt)
  {
    // Non-RowMap items throw IllegalStateException. A row that no longer satisfies the key is
    // removed; if that evaluation throws DataEvaluationException, the whole list is reported
    // revoked and no value-change event follows. Otherwise a value-change event fires, including
    // for a row just removed.
    Object changedItem = evt.getChangedItem();
    RowMap row = null;
    try
    {
      row = (RowMap)changedItem;
    }
    catch (ClassCastException e)
    {
      throw new IllegalStateException(this + " received " + evt + " not a row:" + changedItem);
    }
    QueryKey key = getKey();
    if (!key.evaluate(row))
    {
      try
      {
        remove(row);
      }
      catch (DataSourceInfo.Relation.DataEvaluationException e)
      {
        fireItemRevoked(this, null);
        return;
      }
    }
    fireItemValueChanged(changedItem, null);
  }

  /**
   * Not accepted; always throws.
   */
  public void dataItemAdded(DataItemAddedEvent evt)
  {
    // Member rows report only value changes and revocations to this list; adds and deletes arrive
    // only as errors.
    throw new IllegalStateException(this + " received " + evt + " on item " + evt.getChangedItem() + " from illegal source " + evt.getSource());
  }

  public void dataItemDeleted(DataItemDeletedEvent evt)
  {
    throw new IllegalStateException(this + " received " + evt + " on item " + evt.getChangedItem() + " from illegal source " + evt.getSource());
  }

  /**
   * Items not in the list throw. The revoked row's slot is overwritten through set() with the
   * row's key, which uncommits the row and lets a later get(int) resolve the key through the row
   * cache.
   */
  public void dataItemRevoked(DataItemRevokedEvent evt)
  {
    Object changedItem = evt.getChangedItem();
    int removedRow = indexOf(changedItem);
    if (removedRow < 0)
      throw new IllegalStateException(this + " received illegal " + evt + " on item " + changedItem + " that it does not contain");

    RowMap row = null;
    try
    {
      row = (RowMap)changedItem;
    }
    catch (ClassCastException e)
    {
      throw new IllegalStateException(this + " received illegal " + evt + " on item " + changedItem + " that is not a row");
    }
    set(removedRow, row.getKey());
  }

  /**
   * Ignored.
   */
  public void rowsetCursorMoved(RowsetCursorMovedEvent evt) {}

  public int getColumnCount()
  {
    return getDSI().getColumnNames().size();
  }

  public String getColumnName(int colIndex)
  {
    return getDSI().getColumnName(colIndex);
  }

  /**
   * Same as <code>getRowCount()</code>
   * preceded by an attempt to retrieve an exact
   * row count, loading all rows if the loader cannot count them.
   */
  public int size()
  {
    // When the loader can count, the result is its count adjusted by this list's own adds and
    // removes; for example 100 loaded, 2 client rows added and 1 removed give 101. When it throws
    // UnsupportedOperationException, every row is pulled through the iterator until build runs out
    // with ArrayIndexOutOfBoundsException, and the held count is returned. With no loader, only
    // held rows are counted.
    if (rowLoader != null)
    {
      try
      {
        return rowLoader.size() + addedCount - removedCount;
      }
      catch (UnsupportedOperationException e) {}  // okay, never mind
      Iterator iter = iterator();
      while (iter.hasNext())
      {
        try
        {
          iter.next();
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
          break;
        }
      }
    }
    return super.size();
  }

  /**
   * Number of rows currently held, without loading any more.
   */
  public int getRowCount()
  {
    return super.size();
  }

  public String toString()
  {
    return key.toString();
  }

  /**
   * Any IndexOutOfBoundsException from the lookup or the removal is caught and reported as false.
   */
  public boolean remove(Object row)
  {
    try
    {
      int rowIndex = indexOf(row);
      if (row != null && rowIndex < -1)
      {
        if (!((RowMap)row).isPersistent() || rowLoader == null) return false;
        rowIndex = super.size();
        while (!get(rowIndex).equals(row)) ++rowIndex;
      }
      remove(rowIndex);
      return true;
    }
    catch (IndexOutOfBoundsException e) {}
    return false;
  }

  /**
   * Removes the row, marking it as deleted (or no longer inserted)
   * unless it still has listeners.
   */
  public Object remove(int rowIndex)
  {
    // Uncommits the row first so its listeners and state counts are dropped. A client-created row
    // always loses its inserted flag. A persistent row is marked deleted only when nothing listens
    // to it anymore. Every removal fires an item-deleted event and increments removedCount, which
    // size() subtracts.
    Object row = super.remove(rowIndex);
    if (row != null)
    {
      uncommit((RowMap)row);
      if (!((RowMap)row).hasListeners() || !((RowMap)row).isPersistent()) // a created row is no longer inserted even while listened to (DOM6)
      {
        if (((RowMap)row).isPersistent())
        {
          ((RowMap)row).setDeleted(true);
        }
        else
        {
          ((RowMap)row).setInserted(false);
        }
      }
      fireItemDeleted(row, this, null);
      ++removedCount;
    }
    return row;
  }

  /**
   * addedCount counts client-created rows added, and removedCount counts rows removed; size() uses
   * both to adjust the loader's count.
   */
  private int addedCount;
  private int removedCount;
  /**
   * Indexed by save state: 1 inserted, 2 updated, 3 deleted, as read by the has* methods; slot 0
   * is never touched because only states above zero are counted.
   */
  private final int[] stateCounts = {0, 0, 0, 0};

  /**
   * Detaches this list from the row, then for a changed row drops it from changedRows and lowers
   * its state count; a count falling to zero fires that state's property from true to false.
   */
  private void uncommit(RowMap row)
  {
    row.removePropertyChangeListener(this);
    row.removeDataItemChangeListener(this);

    int state = row.getSaveState();
    if (state > 0)
    {
      changedRows.remove(row);
      stateCounts[state] -= 1;
      if (stateCounts[state] == 0) firePropertyChange(STATE_PROPERTY_NAMES[state], true, false);
    }
  }

  /**
   * @return <code>true</code> if the object can be added.
   */
  public boolean validate(Object row)
  {
    // Null and non-Map values other than the marker throw. An object already contained gives
    // false, and a RowMap that fails the key's evaluation throws.
    if (row == null) throw new IllegalArgumentException("Cannot accept null: " + this);
    if (row == "-=empty=-") return true;
    if (!(row instanceof Map)) throw new IllegalArgumentException("Not a Map or EMPTY_CELL_MARKER: " + row);
    if (contains(row)) return false;

    if (row instanceof RowMap)
    {
      RowMap rm = (RowMap)row;
      if (!getKey().evaluate(rm))
      {
        throw new IllegalArgumentException(rm + " mismatch: " + this);
      }
    }
    return true;
  }

  /**
   * Mirror of uncommit: a changed row joins changedRows, a count rising to 1 fires false to true,
   * this list listens to the row, and an uncached row is put into its row cache under its key.
   */
  private void commit(RowMap row)
  {
    int state = row.getSaveState();
    if (state > 0)
    {
      changedRows.add(row);
      stateCounts[state] += 1;
      if (stateCounts[state] == 1) firePropertyChange(STATE_PROPERTY_NAMES[state], false, true);
    }

    row.addPropertyChangeListener(this);
    row.addDataItemChangeListener(this);

    // put the row into the cache if it is not there yet
    if (!row.isCached()) row.getRowCache().put(row.getKey(), row);
  }

  /**
   * Cannot accept an already contained object.
   * @param row what to add to the list; either an already existing one
   * that arrived from database or a newly created client one.
   * @return <code>true</code> if the object has been added.
   */
  public boolean add(Object row)
  {
    // Duplicates are refused before anything is stored. The marker is stored with no bookkeeping.
    // A persistent row has its deleted flag cleared; a new client row is flagged inserted,
    // announced and counted in addedCount. An IllegalStateException from these steps takes the row
    // back out and surfaces as IllegalArgumentException.
    if (contains(row)) return false;
    boolean added = false;
    if (!(added = super.add(row))) return false;
    if (row == "-=empty=-") return added;
    try
    {
      RowMap rm = (RowMap)row;
      if (rm.isPersistent())
      {
        rm.setDeleted(false);
      }
      else
      {
        rm.setInserted(true);
        fireItemAdded(rm, this, null);
        addedCount++;
      }
      commit(rm);
      return added;
    }
    catch (IllegalStateException e)
    {
      e.printStackTrace(System.out);
      super.remove(row);
      throw new IllegalArgumentException(row + " rejected by " + this);
    }
  }

  /**
   * Allows non-RowMap objects to be overwritten,
   * such as EMPTY_CELL_MARKER.
   * Cannot accept an already contained object
   * or RowMap that does not match the parent's key.
   * @param row what to put into the list; either an already existing
   * one that arrived from database or a newly created client one.
   * @return the object previously at <code>rowIndex</code>.
   */
  public Object set(int rowIndex, Object row)
  {
    // When validate refuses the row (already contained), nothing changes and the current value is
    // returned. The old row is uncommitted before it is overwritten. If committing the new row
    // fails, the old value is written back and recommitted before IllegalArgumentException is
    // thrown. Writing a non-RowMap over a row still fires a value change for the old row.
    Object exRow = super.get(rowIndex);
    if (!validate(row)) return exRow;
    if (exRow instanceof RowMap) uncommit((RowMap)exRow);
    super.set(rowIndex, row);
    if (row instanceof RowMap)
    {
      try
      {
        commit((RowMap)row);
        fireItemValueChanged(exRow, null);
      }
      catch (Exception e)
      {
        e.printStackTrace(System.out);
        super.set(rowIndex, exRow);
        if (exRow instanceof RowMap) commit((RowMap)exRow);
        throw new IllegalArgumentException(row + " rejected by " + this);
      }
    }
    else
    {
      if (exRow instanceof RowMap) fireItemValueChanged(exRow, null);
    }
    return exRow;
  }

  /**
   * Rows this list counts in a nonzero save state; saveState and clearState filter it by state.
   */
  private final Set changedRows = new HashSet(1);

  public boolean hasDeletions()
  {
    return stateCounts[3] > 0;
  }

  public boolean hasInsertions()
  {
    return stateCounts[1] > 0;
  }

  public boolean hasUpdates()
  {
    return stateCounts[2] > 0;
  }

  /**
   * Catches state changes of rows and register/unregister (as applicable).
   */
  public void propertyChange(PropertyChangeEvent evt)
  {
    // The name is compared by identity, so only the literal "SAVESTATE" string object matches. For
    // a change from 0 to 2 the row joins changedRows and count 2 rises. For 2 to 0 count 2 falls,
    // the row leaves changedRows, and a non-persistent row is also removed from the list.
    if (evt.getPropertyName() != "SAVESTATE") return;
    RowMap row = (RowMap)evt.getSource();

    int oldState = ((Integer)evt.getOldValue()).intValue();
    int newState = ((Integer)evt.getNewValue()).intValue();

    if (oldState == 0)
    {
      changedRows.add(row);
    }
    else
    {
      --stateCounts[oldState];
      if (stateCounts[oldState] == 0) firePropertyChange(STATE_PROPERTY_NAMES[oldState], true, false);
    }

    if (newState == 0)
    {
      changedRows.remove(row);
      if (!row.isPersistent())
      {
        remove(row);
      }
    }
    else
    {
      ++stateCounts[newState];
      if (stateCounts[newState] == 1) firePropertyChange(STATE_PROPERTY_NAMES[newState], false, true);
    }
  }

  /**
   * Matching rows are copied into a pooled list first, so changedRows is not being iterated while
   * rows are flushed; a save-state change during flush would edit it through propertyChange.
   * Because of the short-circuit &&, rows after the first failed flush are not flushed. The pooled
   * list goes back in finally.
   */
  protected boolean saveState(int state)
  {
    boolean done = true;
    List inState = (List)ARRAY_LIST.getObject(null);
    try
    {
      Iterator iter = new RowStateIterator(state, changedRows.iterator());
      while (iter.hasNext()) inState.add(iter.next());

      iter = inState.iterator();
      while (iter.hasNext())
      {
        done = done && ((RowMap)iter.next()).flush(false);
      }
    }
    finally
    {
      ARRAY_LIST.returnObject(inState);
    }
    return done;
  }

  /**
   * Same copy-then-act pattern as saveState, undoing each matching row; after the first failed
   * undo the rest are skipped.
   */
  protected boolean clearState(int state)
  {
    boolean done = true;
    List inState = (List)ARRAY_LIST.getObject(null);
    try
    {
      Iterator iter = new RowStateIterator(state, changedRows.iterator());
      while (iter.hasNext()) inState.add(iter.next());

      iter = inState.iterator();
      while (iter.hasNext())
      {
        Object row = iter.next();
        if (row instanceof RowMap) done = done && ((RowMap)row).undo(false);
      }
    }
    finally
    {
      ARRAY_LIST.returnObject(inState);
    }
    return done;
  }

  /**
   * Each flush and clear method returns true without work when no row is in that state.
   */
  public boolean flushDeletes()
  {
    if (hasDeletions()) return saveState(3);
    return true;
  }

  public boolean flushInserts()
  {
    if (hasInsertions()) return saveState(1);
    return true;
  }

  public boolean flushUpdates()
  {
    if (hasUpdates()) return saveState(2);
    return true;
  }

  public boolean clearDeletes()
  {
    if (hasDeletions()) return clearState(3);
    return true;
  }

  public boolean clearInserts()
  {
    if (hasInsertions()) return clearState(1);
    return true;
  }

  public boolean clearUpdates()
  {
    if (hasUpdates()) return clearState(2);
    return true;
  }

  /**
   * Saves the new data to the database.
   * If <code>depth</code> is <code>true</code>
   * the traversal starts anew and runs in a database transaction.
   * Throws <code>RuntimeException</code>.
   * @return if the writing operation(s) was complete.
   */
  public boolean flush(boolean depth)
  {
    // With depth the shared doneAlready set is cleared and a transaction begins. A failed begin is
    // logged and returns false. A successful traversal commits, and a failed commit throws. A
    // failed traversal rolls back and returns false, and a failed rollback throws. Without depth
    // it only traverses, keeping doneAlready as it is.
    DataSourceManager.TraversalFunction function = dsm.FLUSH;
    if (depth)
    {
      DataSourceManager.TraversalFunction.doneAlready.clear();

      JDBCAccess da = (JDBCAccess)dsm.getDataAccess();
      try
      {
        da.beginTransaction();
      }
      catch (Exception e)
      {
        Logger.logToCurrent(9, " No new data was written into database ", e, this, dataSourceManagerClass == null ? dataSourceManagerClass = classForName("redtop.dom.DataSourceManager") : dataSourceManagerClass);
        return false;
      }

      if (DataSourceManager.traverseInTransaction(this, function, da))
      {
        try
        {
          da.commitTransaction();
        }
        catch (Exception e)
        {
          Logger.logToCurrent(9, " Writing of new data into database was not complete ", e, this, dataSourceManagerClass == null ? dataSourceManagerClass = classForName("redtop.dom.DataSourceManager") : dataSourceManagerClass);
          throw new IllegalStateException(" Writing of new data into database was not complete ");
        }
        return true;
      }
      else
      {
        try
        {
          da.rollbackTransaction();
        }
        catch (Exception e)
        {
          Logger.logToCurrent(9, " Writing of new data into database was not complete ", e, this, dataSourceManagerClass == null ? dataSourceManagerClass = classForName("redtop.dom.DataSourceManager") : dataSourceManagerClass);
          throw new IllegalStateException(" Writing of new data into database was not complete ");
        }
      }
      return false;
    }
    return traverse(function);
  }

  /**
   * @return <code>true</code> if all updated rows have been swept.
   */
  public boolean undo(boolean depth)
  {
    // Undo never opens a transaction; depth only restarts the traversal by clearing doneAlready.
    DataSourceManager.TraversalFunction function = dsm.UNDO;
    if (depth)
    {
      DataSourceManager.TraversalFunction.doneAlready.clear();
    }
    return traverse(function);
  }

  /**
   * doneAlready stops a list from being visited twice in one traversal. leaveSource runs only when
   * enterSource returned true; if enterSource throws, done is still false, so leaveSource is
   * skipped and the exception propagates.
   */
  public boolean traverse(DataSourceManager.TraversalFunction function)
  {
    if (DataSourceManager.TraversalFunction.doneAlready.contains(this)) return true;
    DataSourceManager.TraversalFunction.doneAlready.add(this);

    boolean done = false;
    try
    {
      done = function.enterSource(this);
    }
    finally
    {
      done = done && function.leaveSource(this);
    }
    return done;
  }

  public RowMap createRowMap()
  {
    return createRowMap(null);
  }

  /**
   * Creates a new row for this list's key with the list's parent,
   * initialized from <code>initData</code> if given.
   */
  public RowMap createRowMap(Map initData)
  {
    // The new row shares this list's key and loader and gets the parent set through setParent,
    // which may be null; it is not added to the list.
    RowMap nrm = new RowMap(key, rowLoader);
    nrm.setParent(parent);
    if (initData != null) nrm.initialize(initData);
    return nrm;
  }

  public boolean equals(Object obj)
  {
    // Equality is identity, so two lists over the same key are never equal.
    return this == obj;
  }

  /**
   * Loads the rows of a <code>RowList</code>.
   */
  public abstract static class RowLoader
  {

    /**
     * State shared with subclasses; setRowList assigns rowList, and the other three fields are not
     * assigned in this class.
     */
    protected QueryKey key;
    protected RowList rowList;
    protected DataSourceInfo dsi;
    protected DataSourceManager.QueryCache rowCache;

    /**
     * Used internally only once.
     */
    protected void setRowList(RowList rowList)
    {
      // A loader can be bound only once; a second binding throws.
      if (this.rowList != null) throw new IllegalArgumentException("Row loaders are not reusable");
      this.rowList = rowList;
    }

    protected final RowList getRowList()
    {
      return rowList;
    }

    /**
     * load() returns the next row in sequence and load(int) the row at a position; build uses
     * load() only while hasMore() is true.
     */
    protected abstract RowMap load();

    protected abstract RowMap load(int rowIndex);

    protected abstract boolean hasMore();

    /**
     * May throw UnsupportedOperationException, which makes size() load every row to count them.
     */
    protected abstract int size();

    protected abstract void close();
  }

  /**
   * Passes only rows whose save state equals the given state.
   */
  private static class RowStateIterator extends FilterIterator
  {
    private int state;

    public RowStateIterator(int s, Iterator iter)
    {
      super(iter);
      state = s;
    }

    public boolean check(Object obj)
    {
      return ((RowMap)obj).getSaveState() == state;
    }
  }

  /**
   * A missing class becomes NoClassDefFoundError, so the lazy Class lookups need no checked
   * handling.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
