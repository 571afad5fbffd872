/*
 * Shows a color picker in its own frame. Three scrollbars set red, green and blue, and a checkbox
 * pair picks whether they edit the background color c or the foreground color t, which
 * setColorCanvas previews. Construction stores the target and a flag, opens an mFrame that only
 * disposes on close, and calls init() directly, which loads the starting colors through
 * setColorVal(). Pressing OK turns both colors into #rrggbb strings. Depending on flag, it writes
 * them to the addColorColumnFrame text fields or to one or more graph nodes, then closes the
 * frame.
 */
package Graph;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Event;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;

public class setColor extends Applet {
    setColorCanvas swatch;

    Panel lower, red, blue, green, checkers;
    Label rlab, blab, glab, marker;
    /**
     * Current scrollbar values, each from 0 to 255.
     */
    int rval, bval, gval;
    Scrollbar rbar, bbar, gbar;
    /**
     * c is the background being edited and t the foreground; both start black.
     */
    Color c, t;
    CheckboxGroup chooser;
    Checkbox checkb, checkt;
    Button bOK;
    GraphPanel panel=null;
    Graph_2 graph;
    mFrame cont;
    String sBackGround=null, sForeGround=null;
    String flag;
    addColorColumnFrame sCC;    
    
    public void init()
    {
      rval=0; bval=0; gval=0;
      c=new Color(rval,gval,bval);
      t=new Color(rval,gval,bval);
      swatch=new setColorCanvas(this);
      swatch.setBackground(c);
      swatch.setForeground(t);
      lower=new Panel();
      setLayout(new GridLayout(2,1,2,2));
      add(swatch);
      add(lower);
      marker=new Label("",Label.CENTER);
      markerset();
      red=new Panel();
      blue=new Panel();
      green=new Panel();
      checkers=new Panel();
      chooser=new CheckboxGroup();
      checkb=new Checkbox("BackColor",chooser,true);
      checkt=new Checkbox("ForeColor",chooser,false);
      bOK=new Button( "OK" );

      lower.setLayout(new GridLayout(5,1,2,2));
      lower.add(marker);
      lower.add(red);
      lower.add(green);
      lower.add(blue);
      lower.add(checkers);

      // The starting values are zero, so the fixed leading 0 gives labels such as Red: 00.
      rlab=new Label("Red: 0"+Integer.toString(rval,16),Label.RIGHT);
      glab=new Label("Green: 0"+Integer.toString(gval,16),Label.RIGHT);
      blab=new Label("Blue: 0"+Integer.toString(bval,16),Label.RIGHT);
      // maximum is exclusive of the visible amount, so 256 allows values up to 255
      rbar=new Scrollbar(Scrollbar.HORIZONTAL,rval,1,0,256);
      bbar=new Scrollbar(Scrollbar.HORIZONTAL,bval,1,0,256);
      gbar=new Scrollbar(Scrollbar.HORIZONTAL,gval,1,0,256);
      red.setLayout(new GridLayout(1,2,0,0));
      red.add(rlab);
      red.add(rbar);
      blue.setLayout(new GridLayout(1,2,0,0));
      blue.add(blab);
      blue.add(bbar);
      green.setLayout(new GridLayout(1,2,0,0));
      green.add(glab);
      green.add(gbar);
      checkers.setLayout(new GridLayout(1,4,0,0));
      checkers.add(checkb);
      checkers.add(checkt);
      checkers.add(bOK);
      // Runs last, after every scrollbar and label exists, because setValues moves the bars and
      // relabels them.
      setColorVal();
    }
    public void start()
    {
      repaint();
    }

    /**
     * Uses the old AWT event model. Moving any scrollbar rereads all three values and applies them
     * to whichever color the checkbox group selects. Picking a checkbox loads that color back into
     * the bars without changing it. Every event returns true, marking it handled.
     */
    public boolean handleEvent(Event event)
    {
        if (event.target instanceof Scrollbar)
        {
            rval=rbar.getValue();
            bval=bbar.getValue();
            gval=gbar.getValue();
            labelSet(rlab,"Red: ",rval);
            labelSet(blab,"Blue: ",bval);
            labelSet(glab,"Green: ",gval);
            // At most one checkbox in the group is on, so the bars change only the selected color.
            if (checkb.getState())
            {
                c=new Color(rval,gval,bval);
                swatch.setBackground(c);
            }

            if (checkt.getState())
            {
                t=new Color(rval,gval,bval);
                swatch.setForeground(t);
            }
            markerset();
            swatch.repaint();
            return true;
        }

        if (event.target instanceof Checkbox)
        {
            if (event.target==checkb) setValues(c);
            if (event.target==checkt) setValues(t);
            markerset();
            return true;
        }

        if (event.target instanceof Button)
        {
            if(event.target==this.bOK)
            {
               okSetColor();
            }
        }

        return true;
    }

    /**
     * getColor refreshes sBackGround and sForeGround from c and t first, because the branches
     * below only use the strings. SETCOLOR writes them into the column color frame. The other
     * flags write them into nodes and redraw the panel, and the frame is closed afterwards in
     * either case.
     */
    void okSetColor()
    {
        getColor();
        if( flag.equals("SETCOLOR")  )
        {
            sCC.jText_back_col.setText(sBackGround);
            // Color.decode accepts the #rrggbb form built by getColor, e.g. #ff000a.
            sCC.jText_back_col.setBackground(Color.decode(sBackGround));
            sCC.jText_back_col.setForeground(Color.decode(sForeGround));
            sCC.jText_fore_col.setText(sForeGround);
            sCC.jText_fore_col.setBackground(Color.decode(sBackGround));
            sCC.jText_fore_col.setForeground(Color.decode(sForeGround));

            sCC.repaint();
        }
        else if( !flag.equals("SETCOLOR") )
        {
            if( flag.equals("OBJECT") )
            {
                panel.pick.sBColor = sBackGround;
                panel.pick.sFColor = sForeGround;
            }
            else if( flag.equals("TYPE") )
            {
                setColorForType();
            }
            else if( flag.equals("OWNER") )
            {
                setColorForOwner();
            }
            else if( flag.equals("CHECKED") )
            {
                setColorForChecked();
            }
            else if( flag.equals("UNCHECKED") )
            {
                setColorForUnChecked();
            }

            // The panel is redrawn for every flag other than SETCOLOR, even one that matched no
            // branch above.
            panel.update(panel.offgraphics);
            panel.repaint();
        }        
        
        destroy();
        cont.setVisible(false); cont.dispose();
    }

    /**
     * Set back and fore color for type of objects
     */

    void setColorForType()
    {
        // Every node whose titl equals the picked node's titl gets both colors, including the
        // picked node.
        String this_type = panel.pick.titl;

        // Only the first nnodes entries of vnode are scanned.
        for(int i=0; i<panel.nnodes; i++)
        {
            Node n = (Node)panel.vnode.get(i);
            if( n.titl.equals(this_type)  )
            {
                n.sBColor = sBackGround;
                n.sFColor = sForeGround;
            }
        }
    }

    /**
     * Set back and fore color for objects of the same owner
     */

    void setColorForOwner()
    {
        String this_own = panel.pick.own;

	for(int i=0; i<panel.nnodes; i++)
	{
            Node n = (Node)panel.vnode.get(i);
            if( n.own.equals(this_own)  )
            {
                n.sBColor = sBackGround;
                n.sFColor = sForeGround;
            }
	}
    }

    /**
     * Set back and fore color for checked objects
     */

    void setColorForChecked( )
    {
	for(int i=0; i<panel.nnodes; i++)
	{
            Node n = (Node)panel.vnode.get(i);
            // setColorForUnChecked uses the opposite test on fixed, so the two methods together
            // cover every scanned node.
            if( n.fixed )
            {
                n.sBColor = sBackGround;
                n.sFColor = sForeGround;
            }
	}
    }

    /**
     * Set back and fore color for unchecked objects
     */

    void setColorForUnChecked( )
    {
	for(int i=0; i<panel.nnodes; i++)
	{
            Node n = (Node)panel.vnode.get(i);
            if( !n.fixed )
            {
                n.sBColor = sBackGround;
                n.sFColor = sForeGround;
            }
	}
    }
    
    public void stop()
    {
    }

    /**
     * Writes the value in hex after the prefix, padded to two digits, e.g. 10 gives Red: 0a and
     * 200 gives Red: c8.
     */
    private void labelSet(Label l,String s,int r)
    {
        if(r < 16)
        l.setText((s+"0"+Integer.toString(r,16)));
        else
        l.setText((s+Integer.toString(r,16)));
    }

    void setColorVal()
    {
        try
        {
            // Without a panel, the start colors come from the column frame's two text fields. With
            // a panel, they come from the picked node unless either is -1, which leaves the bars
            // at black. A malformed color string makes decode throw, and the error is ignored.
            if( panel == null && sCC != null )
            {
                c=Color.decode(sCC.jText_back_col.getText());
                t=Color.decode(sCC.jText_fore_col.getText());
                setValues(c);
                markerset();
                swatch.setBackground(c);
            }
            else if( panel != null )
            {
                if( !panel.pick.sBColor.equals("-1") && !panel.pick.sFColor.equals("-1") )
                {
                    c=Color.decode(panel.pick.sBColor);
                    t=Color.decode(panel.pick.sFColor);
                    setValues(c);
                    markerset();
                    swatch.setBackground(c);
                }
            }
        }
        catch (Exception e) {}
    }

    void getColor()
    {
        // Builds #rrggbb from each color, e.g. Color(255,0,10) gives #ff000a.
        sBackGround = "#"+colorHex(c.getRed())+colorHex(c.getGreen())+colorHex(c.getBlue());
        sForeGround = "#"+colorHex(t.getRed())+colorHex(t.getGreen())+colorHex(t.getBlue());
    }

    private void markerset()
    {
        getColor();
        marker.setText("BackColor="+sBackGround+", ForeColor="+sForeGround);
    }

    private String colorHex(int n)
    {
        String st;
        // two hex digits, zero-padded
        if(n < 16) st="0"+Integer.toString(n,16);
        else st=Integer.toString(n,16);
        return st;
    }

    public Insets insets(){ return new Insets(5,5,5,5); }

    /**
     * Loads a color into the three scrollbars and labels without touching c or t; the caller
     * decides which color is being shown.
     */
    public void setValues(Color c)
    {
        rval=c.getRed();
        gval=c.getGreen();
        bval=c.getBlue();
        labelSet(rlab,"Red: ",rval);
        labelSet(glab,"Green: ",gval);
        labelSet(blab,"Blue: ",bval);
        rbar.setValue(rval);
        gbar.setValue(gval);
        bbar.setValue(bval);
    }

    public setColor(int x, int y, GraphPanel panel, Graph_2 graph, String flag)
    {
        this.panel = panel;
        this.graph = graph;
        this.flag = flag;

        // is_exit of 1 makes closing the window dispose it instead of ending the program.
        if( panel != null ) cont = new mFrame("Set color for "+panel.pick.lbl, 1);
        else if( panel==null ) cont = new mFrame("Set color..", 1);

        // init() is called by hand because the applet is hosted in a frame; it reads panel, so
        // that field is set first.
        init();
        // Places the frame at the requested position with a size of 400 by 250 pixels.
        cont.setBounds(x, y, 400, 250);
        cont.getContentPane().add("Center", this);
        cont.validate();
        cont.setVisible(true);
        cont.show();
    }

    public setColor(int x, int y, GraphPanel panel, Graph_2 graph, String flag, addColorColumnFrame jPanel_back_col)
    {
        this.panel = panel;
        this.graph = graph;
        this.flag = flag;
        // sCC is set before init() so setColorVal can take the starting colors from its text
        // fields.
        this.sCC = jPanel_back_col;

        if( panel != null ) cont = new mFrame("Set color for "+panel.pick.lbl, 1);
        else if( panel==null ) cont = new mFrame("Set color..", 1);
        
        init();
        cont.setBounds(x, y, 400, 250);
        cont.getContentPane().add("Center", this);
        cont.validate();
        cont.setVisible(true);
        cont.show();
    }
}
