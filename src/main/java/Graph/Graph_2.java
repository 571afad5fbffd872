/*
 * Builds a schema-analysis applet: init opens a control frame holding a connection table, a status
 * message thread, progress bars and buttons. The connect button creates a static Navigator and,
 * once it connects, builds the tree menu, graph panel, control panel and history in a second
 * frame. iniThread then runs FindDep over each row of schema objects, advancing pBar; type 0 also
 * imports the schema, records history and runs the analysis and classification passes. start and
 * stop share treeM.bAnimat and bStart to decide whether the graph animates or only repaints. init
 * must run before a connect, and a connect before iniThread, because the later steps use panel, mH
 * and treeM.
 */
package Graph;

import com.borland.dbswing.JdbTable;
import com.borland.dbswing.TableScrollPane;
import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;
import com.fenroria.Navigator;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.List;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;

public class Graph_2 extends Applet implements KeyListener,ActionListener,ItemListener {

   public final static String SEP=".";
   /**
    * Working directory with a trailing separator; the config file and every image path are
    * resolved against it, so the program must be started from the directory that holds them.
    */
   public final static String cPath=System.getProperty("user.dir")+File.separator;

   /**
    * Static so the helper classes built with this instance can reach the shared message, config,
    * tree-menu and navigator objects.
    */
   public static Mess mm;
   public static iniPL dat;
   public static treeMenu treeM;
   public static Navigator navig;

   long rCount=0;
   boolean rB=true;
   boolean bStart;

   String rFind=null;
   String version0="Ontos";

   String version="v.\""+version0+"\"";
   String fileCfgPL="DynamicReverseEngine.pl";
   String attBackColor,attForeColor;

   FindDep fD;
   
   public JProgressBar pBar, pBar1;

   public HashMap vPanel;
   public GraphPanel panel;
   public ctrlGraphPanel ctrlGPanel;
   public infoGraphPanel infoGPanel;

   public JFrame controlFrame;
   public JPanel controlPanel=new JPanel();

   JFileChooser jFileChooser1=new JFileChooser(cPath);

   XYLayout xyl=new XYLayout();
   public JButton connectButton;
   public JButton startButton;

   public JButton treeButton;
   public JButton webButton;
   public JButton mailButton;
   public JButton buttonFind;

   DefaultMutableTreeNode top=new DefaultMutableTreeNode("Node owners,types");

   Image pict;
   public MemHist mH;

   /**
    * Layout constants for the control frame (522x225) and the graph frame (800x710); y is advanced
    * while init places components, so its value after init is not zero.
    */
   public int wCtrlPanel=522,hCtrlPanel=225,x=0,h=20,w=510,y=0,y2=2,wSize=800,hSize=710,messtClose=0,rStep=5;
   public int ivPanel=0;
   mFrame dre;
   public MsgThread messt;

   TreeMap tm=new TreeMap(),tm1=new TreeMap();
   public ScrollPane pScrollPane=new ScrollPane();
   public AudioClip clip;

   public JLabel glass, logo1, logo;

   JdbTable jdbTableConn;
   TableScrollPane tableScrollPane1Conn=new TableScrollPane();

   /**
    * Four labels share one image; init places them below the start button and hides them.
    */
   public JLabel glas1 = new JLabel(new ImageIcon(cPath+"images/glass.gif"));
   public JLabel glas2 = new JLabel(new ImageIcon(cPath+"images/glass.gif"));
   public JLabel glas3 = new JLabel(new ImageIcon(cPath+"images/glass.gif"));
   public JLabel glas4 = new JLabel(new ImageIcon(cPath+"images/glass.gif"));

   /**
    * Sets up the control frame only; the graph frame and its panels are built later by
    * connectButton_actionPerformed.
    */
   public void init() {

      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      try {
      try {

         File file;
         // The configuration file must exist in the working directory, otherwise the process exits
         // before any window is built.
         file=new File(cPath,fileCfgPL);
         if(!file.exists()) {
            System.out.println("File not found: "+cPath+fileCfgPL);
            System.exit(0);
         }      

         mm=new Mess(this);
         dat=new iniPL(this);

         // Any failure here, including an unsupported look and feel from the config, ends the
         // process, since the rest of init needs mm, dat and dre.
         dre=new mFrame(this,"Schema Analyser", 0);
         UIManager.setLookAndFeel(dat.getLookAndFeel());

      } catch (Exception e) {
         System.out.println("graph.init(): "+e.toString());
         System.exit(0);
      }

      // Right-hand anchor for the button column: with w=510 this is 508, so buttons sit at x=481.
      int x1=w-2;
      treeButton=new JButton();
      webButton=new JButton();
      mailButton=new JButton();

      Object c[]={"User","Passw","URL"};
      Object r[][]=new Object[100][3];
      String rr[][]={{"","","jdbc:oracle:thin:@dbhost.example:1521:db"},{"","","",},{"","","",},{"","","",}};
      // The 100x3 array and the User/Passw/URL headers are handed to loadConnTable, and what it
      // returns backs the connection table.
      jdbTableConn=new JdbTable(new connOra(this,null).loadConnTable(r),c);      

      pict=getToolkit().getImage(cPath+dat.picture);

      attBackColor=dat.cpanelbackcolor;
      attForeColor=dat.cpanelforecolor;

      setLayout(new BorderLayout());

      treeButton.setPreferredSize(new Dimension(h,h));
      treeButton.setIcon(new ImageIcon(cPath+"images/x.gif"));
      treeButton.setToolTipText("Clear");
      treeButton.setBorderPainted(false);
      treeButton.setBackground(Color.white);
      // The button labelled Clear only empties the status message thread's text.
      treeButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) {
            messt.setMsg("");
         }
      });

      webButton.setPreferredSize(new Dimension(h,h));
      webButton.setIcon(new ImageIcon(cPath+"images/web.gif"));
      webButton.setToolTipText("Information on web");
      webButton.setBackground(Color.gray);
      webButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) {
            webButton_actionPerformed(ae);
         }
      });

      mailButton.setPreferredSize(new Dimension(h,h));
      mailButton.setIcon(new ImageIcon(cPath+"images/e-mail.gif"));
      mailButton.setToolTipText("Send email to author");
      mailButton.setBackground(Color.lightGray);
      mailButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) {
            mailButton_actionPerformed(ae);
         }
      });

      controlFrame=new JFrame("OntoBase ");
      controlFrame.setBounds(0,0,wCtrlPanel,hCtrlPanel);

      messt=new MsgThread("Status",this);

      controlPanel.setLayout(xyl);
      controlPanel.setBackground(Color.gray);
      
      controlPanel.add(treeButton,new XYConstraints(x1-27,y,27,27));
      controlPanel.add(messt,new XYConstraints(x+125,y,w-122,90));

      ImageIcon imageIcon=new ImageIcon(cPath+"images/logo.jpg");
      ImageIcon imageIcon1=new ImageIcon(cPath+"images/logo1.jpg");

      logo1=new JLabel(imageIcon1);
      logo=new JLabel(imageIcon);      

      // Both logos share a position, logo1 four pixels higher; logo1 is hidden so only logo shows
      // at first.
      controlPanel.add(logo,new XYConstraints(x-192,y-10,w,95));
      controlPanel.add(logo1,new XYConstraints(x-192,y-14,w,95));
      logo1.setVisible(false);

      connectButton=new JButton();
      connectButton.setIcon(new ImageIcon(cPath+"images/connect.gif"));
      connectButton.setToolTipText("Connect to selected source");
      connectButton.setBorderPainted(false);
      connectButton.setBackground(Color.gray);
      connectButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) {
            connectButton_actionPerformed(ae);
         }
      });
      connectButton.setVisible(true);

      ImageIcon imageIcon2=new ImageIcon(cPath+"images/objects.gif");
      glass=new JLabel(imageIcon2);
      controlPanel.add(glass,new XYConstraints(x,y,w,100));
      // From here y moves down the panel: bars at 65 and 76, then y becomes 91 for the connect
      // button and table, with the start button at 109.
      y=y+65;

      pBar1=new JProgressBar(JProgressBar.HORIZONTAL); // HORIZONTAL=0 VERTICAL=1
      pBar1.setStringPainted(true);
      controlPanel.add(pBar1,new XYConstraints(x,y,125,13));
      pBar1.setVisible(false);

      y=y+5;
      pBar=new JProgressBar(JProgressBar.HORIZONTAL); // HORIZONTAL=0 VERTICAL=1
      pBar.setStringPainted(true);
      controlPanel.add(pBar,new XYConstraints(x,y+6,125,13));
      pBar.setVisible(false);      

      y=y+h+1;
      controlPanel.add(connectButton,new XYConstraints(x1-27,y,30,h));

      startButton=new JButton();
      startButton.setToolTipText("Import schema");
      startButton.setIcon(new ImageIcon(cPath+"images/roll.gif"));
      startButton.setBorderPainted(false);
      startButton.setBackground(Color.gray);
      // Pressing the mouse or releasing a key on the start button only sets panel.importModelBool;
      // iniThread's finally block clears it.
      startButton.addMouseListener(new StartButtonMouseListener(this));
      startButton.addKeyListener(new StartButtonKeyListener(this));

      controlPanel.add(startButton,new XYConstraints(x1-27,y+h-2,30,h-2));
      
      controlPanel.add(glas1,new XYConstraints(x1-28,y+h-4,34,20));
      controlPanel.add(glas2,new XYConstraints(x1-28,y+h-4+20-2,34,20));
      controlPanel.add(glas3,new XYConstraints(x1-28,y+h-4+20-2+20-2,34,20));
      controlPanel.add(glas3,new XYConstraints(x1-28,y+h-4+20-2+20-2,34,20));

      startButton.setVisible(false);      
      glas1.setVisible(false);
      glas2.setVisible(false);
      glas3.setVisible(false);
      glas4.setVisible(false);

      jdbTableConn.setFont(new Font("Dialog", Font.BOLD, 12));    
      jdbTableConn.getTableHeader().setPreferredSize(new Dimension(12,16));
      jdbTableConn.getTableHeader().setReorderingAllowed(false);
      jdbTableConn.getColumnModel().setColumnSelectionAllowed(false);
      jdbTableConn.setRowHeaderVisible(false);
      jdbTableConn.setRowHeight(16);
      tableScrollPane1Conn.setBorder(BorderFactory.createEtchedBorder());

      // Adding the scroll pane again below with XYConstraints moves it, because AWT removes a
      // component from its parent before re-adding it, so the second constraint is the one in
      // effect.
      controlPanel.add(tableScrollPane1Conn,null);
      tableScrollPane1Conn.getViewport().add(jdbTableConn,null);

      controlPanel.add(tableScrollPane1Conn,new XYConstraints(x,y,x1-27,85));
      y=y+85;

      controlFrame.getContentPane().add(controlPanel);
      controlFrame.validate();
      controlFrame.setVisible(true);

      // Column widths are set after the table is in a shown frame.
      setColWidth();

   } catch (Exception ex) {ex.printStackTrace(); System.exit(0); }
      }   

   /**
    * Works only while navig is null, so clicks after a successful connect do nothing; a refused
    * connection or any exception resets navig to null so the next click retries.
    */
   void connectButton_actionPerformed(ActionEvent e) {      
      try {   
         if(navig==null) {
            navig=new Navigator(this,null);
            if(navig.connect(true)) {
               treeM=new treeMenu(this);               
               // The graph panel, its control panel and the history object are created once and
               // kept across reconnects.
               if(panel==null) {
                  panel=new GraphPanel(this);
                  ctrlGPanel=new ctrlGraphPanel(panel,this);
                  mH=new MemHist(this);
               }
               showAllCPanel(true);
               treeM.offSleep();
               statBFC(true);
            } else navig=null;
         }
      } catch(Exception cE){ navig=null; cE.printStackTrace(System.out); }
         }   

   /**
    * Lays out the graph frame to the right of the control frame (x=522): controls north, the graph
    * panel in a scroll pane in the centre, and a new info panel south sized to the frame width;
    * key enables or hides the diagram controls.
    */
   void showAllCPanel(boolean key) {      
      dre.setSize(wSize,hSize);
      dre.setLocation(wCtrlPanel,0);
      
      ctrlGPanel.setSize(wSize,hSize);
      dre.getContentPane().add("North",ctrlGPanel);         
      pScrollPane.add(panel);      
      dre.getContentPane().add("Center",pScrollPane); // ScrollPane      
      infoGPanel=new infoGraphPanel(panel,this,dre.getWidth());      
      dre.getContentPane().add("South",infoGPanel);
      dre.validate();
      dre.setVisible(true);
      ctrlGPanel.cb_gotodgr.setEnabled(key);
      ctrlGPanel.openButton.setVisible(key);
      ctrlGPanel.openButton.setEnabled(key);
   }

   /**
    * Loads a clip from the images folder as a file URL; any failure is ignored and clip keeps its
    * previous value.
    */
   void getAudioClip() {
      URL url=null;
      try {
         url=new URL("file:"+cPath+"images/trance.rmf");
         clip=Applet.newAudioClip(url);
      } catch (Exception ex) {}      
   }

   /**
    * Each control group is set enabled to key only when key differs from that button's current
    * visibility; disabling the relax button also stops the animation.
    */
   public void statBFC(boolean key) {
      int nnodes=panel.nnodes;
      boolean bFind=key;
      boolean bRelax=key;
      boolean bSave=key;
      boolean bClear=key;
      boolean bPrint=key;
      
      if(bFind!=ctrlGPanel.buttonFindCross.isVisible()) {
         ctrlGPanel.buttonFind.setEnabled(bFind);
         ctrlGPanel.buttonFindCross.setEnabled(bFind);
         ctrlGPanel.newDiagram.setEnabled(bFind);
      }
      if(bRelax!=ctrlGPanel.relaxButton.isVisible()) {
         ctrlGPanel.relaxButton.setEnabled(bRelax);
         if(!bRelax) ctrlGPanel.animat_stop();
      }
      if(bSave!=ctrlGPanel.saveButton.isVisible()) ctrlGPanel.saveButton.setEnabled(bSave);
      if(bPrint!=ctrlGPanel.printButton.isVisible()) ctrlGPanel.printButton.setEnabled(bPrint);      
   }

   /**
    * These attX helpers colour text with the configured control-panel colour; Color.decode throws
    * NumberFormatException if that config value is not a number it can parse.
    */
   void attTextField(JTextField tag) {
      tag.setForeground(Color.decode(attBackColor));
   }

   void attTextField(JPasswordField tag) {
      tag.setForeground(Color.decode(attBackColor));
   }

   void attLabel(JLabel tag) {
      tag.setForeground(Color.decode(attBackColor));
   }

   void attCombo(JComboBox tag) {
      tag.setForeground(Color.decode(attBackColor));
   }

   void attList(JList tag) {
      tag.setForeground(Color.decode(attBackColor));
   }

   void attList(List tag) {
      tag.setForeground(Color.decode(attBackColor));
   }
   
   void attCheckbox(Checkbox tag) {
      tag.setForeground(Color.decode(attBackColor));
   }
   
   void attCheckbox(JCheckBox tag) {
      tag.setForeground(Color.decode(attBackColor));
   }
   
   void attButton(Button tag) {
      tag.setBackground(Color.decode("#765996"));
      tag.setForeground(Color.yellow);
   }
   
   void attButton(JButton tag) {
      tag.setBackground(Color.decode("#765996"));
      tag.setForeground(Color.yellow);
   }

   void treeButton_actionPerformed(ActionEvent e) {
      treeM.offSleep();
   }

   void webButton_actionPerformed(ActionEvent e) {
      treeM.view_web();
   }

   void mailButton_actionPerformed(ActionEvent e) {
      treeM.send_mail();
   }

   // Builds dependencies for each schema object in obj; type 0 also imports and records history
   public void iniThread(String obj[][],int type,Node n) {
      int i=0;
      
      // Created once, sized to the first batch; later calls keep the same map.
      if(vPanel==null) vPanel=new HashMap(obj.length);

      try {

         // Animation is halted and bStart cleared so a start call during the build cannot restart
         // panel animation.
         stop();
         bStart=false;
         try {
            Navigator.getSObj.getTreeNodeChild();

            for(i=0;i<obj.length;i++) {
               // The bar advances one step per row whether or not that row's work succeeds.
               pBar.setValue(pBar.getValue()+1);
               String objPointCurr[]=obj[i];
               // A null row ends the whole method: bStart stays false and start is not called,
               // though the finally block still clears importModelBool.
               if(objPointCurr==null) return;
               try {
                  if(type==0) mH.delObjDgr(null,null,null,false);

                  fD=new FindDep(Navigator.getSObj.cOra,objPointCurr,this,panel,type,n);
                  if(type==0) { // Write history, history graph
                     // For type 0 the whole obj array is imported on every row, and the history is
                     // keyed by element 1 of the current row; exceptions in one row are printed
                     // and the loop moves on.
                     navig.import_schema(obj);
                     mH.storeHistory(objPointCurr[1]);
                     treeM.save_pl();
                  }
                } catch (Exception ex) { ex.printStackTrace(System.out); }
            }

            // The analysis and classification passes run once, after all rows.
            if(type==0) {
                mH.analyseHistory();
                mH.analyseSchema();
                navig.classify();
            }           
            
            bStart=true;
            // Because stop cleared treeM.bAnimat, this only repaints unless something set bAnimat
            // true in the meantime.
            start();
         } catch(Exception ex1) { ex1.printStackTrace(System.out); bStart=true; start(); return; }            

      } catch(Exception ex){
         mm.mess("Exception Graph.iniThread() : "+ex.getMessage());
      } finally {
         // Runs on every exit path, so the flag set by the start-button listeners never stays set.
         panel.importModelBool=false;
      }
   }

   /**
    * Clears the selection on every node, marks n, then locates it by owner, title, label and flag;
    * a null n changes nothing.
    */
   void insertNode(Node n) {
      int i;
      if(n!=null) {
         for(i=0;i<panel.nnodes;i++) ((Node)panel.vnode.get(i)).sel=false;
         n.sel=true;
         panel.findNode(n.own,n.titl,n.lbl,n.flagPMD);
      }
   }

   /**
    * Resets the per-panel map and counter and the panel's edges; vPanel exists only after
    * iniThread has run.
    */
   void iniHistory() {
      vPanel.clear();
      ivPanel=0;
      panel.iniEdge();
   }

   public void actionPerformed(ActionEvent e) {

   }

   /**
    * Not part of any listener interface; nothing calls it here.
    */
   public void actionPerformed(KeyEvent e) {
   }

   public void itemStateChanged(ItemEvent e) {

   }

   public void keyTyped(KeyEvent ke) {
   }

   public void keyReleased(KeyEvent ke) {
   }

   public void keyPressed(KeyEvent ke) {
   }

   /**
    * Removes the panels from the applet, disposes the control frame, and destroys and clears the
    * shared navigator so a later connect starts fresh.
    */
   public void destroy()  {
      super.destroy();
      if(panel!=null) remove(panel);
      if(controlPanel!=null) remove(controlPanel);
      if(controlFrame!=null) ;
      controlFrame.dispose();      
      if(navig!=null) navig.destroy();
      navig=null;
   }

   /**
    * Draws the graph into the panel's offscreen buffer, then schedules a repaint; failures, such
    * as a panel not yet built, are ignored.
    */
   public void p_update() {
      try {
         panel.update(panel.offgraphics);
         panel.repaint();
      } catch(Exception pE) { }
   }

   /**
    * Without animation the graph is redrawn once; with animation the panel thread starts only when
    * bStart is true, which iniThread clears while it builds.
    */
   public void start() {
      if(treeM.bAnimat==false) {
         try {
            p_update();
         } catch (Exception up) { }
            } else {
            if(treeM.bAnimat==true && bStart) {
               panel.start();
            }
         }
      }

   /**
    * Null checks let this run before a connect, when treeM and panel do not exist yet.
    */
   public void stop() {
      if(treeM!=null) treeM.bAnimat=false;
      if(panel!=null) panel.stop();
   }

   /**
    * Other strings are ignored; ctrlGPanel and panel must exist, which is true only after a
    * successful connect.
    */
   public void sCursor(String s) { // "W"-wait "D"-default
      if(s.equals("W")) {
         setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         controlFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         ctrlGPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         controlPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         
      } else if(s.equals("D")) {
         setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         controlFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         ctrlGPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         controlPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));         
      }
   }

   /**
    * Runs init without a browser; init opens its own frames, so this works standalone, and
    * exceptions here are swallowed.
    */
   public static void main(String[] args) {
      try {       
         new Graph_2().init();
      } catch (Exception e) {}      
   }

   public void msg(String str) {
      JOptionPane.showMessageDialog(null,fMsg(str),"Message",JOptionPane.INFORMATION_MESSAGE,null);
   }
   
   /**
    * Splits str into 100-character lines, each preceded by a newline. For length 250, n=2 and i
    * runs 0..3: chars 0-99, 100-199, then 200-249; i=3 starts past the end and adds nothing. Under
    * 100 characters, including empty, n is 0 and str comes back unchanged; exactly 100 gives the
    * text with one leading newline.
    */
   String fMsg(String str) {
      String ss="",sbuf="";
      int part=100;
      int i,s,e,s1;
      int len=str.length();
      // len/part is already integer division, so the rounding does not change the value.
      int n=Math.round(len/part);

      if(n>0) {
         for(i=0; i<=n+1; i++) {
            s=i*part;
            e=(i+1)*part;
            if(len>=e) {
               sbuf=str.substring(s,e);
               ss=ss+"\n"+sbuf;
            } else if(len<e && s<len) {
               sbuf=str.substring(s,len);
               ss=ss+"\n"+sbuf;
            }
         }
      } else if(n==0)  return str;
      return ss;
   }
   
   public void setConnRow(String usr,String pass,String url) {      
      jdbTableConn.setValueAt(usr,0,0);
      jdbTableConn.setValueAt(pass,0,1);
      jdbTableConn.setValueAt(url,0,2);
      jdbTableConn.setRowSelectionInterval(0,0); // getConnRow reads the selected row
   }
   
   /**
    * Reads the selected row; with none selected all three values stay null and the
    * invalid-connection message is shown.
    */
   public String[] getConnRow() {
      String doc[]=new String[3];
      int r=jdbTableConn.getSelectedRow();
      if(r>=0) {
         doc[0]=(String)jdbTableConn.getValueAt(r,0);
         doc[1]=(String)jdbTableConn.getValueAt(r,1);
         doc[2]=(String)jdbTableConn.getValueAt(r,2);
      }
      // On a missing or empty field the message is shown and the untrimmed values are returned, so
      // callers get the array in either case.
      if("".equals(doc[0]) || doc[0]==null ||
         "".equals(doc[1]) || doc[1]==null ||
         "".equals(doc[2]) || doc[2]==null) {
         mm.mess("Invalid connection: Usr,Passw,Url ->"+doc[0]+","+doc[1]+","+doc[2]);
            } else {
               doc[0]=doc[0].trim();
               doc[1]=doc[1].trim();
               doc[2]=doc[2].trim();
            }
      return doc;
   }

   /**
    * Widths for user, password and URL: 90, 90 and 295, together about the table's 481-pixel
    * width.
    */
   void setColWidth() {
      jdbTableConn.getColumnModel().getColumn(0).setPreferredWidth(90);// USR PASSW URL
      jdbTableConn.getColumnModel().getColumn(1).setPreferredWidth(90);
      jdbTableConn.getColumnModel().getColumn(2).setPreferredWidth(295);
      jdbTableConn.repaint();
   }

   /**
    * Static nested listeners hold the owning Graph_2 and read panel when an event arrives, so
    * panel must exist by then.
    */
   static class StartButtonMouseListener
         extends MouseAdapter {
      private final Graph_2 g2;

      StartButtonMouseListener(final Graph_2 g2_c) {
         g2 = g2_c;
      }

      public void mousePressed(final MouseEvent e) {
         g2.panel.importModelBool = true;
      }
   }

   static class StartButtonKeyListener
         extends KeyAdapter {
      private final Graph_2 g2;

      StartButtonKeyListener(final Graph_2 g2_c) {
         g2 = g2_c;
      }

      public void keyReleased(final KeyEvent e) {
         g2.panel.importModelBool = true;
      }
   }
}
