/*
 * Builds a fixed-size message window with absolute XYLayout positions: a read-only, word-wrapping
 * text area placed above an OK button. startThread runs a daemon loop that shows the window again
 * every three seconds while bSleep is true. OK, closing the window and the send handler all call
 * wClose, which clears bSleep and hides the window; the send handler then passes the text to
 * SendMail.
 */
package Graph;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class Mess extends JFrame implements Runnable {
	Graph_2 g = null;
	int pX, pY;
	int xSize = 393;
	int ySize = 244;
	XYLayout xyl = new XYLayout();
	JScrollPane bodyScrollPane = new JScrollPane();
	JTextArea bodyTextArea = new JTextArea();
	JButton sendButton = new JButton();
	JButton OKButton = new JButton();
	Thread pThread;
	boolean bSleep = false;
	ImageIcon mail;

	public Mess() {
		iniMess();
	}

	public Mess(Graph_2 g) {
		this.g = g;
		iniMess();
	}

	void iniMess() {

		try {
			Toolkit t = Toolkit.getDefaultToolkit();
			Dimension dim = t.getScreenSize();
			// Centres the window horizontally and places it 100 pixels above the screen's middle;
			// on a 1280×1024 screen pX is 443 and pY is 412.
			pY = dim.height / 2 - 100;
			pX = (dim.width - xSize) / 2;
			jbInit();
		}
		catch (Exception e) {
			mess("Exception windowMessage.." + e.toString());
		}
	}

	private void jbInit() throws Exception {
		setLocation(pX, pY);
		setTitle("Message..");
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				this_windowClosing(e);
			}
		});
		setResizable(false);
		setSize(new Dimension(xSize + 4, ySize + 22));
		getContentPane().setLayout(xyl);
		xyl.setWidth(393);
		xyl.setHeight(244);
		bodyTextArea.setEditable(false);
		bodyTextArea.setText("");
		bodyTextArea.setLineWrap(true);
		bodyTextArea.setWrapStyleWord(true);
		OKButton.setPreferredSize(new Dimension(80, 23));
		OKButton.setMargin(new Insets(1, 1, 1, 1));
		OKButton.setText("OK");
		g.attButton(OKButton);
		OKButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				OKButton_actionPerformed(ev);
			}
		});
		mail = new ImageIcon(Graph_2.cPath + "images/email.gif");
		sendButton.setPreferredSize(new Dimension(80, 23));
		sendButton.setMargin(new Insets(1, 1, 1, 1));
		sendButton.setIcon(mail);
		sendButton.setToolTipText("Send mail..");
		sendButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				sendButton_actionPerformed(ev);
			}
		});
		getContentPane().add(OKButton, new XYConstraints(125, 214, 131, 25));
		getContentPane().add(bodyScrollPane, new XYConstraints(3, 4, 386, 208));
		bodyScrollPane.getViewport().add(bodyTextArea, null);
	}

	public void tst(String s) {
		mess(s);
		System.out.println(s);
	}

	/**
	 * Writes to standard output only; no dialog is shown.
	 */
	public void mess(String s) {
		System.out.println(s);
	}

	/**
	 * bSleep is set before the thread starts so the loop in run makes at least one pass; the
	 * thread is a daemon and does not keep the JVM alive.
	 */
	void startThread() {
		// симулировать паузу
		try {
			pThread = new Thread(this, "D" + System.currentTimeMillis());
			pThread.setDaemon(true);
			bSleep = true;
			pThread.start();
		}
		catch (Exception e) {
		}
	}

	public void run() {
		try {
			while (bSleep) {

				synchronized (this) {
					try {
						setVisible(true);
					}
					catch (Exception e) {
					}
				}

				// bSleep is checked only after this sleep, so a wClose call can take up to three
				// seconds to end the loop.
				Thread.sleep(3000);
			}
		}
		catch (Exception e) {
		}
	}

	void sendButton_actionPerformed(ActionEvent e) { // послать TT по мейлу
		wClose();
		new SendMail(g, bodyTextArea.getText());
	}

	void OKButton_actionPerformed(ActionEvent e) {
		wClose();
	}

	void this_windowClosing(WindowEvent e) {
		wClose();

	}

	/**
	 * Clearing bSleep lets the run loop end at its next check; dropping pThread does not stop the
	 * thread.
	 */
	void wClose() {
		bSleep = false;
		pThread = null;
		setVisible(false);
	}

}
