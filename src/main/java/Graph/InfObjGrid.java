/*
 * Shows the rows of an SQL query in an editable grid inside a frame, with an SQL editor below it,
 * tool buttons, menus and optional LOB transfer buttons. The constructor builds the menus and tool
 * buttons in jbInit_0, lays out the components in jbInit, and binds the grid to a query data set
 * in jbInitGrid. When navTool is set, it then applies the pick lists, colours, fonts and column
 * widths stored on infObj.node. cResize positions every component with absolute XYConstraints
 * whenever the content pane resizes. Reruns of the SQL and pick-list setup replace qdt, and the
 * handlers reach the current one through jdbTable.getDataSet(). saveAndExit writes the geometry,
 * SQL text and column widths back to the node before disposing of the frame.
 */
package Graph;

import com.borland.dbswing.JdbTable;
import com.borland.dbswing.TableScrollPane;
import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.PickListDescriptor;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;
import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;
import com.fenroria.Navigator;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Implements Runnable so this frame itself is the body of the re-show thread that startThread
 * creates.
 */
public class InfObjGrid extends JFrame implements Runnable {

  GraphPanel panel;
  /**
   * Shared owner, used for the busy cursor, the status message, button styling and parent-node
   * lookup.
   */
  Graph_2 Gr;
  /**
   * Supplies the SQL, the title, the navTool flag, the node with its stored settings, the fl mode
   * and the parent node.
   */
  InfObj infObj;

  Thread pThread;
  /**
   * Loop condition for run. It is also set to false while a LOB transfer object is being built.
   */
  boolean bSleep=false;
  ResultSet rset;

  JPanel contentPane = new JPanel();
  /**
   * The current data set behind the grid. jButtonSql_mousePressed and setPickListCol_2 replace it,
   * and each time the grid is rebound to the new instance.
   */
  QueryDataSet qdt = new QueryDataSet();
  /**
   * Kept so that setPickListCol_2 can rebuild the data set with the same query. A rerun from the
   * SQL button replaces it.
   */
  QueryDescriptor qd = null;
  JdbTable jdbTable = new JdbTable();
  TableScrollPane tableScrollPane1 = new TableScrollPane();
  JTextArea jdbTextField = new JTextArea();
  JScrollPane jScrollPane = new JScrollPane();
  ImageIcon im,impick,exitsave,palitra;
  JButton jButtonSql = new JButton();
  JButton jButtonClose = new JButton();
  JButton jButtonAddPick = new JButton();
  JButton jButtonAddColor = new JButton();
  JButton jButtonAddFont = new JButton();
  JButton jButtonLOBtoFile = new JButton();
  JButton jButtonLOBfromFile = new JButton();

  JMenuBar jMenuBar=new JMenuBar();
  JMenu menuExt=new JMenu("Menu");
  JMenuItem menuSave=new JMenuItem("Save.Rec");
  JMenuItem menuRefresh=new JMenuItem("Refresh.Rec");
  JMenuItem menuInsRow=new JMenuItem("Insert.Rec");
  JMenuItem menuDelRow=new JMenuItem("Delete.Rec");
  JMenuItem menuCopyPrev=new JMenuItem("Copy prev row");
  JMenuItem menuPostChange=new JMenuItem("Post changes to current row");
  JMenuItem menuCancelChange=new JMenuItem("Cancel changes to current row");


  JMenuItem menuAtFirst=new JMenuItem("Move to first row ");
  JMenuItem menuAtLast=new JMenuItem("Move to last row ");

  /**
   * Copied from node.titl in jbInitGrid. Only "BLOB", "CLOB" and "XMLTYPE" enable the LOB buttons
   * and narrow the grid.
   */
  String lobType=null;
  XYLayout xYLayout = new XYLayout();
  int fl,x,y;
  int typeTXT=0;
  /**
   * Holds the font most recently built by setFontColumns, so after that call it holds the font of
   * the last colFont entry.
   */
  Font ft=null;


  /**
   * The order matters: the grid must be bound in jbInitGrid before the pick-list, colour and font
   * steps, because they look columns up by name. setPickListCol replaces the data set, so the
   * colour and font steps act on the new one. Any exception ends the remaining steps and is only
   * reported, and the frame stays open.
   */
  public InfObjGrid(Graph_2 g, GraphPanel p, InfObj io) {
    this.panel=p;
    this.Gr=g;
    this.infObj=io;

    try {
      // Needed so that processWindowEvent receives WINDOW_CLOSING even though no WindowListener is
      // registered.
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      jbInit_0();
      jbInit();
      jbInitGrid();
      setVisible(true);
      if(io.navTool) {
       setPickListCol();
       setColorColumns();
       setFontColumns();
      }
      validate();
      if(io.navTool) setColumnWidth();
    } catch(Exception ex) {
      Graph_2.mm.mess("Exception InfObjGrid(), "+ex.toString());
    }
  }

  /**
   * bSleep is set before start so that run enters its loop. As a daemon thread it does not keep
   * the JVM alive, and any failure here is ignored.
   */
  void startThread() {
    try{
      pThread=new Thread(this,"D"+System.currentTimeMillis());
      pThread.setDaemon(true);
      bSleep=true;
      pThread.start();
    }catch(Exception e) {}
  }

  // keeps re-showing the frame every few seconds while bSleep is set
  @Override
  public void run() {
   // Calls show() every 6000 ms under the frame's monitor until bSleep is false. An interrupt
   // while sleeping ends the loop through the outer catch.
   try{
    while(bSleep) {
     synchronized(this){
      try{
       show();
      }catch(Exception e) {}
     }
     Thread.sleep(6000);
    }
   }catch(Exception e) {}
  }

  /**
   * Only navTool frames get menu actions and tool buttons. Save, Refresh, Insert and Delete get
   * their listeners here but are put on the menu bar in jbInit. The bounds set here are replaced
   * by the XYConstraints in cResize.
   */
  private void jbInit_0() {

      if(infObj.navTool) {
	      menuSave.addActionListener(new SaveMenuListener(this));

	      menuRefresh.addActionListener(new RefreshMenuListener(this));

	      menuExt.add(menuCopyPrev);
	      menuCopyPrev.addActionListener(new CopyPrevMenuListener(this));

	      menuExt.add(menuPostChange);
	      menuPostChange.addActionListener(new PostChangeMenuListener(this));

	      menuExt.add(menuCancelChange);
	      menuCancelChange.addActionListener(new CancelChangeMenuListener(this));

	      menuDelRow.addActionListener(new DelRowMenuListener(this));

	      menuInsRow.addActionListener(new InsRowMenuListener(this));

	      menuExt.add(menuAtFirst);
	      menuAtFirst.addActionListener(new AtFirstMenuListener(this));

	      menuExt.add(menuAtLast);
	      menuAtLast.addActionListener(new AtLastMenuListener(this));

          im=new ImageIcon(Graph_2.cPath+"images/refresh.gif");
          jButtonSql.setIcon(im);
          jButtonSql.setToolTipText("Refresh SQL table..");
          jButtonSql.setBounds(new Rectangle(431, 131, 27, 27));
          jButtonSql.addMouseListener(new SqlButtonListener(this));
          contentPane.add(jButtonSql, null);

          exitsave=new ImageIcon(Graph_2.cPath+"images/exit.gif");
          jButtonClose.setIcon(exitsave);
          jButtonClose.setToolTipText("Save parameters and close");
          jButtonClose.setBounds(new Rectangle(2, 150, 400, 17));
          jButtonClose.addMouseListener(new CloseButtonListener(this));
          contentPane.add(jButtonClose, null);

          impick=new ImageIcon(Graph_2.cPath+"images/lookup.gif");
          jButtonAddPick.setIcon(impick);
          jButtonAddPick.setToolTipText("Add/Edit Pick List Column..");
          jButtonAddPick.setBounds(new Rectangle(459, 131, 27, 27));
          jButtonAddPick.addMouseListener(new AddPickButtonListener(this));
          contentPane.add(jButtonAddPick, null);

          palitra=new ImageIcon(Graph_2.cPath+"images/palitra.gif");
          jButtonAddColor.setIcon(palitra);
          jButtonAddColor.setToolTipText("Add/Edit color Column..");
          jButtonAddColor.setBounds(new Rectangle(459, 131, 27, 27));
          jButtonAddColor.addMouseListener(new AddColorButtonListener(this));
          contentPane.add(jButtonAddColor, null);

          jButtonAddFont.setIcon(new ImageIcon(Graph_2.cPath+"images/setfont.gif"));
          jButtonAddFont.setToolTipText("Add/Edit font column..");
          jButtonAddFont.setBounds(new Rectangle(459, 131, 27, 27));
          jButtonAddFont.addMouseListener(new AddFontButtonListener(this));
          contentPane.add(jButtonAddFont, null);

    }
  }

  private void jbInit() {
    // From here on, contentPane is the frame's own content pane, which uses the absolute XYLayout.
    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(xYLayout);

    // Each resize of the content pane reruns cResize, which recomputes every position from the new
    // size.
    contentPane.addComponentListener(new InfObjGridResizeListener(this));

    jdbTable.setPopupMenuEnabled(true);
    jdbTable.setEnabled(true);
    jdbTable.setColumnSortEnabled(true);
    jdbTable.setRowHeaderVisible(false);

    if(infObj.navTool) {
     this.setJMenuBar(jMenuBar);
     jdbTable.setPopupMenuEnabled(true);
     jdbTable.setEnabled(true);

     jMenuBar.add(menuExt);
     jMenuBar.add(menuSave);
     jMenuBar.add(menuRefresh);
     jMenuBar.add(menuInsRow);
     jMenuBar.add(menuDelRow);
   }

    // Any node styles both LOB buttons through Gr.attButton, but only in mode fl 6 do they get
    // listeners and get added to the pane.
    if(infObj.node!=null) {
      Gr.attButton(jButtonLOBtoFile);
      Gr.attButton(jButtonLOBfromFile);

      if (infObj.fl==6) {
       jButtonLOBtoFile.setText(">>");
       jButtonLOBtoFile.addMouseListener(new InfObjGridLOBtoFileButtonListener(this));

       jButtonLOBfromFile.setText("<<");
       jButtonLOBfromFile.addMouseListener(new InfObjGridLOBfromFileButtonListener(this));


      contentPane.add(jButtonLOBtoFile, null);
      contentPane.add(jButtonLOBfromFile, null);
     }
    }

   tableScrollPane1.setBorder(BorderFactory.createEtchedBorder());
   contentPane.add(tableScrollPane1, null);
   tableScrollPane1.getViewport().add(jdbTable, null);

   jScrollPane.setBorder(BorderFactory.createEtchedBorder());
   contentPane.add(jScrollPane, null);
   jScrollPane.getViewport().add(jdbTextField, null);


    // A node frame without navTool shows only the grid. The editor and tool buttons are hidden,
    // and cResize does not add them back.
    if(infObj.node!=null) {
     if (!infObj.navTool) {
      jScrollPane.setVisible(false);
      jButtonSql.setVisible(false);
      jButtonClose.setVisible(false);
      jButtonAddPick.setVisible(false);
      jButtonAddColor.setVisible(false);
      jButtonAddFont.setVisible(false);
     }
    }



  }

  private void jbInitGrid() {
    try {
      try {
        // Each stage has its own try, so a failed descriptor or query still lets the title, size
        // and layout steps run.
        qd=new QueryDescriptor(Navigator.getSObj.cOra.db,infObj.sql,null,true,Load.AS_NEEDED);
      }catch(Exception e) {
        Graph_2.mm.mess("Exception jbInitGrid().QueryDescriptor.."+e.toString());
      }

      try {
       long lTime=System.currentTimeMillis();
       qdt.setQuery(qd);

      // Appends the SQL and the time spent in setQuery to the shared SQL log string.
      Navigator.getSObj.cOra.sSql+="\n--\n "+infObj.sql+"\n  ("+(System.currentTimeMillis()-lTime)+"msecs)";

      }catch(Exception e) {
        Graph_2.mm.mess("Exception jbInitGrid().setQuery().."+e.toString());
      }
      try {
       jdbTable.setDataSet(qdt);
      }catch(Exception e) {
       Graph_2.mm.mess("Exception jbInitGrid().setDataSet().."+e.toString());
      }

      setTitle(infObj.sTitle);
      // Defaults to the centre of the graph panel at 500x300. A node whose parSql has a stored SQL
      // string (getS non-null) uses its saved bounds instead.
      setLocation(Gr.panel.getWidth()/2, Gr.panel.getHeight()/2);

      this.setSize(new Dimension(500,300));
      lobType=null;
      if (infObj.node!= null) {

       if(infObj.node.parSql.getS()!=null) {
        this.setSize(infObj.node.parSql.getW(),infObj.node.parSql.getH());
        this.setLocation(infObj.node.parSql.getX() ,infObj.node.parSql.getY());
       }

       lobType=infObj.node.titl;
       // For example, titl "CLOB" with fl 6 gives the tooltips "CLOB >> File" and "CLOB << File"
       // and shows both buttons. Any other titl hides them.
       if (!lobType.equals("BLOB") && !lobType.equals("CLOB") && !lobType.equals("XMLTYPE")) {
       	  jButtonLOBtoFile.setVisible(false);
       	  jButtonLOBfromFile.setVisible(false);
       }

       if (infObj.fl==6) {
         if (lobType.equals("BLOB")) {
          jButtonLOBtoFile.setToolTipText("BLOB >> File");
          jButtonLOBfromFile.setToolTipText("BLOB << File");
         }
         else if (lobType.equals("CLOB")) {
          jButtonLOBtoFile.setToolTipText("CLOB >> File");
          jButtonLOBfromFile.setToolTipText("CLOB << File");
         }
         else if (lobType.equals("XMLTYPE")) {
          jButtonLOBtoFile.setToolTipText("XMLTYPE >> File");
          jButtonLOBfromFile.setToolTipText("XMLTYPE << File");
         }

         if (lobType.equals("BLOB") || lobType.equals("CLOB")) {
          jButtonLOBtoFile.setVisible(true);
          jButtonLOBfromFile.setVisible(true);
         } else if (lobType.equals("XMLTYPE")) {
          jButtonLOBtoFile.setVisible(true);
          jButtonLOBfromFile.setVisible(true);
         }
       }
      }

      // Layout runs only after the size and lobType are known, and the editor starts with the
      // frame's SQL so it can be edited and rerun.
      cResize();
      jdbTextField.setText(infObj.sql);
      jdbTextField.setVisible(true);
      jdbTextField.setEnabled(true);

      validate();
      Gr.messt.setMsg("");

    } catch(Exception e) {
      Graph_2.mm.mess("Exception jbInitGrid().."+e.toString());

    }
  }

   // lays out the grid, the LOB buttons beside it and the SQL editor with its buttons below
   void cResize() {
      try{
        // With navTool the grid leaves room for an editor strip h+y = 82 px high plus 2 px. For
        // example, ww=500 and hh=270 give a 496x186 grid.
        int hh=contentPane.getHeight();
        int ww=contentPane.getWidth();
        int grH=0;
        int grW=0;

        int y=17,h=65;

        int X=2,Y=0;
        grW=ww-4;
        grH=hh-1;

        if(!infObj.navTool) {
         grW=ww-4;
         grH=hh-1;
        }

        else if (infObj.navTool) {
         grW=ww-4;
         grH=hh-(h+y+2);
        }

        // In the LOB case the grid gives up 110 px on the right. With a 496x186 grid it becomes
        // 386 wide, and the buttons sit at x 388, at y 93-17=76 and 76+19=95.
        if(lobType!=null && (lobType.equals("BLOB") || lobType.equals("CLOB") || lobType.equals("XMLTYPE"))) {
         int wL=110,hL=y;
         if(infObj.fl==6) {
          grW=ww-4-wL;
          contentPane.remove(jButtonLOBtoFile);
          contentPane.add(jButtonLOBtoFile,new XYConstraints(grW+2, Y+grH/2-y, wL ,hL));
          jButtonLOBtoFile.revalidate();
          contentPane.remove(jButtonLOBfromFile);
          contentPane.add(jButtonLOBfromFile,new XYConstraints(grW+2, Y+grH/2-y+hL+2, wL ,hL));
          jButtonLOBfromFile.revalidate();
         }

       }
        // With XYLayout the constraints are given when a component is added, so each component is
        // removed and re-added to move it.
        contentPane.remove(tableScrollPane1);
        contentPane.add(tableScrollPane1,new XYConstraints(X, Y, grW ,grH));
        tableScrollPane1.revalidate();
        // startX is the vertical position just below the grid (187 in the example). The editor
        // takes the width minus two 27 px buttons: 444 for ww=500.
        int startX=Y+grH+1;
        int hSql=h+y;
        int wSql=ww-27-27-2;
        contentPane.remove(jScrollPane);
        contentPane.remove(jButtonSql);
        contentPane.remove(jButtonClose);
        contentPane.remove(jButtonAddPick);
        contentPane.remove(jButtonAddColor);
        contentPane.remove(jButtonAddFont);
        // All editor components are removed, but they are re-added only for a node frame with
        // navTool. Otherwise they leave the pane and the grid fills it.
        if(infObj.node!=null) {
         if(infObj.navTool) {
          contentPane.add(jScrollPane,new XYConstraints(X, startX, wSql ,hSql));
          jScrollPane.revalidate();
          // The button pairs sit at x 444 and x 472 for ww=500, on two rows at y 187 and 215. The
          // 54 px close button spans both columns at the strip's bottom: 187+82-28 = 241.
          contentPane.add(jButtonSql,new XYConstraints(ww-27-27-2,startX,27 , 27));
          jButtonSql.revalidate();
          contentPane.add(jButtonAddPick,new XYConstraints(ww-27-1,startX,27 , 27));
          jButtonAddPick.revalidate();
          contentPane.add(jButtonAddColor,new XYConstraints(ww-27-1,startX+27+1,27 , 27));
          jButtonAddColor.revalidate();
          contentPane.add(jButtonAddFont,new XYConstraints(ww-27-27-2,startX+27+1,27 , 27));
          jButtonAddFont.revalidate();
          contentPane.add(jButtonClose,new XYConstraints(ww-27-27-2,startX+y+h-27-1,27+27 , 27));
          jButtonClose.revalidate();
         }
       }

       validate();

      }catch(Exception e1) {
       Graph_2.mm.mess("Exception cResize().. "+e1.toString());

      }
    }
  //---actions
  void menuSave_actionPerformed(ActionEvent e) {
    try{
       // Writes the pending inserts, updates and deletes of the current data set to the database
       // and reports success or the exception.
       jdbTable.getDataSet().saveChanges();
       Graph_2.mm.mess("Save changes,OK");
    } catch(Exception e1) {
        Graph_2.mm.mess("Exception save.."+e1.toString());
    }
  }

  void menuRefresh_actionPerformed(ActionEvent e) {
    try{
       jdbTable.getDataSet().refresh();
    } catch(Exception e1) {
       Graph_2.mm.mess("Exception refresh.."+e1.toString());
    }
  }

  void menuCopyPrev_actionPerformed(ActionEvent e) {
    try{
       // dittoRow copies the previous row's values into the current row, as the menu label says.
       jdbTable.getDataSet().dittoRow(true);
    } catch(Exception e1) {
        Graph_2.mm.mess("Exception copy.."+e1.toString());
    }
  }

  void menuCancelChange_actionPerformed(ActionEvent e) {
    try{
       // Discards edits to the current row that have not been posted yet.
       jdbTable.getDataSet().cancel();
    } catch(Exception e1) {
     Graph_2.mm.mess("Exception cancel.."+e1.toString());
    }
  }

  void menuPostChange_actionPerformed(ActionEvent e) {
    try{
       // Posts the current row's edits into the data set. Save.Rec is still needed to write them
       // to the database.
       jdbTable.getDataSet().post();
    } catch(Exception e1) {
        Graph_2.mm.mess("Exception post.."+e1.toString());
    }
  }

  void menuDelRow_actionPerformed(ActionEvent e) {
    try{
       jdbTable.getDataSet().deleteRow();
    } catch(Exception e1) {
        Graph_2.mm.mess("Exception delete.."+e1.toString());
    }
  }


  void menuInsRow_actionPerformed(ActionEvent e) {
    try{
       jdbTable.getDataSet().insertRow(true);
    } catch(Exception e1) {
        Graph_2.mm.mess("Exception insert.."+e1.toString());
    }
  }

  void menuAtFirst_actionPerformed(ActionEvent e) {
    try{
       // qdt is the same object as jdbTable.getDataSet(), since every replacement of qdt is
       // followed by setDataSet(qdt).
       qdt.first();
    } catch(Exception e1) {
        Graph_2.mm.mess("Exception first.."+e1.toString());
    }
  }

  void menuAtLast_actionPerformed(ActionEvent e) {
    try{
       qdt.last();
    } catch(Exception e1) {
        Graph_2.mm.mess("Exception last.."+e1.toString());
    }
  }

  void jButtonSql_mousePressed(MouseEvent e) {
   String sSql="";
   // Reruns whatever SQL is currently in the editor, not infObj.sql.
   sSql=jdbTextField.getText();
   try {
        Gr.sCursor("W");
        // qd is replaced too, so a later setPickListCol_2 rebuilds from this SQL. The new data set
        // carries no columns passed earlier to setColumns.
        qd=new QueryDescriptor(Navigator.getSObj.cOra.db,sSql,null,true,Load.AS_NEEDED);
        qdt.close();
        qdt = new QueryDataSet();
        qdt.setQuery(qd);
        // MetaDataUpdate.NONE keeps the column definitions from being refreshed from server
        // metadata, so setRowid below chooses the row-id column.
        qdt.setMetaDataUpdate(MetaDataUpdate.NONE);
        jdbTable.removeAll();
        jdbTable.setDataSet(qdt);
        setRowid();
        jdbTable.revalidate();
        // The wait cursor "W" is reset to "D" on both the success and the failure path.
        Gr.sCursor("D");
   } catch(Exception e1) {
        Gr.sCursor("D");
        Graph_2.mm.mess("Exception.. 1"+e1.toString());
   }
 }

  /**
   * Scans the columns for the first one whose server name is exactly "ROWID" (case-sensitive) and
   * marks it as the row identifier of the storage data set. With no such column nothing changes,
   * and errors are ignored.
   */
  void setRowid() {
  try {
      String nameRowid="";
      String cName="";
      int columnCount=jdbTable.getDataSet().getColumnCount();

     for(int i=0;i<columnCount;i++) {
      cName=jdbTable.getDataSet().getColumn(i).getServerColumnName();

      if(cName.equals("ROWID")) {
        jdbTable.getDataSet().getStorageDataSet().setRowId(cName,true);
        break;
      }
     }
    } catch(Exception e) {
    }
  }

    void jButtonLOBtoFile_mousePressed(MouseEvent e) {
        try {
         // The parent node is looked up once and cached on infObj for later transfers.
         if (infObj.nodePar == null && infObj.node!=null) infObj.nodePar=Gr.fD.findNodePar(infObj.node.intNode);
         Gr.sCursor("W");
         if(lobType!=null && infObj.fl==6) {
            // CLOB and XMLTYPE share CLOBtoFile, which is told the type, while BLOB uses
            // BLOBtoFile. bSleep is false while the transfer object is built. A re-show loop that
            // checks it during that time ends, and setting bSleep back to true does not restart
            // the loop.
            if (lobType.equals("CLOB") || lobType.equals("XMLTYPE")) {
             	bSleep=false;
                new CLOBtoFile(infObj.node,infObj.nodePar,Gr,jdbTable,lobType);
                bSleep=true;
             }

             else if (lobType.equals("BLOB")) {
                bSleep=false;
              	new BLOBtoFile(infObj.node,infObj.nodePar,Gr,jdbTable);
              	bSleep=true;
             }
        }
        // The message and cursor are cleared on both paths. Exceptions are otherwise silent.
        Gr.messt.setMsg("");
        Gr.sCursor("D");
	} catch(Exception ex) {
	   Gr.messt.setMsg("");
       Gr.sCursor("D");
	}
    }


   void jButtonLOBfromFile_mousePressed(MouseEvent e) {
        try {
         Gr.sCursor("W");

         // Unlike the export handler, this one sets the wait cursor before the parent-node lookup,
         // so that lookup also runs under it.
         if (infObj.nodePar == null && infObj.node!=null) infObj.nodePar=Gr.fD.findNodePar(infObj.node.intNode);

         if(lobType!=null && infObj.fl==6) {
            if (lobType.equals("CLOB") || lobType.equals("XMLTYPE")) {
                bSleep=false;
                new FileToCLOB(infObj.node,infObj.nodePar,Gr,jdbTable,lobType);
                bSleep=true;
            }
            else if (lobType.equals("BLOB")) {
                bSleep=false;
                new FileToBLOB(infObj.node,infObj.nodePar,Gr,jdbTable);
                bSleep=true;
            }
        }
        Gr.sCursor("D");
        Gr.messt.setMsg("");
	} catch(Exception ex) {
      Gr.sCursor("D");
	  Gr.messt.setMsg("");
	}
 }

  void contentPane_componentResized(ComponentEvent e) {
     cResize();
   }

   void jButtonClose_mousePressed(MouseEvent e) {
    saveAndExit();
   }

   void jButtonAddPick_mousePressed(MouseEvent e) {
    // Each editor frame gets the grid, the node and this frame, and only a node-backed grid can
    // open one.
    if(infObj.node!=null) new addPickListFrame(Gr,jdbTable,infObj.node,this);
   }

   void jButtonAddColor_mousePressed(MouseEvent e) {
    if(infObj.node!=null) new addColorColumnFrame(Gr,jdbTable,infObj.node,this);
   }

   void jButtonAddFont_mousePressed(MouseEvent e) {
    if(infObj.node!=null) new addFontColumnFrame(Gr,jdbTable,infObj.node,this);
   }

   /**
    * Takes a snapshot of the column order and widths into node.vCOW, replacing its contents. For
    * example, a grid showing ENAME second at 120 px stores {"ENAME","1","120"}. Requires a
    * non-null node, which saveAndExit checks first.
    */
   void getColumnWidth() {
     int countRow=0,countCol=0;
     int indC,widC;
     countCol=jdbTable.getColumnCount();

     String nc;
     int i;

     infObj.node.vCOW.clear();
     for(i=0;i<countCol;i++) {
        nc=jdbTable.getColumnName(i);
        indC=i;
        widC=jdbTable.getColumnModel().getColumn(i).getWidth();

        infObj.node.vCOW.addElement(new String[]{nc,""+indC,""+widC});
     }
   }

   /**
    * Applies the vCOW entries in stored order: for each one it finds the column by name, sets its
    * preferred width and moves it to the saved index. With saved B at 0 and A at 1 and a current
    * order of A,B, B moves from 1 to 0 and A then stays at 1. Names no longer in the grid are
    * skipped. An index out of range ends the loop and skips the repaint.
    */
   void setColumnWidth() {
    int tColG=jdbTable.getColumnCount();
    int l=infObj.node.vCOW.size();
    try {
     if(l!=0) {

       for(int i=0;i<l;i++) {
          String ss[]=(String[])infObj.node.vCOW.get(i);
          String cN=ss[0];
          int indC=new Integer(ss[1]).intValue();
          int widC=new Integer(ss[2]).intValue();
          for(int j=0;j<tColG;j++) {
            if(jdbTable.getColumnName(j).equals(cN)) {
             jdbTable.getColumnModel().getColumn(j).setPreferredWidth(widC);
             jdbTable.getColumnModel().moveColumn(j, indC);
            break;
            }
          }
        }
      }
    jdbTable.repaint();

    } catch(Exception e) {
		  System.out.println("Exception setColumnWidth(): "+e.toString() );
    }

  }

  /**
   * Each colColor entry is {column name, background, foreground}, decoded by Color.decode, for
   * example "#FFFFFF". The column is dropped and added again with the new colours, so it takes the
   * last grid position, indx (read before the drop), and is moved back to ind. The refresh then
   * reloads the rows. An unknown name or an undecodable colour stops the remaining entries.
   */
  void setColorColumns() {
     Column c;
     String s[];
     int ind,l;
      try{
       l=infObj.node.colColor.size();
       if(l>0) {
        for(int i=0;i<l;i++) {
         s=(String[])infObj.node.colColor.get(i);
         c=jdbTable.getDataSet().getColumn(s[0]);
         ind=jdbTable.getColumnModel().getColumnIndex(s[0]);
         int indx=jdbTable.getColumnModel().getColumnCount()-1;
         qdt.dropColumn(c);
         c.setBackground(Color.decode(s[1]));
         c.setForeground(Color.decode(s[2]));
         qdt.addColumn(c);
         jdbTable.getColumnModel().moveColumn(indx,ind);
        }
        jdbTable.getDataSet().refresh();
        jdbTable.revalidate();

       }

     } catch(Exception e) {
       Graph_2.mm.mess("Exception setColorColumns(): "+e.toString());
    }

  }

  /**
   * Each colFont entry is {column name, family, style, size, alignment}. For example,
   * {"SAL","Dialog","1","12","RIGHT"} gives a bold 12 pt font with right alignment. The colours
   * come from the first colColor entry with the same name.
   */
  void setFontColumns() {
   String s[];
   int l=0;

   Color bg=null,fg=null;

   try{
      l=infObj.node.colFont.size();

      if(l>0) {
       for(int i=0;i<l;i++) {
        s=(String[])infObj.node.colFont.get(i);
        bg=fg=null;
        int size=infObj.node.colColor.size();

        if(size>0) {
          for(int z=0;z<size;z++) {
            String s0[]=(String[])infObj.node.colColor.get(z);
            if(s0[0].equals(s[0])) {
           	  bg=Color.decode(s0[1]);
              fg=Color.decode(s0[2]);
              break;
            }

          }
        }

         ft=new Font(s[1],new Integer(s[2]).intValue(),new Integer(s[3]).intValue());

        // color
         DefaultTableCellRenderer cellRenderer = new InfObjGridFontCellRenderer(this);

       if(bg!=null) cellRenderer.setBackground(bg);
       if(fg!=null) cellRenderer.setForeground(fg);

       // Values other than "RIGHT", "LEFT" and "CENTER" keep the renderer's default alignment.
       if(s[4].equals("RIGHT"))  cellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
       else if(s[4].equals("LEFT"))   cellRenderer.setHorizontalAlignment(SwingConstants.LEFT);
       else if(s[4].equals("CENTER"))   cellRenderer.setHorizontalAlignment(SwingConstants.CENTER);

       // These run even when no colour entry matched, so the data set column gets null background
       // and foreground.
       jdbTable.getDataSet().getColumn(s[0]).setBackground(bg);
       jdbTable.getDataSet().getColumn(s[0]).setForeground(fg);

	   // JTable.getColumn throws for an unknown name. That ends the loop through the catch and
	   // leaves the later columns unstyled.
	   jdbTable.getColumn(s[0]).setCellRenderer(cellRenderer);

      }
      jdbTable.revalidate();

     }

    } catch(Exception e) {
       Graph_2.mm.mess("Exception setFontColumns(): "+e.toString());
    }
  }

 /**
  * Builds one pick-list column for each vpicklist index from the node's getters and drops the ones
  * that failed (null). If any remain, the data set is rebuilt with them. If the list is empty or
  * all of them fail, the grid is unchanged.
  */
 void setPickListCol() {
  int l;
  try {
   l=infObj.node.vpicklist.size();
   if(l>0) {
    Vector vc=new Vector();

    for(int i=0;i<l;i++) {
      Column col=setPickListCol_1(infObj.node.getTPickCol(i),infObj.node.getSPickCol(i),infObj.node.getPickColSql(i),infObj.node.getSPickCols(i));
      if (col!=null) vc.addElement(col);
    }
    int ls=vc.size();

    if(ls>0) {
      Column c[]=new Column[ls];
      for(int i=0;i<ls;i++) {
       c[i]=(Column)vc.get(i);
      }
      Column colj[]=null;

      colj=c;
      setPickListCol_2(colj);
    }
   }
  } catch(Exception e) {
    Graph_2.mm.mess("Exception setPickListCol(): "+e.toString());
 }
}



/**
 * Opens the lookup query sqlVal and logs its time to the shared SQL log. The new column copies the
 * name, type, precision, table, server name and SQL type of the grid's current column colName, so
 * setColumns matches it to that column. The pick list maps lookup column colVal onto colName and
 * shows colValArray. On any error it reports the error and returns null.
 */
Column  setPickListCol_1(String colName, String colVal, String sqlVal, String []  colValArray ) {
    try {
     Column col=new Column();

     QueryDataSet qdst=new QueryDataSet();
     qdst.setQuery(new QueryDescriptor(Navigator.getSObj.cOra.db,sqlVal, null, true, Load.AS_NEEDED));
     long lTime=System.currentTimeMillis();
     qdst.open();
     Navigator.getSObj.cOra.sSql+="\n--\n "+sqlVal+"\n  ("+(System.currentTimeMillis()-lTime)+"msecs)";

     col.setColumnName(colName);
     col.setDataType(jdbTable.getDataSet().getColumn(colName).getDataType());
     col.setPickList(new PickListDescriptor(qdst,new String []{colVal},colValArray,new String []{colName},false));
     col.setPrecision(jdbTable.getDataSet().getColumn(colName).getPrecision());
     col.setTableName(jdbTable.getDataSet().getColumn(colName).getTableName());
     col.setServerColumnName(jdbTable.getDataSet().getColumn(colName).getServerColumnName());
     col.setSqlType(jdbTable.getDataSet().getColumn(colName).getSqlType());

     return col;
    }catch(Exception e) {

         Graph_2.mm.mess("Exception setPickListCol_1(): "+e.toString());;
         return null;
     }
   }


   /**
    * The old data set is closed and a fresh one is built on the saved qd. MetaDataUpdate.NONE
    * keeps the supplied pick-list columns from being overwritten by server metadata. setRowid is
    * needed again because the row-id flag belonged to the old data set.
    */
   void setPickListCol_2(Column[]   col) {
        qdt.close();
        qdt = new QueryDataSet();
        qdt.setQuery(qd);
        qdt.setMetaDataUpdate(MetaDataUpdate.NONE);
        qdt.setColumns(col);
        jdbTable.setDataSet(qdt);

        setRowid();

        jdbTable.revalidate();

   }




   void saveAndExit() {
    try{
     // Geometry, SQL text and column widths are stored only when the node exists and the editor is
     // visible, which jbInit allows only with navTool. A failure here is ignored so the close
     // still proceeds.
     if(infObj.node!=null && jScrollPane.isVisible()) {
      infObj.node.parSql.setPar((int)this.getLocationOnScreen().getX(),(int)this.getLocationOnScreen().getY(),this.getWidth(),this.getHeight(),jdbTextField.getText());
      getColumnWidth();
     }
    }catch(Exception e){}

    // Ends the re-show loop at its next check, then releases the data set before hiding and
    // disposing of the frame.
    bSleep=false;
    pThread=null;
    try{qdt.close();}catch(Exception e){}
    try{rset.close();}catch(Exception e){}

    this.setVisible(false);
    this.dispose();

    }

    /**
     * The default handling runs first. Then closing the window takes the same save path as the
     * close button.
     */
    @Override
    protected void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);
    if(e.getID() == WindowEvent.WINDOW_CLOSING){
      saveAndExit();
    }
  }

  /**
   * This and the following static classes each forward one menu or button event to the matching
   * handler on the owning frame.
   */
  static class SaveMenuListener implements ActionListener {
    private final InfObjGrid owner;

    SaveMenuListener(InfObjGrid owner) {
      this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
      owner.menuSave_actionPerformed(e);
    }
  }

  static class RefreshMenuListener implements ActionListener {
    private final InfObjGrid owner;

    RefreshMenuListener(InfObjGrid owner) {
      this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
      owner.menuRefresh_actionPerformed(e);
    }
  }

  static class CopyPrevMenuListener implements ActionListener {
    private final InfObjGrid owner;

    CopyPrevMenuListener(InfObjGrid owner) {
      this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
      owner.menuCopyPrev_actionPerformed(e);
    }
  }

  static class PostChangeMenuListener implements ActionListener {
    private final InfObjGrid owner;

    PostChangeMenuListener(InfObjGrid owner) {
      this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
      owner.menuPostChange_actionPerformed(e);
    }
  }

  static class CancelChangeMenuListener implements ActionListener {
    private final InfObjGrid owner;

    CancelChangeMenuListener(InfObjGrid owner) {
      this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
      owner.menuCancelChange_actionPerformed(e);
    }
  }

  static class DelRowMenuListener implements ActionListener {
    private final InfObjGrid owner;

    DelRowMenuListener(InfObjGrid owner) {
      this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
      owner.menuDelRow_actionPerformed(e);
    }
  }

  static class InsRowMenuListener implements ActionListener {
    private final InfObjGrid owner;

    InsRowMenuListener(InfObjGrid owner) {
      this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
      owner.menuInsRow_actionPerformed(e);
    }
  }

  static class AtFirstMenuListener implements ActionListener {
    private final InfObjGrid owner;

    AtFirstMenuListener(InfObjGrid owner) {
      this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
      owner.menuAtFirst_actionPerformed(e);
    }
  }

  static class AtLastMenuListener implements ActionListener {
    private final InfObjGrid owner;

    AtLastMenuListener(InfObjGrid owner) {
      this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
      owner.menuAtLast_actionPerformed(e);
    }
  }

  /**
   * The mouse-based listeners act on mousePressed, so the handler runs as soon as the button is
   * pressed rather than on release.
   */
  static class SqlButtonListener extends MouseAdapter {
    private final InfObjGrid owner;

    SqlButtonListener(InfObjGrid owner) {
      this.owner = owner;
    }

    public void mousePressed(MouseEvent e) {
      owner.jButtonSql_mousePressed(e);
    }
  }

  static class CloseButtonListener extends MouseAdapter {
    private final InfObjGrid owner;

    CloseButtonListener(InfObjGrid owner) {
      this.owner = owner;
    }

    public void mousePressed(MouseEvent e) {
      owner.jButtonClose_mousePressed(e);
    }
  }

  static class AddPickButtonListener extends MouseAdapter {
    private final InfObjGrid owner;

    AddPickButtonListener(InfObjGrid owner) {
      this.owner = owner;
    }

    public void mousePressed(MouseEvent e) {
      owner.jButtonAddPick_mousePressed(e);
    }
  }

  static class AddColorButtonListener extends MouseAdapter {
    private final InfObjGrid owner;

    AddColorButtonListener(InfObjGrid owner) {
      this.owner = owner;
    }

    public void mousePressed(MouseEvent e) {
      owner.jButtonAddColor_mousePressed(e);
    }
  }

  static class AddFontButtonListener extends MouseAdapter {
    private final InfObjGrid owner;

    AddFontButtonListener(InfObjGrid owner) {
      this.owner = owner;
    }

    public void mousePressed(MouseEvent e) {
      owner.jButtonAddFont_mousePressed(e);
    }
  }

}
