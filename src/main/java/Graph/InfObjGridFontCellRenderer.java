/*
 * Table cell renderer that shows each value in the grid's font, captured once when the renderer is
 * built.
 */
package Graph;

import java.awt.Font;

import javax.swing.table.DefaultTableCellRenderer;

class InfObjGridFontCellRenderer extends DefaultTableCellRenderer {
  Font              cellFont;
  private final InfObjGrid owner;
  
  InfObjGridFontCellRenderer( InfObjGrid owner ) {
    this.owner = owner;
    cellFont = owner.ft;
  }
  
  public void setValue( Object value ) {
    // Reapplied for every cell, overriding any other font set on this renderer.
    super.setFont( this.cellFont );
    super.setValue( value );
  }
}
