package Graph;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class Graph2Closure6
        extends KeyAdapter {
    private final Graph_2 g2;

    Graph2Closure6(final Graph_2 g2_c) {
        g2 = g2_c;
    }

    public void keyReleased(final KeyEvent e) {
        g2.panel.importModelBool = true;
    }
}
