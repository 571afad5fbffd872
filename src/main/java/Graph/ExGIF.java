/*
 * Encodes the graph panel's offscreen image as a GIF file as soon as it is constructed, and
 * reports success or failure through Graph_2.mm.
 */
package Graph;

import Acme.JPM.Encoders.GifEncoder;
import Acme.JPM.Encoders.ImageEncoder;

import java.awt.Image;
import java.awt.Panel;
import java.io.FileOutputStream;

public class ExGIF extends Panel {
  GraphPanel panel;
  Graph_2 gr;


  public ExGIF(GraphPanel panel, Graph_2 gr,String file) {
      this.panel=panel;
      this.gr=gr;
      try {
        saveGIF(file);
      }catch (Exception e) {
        Graph_2.mm.mess("Exception save .GIF "+e.toString());
      }

  }

  void saveGIF(String fileName) {

    FileOutputStream out;
    boolean ex=true;
    // drawPict is switched off and the panel redrawn before capture; it is restored and gr
    // restarted afterwards, even when encoding fails.
    boolean tp=panel.drawPict;
    panel.drawPict=false;
    gr.p_update();
    panel.repaint();

    // gr stays stopped while the offscreen image is encoded.
    gr.stop();
    try {
        Image im = panel.offscreen;
          
        out=new FileOutputStream (fileName);

        ImageEncoder encoder = new GifEncoder (im,out);
        encoder.encode();
        out.close();

    } catch (Exception e) {
        ex=false;
        Graph_2.mm.mess("Exception save .GIF "+e.toString());
    }
    panel.drawPict=tp;
    gr.start();
    if (ex) Graph_2.mm.mess("Success save to "+fileName+", OK!");
  }


}
