/*
 * Puts a header strip above the module view and, for content modules, fills it from the module
 * node's children: description components, tool components and one view button per remaining
 * child, plus editing buttons that depend on editingMode. setModule and setShortcut decide whether
 * the header is shown, rebuilt or emptied. ContentHeader.refresh rebuilds the panels and clicks
 * the first view button. A view button's action sets editingMode, swaps the editing buttons and
 * hands its node to setNode, while Close, Save and Undo act on the cached shortcut.
 */
package redtop.ui.widget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.Border;

import redtop.app.AppPane;
import redtop.dom.Shortcut;

public class ContentWidget extends ModuleWidget{
  /**
   * Built before the constructor body with a back reference to this widget, which the header uses
   * to read module, shortcut and editingMode.
   */
  private final ContentHeader contentHeader = new ContentHeader(this);
  // VARIABLES:
  //   shortcut: [cached in ModuleWidget] shortcut of *this* (not necessary
  //             same as the one known by the current AppPane)
  //    module: [cached in ModuleWidget] always the topLevel node of the
  //             Document tree; cached here for content modules

  // Following are valid editingModes
  protected static final int EM_READ=0;
  protected static final int EM_UNSIGNED=1;
  protected static final int EM_EDITING=2;
  /**
   * Starts in read mode; each view button press then sets one of the three EM_ values before the
   * editing buttons are shown.
   */
  protected int editingMode=EM_READ;

  /**
   *  adds the header holding the description, view, tool and
   *  editing buttons on top of the widget
   */
  public ContentWidget(){
    super(true);
    add(contentHeader,BorderLayout.NORTH);
    contentHeader.setVisible(true);
  }

  /**
   *  set widget for selected ModuleNode <br>
   *  for content modules it also creates the view buttons of the header
   */
  protected
  void setModule(ModuleNode mod){
    // Content modules are cached here and never reach ModuleWidget.setModule; their header is
    // rebuilt instead, while other modules empty and hide the header and fall back to the
    // superclass.
    if(mod.isContent()){
      // Content file
      module=mod;
      contentHeader.setVisible(true);
      contentHeader.refresh();
      return;
    }
    contentHeader.clear();
    contentHeader.setVisible(false);
    super.setModule(mod);
  }

  public
  void setShortcut(Shortcut sc){
    // A null shortcut hides and empties the header, but is still passed on to the superclass.
    if(sc==null){
      contentHeader.setVisible(false);
      contentHeader.clear();
    }
    super.setShortcut(sc);
  }

  static class ContentHeader
  extends JPanel
  implements ActionListener{
    private final JPanel descriptionPanel;
    private final JPanel buttonPanel;
    private final JPanel viewPanel;
    private final JPanel toolPanel;
    private Map buttonMap;
    private final JButton tossButton;
    private final JButton signButton;
    private final JButton saveButton;
    private final JButton undoButton;
    private final JButton closeButton;
    private JButton firstButton;
    private final ContentWidget contentWidget;
    /**
     * Only the right-hand button strip is rebuilt: read mode gets Close, unsigned mode Sign and
     * Toss, editing mode Save and Undo, and any other value leaves it empty.
     */
    private void showCorrectButtons(){
      buttonPanel.removeAll();
      switch(contentWidget.editingMode){
        case ContentWidget.EM_READ: {// read mode
          buttonPanel.add(closeButton);
          break;
        }
        case ContentWidget.EM_UNSIGNED: {// signable
          buttonPanel.add(signButton);
          buttonPanel.add(tossButton);
          break;
        }
        case ContentWidget.EM_EDITING: {// editting
          buttonPanel.add(saveButton);
          buttonPanel.add(undoButton);
          break;
        }
        default: break;
      }
    }
    public
    ContentHeader(ContentWidget cWidget){
      contentWidget=cWidget;
      descriptionPanel = new JPanel(new StripLayout(true));
      buttonPanel= new JPanel(new StripLayout(true));
      viewPanel= new JPanel(new StripLayout(true));
      toolPanel= new JPanel(new StripLayout(true));
      tossButton= new JButton("Toss");
      signButton= new JButton("Sign");
      saveButton= new JButton("Save");
      undoButton= new JButton("Undo");
      closeButton= new JButton("Close");
      firstButton=null;
      setLayout(new BorderLayout());
      JPanel part=new JPanel(new BorderLayout());
      Box box=Box.createHorizontalBox();
      add(descriptionPanel,BorderLayout.WEST);
      // The box lays out view, tool and button panels left to right, each padded by 6 pixels on
      // both sides.
      add(box,BorderLayout.EAST);
      Border b=BorderFactory.createEmptyBorder(0,6,0,6);
      buttonPanel.setBorder(b);
      viewPanel.setBorder(b);
      toolPanel.setBorder(b);
      box.add(viewPanel);
      box.add(toolPanel);
      box.add(buttonPanel);
      // The header handles all five editing buttons and every view button added in refresh,
      // telling them apart in actionPerformed.
      saveButton.addActionListener(this);
      undoButton.addActionListener(this);
      tossButton.addActionListener(this);
      signButton.addActionListener(this);
      closeButton.addActionListener(this);
      setBorder(BorderFactory.createRaisedBevelBorder());
    }
    public void clear(){
      descriptionPanel.removeAll();
      toolPanel.removeAll();
      viewPanel.removeAll();
      buttonPanel.removeAll();
    }
    public void refresh(){
      clear();
      // A fresh map each refresh keeps view buttons from an earlier module from resolving to
      // nodes.
      buttonMap=new HashMap();
      firstButton=null;
      JButton aButton=null;
      if(contentWidget.module!=null){
        for(Object o:contentWidget.module.children){
          Node node=(Node)o;
          Object view;
          // Param nodes are skipped, tool nodes go to the tool strip, a node titled "title" in any
          // case supplies the description, and any other node becomes a view button labelled by
          // its Icon title, its title text, or an empty label when the title is null.
          if(node instanceof ParamNode){ continue;}
          if(node instanceof ToolNode){
            toolPanel.add(node.getComponent(false));
          }else{
            if( ((view=node.getTitle()) != null) &&
                (view instanceof String)&&
                ("title".equalsIgnoreCase((String)view))) {
              descriptionPanel.add(node.getComponent(false));
            }else{
              if(view instanceof Icon){
                aButton=new JButton((Icon)view);
              }else{
                aButton=new JButton(view == null ? "" :view.toString());
              }
              buttonMap.put(aButton,node);
              aButton.addActionListener(this);
              viewPanel.add(aButton);
              if(firstButton==null){ firstButton=aButton;}
            }
          }
        }
      }
      if(firstButton!=null){
        // The click runs actionPerformed, so a freshly loaded module sets its editing mode and
        // opens on its first view.
        firstButton.doClick();
      }
      invalidate();
      repaint();
    }

    /**
     * these JButtons call the corresponding display nodes
     */
    public void actionPerformed(ActionEvent ae){
      // Only view buttons are keys in buttonMap, so a null lookup means an editing button was
      // pressed.
      Node node=(Node)buttonMap.get(ae.getSource());
      if(node == null){
        if(ae.getSource()==closeButton){
          AppPane.getCurrentApp().closeShortcut(contentWidget.shortcut);
        }else{
          if(ae.getSource()==saveButton){
            contentWidget.shortcut.saveTree();
            if(firstButton!=null){ firstButton.doClick();}
          }else{
            if(ae.getSource()==undoButton){
              contentWidget.shortcut.undoTree();
              // After undo the module's arguments are refreshed from the shortcut before the first
              // view is shown again.
              contentWidget.shortcut.refreshArguments(contentWidget.module);
              if(firstButton!=null){ firstButton.doClick();}
            }else{
              if(ae.getSource()==tossButton){
                if(firstButton!=null){ firstButton.doClick();}
              }else{
                if(ae.getSource()==signButton){
                  if(firstButton!=null){ firstButton.doClick();}
                }
              }
            }
          }
        }
      }else{
        // A read-only node gives EM_UNSIGNED when the shortcut is signable and EM_READ otherwise;
        // a writable node gives EM_EDITING, so it shows Save and Undo.
        if(node.checkReadOnly(false)){
          if(contentWidget.shortcut.isSignable()){
            contentWidget.editingMode=EM_UNSIGNED;
          }else{
            contentWidget.editingMode=EM_READ;
          }
        }else{
          contentWidget.editingMode=EM_EDITING;
        }
        showCorrectButtons();
        // The read-only check is asked again and its result passed to setNode with the node.
        contentWidget.setNode(node,node.checkReadOnly(false));
      }
    }
  }
}
