/*
 * Builds a one-row toolbar with absolute XY positions: a diagram dropdown, icon buttons and a
 * color dropdown, placed left to right by moving a shared x cursor. Most button handlers pass the
 * work to the static Graph_2.treeM object (save, open, print, delete checked nodes, find
 * relations). The animation and color handlers act on the Graph_2 instance and its panel. Picking
 * a dropdown entry splits the text at its first "." and loads the rest as a diagram path. The
 * cb_gotodgrB flag turns off that reload while the delete handler changes the diagram itself.
 */
package Graph;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Registers itself as a mouse listener, but every MouseListener and ItemListener method here is
 * empty, so clicks on the bare panel do nothing.
 */
public class ctrlGraphPanel extends JPanel implements MouseListener,ItemListener  {


   Graph_2 graph;
   GraphPanel panel;

   public JButton   newDiagram = new JButton();
   public JButton   relaxButton = new JButton();
   public JButton   buttonFind = new JButton();
   public JButton   buttonDelete = new JButton();
   public JButton   buttonFindCross = new JButton();
   public JButton   printButton = new JButton();
   public JButton   openButton = new JButton();
   public JButton   saveButton = new JButton();
   public JButton   planButton = new JButton();

   public Choice  cb_gotodgr  = new Choice();
   public Choice  cb_color = new Choice();
   /**
    * While false, cb_gotodgr_itemEvent ignores selection changes; the delete handler clears it
    * around its own reload and delete loop.
    */
   public boolean cb_gotodgrB = true;



   XYLayout xyl = new XYLayout();
   /**
    * x is the layout cursor. Each control goes at (x, y) with width w and the shared height h, and
    * then x moves on by w plus a 2-pixel gap. y stays 0, so everything sits in one row.
    */
   int x=0,y=0,h=27;
   int x1=5;
   int w=0;

   /**
    * The handlers read graph and panel only when an event fires, so the fields just have to be set
    * before the first click. buttonIni must run once only, because a second call would add a
    * second set of controls further to the right.
    */
   public ctrlGraphPanel(GraphPanel panel_, Graph_2 graph_) {

    graph = graph_;
    panel = panel_;
    setLayout(xyl);
    buttonIni();
   addMouseListener(this);

   }


/**
 * Turns off the shared animation flag, restarts the graph and unfreezes the panel, leaving
 * treeM.bAnimat false so the next animate() call starts the animation.
 */
void Reset(){
  int nx = 0;
  Graph_2.treeM.bAnimat = false;
  graph.start();
  panel.Freeze = false;
}



void buttonIni() {


   w=350 ;
   cb_gotodgr.setSize(500,700);
   add(cb_gotodgr,new XYConstraints(x,y,w,h));
   cb_gotodgr.addItemListener(new ItemListener() {
     public void itemStateChanged(ItemEvent e) {
       cb_gotodgr_itemEvent(e);
     }
   });
   // Worked step: the dropdown takes x 0 to 350, so x becomes 352. The relax button then goes at
   // 352, and the next control at 352+30+2 = 384.
   x=x+w+2;


   w=30;
   relaxButton.setPreferredSize(new Dimension(h, h));
   relaxButton.setIcon(new ImageIcon(Graph_2.cPath+"images/plot.gif"));
   relaxButton.setToolTipText("Animate diagram");
   relaxButton.addActionListener(new java.awt.event.ActionListener() {
     public void actionPerformed(ActionEvent e) {
       relaxButton_actionPerformed(e);
     }
   });

   add(relaxButton,new XYConstraints(x,y,w,h));
   x=x+w+2;

   saveButton.setIcon(new ImageIcon(Graph_2.cPath+"images/save.gif"));
   saveButton.setToolTipText("Save diagram to file .PL ..");
   saveButton.addActionListener(new java.awt.event.ActionListener() {
     public void actionPerformed(ActionEvent e) {
      // This button calls save_pl directly, while saveButton_2 goes through
      // saveButton_actionPerformed to save_as, even though both show the same tooltip.
      try {
       Graph_2.treeM.save_pl();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
     }
   });
   w=30;
   add(saveButton,new XYConstraints(x,y,w,h));
   x=x+w+2;

   JButton saveButton_2 = new JButton();
   saveButton_2.setIcon(new ImageIcon(Graph_2.cPath+"images/cabinet.gif"));
   saveButton_2.setToolTipText("Save diagram to file .PL ..");
   saveButton_2.addActionListener(new java.awt.event.ActionListener() {
     public void actionPerformed(ActionEvent e) {
       saveButton_actionPerformed(e);
     }
   });
   w=30;
   add(saveButton_2,new XYConstraints(x,y,w,h));
   x=x+w+2;

   openButton.setIcon(new ImageIcon(Graph_2.cPath+"images/open.gif"));
   openButton.setToolTipText("Open file diagram .PL ..");
   openButton.addActionListener(new java.awt.event.ActionListener() {
     public void actionPerformed(ActionEvent e) {
       openButton_actionPerformed(e);
     }
   });

   w=30;
   add(openButton,new XYConstraints(x,y,w,h));
   x=x+w+2;

   w=30;
   buttonFind.setPreferredSize(new Dimension(h, h));
   buttonFind.setIcon(new ImageIcon(Graph_2.cPath+"images/graph.gif"));
   buttonFind.setToolTipText("Show dependencies");
   buttonFind.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        buttonFind_actionPerformed(e);
      }
    });

    add(buttonFind,new XYConstraints(x,y,w,h));
    x=x+w+2;

   JButton  buttonFindFull = new JButton();
   w=30;
   buttonFindFull.setIcon(new ImageIcon(Graph_2.cPath+"images/history.gif"));
   buttonFindFull.setToolTipText("Show full SQL ");
   buttonFindFull.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try{
          // Mode 1 with a null object; a failure is shown through Graph_2.mm.mess and not only
          // printed.
          new InfObjEdit(graph,null,1); // full sql
        }catch(Exception ex)   {
          Graph_2.mm.mess("Exception InfObjEdit() "+ex.toString());
        }
      }
    });

    add(buttonFindFull,new XYConstraints(x,y,w,h));
    x=x+w+2;

   w=30;
   printButton.setIcon(new ImageIcon(Graph_2.cPath+"images/printer.gif"));
   printButton.setToolTipText("Print diagram ..");
   printButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        printButton_actionPerformed(e);
      }
    });

    add(printButton,new XYConstraints(x,y,w,h));
    x=x+w+2;

    w=30;
    buttonFindCross.setIcon(new ImageIcon(Graph_2.cPath+"images/link.gif"));
    buttonFindCross.setToolTipText("Show relations");
    buttonFindCross.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Counts the fixed nodes among the first nnodes entries of vnode. With fewer than two (say
        // one) it calls connect_obj; with two or more it calls prolog_all.
        int nx = 0;
        for (int i = 0; i < graph.panel.nnodes; i++) {
          Node n = (Node) graph.panel.vnode.get(i);
          if (n.fixed) {
              nx++;
          }
        }
        if (nx < 2)
         Graph_2.treeM.connect_obj();
        else
          Graph_2.treeM.prolog_all();

      }
    });
    add(buttonFindCross,new XYConstraints(x,y,w,h));
    x=x+w+2;

   w=30;
   buttonDelete.setPreferredSize(new Dimension(h, h));
   buttonDelete.setIcon(new ImageIcon(Graph_2.cPath+"images/delmore.gif"));
   buttonDelete.setToolTipText("Delete checked nodes");

   buttonDelete.addActionListener(new java.awt.event.ActionListener() {
     public void actionPerformed(ActionEvent e) {
       // check_del runs first. If more than two nodes are left afterwards, the handler stops
       // there. With two or fewer it copies the remaining nodes, reloads the selected diagram,
       // then deletes each copied node through mH.delObjV.
       Graph_2.treeM.check_del();

       if(panel.vnode.size() >  2)return;
       // The loop below uses this fixed array, taken before the reload, and not the live vector.
       Object [] nds = panel.vnode.toArray();
       cb_gotodgrB = false;
       try{
         cb_gotodgr_vDgr();
       }catch(Exception ex){ex.printStackTrace();}

       for(int i=0;i<nds.length;i++){
           panel.graph.mH.delObjV((Node)nds[i],null,null,false);
       }
       cb_gotodgrB = true;

    }
  });
   add(buttonDelete,new XYConstraints(x,y,w,h));
   x=x+w+2;

     w=30;
     planButton.setIcon(new ImageIcon(Graph_2.cPath+"images/clear.gif"));
     planButton.setToolTipText("Clear all checks");
     planButton.addActionListener(new ActionListener() {
     public void actionPerformed(ActionEvent e) {
        Graph_2.treeM.uncheck_all();
    }
     });
     add(planButton,new XYConstraints(x,y,w,h));
     x=x+w+2;

    // "color" comes first but has no branch in cb_color_vDgr, so picking it leaves the color null
    // and only stops and restarts the graph.
    cb_color.addItem("color");
    cb_color.addItem("gray");
    cb_color.addItem("lightgray");
    cb_color.addItem("darkgray");
    cb_color.addItem("black");
    cb_color.addItem("blue");
    cb_color.addItem("cyan");
    cb_color.addItem("green");
    cb_color.addItem("magenta");
    cb_color.addItem("orange");
    cb_color.addItem("pink");
    cb_color.addItem("red");
    cb_color.addItem("white");
    cb_color.addItem("yellow");

    w=70 ;
    add(cb_color,new XYConstraints(x,y,w,h));
    cb_color.addItemListener(new ItemListener() {
    public void itemStateChanged(ItemEvent e) {
        cb_color_itemEvent(e);
     }
    });

    x=x+w+2;

     JButton  paletteButton = new JButton();
     w=30;
     paletteButton.setIcon(new ImageIcon(Graph_2.cPath+"images/palitra.gif"));
     paletteButton.setToolTipText("Set color");
     paletteButton.addActionListener(new ActionListener() {
     public void actionPerformed(ActionEvent e) {

     }
     });
     add(paletteButton,new XYConstraints(x,y,w,h));
     x=x+w+2;

 }

   void relaxButton_actionPerformed(ActionEvent e) {
     animate();
   }

   void buttonFind_actionPerformed(ActionEvent e) {
     // Turns the cross-reference search on only when a node is picked; with no pick the flag is
     // set back to false.
     panel.searchCrossRefBool = panel.pick != null; // needs a picked node
   }

   void openButton_actionPerformed(ActionEvent e) {
    try{
      Graph_2.treeM.open_pl();
    }catch(Exception ex)   {
      ex.printStackTrace();
    }
   }


   void printButton_actionPerformed(ActionEvent e) {
       Graph_2.treeM.print_current();

   }

   void saveButton_actionPerformed(ActionEvent e) {
        try{
          Graph_2.treeM.save_as();
        }catch(Exception ex){ex.printStackTrace();};
   }



   /**
    * Toggles on the static treeM.bAnimat flag, which Reset also clears, so the next press after a
    * Reset always starts the animation.
    */
   void animate() {
    if (Graph_2.treeM.bAnimat)
         animat_stop();
    else
         animat_start();
  }

 /**
  * Sets the flags before graph.start(). If the clip is null or throws, the exception is swallowed
  * and the animation runs without it.
  */
 public void animat_start(){
   Graph_2.treeM.bAnimat = true;
   graph.panel.stStar=true;
   graph.start();
   try {
    graph.clip.loop();
    graph.clip.play();
   } catch(Exception e) {}
 }

 public void animat_stop(){
   Graph_2.treeM.bAnimat = false;
   graph.panel.stStar=false;
   graph.stop();
  try {
    graph.clip.stop();
  } catch(Exception e) {}
 }

  public void mouseClicked(MouseEvent e) {

  }

  public void itemStateChanged(ItemEvent e) {

  }


  public void mousePressed(MouseEvent e) {

  }

  public void mouseReleased(MouseEvent e) {

  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mouseDragged(MouseEvent e) {
  }

  public void mouseMoved(MouseEvent e) {
  }


   /**
    * Reacts only while cb_gotodgrB is true, so selection changes made during a delete do not
    * trigger a second load.
    */
   void cb_gotodgr_itemEvent(ItemEvent e) {
      if(this.cb_gotodgrB){

        try{
          cb_gotodgr_vDgr();
        }catch(Exception ex){ex.printStackTrace();};
     }
   }


   void cb_color_itemEvent(ItemEvent e) {
      cb_color_vDgr();
   }

 /**
  * Looks for an entry whose file name equals ss exactly, case-sensitively. Example: the entry
  * "docs./home/u/a.pl" gives the path "/home/u/a.pl" and the name "a.pl". A match loads that path
  * and selects the entry.
  */
 public void cb_gotodgr(String ss) throws Exception{

    for(int i=0; i < cb_gotodgr.getItemCount(); i++) {

      String s = cb_gotodgr.getItem(i);
      String ffull =s.substring(s.indexOf(".")+1);
      String fselt = ffull.substring(ffull.lastIndexOf(System.getProperty("file.separator")) + 1);

      if ( fselt.equals(ss)) {
        Graph_2.treeM.load_pl(ffull);
        cb_gotodgr.select(i);

        return;
      }
    }

    // With no match, ss is taken relative to the working directory, loaded, and recorded through
    // mH.storeHistory. Entries found in the list are not stored again.
    String ffull = System.getProperty("user.dir")+System.getProperty("file.separator")+ ss;
    Graph_2.treeM.load_pl(ffull);
    graph.mH.storeHistory(ffull);

 }


 public void cb_gotodgr_vDgr() throws Exception{

   String s = cb_gotodgr.getSelectedItem();

   // A null selection, meaning an empty dropdown, loads nothing and only calls statBFC(false).
   if(s == null) {
     graph.statBFC(false);
   }
   else if(s!=null) {
     // An entry without "." makes indexOf return -1, and substring(0, -1) throws
     // StringIndexOutOfBoundsException to the caller.
     String cdir = s.substring(0, s.indexOf("."));
     String ffull =s.substring(s.indexOf(".")+1);
     String fselt = ffull.substring(ffull.lastIndexOf(System.getProperty("file.separator")) + 1);
     Graph_2.treeM.load_pl(ffull);
     // The navigator is given the file name in upper case, for example "A.PL" for "a.pl".
     Graph_2.navig.setSelection(fselt.toUpperCase());
   }

 }


 /**
  * Stops the graph while the color changes and starts it again afterwards. A non-null color turns
  * picture drawing off and becomes panel.offscr. If an exception happens before graph.start(), the
  * graph stays stopped.
  */
 public void cb_color_vDgr(){

   Color color = null;
   String s = cb_color.getSelectedItem();

   try {
       graph.stop();
       if(s.equals("picture")) {
         color = Color.darkGray;
       }
       else if(s.equals("gray")) {
         color = Color.gray;
       }
       else if(s.equals("lightgray")) {
         color = Color.lightGray;
       }
       else if(s.equals("darkgray")) {
         color = Color.darkGray;
       }
       else if(s.equals("black")) {
         color = Color.black;
       }
       else if(s.equals("blue")) {
         color = Color.blue;
       }
       else if(s.equals("cyan")) {
         color = Color.cyan;
       }
       else if(s.equals("green")) {
         color = Color.green;
       }
       else if(s.equals("magenta")) {
         color = Color.magenta;
       }
       else if(s.equals("orange")) {
         color = Color.orange;
       }
       else if(s.equals("pink")) {
         color = Color.pink;
       }
       else if(s.equals("red")) {
         color = Color.red;
       }
       else if(s.equals("white")) {
         color = Color.white;
       }
       else if(s.equals("yellow")) {
         color = Color.yellow;
       }

        if(color != null) {
          panel.drawPict = false;
          panel.offscr = color;
        }

       graph.start();
    }catch(Exception e) {
       e.printStackTrace();
    }

 }




}
