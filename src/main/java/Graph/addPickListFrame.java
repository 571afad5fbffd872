/*
 * Shows a modal dialog for adding or editing one pick-list entry of a Node. Each entry ties a
 * target column of the JdbTable to a source pick column, a list of show columns and an SQL text.
 * Picking a target column in the combo box loads any existing entry for it into the fields. OK
 * validates the fields and replaces or appends the entry in node.vpicklist. It then asks the
 * InfObjGrid to rebuild its pick lists, colours, fonts and widths, and closes the dialog.
 */
package Graph;

import com.borland.dbswing.JdbTable;
import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class addPickListFrame extends JDialog {
    int isExit=0;
    Graph_2 graph;
    InfObjGrid iObj;
    JPanel contentPane;
    XYLayout xYLayout = new XYLayout();
    JLabel jLabel = new JLabel();
    JComboBox jComboBox = new JComboBox();
    JLabel jLabel_pick_col = new JLabel();
    JTextField jText_pick_col = new JTextField();
    JLabel jLabel_show_cols = new JLabel();
    JTextField jText_show_cols = new JTextField();
    JLabel jLabel_show_sql = new JLabel();
    JTextArea jTextArea_show_sql = new JTextArea();
    JScrollPane jScrollPane = new JScrollPane();
    JButton jButton = new JButton();
    JButton jButtonSample = new JButton();
    JdbTable jdbTable;
    Node node;
    Vector vNode=new Vector();
    int vNodeCount=0;
    Node nodeCurr;
    int x,y;
    /**
     * Index in node.vpicklist of the entry shown for the selected target column, or -1 when that
     * column has none yet; savePickColNode uses it to replace rather than duplicate.
     */
    int vpicklistNode=-1;

  public addPickListFrame(Graph_2 graph, JdbTable jdbTable, Node node, InfObjGrid iObj) {
    // Window events must be enabled so that processWindowEvent sees WINDOW_CLOSING.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    setModal(true);
    // The fields are assigned before jbInit because jComboBox_addList reads jdbTable and node
    // while the form is built.
    this.node=node;
    this.iObj=iObj;
    this.graph=graph;
    this.jdbTable=jdbTable;
    try {
      jbInit();
      pack();
      // The dialog is modal, so this call blocks the constructor until the dialog is hidden by OK
      // or by closing the window.
      setVisible(true);
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  private void jbInit() throws Exception  {
      int dx=520;
      int dy=280;
      Dimension d=Toolkit.getDefaultToolkit().getScreenSize();
      // Offsets that centre a 520x280 area on the screen; for a 1920x1080 screen they give x=700,
      // y=400.
      x=(d.width-dx)/2;
      y=(d.height-dy)/2;
    contentPane = (JPanel) this.getContentPane();
    contentPane.setLocation(x,y);
        contentPane.setLayout(xYLayout);
        contentPane.setFont(new java.awt.Font("Courier", java.awt.Font.PLAIN, 10));
        this.setFont(new java.awt.Font("Courier", java.awt.Font.PLAIN, 10));
        this.setTitle("Add/Edit pick list column..");
        this.setResizable(false);
        xYLayout.setWidth(dx);
        xYLayout.setHeight(dy);
        jButton.setToolTipText("");
        jButton.setText("OK");
        jButton.addMouseListener(new addPickListFrame_jButton_mouseAdapter(this));
        jButton.addKeyListener(new addPickListFrame_jButton_keyAdapter(this));
        jButtonSample.setToolTipText("Sample sql for pick list ");
        jButtonSample.setText("Sample..");
        jButtonSample.addMouseListener(new addPickListFrame_jButtonSample_mouseAdapter(this));
        jButtonSample.addKeyListener(new addPickListFrame_jButtonSample_keyAdapter(this));
        jComboBox.removeAllItems();
        // Items are added before the action listener is registered, so filling the list fires no
        // handler; the entry for the initial selection is loaded by the direct jComboBox_getInd
        // call inside.
        jComboBox_addList();
        jComboBox.addActionListener(new addPickListFrame_jComboBox_actionAdapter(this));
        jLabel.setToolTipText("Target name pick list column");
        jLabel.setText("Target name pick list column :");
        jLabel_pick_col.setToolTipText("Source name pick column");
        jLabel_pick_col.setText("Source name pick column :");
        jLabel_show_cols.setText("Source name show list columns :");
        jLabel_show_sql.setToolTipText("Source pick sql");
        jLabel_show_sql.setText("Source pick sql :");
        contentPane.add(jLabel, new XYConstraints(15, 14, 143, 22));
        contentPane.add(jComboBox, new XYConstraints(185, 15, 206, 22));
        contentPane.add(jLabel_pick_col, new XYConstraints(15, 46, 143, 22));
        contentPane.add(jText_pick_col, new XYConstraints(185, 46, 206, 22));
        contentPane.add(jLabel_show_cols, new XYConstraints(13, 90, 162, 22));
        contentPane.add(jText_show_cols, new XYConstraints(183, 90, 318, 22));
        contentPane.add(jLabel_show_sql, new XYConstraints(14, 112, 143, 22));
        contentPane.add(jScrollPane, new XYConstraints(14, 137, 490, 93));
        jScrollPane.getViewport().add(jTextArea_show_sql, null);
        contentPane.add(jButtonSample, new XYConstraints(15, 243, 85, 28));
        contentPane.add(jButton, new XYConstraints(215, 243, 80, 28));
  }

  void jButtonSample_keyReleased(KeyEvent e) {
    setSample();
  }

  void jButtonSample_mousePressed(MouseEvent e) {
    setSample();
  }

  /**
   * Fills the fields with an example entry whose show columns match the column aliases in the SQL,
   * so the user can see the expected shape.
   */
  void setSample(){
     jText_pick_col.setText("Column_A");
     jText_pick_col.repaint();
     jText_show_cols.setText("Column_A,Column_B,Column_C");
     jText_show_cols.repaint();
     jTextArea_show_sql.setText("select 'Aa..' Column_A, 'Bb..' Column_B, 'Cc..' Column_C \n from DUAL where 1=1");
     jTextArea_show_sql.repaint();
     repaint();
  }

  void setPick(String s1, String s2, String s3){
     jText_pick_col.setText(s1);
     jText_pick_col.repaint();
     jText_show_cols.setText(s2);
     jText_show_cols.repaint();
     jTextArea_show_sql.setText(s3);
     jTextArea_show_sql.repaint();
     repaint();
  }

  void jButton_keyReleased(KeyEvent e) {
    setPickTable();
  }

  void jButton_mousePressed(MouseEvent e) {
    setPickTable();
  }

  /**
   * On failed validation the dialog stays open and only a message is shown; on success the grid is
   * refreshed in this order before the dialog is disposed.
   */
  void setPickTable(){
   if (savePickColNode()) {
      iObj.setPickListCol();
      iObj.setColorColumns();
      iObj.setFontColumns();
      iObj.validate();
      iObj.setColumnWidth();
      this.setVisible(false);
      this.dispose();
   }
   else graph.mm.mess("Not correct define fields..");
  }

  /**
   * All checks run before anything is removed, so a rejected entry leaves node.vpicklist
   * unchanged. An edited entry is removed and the new one appended, so it moves to the end of the
   * list. Any exception is reported and counts as failure.
   */
  boolean savePickColNode(){
     try{
      String[] sPickCols=getSPickCols();
      if (sPickCols==null) return false;
      String tPickCol=jText_pick_col.getText().trim();
      if (tPickCol==null || tPickCol.equals("")) return false;
      String pickColSql=jTextArea_show_sql.getText().trim();
      if (pickColSql==null || pickColSql.equals("")) return false;
      if (vpicklistNode!=-1) {
         node.vpicklist.remove(vpicklistNode);
         vpicklistNode=-1;
      }
      // Entry layout read back by the Node getters: 0 target column, 1 source pick column, 2
      // String[] of show columns, 3 SQL text.
      Vector vpicklist1=new Vector(4);
      vpicklist1.addElement((String)jComboBox.getSelectedItem());   //tPickCol1    0
      vpicklist1.addElement(tPickCol);     //sPickCol      1
      vpicklist1.addElement(sPickCols);    //sPickCol1     2
      vpicklist1.addElement(pickColSql);   //pickColSql    3
      node.vpicklist.addElement(vpicklist1);
      return true;
     }
     catch(Exception e){
      graph.mm.mess("Exception savePickColNode(): "+e.toString());
      return false;
     }
  }

  /**
   * Splits the show-columns text on commas and trims each part. For example, "A, B,,C" gives
   * {"A","B","C"}, because StringTokenizer skips empty tokens between commas. Text with no tokens
   * returns null, which savePickColNode treats as invalid.
   */
  String[] getSPickCols(){         //show columns string Jtext check, returns array of columns or null
    String[] sPickCols=null;
    try{
       String sCol=jText_show_cols.getText();
       Vector vSCol=new Vector();
        StringTokenizer st=new StringTokenizer(sCol,",");
        int count=0;
        while (st.hasMoreTokens()){
          vSCol.addElement(st.nextToken());
          count++;
        }
        if (count>0) {
          sPickCols=new String[count];
          for (int i=0;i<count;i++) {
             String sPickCol1=((String)vSCol.get(i)).trim();
             // A part made only of spaces trims to empty and its slot stays null.
             if (sPickCol1==null || sPickCol1.equals("")) continue;
             sPickCols[i]=sPickCol1;
          }
       }
      return sPickCols;
    }
    catch (Exception e){
      graph.mm.mess("Exception getSPickCols(): "+e.toString());
      return sPickCols;
    }

  }

  /**
   * Lists every column name of the table's data set in column order, then loads the entry for the
   * first selected one.
   */
  void jComboBox_addList(){
    int count=jdbTable.getColumnCount();
    for (int i=0;i<count;i++){
     String sColunName=jdbTable.getDataSet().getColumn(i).getColumnName();
     jComboBox.addItem(sColunName);
    }
    jComboBox_getInd();

  }

  void jComboBox_actionPerformed(ActionEvent e) {
    jComboBox_getInd();
  }

  /**
   * Clears the fields first, so a column with no entry shows an empty form. It then takes the
   * first entry whose target column equals the selection and records its index. The show columns
   * are joined back with commas, so {"A","B","C"} becomes "A,B,C". Exceptions are ignored and
   * leave the form cleared.
   */
  void jComboBox_getInd(){
    String tPickCol=(String)jComboBox.getSelectedItem();
    vpicklistNode=-1;
    setPick(null,null,null);    // clear only , initial
    try{
      int count=node.vpicklist.size();
      if (count>0) {
         for (int i=0;i<count;i++){
            if (tPickCol.equals(node.getTPickCol(i))) {
               vpicklistNode=i;
               String sPickCol=node.getSPickCol(i);
               String pickColSql=node.getPickColSql(i);
               String[] sPickCols=node.getSPickCols(i);
               int count1=sPickCols.length;
               String sPickCols1="";
               for (int ii=0;ii<count1;ii++) {
                 if (ii<(count1-1)) sPickCols1=sPickCols1+sPickCols[ii]+",";
                 else if (ii==(count1-1)) sPickCols1=sPickCols1+sPickCols[ii];
               }
              setPick(sPickCol,sPickCols1,pickColSql);
              return;
            }
         }
      }
    }catch (Exception e) {}
  }


     protected void processWindowEvent(WindowEvent e) {
      super.processWindowEvent(e);
      // Closing the window discards the form without saving anything to the node.
      if (e.getID() == WindowEvent.WINDOW_CLOSING) {
          this.setVisible(false);
          this.dispose();
        }
      }


}


/**
 * Each adapter class below only forwards one event of one control to the matching handler in
 * addPickListFrame.
 */
class addPickListFrame_jButton_mouseAdapter extends java.awt.event.MouseAdapter {
  addPickListFrame adaptee;

  addPickListFrame_jButton_mouseAdapter(addPickListFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void mousePressed(MouseEvent e) {
    adaptee.jButton_mousePressed(e);
  }
}

class addPickListFrame_jButton_keyAdapter extends java.awt.event.KeyAdapter {
  addPickListFrame adaptee;

  addPickListFrame_jButton_keyAdapter(addPickListFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void keyReleased(KeyEvent e) {
    adaptee.jButton_keyReleased(e);
  }
}

class addPickListFrame_jComboBox_actionAdapter implements java.awt.event.ActionListener {
  addPickListFrame adaptee;

  addPickListFrame_jComboBox_actionAdapter(addPickListFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jComboBox_actionPerformed(e);
  }
}

class addPickListFrame_jButtonSample_keyAdapter extends java.awt.event.KeyAdapter {
  addPickListFrame adaptee;

  addPickListFrame_jButtonSample_keyAdapter(addPickListFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void keyReleased(KeyEvent e) {
    adaptee.jButtonSample_keyReleased(e);
  }
}

class addPickListFrame_jButtonSample_mouseAdapter extends java.awt.event.MouseAdapter {
  addPickListFrame adaptee;

  addPickListFrame_jButtonSample_mouseAdapter(addPickListFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void mousePressed(MouseEvent e) {
    adaptee.jButtonSample_mousePressed(e);
  }
}
