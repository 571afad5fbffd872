/*
 * One shared instance serves every label. getPreferredSize breaks lines against the maximum width,
 * while paint uses the label's actual width. A label laid out narrower or wider than its maximum
 * can therefore paint a different number of lines than it measured.
 */
package redtop.ui.plaf;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalLabelUI;

import redtop.ui.widget.MultiLineLabel;

/**
 * 
 * The UI of a MultiLineLabel: given a maximum size (as ColumnPane gives its
 * labels), the text is broken into lines at the words to fit its width, and
 * the lines are measured and painted by the label's alignments; otherwise a
 * plain one-line Metal label.
 * 
 */
public class MultiLineLabelUI extends MetalLabelUI {

    /**
     * The class keeps no per-label state, so sharing one instance is enough.
     */
    private static final MultiLineLabelUI multiLineLabelUI = new MultiLineLabelUI();

    public static ComponentUI createUI(JComponent c) {
        return multiLineLabelUI;
    }

    public Dimension getPreferredSize(JComponent c) {
        MultiLineLabel label = (MultiLineLabel) c;
        if (label.isOneLinePreferred() || label.getText() == null)
            return super.getPreferredSize(c);
        Insets insets = label.getInsets();
        FontMetrics fm = label.getFontMetrics(label.getFont());
        // Usable width is the maximum width less the horizontal insets, e.g. 200 with insets 5 and
        // 5 leaves 190 pixels per line.
        List lines = breakLines(label.getText(), fm,
                label.getMaximumSize().width - insets.left - insets.right);
        int width = 0;
        for (int i = 0; i < lines.size(); i++)
            width = Math.max(width, fm.stringWidth((String) lines.get(i)));
        // Width is that of the widest line, not the maximum: lines of 120 and 150 px with insets
        // 5/5 give 160. Text that is empty or only whitespace gives no lines, so the size is just
        // the insets.
        return new Dimension(width + insets.left + insets.right,
                lines.size() * fm.getHeight() + insets.top + insets.bottom);
    }

    public void paint(Graphics g, JComponent c) {
        MultiLineLabel label = (MultiLineLabel) c;
        if (label.isOneLinePreferred() || label.getText() == null) {
            super.paint(g, c);
            return;
        }
        Insets insets = label.getInsets();
        FontMetrics fm = label.getFontMetrics(label.getFont());
        int width = label.getWidth() - insets.left - insets.right;
        List lines = breakLines(label.getText(), fm, width);
        int height = lines.size() * fm.getHeight();
        int y = insets.top;
        // Any vertical alignment other than CENTER or BOTTOM starts at the top inset; when the
        // text is taller than the label, CENTER and BOTTOM start above it and the top lines are
        // clipped.
        if (label.getVerticalAlignment() == SwingConstants.CENTER)
            y = insets.top + (label.getHeight() - insets.top - insets.bottom - height) / 2;
        else if (label.getVerticalAlignment() == SwingConstants.BOTTOM)
            y = label.getHeight() - insets.bottom - height;
        g.setFont(label.getFont());
        g.setColor(label.getForeground());
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.get(i);
            // Any horizontal alignment other than RIGHT or CENTER, LEADING included, starts at the
            // left inset.
            int x = insets.left;
            if (label.getHorizontalAlignment() == SwingConstants.RIGHT)
                x = insets.left + width - fm.stringWidth(line);
            else if (label.getHorizontalAlignment() == SwingConstants.CENTER)
                x = insets.left + (width - fm.stringWidth(line)) / 2;
            // drawString places the baseline, so the ascent is added to the line's top.
            g.drawString(line, x, y + fm.getAscent());
            y = y + fm.getHeight();
        }
    }

    // the words of the text in lines no wider than width (a longer word has a line of its own)
    private static List breakLines(String text, FontMetrics fm, int width) {
        List lines = new ArrayList();
        String line = null;
        // Splitting on whitespace collapses runs of spaces, tabs and newlines into single spaces.
        StringTokenizer words = new StringTokenizer(text);
        while (words.hasMoreTokens()) {
            String word = words.nextToken();
            if (line == null)
                line = word;
            else if (fm.stringWidth(line + " " + word) <= width)
                line = line + " " + word;
            else {
                lines.add(line);
                line = word;
            }
        }
        if (line != null)
            lines.add(line);
        return lines;
    }
}
