/*
 * Chooses a leaf icon for infObj's tree from the text of the tree's current cell renderer. It
 * tests whether that text contains the first element of each menu label array, in a fixed order.
 * The first match decides the icon, and the default leaf icon is kept if nothing matches.
 */
package Graph;

import javax.swing.Icon;
import javax.swing.tree.DefaultTreeCellRenderer;

class InfObjLeafIconRenderer
        extends DefaultTreeCellRenderer {
    private final InfObj infObj;

    InfObjLeafIconRenderer(final InfObj iobj_c) {
        infObj = iobj_c;
    }

    public Icon getLeafIcon() {
        Icon ret = super.getLeafIcon();
        // The text searched is the renderer's toString, not the node's value.
        String s = infObj.jTree.getCellRenderer().toString();
        // Order matters because the first match wins. If s contains both iMenu2L[0] and
        // iMenu4L[0], db2grid is returned, not addcol. Several labels share an icon: iMenu2L and
        // iMenu15L both give db2grid, and iMenu14L and iMenu14_0L both give findcomm.
        if (s.indexOf(infObj.iMenu2L[0]) != -1)
            ret = infObj.db2grid;
        else if (s.indexOf(infObj.iMenu15L[0]) != -1)
            ret = infObj.db2grid;
        else if (s.indexOf(infObj.iMenu14L[0]) != -1)
            ret = infObj.findcomm;
        else if (s.indexOf(infObj.iMenu1L[0]) != -1)
            ret = infObj.infoObj;
        else if (s.indexOf(infObj.iMenu3L[0]) != -1)
            ret = infObj.commentObj;
        else if (s.indexOf(infObj.iMenu4L[0]) != -1)
            ret = infObj.addcol;
        else if (s.indexOf(infObj.iMenu0_0L[0]) != -1)
            ret = infObj.setcolor;
        else if (s.indexOf(infObj.iMenu00_0L[0]) != -1)
            ret = infObj.setfont;
        else if (s.indexOf(infObj.iMenu13L[0]) != -1)
            ret = infObj.getddl;
        else if (s.indexOf(infObj.iMenu11_0L[0]) != -1)
            ret = infObj.delone;
        else if (s.indexOf(infObj.iMenu11_1L[0]) != -1)
            ret = infObj.delmoret;
        else if (s.indexOf(infObj.iMenu11_2L[0]) != -1)
            ret = infObj.delmoreo;
        else if (s.indexOf(infObj.iMenu12L[0]) != -1)
            ret = infObj.stext;
        else if (s.indexOf(infObj.iMenu8L[0]) != -1)
            ret = infObj.addobj;
        else if (s.indexOf(infObj.iMenu9L[0]) != -1)
            ret = infObj.addpart;
        else if (s.indexOf(infObj.iMenu14_0L[0]) != -1)
            ret = infObj.findcomm;
        else if (s.indexOf(infObj.iMenu14_1L[0]) != -1)
            ret = infObj.hyper;
        else if (s.indexOf(infObj.iMenu16_0L[0]) != -1)
            ret = infObj.constr;
        // This is the default leaf icon from the superclass when no label was found.
        return ret;
    }
}
