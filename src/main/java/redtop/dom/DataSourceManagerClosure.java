package redtop.dom;

// flushes inserts on entering a source, updates and deletes on leaving it
class DataSourceManagerClosure
    implements DataSourceManager.TraversalFunction {
  DataSourceManagerClosure(DataSourceManager dataSourceManager) {
  }

  public String toString() {
    return "Flush";
  }

  public boolean enterSource(DataSourceManager.PersistentItem pi) {
    return pi.flushInserts();
  }

  public boolean leaveSource(DataSourceManager.PersistentItem pi) {
    return pi.flushUpdates() && pi.flushDeletes();
  }
}
