/*
 * Creates a DOCS table with one BLOB and one CLOB column, adds it to the diagram and round-trips
 * each LOB through temp files using the column node's grid. Stored values are checked with
 * separate JDBC queries, and the written files are read back with Files. columnGrid opens a
 * column's grid and selects its row 0, the row that the LOB buttons act on.
 */
package Graph;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * LOB columns in the data grid: a column node's "Show/Edit data" grid with its ROWID column,
 * ">>" writes the selected row's BLOB/CLOB to the chosen file (BLOBtoFile, CLOBtoFile), "<<" loads a file into it
 * (FileToBLOB, FileToCLOB).
 */
public class LobTest extends PopupDriver {

   /**
    * The column node is matched by owner DOCS and label col, with any title.
    */
   static InfObjGrid columnGrid(String col) throws Exception {
      popup(node("DOCS", col, null));
      choose(true, "Show/Edit data");
      final InfObjGrid gr = (InfObjGrid) window(InfObjGrid.class);
      edt(new Runnable() {
         public void run() {
            // The table has a single row, so row 0 is the only row that can be selected.
            gr.jdbTable.setRowSelectionInterval(0, 0);
         }
      });
      return gr;
   }

   @Test(timeout = 300000)
   public void blobAndClobThroughFilesAndBack() throws Exception {
      diagram();
      execute("CREATE TABLE SCOTT.DOCS (DOC_ID NUMBER(4) CONSTRAINT DOCS_PK PRIMARY KEY, PIC BLOB, TXT CLOB)");
      execute("INSERT INTO SCOTT.DOCS VALUES (1, X'CAFEBABE00FF', 'first text')");
      popup(add("SCOTT", "DOCS", "TABLE"));
      // Adds the column nodes PIC and TXT that columnGrid looks up.
      choose(true, "Show all fields");
      File dir = Files.createTempDirectory("lobtest").toFile();

      InfObjGrid gr = columnGrid("PIC");
      assertEquals("select rowid, t.PIC from SCOTT.DOCS t", gr.jdbTextField.getText());
      File out = new File(dir, "pic.BLOB"), in = new File(dir, "new.BLOB");
      // The press is not waited for because the file chooser is modal; chooseFile answers it from
      // the test thread.
      press(gr.jButtonLOBtoFile, false);
      chooseFile(out);
      assertArrayEquals(new byte[] {(byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE, 0, (byte) 0xFF}, Files.readAllBytes(out.toPath()));
      Files.write(in.toPath(), new byte[] {1, 2, 3, (byte) 0xFE});
      press(gr.jButtonLOBfromFile, false);
      chooseFile(in);
      // rawtohex returns the stored bytes as hex text, which is lower-cased so it can be compared
      // with the literal.
      assertEquals("010203fe", query("select rawtohex(pic) from scott.docs").toLowerCase());
      assertTrue(Arrays.equals(Files.readAllBytes(in.toPath()), (byte[]) gr.jdbTable.getValueAt(0, 1))); // grid refreshed
      close(gr);

      gr = columnGrid("TXT");
      out = new File(dir, "txt.CLOB");
      in = new File(dir, "new.CLOB");
      press(gr.jButtonLOBtoFile, false);
      chooseFile(out);
      // The CLOB's text is expected to come back as UTF-8 bytes.
      assertEquals("first text", new String(Files.readAllBytes(out.toPath()), "UTF-8"));
      Files.write(in.toPath(), "second text\nline two".getBytes("UTF-8"));
      press(gr.jButtonLOBfromFile, false);
      chooseFile(in);
      // The embedded newline has to survive the load into the CLOB.
      assertEquals("second text\nline two", query("select txt from scott.docs"));
      close(gr);
   }
}
