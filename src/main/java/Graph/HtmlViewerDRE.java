/*
 * Shows the page at a given URL in a resizable 400x400 window centred on the screen. The
 * constructor works out the position, stores the URL, builds the layout in jbInit and then loads
 * the page in setup. Any exception from building or loading is swallowed, so the frame is still
 * made visible, possibly empty. Closing the window hides and disposes it.
 */
package Graph;

import com.borland.dbswing.JdbEditorPane;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class HtmlViewerDRE extends JFrame {
    JPanel dialogPanel = new JPanel();
    JScrollPane bodyScrollPane = new JScrollPane();
    JdbEditorPane jEditorPane = new JdbEditorPane();
    int pX, pY;
    int xSize = 400;
    int ySize = 400;

    String sURL;
    BorderLayout bL = new BorderLayout();


    public HtmlViewerDRE(String sURL) {
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // Centring example: on a 1920x1080 screen, pX = (1920-400)/2 = 760 and pY =
            // (1080-400)/2 = 340.
            pY = (screenSize.height - ySize) / 2;
            pX = (screenSize.width - xSize) / 2;
            this.sURL = sURL;
            // jbInit reads pX, pY and sURL for the location and title, so they must be set before
            // this call.
            jbInit();
            setup();
        } catch (Exception e) {
        }
        setVisible(true);
    }

    private void jbInit() throws Exception {
        setResizable(true);
        setLocation(pX, pY);
        setTitle(sURL);
        setSize(new Dimension(xSize, ySize));
        dialogPanel.setLayout(bL);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                this_windowClosing(e);
            }
        });
        this.getContentPane().add(dialogPanel, null);
        dialogPanel.add(bodyScrollPane, BorderLayout.CENTER);
        bodyScrollPane.getViewport().add(jEditorPane, null);
    }

    private void setup() {
        try {
            // If loading fails, the error is ignored and the editor pane stays blank.
            jEditorPane.setPageURL(sURL);
        } catch (Exception e) {}
    }

    void this_windowClosing(WindowEvent e) {
        // dispose releases the frame's native resources after it is hidden.
        this.setVisible(false);
        this.dispose();
    }
}
