/*
 * Holds one directed edge between two nodes given by integer indices, plus drawing attributes; two
 * edges are equal only when both from and to match, so 1→2 and 2→1 differ.
 */
package Graph;

public class Edge implements Cloneable {
    public int from;
    public int to;
    public int len;
    public String info="-1";  
    int x2,y2,x1,y1;
    double sinr,cosr;
    public String setColor=null;
    public int lineType=0; // 0 - линия, 1 - точечная

    public boolean equals(Object o) {
		if (o instanceof Edge) {
			Edge e2 = (Edge)o;
			if (e2.from == from & e2.to == to) {
				return true;
			}
		}
		return false;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
