// Stand-in for Acme Labs' Acme.JPM.Encoders.GifEncoder, written from this project's call sites; not the original.
package Acme.JPM.Encoders;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/** Encodes an image as GIF, through javax.imageio's "gif" writer (which reduces it to 256 colours). */
public class GifEncoder extends ImageEncoder {

  public GifEncoder(Image img, OutputStream out) {
    super(img, out);
  }

  public GifEncoder(ImageProducer producer, OutputStream out) {
    super(producer, out);
  }

  protected void write(BufferedImage image) throws IOException {
    if (!ImageIO.write(image, "gif", out)) throw new IOException("No GIF writer");
  }
}
