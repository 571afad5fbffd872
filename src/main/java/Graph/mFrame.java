package Graph;

import java.awt.AWTEvent;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Main frame
 * Use classes
 * - Graph_2
 * - getSearchObj
 */
public  class mFrame  extends javax.swing.JFrame
{
    /**
     * 0: closing the window exits the program, otherwise the window is only disposed
     */

    int isExit=0;

    Graph_2 Gr;
    getSearchObj getSObj;
    
    public mFrame(Graph_2 Gr, String txt, int is_exit)
    {
        try
        {
            // Enabled so processWindowEvent receives window events without a registered listener.
            enableEvents(AWTEvent.WINDOW_EVENT_MASK);
            super.setTitle(txt);

            this.Gr=Gr;
            isExit=is_exit;
        }
        catch (Exception e)
        {
            Graph_2.mm.mess("Exception mFrame.mFrame() - "+e.getMessage());
            System.exit(0);
        }
    }

    /**
     * This constructor leaves Gr unset.
     */
    public mFrame(String txt, int is_exit)
    {
        isExit=is_exit;
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        super.setTitle(txt);
    }

    public String getResourcePath()
    {
        return Graph_2.cPath;
    }
    
  /**
   * React to windowClosing event,
   * use for close/hide main frame
   * @param e WindowEvent
   */
    
  protected void processWindowEvent(WindowEvent e)
  {
    // The superclass runs first, so registered window listeners still see the event before exit or
    // dispose.
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING) 
    {
        if(isExit==0)
        {
        	// Ends the whole JVM, including any other open frames.
        	System.exit(0);
        }
        else if(isExit!=0)
        {
            setVisible(false);
            dispose();
        }
    }
  }

}
