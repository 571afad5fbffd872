package redtop.dom;

import java.util.Map;

import redtop.util.Constructor;

/**
 * A RowStore is an abstraction of a relational DBMS schema, on top of which Dynamic Object Model can be built.
 */
public abstract class RowStore {

  /**
   * Shared by all stores. The first constructor call sets it and it is never replaced.
   */
  private static Constructor SEQUENCE_CONSTRUCTOR;
  static Class numberClass;

  /** Registers, once, a SEQUENCE constructor whose value for a sequence name is taken from
   * {@link #getSequenceValue(String)}.
   */
  public RowStore() {
    // Only the first instance registers the constructor. Later instances reuse it.
    if (SEQUENCE_CONSTRUCTOR == null) {
      SEQUENCE_CONSTRUCTOR = new Constructor.FixedClassConstructor("SEQUENCE",
          (numberClass != null) ? numberClass : (numberClass = loadClass("java.lang.Number"))) {

        public Object construct(String sequenceName, Map args) {
          // The store is looked up through the current broker, so the value can come from a store
          // other than the one that registered the constructor.
          return DataSourceManager.getCurrent().getDSB().rowStore.getSequenceValue(sequenceName); // the store of the current broker
        }
      };
    }
  }

  protected abstract void prepare(DataSourceInfo info);
  
  protected abstract RowList.RowLoader createRowLoader(QueryKey key);

  /** Returns the full sql select String corresponding to a parameterized sql <code>select</code> statement, with all of the parameters 
   * substituted in.
   * @param rel the relation of interest
   * @param column the column of interest
   * @param where a clause to filter rows.  This is column- not relation- specific (i.e. prefixed by the table name if necessary) as it could also be used for keying.
   * @return the SQL as a String
   */
  protected abstract String getSQL(DataSourceInfo.Relation rel, String column, Object where);

  /** Returns the full sql expression String corresponding to a parameterized sql expression, with any server-specific translations.
   */
  protected abstract String getExpression(DataSourceInfo.Relation rel, String expr, Object token);

  protected abstract boolean update(Map values, Map keys, String relation);

  protected abstract boolean insert(Map values, String relation);

  protected abstract boolean delete(Map keys, String relation);

  protected abstract Number getSequenceValue(String sequenceName);

  /**
   * Turns the checked lookup failure into an Error, so callers can use this inside an expression
   * without a try block.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
