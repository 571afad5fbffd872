package redtop.ui.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * 
 * The UI of a ModuleWidget (UI id "ModuleUI"): a panel's.
 * 
 */
public class ModuleUI extends BasicPanelUI {

    private static final ModuleUI moduleUI = new ModuleUI();

    public static ComponentUI createUI(JComponent c) {
        return moduleUI;
    }
}
