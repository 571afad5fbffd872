/*
 * Writes a DDL script for the current graph to a file as soon as it is constructed: one COMMENT ON
 * TABLE statement per node, then one foreign-key ALTER TABLE statement per edge, then the file is
 * closed. Every error is swallowed, so a failed export shows no message.
 */
package Graph;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class ExDDL {

  // class --> export .DDL from creating graph..
  GraphPanel panel;
  Graph_2 gr;
  String sFile;
  OutputStream f;

 public ExDDL(GraphPanel panel, Graph_2 gr, String sFile) {
  f=null;
  this.panel=panel;
  this.gr=gr;
  this.sFile=sFile;
  try {
    outFile();
  } catch (Exception e) {}
  }

  void getListNode () {
  Node nd;
  for (int i = 0; i < panel.nnodes; i++) {
    nd=(Node)panel.vnode.get(i);
    outNode (nd);
  }
  }

  void outNode (Node node) {
      String out;
    out="COMMENT ON TABLE \""+node.lbl+"\" is "+"'\""+node.own+"\"."+node.titl+"'; \n";
    fPrintLine(out);
   }

  void getListEdge () {
    Edge ed;
    for (int i=0; i<panel.nedges;i++) {
      ed=(Edge)panel.vedge.get(i);
      // An edge with both ends at 0 is skipped, but constraint names follow the index in vedge, so
      // skipping leaves gaps, e.g. R1 with no R0.
      if ( ed.to==0 & ed.from==0) ;
      else
       saveEdge(i,(Node)panel.vnode.get(ed.to),(Node)panel.vnode.get(ed.from));
    }
  }

  void saveEdge(int i,Node to,Node from) {
      String out;

     out="ALTER TABLE \""+to.lbl+"\" ADD ( CONSTRAINT R"+i+" FOREIGN KEY(ID) REFERENCES \""+from.lbl+"\"(ID)); \n";
    fPrintLine(out);
  }

  void fPrintLine(String fPrintString) {
	try {
	  byte outBuffer[];
	  // getBytes uses the platform's default encoding.
	  outBuffer=fPrintString.getBytes();
          f.write(outBuffer);
        } catch (Exception e) {}
  }

  void fClose() {
    try {
      f.close();
     } catch (Exception e) {}
  }

  void outFile() {
    try {
      f=new FileOutputStream(sFile);
      getListNode();
      getListEdge();
      fClose();
    } catch (Exception e) {}
  }

}
