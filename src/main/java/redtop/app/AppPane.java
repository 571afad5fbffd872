/*
 * Builds the application's root pane: a header with a shortcut combo box, lock button, institution
 * and login labels, a login/logout button and a logo; a footer status bar with a details button;
 * and a content widget in the centre. The constructor only records the frame and registers this
 * pane as the current one, so initialize must run before login, logout or locking, because those
 * touch the controls it creates. Logging in builds a data source manager, loads the user's
 * shortcuts into a combo model, and enables the controls. Choosing a shortcut first resolves
 * unsaved changes through checkCache and then shows it in the content widget. Locking lays a
 * password overlay over the whole pane until the password is verified again against the database.
 */
package redtop.app;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.infobus.DbAccess;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingConstants;

import edu.stanford.smi.protege.ui.ProjectManager;
import redtop.dom.DataAccessThread;
import redtop.dom.DataSourceBroker;
import redtop.dom.DataSourceManager;
import redtop.dom.JDBCAccess;
import redtop.dom.Shortcut;
import redtop.ui.InterfaceBuilder;
import redtop.ui.QueueListener;
import redtop.ui.widget.ContentWidget;
import redtop.ui.widget.StripLayout;
import redtop.util.PropertyManager;
import redtop.util.log.Logger;

/**
 * One actionPerformed serves the login/logout button, the status details button and the lock
 * button, dispatching on the event source.
 */
public class AppPane extends JRootPane implements ActionListener {

	/**
	 * ShortcutListModel - ComboBoxModel for Shortcut objects
	 **/
	static class ShortcutListModel extends
			javax.swing.AbstractListModel implements javax.swing.ComboBoxModel {
		/**
		 * Holds Shortcut objects, each built from one raw entry of the list given to the
		 * constructor; isDuplicateShortcut iterates this field directly.
		 */
		List shortcuts;
		/**
		 * Stays null until a selection passes checkCache, so a cancelled selection leaves the
		 * previous one showing.
		 */
		Object selected;

		private final AppPane appPane;

		/**
		 * cutList must be non-null because its iterator is taken at once; an empty list yields an
		 * empty model, as in nullCutList.
		 */
		ShortcutListModel(AppPane appPane, List cutList) {
			this.appPane = appPane;
			this.shortcuts = new ArrayList();
			selected = null;
			Iterator i = cutList.iterator();
			while (i.hasNext()) {
				Object cut = i.next();
				this.shortcuts.add(new Shortcut(cut));
			}
		}

		public int getSize() {
			return shortcuts.size();
		}

		public Object getElementAt(int n) {
			return (Shortcut) shortcuts.get(n);
		}

		public Object getSelectedItem() {
			return selected;
		}

		/**
		 * Shows the wait cursor while checkCache may ask the user to save, discard or cancel; only
		 * when it returns true are the shortcut's arguments loaded and the shortcut handed to the
		 * content widget, in that order.
		 */
		public void setSelectedItem(Object anItem) {
			appPane.setBusy(true);
			if (appPane.checkCache()) {
				appPane.selectedCut = (Shortcut) anItem;
				appPane.selectedCut.loadArguments();
				appPane.bodyWidget.setShortcut(appPane.selectedCut);
				selected = appPane.selectedCut;
			}
			appPane.setBusy(false);
		}

		/**
		 * Appends and reports the single new last index, e.g. a size of 3 after the add fires an
		 * interval of 2..2.
		 */
		public void addShortcut(Shortcut cut) {
			this.shortcuts.add(cut);
			fireIntervalAdded(this, shortcuts.size() - 1, shortcuts.size() - 1);
		}

		public void removeShortcut(Shortcut cut) {
			// The index is taken before removal so the event names the position the item held;
			// remove(Object) drops the first equal element.
			int index = shortcuts.indexOf(cut);
			shortcuts.remove(cut);
			fireIntervalRemoved(this, index, index);
		}

	}

	/**
	 * A shared flag whose every change is broadcast to registered queue listeners; AppPane keeps
	 * one static instance, which starts as empty.
	 */
	public static class ReqEmptyIndicator {
		public boolean isEmpty;
		public ArrayList queueListeners;
		public QueueListener ql;

		private ReqEmptyIndicator(boolean isEmpty) {
			// The final assignment from the argument decides the starting state.
			this.isEmpty = true;
			this.queueListeners = new ArrayList();
			this.ql = null;
			this.isEmpty = isEmpty;
		}

		/**
		 * Notifies every listener on each call, even when the value does not change, calling
		 * queueIsEmpty or queueIsNotEmpty to match the new value.
		 */
		public void setEmpty(boolean empty) {
			this.isEmpty = empty;
			for (int i = 0; i < queueListeners.size(); i++) {
				if (this.isEmpty) {
					((QueueListener) queueListeners.get(i)).queueIsEmpty();
				} else {
					((QueueListener) queueListeners.get(i))
							.queueIsNotEmpty();
				}
			}
		}

		/**
		 * No duplicate check, so a listener added twice is notified twice.
		 */
		public void addQueueListener(QueueListener ql) {
			this.queueListeners.add(ql);
		}
	}
	
	/**
	 * Empty model shown before login and after logout; logout swaps the combo back to it.
	 */
	private final ShortcutListModel nullCutList = new ShortcutListModel(this,
			new ArrayList());

	private Frame frame; // containing frame

	/**
	 * Set by each constructor call, so getCurrentApp returns the most recently constructed pane.
	 */
	private static AppPane currentAppPane = null;

	public static ReqEmptyIndicator reqEmpInd = new ReqEmptyIndicator(true);

	public static int sequence = 0;

	private JComboBox shortcutDropDown; // list of shortcuts

	private ContentWidget bodyWidget; // "content pane"
	
	private JButton logInOut;

	private JButton lockButton; // lockbutton

	JTextField statusBar;

	JButton statusDetails;

	/**
	 * Null means logged out; actionPerformed uses it to choose between login and logout.
	 */
	private String userName = null; // global user name

	private JButton save, undo, edit; // cache buttons

	private JLabel loginDisplay; // lable to display log in status

	private JLabel institutionDisplay;// lable to display selected
						 // institution when
						 // applicable

	private DataSourceManager dsm; // current
						  // dsm
	private String dbUrl;

	private String driverName;

	/**
	 * Shown by the details button together with detDetail; it must be non-null when the button is
	 * pressed, because wrapAt trims it.
	 */
	String detMsg; // message for
					  // sbar detail

	Object detDetail; // detail for
						 // sbar detail

	Object detSource; // detail for
						 // sbar detail

	private static final int SHORTCUTS_WIDTH_DEFAULT = 130; // pixels for
									   // Shortcuts
									   // stack

	private int busyCount = 0;

	private boolean busy = false;

	private boolean neverConnected = true;

	/**
	 * The shortcut now in the content widget, set only by the model's setSelectedItem after
	 * checkCache agrees.
	 */
	private Shortcut selectedCut = null;

	/**
	 * Passed as the in-value of user_logout's single in/out parameter during logout.
	 */
	private String role = null;

	private String  institutionName = null; // selected institution

	private int selected = -1;

	/**
	 * One overlay reused by every lock and unlock. It is built during field initialization, when
	 * userName is still null, so its reset refreshes the name label.
	 */
	private final LockPane lp = new LockPane(this);

	/**
	 * Returns null until createBody has run from initialize.
	 */
	public Container getModulePane() {
		return bodyWidget;
	}

	public AppPane(Frame parentFrame) {
		frame = parentFrame;
		currentAppPane = this;
	}

	public static AppPane getCurrentApp() {
		return currentAppPane;
	}

	/**
	 * run this after the constructor to paint the UI on the top-level-container.
	 **/
	public void initialize() throws Exception {
		// The header must be built before login or logout are used, since they write to the combo,
		// labels and buttons it creates; the body supplies bodyWidget for shortcut display.
		Container p = getContentPane();
		p.setLayout(new BorderLayout());
		p.add(createHeader(), BorderLayout.NORTH);
		p.add(createFooter(), BorderLayout.SOUTH);
		p.add(createBody(), BorderLayout.CENTER);
		
		// From here on, log messages are routed to this pane's status area through the current
		// logger.
		Logger.getCurrentLogger().setDestination(new AppPaneStatusLogDestination(this),
				6);

		PropertyManager
				.getProperty("rafters.key.flush_cache","control typed F key");
		// Ctrl+F anywhere in the focused window runs the flush-cache action.
		this.registerKeyboardAction(new AppPaneFlushCacheAction(), "Flush cache", KeyStroke.getKeyStroke(KeyEvent.VK_F,
				ActionEvent.CTRL_MASK), WHEN_IN_FOCUSED_WINDOW);
	}

	/**
	 * The west strip holds the shortcut combo and lock button; the east strip holds, left to
	 * right, the institution label, login label, login button and logo.
	 */
	protected JPanel createHeader() {
		JPanel p = new JPanel(new BorderLayout());
		JPanel east, west;
		east = new JPanel(new StripLayout(true));
		west = new JPanel(new StripLayout(true));
		p.add(east, BorderLayout.EAST);
		p.add(west, BorderLayout.WEST);

		// shortcuts dropdown
		shortcutDropDown = new JComboBox(nullCutList);
		shortcutDropDown.setRenderer(new ShortcutRenderer());
		shortcutDropDown.setMaximumRowCount(18);
		// Disabled until login installs the user's shortcut model.
		shortcutDropDown.setEnabled(false);
		// Twice the default width, 260 by 20 pixels.
		shortcutDropDown.setPreferredSize(new Dimension(SHORTCUTS_WIDTH_DEFAULT * 2, 20));
		west.add(shortcutDropDown);

		// lockButton
		URL imgURL = java.lang.ClassLoader.getSystemResource("redtop/media/lock.gif");
		// The image is looked up through the system class loader; without it the button falls back
		// to the text "Lock".
		if (imgURL != null) {
			lockButton = new JButton(new ImageIcon(imgURL, "Redtop Logo"));
		} else {
			lockButton = new JButton("Lock");
		}
		// Enabled by login and disabled again by logout.
		lockButton.setEnabled(false);
		lockButton.setAlignmentY(Component.CENTER_ALIGNMENT);
		lockButton.addActionListener(this);
		west.add(lockButton);
		
		// loginDisplay
		loginDisplay = new JLabel();
		loginDisplay.setOpaque(false);
		loginDisplay.setAlignmentY(Component.CENTER_ALIGNMENT);
		loginDisplay.setHorizontalAlignment(SwingConstants.CENTER);
		loginDisplay.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));

		// institution
		institutionDisplay = new JLabel();
		institutionDisplay.setOpaque(false);
		institutionDisplay.setAlignmentY(Component.CENTER_ALIGNMENT);
		institutionDisplay.setHorizontalAlignment(SwingConstants.CENTER);
		institutionDisplay.setBorder(BorderFactory
				.createEmptyBorder(0, 0, 0, 10));
		east.add(institutionDisplay);
		east.add(loginDisplay);

		logInOut = new JButton("Login");
		logInOut.setAlignmentY(Component.CENTER_ALIGNMENT);
		logInOut.addActionListener(this);
		east.add(logInOut);

		imgURL = java.lang.ClassLoader.getSystemResource("redtop/media/redlogo2020.gif");
		// The logo is added only when its resource is found; there is no text fallback.
		if (imgURL != null) {
			JLabel lbl = new JLabel(new ImageIcon(imgURL, "Redtop Logo"));
			lbl.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
			east.add(lbl);
		}

		p.setBorder(BorderFactory.createRaisedBevelBorder());

		return p;
	}

	protected JPanel createFooter() { // status pane
		JPanel p = new JPanel(new BorderLayout());
		statusBar = new JTextField();
		// Disabled and non-editable, so the field only displays text.
		statusBar.setEnabled(false);
		statusBar.setEditable(false);
		statusBar.setOpaque(true);
		statusDetails = new JButton("Icon");
		statusDetails.setVisible(false);
		statusDetails.addActionListener(this);
		// Keeps the button's own width but matches the status bar's height so the two line up.
		statusDetails.setPreferredSize(new Dimension(statusDetails
				.getPreferredSize().width, statusBar.getPreferredSize().height));

		p.add(statusDetails, BorderLayout.EAST);
		p.add(statusBar, BorderLayout.CENTER);
		return p;

	}

	public JPanel createBody() {
		bodyWidget = new ContentWidget();
		bodyWidget.setOpaque(true);
		return bodyWidget;
	}

	/**
	 * Draws each shortcut as its description plus an icon loaded from redtop/media/ plus the
	 * shortcut's icon name; a missing icon resource or a null value leaves the icon empty.
	 */
	class ShortcutRenderer extends JLabel implements ListCellRenderer {
		public ShortcutRenderer() {
			setHorizontalAlignment(LEFT);
			setVerticalAlignment(CENTER);
		}

		public Component getListCellRendererComponent(JList list, // the JList
																// this renderer
																// is being
																// applied to
				Object value, // value to display
				int index, // cell index
				boolean isSelected, // is the cell selected
				boolean cellHasFocus) // does the cell have focus
		{
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			// Set the icon and text. If icon was null, say so.
			Shortcut cut = (Shortcut) value;
			// A null value arrives when the combo has no selection, e.g. with the empty model.
			if (cut != null) { // quasi null object test
				setText(cut.getDescription());
				java.net.URL u = java.lang.ClassLoader.getSystemResource("redtop/media/"
						+ cut.getIconName());
				if (u != null)
					setIcon(new ImageIcon(u, "Icon for " + cut.getIconName()));
				else
					setIcon(null);
			} else {
				setIcon(null);
				setText(null);
			}
			return this;
		}
	}

	public DataSourceManager getDSM() {
		return dsm;
	}

	/**
	 * Calls do not nest: any false restores the default cursor at once. The cursor is set on the
	 * top-level ancestor, and only when a frame was given.
	 */
	public void setBusy(boolean b) {
		busy = b;
		if (frame != null) {
			if (b) {
				this.getTopLevelAncestor().setCursor(
						Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			} else {
				this.getTopLevelAncestor().setCursor(
						Cursor.getDefaultCursor());
			}
		}
	}

	public void shutdown() {
		// Logging out first lets the database session cleanup run before the data access thread
		// stops.
		logout(); // force log out
		DataAccessThread.getCurrent().shutdown(); // kill
												  // the
												  // thread
	}

	/**
	 * Opens a fresh connection to dbUrl with the given credentials and closes it at once; the
	 * result is true only when a connection was obtained. dbUrl is set by login, so this needs a
	 * prior login.
	 */
	public boolean verifyPassword(String u, String pw) {
		Connection c = null;
		try {
			c = DriverManager.getConnection(dbUrl, u, pw);
			if (c != null) {
				c.close();
				return true;
			}
		} catch (java.sql.SQLException ex) {
			// Per the messages logged elsewhere for these codes, they mean a wrong or null
			// password and give false without logging; any other SQL error is logged and also
			// gives false.
			if (ex.getErrorCode() == 1017 || ex.getErrorCode() == 1005)
				return false; // bad password
			else
				Logger.logToCurrent(9,
						"Trouble verifying password for " + u, ex, this,
						AppPane.class);
		}
		return false;
	}

	/**
	 * The modal dialog blocks at show until dismissed; getResult is true only after the old
	 * password was verified and both new entries matched.
	 */
	public void passwordChange() {
		PasswordChangeDialog chDial = new PasswordChangeDialog(this,
				frame,
				"Changing password for " + userName);
		chDial.toFront();
		chDial.show();
		if (chDial.getResult()) {
			String sql, god = chDial.getNewPassword();
			// the password is sent as a quoted literal, which cannot hold a double quote
			if (god.indexOf('"') >= 0) {
				Logger.logToCurrent(9, "Could not change password",
						"Password may not contain double quotes", this,
						AppPane.class);
				return;
			}
			// For user u1 and new password abc this yields ALTER USER u1 IDENTIFIED BY "abc", run
			// through the manager's data access cast to DbAccess.
			sql = new StringBuffer("ALTER USER ").append(userName)
			.append(" IDENTIFIED BY \"").append(god).append("\"").toString();
			try {
				((DbAccess) getDSM().getDataAccess())
				.executeCommand(sql, null);
			} catch (java.sql.SQLException ex) {
				Logger.logToCurrent(9, "Could not change password",
						ex, this, AppPane.class);
			}
		}
	}

	/**
	 * A modal login form. OK stores the entered user name and password in the shared properties,
	 * where login later reads the user key, and builds a data source manager from them; on success
	 * it sets the pane's dsm and userName.
	 */
	public static class LoginDialog extends JDialog implements
			ActionListener,
			WindowListener {
		/**
		 * Becomes true when OK is pressed, even if the login then fails; reset clears it.
		 */
		private boolean state;

		private final JButton okButton, cancelButton;

		private final JTextField userField;

		private final JPasswordField passwordField;

		/**
		 * Counts rejected attempts; reset sets it back to zero.
		 */
		private int tryCount;

		private final AppPane appPane;

		public LoginDialog(AppPane appPane, Frame frame) {
			super(frame, "Log In", true);
			this.appPane = appPane;
			state = false;
			okButton = new JButton("Log in");
			cancelButton = new JButton("Cancel");
			userField = new JTextField();
			passwordField = new JPasswordField();
			tryCount = 0;
			addWindowListener(this);
			Container p = getContentPane();

			p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
			passwordField.setEchoChar('*');
			GridBagConstraints leftC = new GridBagConstraints();
			leftC.insets = new Insets(3, 2, 4, 5);
			GridBagConstraints rightC = (GridBagConstraints) leftC.clone();
			leftC.anchor = GridBagConstraints.EAST;
			rightC.weightx = 0.8;
			rightC.gridwidth = GridBagConstraints.REMAINDER;
			rightC.fill = GridBagConstraints.HORIZONTAL;
			JPanel fieldPanel = new JPanel(new GridBagLayout());
			JLabel lab;
			fieldPanel.add(lab = new JLabel("User name:"), leftC);
			lab.setHorizontalAlignment(SwingConstants.RIGHT);
			fieldPanel.add(userField, rightC);
			fieldPanel.add(lab =
				new JLabel("Password:"),
				leftC);
			lab.setHorizontalAlignment(SwingConstants.RIGHT);
			fieldPanel.add(passwordField, rightC);

			p.add(fieldPanel);
			JPanel controlPanel = new JPanel(new FlowLayout());

			controlPanel.add(okButton);
			controlPanel.add(cancelButton);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			p.add(controlPanel); // add to the dialog pane (sic.)
			pack(); // pack the dialog & make the password field visible
			// Fixed 300 by 140 size centred on screen, e.g. a 1920 by 1080 screen gives x 810 and
			// y 470.
			Dimension d = getToolkit().getScreenSize();
			int x = (d.width - 300) / 2;
			int y = (d.height - 140) / 2;
			setBounds(x, y, 300, 140);
			userField.grabFocus();
		}

		private final String getUserName() {
			return userField.getText();
		}

		/**
		 * Supplying a name moves focus to the password field; setUserPassword instead moves focus
		 * to the user field.
		 */
		public void setUserName(String s) {
			if (s != null) {
				passwordField.grabFocus();
			}
			userField.setText(s);
		}
		public void setUserPassword(String s) {
			if (s != null) {
				userField.grabFocus();
			}
			passwordField.setText(s);
		}

		private final String getPassword() {
			return new String(passwordField.getPassword());
		}

		public boolean getState() {
			return state;
		}

		public void reset() {
			userField.setText("");
			passwordField.setText("");
			state = false;
			tryCount = 0;
		}

		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == okButton) {
				state = true;
				String un = null;
				try {
					un = getUserName();
					String pw = getPassword();
					PropertyManager
					.getProperties()
					.setProperty(
							PropertyManager.USER_KEY,
							un);
					PropertyManager
					.getProperties()
					.setProperty(
							"rafters.password",
							pw);
					JDBCAccess oraDAO = JDBCAccess
					.getInstance("Oracle");
					// The broker is bound to the knowledge base of the current project.
					DataSourceBroker dab = new DataSourceBroker(
							oraDAO, ProjectManager.getProjectManager().getCurrentProject().getKnowledgeBase());
					appPane.dsm = dab.getDSM();
					appPane.userName = un;
				} catch (java.sql.SQLException ex) {
					// Codes are told apart as the logged messages describe: invalid credentials, a
					// null password, an expired password, or anything else.
					if (ex.getErrorCode() == 1017) {
						Logger.logToCurrent(9," Login failed for " + un,
								"Invalid username or password", this,
								AppPane.class);
						// Returning keeps the dialog open for another try: the first and second
						// failures give tryCount 1 and 2 and return, while the third gives 3 and
						// falls through to close.
						if (++tryCount <= 2) {
							return;
						}
					} else if (ex.getErrorCode() == 1005) {
						Logger.logToCurrent(9," Login failed for " + un,
								"Null password", this, AppPane.class);
						if (++tryCount <= 2) {
							return;
						}
					} else if (ex.getErrorCode() == 28001) {
						String msg = new StringBuffer(
						"The login password for ").append(
								un).append(" has expired.\n")
								.append(
								"Please contact your system administrator.")
								.toString();
						// An expired password is reported in a message box and closes the dialog
						// without a retry.
						JOptionPane
						.showMessageDialog(
								appPane.frame,
								msg,
								"Password Expired.",
								JOptionPane.ERROR_MESSAGE);
						Logger.logToCurrent(6," Expired password. ",
								msg, this, AppPane.class);
					} else {
						Logger.logToCurrent(9," Login failed for " + un,
								ex, this, AppPane.class);
					}
				}

			} else if (e.getSource() == cancelButton) {
				reset();
			}
			// Reached on success, cancel, a third bad attempt, an expired password or any other
			// error.
			setVisible(false);
			dispose();
		}

		// WindowListener interface
		public void windowOpened(WindowEvent e) {
		}

		/**
		 * Closing the window acts like Cancel: fields and state are cleared before the dialog goes
		 * away.
		 */
		public void windowClosing(WindowEvent e) {
			reset();
			setVisible(false);
			dispose();
		}

		public void windowClosed(WindowEvent e) {
		}

		public void windowIconified(WindowEvent e) {
		}

		public void windowDeiconified(WindowEvent e) {
		}

		public void windowActivated(WindowEvent e) {
		}

		public void windowDeactivated(WindowEvent e) {
		}
	} // end of LoginDialog


	/**
	 * Modal form for the old password and the new one typed twice; the dialog only stores the
	 * outcome, and passwordChange issues the change.
	 */
	static class PasswordChangeDialog extends JDialog implements
			ActionListener,
			WindowListener {
		private final JButton okButton, cancelButton;

		private final JPasswordField oldPw, pw1, pw2;

		private String newPassword;

		private boolean result;

		private final AppPane appPane;

		public PasswordChangeDialog(AppPane appPane, Frame owner, String prompt) {
			super(owner, "Change Password", true);
			this.appPane = appPane;
			okButton = new JButton("OK");
			cancelButton = new JButton("Cancel");
			oldPw = new JPasswordField();
			pw1 = new JPasswordField();
			pw2 = new JPasswordField();
			newPassword = null;
			result = false;
			addWindowListener(this);
			Container p = getContentPane();

			p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
			if (p instanceof JComponent) // alternative: use JPanel
			{
				JComponent cp = (JComponent) p;
				cp.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
			}
			oldPw.setEchoChar('*');
			pw1.setEchoChar('*');
			pw2.setEchoChar('*');
			JLabel lab = new JLabel(prompt);
			lab.setHorizontalAlignment(SwingConstants.LEFT);
			p.add(lab);
			GridBagConstraints leftC = new GridBagConstraints();
			leftC.insets = new Insets(3, 2, 4, 5);
			GridBagConstraints rightC = (GridBagConstraints) leftC.clone();
			leftC.anchor = GridBagConstraints.EAST;
			rightC.weightx = 0.8;
			rightC.gridwidth = GridBagConstraints.REMAINDER;
			rightC.fill = GridBagConstraints.HORIZONTAL;
			JPanel fieldPanel = new JPanel(new GridBagLayout());
			fieldPanel.add(lab = new JLabel("Old Password:"), leftC);
			lab.setHorizontalAlignment(SwingConstants.RIGHT);
			fieldPanel.add(oldPw, rightC);
			fieldPanel.add(lab =
				new JLabel("New Password:"),
				leftC);
			lab.setHorizontalAlignment(SwingConstants.RIGHT);
			fieldPanel.add(pw1, rightC);
			fieldPanel.add(
				lab = new JLabel("Again:"),
				leftC);
			lab.setHorizontalAlignment(SwingConstants.RIGHT);
			fieldPanel.add(pw2, rightC);
			p.add(fieldPanel);
			JPanel controlPanel = new JPanel(new FlowLayout());

			controlPanel.add(okButton);
			controlPanel.add(cancelButton);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			p.add(controlPanel); // add to the dialog pane (sic.)
			pack(); // pack the dialog & make the password field visible
			Dimension d = getToolkit().getScreenSize();
			// Centred at its packed preferred size, e.g. 250 by 180 on a 1280 by 1024 screen gives
			// x 515 and y 422.
			int x = (d.width - getPreferredSize().width) / 2;
			int y = (d.height - getPreferredSize().height) / 2;
			int width = getPreferredSize().width;
			int height = getPreferredSize().height;
			setBounds(x, y, width, height);
			oldPw.grabFocus(); // force password field focus
		}

		public void reset() {
			oldPw.setText("");
			pw1.setText("");
			pw2.setText("");
		}

		public boolean getResult() {
			return result;
		}

		public String getNewPassword() {
			return newPassword;
		}

		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == okButton) {
				// The old password is checked first by opening a new connection; on failure, as on
				// a mismatch below, the fields are cleared and the dialog stays open.
				if (!appPane.verifyPassword(appPane.userName, new String(oldPw.getPassword()))) {
					Logger
							.logToCurrent(9,
									"Invalid password.", null, null, null);
					reset();
					return;
				}
				if (!(new String(pw1.getPassword()).equals(new String(pw2
						.getPassword())))) {
					Logger.logToCurrent(9,
							"New password mistyped.", null, null, null);
					reset();
					return;
				}
				// Both entries are equal by now, so the second one is taken as the new password.
				newPassword = new String(pw2.getPassword());
				result = true;
			} else {
				// Any source other than OK, i.e. Cancel, ends with result false.
				result = false;
			}

			setVisible(false);
			dispose();
		}

		// WindowListener interface
		public void windowOpened(WindowEvent e) {
		}

		/**
		 * The close box counts as Cancel.
		 */
		public void windowClosing(WindowEvent e) {
			result = false;
			reset();
			setVisible(false);
			dispose();
		}

		public void windowClosed(WindowEvent e) {
		}

		public void windowIconified(WindowEvent e) {
		}

		public void windowDeiconified(WindowEvent e) {
		}

		public void windowActivated(WindowEvent e) {
		}

		public void windowDeactivated(WindowEvent e) {
		}
	} // end of PasswordChangeDialog


	/**
	 * connects to the Oracle data source and opens its connection
	 */
	public void login() {
		// The user name comes from the shared properties, where LoginDialog stores it.
		String un = PropertyManager.getProperty(PropertyManager.USER_KEY, null);
		try {
			JDBCAccess oraDAO = JDBCAccess.getInstance("Oracle");
			dsm = new DataSourceBroker(oraDAO, ProjectManager.getProjectManager().getCurrentProject().getKnowledgeBase()).getDSM();
			((JDBCAccess) dsm.getDataAccess()).getConnection();
			userName = un;
			dbUrl = PropertyManager.getProperty("rafters.db.url", null);
			loginDisplay.setText(" Logged in as " + un);
			logInOut.setText("Logout");
			lockButton.setEnabled(true);
			// The manager's answer for the user's shortcuts query must be a List, since it is cast
			// and passed to the model.
			shortcutDropDown.setModel(new ShortcutListModel(this, (List) dsm.get("Shortcuts/USERNAME=" + un)));
			shortcutDropDown.setEnabled(true);
		} catch (SQLException ex) {
			if (ex.getErrorCode() == 1017) {
				Logger.logToCurrent(9, " Login failed for " + un,
						"Invalid username or password", this, AppPane.class);
			} else {
				Logger.logToCurrent(9, " Login failed for " + un,
						ex, this, AppPane.class);
			}
			// After an SQL failure, logout resets the controls; other exceptions below are only
			// logged and leave the display unchanged.
			logout();
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.logToCurrent(9, "Could not load database catalog",
					ex, this, AppPane.class);
		}
	}

	/**
	 * The combo, body and labels are reset on every call; database cleanup runs only while a
	 * manager exists, so calling this while logged out just resets the display.
	 */
	public void logout() {
		shortcutDropDown.setModel(nullCutList);
		bodyWidget.setShortcut(null);
		if (dsm != null) {
		// Clears interface state cached by InterfaceBuilder before the session is closed.
		InterfaceBuilder.flushCache();
		shortcutDropDown.setEnabled(false);
		JDBCAccess oraDAO = (JDBCAccess) (dsm.getDataAccess());
		String originalRole = null;

		String sql = "{call user_logout(?) }";
		try {
			CallableStatement user_logout_cs = oraDAO
						.prepareCall(sql);
			// Parameter 1 is both input (the current role) and output (the role to restore).
			user_logout_cs.registerOutParameter(1, java.sql.Types.VARCHAR);
			user_logout_cs.setString(1, role);
			user_logout_cs.executeUpdate();
			originalRole = user_logout_cs.getString(1);
		} catch (java.sql.SQLException ex) {
			Logger.logToCurrent(9, sql, ex, this, AppPane.class);
		}
		// Restoring a role through dbms_session.set_role happens only when user_logout returned
		// one, and the manager is cleared in that branch's finally.
		if (originalRole != null) {
			try {
				if (getDSM() != null) { // make sure we are going somewhere...
					sql = "{call dbms_session.set_role(?) }";
					CallableStatement user_role = oraDAO
						.prepareCall(sql);
					user_role.setString(1, originalRole);
					user_role.executeUpdate();
					user_role.close();
				}
			} catch (java.sql.SQLException ex) {
				Logger.logToCurrent(9, sql + originalRole, ex,
						this, AppPane.class);
			} finally {
				dsm = null;
			}
		}
		}
		loginDisplay.setText(" Not logged in");
		lockButton.setEnabled(false);
		institutionDisplay.setText("");
		logInOut.setText("Login");
		userName = null;
	}

	/**
	 * breaks the text into lines of at most chars characters, preferably
	 * after a space
	 */
	private String wrapAt(String txt, int chars) {
		// Copies up to each line break as is, and otherwise cuts after the last space seen or at
		// exactly chars characters. E.g. "aaa bbb ccc" at 5 gives "aaa \nbbb \nccc", with the
		// space kept at each line end, and "abcdefg" at 3 gives "abc\ndef\ng".
		txt = txt.trim();
		int numChars = 0;
		int spaceIndex = 0;
		String out = "";
		while (numChars < txt.length()) {
			char c = txt.charAt(numChars++);
			if (c == ' ')
				spaceIndex = numChars;
			else if (c == '\n') {
				out = new StringBuffer(out).append(
						txt.substring(0, numChars)).toString();
				txt = txt.substring(numChars);
				numChars = spaceIndex = 0;
			}
			// numChars and spaceIndex count from the start of the remaining text, so both restart
			// at zero after every cut.
			if (numChars >= chars) {
				if (spaceIndex == 0) {
					out = new StringBuffer(out).append(
							txt.substring(0, chars)).append("\n")
							.toString();
					txt = txt.substring(chars);
				} else {
					out = new StringBuffer(out).append(
							txt.substring(0, spaceIndex)).append("\n")
							.toString();
					txt = txt.substring(spaceIndex);
				}
				spaceIndex = numChars = 0;
			}
		}
		return new StringBuffer(out).append(txt).toString();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == logInOut) // user clicked login/logout button
		{
			if (userName == null)
				login();
			else
				logout();
		} else if (e.getSource() == statusDetails) {
			// detMsg and, when present, the detail text are each wrapped at 70 characters and
			// shown in a warning dialog.
			String message = wrapAt(detMsg, 70)
			;
			if (detDetail != null) {
				message = new StringBuffer(message).append(
						"\nDetails:\n")
						.append(wrapAt(detDetail.toString(), 70))
						.toString();

			}
			javax.swing.JOptionPane.showMessageDialog(frame, message,
					"Information Details",
					javax.swing.JOptionPane.WARNING_MESSAGE);
		} else if (e.getSource() == lockButton) {
			lockScreen();
		}
	}

	/**
	 * An overlay panel that blocks key and mouse input to the pane beneath it; as a listener on
	 * the layered pane it follows that pane's size.
	 */
	static class LockPane extends JPanel implements ActionListener,
			ComponentListener {
		private final JPasswordField passwordField;

		private JLabel userNameField;

		private final AppPane appPane;

		public LockPane(AppPane appPane) {
			this.appPane = appPane;
			passwordField = new JPasswordField();

			JPanel p = new JPanel(new GridBagLayout());
			GridBagConstraints leftC = new GridBagConstraints();
			leftC.insets = new Insets(3, 2, 4, 5);
			GridBagConstraints rightC = (GridBagConstraints) leftC
					.clone();
			leftC.anchor = GridBagConstraints.EAST;
			rightC.weightx = 0.8;
			rightC.gridwidth = GridBagConstraints.REMAINDER;
			rightC.fill = GridBagConstraints.HORIZONTAL;
			p.add(
				new JLabel("This workstation has been locked."),
				rightC);
			p.add(
				new JLabel("User Name:"),
				leftC);
			p.add(userNameField =
				new JLabel(appPane.userName),
				rightC);
			p.add(
				new JLabel("Password:"),
				leftC);
			passwordField.setEchoChar('*');
			p.add(passwordField, rightC);
			JButton unlockButton = new JButton("Unlock");
			unlockButton.addActionListener(this);
			// Pressing Enter in the password field and clicking Unlock both lead to
			// actionPerformed.
			passwordField.addActionListener(this);
			p.add(unlockButton, rightC);
			setOpaque(true);
			this.addKeyListener(new AppPaneLockKeyBlocker());
			this.addMouseListener(new AppPaneLockMouseBlocker());
			p.setAlignmentX(Container.CENTER_ALIGNMENT);
			p.setAlignmentY(Container.CENTER_ALIGNMENT);
			add(p);
		}

		public void reset() {
			userNameField.setText(appPane.userName);
			passwordField.setText("");
			passwordField.requestFocus();
		}

		public void componentHidden(ComponentEvent e) {
		}

		public void componentShown(ComponentEvent e) {
		}

		public void componentMoved(ComponentEvent e) {
		}

		/**
		 * Keeps the overlay covering the layered pane, e.g. a resize to 800 by 600 gives bounds 0,
		 * 0, 800, 600.
		 */
		public void componentResized(ComponentEvent e) {
			Dimension d = e.getComponent().getSize();
			setBounds(0, 0, d.width, d.height);
		}

		/**
		 * A wrong password is logged and the field cleared; a right one unlocks, and reset then
		 * clears the typed password for the next lock.
		 */
		public void actionPerformed(ActionEvent e) {
			if (!appPane.verifyPassword(appPane.userName, new String(passwordField
					.getPassword()))) {
				Logger.logToCurrent(9,
						"Invalid password for " + appPane.userName, null, null, null);
				reset();
				return;
			}
			appPane.unlockScreen();
			reset();
			return;
		}
	}

	/**
	 * The overlay is sized to the layered pane now, follows later resizes through the listener,
	 * and sits in the drag layer above the content; reset runs last to show the current user name
	 * and focus the password field.
	 */
	public void lockScreen() {
		JLayeredPane pane = this.getRootPane().getLayeredPane();
		Dimension d = pane.getSize();
		lp.setBounds(0, 0, d.width, d.height);
		pane.addComponentListener(lp);
		pane.add(lp, JLayeredPane.DRAG_LAYER);
		lp.setVisible(true);
		lp.grabFocus();
		lp.reset();
	}

	public void unlockScreen() {
		JLayeredPane pane = this.getRootPane().getLayeredPane();
		// Removing the listener undoes the one lockScreen added, so repeated locking does not
		// register it twice.
		pane.removeComponentListener(lp);
		lp.setVisible(false);
		pane.remove(lp);
	}

	/**
	 * adds the shortcut to the shortcuts stack unless an equal one is
	 * already there, and selects it in the shortcuts combo box
	 **/
	public void setShortcut(Shortcut cut) {
		// An equal listed shortcut is reused so the combo selects the listed instance. Selecting
		// it goes through the model's setSelectedItem and therefore through checkCache.
		Shortcut dup = isDuplicateShortcut(cut);
		if (dup != null) {
			cut = dup;
		} else {
			((ShortcutListModel) shortcutDropDown.getModel())
			.addShortcut(cut);
		}
		shortcutDropDown.setSelectedItem(cut);
		repaint(); // kludge to make the menu redraw ???
	}

	/**
	 * returns the listed shortcut equal to cut, or null
	 */
	private Shortcut isDuplicateShortcut(Shortcut cut) {

		java.util.Iterator i = ((ShortcutListModel) (shortcutDropDown
				.getModel())).shortcuts.iterator();
		while (i.hasNext()) {
			Shortcut next = (Shortcut) i.next();
			if (cut.equals(next))
				return next;
		}
		return null;
	}

	/**
	 * Returns whether the caller may go on. With no pending changes the answer is true; Yes gives
	 * flush's result, No undoes the changes and gives true, and Cancel or closing the dialog gives
	 * false. dsm must be non-null.
	 */
	public boolean checkCache() {
		if (dsm.isDirty()) {
			int response = JOptionPane
					.showConfirmDialog(
							this,
							"You have made changes.  Save them?",
							"Save changes",
							JOptionPane.YES_NO_CANCEL_OPTION,
							JOptionPane.QUESTION_MESSAGE);
			switch (response) {
			case JOptionPane.YES_OPTION:
				return dsm.flush();
			case JOptionPane.NO_OPTION:
				dsm.undo();
				return true;
			case JOptionPane.CANCEL_OPTION:
				return false;
			case JOptionPane.CLOSED_OPTION: // hit escape or close box
				return false;
			}
		}
		return true;
	}

	public Frame getFrame() {
		return frame;
	}

	public void closeShortcut(Shortcut cut) {
		// The content widget is asked first; only if it agrees is the shortcut removed and the
		// first remaining one selected. An emptied list leaves the selection unchanged.
		if (bodyWidget.checkShortcut()) {
			ListModel listModel = (ListModel) (shortcutDropDown.getModel());
			((ShortcutListModel) listModel).removeShortcut(cut);
			if (listModel.getSize() > 0)
				shortcutDropDown.setSelectedItem(listModel.getElementAt(0));
		}
	}

}
