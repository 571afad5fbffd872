/*
 * Builds one iniPL for a fresh Graph_2 before all tests and checks what it reads: quoted values
 * come back without their quotes, object types are looked up by number and carry colours, and the
 * object query names its owner.
 */
package Graph;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The settings the windows rest on, read by iniPL from DynamicReverseEngine.pl in the working directory. */
public class ConfigReadingTest {

   static iniPL dat;

   @BeforeClass
   public static void load() {
      dat = new iniPL(new Graph_2());
   }

   @Test
   public void readsQuotedValuesWithoutTheirQuotes() {
      assertEquals("javax.swing.plaf.metal.MetalLookAndFeel", dat.getLookAndFeel());
      assertEquals("images/pict.gif", dat.picture);
      assertEquals("#808080", dat.cpanelbackcolor);
      assertEquals("#000080", dat.panellinearrowcolor);
      assertEquals(12, dat.ft.font_size);
      assertEquals("127.0.0.1", dat.sm.mail_server);
   }

   @Test
   public void objectTypesByNumberAndTheirColours() {
      assertEquals("TABLE", dat.getTypeObj(1));
      // An unknown type number gives the text "NULL", while an unknown type name gives a real null
      // colour.
      assertEquals("NULL", dat.getTypeObj(999));
      assertEquals("#FFFFC0", dat.getValBack("TABLE"));
      assertEquals("#000000", dat.getValFore("VIEW"));
      assertNull(dat.getValBack("NO SUCH TYPE"));
   }

   @Test
   public void objectSqlNamesTheOwner() {
      // getSqlObjects leaves its query in the nameobject field; the query is also the assert
      // message, so a failure shows its text.
      dat.getSqlObjects("SCOTT");
      assertTrue(dat.nameobject, dat.nameobject.startsWith("select owner, object_name, object_type from all_objects"));
      assertTrue(dat.nameobject, dat.nameobject.contains("owner = 'SCOTT'"));
   }
}
