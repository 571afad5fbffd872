/*
 * Shows a tree of nodes as the first column of a JTable. One JTree subclass acts as both the
 * renderer and the editor for that column, and table row n shows the tree's visible row n.
 * Painting shifts the whole tree so the requested row lands in the cell. Mouse clicks that reach
 * the editor are moved into tree coordinates and sent to the tree, which handles expansion itself,
 * so no edit ever starts. A mouse listener on the table evaluates a configurable reference against
 * each node's map: a rejected row gets the earlier selection back, and an accepted one is recorded
 * and reported to the tree model. An optional lock vetoes every collapse and expands all rows, and
 * the table's tree-style methods forward to the shared tree.
 */
package redtop.ui.widget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Map;

import javax.infobus.ImmediateAccess;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.plaf.TreeUI;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import redtop.ui.ImprovedMouseListener;
import redtop.ui.ReferenceListener;
import redtop.ui.ReferenceSupport;
import redtop.ui.Wrapper;

public class BoundTreeTable extends JTable implements ReferenceListener {
    /**
     * The column that shows the tree, added in the constructor with model index 0.
     */
    private TableColumn treeColumn;
    /**
     * Built in the constructor only when the data is a ReferenceSupport; otherwise it stays null
     * and getValueAt returns null for every cell.
     */
    private DataTreeTableModel dttm;
    
    /**
     * One instance, held in the tcr field, serves every row. Each render or edit call stores the
     * row index, and paint uses it to pick which slice of the tree is drawn. The editor methods
     * exist so the table routes clicks through isCellEditable.
     */
    public class LocalTreeCellRenderer extends JTree
           implements TableCellRenderer, TableCellEditor {
           
           JTable table;
           /**
            * Last path accepted by updateValue; revokeValue and the toggle handling move the table
            * selection back to this path's row.
            */
           TreePath currentSelectedPath;
           /**
            * Set by an expansion listener in the table's constructor to the path last expanded or
            * collapsed. The mouse handlers compare it with the clicked row's path to tell a toggle
            * click from a selection click.
            */
           TreePath expandedOrCollapsedPath;
           /**
            * Row of the latest press, revoke or accepted selection; mouseReleased and
            * mouseSingleClick read it later.
            */
           int tempRow;
           boolean dragging;
           public Object choiceIcon;
           TCR myTCR;
           public Integer indent;
           Object selectable;
           Object selectableValue;
           
           /**
            * Row currently being rendered or edited; paint translates by it.
            */
           private int row;
           
    LocalTreeCellRenderer(JTable table) {
        this.table = null;
        dragging = false;
        choiceIcon = null;
        myTCR = null;
        indent = null;
        selectable = null;
        selectableValue = null;
        this.table = table;
        this.setOpaque(false);
        myTCR = new TCR(table);
        this.setCellRenderer(myTCR);
        // The tree row height is copied from the table's row height plus margin as they are when
        // this renderer is created. This gives tree rows and table rows the same pixel pitch,
        // which paint and isCellEditable rely on.
        setRowHeight(BoundTreeTable.this.getRowHeight() + BoundTreeTable.this.getRowMargin());
        // With the root hidden, tree row 0 is the first child of the root, matching table row 0.
        super.setRootVisible(false);
     }
    public Insets getInsets() { return new Insets(0,0,10, 10); }
    public void setMyModel() {
        // Must run after the tree's model is set, because it passes the current model to TCR,
        // which casts it to DefaultTreeModel when depth-based fonts are on.
        myTCR.setMyModel(this.getModel());   
    }
    public void setStrength(String strength) {
        // Only the exact value LEVEL_BASED turns on depth-based fonts; any other string leaves
        // them off, and a null strength throws NullPointerException.
        if (strength.equals("LEVEL_BASED"))
            myTCR.setStrong(true);           
    }
    

    public void setSelectable(Object selectable, Object selectableValue) {
        this.selectable = selectable; myTCR.setSelectable(selectable, selectableValue); 
    }
    public void setIndent(Object o) {
        // Anything that is not an Integer, null included, falls back to 17.
        if (o instanceof Integer)
            indent = (Integer) o;
        else indent = new Integer(17);
    }
    public void setIcon(Object o) { choiceIcon = o; myTCR.setIcon(o); }
    
    void mySingleClick(int row, TreePath path) { TreePath p = path; }
    void myDoubleClick(int row, TreePath path) {  }
    /**
     * Uses the strict getPathForLocation below, so a point outside every node's bounds gives no
     * row.
     */
    public int getRowForLocation(int x, int y) {
        return getRowForPath(getPathForLocation(x,y));
    }
    /**
     * Returns the closest path only when the point lies inside that path's bounds; a point to the
     * right of a short label's bounds yields null instead of the nearest node.
     */
    public TreePath getPathForLocation(int x, int y) {
            TreePath closestPath = getClosestPathForLocation(x, y);
            if(closestPath != null) {
                Rectangle r = getPathBounds(closestPath);
                if(x >= r.x && x < r.x + r.width &&
                   y >= r.y && y < r.y + r.height)
                    return closestPath;
            }
            return null;
        }
    public int getRowForPath(TreePath path) {
            // Returns -1 when no UI delegate is installed.
            TreeUI ui = getUI();
            if(ui != null)
                return ui.getRowForPath(this, path);
            return -1;
        }
    
    public void setBounds(int _x, int _y, int _w, int _h) {
        // Width and height are capped at the table's own size, and the vertical position is always
        // forced to 0; which row shows is decided by the translate in paint. With a 300 by 200
        // table, a request of (5, 40, 500, 18) becomes (5, 0, 300, 18).
        int table_w = BoundTreeTable.this.getWidth();
        int table_h = BoundTreeTable.this.getHeight();
        
        if( _w > table_w) 
            _w = table_w;
        if( _h > table_h) 
            _h = table_h;
        
        super.setBounds( _x, 0, _w, _h); 
    }
    
    public void paint(Graphics g) {
        // Fills one table row of background, because the tree itself was made non-opaque in the
        // constructor.
        g.setColor(this.getBackground());
        g.fillRect(0,0, this.getSize().width,BoundTreeTable.this.getRowHeight()+getRowMargin());
        // shift the whole tree so that only the requested row lands in the cell
        g.translate(0, -row*(BoundTreeTable.this.getRowHeight()+getRowMargin()));
        // With row 3, a row height of 16 and a margin of 1, the graphics move up 51 pixels, so
        // tree row 3 is drawn at the top of the cell.
        super.paint(g);
        
    }
    public Component getTableCellRendererComponent(JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, int column) {
                DataTreeTableModel.LocalTreeNode ltn;
                
                // While the lock is on, each row is expanded as it is rendered, so collapsed rows
                // revealed later still open.
                if(lockExpanded && !isExpanded(row))
                    expandRow(row);

		 // Stored for paint, which the table calls after this method returns.
		 this.row = row;
                
                // A selected row shows the selection background only if its node is selectable.
                // When selectable is a TreeRef evaluated over the node's map and it yields Boolean
                // false, the plain background is used. Any other result, or a selectable that is
                // not a TreeRef, keeps the selection colour. Nodes without a map keep the
                // background last set.
                if (isSelected) {
                    setForeground(table.getSelectionForeground());
                        TreePath tp = tcr.getPathForRow(row);
                        Object obj = tp.getLastPathComponent();
                        
                        if (obj instanceof DataTreeTableModel.LocalTreeNode) {
                            ltn = (DataTreeTableModel.LocalTreeNode) obj;
                            Map map = ltn.map;
                            Object b = null;
                            boolean selectableResult = false;
                            
                            if (map != null) {
                                if (selectable != null) {
                                    selectableResult = true;
                                
                                    if (selectable instanceof TreeNode.TreeRef) {
                                        ((TreeNode.TreeRef) selectable).setObject(map);
                                        b = ((TreeNode.TreeRef) selectable).traverseOffMapToColumn();
                                        if (b instanceof Boolean)
                                            selectableResult = ((Boolean) b).booleanValue();
                                    }
                                    
                                    if (selectableResult)
                                        setBackground(table.getSelectionBackground());
                                    else
                                        setBackground(table.getBackground());
                                }
                                else
                                    setBackground(table.getSelectionBackground());

                            }
                        }
                }
                else {
                    setBackground(table.getBackground());
                    setForeground(table.getForeground());
                }

                
		return this;
   }

     public void addCellEditorListener(CellEditorListener cel) {}
    
    public void cancelCellEditing() {}
    
    public Object getCellEditorValue() { return null; }
    
    /**
     * JTable asks this when a mouse press might start editing. The event is rebuilt in the tree's
     * coordinates and dispatched to the tree so its UI can toggle expansion. False is always
     * returned, so no editor is ever installed.
     */
    public boolean isCellEditable(EventObject eo) {
        if (eo instanceof MouseEvent) {
            MouseEvent e = (MouseEvent) eo;

            // forward the click to the tree, translated into its own coordinates
            int r = BoundTreeTable.this.rowAtPoint(e.getPoint());
            // treeY is the offset inside the clicked cell plus r times the tree's row height. With
            // 17-pixel rows, a click at table y 40 in row 2, whose cell starts at 34, gives 6 + 34
            // = 40.
            int treeY = e.getY() - BoundTreeTable.this.getCellRect(r, 0, true).y + r * getRowHeight();
            // x is made relative to the left edge of column 0.
            e = new MouseEvent(this,  e.getID(), e.getWhen(), e.getModifiers(),
                e.getX() - (BoundTreeTable.this.getCellRect(0,0,true)).x, treeY,
                e.getClickCount(), e.isPopupTrigger());

            dispatchEvent(e);
        }
        // Repaints the table so any expansion the tree just did shows in every row.
        BoundTreeTable.this.repaint();
        
        return false;
    }

    public void removeCellEditorListener(CellEditorListener cel) {}
    
    public boolean shouldSelectCell(EventObject eo) { return false; }
    
    public boolean stopCellEditing() { return true; }
    
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int r, int c) {
        // Records the row so painting during the edit shows that row; the same tree object is the
        // editor component.
        row = r;
        return this;
    }

    public void expandAllNodes() {
        // The row count is read again after each expansion, so rows revealed by expanding are
        // visited in the same pass. With 2 rows where row 0 has 3 children, expanding row 0 raises
        // the count to 5, so the loop also reaches those children.
        int j = getRowCount();
        for(int i = 0; i < j; i++) {
            if(isCollapsed(i)){
                expandRow(i);
                j = getRowCount();
            }
        }
    }
    }
    
    
    /**
     * Returns one shared JLabel for every node, so each call resets text, icon and colours. The
     * font is set only for DataTreeTableModel.LocalTreeNode values.
     */
    public class TCR implements TreeCellRenderer {
        JTable table = null;
        Object choiceIcon;
        Object selectable = null;
        Object selectableValue = null;
        boolean strong = false;
        TreeModel tm = null;

        public TCR(JTable table) {
            // Default icon mode until setIcon replaces it. The table's constructor always calls
            // setIcon, so a null icon there leaves nodes without icons.
            choiceIcon = "DEFAULT";
            // label is declared further down, but field initializers run before this constructor
            // body, so it already exists here.
            label.setHorizontalAlignment(JLabel.LEFT);
            label.setEnabled(true);
            label.setFont(UIManager.getDefaults().getFont("TextField.font"));
            label.setForeground(UIManager.getDefaults().getColor("TextField.foreground"));
            label.setOpaque(false);
            this.table = table;
        }
        

        
        /**
         * Needed only for depth-based fonts, which cast it to DefaultTreeModel.
         */
        public void setMyModel(TreeModel tm) {
            this.tm = tm;
        }
        
        public void setStrong(boolean b) { strong = b; }
        public void setSelectable(Object selectable, Object selectableValue) {
            this.selectable = selectable;
            this.selectableValue = selectableValue;
        }
        
        public void setIcon(Object icon) { 
            choiceIcon = icon;
        }
        JLabel label = new JLabel();
        /**
         * These icons come from the look and feel once, when this renderer is created.
         */
        final Icon leafIcon = UIManager.getIcon("Tree.leafIcon");
        final Icon closedIcon = UIManager.getIcon("Tree.closedIcon");
        final Icon openIcon = UIManager.getIcon("Tree.openIcon");
        
       public Component getTreeCellRendererComponent(JTree tree, Object value,
                                           boolean selected, boolean expanded,
                                           boolean leaf, int row,
                                           boolean hasFocus) {
                                               
            String nodeText = tree.convertValueToText(value, selected, expanded,
                                          leaf, row, hasFocus);
            label.setText(nodeText);
            
            DataTreeTableModel.LocalTreeNode ltn;
            // Stays true for values that are not LocalTreeNode, for nodes without a map, and when
            // selectable is not a TreeRef.
            boolean selectableResult = true;
            if(value instanceof DataTreeTableModel.LocalTreeNode) {
                    ltn = (DataTreeTableModel.LocalTreeNode) value;
                    Map map = ltn.map;
                    Object b = null;

                    if (map != null && selectable instanceof TreeNode.TreeRef) {

                        ((TreeNode.TreeRef) selectable).setObject(map);
                        b = ((TreeNode.TreeRef) selectable).traverseOffMapToColumn();

                        if (b instanceof Boolean)
                            selectableResult = ((Boolean) b).booleanValue();
                    }
                if (strong) {
                    if (leaf)
                        label.setFont(TreeNode.fontArray[TreeNode.fontArray.length - 1]);
                    else {
                            // font strength follows the node's depth
                            Object[] array = ((DefaultTreeModel) tm).getPathToRoot((DataTreeTableModel.LocalTreeNode) value);
                            TreePath tp = new TreePath(array);
                            // i is the depth, with the root at 0. With a font array of 3 entries,
                            // depth 1 uses entry 0 and depth 5 is capped to 3 and uses entry 2.
                            // The root keeps whatever font the shared label last had.
                            int i = tp.getPathCount() - 1;
                
                            if (i > 0) {
                                if (i > TreeNode.fontArray.length)
                                    i = TreeNode.fontArray.length;
                                label.setFont(TreeNode.fontArray[i - 1]);
                            }
                    }
                }
                else
                    label.setFont(new Font("Arial", Font.PLAIN, 13));
            }
            // Cleared first because the label is shared; the branches below set an icon only when
            // they find one.
            label.setIcon(null);
           
            // NO_ICON shows nothing and DEFAULT uses the look-and-feel icons. Any other value
            // selects a per-node icon through the node's map.
            if ((choiceIcon instanceof String) && (choiceIcon.equals("NO_ICON"))) 
                label.setIcon(null); 
            else if ((choiceIcon instanceof String) && (choiceIcon.equals("DEFAULT"))) 
            {
                if(leaf) {
                    label.setIcon(leafIcon);
                } else if(expanded) {
                    label.setIcon(openIcon);
                } else {
                    label.setIcon(closedIcon);
                }
            }
            else if (value instanceof DataTreeTableModel.LocalTreeNode) {
                ltn = (DataTreeTableModel.LocalTreeNode) value;
                Map map = ltn.map;
                // A node without a map, or a null icon setting, keeps no icon.
                if (map == null || choiceIcon == null) {
                }
                else {
                    String key = null;
                    if (choiceIcon instanceof TreeNode.TreeRef) {
                        ((TreeNode.TreeRef) choiceIcon).setObject(map);
                        // A TreeRef result is cast to String; otherwise the map entry under
                        // choiceIcon is read as an ImmediateAccess.
                        key = (String) ((TreeNode.TreeRef) choiceIcon).traverseOffMapToColumn();
                    }
                    else 
                        key = (((ImmediateAccess) map.get(choiceIcon))).getValueAsString();
                    if (key == null) {
                        label.setIcon(null);  
                    }
                    else {
                        ImageIcon icon = null;
                        // Icons load from the class path under redtop/media, so a key of folder
                        // looks for redtop/media/folder.gif; a missing resource leaves no icon.
                        java.net.URL s = BoundTreeTable.class.getClassLoader().getResource("redtop/media/" + key + ".gif");
                        
                        if (s != null) icon = new ImageIcon(s);
                        if (icon != null)
                            label.setIcon(icon);    
                        else label.setIcon(null);      
                    }
                }
            } 
            
                      
           if(selected) {
                label.setBackground(table.getSelectionBackground());
                label.setForeground(table.getSelectionForeground());
            } else {
                label.setBackground(table.getBackground());
                label.setForeground(table.getForeground());
            }
            
            
            // Selectability is applied last, so it overrides the colours above. An unselectable
            // node with no selectableValue is drawn grey on the plain background, even when
            // selected. A selectable node gets selectableValue as its icon when that value is an
            // ImageIcon, replacing any icon chosen above.
            if (!selectableResult) {
                if (selectableValue == null) {
                    label.setForeground(Color.gray);
                    label.setBackground(table.getBackground());
                }
            }
            else {
                if (selectableValue instanceof ImageIcon)
                    label.setIcon((ImageIcon) selectableValue);
            }
                        
            return label;
        }
    };
    

    /**
     * Created during field initialization, which runs after JTable's constructor; the tree's row
     * height is copied from the table's row height and margin at that moment.
     */
    final LocalTreeCellRenderer tcr = new LocalTreeCellRenderer(this);
    Object title = null;
    /* ----------- CONSTRUCTOR----------- */
    public BoundTreeTable(Object title, Object data, String dataName, ReferenceSupport refSupport,
        Wrapper dataList, Object order1, ReferenceSupport order1Object,
        Object order2, String order2Name,
        boolean strictSort, Object icon, Object selectable, Object selectableValue, Object indent, 
        String strength, String columnName) {
        this.title = title;
                
        tcr.setIcon(icon);
        tcr.setIndent(indent);
        tcr.setSelectable(selectable, selectableValue);
        // Final copy so the mouse listener's getBooleanValue can read the selectable reference.
        final Object selectableObject = selectable;
        tcr.setStrength(strength);
        String temp = null;
        
        if (selectable instanceof String)
            temp = (String) selectable;
            
        final String selectableName = temp;

        // Both the tree and the table allow one selected row, so the table's minimum selection
        // index is the selected row.
        tcr.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
        final ListSelectionModel selectionModel = this.getSelectionModel();
        selectionModel.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

        // Records every toggled path so the mouse handlers can recognise a click that only
        // expanded or collapsed a node.
        tcr.addTreeExpansionListener( new TreeExpansionListener() {
            public void treeCollapsed(TreeExpansionEvent event)  {
                tcr.expandedOrCollapsedPath = event.getPath();
            }
            public void treeExpanded(TreeExpansionEvent event)  {
                tcr.expandedOrCollapsedPath = event.getPath();
            }
        } );
        
        // Enforces selectability on the table. A press or drag on a node whose getBooleanValue is
        // false moves the selection back to the row of currentSelectedPath, and a permitted one
        // records the path and notifies the model. A release after dragging, or a single click on
        // a rejected node, beeps.
        ImprovedMouseListener iml = new ImprovedMouseListener(150,50, 15) {
            public void mouseDragged(MouseEvent e) {
                tcr.dragging = true;
                // Drags act on the row the table currently has selected.
                int selectedRow = selectionModel.getMinSelectionIndex();
                TreePath tp = tcr.getPathForRow(selectedRow);
                
                if (tp != null) {           
                    Object obj = tp.getLastPathComponent();

                    if (obj instanceof DataTreeTableModel.LocalTreeNode) {
                        DataTreeTableModel.LocalTreeNode ltn = (DataTreeTableModel.LocalTreeNode) obj;
                        Map map = ltn.map;

                            if (map != null) {
                                if (getBooleanValue(map)) 
                                    updateValue(tp, selectedRow);
                                else
                                    revokeValue(selectedRow);
                            }
                    }   
                }
            }
            public void mouseReleased(MouseEvent e) {
                // Uses the row stored by the last press or revoke; dragging is reset at the end
                // either way.
                int selectedRow = tcr.tempRow;
                TreePath tp = tcr.getPathForRow(selectedRow);
                
               if (tp != null) {           
                    Object obj = tp.getLastPathComponent();
                    if (obj instanceof DataTreeTableModel.LocalTreeNode) {
                        DataTreeTableModel.LocalTreeNode ltn = (DataTreeTableModel.LocalTreeNode) obj;
                        Map map = ltn.map;
                        
                        
                        if (map != null) {
                            if (!getBooleanValue(map) && tcr.dragging)
                                Toolkit.getDefaultToolkit().beep();
                        }
                    }
                }
                tcr.dragging = false;
            };
            public void mousePressed(MouseEvent e) {
                int selectedRow = selectionModel.getMinSelectionIndex();                

                TreePath tp = tcr.getPathForRow(selectedRow);
                                
                // Compares by reference with the path the tree last toggled. On a match the press
                // was a toggle, so the earlier selection is restored and the node is neither
                // accepted nor rejected.
                if (tcr.expandedOrCollapsedPath == tp) {
                    tcr.tempRow = selectedRow;
                    TreePath p = tcr.currentSelectedPath;
                    int row = tcr.getRowForPath(p);               
                    selectionModel.setSelectionInterval(row, row);
                    return;
                }
                
                
                if (tp != null) {           
                    Object obj = tp.getLastPathComponent();
                    
                    if (obj instanceof DataTreeTableModel.LocalTreeNode) {
                        DataTreeTableModel.LocalTreeNode ltn = (DataTreeTableModel.LocalTreeNode) obj;
                        Map map = ltn.map;
                        
                        if (map != null) {   
                            if (getBooleanValue(map))
                                updateValue(tp, selectedRow);
                            else
                                revokeValue(selectedRow);
                        }       
                    }
                }
            }
            
            public void mouseSingleClick(MouseEvent e) {
                int selectedRow = tcr.tempRow;
                TreePath tp = tcr.getPathForRow(selectedRow);
               
                // a click that just expanded or collapsed this row restores the previous selection
                if (tcr.expandedOrCollapsedPath == tp) { 
                    // Cleared only here, so both the press and the following single click on a
                    // toggled row see the match.
                    tcr.expandedOrCollapsedPath = null;
                    TreePath p = tcr.currentSelectedPath;
                    int row = tcr.getRowForPath(p);               
                    selectionModel.setSelectionInterval(row, row);
                    return;
                }  
                                
                if (tp != null) {           
                    Object obj = tp.getLastPathComponent();
                    if (obj instanceof DataTreeTableModel.LocalTreeNode) {
                        DataTreeTableModel.LocalTreeNode ltn = (DataTreeTableModel.LocalTreeNode) obj;
                        Map map = ltn.map;
                        
                        if (map != null) {
                            // The beep needs a selected row and a click count of exactly 1.
                            if (!getBooleanValue(map) && (selectedRow != -1)) {
                                if (e.getClickCount() == 1) 
                                    Toolkit.getDefaultToolkit().beep();
                                if (e.getClickCount() == 2) {
                                }
                            }
                        }
                        
                        
                    }
                }
            }
            
            
            public void mouseDoubleClick(MouseEvent e) {
            }
                        
            // Moves the table selection back to the row of the last accepted path; the rejected
            // row is kept in tempRow.
            public void revokeValue(int selectedRow) {
                tcr.tempRow = selectedRow;
                TreePath p = tcr.currentSelectedPath;
                int row = tcr.getRowForPath(p);               
                selectionModel.setSelectionInterval(row, row);
            }
                // Records the path before notifying the model, so later rejections return to this
                // row.
                public void updateValue(TreePath tp, int selectedRow)  {
                    TreeModel model = tcr.getModel();
                    tcr.tempRow = selectedRow;
                    tcr.currentSelectedPath = tp;
                    
                    if (model instanceof DataTreeTableModel) {
                        ((DataTreeTableModel) model).valueChanged(tp);
                    }
                }

            // True unless selectableObject is a TreeRef whose result over this map is Boolean
            // false. A result of Boolean.FALSE gives false; a String result, or no TreeRef at all,
            // gives true.
            public boolean getBooleanValue(Map map) {  
                Object b = null;
                boolean selectableResult = true;
                if (selectableObject instanceof TreeNode.TreeRef) {
                    ((TreeNode.TreeRef) selectableObject).setObject(map);
                    b = ((TreeNode.TreeRef) selectableObject).traverseOffMapToColumn();
                                            
                    if (b instanceof Boolean)
                        selectableResult = ((Boolean) b).booleanValue();
                }
                
                return selectableResult;
            }
        };
        addMouseMotionListener( iml );
        addMouseListener( iml );
        
        // Model index 0, width 100, with the tree as renderer; the editor comes from the
        // getCellEditor override.
        treeColumn = new TableColumn(0, 100, tcr, null);
        addColumn(treeColumn);
        treeColumn.setHeaderValue(columnName);
        // Turned off so later model changes do not rebuild the columns from the model and drop the
        // tree column.
        setAutoCreateColumnsFromModel(false);
        
        // The table's row count comes from the tree, so every toggle needs a new layout and
        // repaint.
        tcr.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent ter) {
                BoundTreeTable.this.revalidate();
                BoundTreeTable.this.repaint();
            }
            public void treeCollapsed(TreeExpansionEvent ter) {
                BoundTreeTable.this.revalidate();
                BoundTreeTable.this.repaint();
            }
        });
       
        if(data instanceof ReferenceSupport) {
            dttm = new DataTreeTableModel((ReferenceSupport)data, dataList, refSupport, dataName,
                order1, order1Object, order2, order2Name, strictSort, icon);
            // The model receives the tree and the table's selection model before it is installed.
            // setMyModel must follow setModel because it reads the tree's current model, and init
            // runs last.
            dttm.setTree(tcr, selectionModel);
            tcr.setModel(dttm);
            tcr.setMyModel();
            dttm.init();
            setRootVisible(false);
        }
        
    }
    
    public TableCellRenderer getCellRenderer(int r, int c) {
        // Column 0 is always the tree; other columns use JTable's normal renderers.
        if(c == 0) return tcr;
        return super.getCellRenderer(r, c);
    }
    public TableCellEditor getCellEditor(int r, int c) {
        // Column 0 uses the tree as editor so clicks reach isCellEditable and get forwarded.
        if(c == 0) return tcr;
        return super.getCellEditor(r, c);
    }
    
    public int getRowCount() {
        // Guards calls made before field initializers run, for example during the superclass
        // constructor, when tcr is still null.
        if(tcr == null) return 0;
        return tcr.getRowCount();
    }
    
    private boolean lockExpanded = false;
    
    /**
     * Installed only while the lock is on; it vetoes every collapse, including ones started by the
     * tree UI.
     */
    private TreeWillExpandListener twel = new TreeWillExpandListener() {
        public void treeWillExpand(TreeExpansionEvent event){}
        public void treeWillCollapse(TreeExpansionEvent event)
        			throws ExpandVetoException {
            throw new ExpandVetoException(event);
        }
    };
    
    public boolean isLockExpanded() { return lockExpanded; }
    /**
     * The veto is added or removed only when the state changes, so repeated calls never register
     * it twice. checkExpanded runs on every call.
     */
    public void setLockExpanded(boolean lockExpanded) {
        if(this.lockExpanded != lockExpanded) {
            if(lockExpanded) {
                tcr.addTreeWillExpandListener(twel);
            } else {
                tcr.removeTreeWillExpandListener(twel);
            }
            this.lockExpanded = lockExpanded;
        }
        checkExpanded();
    }
    
    public void checkExpanded() {
        if(lockExpanded) {
            // The bound is read again each pass, so rows revealed by expanding are also expanded
            // and the whole tree opens.
            for(int i = 0; i < getRowCount(); i++) {
                expandRow(i);
            }
        }
    }
    
    public Object getValueAt(int r, int c) {
        // Column 0 holds no value because the tree draws it; other cells come from the model.
        if(dttm == null || c == 0) return null;
        return dttm.getValueAt(r, c);
    }
    
    public void collapsePath(TreePath path) {
        // Does nothing while the lock is on.
        if(!lockExpanded) tcr.collapsePath(path);
    }
    public void collapseRow(int row) {
        if(!lockExpanded) tcr.collapseRow(row);
    }
    
    // expanding is never blocked by the lock
    public void expandPath(TreePath path) {
        tcr.expandPath(path);
    }
    public void expandRow(int row) {
        tcr.expandRow(row);
    }
    
    public TreePath getPathForLocation(int x, int y) {
        return tcr.getPathForLocation(x, y);
    }
    
    public TreePath getPathForRow(int row) {
        return tcr.getPathForRow(row);
    }
    
    public TreePath[] getSelectionPaths() {
        return tcr.getSelectionPaths();
    }
   
    public boolean isCollapsed(int row) {
        return tcr.isCollapsed(row);
    }
    
    public boolean isCollapsed(TreePath path) {
        return tcr.isCollapsed(path);
    }
    
    public boolean isExpanded(int row) {
        return tcr.isExpanded(row);
    }
    
    public boolean isExpanded(TreePath path) {
        return tcr.isExpanded(path);
    }
    
    public boolean isRootVisible() {
        return tcr.isRootVisible();
    }
    
    public void setShowsRootHandles(boolean newValue) {
        tcr.setShowsRootHandles(newValue);
    }
    public void setRootVisible(boolean rootVisible) {
        tcr.setRootVisible(rootVisible);
    }
    
    /**
     * Delivered references are ignored.
     */
    public void deliverReferenceObject(ReferenceSupport ref, Object value, boolean searchFound) { }
    
}
