/*
 * Finds paths between two selected graph nodes with a tuProlog search and highlights them on the
 * panel. The constructor checks that exactly two nodes are fixed, writes every edge into a Prolog
 * list, loads the rules file into engine0 and reads a temporary result file name from it. It then
 * spawns an Agent running path0 and starts a polling thread. That thread rereads the result file
 * through control_term, marking newly reported nodes in hM and recolouring edges, until hlt/1
 * succeeds or the message panel's bSleep is set. finalSearch then rebuilds the highlight from p/1
 * facts and shuts everything down.
 */
package Graph;

import alice.tuprolog.Agent;
import alice.tuprolog.Prolog;
import alice.tuprolog.SolveInfo;
import alice.tuprolog.Struct;
import alice.tuprolog.Term;
import alice.tuprolog.Theory;

import java.applet.Applet;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;

public class fPathPL extends Applet implements Runnable {

    Graph_2 graph;   

    Thread pThread;
    /**
     * bSleep keeps run() looping; finalSearch and wClose clear it to end the polling thread.
     */
    boolean bSleep = true, active = true;    
    /**
     * sFilePL is opened relative to the working directory in the constructor but prefixed with
     * graph.cPath for the Agent; sFile holds the result file name read from tmp_pl/1.
     */
    String sFilePL = "DynamicReverseEngine_getPaths.pl",
	           sEdge = null, sFile = null, sFlag = null;
    int       nNode1 = 0, nNode2 = 0;
    
    Agent agentEngine = null;
    Prolog engine0 = new Prolog();
    SolveInfo infoPL = null, infoPL1 = null;
    SolveInfo subPL = null;        
    Struct structPL = null;
    
    /**
     * hM holds "k" plus node number for each node already reached, which edgeChecked tests; hMS
     * holds the text of each path list already handled, so control_term processes each list once.
     */
    HashMap  hM = new HashMap(), hMS = new HashMap();
   
    public fPathPL(Graph_2 graph, String sFlag) {  

        this.sFlag = sFlag;

        try {   
        
	      this.graph = graph;  

	      // Work starts only when exactly two nodes are fixed; getIntNode also records their
	      // numbers in nNode1 and nNode2.
	      if(getIntNode() == 2) {
              
               graph.messt.setMsg("Paths detection by Prolog may take a long time. ");

               hM.clear(); hMS.clear();

               getAllEdge();   

               // The rules must be loaded into engine0 here before getFilePLTmp can query
               // tmp_pl/1.
               engine0.setTheory(new alice.tuprolog.Theory(new FileInputStream(sFilePL))); 

               // sFile must be known before searchPL starts the thread that reads it; getFilePLTmp
               // deletes that file before the Agent is spawned.
               getFilePLTmp(); edgeUnChecked(); searchPL(); 

              } else graph.messt.setMsg("Paths detection requires two nodes to be selected.");                       

         } catch(Exception e) {e.printStackTrace();}

     }     

    void edgeUnChecked() {

        for(int i = 0; i < graph.panel.nedges; i++) {

            Edge edge = (Edge)graph.panel.vedge.get(i);

                 // Resets each edge to the panel's default line colour.
                 edge.setColor = graph.panel.panellinecolor;
        }       
    }

    /**
     * Counts fixed nodes, storing the first two node numbers and building a label such as "A.B"
     * from their labels; throws when no node is fixed. Only when the count is two does it add a
     * new diagram entry to the goto combo box and save. The count is returned either way.
     */
    int getIntNode() {

        StringBuffer sbh = null;

        int i = 0;

        for(int np = 0; np < graph.panel.nnodes; np++) {

          Node node = (Node)graph.panel.vnode.get(np);

            if(node.fixed) {

               if(i == 0) nNode1 = node.intNode;
               if(i == 1) nNode2 = node.intNode;
               
               if(sbh == null) { sbh = new StringBuffer();

                                 sbh.append(node.lbl).append(".");

                   } else sbh.append(node.lbl);

               i++;

              }
          }              

          if(sbh == null || sbh.length() == 0)
          
             throw new IllegalArgumentException("Bad graph path: " + sbh);

           if(i != 2) return i;

           ++graph.ivPanel;

           graph.ctrlGPanel.cb_gotodgr.addItem(String.valueOf(new StringBuffer(String.valueOf(graph.ivPanel)).append(".").append(graph.navig.getUniqueName(sbh.toString()))));

           graph.ctrlGPanel.cb_gotodgrB = false; graph.ctrlGPanel.cb_gotodgr.select(graph.ctrlGPanel.cb_gotodgr.getItemCount()-1);

           graph.ctrlGPanel.cb_gotodgrB = true;

           try{ graph.treeM.save_pl();

           } catch(Exception ee){ graph.messt.setMsg("Failed to save graph path: " + ee.getMessage());}

         return i;        
    }

    /**
     * Builds a Prolog list literal, for example edges 1->2 and 2->3 give "[edge(2,1),edge(3,2)]",
     * so each edge is written as edge(to,from); dropping the last character removes the trailing
     * comma.
     */
    void getAllEdge() {

        sEdge = "[";

        for(int i = 0; i < graph.panel.nedges; i++) {

            Edge edge = (Edge)graph.panel.vedge.get(i);
            
               sEdge = String.valueOf(new StringBuffer(String.valueOf(sEdge)).append("edge(").append(edge.to).append(",").append(edge.from).append("),"));                
        }    

        sEdge = sEdge.substring(0,sEdge.length()-1);
        sEdge = String.valueOf(sEdge) + "]";
    }

    void getFilePLTmp() {

         try {

                 // Exceptions are swallowed here, so sFile is left null when tmp_pl/1 has no
                 // solution.
                 infoPL = engine0.solve("tmp_pl(File).");

               sFile = getTermValPL("File");

                 del_tmp_file();

            } catch(Exception e) {};
    }

    void del_tmp_file() {new File(sFile).delete();}

    /**
     * Returns the named binding as text with its first and last characters removed, for example
     * 'out.pl' becomes out.pl; returns null if the binding is missing.
     */
    String getTermValPL(String nameTerm) {

            try{

               String sValPL = infoPL.getTerm(nameTerm).getTerm().toString();

               // strip the enclosing quotes
               sValPL = sValPL.substring(1,(sValPL.length())-1);

            return sValPL;

        } catch(Exception e) { return null; }
    }

    /**
     * Loads the result file into engine0, runs the sFlag goal passed to the constructor, then for
     * every solution of p(X) marks the node numbered X as fixed and reached. Any error ends the
     * loop silently.
     */
    void nodeChecked() {

          try {  

                 engine0.addTheory(new Theory(new FileInputStream(sFile)));

                 infoPL = engine0.solve(sFlag);

                 infoPL = engine0.solve("p(X).");

            	while(infoPL.isSuccess()) {            		
            
                         subPL = infoPL;        
                         
                         String sn = infoPL.getTerm("X").toString();                         

                         // A non-numeric X throws here, which stops the loop.
                         nodeChecked1(new Integer(sn));

                        if(engine0.hasOpenAlternatives()) infoPL = engine0.solveNext(); else break;
                 }

               } catch(Exception e) {}

    }

    /**
     * Only the first node with that number is marked.
     */
    void nodeChecked1(int sn) { for(int np = 0; np < graph.panel.nnodes; np++) { Node node = (Node)graph.panel.vnode.get(np);

                   if(node.intNode == sn) { node.fixed = true; hM.put("k" + String.valueOf(node.intNode), "key"); break; }
    										       }
    }

    /**
     * Colours an edge yellow only when both of its endpoints are in hM.
     */
    void edgeChecked() {
    	
         for(int i = 0; i < graph.panel.nedges; i++) {
        	 
             Edge edge = (Edge)graph.panel.vedge.get(i);

                  if(hM.containsKey("k" + String.valueOf(edge.to))	&&
                		  hM.containsKey("k" + String.valueOf(edge.from))) edge.setColor = "#fefe00";
         }    
    }    

    /**
     * A fresh Prolog engine is built on each poll, so the result file is reread from scratch every
     * time.
     */
    synchronized void control_term() {

          try {

               Prolog pl = new Prolog();

                      FileInputStream fis = new FileInputStream(sFile);

                      try { pl.addTheory(new Theory(fis)); } finally { fis.close(); }

                      infoPL = pl.solve("t(L,_).");	                

                      while(infoPL.isSuccess()) {                    

                               Term t = infoPL.getTerm("L").getTerm();                        

                               Struct structPL = (Struct) t;

                               String stmp = t.toString();

                              // For each member of a new list that is not yet in hM, the node is
                              // added, all edges are recoloured and the panel is redrawn.
                              if(!hMS.containsKey(stmp)) {

                                  hMS.put(stmp,"key");

                                  graph.messt.setMsg("Search.. " + stmp);

                                  for (Iterator iterator = structPL.listIterator(); iterator.hasNext();) {

                                      String to =  "k" + (iterator.next() + "");

                                          if(!hM.containsKey(to)) { hM.put(to,"key"); edgeChecked(); graph.p_update();}
                                   }
                                }

                              if(pl.hasOpenAlternatives()) infoPL = pl.solveNext(); else break;
                       }

                     // When hlt/1 succeeds in the result file, finalSearch runs.
                     try{ infoPL1 = pl.solve("hlt(_).");

                          if(infoPL1.isSuccess()) finalSearch();

                       } catch(Exception ee) {}

           } catch(Exception e) {System.out.println("control_term(): " + e.toString());}
    }

    /**
     * hM is replaced so that only nodes from p/1 stay highlighted, and setting bSleep to false
     * stops run() after this pass. Saving happens after wClose.
     */
    void finalSearch() throws Exception {

         deleteAgentThread(0);

         graph.messt.setMsg("Final search..");

         bSleep = false; hM = new HashMap(); edgeUnChecked(); nodeChecked(); edgeChecked(); 
         
         graph.p_update(); 
         
         graph.messt.setMsg(""); 
         
         wClose();
         
         graph.treeM.save_pl();
    }

        void main_search_0() {            

             try {
            	 
                // For example, nodes 4 and 7 with one edge 4->7 give path0(4,7,[edge(7,4)]).
                String goal = String.valueOf(new StringBuffer("path0(").append(nNode1).append(",").append(nNode2).append(",").append(sEdge).append(")."));                              

                agentEngine = new Agent(new FileInputStream(String.valueOf(graph.cPath) + String.valueOf(sFilePL)), goal);

                agentEngine.spawn();                

            }catch(Exception e) {System.out.println("Exception main_search().. " + e.toString());}
        }

    void searchPL() {

         try {      

             main_search_0();
             
             startThread();

         } catch(Exception e) {System.out.println("Exception searchPL().. " + e.toString());}
    }

    void startThread() {

         try {

                   pThread = new Thread(this, "D" + String.valueOf(System.currentTimeMillis()));

                   pThread.start();   

            } catch(Exception e) {}
    }

    /**
     * Polls without pause while bSleep is true, holding this object's lock during each pass. When
     * the loop ends it clears drawPict and calls uncheck_del.
     */
    public void run() { long nc = 0;
            try {
	            while(bSleep) { synchronized(this) {

	                       try {                      
	            	
	                       		if(graph.messt.bSleep) finalSearch();
	                       		
	                       		else{ control_term();}
	            	
	                       }catch(Exception ee) {}
	                    }
	               }    
              }catch(Exception e) {}    

        graph.panel.drawPict = false;

        graph.treeM.uncheck_del();
    }

    /**
     * An n of 0 only drops the Agent reference; any other value ends and halts engine0's current
     * solve.
     */
    void deleteAgentThread(int n) {

         try {

               if(n == 0) {     


                  agentEngine = null;                                   

                     System.gc();              

               } else {

                      engine0.solveEnd(); engine0.solveHalt();
    	       }

            } catch(Exception e) {}
    }

    /**
     * Stops the applet, ends polling, deletes the result file and destroys the applet.
     */
    void wClose() {

        stop();

        bSleep = false;

        pThread = null;

        del_tmp_file();

        destroy();
    }
}
