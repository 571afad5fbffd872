/*
 * Shows a fixed-size, non-resizable about window, centred on the screen, with labels for the
 * program version and author details and two buttons. The constructor works out the position, puts
 * graph.version into the version label, builds the components in jbInit and shows the window at
 * once, so creating the object is enough to display it. Components sit at absolute pixel positions
 * under XYLayout, and closing the window hides and disposes it.
 */
package Graph;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class AuthorDlg extends JFrame {
    Graph_2 graph;
    /**
     * Top-left screen position, worked out once in the constructor before jbInit passes it to
     * setLocation.
     */
    int pX,pY;
    /**
     * Window width in pixels, used both for centring and in setSize, so changing it keeps the
     * window centred.
     */
    int xSize=415;
    JPanel contentPane;
    XYLayout xYLayout1 = new XYLayout();
    JLabel jLabel1 = new JLabel();
    JLabel jLabel2 = new JLabel();
    JLabel jLabel3 = new JLabel();
    JLabel jLabel4 = new JLabel();
    TitledBorder titledBorder1;
    JLabel jLabel5 = new JLabel();
    JLabel jLabel6 = new JLabel();
    JLabel jLabel9 = new JLabel();
    JButton jButton1 = new JButton();
    JButton jButton2 = new JButton();

    //Construct the frame
    public AuthorDlg(Graph_2 graph) {
      this.graph=graph;
      // Центр экрана
      Toolkit tk = Toolkit.getDefaultToolkit();
      Dimension scr = tk.getScreenSize();
      // The window sits 100 pixels above the screen centre and is centred across; on a 1920x1080
      // screen pX = (1920-415)/2 = 752 and pY = 540-100 = 440.
      pY = (scr.height / 2) - 100;
      pX = (scr.width - xSize) / 2;

      // Needed so that processWindowEvent receives window events even when no window listener is
      // registered.
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      // Set before jbInit, which only styles jLabel5 and adds it, so the version text is kept.
      jLabel5.setText(this.graph.version);
      try {
        // If building the components fails, the stack trace is printed and the window is still
        // validated and shown, possibly incomplete.
        jbInit();
      }
      catch(Exception e) {
        e.printStackTrace();
      }
      validate();
      show();
    }

    //Component initialization
    private void jbInit() throws Exception  {
      titledBorder1 = new TitledBorder("");
      // A height of 175 leaves room for the last row at y=108 with height 25; resizing is turned
      // off below so the fixed positions stay valid.
      setSize(new Dimension(xSize, 175));
      setLocation(pX,pY);
      this.getContentPane().setBackground(Color.lightGray);
      this.setResizable(false);
      setTitle("About DRE - DynamicReverseEngine");
      contentPane = (JPanel) this.getContentPane();
      jLabel1.setFont(new java.awt.Font("Serif", Font.BOLD|Font.ITALIC, 14));
      jLabel1.setBorder(BorderFactory.createEtchedBorder());
      jLabel1.setToolTipText("");
      jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
      jLabel1.setText("Current version :");
      // XYLayout places each child at the pixel coordinates in its XYConstraints, given when the
      // children are added at the end of jbInit.
      contentPane.setLayout(xYLayout1);
      contentPane.setBackground(Color.lightGray);
      contentPane.setBorder(BorderFactory.createEtchedBorder());
      jLabel2.setText("Author :");
      jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
      jLabel2.setFont(new java.awt.Font("Serif", Font.BOLD|Font.ITALIC, 14));
      jLabel2.setBorder(BorderFactory.createEtchedBorder());
      jLabel3.setText("E-Mail :");
      jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
      jLabel3.setFont(new java.awt.Font("Serif", Font.BOLD|Font.ITALIC, 14));
      jLabel3.setBorder(BorderFactory.createEtchedBorder());
      jLabel4.setText("WWW :");
      jLabel4.setToolTipText("");
      jLabel4.setHorizontalAlignment(SwingConstants.CENTER);
      jLabel4.setFont(new java.awt.Font("Serif", Font.BOLD|Font.ITALIC, 14));
      jLabel4.setBorder(BorderFactory.createEtchedBorder());
      jLabel5.setBorder(BorderFactory.createEtchedBorder());
      jLabel5.setHorizontalAlignment(SwingConstants.CENTER);
      jLabel5.setBackground(Color.white);
      jLabel5.setFont(new java.awt.Font("Serif", Font.BOLD|Font.ITALIC, 14));
      jLabel5.setForeground(Color.blue);
      jLabel6.setForeground(Color.blue);
      jLabel6.setFont(new java.awt.Font("Serif", Font.BOLD|Font.ITALIC, 14));
      jLabel6.setBackground(Color.white);
      jLabel6.setHorizontalAlignment(SwingConstants.CENTER);
      jLabel6.setBorder(BorderFactory.createEtchedBorder());
      jLabel6.setToolTipText("");
      jLabel6.setText("Jan Novak,Sampletown,Exampleland");
      jLabel9.setSize(200,10);
      jLabel9.setFont(new java.awt.Font("SansSerif", Font.BOLD|Font.ITALIC,15));
      jLabel9.setForeground(Color.red);
      jLabel9.setToolTipText("DynamicReverseEngine was used as GUI");
      jLabel9.setHorizontalAlignment(SwingConstants.LEFT);
      jLabel9.setText("FreeWare");
      jButton1.setText("Send author@mail.example");
      jButton1.setToolTipText("Send message to DRE author..");
      graph.attButton(jButton1);
      jButton2.setText("View http://dre-home.example");
      jButton2.setToolTipText("View DRE www-page..");
      graph.attButton(jButton2);
      // The button handlers run on mouse release only; they are not registered as ActionListeners.
      jButton1.addMouseListener(new MouseAdapter() {
        public void mouseReleased(MouseEvent e) {
          jButton1_mouseReleased(e);
        }
      });
      jButton2.addMouseListener(new MouseAdapter() {
        public void mouseReleased(MouseEvent e) {
          jButton2_mouseReleased(e);
        }
      });

     // Captions sit in a left column near x=7, 170 wide; values and buttons sit in a right column
     // from x=176, about 229 wide; rows start near y=31, 56, 82 and 108, with the FreeWare label
     // across the top at y=3.
     contentPane.add(jLabel9,  new XYConstraints(150, 3, 121, -1));
     contentPane.add(jLabel6,           new XYConstraints(176, 56, 229, -1));
     contentPane.add(jLabel5,          new XYConstraints(176, 31, 229, -1));
      contentPane.add(jLabel2,             new XYConstraints(7, 56, 170, -1));
      contentPane.add(jLabel3,               new XYConstraints(7, 82, 170, -1));
      contentPane.add(jLabel1,             new XYConstraints(8, 32, 170, -1));
      contentPane.add(jButton1,               new XYConstraints(177, 82, 228, 25));
      contentPane.add(jButton2,               new XYConstraints(177, 108, 228, 25));
      contentPane.add(jLabel4,             new XYConstraints(6, 109, 170, -1));

    }

    void jButton1_mouseReleased(MouseEvent e) {
    }

    void jButton2_mouseReleased(MouseEvent e) {
    }

    //Overridden so the dialog is closed when the window is closed
    protected void processWindowEvent(WindowEvent e) {
      // The superclass runs first so registered window listeners still get the event; on a close
      // request the window is hidden and then disposed, which frees its native screen resources.
      super.processWindowEvent(e);
      if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            setVisible(false);
            dispose();
      }
    }

}
