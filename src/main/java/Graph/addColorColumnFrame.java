/*
 * A small frame that adds or edits the colour entry for one column of a table node. The combo box
 * lists the column names of jdbTable. Choosing one searches node.colColor, whose elements are
 * String arrays of column name, background and foreground. A match fills the two colour fields and
 * records its index. The Set color button opens setColor and passes it this frame. OK saves the
 * entry into node.colColor and then refreshes the grid iObj.
 */
package Graph;

import com.borland.dbswing.JdbTable;
import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class addColorColumnFrame  extends JFrame 
{
  int isExit = 0;
  Graph_2 graph;
  InfObjGrid iObj;
  JPanel contentPane;
  XYLayout xYLayout = new XYLayout();
  JLabel jLabel = new JLabel();
  JComboBox jComboBox = new JComboBox();
  JLabel jLabel_back_col = new JLabel();
  JTextField jText_back_col = new JTextField();
  JLabel jLabel_fore_col = new JLabel();
  JTextField jText_fore_col = new JTextField();
  JButton jButtonColor = new JButton();
  JButton jButton = new JButton();
  JdbTable jdbTable;
  Node node;
  
  /**
   * Index in node.colColor of the entry for the selected column, or -1 when that column has none.
   */
  int vcolorNode = -1;
  //Construct the frame
  public addColorColumnFrame(Graph_2 graph0,JdbTable jdbTable0,Node node0,InfObjGrid iObj0) 
  {
    // Enabling window events lets processWindowEvent receive the closing event without a
    // registered listener.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    node = node0;
    iObj = iObj0;
    graph = graph0;
    jdbTable = jdbTable0;
    try 
     {
      jbInit();
      // pack sizes the frame to the content pane's preferred 373x146.
      pack();
      setVisible(true);
     }
    catch(Exception e) 
     {
      e.printStackTrace();
     }
  }
  //Component initialization
  private void jbInit() throws Exception  
  {
    contentPane = (JPanel) this.getContentPane();
    contentPane.setBounds(1, 1, 373, 146);
    contentPane.setLayout(xYLayout);
    contentPane.setFont(new Font("Courier", Font.PLAIN, 10));
    contentPane.setPreferredSize(new Dimension(373, 146));
    contentPane.setToolTipText("");
    setFont(new Font("Courier", Font.PLAIN, 10));
    setTitle("Add/Edit color column..");
    setResizable(false);
    xYLayout.setWidth(373);
    xYLayout.setHeight(146);
    jButtonColor.setToolTipText("Select and set color ");
    jButtonColor.setText("Set color..");
    jButtonColor.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        jButtonColor_mousePressed(e);
      }
    });
    jButtonColor.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        jButtonColor_keyReleased(e);
      }
    });
    jButton.setToolTipText("");
    jButton.setText("OK");
    jButton.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        jButton_mousePressed(e);
      }
    });
    jButton.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        jButton_keyReleased(e);
      }
    });
    // The list is filled before the action listener is attached, so adding items does not call
    // jComboBox_actionPerformed. jComboBox_addList runs the lookup for the first item itself.
    jComboBox.removeAllItems();
    jComboBox_addList();
    jComboBox.addActionListener(new ActionListener() 
      {
       public void actionPerformed(ActionEvent e) 
         {
          jComboBox_actionPerformed(e);
         }
      }
    );
    jLabel.setToolTipText("Target name color column");
    jLabel.setText("Target name color column :");
    contentPane.add(jLabel, new XYConstraints(15, 14, 143, 22));
    contentPane.add(jComboBox, new XYConstraints(167, 13, 206, 22));
    jLabel_back_col.setToolTipText("BackGround color");
    jLabel_back_col.setText("BackGround color :");
    contentPane.add(jLabel_back_col, new XYConstraints(15, 46, 143, 22));
    contentPane.add(jText_back_col, new XYConstraints(167, 44, 157, 22));
    jLabel_fore_col.setToolTipText("ForeGround color");
    jLabel_fore_col.setText("ForeGround color :");
    contentPane.add(jLabel_fore_col, new XYConstraints(15, 75, 143, 22));
    contentPane.add(jText_fore_col, new XYConstraints(167, 73, 157, 22));
    contentPane.add(jButtonColor, new XYConstraints(169, 114, 110, 28));
    contentPane.add(jButton, new XYConstraints(291, 114, 80, 28));
  }
  
  void jButtonColor_keyReleased(KeyEvent e) 
   {
    setColorCol();
   }
  void jButtonColor_mousePressed(MouseEvent e) 
   {
    setColorCol();
   }
  
  void setColorCol()
  {
	// Opens setColor at 100,100 with a null argument, the mode string SETCOLOR and this frame.
	new setColor(100,100,null,graph,"SETCOLOR",this);
  }
  
  /**
   * Shows the given colour strings in the two text fields. Passing null clears both fields.
   */
  void setFieldColor(String back,String fore)
  {
   jText_back_col.setText(back);	 
   jText_back_col.repaint();
   jText_fore_col.setText(fore);	 
   jText_fore_col.repaint();
   repaint();
  }
  
  void jButton_keyReleased(KeyEvent e) 
   {
    setColorColumnTable(); 
   }


  void jButton_mousePressed(MouseEvent e)  
   {
    setColorColumnTable();
   }
  
  /**
   * Only after a successful save are the grid's column colours, fonts, layout and widths
   * refreshed, in that order, before the frame closes. Otherwise a message is shown and the frame
   * stays open.
   */
  void setColorColumnTable()
  {
   if(saveColorColNode())
    {	  
    iObj.setColorColumns();
    iObj.setFontColumns();
    iObj.validate();
    iObj.setColumnWidth();
    setVisible(false); 
    dispose();	
    }
   else 
   {
	graph.mm.mess("Not correct define fields.. ?");   
   }
  }
  
  /**
   * Both colour fields must be non-empty after trimming. Any entry found earlier for the column is
   * then removed and the new one is appended at the end. For example, with [A, B] and A selected,
   * vcolorNode is 0, and saving gives [B, A-new]. Any exception is reported and counts as a failed
   * save.
   */
  boolean saveColorColNode()
  {
	   try{
	   String back_col = jText_back_col.getText().trim();  	 
       if( (back_col != null)&&(!back_col.equals("")) )
       {
	   String fore_col = jText_fore_col.getText().trim(); 
	   if( (fore_col != null)&&(!fore_col.equals("")))
       {  
	   if(vcolorNode != -1)
	    {
	     // Removal happens only after both fields pass the checks, so a rejected save leaves the
	     // vector unchanged.
	     node.colColor.remove(vcolorNode);
	     // The index is reset because removal shifts later elements, and a second save must not
	     // remove a different entry.
	     vcolorNode = -1;
	    }  
       
	   String col_name_string = (String)jComboBox.getSelectedItem();
	   
	   String[] colNode_string = {col_name_string,back_col,fore_col};  
       node.colColor.addElement(colNode_string);
	   return true;
	   }
	   return false;
	   }
	   return false;

	   } catch (Exception err1){graph.mm.mess("Exception saveColorColNode(): "+err1.toString());
       return false;
	  }	    
  }
  
  void jComboBox_addList()
  {
   // One combo item is added for each table column, using the name of the dataset column at the
   // same index.
   int size_index_column = jdbTable.getColumnCount(); 
    for(int i=0;i<size_index_column;i++)
     {
      String name_index_column = jdbTable.getDataSet().getColumn(i).getColumnName();
      jComboBox.addItem(name_index_column);
     }
   jComboBox_getInd();
  }
  
  void jComboBox_actionPerformed(ActionEvent e) 
   {
	 jComboBox_getInd();  
   }
  
  /**
   * Clears the stored index and both fields, then scans node.colColor for the first entry whose
   * name equals the selected column. A match fills the fields and records its index. With no match
   * the fields stay empty and the index stays -1.
   */
  void jComboBox_getInd()
  {
    String element_colNode = (String)jComboBox.getSelectedItem();
    vcolorNode = -1;
    setFieldColor(null,null);
    try{ 
        int size_node_colColor = node.colColor.size();
        if(size_node_colColor > 0) 
          {
          for(int j = 0; j<size_node_colColor;j++)
          {                 
           String cName[] = (String[])node.colColor.get(j);
           String cName_string = cName[0];
           if(element_colNode.equals(cName_string)) 
            {
              vcolorNode=j;
              setFieldColor(cName[1],cName[2]);
            return;	
            }
          } 
        }
        } catch (Exception err1){graph.mm.mess("Exception jComboBox_getInd(): "+err1.toString()); }   
  }

  //Overridden so the frame is hidden and disposed when the window is closed
  protected void processWindowEvent(WindowEvent e) 
   {
    super.processWindowEvent(e);
    // Closing the window hides and disposes the frame without saving anything.
    if (e.getID() == WindowEvent.WINDOW_CLOSING) 
     {
      setVisible(false);
      dispose();
     }
   }
}
