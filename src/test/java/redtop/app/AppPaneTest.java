/*
 * Drives the whole Swing client end to end against an in-memory database. Class setup points the
 * global properties at that database, loads redtop.sql and starts AppMain once. Each test begins
 * by clicking Login and ends with Logout if that button is showing. Each user action runs on the
 * event thread through invokeAndWait and is followed by settle(), so assertions see the screen
 * after the queued data requests have been handled. Components are found by walking the showing
 * tree by class and optional text. All tests share one AppPane and one database, so tests that
 * change rows, properties or the password put them back in finally blocks.
 */
package redtop.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.h2.tools.RunScript;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import redtop.dom.DataAccessThread;
import redtop.dom.JDBCAccess;
import redtop.dom.RowMap;
import redtop.ui.plaf.ModuleUI;
import redtop.ui.plaf.MultiLineLabelUI;
import redtop.ui.plaf.RedtopTreeUI;
import redtop.ui.widget.BoundCheckBox;
import redtop.ui.widget.BoundComboBox;
import redtop.ui.widget.BoundRepeatingCollection;
import redtop.ui.widget.BoundTextArea;
import redtop.ui.widget.BoundTextField;
import redtop.ui.widget.ColumnNode;
import redtop.ui.widget.ModuleWidget;
import redtop.ui.widget.MultiLineLabel;
import redtop.util.PropertyManager;

/**
 * The jobs of the redtop client on its start (AppMain: redtop.pprj, the frame, the AppPane), its screens
 * built by InterfaceBuilder from the ScreenData rows of redtop.sql, on an in-memory stand-in database.
 * Runs under a display (xvfb-run).
 */
public class AppPaneTest {

  /**
   * The client reaches this URL through the rafters.db.url property, and the test's own connection
   * uses it too, so both see the same in-memory data.
   */
  private static final String URL = "jdbc:orastandin:mem:apppane;DB_CLOSE_DELAY=-1";
  /**
   * Copy of the global properties taken before the overrides below; stop() writes it back.
   */
  private static Properties saved;
  /**
   * The test's own connection, used to check rows the client writes and to change ScreenData rows
   * behind the client's back.
   */
  private static Connection db;
  /**
   * The single client window every test drives.
   */
  private static AppPane app;

  @BeforeClass
  public static void start() throws Exception {
    Properties p = PropertyManager.getProperties();
    // PropertyManager hands out one shared Properties object, so it is cloned before any key is
    // changed.
    saved = (Properties) p.clone();
    p.setProperty("rafters.db.url", URL);
    p.setProperty("rafters.db.driver", "orastandin.OracleStandInDriver");
    p.setProperty("rafters.user", "redtop");
    p.setProperty("rafters.password", "redtop");
    db = DriverManager.getConnection(URL, "redtop", "redtop");
    // The schema and sample rows must exist before AppMain starts, because the client reads its
    // screens from this database.
    RunScript.execute(db, new FileReader("redtop.sql"));
    // Clears any JDBCAccess connection left by an earlier test class in the same JVM, so the
    // client's login connects with the properties set above.
    newAccess();
    AppMain.main(new String[0]);
    // Valid only after AppMain.main has built the frame; every helper reads the client through
    // this field.
    app = AppPane.getCurrentApp();
  }

  @AfterClass
  public static void stop() throws Exception {
    // Disposal runs on the event thread, like every other change to Swing state in this class.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        app.getFrame().dispose();
      }
    });
    // Drops the client's connection to this database so a later test class in the same JVM does
    // not reuse it.
    newAccess();
    // Clearing first removes the keys this class added before the saved entries are put back.
    PropertyManager.getProperties().clear();
    PropertyManager.getProperties().putAll(saved);
    db.close();
  }

  // JDBCAccess keeps one connection for the program: drop it, so the next login connects anew
  private static void newAccess() throws Exception {
    Field current = JDBCAccess.class.getDeclaredField("currentInstance");
    current.setAccessible(true);
    current.set(null, null);
  }

  @Before
  public void login() throws Exception {
    // Assumes the previous test left the client logged out with the Login button showing.
    click(app, "Login");
  }

  @After
  public void logout() throws Exception {
    // The guard skips tests that already ended logged out. Without it, click would fail on a
    // missing button.
    if (find(app, AbstractButton.class, "Logout") != null) click(app, "Logout");
  }

  @Test
  public void wrongPasswordEndsInTheMessageOfTheCode() throws Exception {
    click(app, "Logout");
    // Without this reset the next login would reuse the open connection and never check the wrong
    // password.
    newAccess();
    PropertyManager.getProperties().setProperty("rafters.password", "wrong");
    try {
      click(app, "Login");
    }
    finally {
      // Restored in finally so later logins still use the right password even if the click throws.
      PropertyManager.getProperties().setProperty("rafters.password", "redtop");
    }
    assertEquals(" Login failed for redtop", app.statusBar.getText());
    // detDetail carries the database's message, while the status bar shows only the short text.
    assertEquals("Invalid username or password", app.detDetail);
    assertNotNull(label(" Not logged in"));
    assertNotNull(find(app, AbstractButton.class, "Login"));
  }

  @Test
  public void loginFillsTheShortcutList() throws Exception {
    assertNotNull(label(" Logged in as redtop"));
    assertTrue(((AbstractButton) find(app, AbstractButton.class, "Lock")).isEnabled());
    JComboBox shortcuts = shortcuts();
    assertTrue(shortcuts.isEnabled());
    // Both shortcuts come from redtop.sql; index 0 is the patient list that openPatients() opens,
    // index 1 is the module used by the open(1) tests.
    assertEquals(2, shortcuts.getItemCount());
    assertEquals("Ward 1 patients", ((redtop.dom.Shortcut) shortcuts.getItemAt(0)).getDescription());
  }

  @Test
  public void shortcutOpensTheModuleAndItsToolOpensTheForm() throws Exception {
    JTable table = openPatients();
    assertEquals(2, table.getRowCount());
    assertEquals("Ann Baker", ((ColumnNode.ColumnNodeTableColumn) table.getColumnModel().getColumn(0))
        .getValueOfColumn((RowMap) table.getValueAt(0, 0)));
    assertEquals("male", ((ColumnNode.ColumnNodeTableColumn) table.getColumnModel().getColumn(1))
        .getValueOfColumn((RowMap) table.getValueAt(1, 0)));
    openPatient(0);
    // Opening a patient adds an entry for the new module to the shortcut list and selects it, so
    // the count goes from 2 to 3.
    assertEquals("Patient", shortcuts().getSelectedItem().toString());
    assertEquals(3, shortcuts().getItemCount());
    click(body(), "Record");
    JTabbedPane tabs = (JTabbedPane) find(body(), JTabbedPane.class, null);
    assertEquals("Person", tabs.getTitleAt(0));
    assertEquals("Notes", tabs.getTitleAt(1));
    assertEquals("Ann Baker", name().getText());
    assertEquals("female", ((JComboBox) find(body(), BoundComboBox.class, null)).getSelectedItem());
    assertTrue(((JRadioButton) find(body(), JRadioButton.class, "admitted")).isSelected());
    assertTrue(((AbstractButton) find(body(), BoundCheckBox.class, null)).isSelected());
    // The Notes tab's text area only becomes showing after the tab is selected, and find() skips
    // components that are not showing.
    tabs.setSelectedIndex(1);
    settle();
    assertEquals("Allergic to penicillin.", ((BoundTextArea) find(body(), BoundTextArea.class, null)).getText());
  }

  @Test
  public void modulesAndTheirLabelsAreInTheRedtopLook() throws Exception {
    openPatients();
    openPatient(0);
    assertTrue(((MultiLineLabel) find(body(), MultiLineLabel.class, "Name")).getUI() instanceof MultiLineLabelUI);
    assertTrue(((ModuleWidget) find(app, ModuleWidget.class, null)).getUI() instanceof ModuleUI);
    assertTrue(new JTree().getUI() instanceof RedtopTreeUI);
  }

  @Test
  public void editedValuesAreSavedInTheRow() throws Exception {
    openPatients();
    openPatient(1);
    click(body(), "Record");
    // type() ends with an action event, as Enter would, which commits the value and marks the data
    // state dirty.
    type(name(), "Carl Dunne");
    assertTrue(app.getDSM().isDirty());
    click(body(), "Save");
    assertFalse(app.getDSM().isDirty());
    // Save must reach the PATIENT row, so the value is read back through the test's own
    // connection.
    assertEquals("Carl Dunne", query("SELECT NAME FROM PATIENT WHERE ID = 2"));
    click(body(), "Record");
    ((JComboBox) find(body(), BoundComboBox.class, null)).setSelectedItem("female");
    click(body(), "admitted");
    click(body(), BoundCheckBox.class);
    click(body(), "Save");
    // Checks all four columns at once: the combo's "female" is stored as F, the "admitted" radio
    // as A, and the checkbox click set ACTIVE to 1.
    assertEquals("Carl Dunne F A 1", query("SELECT NAME || ' ' || SEX || ' ' || STATUS || ' ' || ACTIVE FROM PATIENT WHERE ID = 2"));
  }

  @Test
  public void undoShowsTheStoredValueAgain() throws Exception {
    openPatients();
    openPatient(0);
    click(body(), "Record");
    // Read before editing, so it can be compared with both the screen and the row after Undo.
    String stored = query("SELECT NAME FROM PATIENT WHERE ID = 1");
    type(name(), "Nobody");
    assertTrue(app.getDSM().isDirty());
    click(body(), "Undo");
    assertFalse(app.getDSM().isDirty());
    click(body(), "Record");
    assertEquals(stored, name().getText());
    assertEquals(stored, query("SELECT NAME FROM PATIENT WHERE ID = 1"));
  }

  @Test
  public void closeTakesTheModuleOffTheList() throws Exception {
    openPatients();
    openPatient(0);
    click(body(), "Summary");
    click(body(), "Close");
    // Closing the patient module drops its entry, so the count returns from 3 to 2, the patient
    // list is selected again and its table is showing.
    assertEquals(2, shortcuts().getItemCount());
    assertEquals("Ward 1 patients", shortcuts().getSelectedItem().toString());
    assertNotNull(find(body(), JTable.class, null));
  }

  @Test
  public void lockedUntilThePasswordIsGiven() throws Exception {
    click(app, "Lock");
    // The lock prompt sits on the frame's layered pane, not in the module pane, so the search
    // starts there.
    JPasswordField password = (JPasswordField) find(app.getLayeredPane(), JPasswordField.class, null);
    assertNotNull(password);
    type(password, "bad");
    // A wrong password leaves the prompt up and reports in the status bar; the right one removes
    // the field.
    assertEquals("Invalid password for redtop", app.statusBar.getText());
    assertNotNull(find(app.getLayeredPane(), JPasswordField.class, null));
    type(password, "redtop");
    assertNull(find(app.getLayeredPane(), JPasswordField.class, null));
  }

  @Test
  public void passwordToolChangesThePassword() throws Exception {
    openPatients();
    // The click is posted without waiting. The test thread then polls for a showing JDialog every
    // 50 ms, up to 100 times (5 seconds). If none appears, dialog stays null and getTitle fails.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        ((AbstractButton) find(body(), AbstractButton.class, "Password")).doClick();
      }
    });
    JDialog dialog = null;
    for (int i = 0; i < 100 && dialog == null; i++) {
      Thread.sleep(50);
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing()) dialog = (JDialog) w;
      }
    }
    assertEquals("Change Password", dialog.getTitle());
    final JPasswordField[] fields = new JPasswordField[3];
    // Content pane child 1 holds the password fields, taken in component order as old password,
    // new password and its confirmation.
    Component[] c = ((Container) dialog.getContentPane().getComponent(1)).getComponents();
    for (int i = 0, n = 0; i < c.length; i++) {
      if (c[i] instanceof JPasswordField) fields[n++] = (JPasswordField) c[i];
    }
    fields[0].setText("redtop");
    fields[1].setText("changed");
    fields[2].setText("changed");
    click(dialog, "OK");
    try {
      // The change counts as done once a connection with the new password succeeds, polled up to
      // 40 times 50 ms.
      for (int i = 0; !changed(); i++) {
        assertTrue("password not changed", i < 40);
        Thread.sleep(50);
      }
    }
    finally {
      // Resets the password in finally so later logins with "redtop" still succeed, whether or not
      // the change went through.
      db.createStatement().execute("ALTER USER redtop IDENTIFIED BY \"redtop\"");
    }
  }

  /**
   * Returns true only if a fresh connection with the new password opens; that connection is closed
   * at once, and any SQLException counts as not changed.
   */
  private static boolean changed() {
    try {
      DriverManager.getConnection(URL, "redtop", "changed").close();
      return true;
    }
    catch (java.sql.SQLException e) {
      return false;
    }
  }

  @Test
  public void controlFReadsTheScreensAgain() throws Exception {
    openPatients();
    // Adds field row 160 under node 115 of the Patient screen, and two rows under 160 giving its
    // title and its value.
    db.createStatement().execute("INSERT INTO SCREEN_DATA VALUES (160, 115, 'Patient', 'H', 'field', NULL)");
    db.createStatement().execute("INSERT INTO SCREEN_DATA VALUES (161, 160, 'Patient', 'P', 'title', 'Ward')");
    db.createStatement().execute("INSERT INTO SCREEN_DATA VALUES (162, 160, 'Patient', 'P', 'value', 'ref:patient.WARD_ID')");
    try {
      // The client only sees the new rows after Ctrl+F rereads ScreenData; the patient form opened
      // next is then built with the Ward field.
      readScreensAgain();
      openPatient(0);
      assertNotNull(label("Ward"));
    }
    finally {
      // The rows are removed even if an assertion fails, so later tests see the screens of
      // redtop.sql.
      db.createStatement().execute("DELETE FROM SCREEN_DATA WHERE ID BETWEEN 160 AND 162");
    }
  }

  @Test
  public void logoutEmptiesTheClient() throws Exception {
    openPatients();
    click(app, "Logout");
    assertNotNull(label(" Not logged in"));
    // After logout the shortcut list is emptied and disabled, and no module table is left showing.
    assertEquals(0, shortcuts().getItemCount());
    assertFalse(shortcuts().isEnabled());
    assertNull(find(body(), JTable.class, null));
  }

  @Test
  public void switchedPaneShowsTheChildTitledLikeTheValue() throws Exception {
    open(1);
    // Row 1 of the second module's table is selected before the State view is opened; that row's
    // value shows "Gone home".
    select(1);
    click(body(), "State");
    assertEquals("Gone home", ((JTextField) find(body(), BoundTextField.class, null)).getText());
  }

  @Test
  public void embeddedModuleShowsTheSelectedPatient() throws Exception {
    open(1);
    select(0);
    click(body(), "Card");
    assertEquals("Ann Baker", ((JTextField) find(body(), BoundTextField.class, null)).getText());
    // Going back to Patients and picking row 1 must change what the embedded Card module shows,
    // proving it follows the current selection.
    click(body(), "Patients");
    select(1);
    click(body(), "Card");
    assertEquals("Carl Dunn", ((JTextField) find(body(), BoundTextField.class, null)).getText());
  }

  @Test
  public void repeatingSectionShowsTheModuleOfEachRow() throws Exception {
    open(1);
    click(body(), "Wards");
    JList list = (JList) find(body(), BoundRepeatingCollection.class, null);
    assertEquals(2, list.getModel().getSize());
    // The renderer component for index 1 is built directly. A list cell is only painted and never
    // showing, so find() would miss it and inside() digs out its table.
    JTable ward2 = (JTable) inside(list.getCellRenderer().getListCellRendererComponent(list, null, 1, false, false));
    assertEquals("Eve Fox", ((ColumnNode.ColumnNodeTableColumn) ward2.getColumnModel().getColumn(0))
        .getValueOfColumn((RowMap) ward2.getValueAt(0, 0)));
    assertFalse(app.statusBar.getText().contains("not a valid argument"));
  }

  @Test
  public void repeatingSectionLaysOutTheRowsSideBySide() throws Exception {
    // no label or module column given: each Shortcut row names its own module and description
    db.createStatement().execute("DELETE FROM SCREEN_DATA WHERE ID IN (234, 235)");
    // With rows 234 and 235 deleted, this adds a layout row set to repeating_h on node 231, and
    // the list is checked to lay out its cells in horizontal wrap.
    db.createStatement().execute("INSERT INTO SCREEN_DATA VALUES (236, 231, 'Ward', 'P', 'layout', 'repeating_h')");
    try {
      readScreensAgain();
      open(1);
      click(body(), "Wards");
      JList list = (JList) find(body(), BoundRepeatingCollection.class, null);
      assertEquals(JList.HORIZONTAL_WRAP, list.getLayoutOrientation());
      assertEquals(2, list.getModel().getSize());
    }
    finally {
      db.createStatement().execute("DELETE FROM SCREEN_DATA WHERE ID = 236");
      // Puts back the two deleted rows with their values and rereads the screens, so later tests
      // get the list as redtop.sql defines it.
      db.createStatement().execute("INSERT INTO SCREEN_DATA VALUES (234, 231, 'Ward', 'P', 'labelcol', 'ref:Description')");
      db.createStatement().execute("INSERT INTO SCREEN_DATA VALUES (235, 231, 'Ward', 'P', 'modulenamecol', 'ref:ModuleName')");
      readScreensAgain();
    }
  }

  // --- helpers: the user's clicks, run on the event thread; then the data access requests are awaited

  private static JTable openPatients() throws Exception {
    return open(0);
  }

  /**
   * Selecting a combo index opens that shortcut's module. The result is the first showing table in
   * the module pane, or null if there is none.
   */
  private static JTable open(final int shortcut) throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        shortcuts().setSelectedIndex(shortcut);
      }
    });
    settle();
    return (JTable) find(body(), JTable.class, null);
  }

  private static void openPatient(final int row) throws Exception {
    select(row);
    click(body(), "Open");
  }

  private static void select(final int row) throws Exception {
    // The table is looked up off the event thread; only the selection change runs on it.
    final JTable table = (JTable) find(body(), JTable.class, null);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        table.setRowSelectionInterval(row, row);
      }
    });
    settle();
  }

  // Ctrl+F: the screens are read again from ScreenData
  private static void readScreensAgain() throws Exception {
    // The key event is sent straight to the module pane, without going through the keyboard focus,
    // so the test does not depend on which component has focus.
    final Component c = body();
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
            InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_F, KeyEvent.CHAR_UNDEFINED));
      }
    });
    settle();
  }

  private static JComboBox shortcuts() {
    return (JComboBox) find(app, JComboBox.class, null);
  }

  private static Container body() {
    return app.getModulePane();
  }

  private static JTextField name() {
    return (JTextField) find(find(body(), JTabbedPane.class, null), BoundTextField.class, null);
  }

  private static JLabel label(String text) {
    return (JLabel) find(app, JLabel.class, text);
  }

  /**
   * Returns the first column of the first row; the SQL must yield at least one row.
   */
  private static String query(String sql) throws Exception {
    ResultSet rs = db.createStatement().executeQuery(sql);
    rs.next();
    return rs.getString(1);
  }

  /**
   * which is either a Class, meaning the first showing component of that class, or a String,
   * meaning the first showing button with that text; either one must be an AbstractButton.
   */
  private static void click(final Container root, final Object which) throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        ((AbstractButton) (which instanceof Class ? find(root, (Class) which, null) : find(root, AbstractButton.class, (String) which))).doClick();
      }
    });
    settle();
  }

  private static void type(final JTextField field, final String text) throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // Setting the text alone does not commit it; postActionEvent fires the field's action
        // listeners as Enter would.
        field.setText(text);
        field.postActionEvent();
      }
    });
    settle();
  }

  /**
   * Each round sleeps 50 ms, then an empty invokeAndWait waits until events queued before it have
   * run. Rounds repeat while DataAccessThread still holds queued requests, so there is always at
   * least one round.
   */
  private static void settle() throws Exception {
    do {
      Thread.sleep(50);
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
        }
      });
    } while (DataAccessThread.getCurrent().getQueueSize() > 0);
  }

  // the table in a component that is painted, not shown (a list's cell)
  private static Component inside(Component c) {
    if (c instanceof JTable) return c;
    Component[] children = ((Container) c).getComponents();
    for (int i = 0; i < children.length; i++) {
      Component found = inside(children[i]);
      if (found != null) return found;
    }
    return null;
  }

  // the first showing component of the class, with the text if given (button or label)
  static Component find(Component c, Class type, String text) {
    // Text is compared only for buttons and labels, so a class with text given but of another kind
    // never matches. The search is depth-first and parents are checked before their children.
    if (type.isInstance(c) && c.isShowing() && (text == null
        || c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())
        || c instanceof JLabel && text.equals(((JLabel) c).getText()))) return c;
    if (c instanceof Container) {
      Component[] children = ((Container) c).getComponents();
      for (int i = 0; i < children.length; i++) {
        Component found = find(children[i], type, text);
        if (found != null) return found;
      }
    }
    return null;
  }
}
