/*
 * Shows a status line in a white panel with one Label, driven by a daemon thread. Each cycle shows
 * Msg for waitM (4 s), clears the label, pauses waitM1 (100 ms), then waits while bSleep is set.
 * setMsg with text wakes the thread through offSleep; an empty string sets bSleep so the thread
 * parks after its current cycle.
 */
package Graph;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;

import javax.swing.JPanel;

public class MsgThread extends JPanel implements Runnable {
	Thread pThread;

	boolean b = true;
	public boolean bSleep = false;
	String Msg;
	Graph_2 Gr;
	int wclose = 0;
	int waitM = 4000;
	int waitM1 = 100;
	JPanel contentPane;
	XYLayout xYLayout1 = new XYLayout();
	Label Text = new Label();

	public MsgThread(String Pmsg, Graph_2 p) {
		try {
			long time;

			Gr = p;
			jbInit();
			time = System.currentTimeMillis();
			pThread = new Thread(this, "D" + time);
			pThread.setDaemon(true);
			bSleep = false;
			pThread.start();
		}
		catch (Exception e) {
			System.out.println("Exception MsgThread.. " + e.toString());
		}

	}

	void jbInit() {
		try {
			int lLen = 350, ylen = 20;
			Toolkit t = Toolkit.getDefaultToolkit();
			Dimension dim = t.getScreenSize();
			enableEvents(AWTEvent.WINDOW_EVENT_MASK);

			setSize(new Dimension(lLen, ylen));
			setLayout(xYLayout1);
			setBackground(Color.white);
			Text.setForeground(Color.black);
			add(Text, new XYConstraints(6, 6, 350, 20));

			validate();
		}
		catch (Exception e) {
		}
	}

	public void setMsg(String Pmsg) {
		Msg = Pmsg;
		try {

			if (!Pmsg.equals("")) {
				Text.setText(Pmsg);
				offSleep();
			}
			else if (Pmsg.equals("")) {
				onSleep();
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Synchronized because notify needs this object's monitor, the same one run waits on.
	 */
	synchronized void offSleep() {
		bSleep = false;
		notify();
		setVisible(true);
	}

	void onSleep() {
		bSleep = true;
	}

	public void run() {
		try {
			while (b) {
				try {

					{
						try {
							Text.setText(Msg);
							Thread.sleep(waitM);
							Text.setText("");
						}
						catch (Exception e) {
						}
					}

				}
				catch (Exception e) {
				}

				Thread.sleep(waitM1);

				synchronized (this) {
					// The loop re-checks bSleep after each wake-up, so a notify that comes after
					// onSleep has set bSleep again puts the thread back to waiting.
					while (bSleep) {
						wait();
					}
				}
			}
		}
		catch (InterruptedException exc) {}
		catch (Exception exc) {}
	}

	void this_windowClosing(WindowEvent e) {
		onSleep();
	}
}
