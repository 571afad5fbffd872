/*
 * Tells single clicks from double clicks using a repeating Swing timer. The first click is stored
 * and starts the timer; a second click while it runs counts as a double click if it lands within
 * precision pixels. Otherwise the pending click and the new one are both reported as single
 * clicks. If no second click comes, timer ticks add to a counter until it passes the wait limit,
 * and the stored click is reported as single.
 */
package redtop.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.Timer;
import javax.swing.event.MouseInputListener;

/** A class that tells single clicks from double clicks, a distinction
 * that is lost in the ordinary AWT MouseListener.
 */

public abstract class ImprovedMouseListener implements MouseInputListener {

    TimerActionListener tal = null;
    Timer t = null;
    int precision = 0;

    public ImprovedMouseListener() {
	// Defaults: the timer ticks every 100 ms and adds 100 per tick; counts 100 and 200 do not pass
	// 200, so the single click fires on the third tick, about 300 ms after the click.
	this(200,100,15); 
    }

    /**
     * pollInterval becomes the counter limit, while maxTimeElapsed is both the timer delay and the
     * amount added per tick.
     */
    public ImprovedMouseListener(int pollInterval, int maxTimeElapsed, int precision) {
	tal = new ImprovedMouseListener.TimerActionListener(pollInterval, maxTimeElapsed);
	t = new Timer(maxTimeElapsed,tal);
	this.precision = precision;
	tal.setTimer(t);
    }

    public void mouseDragged(MouseEvent e) { }
    public void mouseEntered(MouseEvent e) { }
    public void mouseExited(MouseEvent e) { }
    public void mouseReleased(MouseEvent e) { }
    public void mousePressed(MouseEvent e) { }
    public void mouseMoved(MouseEvent me) { }

    public void mouseClicked(MouseEvent me) {
	// The outer listener is bound lazily on the first click, so the inner listener can call back.
	if (tal.getListener() == null) tal.setListener(this);
	if (t.isRunning()) {
	    MouseEvent x = tal.getEvent();
	    int xdiff = me.getX() - x.getX();
	    int ydiff = me.getY() - x.getY();
	    
	    // The straight-line distance must be strictly below precision: offsets 9 and 12 give
	    // exactly 15, which is not below 15, so they count as two single clicks.
	    if (Math.sqrt((xdiff*xdiff) + (ydiff*ydiff)) < precision) {
		t.stop();
		// The counter is cleared so the next first click starts a fresh wait.
		tal.resetTimer();

		// Copy of the second click with click count 2.
		MouseEvent doub = new MouseEvent((Component)me.getSource(),
						 me.getID(),
						 me.getWhen(),
						 me.getModifiers(),
						 me.getX(),
						 me.getY(),
						 2,false);
		mouseDoubleClick(doub);
	    } else {
		// Reports the stored first click at once and stops the timer; the current click is then
		// reported as a second single click.
		tal.setOffTimer();
		
		mouseSingleClick(me);
	    }	    
	} else {
	    // A first click is only remembered; nothing is reported until the timer or a second click
	    // decides.
	    tal.setEvent(me);
	    t.start();
	}
    }

    public abstract void mouseSingleClick(MouseEvent me);
    public abstract void mouseDoubleClick(MouseEvent me);


    public class TimerActionListener implements ActionListener {

	int waitTime = 0;
	int incrementer = 0;
        int counter = 0;
        ImprovedMouseListener mml = null;
	Timer t = null;
	MouseEvent me;

	public void setTimer(Timer t) {
	    this.t = t;
	}
	
	public void setListener(ImprovedMouseListener mml) {
	    this.mml = mml;
	}

	public ImprovedMouseListener getListener() {
	    return mml;
	}

	public void setEvent(MouseEvent me) {
	    this.me = me;
	}

	public MouseEvent getEvent() {
	    return me;
	}

	public TimerActionListener(int wt, int inc){
	    waitTime = wt;
	    incrementer = inc;
	}

	public void resetTimer(){
             counter = 0;
        }
	
	public void setOffTimer(){
	    counter = waitTime;
	    // The counter already equals the limit, so one increment passes it and the stored click is
	    // reported at once on the calling thread.
	    this.actionPerformed(new ActionEvent(new Object(),1,"Hello")); 
	}

	/**
	 * Runs on each timer tick and once from setOffTimer.
	 */
	public void actionPerformed(ActionEvent e){
             counter += incrementer;
             if (counter>waitTime){
                 // The timer is stopped and the counter cleared before the callback, so the next
                 // click is treated as a new first click.
                 t.stop();
                 resetTimer();
		 mml.mouseSingleClick(me);
             }  
	}
    }
}
