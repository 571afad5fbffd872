/*
 * Checks that changes of a RowMap and its RowList are delivered as InfoBus events, and that the
 * DataSourceManager answers item requests on a bus it has joined. setUp builds, before each test,
 * a one-column source over a store with no rows and registers it with a new manager, so every test
 * starts with an empty list. A single Recorder listens to both the row and the list, so the tests
 * can check how many events arrived, in what order, and from which source.
 */
package redtop.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.infobus.DataItemAddedEvent;
import javax.infobus.DataItemChangeListener;
import javax.infobus.DataItemDeletedEvent;
import javax.infobus.DataItemRevokedEvent;
import javax.infobus.DataItemValueChangedEvent;
import javax.infobus.InfoBus;
import javax.infobus.RowsetCursorMovedEvent;

import org.junit.Before;
import org.junit.Test;

/**
 * Changes of a RowMap and its RowList reach their listeners as InfoBus events;
 * the DataSourceManager answers item requests on a bus it joined.
 * A one-column table held in memory, no database.
 */
public class InfoBusEventsTest {

   /**
    * All five event kinds go into one list, so a test can check the order of events from different
    * sources.
    */
   static class Recorder implements DataItemChangeListener {
      final List events = new ArrayList();
      public void dataItemValueChanged(DataItemValueChangedEvent e) { events.add(e); }
      public void dataItemAdded(DataItemAddedEvent e) { events.add(e); }
      public void dataItemDeleted(DataItemDeletedEvent e) { events.add(e); }
      public void dataItemRevoked(DataItemRevokedEvent e) { events.add(e); }
      public void rowsetCursorMoved(RowsetCursorMovedEvent e) { events.add(e); }
   }

   /**
    * Loads nothing: load returns null, hasMore is false and size is 0, so the list only holds the
    * rows the test adds.
    */
   static class NoLoader extends RowList.RowLoader {
      protected RowMap load() { return null; }
      protected RowMap load(int rowIndex) { return null; }
      protected boolean hasMore() { return false; }
      protected int size() { return 0; }
      protected void close() {}
   }

   /**
    * Every write reports success and every SQL hook returns null, so no database is involved.
    */
   static class NoRows extends RowStore {
      protected void prepare(DataSourceInfo info) {}
      protected RowList.RowLoader createRowLoader(QueryKey key) { return new NoLoader(); }
      protected String getSQL(DataSourceInfo.Relation rel, String column, Object where) { return null; }
      protected String getExpression(DataSourceInfo.Relation rel, String expr, Object token) { return null; }
      protected boolean update(Map values, Map keys, String relation) { return true; }
      protected boolean insert(Map values, String relation) { return true; }
      protected boolean delete(Map keys, String relation) { return true; }
      protected Number getSequenceValue(String sequenceName) { return null; }
   }

   private DataSourceManager dsm;
   private RowList list;

   @Before
   public void setUp() {
      // The source is later registered with the manager under the same name "T".
      MasterDataSourceInfo dsi = new MasterDataSourceInfo("T", "T", new NoRows());
      dsi.addRealColumn(new DataSourceInfo.RealColumnInfo("B", String.class), "B", true, false, null, false, null, null);
      dsm = new DataSourceManager(null);
      // QueryCache is an inner class of DataSourceManager, so it is created through the manager
      // instance.
      dsm.put("T", dsm.new QueryCache(dsi));
      // The list is keyed by the source's query key for null and loaded by a NoLoader, so it
      // starts empty.
      list = new RowList(dsm, dsi.getQueryKey(null), new NoLoader());
   }

   @Test
   public void rowAndListChangesReachListener() {
      Map init = new HashMap();
      init.put("B", "x");
      // The row is seeded with B = "x" but is not yet in the list.
      RowMap row = list.createRowMap(init);
      Recorder r = new Recorder();
      // Registering on both the list and the row captures direct row events as well as the ones
      // the list forwards.
      list.addDataItemChangeListener(r);
      row.addDataItemChangeListener(r);

      // Adding fires exactly one added event, in which the list is both the source and the changed
      // collection.
      list.add(row);
      assertEquals(1, r.events.size());
      DataItemAddedEvent added = (DataItemAddedEvent) r.events.get(0);
      assertSame(list, added.getSource());
      assertSame(row, added.getChangedItem());
      assertSame(list, added.getChangedCollection());

      // dropping the value of B: the row tells r, then the list (listening
      // to its row) passes the change on to r
      r.events.clear();
      row.put("B", RowMap.EMPTY);
      assertEquals(2, r.events.size());
      DataItemValueChangedEvent fromRow = (DataItemValueChangedEvent) r.events.get(0);
      assertSame(row, fromRow.getSource());
      assertSame(row, fromRow.getChangedItem());
      // The forwarded event names the list as its source but still names the row as the changed
      // item.
      DataItemValueChangedEvent fromList = (DataItemValueChangedEvent) r.events.get(1);
      assertSame(list, fromList.getSource());
      assertSame(row, fromList.getChangedItem());

      r.events.clear();
      // Removing fires one deleted event that mirrors the added event.
      list.remove(row);
      assertEquals(1, r.events.size());
      DataItemDeletedEvent deleted = (DataItemDeletedEvent) r.events.get(0);
      assertSame(list, deleted.getSource());
      assertSame(row, deleted.getChangedItem());
      assertSame(list, deleted.getChangedCollection());

      r.events.clear();
      // Both registrations must be removed; after that, re-adding the row produces no events at
      // all.
      list.removeDataItemChangeListener(r);
      row.removeDataItemChangeListener(r);
      list.add(row);
      assertEquals(0, r.events.size());
   }

   @Test
   public void busDeliversItemRequestsToTheManager() throws Exception {
      // The bus is looked up by name; joinInfoBus with the same name must reach this same
      // instance, as the next check shows.
      InfoBus bus = InfoBus.get("redtop.dom.InfoBusEventsTest");
      dsm.joinInfoBus("redtop.dom.InfoBusEventsTest");
      assertSame(bus, dsm.getInfoBus());
      // Only ROOT_NAME resolves to the manager; any other name yields null.
      assertSame(dsm, bus.findDataItem(DataSourceManager.ROOT_NAME));
      assertNull(bus.findDataItem("Elsewhere"));
      // After leaving, the manager no longer holds the bus and the bus no longer finds the root
      // item.
      dsm.leaveInfoBus();
      assertNull(dsm.getInfoBus());
      assertNull(bus.findDataItem(DataSourceManager.ROOT_NAME));
   }
}
