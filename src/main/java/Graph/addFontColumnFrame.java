/*
 * Lets the user give one column of a JdbTable a font and an alignment, stored in node.colFont as
 * String arrays of {column, font name, style, size, alignment}. Picking a column in the combo
 * searches that list, loads any matching entry into the fields and remembers its index in
 * vfontNode. OK replaces that entry with one built from the fields, then has the InfObjGrid
 * reapply its colour and font columns and widths before the frame closes. "Set font.." opens a
 * FontChooser seeded from the fields and copies the chosen font back into them.
 */
package Graph;

import com.borland.dbswing.FontChooser;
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

public class addFontColumnFrame  extends JFrame 
{
  Graph_2 graph;
  InfObjGrid iObj;
  JPanel contentPane;
  XYLayout xYLayout = new XYLayout();
  JLabel jLabel = new JLabel();
  JComboBox jComboBox = new JComboBox();
  JLabel jLabel_font = new JLabel();
  JTextField jText_font = new JTextField();
  JLabel jLabel_type = new JLabel();
  JTextField jText_type = new JTextField();
  JLabel jLabel_size = new JLabel();
  JTextField jText_size = new JTextField();
  JLabel jLabel_align = new JLabel();
  JComboBox jComboBox_align = new JComboBox(new String[]{"LEFT","RIGHT","CENTER"});
  JButton jButtonFont = new JButton();
  JButton jButton = new JButton();
  FontChooser fontChooser = new FontChooser();
  JdbTable jdbTable;
  Node node;
  
  /**
   * Index in node.colFont of the entry for the column selected in jComboBox, or -1 when that
   * column has none; jComboBox_getInd sets it and saveFontColNode uses it to remove the old entry.
   */
  int vfontNode = -1;
  //Construct the frame
  public addFontColumnFrame(Graph_2 graph0,JdbTable jdbTable0,Node node0,InfObjGrid iObj0) 
  {
    // Without window events enabled, processWindowEvent would not see WINDOW_CLOSING and the frame
    // would not be disposed on close.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    node = node0;
    iObj = iObj0;
    graph = graph0;
    jdbTable = jdbTable0;
    try 
     {
      jbInit();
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
    contentPane.setLayout(xYLayout);
    contentPane.setFont(new Font("Courier", Font.PLAIN, 10));
    contentPane.setPreferredSize(new Dimension(373, 206));
    setFont(new Font("Courier", Font.PLAIN, 10));
    setTitle("Add/Edit font column..");
    setResizable(false);
    xYLayout.setWidth(373);
    xYLayout.setHeight(206);
    fontChooser.setFrame(this);
    fontChooser.setTitle("Set font..");
    jButtonFont.setToolTipText("Select and set font ");
    jButtonFont.setText("Set font..");
    jButtonFont.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        jButtonFont_mousePressed(e);
      }
    });
    jButtonFont.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        jButtonFont_keyReleased(e);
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
    // The list is filled before the action listener is added, so adding items triggers no
    // jComboBox_getInd; jComboBox_addList calls it once at its end for the first column.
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
    jLabel.setToolTipText("Target name font column");
    jLabel.setText("Target name font column :");
    contentPane.add(jLabel, new XYConstraints(15, 14, 143, 22));
    contentPane.add(jComboBox, new XYConstraints(167, 13, 206, 22));
    jLabel_font.setToolTipText("Font name");
    jLabel_font.setText("Font name :");
    contentPane.add(jLabel_font, new XYConstraints(15, 46, 143, 22));
    contentPane.add(jText_font, new XYConstraints(167, 44, 157, 22));
    jLabel_type.setToolTipText("Font style (0 plain, 1 bold, 2 italic, 3 bold italic)");
    jLabel_type.setText("Font style :");
    contentPane.add(jLabel_type, new XYConstraints(15, 75, 143, 22));
    contentPane.add(jText_type, new XYConstraints(167, 73, 157, 22));
    jLabel_size.setToolTipText("Font size");
    jLabel_size.setText("Font size :");
    contentPane.add(jLabel_size, new XYConstraints(15, 104, 143, 22));
    contentPane.add(jText_size, new XYConstraints(167, 102, 157, 22));
    jLabel_align.setToolTipText("Alignment");
    jLabel_align.setText("Alignment :");
    contentPane.add(jLabel_align, new XYConstraints(15, 133, 143, 22));
    contentPane.add(jComboBox_align, new XYConstraints(167, 131, 157, 22));
    contentPane.add(jButtonFont, new XYConstraints(169, 174, 110, 28));
    contentPane.add(jButton, new XYConstraints(291, 174, 80, 28));
  }
  
  void jButtonFont_keyReleased(KeyEvent e) 
   {
    // Any key released on the focused button opens the chooser, not only Enter or Space.
    setFontCol();
   }
  void jButtonFont_mousePressed(MouseEvent e) 
   {
    setFontCol();
   }
  
  void setFontCol()
  {
   try{
       // If the style or size field is empty or not a number, the NumberFormatException is
       // swallowed and the chooser opens with whatever font it held before.
       fontChooser.setSelectedFont(new Font(jText_font.getText().trim(),new Integer(jText_type.getText().trim()).intValue(),new Integer(jText_size.getText().trim()).intValue()));
      } catch (Exception err1){}
   // Fields change only when the dialog is confirmed; the alignment is carried over from the
   // combo, since the chooser has no alignment.
   if (fontChooser.showDialog())
    {
     Font ft = fontChooser.getSelectedFont();
     setFieldFont(ft.getName(),""+ft.getStyle(),""+ft.getSize(),(String)jComboBox_align.getSelectedItem());
    }
  }
  
  void setFieldFont(String name,String type,String size,String align)
  {
   jText_font.setText(name);	 
   jText_type.setText(type);	 
   jText_size.setText(size);	 
   // A null alignment, as from a cleared form, falls back to "LEFT".
   jComboBox_align.setSelectedItem(align == null ? "LEFT" : align);
   repaint();
  }
  
  void jButton_keyReleased(KeyEvent e) 
   {
    setFontColumnTable(); 
   }


  void jButton_mousePressed(MouseEvent e)  
   {
    setFontColumnTable();
   }
  
  void setFontColumnTable()
  {
   // On success the grid reapplies colour and font columns, is revalidated and has its widths set
   // again, then this frame closes; on failure it stays open with a message.
   if(saveFontColNode())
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
  
  boolean saveFontColNode()
  {
	   try{
	   String font_name = jText_font.getText().trim();  	 
       // An empty font name fails without a message here; setFontColumnTable then shows its own.
       if(font_name.equals("")) return false;
	   // Both numbers are parsed before the old entry is removed, so bad input leaves the list
	   // untouched; parsing also normalises the text, e.g. " 012" is stored as "12".
	   String font_type = ""+new Integer(jText_type.getText().trim()).intValue(); 
	   String font_size = ""+new Integer(jText_size.getText().trim()).intValue(); 
	   // Removing the column's old entry keeps a re-saved column from getting a second entry; the
	   // new entry is appended, so it moves to the end of the list.
	   if(vfontNode != -1)
	    {
	     node.colFont.remove(vfontNode);
	     vfontNode = -1;
	    }  
       
	   String col_name_string = (String)jComboBox.getSelectedItem();
	   
	   // Index order must match what jComboBox_getInd reads back, e.g.
	   // {"NAME","Courier","1","12","LEFT"}.
	   String[] colNode_string = {col_name_string,font_name,font_type,font_size,(String)jComboBox_align.getSelectedItem()};  
       node.colFont.addElement(colNode_string);
	   return true;

	   } catch (Exception err1){graph.mm.mess("Exception saveFontColNode(): "+err1.toString());
       return false;
	  }	    
  }
  
  void jComboBox_addList()
  {
   // Names come from the data set's columns, taken by the same index as the table's column count.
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
   * Clears the form and vfontNode first, so a column without an entry shows empty fields; then
   * loads the first entry whose name matches. An entry that is not a String[] or has fewer than
   * five elements is reported, and the form may stay partly filled.
   */
  void jComboBox_getInd()
  {
    String element_colNode = (String)jComboBox.getSelectedItem();
    vfontNode = -1;
    setFieldFont(null,null,null,null);
    try{ 
        int size_node_colFont = node.colFont.size();
        for(int j = 0; j<size_node_colFont;j++)
          {                 
           String cName[] = (String[])node.colFont.get(j);
           if(cName[0].equals(element_colNode)) 
            {
              vfontNode=j;
              setFieldFont(cName[1],cName[2],cName[3],cName[4]);
            return;	
            }
          } 
        } catch (Exception err1){graph.mm.mess("Exception jComboBox_getInd(): "+err1.toString()); }   
  }

  //Overridden so the frame is hidden and disposed when the window is closed
  protected void processWindowEvent(WindowEvent e) 
   {
    // super runs first so any registered window listeners still get the event.
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING) 
     {
      setVisible(false);
      dispose();
     }
   }
}
