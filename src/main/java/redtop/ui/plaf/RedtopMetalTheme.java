package redtop.ui.plaf;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * 
 * The Metal colour theme of the Redtop L&F: the dark teal of the paged
 * section headers for the primary colours, warm beige backgrounds for the
 * secondary ones.
 * 
 */
public class RedtopMetalTheme extends DefaultMetalTheme {

    private final ColorUIResource primary1 = new ColorUIResource(41, 101, 99);
    private final ColorUIResource primary2 = new ColorUIResource(102, 153, 150);
    private final ColorUIResource primary3 = new ColorUIResource(176, 206, 203);

    private final ColorUIResource secondary1 = new ColorUIResource(159, 151, 111);
    private final ColorUIResource secondary2 = new ColorUIResource(220, 215, 205);
    private final ColorUIResource secondary3 = new ColorUIResource(243, 235, 212);

    public String getName() {
        return "Redtop";
    }

    protected ColorUIResource getPrimary1() { return primary1; }
    protected ColorUIResource getPrimary2() { return primary2; }
    protected ColorUIResource getPrimary3() { return primary3; }

    protected ColorUIResource getSecondary1() { return secondary1; }
    protected ColorUIResource getSecondary2() { return secondary2; }
    protected ColorUIResource getSecondary3() { return secondary3; }
}
