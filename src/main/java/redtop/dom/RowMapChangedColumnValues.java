package redtop.dom;

import javax.infobus.InfoBusPropertyMap;

/**
 * Property map exposing the values of the changed columns of a row;
 * other columns map to <code>null</code>.
 */
class RowMapChangedColumnValues implements InfoBusPropertyMap
{

  private final RowMap rowMap;

  RowMapChangedColumnValues(RowMap rm)
  {
    rowMap = rm;
  }

  public Object get(Object key)
  {
    // A changed column whose value is null also yields null, the same answer as for an unchanged
    // column.
    return rowMap.changedColNames.contains(key) ? rowMap.get(key) : null;
  }

}
