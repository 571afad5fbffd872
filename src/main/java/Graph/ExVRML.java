package Graph;

import Acme.JPM.Encoders.GifEncoder;
import Acme.JPM.Encoders.ImageEncoder;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

public class ExVRML extends Panel{
  OutputStream f = null;
  String cPath;
  GraphPanel panel;
  Graph_2 gr;
  Vector xyzLib = new Vector(125); // Аккумулятор данных VRML
  int xyzLibCount = 0; // счетчик кол-ва элементов в xyzLib (Аккумуляторе данных VRML)

  public ExVRML(GraphPanel panel, Graph_2 gr) {
    this.panel = panel;
    this.gr = gr;
    try {
      cPath = setExDir(); // определить (задать) директорию, куда экспортируется VRML
      // "<null>" is the sentinel from setExDir when no directory was created.
      if (!cPath.equals("<null>")) {
        f = new FileOutputStream(cPath+"/vrml.wrl"); // создать в этой директории файл для VRML
        addVectorLib0(); //наполнить Аккумулятор данных VRML
        // paintWRL ends in exportWrl, which closes f. Nothing may write to f after this.
        paintWRL();     // вывод узлов в .GIF и экспорт в VRML
        // The temporary 0.gif is needed only until the last node's crop is encoded.
        delTmpGifFile();
        gr.messt.setMsg("");
        Graph_2.mm.mess("OK VRML export! Directory export "+cPath);
      } else Graph_2.mm.mess("Failure export! Directory export not make.. ");
    } catch (Exception e){
      e.printStackTrace();
      Graph_2.mm.mess("Failure export! "+e);
    }
  }
  //----------------------------------------------------------------------------
  //--------------------------- блок работы с файлами экспорта -----------------

  String setExDir() {  // создать каталог для экспорта, имя по текущей дате и времени
    String cD = "";
    Calendar c = Calendar.getInstance();
    StringBuffer sB = new StringBuffer("vrml");
    sB.append(c.get(Calendar.DATE));
    // MONTH is zero-based and HOUR is 12-hour. The fields are appended without padding or
    // separators.
    sB.append(c.get(Calendar.MONTH));
    sB.append(c.get(Calendar.YEAR));
    sB.append(c.get(Calendar.HOUR));
    sB.append(c.get(Calendar.MINUTE));
    sB.append(c.get(Calendar.SECOND));
    // Graph_2.cPath is prepended as is, so any separator must already end it.
    cD = Graph_2.cPath+sB.toString();
    File fileres = new File(cD);
    // mkdirs returns false if the directory already exists, and the export is then refused.
    if (fileres.mkdirs()) //Создание каталога
      return cD;
    else return "<null>";
  }

  //------------------------------------------------------------------------------
  //------------------------------- блок вывода VRML -----------------------------
  double xOffs=0.5;    //Параметры контуров сферы, в которую вписан 3D Box
  double yOffs=0.25;
  double zOffs=0.5;
  double xOffsM=0.045;
  double zOffsM=0.045;
  double yOffsM=0.025;
  double Sph[] = new double[6];
  double Box1[] = new double[3];   //Точка 3D Box ведущая
  {Box1[0]=0;Box1[1]=0;Box1[2]=0;}
  double Box2[] = new double[3];   //Точка 3D Box ведомая

  HashMap hM = new HashMap();   //Хэш для "пометки" занятых сфер
  HashMap hMD = new HashMap();   //Хэш параметров сфер по номеру узла

  //------------------- блок расчета параметров линии вокруг сферы

  /*   формирует координаты начала и конца линии между двумя точками 3D Box,
  чтобы использовать эти координаты для вывода линии в VRML

вызывает последовательно методы: optLine(), controlKeySph0(), controlKeySph();
          recalcCoord0(), recalcCoord().

на выходе формирует Sph[];
          */

  double optLine1(double x,double offs,int flag) {  //корректирует нач./кон. коорд. оси.
    double x1 = 0;
    // Any flag other than -1 or 1 yields 0.
    if (flag==-1) x1 = x-offs;
    else if (flag==1) x1 = x+offs;
    return x1;
  }

  double[] optLine2(double x1,double x2,double offs) {
    double x11 = 0,x22 = 0;
    double xArr[] = new double[2];
    // Equal inputs return {0,0}. optLine calls this only for differing coordinates.
    if (x1>x2) {
      x11 = optLine1(x1,offs,-1);
      x22 = optLine1(x2,offs,1);
    }
    else if (x1 <x2) {
      x11 = optLine1(x1,offs,1);
      x22 = optLine1(x2,offs,-1);
    }
    xArr[0]=x11;xArr[1]=x22;
    return xArr;
  }

  void optLine(double pVecL[],double pVecL2[]) {
    double POneSph[] = new double[6];
    double[] PSph = new double[2];
    using15Plane:
    {
      if (pVecL[0]==pVecL2[0]) // (ось параллельна OX и || координатной пл-сти YZ) исключить перекрытие "переносов" 3Box
      {
        POneSph[0] = pVecL[0];POneSph[3] = pVecL[0];
      }
      if (pVecL[1]==pVecL2[1]) // (ось параллельна OY и || координатной пл-сти XZ) исключить перекрытие "переносов" 3Box
      {
        POneSph[1] = pVecL[1];POneSph[4] = pVecL[1];
      }
      if (pVecL[2]==pVecL2[2]) // (ось параллельна OZ и || координатной пл-сти XY) исключить перекрытие "переносов" 3Box
      {
        POneSph[2] = pVecL[2];POneSph[5] = pVecL[2];
      }
      // Each end moves inward by the box half-size along every axis where the ends differ. These
      // are 0.5, 0.25 and 0.5, matching "Box { size 1 .5 1 }". For example, x from 0 to 1.5
      // becomes 0.5..1.0, and y from 0 to 1 becomes 0.25..0.75.
      if (pVecL[0]!=pVecL2[0]) {
        PSph = optLine2(pVecL[0],pVecL2[0],xOffs); //определяет масштаб сферы для оси
        POneSph[0] = PSph[0]; //начала оси
        POneSph[3] = PSph[1]; //конца оси
      }
      if (pVecL[1]!=pVecL2[1]) {
        PSph = optLine2(pVecL[1],pVecL2[1],yOffs);
        POneSph[1] = PSph[0];
        POneSph[4] = PSph[1];
      }
      if (pVecL[2]!=pVecL2[2]) {
        PSph = optLine2(pVecL[2],pVecL2[2],zOffs);
        POneSph[2] = PSph[0];
        POneSph[5] = PSph[1];
      }
    }
    Sph = POneSph;

    controlKeySph0(pVecL,pVecL2);
  }

  void controlKeySph0(double[] ab,double[] cd) {
    boolean fB = false; boolean fD = false;
    double a[] = new double[3]; double b[] = new double[3];
    a[0] = Sph[0];a[1] = Sph[1];a[2] = Sph[2];
    fB = controlKeySph(a);
    b[0] = Sph[3];b[1] = Sph[4];b[2] = Sph[5];
    fD = controlKeySph(b);
    // Only the ends already taken are moved. recalcCoord0 passes new ends through unchanged.
    if ( ( fB && fD)== false) recalcCoord0(fB,a,ab,fD,b,cd);
  }

  // true, если точка новая (и занесена в Хэш); false, если уже существует
  boolean controlKeySph(double pVecS[]) {
    boolean fV = false;
    // Coordinates are joined with no separator. For example, (0.5, 1.0, -3.0) gives "k0.51.0-3.0".
    String kS = "k"+pVecS[0]+pVecS[1]+pVecS[2];
    // This check also reserves the point, so a second call with the same coordinates returns
    // false.
    if (hM.get(kS)==null) { // не существует в Хэш
      hM.put(kS,pVecS);
      fV = true;
    }
    return fV;
  }

  void recalcCoord0(boolean fB,double[] VecS,double[] ab,boolean fD,double[] DVecS,double[] cd) {
    double[] PVecS = new double[3];double[] BDVecS = new double[3];
    if (fB==false) PVecS = recalcCoord(VecS,ab);
    else PVecS = VecS;
    if (fD==false) BDVecS = recalcCoord(DVecS,cd);
    else BDVecS = DVecS;
    Sph[0] = PVecS[0];
    Sph[1] = PVecS[1];
    Sph[2] = PVecS[2];
    Sph[3] = BDVecS[0];
    Sph[4] = BDVecS[1];
    Sph[5] = BDVecS[2];
  }

  double[] recalcCoord(double pVecS[],double pab[]) {
    double PVecTarget[] = new double[3];
    double x1 = pVecS[0]; //X
    double y1 = pVecS[1]; //Y
    double z1 = pVecS[2]; //Z
    double a  = pab[0]; //X
    double b  = pab[1]; //Y
    double bd = pab[2]; //Z
    double Ly = yOffsM;   //шаг отдаления направлении Y
    boolean fC = true;
    // This steps x and z toward the target by 0.045 per pass, and y stays fixed. The loop stops
    // once the point is new, and controlKeySph has then stored it, or once x and z equal the
    // target exactly.
    do {
      if (a>x1) x1 = x1+xOffsM;   //Смещение в сторону цели x1
      else if (a<x1) x1 = x1-xOffsM;
      if (bd>z1) z1 = z1+zOffsM;   //Смещение в сторону цели z1
      else if (bd<z1) z1 = z1-zOffsM;
      // These nudges keep two coordinates from holding the same value in the concatenated key.
      if (y1==z1) {z1 = (z1+zOffsM)+zOffsM/2;} //исключить возможность определения хешем пары (всяких по трем кординатам) как существующими
      if (y1==x1) {x1 = (x1+xOffsM)+xOffsM/2;} //исключить возможность определения хешем пары (всяких по трем кординатам) как существующими
      if (x1==z1) {x1 = (x1+xOffsM)+xOffsM/2;} //исключить возможность определения хешем пары (всяких по трем кординатам) как существующими

      PVecTarget[0] = x1; PVecTarget[1] = y1; PVecTarget[2] = z1;
      fC = !controlKeySph(PVecTarget); //проверка корректной сферы на ключ в Хеш-таблицы

    if ((x1==a)&&(z1==bd)) fC = false;      // цель достигнута

   } while (fC);
  return PVecTarget;
  }

  void addBoxZ(double x,double y,double z,double valZ,int count) {
    for (int i=0;i<count;i++) {
      Box2[0] = x;
      Box2[1] = y;
      Box2[2] = z+(i*valZ);
      // The origin is skipped because Box1 sits there. For z=-3, valZ=1.5, count=5, the z values
      // are -3, -1.5, 0, 1.5 and 3.
      if ((Box2[0]!=0)||(Box2[1]!=0)||(Box2[2]!=0)) {
        optLine(Box1,Box2);
        // This copies the current Sph, so it must follow optLine for the same Box2.
        addVectorLib(Box2);
      }
    }
  }

  //------------------- блок формирования библиотеки параметров сфер
  void addVectorLib0() {
    addBoxZ(0,1,-3,1.5,5);
    addBoxZ(1.5,1,-3,1.5,5);
    addBoxZ(1.5,0,-3,1.5,5);
    addBoxZ(1.5,-1,-3,1.5,5);
    addBoxZ(0,-1,-3,1.5,5);
    addBoxZ(-1.5,-1,-3,1.5,5);
    addBoxZ(-1.5,0,-3,1.5,5);
    addBoxZ(-1.5,1,-3,1.5,5);

    addBoxZ(0,0,-3,1.5,5);
    addBoxZ(0,2,-3,1.5,5);
    addBoxZ(1.5,2,-3,1.5,5);
    addBoxZ(3,2,-3,1.5,5);
    addBoxZ(3,1,-3,1.5,5);
    addBoxZ(3,0,-3,1.5,5);
    addBoxZ(3,-1,-3,1.5,5);
    addBoxZ(3,-2,-3,1.5,5);
    addBoxZ(1.5,-2,-3,1.5,5);
    addBoxZ(0,-2,-3,1.5,5);
    addBoxZ(-1.5,-2,-3,1.5,5);
    addBoxZ(-3,-2,-3,1.5,5);
    addBoxZ(-3,-1,-3,1.5,5);
    addBoxZ(-3,1,-3,1.5,5);
    addBoxZ(-3,0,-3,1.5,5);
    addBoxZ(-1.5,2,-3,1.5,5);
    addBoxZ(-3,2,-3,1.5,5);
  }

// добавление параметров сфер в выходную (по ним выводятся 3D сферы)
  void addVectorLib(double[] pVectorSph) {
  vrmlCoordinate br = new vrmlCoordinate();
  br.xBox=pVectorSph[0];
  br.yBox=pVectorSph[1];
  br.zBox=pVectorSph[2];
  br.xSphM=Sph[0];
  br.ySphM=Sph[1];
  br.zSphM=Sph[2];
  br.xSphD=Sph[3];
  br.ySphD=Sph[4];
  br.zSphD=Sph[5];
  xyzLib.addElement(br);
  xyzLibCount++;
  }

  //----------------------------------------------------------------------------
  //------------------------------- Процедуры вывода VRML ------------------------
  public void pHead(String gifNN) {
    // This leaves the PROTO, Transform and children list open. pBody and pLine add children, and
    // pFooter closes all three and instantiates the PROTO.
    String lineWRL = "#VRML V2.0 utf8 \n"
        +"PROTO TwoColorStool [ field SFColor legColor  .8 .4 .7 \n"
        +"                      field SFColor legColor2 .7 .3 .6 \n"
        +"                      field SFColor seatColor .6 .6 .1   ] \n"
        +"{ \n"
        +"  Transform { \n"
        +"    children [ \n"
        +"      Transform { \n"
        +"       translation 0 0 0 \n"
        +"        children \n"
        +"          Shape { \n"
        +"            appearance Appearance { \n"
        +"              material Material { \n"
        +"                       diffuseColor IS seatColor \n"
        +"\t\t\ttransparency .5 \n"
        +"              } \n"
        +"\t      texture ImageTexture { url \""+gifNN+"\" } \n"
        +"            } \n"
        +"            geometry Box { size 1 .5 1 } \n"
        +"          } \n"
        +"      } \n";
       try {
         byte[] b = lineWRL.getBytes(); f.write(b);
       } catch (Exception ex){};
  }

  public void pBody(vrmlCoordinate xBDS,String modePMD,String gifNN) {
    double DVrBox[] = new double[6];
    String lineWRL = "      Transform { \n"
        +"       translation "+xBDS.xBox+" "+xBDS.yBox+" "+xBDS.zBox+"\n"
        +"        children \n"
        +"          Shape {\n"
        +"            appearance Appearance {\n"
        +"              material Material {\n"
        +"                        diffuseColor IS seatColor \n"
        +"\t\t\ttransparency .5\n"
        +"              }\n"
        +"\t      texture ImageTexture { url \""+gifNN+"\" }\n"
        +"            }\n"
        +"            geometry Box { size 1 .5 1 }\n"
        +"          }\n"
        +"      }\n";
    try {
      byte[] b = lineWRL.getBytes(); f.write(b);
    } catch (Exception ex){};
    DVrBox[0] = xBDS.xSphM;
    DVrBox[1] = xBDS.ySphM;
    DVrBox[2] = xBDS.zSphM;
    DVrBox[3] = xBDS.xSphD;
    DVrBox[4] = xBDS.ySphD;
    DVrBox[5] = xBDS.zSphD;
    pLine(DVrBox,modePMD);
  }

  public void pLine(double[] DVrBox,String modePMD) {
    double xx=0;   // координаты центра сферы
    double yy=0;
    double zz=0;
    // A mode other than "Master" or "Detail" puts the marker sphere at 0 0 0.
    if (modePMD.equals("Master")) {
      xx=DVrBox[0]; yy=DVrBox[1]; zz=DVrBox[2];
    }
    else if (modePMD.equals("Detail")) {
      xx=DVrBox[3]; yy=DVrBox[4]; zz=DVrBox[5];
    }
    String lineWRL = "      Transform {   \n"
    +"         children \n"
    +"           Shape { \n"
    +"            appearance Appearance{ material Material{ \n"
    +"                                    diffuseColor IS seatColor }} \n"
    +"             geometry IndexedLineSet { \n"
    +"               coord Coordinate {  point [ "+DVrBox[0]+" "+DVrBox[1]+" "+DVrBox[2]+" "+DVrBox[3]+" "+DVrBox[4]+" "+DVrBox[5]+" ] } \n"
    +"               coordIndex [ 0 1 ] \n"
    +"               color Color{ color[ .6 .6 .1 ] } \n"
    +"               colorPerVertex FALSE \n"
    +"             } \n"
    +"           } \n"
    +"      } \n"
    +"      Transform {\n"
    +"       translation "+xx+" "+yy+" "+zz+"\n"
    +"         children\n"
    +"           Shape {\n"
    +"            appearance Appearance {\n"
    +"              material Material { diffuseColor IS seatColor }\n"
    +"            }\n"
    +"            geometry Sphere { radius 0.03 }\n"
    +"          }\n"
    +"      }";

    try {
      byte[] b = lineWRL.getBytes(); f.write(b);
    } catch (Exception ex){};
  }

  public void pFooter() {
    // The closing brackets must match pHead's open "{", "Transform {" and "children [".
    String lineWRL = "    ] \n"
    +"  } \n"
    +"} \n"
    +"TwoColorStool { legColor 1 0 0 seatColor 0 1 0 } ";

    try {
      byte[] b = lineWRL.getBytes(); f.write(b);
    } catch (Exception ex){};
  }
  public void pClose() {
    try {
      f.close();
    } catch (Exception ex){};
  }

  //----------------------------------------------------------------------------
  //------------------------------------ Процедуры рисования .gif образов 3D Box ----------

  //для каждого узла рисует его надписи и сохраняет их в .gif, затем экспортирует VRML
  public void paintWRL() {
    // Each node is drawn into the shared offscreen buffer, which is cleared first. Every node then
    // overwrites the same 0.gif.
    Graphics og = panel.offgraphics;
    try {
      int xName=0,yName=0,yZero=130;
      int yftX=yZero;
      // Text baselines are at 130, 169 and 208, so the crop rows 100..250 in saveGifWrl contain
      // all three lines.
      int yBox=yZero+39;
      int yOwn=yZero+39*2;
      int ynW=yZero+39*3;
      int maxX=0;   //вычисляемое максимальное значение правой границы слова
      int maxWidth=0;   //вычисляемое максимальное значение правой границы всех слов
      FontMetrics fM=null;

      //-----------------------------  куб с именем
      og.setFont(new Font("Courier", Font.BOLD, 38));
      fM=og.getFontMetrics();
      for(int i=0;i<panel.nnodes;i++) {
        Node node=(Node)panel.vnode.get(i);
        og.clearRect(0,0,(int)panel.offscreensize.getWidth(),(int)panel.offscreensize.getHeight());
        og.setColor(Color.red);
        og.drawString(node.own,xName,yftX);            // красный
        og.setColor(Color.blue);
        og.drawString(node.titl,xName,yBox);                   // синий
        og.setColor(Color.black);
        og.drawString(node.lbl,xName,yOwn);                // черный
        int mX1=0,mX2=0,mX3=0;
        mX1=fM.stringWidth(node.own);
        mX2=fM.stringWidth(node.titl);
        mX3=fM.stringWidth(node.lbl);
        // maxWidth is the widest of the three strings and sets the crop width.
        if (mX1>=mX2) maxX=mX1;
        else if (mX2>=mX1) maxX=mX2;
        if (maxX>=mX3) maxWidth=maxX;
        else if (mX3>=maxX) maxWidth=mX3;
        // The file is named by node.lbl, which is the texture url that pBody writes for that node.
        saveGifWrl(node.lbl,maxWidth);
      }

    } catch (Exception ex) {ex.printStackTrace();}
    // This runs even if drawing failed partway, so some textures may be absent.
    exportWrl();
  }

  void saveGifWrl(String nGif,int maxWidth) {
    try {
//============= save .gif
      OutputStream fN = null;
      Image im0 = null;
      fN = new FileOutputStream(cPath+"/0.gif");
      ImageEncoder encoder;
      encoder = new GifEncoder(panel.offscreen, fN);
      encoder.encode();     // сохранили .gif по умолч.(0 имя) с 3D box & titl & ownTi
      fN.close();
//-----------------------------------------
//+++++++++++++++ вырезаем часть .gif с 3D Box & titl & ownTi
      im0 = getToolkit().getImage(cPath+"/0.gif");

      // The crop is 5 pixels wider than the widest text and 150 pixels tall, starting at y 100.
      CropImageFilter crImfilt = new CropImageFilter(0,100, maxWidth+5, 150);
      FilteredImageSource imPrCrImF = new FilteredImageSource(im0.getSource(),crImfilt);
//+++++++++++++++ (end) вырезаем часть .gif с 3D Box & titl & ownTi

//============= save .gif
      fN = new FileOutputStream(cPath+"/"+nGif+".gif");
      encoder = new GifEncoder(imPrCrImF, fN);
      encoder.encode();     // сохранить .gif с id="Имя"
      fN.close();
    } catch (Exception ex) {ex.printStackTrace();}
  }

  void findMD() {
    for (int i=0;i<panel.nedges;i++) {
      Edge e=(Edge)panel.vedge.get(i);
      // Edges that touch node 0 are skipped because node 0 has no entry in hMD.
      if ((e.from!=0)&&(e.to!=0)) {
        vrmlCoordinate bm=(vrmlCoordinate)hMD.get("k"+e.from);
        vrmlCoordinate bd=(vrmlCoordinate)hMD.get("k"+e.to);

    Box1[0]=bm.xBox;
    Box1[1]=bm.yBox;
    Box1[2]=bm.zBox;
    Box2[0]=bd.xBox;
    Box2[1]=bd.yBox;
    Box2[2]=bd.zBox;
    // This overwrites Box1, which is the origin only while addVectorLib0 runs in the constructor.
    // It also reserves endpoints in hM, so the same edge drawn twice gets shifted ends.
    optLine(Box1,Box2);
    pLine(Sph,"Detail");
      }
    }
  }

  void exportWrl() {
    int nnMD=0;
    // Node 0 gets no box of its own. Its label image textures the PROTO's first Box, fixed at
    // translation 0 0 0.
    Node mN = (Node)panel.vnode.get(0);
    pHead(mN.lbl+".gif");

    for (int i=1;i<panel.nnodes;i++) {
      Node bD = (Node)panel.vnode.get(i);
      // Node i (from 1) takes box i-1. xyzLib holds 124 boxes, because addVectorLib0 makes 125 and
      // skips the one at the origin. So only nodes 1..124 have a position.
      vrmlCoordinate xBDS = (vrmlCoordinate)xyzLib.get(i-1);
      // The key is "k" plus the node index, which is how findMD looks up both ends of an edge.
      // Node 0 is never stored.
      hMD.put("k"+i, xBDS);   // сохранить параметры всех Сфер с привязкой к ключу (к имени)
      pBody(xBDS,bD.flagPMD,bD.lbl+".gif");
     }
    // This must run after the loop fills hMD and before pFooter closes the children list that
    // pHead opened.
    findMD();
    pFooter();
    pClose();
  }

  void delTmpGifFile() {
     try {
       File fN = null;
       fN = new File(cPath+"/0.gif");
       fN.delete();
    } catch (Exception ex) {}
  }
}
