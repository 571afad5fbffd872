/*
 * Opens the sample diagram once in a temp directory and checks its exports: a .PL save read back
 * with the same nodes, edges and colour, a GIF of the drawing, HTML, DDL and WFT text naming the
 * nodes and edges, and a VRML world with one GIF per node. All tests share that one Graph_2, so
 * the colour set in the .PL test stays for the others.
 */
package Graph;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/** "Schema Assistent" -> File (.PL open/save) on the sample diagram: each file written and matching it. */
public class ExportTest {

   static File dir;
   static Graph_2 g;

   @BeforeClass
   public static void open() throws Exception {
      dir = Files.createTempDirectory("export").toFile();
      g = MenuDriver.sample(dir, "sample");
   }

   /**
    * Fails unless the file exists and is non-empty, then returns it as UTF-8 text.
    */
   static String read(File f) throws Exception {
      assertTrue(f + " written", f.isFile() && f.length() > 0);
      return new String(Files.readAllBytes(f.toPath()), "UTF-8");
   }

   @Test(timeout = 120000)
   public void plOpenedAndSavedWithItsForeignKeyEdges() throws Exception {
      assertNotNull(MenuDriver.node("PROJ"));
      assertNotNull(MenuDriver.node("EMP"));
      int nodes = g.panel.nnodes, edges = g.panel.nedges;
      // A node colour is set so the save and reopen can show that it survives.
      MenuDriver.node("PROJ").sBColor = "#FF8080"; // a coloured node (no font of its own)
      File pl = new File(dir, "sample.PL");
      pl.delete();
      MenuDriver.click("save_pl");
      String s = read(pl);
      assertTrue(s, s.contains("name('ASSIGNMENT')"));
      // The saved text doubles the quotes around PROJ inside the foreign key query; once read
      // back, the edge info holds single quotes again.
      assertTrue(s, s.contains("info(\"select * from all_cons_columns A") && s.contains("B.table_name = ''PROJ''"));
      MenuDriver.clickAndChoose("open_pl", pl); // reads back (FK edges hold quotes)
      assertEquals(nodes, g.panel.nnodes);
      assertEquals(edges, g.panel.nedges);
      String info = "";
      // Joins the info of every edge, so one search finds the PROJ foreign key condition.
      for (int i = 0; i < edges; i++) info += ((Edge) g.panel.vedge.get(i)).info;
      assertTrue(info, info.contains("B.table_name = 'PROJ'"));
      assertEquals("#FF8080", MenuDriver.node("PROJ").sBColor);
   }

   @Test(timeout = 120000)
   public void gifIsAnImageOfTheDiagram() throws Exception {
      File f = new File(dir, "d.gif");
      MenuDriver.clickAndChoose("exp_gif", f);
      BufferedImage im = ImageIO.read(f);
      assertEquals(g.panel.offscreen.getWidth(null), im.getWidth());
      Node n = MenuDriver.node("ASSIGNMENT");
      // 0xFFFFFFC0 is opaque #FFFFC0, the TABLE background from the settings; the pixel at the
      // node's position has it, and a corner pixel must not.
      assertEquals(0xFFFFFFC0, im.getRGB(n.x, n.y)); // its box in the TABLE colour (object_type 1)
      assertTrue(im.getRGB(2, 2) != 0xFFFFFFC0);
   }

   @Test(timeout = 120000)
   public void htmlDdlWftNameTheNodesAndEdges() throws Exception {
      File h = new File(dir, "d.html"), d = new File(dir, "d.sql"), w = new File(dir, "d.wft");
      MenuDriver.clickAndChoose("exp_htm", h);
      MenuDriver.clickAndChoose("exp_ddl", d);
      MenuDriver.clickAndChoose("exp_wft", w);
      String html = read(h), ddl = read(d), wft = read(w);
      assertTrue(html.contains("ASSIGNMENT") && html.contains("PROJ") && html.contains("<v:line"));
      assertTrue(ddl, ddl.contains("COMMENT ON TABLE \"PROJ\" is '\"SCOTT\".TABLE';"));
      assertTrue(ddl, ddl.contains("ALTER TABLE \"ASSIGNMENT\" ADD ( CONSTRAINT R1 FOREIGN KEY(ID) REFERENCES \"PROJ\"(ID));"));
      assertTrue(wft, wft.contains("BEGIN ITEM_TYPE \"DRE\"") && wft.contains("DISPLAY_NAME = \"SCOTT.TABLE.EMP\""));
      assertTrue(wft, wft.contains("BEGIN ACTIVITY_TRANSITION"));
   }

   @Test(timeout = 120000)
   public void wrlWorldWithAGifPerNode() throws Exception {
      // exp_wrl writes into a new directory in the working directory whose name starts with vrml,
      // found by comparing listings taken before and after.
      String[] before = new File(".").list();
      MenuDriver.click("exp_wrl");
      File world = null;
      String[] now = new File(".").list();
      for (int i = 0; i < now.length; i++)
         if (now[i].startsWith("vrml") && !java.util.Arrays.asList(before).contains(now[i])) world = new File(now[i]);
      assertNotNull("vrml<date> dir", world);
      try {
         String wrl = read(new File(world, "vrml.wrl"));
         assertTrue(wrl.startsWith("#VRML V2.0 utf8"));
         for (int i = 0; i < g.panel.nnodes; i++) {
            String lbl = ((Node) g.panel.vnode.get(i)).lbl;
            assertTrue(lbl, wrl.contains("url \"" + lbl + ".gif\""));
            assertNotNull(lbl, ImageIO.read(new File(world, lbl + ".gif")));
         }
      } finally {
         // Empties the world directory first, since File.delete does not remove a directory that
         // still holds files.
         File[] fs = world.listFiles();
         for (int i = 0; i < fs.length; i++) fs[i].delete();
         world.delete();
      }
   }
}
