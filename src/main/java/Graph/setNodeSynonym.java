/*
 * Opens a fixed-size window that shows a node's own, titl and lbl values and lets the user edit
 * its synonym. The constructor places the window, builds the controls in jbInit and shows it.
 * Releasing the button writes the trimmed text back to node.synonym, storing null when the text is
 * blank, and closes the window. Closing the window by its frame drops the edit.
 */
package Graph;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class setNodeSynonym extends JFrame {

    int pX, pY, xSize = 415;
    JPanel contentPane;
    XYLayout xYLayout1 = new XYLayout();
    Node node;
    JLabel jLabel = new JLabel();
    TitledBorder titledBorder1;
    JButton jbutton = new JButton();
    JTextField jTextField = new JTextField();
    JLabel jLabel2 = new JLabel();

    public setNodeSynonym(Node node) {
        this.node = node;
        Dimension DimScreen = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a span of xSize, 415 pixels, across the screen. On a 1920x1080 screen this gives
        // pX = (1920-415)/2 = 752 and pY = 540-100 = 440.
        pY = DimScreen.height / 2 - 100;
        pX = (DimScreen.width - xSize) / 2;
        // Window events are enabled so that processWindowEvent below receives WINDOW_CLOSING.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        validate();
        show();
    }

    private void jbInit() throws Exception
    {
	    titledBorder1 = new TitledBorder("");
	    this.setSize(new Dimension(568, 150));
	    this.setLocation(pX, pY);
	    this.getContentPane().setBackground(Color.lightGray);
	    this.setResizable(false);
	    this.setTitle("Set synonym object..");
	    contentPane = (JPanel) this.getContentPane();
	    jLabel.setFont(new java.awt.Font("Dialog", Font.BOLD | Font.ITALIC, 12));
	    jLabel.setBorder(null);
	    jLabel.setToolTipText("");
	    jLabel.setHorizontalAlignment(SwingConstants.LEFT);
	    // The label is built by string concatenation, so a null own, titl or lbl shows as the word
	    // null.
	    jLabel.setText("Current object: "+this.node.own+"."+this.node.titl+"."+this.node.lbl);
	    contentPane.setLayout(xYLayout1);
	    contentPane.setBackground(Color.lightGray);
	    contentPane.setBorder(BorderFactory.createEtchedBorder());
	    jbutton.setText("Set synonym..");
	    jbutton.addMouseListener(new java.awt.event.MouseAdapter() {
		    public void mouseReleased(MouseEvent e) {
	        jbutton_mouseReleased(e);
	      }
	    });
	    jTextField.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
	    jTextField.setToolTipText("");
	    // Pre-fills the field with the current synonym; a null synonym leaves the field empty.
	    jTextField.setText(this.node.synonym);
	    jTextField.setHorizontalAlignment(SwingConstants.CENTER);
	    jLabel2.setFont(new java.awt.Font("Dialog", Font.BOLD | Font.ITALIC, 12));
	    jLabel2.setToolTipText("");
	    jLabel2.setText("Synonym :");
	    contentPane.add(jLabel, new XYConstraints(4, 7, 557, 27));
	    contentPane.add(jTextField, new XYConstraints(74, 41, 486, 29));
	    contentPane.add(jLabel2, new XYConstraints(4, 41, 62, 27));
	    contentPane.add(jbutton, new XYConstraints(241, 79, 104, -1));
    }

    void jbutton_mouseReleased(MouseEvent e)
    {
	    String exp = jTextField.getText().trim();
	    // Blank or whitespace-only input clears the synonym to null instead of storing an empty
	    // string.
	    if(exp.equals(""))
	      exp = null;
	    this.node.synonym = exp;
	    this.setVisible(false);
	    this.dispose();
    }

    protected void processWindowEvent(WindowEvent e)
    {
	    super.processWindowEvent(e);
	    // Closing by the frame hides and disposes without touching node.synonym, so only the
	    // button commits an edit.
	    if (e.getID() == WindowEvent.WINDOW_CLOSING)
	    {
    	  this.setVisible(false);
	      this.dispose();
	    }
    }

}
