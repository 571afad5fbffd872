/*
 * Shows a bordered image window centred on the screen. It stays visible for at least
 * MINIMUM_SPLASH_TIME milliseconds and then until another thread sets the application-up flag. run
 * sleeps, so it is meant for its own thread, and the hiding step is posted to the Swing event
 * thread.
 */
package com.fenroria;

import Graph.mFrame;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.OverlayLayout;
import javax.swing.SwingUtilities;

public class SplashScreen extends JWindow implements Runnable 
{
    private boolean appNowUp = false;	
	/**
	 * Minimum display time in milliseconds before the flag is polled.
	 */
	private static final int MINIMUM_SPLASH_TIME = 4100; 

	public SplashScreen(mFrame parent)
	{
		super(parent);

		JPanel content = new JPanel();
		ImageIcon     imageIcon;
        Dimension     screenSize, 
		      		  labelSize;	
		
		content.setLayout(new OverlayLayout(content));
		imageIcon = new ImageIcon(parent.getResourcePath()+"/images/Toreador.jpg", 
								  "Acme Splash Screen Image");
		content.add(new JLabel(imageIcon));
		content.setBorder(BorderFactory.createLineBorder(Color.black,1));
	
		getContentPane().add(content);

		// center the window on the screen
	    screenSize = getToolkit().getScreenSize();	
		// pack runs before getSize so the window takes the image label's preferred size; each
		// origin is half the leftover space, e.g. screen width 1024 and window width 600 give x
		// 212.
		pack();
		labelSize = getSize();
		setBounds((screenSize.width-labelSize.width)/2, (screenSize.height-labelSize.height)/2, 
			       labelSize.width, labelSize.height);
	}

    /**
     * Synchronized so that a flag set by the starting thread is seen by the polling loop in run.
     */
    public synchronized void setAppNowUp(boolean v)  { appNowUp = v; }
    public synchronized boolean getAppNowUp() { return appNowUp; }

    public void run() 		
    {
	    // show splash screen for at least MINIMUM_SPLASH_TIME mSec, then until the application is up

		setVisible(true);
		try  
		{  
		 	Thread.currentThread().sleep(MINIMUM_SPLASH_TIME);  
		   	// Polls every 250 ms; an interrupt ends the wait early, and the window is still hidden
		   	// afterwards.
		   	while (!getAppNowUp()) 
			{
		 		Thread.currentThread().sleep(250);  
		   	}
	     }
	     catch (InterruptedException ex)  { }
	     SwingUtilities.invokeLater
		 (
            	new Runnable() 
		    	{  
               		public void run() 
                    {
                        setVisible(false);
			        }  
		    	}  
         ); 
	 }
}
