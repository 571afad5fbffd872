/*
 * A Swing frame for writing and sending a plain-text email over SMTP with JavaMail. The fields
 * start from the mail settings in graph.dat.sm, and the body can be passed in instead. Pressing
 * send checks that all five fields are non-empty, writes host, sender, recipient and subject back
 * to graph.dat.sm, and then sends the message in the koi8-r charset. An optional daemon thread
 * shows the frame again every four seconds while bSleep is true. startThread sets bSleep, a
 * successful send or closing the window clears it, and a failed send sets it again.
 */
package Graph;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class SendMail extends JFrame implements Runnable
{
  Graph_2 graph = null;
  /**
   * Screen position computed in the constructor before jbInit reads it in setLocation.
   */
  int pX,pY;
  int xSize = 346;
  int ySize = 306;
  XYLayout xyl = new XYLayout();
  JLabel mailServerLabel = new JLabel();
  JLabel fromLabel = new JLabel();
  JLabel toLabel = new JLabel();
  JLabel subjectLabel = new JLabel();
  JScrollPane bodyScrollPane = new JScrollPane();
  JTextArea bodyTextArea = new JTextArea();
  JTextField mailServerTextField = new JTextField();
  JTextField fromText = new JTextField();
  JTextField toText = new JTextField();
  JTextField subjectText = new JTextField();
  JButton sendButton = new JButton();
  String body = null; 
  
  Thread pThread;
  boolean bSleep = false;
  
  ImageIcon mail;

  public SendMail(Graph_2 graph0,String body0)
  {
     try 
         {
          graph = graph0;   
          Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
          // On a 1920x1080 screen this gives pX = (1920-346)/2 = 787 and pY = 540-100 = 440. The
          // frame is centred horizontally and sits 100 pixels above the vertical centre.
          pY = ((screen.height)/2) - 100; 
          pX = ((screen.width-xSize)/2);
          jbInit(body0);
          setVisible(true);
         } catch (Exception err1){ graph.mm.mess("Exception sendmail.."+err1.toString()); }  
  }
  
  void startThread()
  { 
   try{
       // The thread is named D plus the current milliseconds and is a daemon, so it does not keep
       // the JVM running on exit.
       pThread = new Thread(this,"D"+System.currentTimeMillis());
       pThread.setDaemon(true);
       // bSleep must be true before start, or run leaves its loop at once.
       bSleep = true;
       pThread.start();
  } catch (Exception err){}
  }  
  
  public void run()
  { 
   try{
       // Brings the frame forward every 4 seconds until bSleep turns false. Any exception,
       // including an interrupt during sleep, ends the thread silently.
       while(bSleep)
  {
  synchronized(this)
  {
        try
         { 
          this.show();
         }catch(Exception e){}
  }  
         Thread.sleep(4000);
        }
  } catch (Exception err)
    { }
  }
  
  
  private void jbInit(String body0) throws Exception
  {
  this.setLocation(pX,pY);
  this.setTitle("Send Mail");
  this.addWindowListener(new WindowAdapter() 
   {
    public void windowClosing(WindowEvent e)
    {
     this_windowClosing(e);
    }
   });  
    this.setResizable(false);
    // Adds 4 and 25 pixels to the 346x306 layout area, giving a 350x331 window.
    this.setSize(new Dimension(xSize+4,ySize+25));
    this.getContentPane().setLayout(xyl);
    xyl.setWidth(xSize);
    xyl.setHeight(ySize);
    mailServerLabel.setMaximumSize(new Dimension(55, 17));
    mailServerLabel.setMinimumSize(new Dimension(55, 17));
    mailServerLabel.setPreferredSize(new Dimension(55, 17));
    mailServerLabel.setToolTipText("");
    mailServerLabel.setText("From host:");
    mailServerTextField.setText(graph.dat.sm.mail_server);
    mailServerTextField.setHorizontalAlignment(SwingConstants.LEFT);
    fromLabel.setMaximumSize(new Dimension(85, 17));
    fromLabel.setMinimumSize(new Dimension(85, 17));
    fromLabel.setPreferredSize(new Dimension(85, 17));
    fromLabel.setText("From:");
    fromText.setText(graph.dat.sm.mail_from);
    toLabel.setMaximumSize(new Dimension(85, 17));
    toLabel.setMinimumSize(new Dimension(85, 17));
    toLabel.setPreferredSize(new Dimension(85, 17));
    toLabel.setText("To:");
    toText.setText(graph.dat.sm.mail_to);
    subjectLabel.setMaximumSize(new Dimension(85, 17));
    subjectLabel.setMinimumSize(new Dimension(85, 17));
    subjectLabel.setPreferredSize(new Dimension(85, 17));
    subjectLabel.setText("Subj:");
    subjectText.setToolTipText("");
    // The stored subject is followed by a space and graph.version.
    subjectText.setText(graph.dat.sm.mail_subj+" "+graph.version);
    // A body passed to the constructor replaces the stored default body.
    if(body0 != null)
     {
      bodyTextArea.setText(body0);
     }
    else if(body0 == null)
    bodyTextArea.setText(graph.dat.sm.mail_body);
    
    mail = new ImageIcon(graph.cPath + "images/email.gif");
      
    sendButton.setMaximumSize(new Dimension(80, 23));
    sendButton.setMinimumSize(new Dimension(80, 23));
    sendButton.setPreferredSize(new Dimension(80, 23));
    sendButton.setMargin(new Insets(1,1,1,1));
    sendButton.setIcon(mail); 
    sendButton.setToolTipText("Send mail..");
    sendButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        sendButton_actionPerformed(e);
      }
    });
    this.getContentPane().add(sendButton,  new XYConstraints(150,277,45,30));
    this.getContentPane().add(toText, new XYConstraints(41, 3, 134, -1));
    this.getContentPane().add(fromLabel, new XYConstraints(5, 26, 38, -1));
    this.getContentPane().add(fromText, new XYConstraints(41, 24, 134, -1));
    this.getContentPane().add(toLabel, new XYConstraints(5, 5, 27, -1));
    this.getContentPane().add(subjectLabel, new XYConstraints(5, 47, 32, -1));
    this.getContentPane().add(subjectText, new XYConstraints(41, 45, 300, -1));
    this.getContentPane().add(bodyScrollPane, new XYConstraints(3, 68, 338, 206));
    bodyScrollPane.getViewport().add(bodyTextArea, null);
    this.getContentPane().add(mailServerLabel, new XYConstraints(177, 26, 52, -1));
    this.getContentPane().add(mailServerTextField, new XYConstraints(230, 24, 110, 21));
  }
  /**
   * Reads and trims all five fields, then checks them in the order Host, From, To, Subj, Body.
   * Only the first empty field is reported, and sending goes ahead only when none is empty.
   */
  void sendButton_actionPerformed(ActionEvent e) {
      
    String mail_server;
    String mail_from;
    String mail_to;
    String mail_body;  
    String mail_subj;	
    
    boolean ok = true;
    
    mail_server = mailServerTextField.getText().trim();
    mail_from = fromText.getText().trim(); 
    mail_to = toText.getText().trim(); 
    mail_body = bodyTextArea.getText().trim(); 
    mail_subj = subjectText.getText().trim(); 	

    if(  ((mail_server != null)&&(!mail_server.equals("")))  )
      {	
    	 if( ((mail_from != null)&&(!mail_from.equals("")))  ) 
         {
         if( ((mail_to != null)&&(!mail_to.equals("")))  ) {
         if( ((mail_subj != null)&&(!mail_subj.equals("")))  ) {
         if( ((mail_body == null)||(mail_body.equals("")))  ) 
           {
            graph.mm.mess("Field 'Body:' not defined.. ");
           ok = false;
           }
         } else {
         graph.mm.mess("Field 'Subj:' not defined.. ");
          ok = false;
          }   
         } else {
         graph.mm.mess("Field 'To:' not defined.. ");
         ok = false;
         }  
         } else {
         graph.mm.mess("Field 'From:' not defined.. ");
         ok = false;
         }  
      } else  { 
      graph.mm.mess("Field 'Host:' not defined.. ");
        ok = false;
      }  

      if(ok)
      {	  
      sendButton.setEnabled(false);
      // Clears bSleep before sending so the re-show loop stops while the send is in progress.
      bSleep = false;
      graph.messt.setMsg("Send mail..");	
      graph.dat.sm.mail_server = mail_server;
      graph.dat.sm.mail_from = mail_from;
      graph.dat.sm.mail_to = mail_to;
      // The body is not written back, so the stored default body stays as it was.
      graph.dat.sm.mail_subj = mail_subj;

      
	  String mail_charset = "koi8-r";

	  try{   
	     Properties props = new Properties();
	     // The property key comes from the settings object, so the host is used only if that key
	     // is the one JavaMail reads as the SMTP host.
	     props.put(graph.dat.sm.mail_smtp_host, mail_server);
	     // A null authenticator means the session sends without logging in.
	     Session session = Session.getInstance(props,null);
		 Message msg = new MimeMessage(session);
		 // The sender address is also used as the sender's display name.
		 InternetAddress addressFrom = new InternetAddress(mail_from,mail_from);
		 InternetAddress addressTo = new InternetAddress(mail_to);
		 msg.setFrom(addressFrom);
		 msg.setRecipient(Message.RecipientType.TO, addressTo);
		 ((MimeMessage)msg).setText(mail_body,mail_charset);
		 ((MimeMessage)msg).setSubject(mail_subj,mail_charset);
		 // Sends synchronously on the event thread. After success the status text is cleared, the
		 // frame is hidden, a confirmation is shown and the frame is disposed.
		 Transport.send(msg);
		 graph.messt.setMsg("");
    	 setVisible(false);
    	 graph.mm.mess("Send mail - OK"); 
    	 this.dispose();
		 } catch (Exception r) 
		  {
		 	graph.messt.setMsg("");
		 	graph.mm.mess("Exception send mail.."+r.toString());
   	     // After a failure the frame stays open with its text, and the re-show loop is allowed to
   	     // run again.
   	     bSleep = true; 
		  } 
	  // The button is re-enabled after either outcome, even though a successful send has already
	  // disposed the frame.
	  sendButton.setEnabled(true);  
      }	
 }

 /**
  * Stops the re-show loop, drops the thread reference, then hides and disposes the frame.
  */
 void this_windowClosing(WindowEvent e)
  {
   bSleep = false;
   pThread = null;
   setVisible(false);
   dispose();
  }
}
