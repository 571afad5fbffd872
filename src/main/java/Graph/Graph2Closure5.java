package Graph;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class Graph2Closure5
        extends MouseAdapter {
    private final Graph_2 g2;

    Graph2Closure5(final Graph_2 g2_c) {
        g2 = g2_c;
    }

    public void mousePressed(final MouseEvent e) {
        g2.panel.importModelBool = true;
    }
}
