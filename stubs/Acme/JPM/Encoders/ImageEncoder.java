// Stand-in for Acme Labs' Acme.JPM.Encoders.ImageEncoder, written from this project's call sites; not the original.
package Acme.JPM.Encoders;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the image of an Image or ImageProducer to an output stream in the
 * format of the subclass.  encode() takes the image's pixels and hands them on
 * as a BufferedImage; the stream is left open.
 */
public abstract class ImageEncoder {
  protected ImageProducer producer;
  protected OutputStream out;

  public ImageEncoder(Image img, OutputStream out) {
    this(img.getSource(), out);
  }

  public ImageEncoder(ImageProducer producer, OutputStream out) {
    this.producer = producer;
    this.out = out;
  }

  /**
   * Acme's class feeds subclasses through encodeStart, encodePixels and encodeDone; this stub
   * passes one BufferedImage to write.
   */
  public void encode() throws IOException {
    Image img = Toolkit.getDefaultToolkit().createImage(producer);
    PixelGrabber grabber = new PixelGrabber(img, 0, 0, -1, -1, true);
    try {
      if (!grabber.grabPixels()) throw new IOException("Image could not be read");
    } catch (InterruptedException e) {
      throw new IOException("Image reading interrupted");
    }
    int w = grabber.getWidth();
    int h = grabber.getHeight();
    if (w <= 0 || h <= 0) throw new IOException("Image has no pixels");
    BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    image.setRGB(0, 0, w, h, (int[]) grabber.getPixels(), 0, w);
    write(image);
    out.flush();
  }

  /** Writes the image to out in the subclass's format. */
  protected abstract void write(BufferedImage image) throws IOException;
}
