package redtop.dom;

// clears deletes and updates on entering a source, inserts on leaving it
class DataSourceManagerClosure2
    implements DataSourceManager.TraversalFunction {
  DataSourceManagerClosure2(DataSourceManager dataSourceManager) {
  }

  public String toString() {
    return "Undo";
  }

  public boolean enterSource(DataSourceManager.PersistentItem pi) {
    return pi.clearDeletes() && pi.clearUpdates();
  }

  public boolean leaveSource(DataSourceManager.PersistentItem pi) {
    return pi.clearInserts();
  }
}
