package redtop.ui.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTreeUI;

/**
 * 
 * The tree UI of the Redtop L&F: a Metal tree, laid out by the indents
 * RedtopLookAndFeel sets (Tree.leftChildIndent, Tree.rightChildIndent).
 * 
 */
public class RedtopTreeUI extends MetalTreeUI {

    public static ComponentUI createUI(JComponent c) {
        return new RedtopTreeUI();
    }
}
