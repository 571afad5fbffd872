/*
 * Draws a directed edge as a straight line with a small arrowhead at its midpoint, on a Graphics
 * supplied by the caller. The constructor turns anti-aliasing on and sets a 1-pixel solid stroke
 * on that shared Graphics, then builds the arrowhead outline once. Each drawArrow call reuses that
 * outline, moving it to the line's midpoint and rotating it by the given angle. The line colour
 * comes from the panel's colour strings, and an edge's own colour overrides them.
 */
package Graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class Arrow {

    Graphics g;
    Graphics2D g1;
    GraphPanel panel;
    Graph_2 graph;

    Object AntiAlias = RenderingHints.VALUE_ANTIALIAS_ON; //keep screen dots smooth...


    /**
     * Arrowhead outline in its own local coordinates, built once by setPath and never moved;
     * drawArrow draws transformed copies of it.
     */
    GeneralPath path;
    AffineTransform at;

    //constructor
    public Arrow(Graphics g, GraphPanel panel, Graph_2 graph) {
        this.graph = graph;
        this.panel = panel;
        this.g = g;
        // g and g1 are the same object; the cast gives access to rendering hints, strokes and
        // shape drawing, and the settings made here stay on the caller's Graphics.
        g1 = (Graphics2D) this.g;


        //anti-aliasing + thin solid line
        g1.setRenderingHint(RenderingHints.KEY_ANTIALIASING, AntiAlias);
        g1.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));

        path = new GeneralPath();
        setPath();

    }

    /**
     * outline (or path) defining an arrowhead
     */
    void setPath() {
        try {

            // Notched head 10 pixels wide whose tip at (5,0) points along +x, so an angle of 0
            // points it right; the outline runs from the origin to (-5,-5), out to the tip, back
            // to (-5,5) and home.
            path.moveTo(0f, 0f);
            path.lineTo(-5f, -5f);
            path.lineTo(5f, 0f);
            path.lineTo(-5f, 5f);
            path.lineTo(0f, 0f);
        } catch (Exception e) {
            graph.msg("Exception setPath(): " + e.toString());
        }
    }


    //draw the line (x1, y1)-(x2, y2) and its arrowhead at the midpoint,
    //rotated by angle (radians)
    public void drawArrow(int x1, int y1, int x2, int y2, double angle, boolean sel, Edge edge) {

       Color c;
       // Colour in force before the call, put back at the end so the caller keeps its own colour.
       c = g.getColor();
       int xim=0;
       int yim=0;
       try {

           // Colour strings go through Color.decode, so they must be in a form it accepts, such as
           // "#RRGGBB"; a per-edge colour below replaces the normal or selected one.
           if (!sel) g1.setColor(Color.decode(panel.panellinecolor));
           else if (sel)    g1.setColor(Color.decode(panel.panellinecolorsel));

           //  Если определен цвет на линии
           if (edge!=null)
              if (edge.setColor!=null)
                  g1.setColor(Color.decode(edge.setColor));
           //
           float dash1[] = {6.0f};

            //  Если сама линия точечнная
           if (edge.lineType==1) g1.setStroke(new BasicStroke(1.0f,
                                  BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                                  10.0f, dash1, (float) 0));
           // For a dotted edge the stroke here is 1 pixel wide with 6-pixel dashes and 6-pixel
           // gaps.
           g1.drawLine(x1, y1, x2, y2);

           // Brings back the solid stroke so the arrowhead and later drawing are not dashed.
           if (edge.lineType==1) g1.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));


           // midpoint of the line, where the arrowhead is placed
           if ((x2 > x1) && (y2 < y1)) {
               // Each branch takes the midpoint rounded toward the smaller coordinate, e.g.
               // (10,40)-(30,20): xim = 10+20/2 = 20, yim = 20+20/2 = 30; if both endpoints
               // coincide no branch matches and xim, yim stay 0.
               xim = x1 + (x2 - x1) / 2;
               yim = y2 + (y1 - y2) / 2;
           } else
           if ((x2 > x1) && (y2 > y1)) {
               xim = x1 + (x2 - x1) / 2;
               yim = y1 + (y2 - y1) / 2;
           } else
           if ((x2 < x1) && (y2 > y1)) {
               xim = x2 + (x1 - x2) / 2;
               yim = y1 + (y2 - y1) / 2;
           } else
           if ((x2 < x1) && (y2 < y1)) {
               xim = x2 + (x1 - x2) / 2;
               yim = y2 + (y1 - y2) / 2;
           } else
           if ((x2 == x1) && (y2 < y1)) {
               xim = x2;
               yim = y2 + (y1 - y2) / 2;
           } else
           if ((x2 == x1) && (y2 > y1)) {
               xim = x2;
               yim = y1 + (y2 - y1) / 2;
           } else
           if ((x2 > x1) && (y2 == y1)) {
               xim = x1 + (x2 - x1) / 2;
               yim = y2;
           } else
           if ((x2 < x1) && (y2 == y1)) {
               xim = x2 + (x1 - x2) / 2;
               yim = y2;
           }


           //Рисуем непосредственно стрелочку
           try {
               // Translate first, then rotate, so the outline turns about its own origin and then
               // sits centred on the midpoint.
               at = AffineTransform.getTranslateInstance(xim, yim);
               at.rotate(angle);
               g1.draw(at.createTransformedShape(path));
           } catch (Exception e) {
               graph.msg("Exception drawArrow(): " + e.toString());
           } // try catch close

       g.setColor(c);
       } catch (Exception e) {}
    } // close method


}
