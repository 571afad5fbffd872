/*
 * Extends the Swing Metal look and feel by installing its own Metal theme and then rewriting
 * chosen entries of the UIDefaults table. Swing calls createDefaultTheme and the two init methods
 * while the look and feel is installed. Each init override lets Metal fill the table first and
 * then overwrites keys. Disabled text fields and areas keep their normal foreground, option panes
 * get icons loaded from the classpath, tree indents change, and several UI class keys point at
 * classes in this package.
 */
package redtop.ui.plaf;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.IconUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * 
 * A MetalLookAndFeel that has additional Redtop stuff in it.
 * 
 */
public class RedtopLookAndFeel extends MetalLookAndFeel {

    /**
     * Provides a user-visible name for this look and feel.
     * 
     */
    public String getName() {
        return "Redtop L&F";
    }

    /**
     * Provides a short description of this look and feel.
     * 
     */
    public String getDescription() {
        return "A Metal-based Look and Feel for the Redtop Clinical Environment";
    }


	// Install a custom theme
    protected void createDefaultTheme() {
        // Setting the theme statically makes Metal draw its colours and fonts from this theme for
        // every later lookup.
        MetalLookAndFeel.setCurrentTheme(new RedtopMetalTheme());
    }

    public void initComponentDefaults(UIDefaults table) {

        // Metal must fill the table first, or its values would overwrite the puts below.
        super.initComponentDefaults(table);

        // Disabled text fields and text areas are to use foreground color
        table.put("TextField.inactiveForeground", table.get("TextField.foreground"));
        table.put("TextArea.inactiveForeground", table.get("TextArea.foreground"));
        
        ColorUIResource bcBackDark = new ColorUIResource(250, 245, 235);
        ColorUIResource bcBackLite = new ColorUIResource(220, 215, 205);
        
        // The path goes through the class loader, so it is relative to the classpath root and not
        // to this package. Wrapping in IconUIResource marks the icon as a look-and-feel value that
        // Swing replaces when the look and feel changes.
        URL msgCtrIconUrl = RedtopLookAndFeel.class.getClassLoader().getResource("redtop/media/z_msg_ctr.gif");
		ImageIcon errorIcon = new ImageIcon(msgCtrIconUrl, "Error message icon");
	    table.put("OptionPane.errorIcon", new IconUIResource(errorIcon));
	    
        URL msgWarIconUrl = RedtopLookAndFeel.class.getClassLoader().getResource("redtop/media/z_msg_war.gif");
		ImageIcon warningIcon = new ImageIcon(msgWarIconUrl, "Warning message icon");
	    table.put("OptionPane.warningIcon", new IconUIResource(warningIcon));

        URL msgInfIconUrl = RedtopLookAndFeel.class.getClassLoader().getResource("redtop/media/z_msg_inf.gif");
        ImageIcon infoIcon = new ImageIcon(msgInfIconUrl, "Info message icon");
	    table.put("OptionPane.informationIcon", new IconUIResource(infoIcon));
	    // Question dialogs reuse the information icon.
	    table.put("OptionPane.questionIcon", new IconUIResource(infoIcon));

	    
	    // Adjust positioning of tree labels  
	    table.put("Tree.leftChildIndent", new Integer(0));
	    table.put("Tree.rightChildIndent", new Integer(7));
	    
    }

    
    /**
     * Each name serves as a UIDefaults key and as the simple name of the UI class in
     * redtop.ui.plaf.
     */
    private static String[] UI_NAMES = {
            "MultiLineLabelUI",
            "ModuleUI"
    };

    protected void initClassDefaults(UIDefaults table) {
        super.initClassDefaults(table);
        String pkg = "redtop.ui.plaf.";
        // putDefaults takes alternating keys and values, so the array is twice the number of
        // names. For example, i = 1 fills index 2 with "ModuleUI" and index 3 with
        // "redtop.ui.plaf.ModuleUI".
        Object[] uiDefaults = new Object[UI_NAMES.length * 2];
        for (int i = 0; i < UI_NAMES.length; i++) {
	        uiDefaults[i * 2] = UI_NAMES[i];
	        uiDefaults[i * 2 + 1] = pkg + UI_NAMES[i];
        }
        table.putDefaults(uiDefaults);

        // Override the tree UI
        table.put("TreeUI", "redtop.ui.plaf.RedtopTreeUI");
    }
}
