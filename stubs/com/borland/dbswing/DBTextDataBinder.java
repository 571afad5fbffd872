// Stand-in for dbSwing's com.borland.dbswing.DBTextDataBinder, written from this project's call sites; not the original.
package com.borland.dbswing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * Attached to a text component, offers on its right mouse button to load the
 * text from a file and to save it to one, as far as each is enabled; with
 * neither enabled it offers nothing.
 */
public class DBTextDataBinder {
  /**
   * Unlike dbSwing's DBTextDataBinder, which ties a text component to a DataSet column, this stub
   * binds no data at all: it only adds a right-button menu that loads the text from a file or
   * saves it to one.
   */
  JTextComponent textComponent;
  boolean enableFileLoading = true;
  boolean enableFileSaving = true;

  MouseAdapter popup = new MouseAdapter() {
    public void mousePressed(MouseEvent e) {
      show(e);
    }

    public void mouseReleased(MouseEvent e) {
      show(e);
    }
  };

  public DBTextDataBinder() {
  }

  public void setJTextComponent(JTextComponent c) {
    if (textComponent != null) textComponent.removeMouseListener(popup);
    textComponent = c;
    if (c != null) c.addMouseListener(popup);
  }

  public void setEnableFileLoading(boolean enable) {
    enableFileLoading = enable;
  }

  public void setEnableFileSaving(boolean enable) {
    enableFileSaving = enable;
  }

  void show(MouseEvent e) {
    if (!e.isPopupTrigger() || !(enableFileLoading || enableFileSaving)) return;
    JPopupMenu menu = new JPopupMenu();
    if (enableFileLoading) {
      JMenuItem load = new JMenuItem("Load from file...");
      load.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          file(true);
        }
      });
      menu.add(load);
    }
    if (enableFileSaving) {
      JMenuItem save = new JMenuItem("Save to file...");
      save.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          file(false);
        }
      });
      menu.add(save);
    }
    menu.show(textComponent, e.getX(), e.getY());
  }

  void file(boolean load) {
    JFileChooser fc = new JFileChooser();
    int answer = load ? fc.showOpenDialog(textComponent) : fc.showSaveDialog(textComponent);
    if (answer != JFileChooser.APPROVE_OPTION) return;
    try {
      if (load) {
        FileReader in = new FileReader(fc.getSelectedFile());
        StringBuffer text = new StringBuffer();
        try {
          char[] buf = new char[8192];
          for (int n; (n = in.read(buf)) > 0; ) text.append(buf, 0, n);
        } finally {
          in.close();
        }
        textComponent.setText(text.toString());
      } else {
        FileWriter out = new FileWriter(fc.getSelectedFile());
        try {
          textComponent.write(out);
        } finally {
          out.close();
        }
      }
    } catch (IOException ex) {
      JOptionPane.showMessageDialog(textComponent, ex.toString(), "File", JOptionPane.ERROR_MESSAGE);
    }
  }
}
