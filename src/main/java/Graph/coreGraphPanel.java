/*
 * Holds node and edge lists with counts; clone copies both lists shallowly, sharing their elements
 * but not the lists.
 */
package Graph;

import java.util.ArrayList;

public class coreGraphPanel implements Cloneable{
    public ArrayList vnode;
    public ArrayList vedge;
    public int nnodes;
    public int nedges;
    public Object clone() throws CloneNotSupportedException{
           coreGraphPanel cgp=(coreGraphPanel)super.clone();
           cgp.vedge=(ArrayList)vedge.clone();
           cgp.vnode=(ArrayList)vnode.clone();
          return cgp;
    }
}
