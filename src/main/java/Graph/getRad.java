/*
 * Computes the angle, in radians, of the line from (x,y) to (xt,yt); getR adds a turn past pi when
 * yt is larger, and getRc does so when y is larger.
 */
package Graph;

class getRad {

    int x,y,xt,yt;

    int absDx,absDy;
    double       dx,dy,dist;
    double       cosr,sinr;

    public getRad(int node_x,int node_y, int node_xt,int node_yt) {

        x = node_x; y = node_y; xt = node_xt; yt = node_yt; 
    }

    void getABC() {

        absDx = Math.abs(x - xt);
        absDy = Math.abs(y - yt);

        dist = Math.sqrt(absDx*absDx + absDy*absDy);

        dx = xt - x; dy = yt - y;
    }


    double getR() {       

        getABC();

        cosr = dx/dist;
        sinr = dy/dist;

        // Example: (0,0) to (0,10) gives acos(0) = pi/2, and since yt > y the method returns
        // 3pi/2.
        if(yt > y) return 2*Math.PI - Math.acos(cosr);

            else return Math.acos(cosr);
    }

    double getRc() {       

        getABC();

        cosr = dx/dist;
        sinr = dy/dist;

        if(y > yt) return 2*Math.PI - Math.acos(cosr);

           else return Math.acos(cosr);
    }
}
