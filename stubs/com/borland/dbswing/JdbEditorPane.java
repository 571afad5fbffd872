// Stand-in for dbSwing's com.borland.dbswing.JdbEditorPane, written from this project's call sites; not the original.
package com.borland.dbswing;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JEditorPane;

/** An editor pane that shows the page at a URL given as text (or at a file path). */
public class JdbEditorPane extends JEditorPane {

  public JdbEditorPane() {
    super();
  }

  public void setPageURL(String pageURL) throws IOException {
    URL url;
    try {
      url = new URL(pageURL);
    } catch (MalformedURLException e) {
      url = new File(pageURL).toURI().toURL();
    }
    setPage(url);
  }
}
