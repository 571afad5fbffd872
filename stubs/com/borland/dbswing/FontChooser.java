// Stand-in for dbSwing's com.borland.dbswing.FontChooser, written from this project's call sites; not the original.
package com.borland.dbswing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A modal dialog, owned by the given frame, choosing a font: family, style and
 * size, with a preview.  showDialog returns true when the choice is confirmed
 * with OK; getSelectedFont is then the chosen font.
 */
public class FontChooser {
  static final String[] STYLES = {"Plain", "Bold", "Italic", "Bold Italic"};
  static final String[] SIZES = {"8", "9", "10", "11", "12", "14", "16", "18", "20", "24", "28", "36", "48", "72"};

  Frame frame;
  String title = "Font";
  Font selectedFont;

  public FontChooser() {
  }

  public void setFrame(Frame frame) {
    this.frame = frame;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setSelectedFont(Font font) {
    selectedFont = font;
  }

  public Font getSelectedFont() {
    return selectedFont;
  }

  public boolean showDialog() {
    final JDialog dialog = new JDialog(frame, title, true);
    final boolean[] ok = {false};
    Font start = selectedFont != null ? selectedFont : new Font("Dialog", Font.PLAIN, 12);

    final JList families = new JList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
    families.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    families.setSelectedValue(start.getFamily(), true);
    if (families.getSelectedIndex() < 0) families.setSelectedValue(start.getName(), true);
    final JComboBox style = new JComboBox(STYLES);
    style.setSelectedIndex(start.getStyle() & 3);
    final JComboBox size = new JComboBox(SIZES);
    size.setEditable(true);
    size.setSelectedItem(String.valueOf(start.getSize()));
    final JLabel preview = new JLabel("AaBbYyZz 0123456789", JLabel.CENTER);
    preview.setPreferredSize(new Dimension(300, 60));
    preview.setBorder(BorderFactory.createEtchedBorder());
    preview.setFont(start);

    final Font[] chosen = {start};
    ActionListener update = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Object f = families.getSelectedValue();
        int points = chosen[0].getSize();
        try {
          points = Integer.parseInt(String.valueOf(size.getSelectedItem()).trim());
        } catch (NumberFormatException ex) {
        }
        chosen[0] = new Font(f != null ? f.toString() : chosen[0].getName(), style.getSelectedIndex(), points);
        preview.setFont(chosen[0]);
      }
    };
    style.addActionListener(update);
    size.addActionListener(update);
    final ActionListener changed = update;
    families.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        changed.actionPerformed(null);
      }
    });

    JButton okButton = new JButton("OK");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ok[0] = true;
        dialog.dispose();
      }
    });
    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dialog.dispose();
      }
    });

    JPanel choice = new JPanel(new FlowLayout(FlowLayout.LEFT));
    choice.add(new JLabel("Style"));
    choice.add(style);
    choice.add(new JLabel("Size"));
    choice.add(size);
    JPanel south = new JPanel(new BorderLayout());
    south.add(choice, BorderLayout.NORTH);
    south.add(preview, BorderLayout.CENTER);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(okButton);
    buttons.add(cancelButton);
    south.add(buttons, BorderLayout.SOUTH);
    JScrollPane list = new JScrollPane(families);
    list.setPreferredSize(new Dimension(300, 200));
    dialog.getContentPane().add(list, BorderLayout.CENTER);
    dialog.getContentPane().add(south, BorderLayout.SOUTH);
    dialog.getRootPane().setDefaultButton(okButton);
    dialog.pack();
    dialog.setLocationRelativeTo(frame);
    dialog.setVisible(true);

    if (ok[0]) selectedFont = chosen[0];
    return ok[0];
  }
}
