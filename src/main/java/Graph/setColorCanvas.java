/*
 * Previews the colors being chosen. The caller sets the canvas background, and paint draws text in
 * the caller's foreground color t: the picked node's titl when a panel exists, otherwise the word
 * ForeColor. The text is centred horizontally with its baseline at half the height.
 */
package Graph;

import java.awt.Canvas;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class setColorCanvas extends Canvas
{
    setColor caller;

    setColorCanvas(setColor caller)
    {
        this.caller=caller;
    }

    public void paint(Graphics g)
    {
        String target="ForeColor";
        g.setColor(caller.t);
        g.setFont(new Font("TimesRoman",Font.BOLD,30));
        FontMetrics fm=getFontMetrics(new Font("TimesRoman",Font.BOLD,30));
        if( caller.panel != null ) target=caller.panel.pick.titl;
        g.drawString(target,(getWidth()-fm.stringWidth(target))/2,getHeight()/2);
   }
}
