/*
 * Writes the graph held by a GraphPanel to a file as Word-flavoured HTML with VML drawings. The
 * constructor takes font metrics from the panel's off-screen graphics and calls outFile at once.
 * outFile writes the header, one arrowed line per edge, one filled two-line box per node, then the
 * footer, all through the shared stream out. saveEdge and saveNode size boxes by one rule: the
 * wider of the title and owner.label texts plus oW, with fixed height H. Exceptions are swallowed,
 * so a failure ends the export silently.
 */
package Graph;

import java.awt.FontMetrics;
import java.awt.Panel;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ExHTML extends Panel {

   GraphPanel panel;
   Graph_2 gr;

   String sFile ="";
   OutputStream out=null;
   FontMetrics fm;

   /**
    * H is the height of every node box in points and oW the padding added to the measured text
    * width; saveEdge uses both to locate box edges.
    */
   int H=36,oW=30;


  public ExHTML(GraphPanel panel,Graph_2 gr,String sFile) {
      this.panel=panel;
      this.gr=gr;
      this.sFile=sFile;
     // fm must be set before outFile runs, since every box width and edge end point is measured
     // with it.
     fm=this.panel.offgraphics.getFontMetrics();

     try {
         outFile(); 
     } catch(Exception err) {}
  }

   String pHeaderHTML="<html xmlns:v=\"urn:schemas-microsoft-com:vml\" \n"+
   "xmlns:o=\"urn:schemas-microsoft-com:office:office\" \n"+
	"xmlns:w=\"urn:schemas-microsoft-com:office:word\" \n"+
	"<head><meta http-equiv=Content-Type content=\"text/html;charset=windows-1251\"> \n"+
	"<meta name=ProgId content=Word.Document> \n"+
	"<!--[if !mso]><style> \n"+
		"v\\:* {behavior:url(#default#VML);} \n"+
		"o\\:* {behavior:url(#default#VML);} \n"+
		"w\\:* {behavior:url(#default#VML);} \n"+
		".shape {behavior:url(#default#VML);} \n"+
		"</style><![endif]-->"+
	"<!--[if gte mso 9]><xml> \n"+
	"<o:DocumentProperties><o:Author>DynamicReverseEngine</o:Author> \n"+
		"<o:LastAuthor>DynamicReverseEngine</o:LastAuthor> \n"+
		"<o:Revision>1</o:Revision> <o:TotalTime>1</o:TotalTime> \n"+
		"<o:Created>1900-01-01T01:01:00Z</o:Created> \n"+
		"<o:LastSaved>1900-01-01T01:01:00Z</o:LastSaved> \n"+
		"<o:Pages>1</o:Pages><o:Characters>2</o:Characters> \n"+
		"<o:Company>FreeWare</o:Company><o:Lines>1</o:Lines> \n"+
		"<o:Paragraphs>1</o:Paragraphs> \n"+
		"<o:CharactersWithSpaces>2</o:CharactersWithSpaces> \n"+
		"<o:Version>9.3821</o:Version></o:DocumentProperties> \n"+
	"</xml><![endif]--><!--[if gte mso 9]><xml></xml><![endif]--> \n"+
	"<style><!-- p.MsoNormal,li.MsoNormal,div.MsoNormal \n"+
		"{mso-style-parent:\"\";margin:0cm;margin-bottom:.0001pt;mso-pagination:widow-orphan; \n"+
		"font-size:12.0pt;font-family:\"Courier New\"; \n"+
		"mso-fareast-font-family:\"Courier New\";} \n"+
		"h1 \n"+
		"{mso-style-next:\"\";margin:0cm;margin-bottom:.0001pt;mso-pagination:widow-orphan; \n"+
		"page-break-after:avoid;mso-outline-level:1;font-size:14.0pt; \n"+
		"mso-bidi-font-size:12.0pt;font-family:\"Courier New\";mso-font-kerning:0pt; \n"+
		"font-weight:normal;} \n"+
		"@page Section1 \n"+
		"{size:595.3pt 841.9pt;margin:0cm 42.55pt 2.0cm 0cm;mso-header-margin:35.45pt; \n"+
		"mso-footer-margin:35.45pt;mso-paper-source:0;} \n"+
		"div.Section1 {page:Section1;} \n"+
		"--></style><!--[if gte mso 9]><xml> \n"+
	"<o:shapedefaults v:ext=\"edit\" spidmax=\"1039\"/> \n"+
	"</xml><![endif]--><!--[if gte mso 9]><xml> \n"+
	"<o:shapelayout v:ext=\"edit\"><o:idmap v:ext=\"edit\" data=\"1\"/> \n"+
	"<o:regrouptable v:ext=\"edit\"><o:entry new=\"1\" old=\"0\"/> \n"+
	"</o:regrouptable></o:shapelayout></xml><![endif]--> \n"+
	"</head><body lang=EN-US style='tab-interval:36.0pt'> \n"+
	"<div class=Section1><p class=MsoNormal><!--[if gte vml 1]> \n"+
	"\n"+
	"";

  String pFooterHTML=
	"</span><![endif]><![if !supportEmptyParas]>&nbsp;<![endif]><o:p></o:p>\n"+
	"</p></div></body></html>"+
	" \n"+
	"";


  /**
   * Builds one VML line from (x1,y1) to (x2,y2) in points, with the block arrowhead at the second
   * point; every line uses the id _x01.
   */
  String pLineHTML(double x1,double y1, double x2, double y2) {

   return("<v:line id=\"_x01\" o:spid=\"_x01\" \n"+
" style='position:absolute;z-index:1;mso-position-horizontal:absolute; \n"+
" mso-position-vertical:absolute' from=\""+x1+"pt,"+y1+" pt\""+
" to=\""+x2+"pt,"+y2+"pt\" \n"+
" o:regroupid=\"1\"><v:stroke endarrow=\"block\"/> \n"+
"</v:line> \n"+
"\n"+
"");

  }

/**
 * Rectangle shape type that every box references as #_x01, drawn over a 21600 by 21600 coordinate
 * space; it must be written before any box.
 */
String pHeadBoxHTML=
"<v:shapetype id=\"_x01\" coordsize=\"21600,21600\" o:spt=\"202\" \n"+
" path=\"m0,0l0,21600,21600,21600,21600,0xe\"> \n"+
" <v:stroke joinstyle=\"miter\"/> \n"+
" <v:path gradientshapeok=\"t\" o:connecttype=\"rect\"/> \n"+
"</v:shapetype> \n"+
"\n"+
"";


  /**
   * Returns a box at (x1,y1), len wide and H high, filled with the colour in flag, showing line1
   * and line2 as two paragraphs; its id is _x followed by Idright.
   */
  String pBoxHTML(int Idright, double x1, double y1, double len, String line1, String line2, String flag)
  {

   return(

"<v:shape id=\"_x"+Idright+"\" type=\"#_x01\" style='position:absolute; \n"+
" margin-left:"+x1+"pt;margin-top:"+y1+"pt;width:"+len+"pt;height:"+H+"pt;z-index:2; \n"+
" mso-position-vertical:absolute' o:regroupid=\"1\" fillcolor=\""+flag+"\"> \n"+
" <v:textbox><![if !mso]><table cellpadding=0 cellspacing=0 width=\"100%\"> \n"+
" <tr><td><![endif]><div> \n"+
" <p class=MsoNormal>"+line1+"</p> \n"+
" <p class=MsoNormal>"+line2+"</p> \n"+
" </div><![if !mso]></td></tr></table> \n"+
" <![endif]></v:textbox> \n"+
"</v:shape> \n"+
"\n"+
"");
  }

   void fPrintLine(String sData) {

     try {
        // The text is encoded with the platform default charset.
        byte[] data = sData.getBytes();
        out.write(data);
     } catch(Exception err) {}
  }

   void fClose() {
     try {
         out.close();
     } catch(Exception err) {}

  }


  /**
   * Order matters: header, then edges, then the shape type and boxes, then footer and close. If a
   * step throws, the remaining steps, close included, are skipped.
   */
  void outFile() {
     try {
  	 out= new FileOutputStream(sFile);
  	 fPrintLine( pHeaderHTML);
         getListEdge();
         getListNode();
         fPrintLine(pFooterHTML);
         fClose();
     } catch(Exception err) {}
  }

  void getListEdge() {

   Edge ed;
   Node n1,n2;

   for(int i=0;i< panel.nedges;i++){
          ed=(Edge)panel.vedge.get(i);
          // The line starts at the node at ed.to and ends on the box of the node at ed.from, so
          // the arrowhead points at the from node.
          n1=(Node)panel.vnode.get(ed.to);
          n2=(Node)panel.vnode.get(ed.from);
          saveEdge(n1,n2);
   }
  }

 // Draws the edge from n1 to n2, moving the end point on n2 to the side of its box facing n1
 void saveEdge(Node n1,Node n2) {


   int dl=0,dl1=0;;
 int x1=n2.x;
 int y1=n2.y;
 int x2=n1.x;
 int y2=n1.y;

 // If n2's box lies wholly above n1's top, the end goes to n2's bottom edge; if wholly below n1's
 // bottom, to its top edge. With H=36, n2.sy=0 and n1.sy=100 give 36 < 100, so y1=36.
 if(n2.sy + H < n1.sy) {
               y1=n2.sy+H;
       } else if(n2.sy > n1.sy + H) {
              y1=n2.sy;
         } else if(n1.sy >= n2.sy || n1.sy <= n2.sy + H || n1.sy + H >= n2.sy + H
                   || n1.sy + H <= n2.sy) {
                                             // Because H is positive, this third test is true
                                             // whenever it is reached, so overlapping rows keep y1
                                             // at n2.y and move the end horizontally instead.
                                             if(x1 < x2) {
   	                                            // When n2 lies left of n1, the end goes to n2's
   	                                            // right edge. For example, widths of 70 and 90 give
   	                                            // dl=100 and dl1=120, so x1 is n2.sx+120.
   	                                            dl=fm.stringWidth(n2.titl)+ oW;
   	                                            String aux=""+n2.own+"."+n2.lbl;
                                                      dl1=fm.stringWidth(aux)+ oW;
                                                     if(dl >= dl1) x1=n2.sx +dl;
                                                     else if(dl1>=dl) x1=n2.sx +dl1;
                                                      } else if(x1 > x2) {
                                                              // When n2 lies right of n1, the end goes to its left
                                                              // edge; when the x values are equal, x1 stays n2.x.
                                                              x1=n2.sx;
                                                       }
          }

         fPrintLine(pLineHTML(x2,y2,x1,y1));

   }

  void getListNode() {

    Node n;
    String flag = "";
 

  fPrintLine(pHeadBoxHTML);

   for(int i=0;i< panel.nnodes;i++){
          n=(Node)panel.vnode.get(i);

          // Only a flag equal to "Primary" gives gray; any other value gives yellow.
          if(n.flagPMD.equals("Primary")) flag="gray";
          else flag="yellow";

          // Box ids start at 2, after the _x01 used by the shape type and lines.
          saveNode((i+2),flag,n);
   }

  }

  void saveNode(int Id,String flag,Node n) {

  try {
    int dl=fm.stringWidth(n.titl)+ oW;
    String aux=""+n.own+"."+n.lbl;
    int dl1=fm.stringWidth(aux)+ oW;
    int dll=0;
    // The second test always holds when reached, so dll is the larger width, the same value
    // saveEdge uses for the right edge.
    if(dl >= dl1) dll=dl;
    else if(dl1>=dl) dll=dl1;

    fPrintLine(pBoxHTML(Id,n.sx,n.sy,dll,n.titl,aux,flag));

 } catch(Exception err) {}

  }


}
