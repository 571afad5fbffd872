/*
 * Drives the text editor opened from the diagram tree through a first save, a second save to the
 * same file, and an open that first discards unsaved text, then the SQL history window and its
 * reset. Each change to the Swing components runs on the event thread through edt.
 */
package Graph;

import static org.junit.Assert.*;

import com.fenroria.Navigator;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;

import org.junit.Test;

/**
 * The text editor (InfObjEdit) as the "Schema Assistent" opens it: "Editor file.." saves its text
 * to the chosen file and again to the same file, opens another after asking about the unsaved text; the SQL history
 * is shown and reset.
 */
public class EditorTest extends PopupDriver {

   @Test(timeout = 300000)
   public void saveOpenAndSqlHistory() throws Exception {
      diagram();
      edt(new Runnable() {
         public void run() {
            Graph_2.treeM.edit_file();
         }
      });
      final InfObjEdit ed = (InfObjEdit) window(InfObjEdit.class);
      edt(new Runnable() {
         public void run() {
            ed.jTextArea.setText("select * from scott.emp;\n");
         }
      });
      File dir = Files.createTempDirectory("editortest").toFile(), one = new File(dir, "one.sql"), two = new File(dir, "two.txt");
      // With no file yet, Save.. opens a chooser instead of writing; chooseFile answers it with
      // one.sql, and the title then carries that path.
      menu(ed, "Save..", false); // no file yet: the chooser
      chooseFile(one);
      assertEquals("select * from scott.emp;\n", new String(Files.readAllBytes(one.toPath()), "UTF-8"));
      assertEquals("Source Text Editor - " + one.getPath(), ed.getTitle());
      edt(new Runnable() {
         public void run() {
            ed.jTextArea.append("-- edited\n");
         }
      });
      // The editor now has a file, so Save.. writes straight to one.sql, which then holds both
      // lines.
      menu(ed, "Save..", true);
      assertEquals("select * from scott.emp;\n-- edited\n", new String(Files.readAllBytes(one.toPath()), "UTF-8"));

      Files.write(two.toPath(), "other text".getBytes("UTF-8"));
      edt(new Runnable() {
         public void run() {
            ed.jTextArea.append("-- not saved\n");
         }
      });
      // The unsaved line makes Open.. ask first in a "Text Edit" dialog; pressing No drops that
      // line, and the chooser then loads two.txt in its place.
      menu(ed, "Open..", false);
      final JButton no = (JButton) find(((javax.swing.JDialog) window("Text Edit")).getContentPane(), JButton.class, "No");
      edt(new Runnable() {
         public void run() {
            no.doClick();
         }
      });
      chooseFile(two);
      assertEquals("other text", ed.jTextArea.getText());
      close(ed);

      edt(new Runnable() {
         public void run() {
            Graph_2.treeM.open_hist();
         }
      });
      final InfObjEdit hist = (InfObjEdit) window(InfObjEdit.class);
      // The history holds the SQL run so far, including the object query on all_objects; Start..
      // empties both the window and the SQL kept by Navigator.
      assertEquals(1, hist.fl);
      assertTrue(hist.jTextArea.getText().contains("from all_objects"));
      menu(hist, "Start..", true); // Reset
      assertEquals("", hist.jTextArea.getText());
      assertEquals("", Navigator.getSObj.cOra.sSql);
      close(hist);
   }
}
