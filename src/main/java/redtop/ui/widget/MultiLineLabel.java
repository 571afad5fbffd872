/*
 * A JLabel that defaults to left and top alignment and uses a "MultiLineLabelUI" delegate when
 * UIManager registers one. It reports a one-line preference until a non-null maximum size is set.
 */
package redtop.ui.widget;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.UIManager;

public class MultiLineLabel extends JLabel {
  public static final int DEFAULT_HORIZONTAL_ALIGNMENT = LEFT;
  public static final int DEFAULT_VERTICAL_ALIGNMENT = TOP;

	protected static final String PRIMARY_UI_CLASS_ID = "MultiLineLabelUI";

  /**
   * True until a non-null maximum size is set; passing null to setMaximumSize sets it back to
   * true.
   */
  private boolean oneLinePreferred = true;

  public MultiLineLabel(String text, int horizontalAlignment, 
                        int verticalAlignment) {
    super(text, horizontalAlignment);
    setVerticalAlignment(verticalAlignment);
	}

  public MultiLineLabel() {
    this(null, DEFAULT_HORIZONTAL_ALIGNMENT, DEFAULT_VERTICAL_ALIGNMENT);
  }

  public MultiLineLabel(String text) {
    this(text, DEFAULT_HORIZONTAL_ALIGNMENT, DEFAULT_VERTICAL_ALIGNMENT);
  }

  public MultiLineLabel(String text, int horizontalAlignment) {
    this(text, horizontalAlignment, DEFAULT_VERTICAL_ALIGNMENT);
  }

	/**
	 * Falls back to the standard label UI class ID when no "MultiLineLabelUI" entry exists in
	 * UIManager defaults.
	 */
	public String getUIClassID() {
		if( UIManager.getDefaults().get( PRIMARY_UI_CLASS_ID ) == null )
			return super.getUIClassID();
		else 
			return PRIMARY_UI_CLASS_ID;
	}

  public boolean isOneLinePreferred() {
    return oneLinePreferred;
  }

  public void setMaximumSize(Dimension dim) {
    oneLinePreferred = dim == null;
    super.setMaximumSize(dim);
  }
}
