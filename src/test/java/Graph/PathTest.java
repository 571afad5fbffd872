package Graph;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * "Schema Assistent" -> Group actions -> Use working theory: fPathPL runs path0/3 of
 * DynamicReverseEngine_getPaths.pl in tuProlog's Agent between the two checked nodes PROJ and EMP of the
 * sample diagram; the path diagram is a new choice entry, its edges coloured #fefe00.
 */
public class PathTest {

   static void search(final Graph_2 g, String key) throws Exception {
      // Exactly PROJ and EMP are checked: the path runs between these two.
      MenuDriver.check(new String[] { "PROJ", "EMP" });
      int items = g.ctrlGPanel.cb_gotodgr.getItemCount();
      MenuDriver.click(key);
      assertTrue(GraphFixture.waitFor(new GraphFixture.Check() {
         public boolean done() {
            return !g.panel.drawPict; // fPathPL.run ends
         }
      }, 60000));
      // Lets the new diagram's choice entry be added before the entries are counted.
      MenuDriver.idle();
      assertEquals(items + 1, g.ctrlGPanel.cb_gotodgr.getItemCount());
      // The path diagram's entry ends with the two checked nodes, ".PROJ.EMP".
      assertTrue(g.ctrlGPanel.cb_gotodgr.getSelectedItem().endsWith(".PROJ.EMP"));
      for (int i = 0; i < g.panel.nedges; i++)
         assertEquals("#fefe00", ((Edge) g.panel.vedge.get(i)).setColor);
   }

   @Test(timeout = 120000)
   public void shortestAndAllConnectionsBetweenTwoCheckedNodes() throws Exception {
      File dir = Files.createTempDirectory("path").toFile();
      Graph_2 g = MenuDriver.sample(dir, "path");
      search(g, "prolog_min");
      assertEquals(3, g.panel.nnodes); // PROJ -> ASSIGNMENT <- EMP
      assertNotNull(MenuDriver.node("ASSIGNMENT"));
      assertEquals(2, g.panel.nedges);

      // The sample is reopened so that the nodes are checked in the sample rather than in the path
      // diagram.
      MenuDriver.sample(dir, "path");
      search(g, "prolog_all"); // also through the FK column nodes
      assertEquals(7, g.panel.nnodes);
      assertNotNull(MenuDriver.node("PROJ_ID"));
      assertNotNull(MenuDriver.node("EMPNO"));
      // The primary-key index lies on no connection between PROJ and EMP.
      assertNull(MenuDriver.node("ASSIGNMENT_PK"));
   }
}
