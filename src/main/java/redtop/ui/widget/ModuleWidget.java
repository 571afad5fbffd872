/*
 * A panel that shows the module built for the current Shortcut. Setting a shortcut discards the
 * previous root component, builds the named module, resets its arguments and applies the
 * shortcut's arguments. It then places the module's component in the centre of the panel.
 * checkShortcut asks whether to save or undo unsaved changes before leaving.
 */
package redtop.ui.widget;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

import redtop.dom.Shortcut;
import redtop.ui.InterfaceBuilder;

public class ModuleWidget extends JPanel {
  protected ModuleNode module = null;
  protected Component root = null;
  protected Shortcut shortcut = null;
  private boolean popup = false;
  private ModuleWidget parent = null;

  private boolean topLevel;

  protected static final String PRIMARY_UI_CLASS_ID = "ModuleUI";

	public ModuleWidget(boolean topLevel) {
    this.topLevel = topLevel;
		setLayout(new BorderLayout());
		setOpaque(false);
  }

  /**
   * Clearing shortcut first defeats the identity check in setShortcut, forcing the same shortcut
   * to rebuild its module with the new argument.
   */
  public void updateWrapper(String key, Object value) {
    shortcut.setArgument(key, value);
    Shortcut current = shortcut;
    shortcut = null;
    setShortcut(current);
  }

  public boolean isPopup() {
    return popup;
  }

  public ModuleWidget getModuleParent() {
    return parent;
  }

  public void setPopup(boolean popup, ModuleWidget parent) {
    this.popup = popup;
    this.parent = parent;
  }

  public Shortcut getShortcut() {
    return shortcut;
  }

  /**
   * Passing the same instance again does nothing. Passing null only clears the old root.
   */
  public void setShortcut(Shortcut shortcut) {
    if (this.shortcut == shortcut) return;
    this.shortcut = shortcut;

    if (root != null) {
      remove(root);
      this.invalidate();
      this.repaint();
      root = null;
    }

    if (shortcut == null) 
      return;

    ModuleNode module
            = InterfaceBuilder.buildModule(shortcut.getModuleName(), false);
    // Arguments are cleared before the shortcut's own values are applied, so top-level parameters
    // the shortcut does not set end up null.
    module.cleanArguments();
    shortcut.refreshArguments(module);
    setModule(module);
  }

  protected void setNode(Node node, boolean readOnly) {
    if (root != null) 
      remove(root);

    root = node.getComponent(readOnly);

    if (root != null)
      add(root, BorderLayout.CENTER);

    if (root != null)
      root.invalidate();

    this.validate();
    this.repaint();
  }

  protected void setModule(ModuleNode module) {
    this.module = module;
    setNode(module, false);
  }

  public ModuleNode getModule() {
    return module;
  }

	/**
	 * Uses the "ModuleUI" delegate only when UIManager defaults register it; otherwise the
	 * standard panel UI applies.
	 */
	public String getUIClassID() {
		if( UIManager.getDefaults().get( PRIMARY_UI_CLASS_ID ) == null )
			return super.getUIClassID();
		else 
			return PRIMARY_UI_CLASS_ID;
	}

  /**
   * Returns true when the caller may proceed. Yes saves and No undoes, both returning true; Cancel
   * or closing the dialog returns false.
   */
  public boolean checkShortcut() {
    if (shortcut == null || shortcut.isClean()) 
      return true;

    switch (JOptionPane.showConfirmDialog(this, 
                                "You have made changes.  Save them?",
                                "Save changes",
                                JOptionPane.YES_NO_CANCEL_OPTION,
                                JOptionPane.QUESTION_MESSAGE)) {
      case JOptionPane.YES_OPTION:
        shortcut.saveTree();
        break;

      case JOptionPane.NO_OPTION:
        shortcut.undoTree();
        break;

      case JOptionPane.CANCEL_OPTION:
      case JOptionPane.CLOSED_OPTION:
        return false;
   }
   return true;
  }

}
