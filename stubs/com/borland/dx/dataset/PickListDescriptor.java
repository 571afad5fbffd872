// Stand-in for DataExpress's com.borland.dx.dataset.PickListDescriptor, written from this project's call sites; not the original.
package com.borland.dx.dataset;

/**
 * Pick list of a column: the rows of pickListDataSet are offered when the
 * column is edited, showing the displayColumns; choosing one copies its
 * pickListColumns into the destinationColumns of the edited row.
 * With enforceIntegrity only listed values can be entered.
 */
public class PickListDescriptor {
  DataSet pickListDataSet;
  String[] pickListColumns;
  String[] displayColumns;
  String[] destinationColumns;
  boolean enforceIntegrity;

  public PickListDescriptor(DataSet pickListDataSet, String[] pickListColumns, String[] displayColumns,
                            String[] destinationColumns, boolean enforceIntegrity) {
    this.pickListDataSet = pickListDataSet;
    this.pickListColumns = pickListColumns;
    this.displayColumns = displayColumns;
    this.destinationColumns = destinationColumns;
    this.enforceIntegrity = enforceIntegrity;
  }

  public DataSet getPickListDataSet() {
    return pickListDataSet;
  }

  public String[] getPickListColumns() {
    return pickListColumns;
  }

  /** The columns shown in the list; the pick list columns when none were named. */
  public String[] getDisplayColumns() {
    return displayColumns != null && displayColumns.length > 0 ? displayColumns : pickListColumns;
  }

  public String[] getDestinationColumns() {
    return destinationColumns;
  }

  public boolean isEnforceIntegrity() {
    return enforceIntegrity;
  }
}
