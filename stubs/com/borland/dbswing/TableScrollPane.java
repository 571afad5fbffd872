// Stand-in for dbSwing's com.borland.dbswing.TableScrollPane, written from this project's call sites; not the original.
package com.borland.dbswing;

import javax.swing.JScrollPane;

/** The scroll pane the data grids sit in (a JdbTable in it numbers its rows in the row header). */
public class TableScrollPane extends JScrollPane {

  public TableScrollPane() {
    super();
  }
}
