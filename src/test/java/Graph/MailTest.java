/*
 * Checks three "Schema Assistent" actions on a connected Graph_2: sending mail from the SendMail
 * form to a local Wiser SMTP server, the About dialog and the home page viewer. Wiser is started
 * once for the whole class before the fixture connects, and it is stopped after all the tests. The
 * mail test first sends with an empty To field and expects the form to stay open with nothing
 * delivered; it then sends a filled form and checks the envelope receiver, subject, sender and
 * body of the single captured message.
 */
package Graph;

import static org.junit.Assert.*;

import jakarta.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

/**
 * "Schema Assistent" -> Help: the mail goes to the SMTP server that sendmail/6 in
 * DynamicReverseEngine.pl names (127.0.0.1, JavaMail's port 25), here a local Wiser; About; the home page.
 */
public class MailTest {

   /**
    * Shared by all the tests; the mail test's message counts assume that no other test sends mail.
    */
   static Wiser smtp;
   static Graph_2 g;

   @BeforeClass
   public static void start() throws Exception {
      // A new server is built on each try and started again one second later; the 31st failure (i
      // == 30) is rethrown, so the wait is about 30 s at most.
      for (int i = 0;; i++) { // port 25 may be held a while by another run's server
         smtp = Wiser.port(25);
         try {
            smtp.start();
            break;
         } catch (RuntimeException e) {
            if (i == 30) throw e;
            Thread.sleep(1000);
         }
      }
      // Connected only after the SMTP server is up, so the program can reach it when the mail is
      // sent.
      g = GraphFixture.connected();
   }

   @AfterClass
   public static void stop() {
      smtp.stop();
   }

   @Test(timeout = 60000)
   public void sendMailArrivesWithTheFormsFields() throws Exception {
      MenuDriver.click("send_mail");
      final SendMail m = (SendMail) MenuDriver.window(SendMail.class);
      assertEquals("127.0.0.1", m.mailServerTextField.getText());
      assertEquals("dre@localhost", m.fromText.getText());
      // The form's prefilled defaults are checked before any field is changed.
      assertEquals("Sent from the Schema Analyser.", m.bodyTextArea.getText());
      GraphFixture.onEdt(new Runnable() {
         public void run() {
            m.toText.setText("");
         }
      });
      // The "To:" error appears only as text printed to System.out, so it is captured while the
      // click runs on the EDT.
      String said = MenuDriver.printedBy(new Runnable() {
         public void run() {
            m.sendButton.doClick();
         }
      });
      assertTrue(said, said.contains("Field 'To:' not defined.."));
      assertTrue(m.isShowing());
      assertEquals(0, smtp.getMessages().size());
      GraphFixture.onEdt(new Runnable() {
         public void run() {
            m.toText.setText("reader@localhost");
            m.subjectText.setText("Diagram note");
            m.bodyTextArea.setText("PROJ and EMP meet in ASSIGNMENT.");
            // The click runs in the same EDT task, right after the fields are set.
            m.sendButton.doClick();
         }
      });
      assertFalse(m.isShowing());
      assertEquals(1, smtp.getMessages().size());
      WiserMessage w = (WiserMessage) smtp.getMessages().get(0);
      assertEquals("reader@localhost", w.getEnvelopeReceiver());
      MimeMessage mm = w.getMimeMessage();
      assertEquals("Diagram note", mm.getSubject());
      assertEquals("dre@localhost", ((jakarta.mail.internet.InternetAddress) mm.getFrom()[0]).getAddress());
      // The body is trimmed so that any line break added around it does not affect the comparison.
      assertEquals("PROJ and EMP meet in ASSIGNMENT.", String.valueOf(mm.getContent()).trim());
   }

   @Test(timeout = 60000)
   public void aboutShowsTheVersion() throws Exception {
      MenuDriver.click("about");
      AuthorDlg a = (AuthorDlg) MenuDriver.window(AuthorDlg.class);
      // The About dialog must show the same version string as the running Graph_2.
      assertEquals(g.version, a.jLabel5.getText());
      a.dispose();
   }

   @Test(timeout = 60000)
   public void webPageIsTheLocalHomePage() throws Exception {
      MenuDriver.click("view_web");
      HtmlViewerDRE v = (HtmlViewerDRE) MenuDriver.window(HtmlViewerDRE.class);
      // The viewer's title is the configured home page address.
      assertEquals(Graph_2.dat.home_url_page, v.getTitle());
      assertTrue(v.jEditorPane.getText().contains("OntoBase Schema Analyser"));
      v.dispose();
   }
}
