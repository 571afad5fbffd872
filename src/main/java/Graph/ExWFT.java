/*
 * Writes the current graph drawing to a WFT process-definition text file. The constructor stores
 * the panel, graph and file name, then calls outFile, which opens one output stream in the shared
 * field out and writes in a fixed order: the item-type header, one standalone ACTIVITY per node,
 * then a single process activity named DGR. Inside DGR each node gets a PROCESS_ACTIVITY block
 * that holds transitions from every edge ending at that node. The transitions map is shared across
 * the whole export, so an arrow with the same geometry is written only once.
 */
package Graph;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.TreeMap;

/**
 *  Генерация описания процесса Oracle Workflow (WFT) на основе структуры - рисунка
 *
 */

public class ExWFT{
    GraphPanel panel;
    Graph_2 gr;
    String sFile;
    OutputStream out=null;

    String ITEM_TYPE="DRE";
    String DISPLAY_ITEM_TYPE="DynamicReverseEngine";
    String DESCRIPTION_ITEM_TYPE="DynamicReverseEngine for Oracle8";

    /**
     * Subtracted from each node's sx and sy in both icon and arrow geometry; a node at 350,260 is
     * written as 150,60, and coordinates under 200 become negative.
     */
    int offs=200; //offset сдвиг координат Node для позиционирования

    /**
     * Keys are "k" plus the arrow geometry string; the map is only ever added to, and each export
     * gets a new instance, so it suppresses repeats within one file.
     */
    TreeMap transitions=new TreeMap();

    /** Основной конструктор загрузки  */
    public ExWFT(GraphPanel p,Graph_2 g,String s) {
        super();

        panel=p;
        gr=g;
        sFile=s;

        try{
           outFile();

           // Runs only when outFile returned normally; any exception it rethrew lands in the catch
           // below instead.
           gr.messt.setMsg("");
           gr.mm.mess("Success save to "+sFile+" OK");
        }catch(Exception ev){
           gr.mm.mess("Exception! Not save to "+sFile);
        }

    }
    /** Основной метод генерации файла  */
    void outFile(){
      try{
        out=new FileOutputStream(sFile); //Обычный вывод
        // The header must come first, and node activities are written before procWFT because the
        // process blocks refer to them by ACTIVITY_NAME.
        headWFT();

        getListNode();  //Генерация Node's
        procWFT();      //Генерация процесса и Edges

        fClose();
      }catch(Exception ev) {
        // Closes the stream before rethrowing so the file handle is released; the partly written
        // file stays on disk.
        fClose();
        throw new RuntimeException(ev);
      }
    }
    /** Генерация заголовка файла  */
    void headWFT(){
      String s="# Oracle Workflow Process Definition \n\n"+
               "VERSION_MAJOR = 2 \n"+
               "VERSION_MINOR = 6 \n"+
               "LANGUAGE = \"AMERICAN\" \n\n"+
               "ACCESS_LEVEL = 100 \n\n"+
               "BEGIN ITEM_TYPE \""+ITEM_TYPE+"\" \n"+
               "  PROTECT_LEVEL = 100 \n"+
               "  CUSTOM_LEVEL = 100 \n"+
               "  DISPLAY_NAME = \""+DISPLAY_ITEM_TYPE+"\" \n"+
               "  DESCRIPTION = \""+DESCRIPTION_ITEM_TYPE+"\" \n"+
               "  PERSISTENCE_TYPE = TEMP \n"+
               "  PERSISTENCE_DAYS = 0 \n"+
               "END ITEM_TYPE \n\n";
        fPrintLine(s);
    }
    /** Генерация заголовка процесса  */
    void procWFT(){
      String s="BEGIN ACTIVITY \""+ITEM_TYPE+"\" \"DGR\" \n"+
               "  PROTECT_LEVEL = 100 \n"+
               "  CUSTOM_LEVEL = 100 \n"+
               "  DISPLAY_NAME = \"Diagramm\" \n"+
               "  DESCRIPTION = \"DynamicReverseEngine Diagramm\"\n"+
               "  TYPE = PROCESS \n"+
               "  RESULT_TYPE = * \n"+
               "  RERUN = RESET \n"+
               "  COST = 0 \n"+
               "  ICON_NAME = PROCESS.ICO \n"+
               "  ERROR_ITEM_TYPE = \"WFERROR\" \n"+
               "  RUNNABLE = Y \n\n";

      fPrintLine(s);

      getListEdge();     //Генерация активностей процесса и переходов

      fPrintLine("END ACTIVITY \n\n");
    }
    /** Генерация Node's  */
    void getListNode(){
      // Walks the first nnodes entries of vnode, which must hold at least that many Node objects.
      for(int i=0;i<panel.nnodes;i++){
          Node n=(Node)panel.vnode.get(i);

          outNode(n);
      }
    }
    /** Генерация Node  */
    void outNode(Node n){
      String f="DATABASE.ICO";

      String fact="";
      String actIdObj=getIDNode(n);
      String actDispl=n.own+"."+n.titl+"."+n.lbl;
      String actDescr=n.own+"."+n.titl+"."+n.lbl;

      // Database program objects get the function icon and a FUNCTION attribute; for owner SCOTT,
      // titl PROCEDURE and lbl P1 the attribute is "SCOTT.PROCEDURE.P1", while any other titl
      // keeps DATABASE.ICO and no FUNCTION line.
      if(n.titl.equals("TRIGGER") ||
         n.titl.equals("FUNCTION") ||
         n.titl.equals("PROCEDURE") ||
         n.titl.equals("PACKAGE") ||
         n.titl.equals("PACKAGE BODY")){
          f="FUNCTION.ICO";
          fact="  FUNCTION = \""+actDispl+"\" \n";
      }

      String s="BEGIN ACTIVITY \""+ITEM_TYPE+"\" \""+actIdObj+"\"\n"+
               "  PROTECT_LEVEL = 100 \n"+
               "  CUSTOM_LEVEL = 100 \n"+
               "  DISPLAY_NAME = \""+actDispl+"\" \n"+
               "  DESCRIPTION = \""+actDescr+"\"\n"+
               "  TYPE = FUNCTION \n"+
               ""+fact+""+
               "  RESULT_TYPE = * \n"+
               "  RERUN = IGNORE \n"+
               "  COST = 1 \n"+
               "  ICON_NAME = "+f+" \n"+
               "  ERROR_ITEM_TYPE = \"WFERROR\" \n"+
               "  RUNNABLE = Y \n"+
               "END ACTIVITY \n\n";
      fPrintLine(s);
    }
    /** Генерация Edge  */
    void getListEdge(){
      for(int i=0;i<panel.nnodes;i++){
          Node n=(Node)panel.vnode.get(i);

          outNodeAct(n);

          // For each node, every edge is scanned, so the cost grows as nodes times edges.
          for(int j=0;j<panel.nedges;j++){
            Edge e=(Edge)panel.vedge.get(j);
            // The target is matched against intNode, but the source is looked up by using e.from
            // as a position in vnode, so the two agree only when each node sits at the index equal
            // to its intNode.
            if(e.to==n.intNode){
                Node nfrom=(Node)panel.vnode.get(e.from);
                outEdge(n,nfrom);
            }
          }
          // Written after every opened block, even when the node has no incoming edges, so BEGIN
          // and END always pair up.
          closeNodeAct();
      }
    }
    /** Генерация начала описания активности процесса  */
    void outNodeAct(Node n){
      String actIdObj=getIDNode(n);
      String actDispl=n.own+"."+n.titl+"."+n.lbl;
      String actDescr=n.own+"."+n.titl+"."+n.lbl;

      String s="  BEGIN PROCESS_ACTIVITY \""+actIdObj+"\" \n"+

               "    ACTIVITY_ITEM_TYPE = \""+ITEM_TYPE+"\" \n"+
               "    ACTIVITY_NAME = \""+actIdObj+"\" \n"+
               "    ICON_GEOMETRY = \""+(n.sx-offs)+","+(n.sy-offs)+"\" \n"+
               "    VALUE_TYPE = CONSTANT \n\n";

      fPrintLine(s);

    }
    /** Генерация конца описания активности процесса */
    void closeNodeAct(){
      String s="  END PROCESS_ACTIVITY\n\n";

      fPrintLine(s);
    }
    /** Генерация перехода (без повторов одинаковой геометрии) */
    void outEdge(Node nto,Node nfrom){
       // The target node supplies the first point and the source node the second; target at
       // 300,250 and source at 500,400 give "100,50:300,200:".
       int x1=nto.sx-offs;
       int y1=nto.sy-offs;
       int x2=nfrom.sx-offs;
       int y2=nfrom.sy-offs;

       String actIdObj=getIDNode(nfrom);
       String atrG=x1+","+y1+":"+x2+","+y2+":";
       String atrKey="k"+atrG;
       // A second edge whose endpoints sit at the same positions is skipped, even if it joins
       // different nodes.
       if(!transitions.containsKey(atrKey)){
         String s="    BEGIN ACTIVITY_TRANSITION \"*\" \""+actIdObj+"\" \n"+

               "      ARROW_GEOMETRY = \"1;0;0;0;0.500000;"+atrG+"\" \n"+
               "    END ACTIVITY_TRANSITION \n\n";

         transitions.put(atrKey,atrG);
         fPrintLine(s);
       }
    }
    /** Возвращает ID Node для формата WFT */
    String getIDNode(Node n){
      // Produces the name used both as the activity name and as the transition source, so both
      // places must use this method.
      String idnode=null;

      if(!n.idObj.equals("-1")){
        int il=n.idObj.length();

        // Keeps at most the last 30 characters; a 35-character idObj yields characters 5 to 34,
        // and two ids ending in the same 30 characters yield the same name.
        if(il<=30)
            idnode=n.idObj;
        else if(il>30)
	    idnode=n.idObj.substring(il-30,il);
      }else if(n.idObj.equals("-1")){
          // An idObj of "-1" marks a node without an object id; intNode 7 becomes "N7".
          idnode="N"+n.intNode;
      }

      return idnode;
    }
    /**
    *   Запись строки в файл
    */
    void fPrintLine(String s){
      try{
        // Encodes with the platform default charset.
        byte [] b=s.getBytes();
        out.write(b);
      }catch(Exception ev){ throw new RuntimeException(ev); }
    }

    void fClose(){
        try{
          // Close errors are ignored, since this also runs on the failure path.
          out.close();
        }catch(Exception ev){}
    }
}
