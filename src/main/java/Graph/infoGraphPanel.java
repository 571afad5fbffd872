package Graph;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;
import com.fenroria.Navigator;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.sql.ResultSet;

/**
 * Used for visualise info - comment
 * Use class
 * - Graph_2
 * - GraphPanel
 */

public class infoGraphPanel extends Panel
{
    /**
     * Tooltip-like strip that shows the short comment of a node, loaded on demand and cached on
     * the node.
     */
    Graph_2 graph;    
    GraphPanel panel;
    TextField tf = new TextField();

    /**
     * Layout of this panel
     */

    XYLayout xyl = new XYLayout();        
    int wGraph = 0;

    public infoGraphPanel(GraphPanel panel, Graph_2 graph, int wGraph)
    {
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        this.graph = graph;
        this.panel = panel;
        this.wGraph = wGraph;

        setLayout(xyl);
        // The resize listener keeps the text field as wide as the panel, which later replaces the
        // starting width of wGraph.
        addComponentListener( new ComponentAdapter() { public void componentResized(ComponentEvent ce) {panel_componentResized(ce);}} );

        tf.setBackground(java.awt.Color.lightGray);
        tf.setEditable(false);
        add(tf ,new XYConstraints(0, 0, wGraph, 18));
    }

    /**
     * React to componentResized event
     * @param e ComponentEvent
     */

    void panel_componentResized(ComponentEvent e)
    {
        tf.setSize(getWidth(), 18);
        tf.repaint();
    }

    /**
     * Visualise info for node
     * @param n Node
     */

    void getShortComment(Node n)
    {
        String str = null, zapros = null;
        
        try
        {
            // sComment caches the result per node, so the Prolog and SQL round trip runs once per
            // node.
            if(n.sComment == null)
            {
                if( !n.flagPMD.equals("Column") )
                {
                    //		get short comment for table
                    Graph_2.dat.infoPL = Graph_2.dat.engine.solve("shortShowCom('"+quoteAtom(n.titl)+"','''"+quoteSqlInAtom(n.lbl)+"''',SQL).");
                    zapros = Graph_2.dat.getTermValPL("SQL");
                }
                else if( n.flagPMD.equals("Column") )
                {
                    //		get short comment for column
                    Node nd=graph.fD.findNodePar(n.intNode);
                    // Owner and table come from the parent node. Triple quotes make Prolog receive
                    // an atom that holds an SQL string literal.
                    Graph_2.dat.infoPL = Graph_2.dat.engine.solve("shortShowComCol('''"+quoteSqlInAtom(nd.own)+"''','''"+quoteSqlInAtom(nd.lbl)+"''','''"+quoteSqlInAtom(n.lbl)+"''',SQL).");

                    zapros = Graph_2.dat.getTermValPL("SQL");
                }

                  ResultSet rs= Navigator.getSObj.cOra.execSql(zapros);
                  // Only the first column of the first row is used. An empty result makes the read
                  // fail and the catch below applies.
                  rs.next();
                  str=rs.getString(1);
                  rs.close();

                  n.sComment = str;
            }
            else if( n.sComment != null ) str = n.sComment;
              tf.setText(str); tf.repaint();
        }
        catch (Exception e2)
        {
            // After any failure the node is marked "_", so later calls show "_" and skip the
            // query.
            n.sComment = "_";
        }
    }

    /**
     * Escape text for use inside a quoted Prolog atom
     * @param s String
     * @return String
     */

    private static String quoteAtom(String s)
    {
        if (s == null) return null;
        // Backslashes are doubled and single quotes doubled, for example a'b\c becomes a''b\\c. A
        // null input returns null, which concatenates as the text "null".
        return s.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Escape text for use as an SQL string literal inside a quoted Prolog atom
     * @param s String
     * @return String
     */

    private static String quoteSqlInAtom(String s)
    {
        if (s == null) return null;
        // Quotes are doubled twice, once for SQL and once for the Prolog atom, so ' becomes ''''.
        return quoteAtom(s.replace("'", "''"));
    }
}
