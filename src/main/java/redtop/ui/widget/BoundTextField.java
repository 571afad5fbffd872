/*
 * Binds a single-line Swing text field to a ReferenceSupport value in both directions. Deliveries
 * arrive in deliverReferenceObject, which formats the value by field type and shows it through
 * setDeliveredText. User edits reach update from Enter, from focus loss and, once
 * addDocumentListener has been called, from every document change; update parses the text by type
 * and writes it with setBoundValue. Two flags guard the loop between these paths: delivering keeps
 * text set by a delivery from being written back, and writelock makes most deliveries that arrive
 * during a write leave the text alone.
 */
package redtop.ui.widget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.infobus.ImmediateAccess;
import javax.infobus.InvalidDataException;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import redtop.ui.Reference;
import redtop.ui.ReferenceListener;
import redtop.ui.ReferenceSupport;
import redtop.ui.ReferenceWidgetHelper;
import redtop.ui.Result;
import redtop.util.log.Logger;

/**
  *   Unlike 'BoundTextArea', this class does not have two modes: Read-Write and Read-Only, it instead only
  *   has a read-write mode.  Read only data is handled here by disabling the field and
  *   updating its background color.
  */
public class BoundTextField extends JTextField implements ReferenceListener, FocusListener, DocumentListener, ActionListener {
   public ReferenceSupport ref = null;
   private int type;
   /**
    * Fixed at construction; on every delivery it decides between an enabled field with a white
    * background and a disabled field with a tinted one.
    */
   private boolean readOnly = false;
   /**
    * Becomes true on the first addDocumentListener and is never reset; while true the field
    * listens to its own document and commits on every edit.
    */
   private boolean onKeyPress = false;
   /**
    * Null until the first addDocumentListener; the document callbacks only use it once onKeyPress
    * is set, so they never see null.
    */
   private ArrayList docListeners = null;
   private Object title = null;
   private ImmediateAccess immediateAccess = null;
   private static DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
   private static DateFormat timeFormat = DateFormat.getTimeInstance();
   /**
    * Last text written or delivered; update skips the write when the trimmed text equals it.
    */
   private String cache;
   private boolean writelock = false;
   /**
    * True only around the setText inside setDeliveredText, so document events caused by a delivery
    * are forwarded to listeners but not written back.
    */
   private boolean delivering = false;
   public final static Border EDITABLE_BORDER = LineBorder.createGrayLineBorder();
   public final static Border NON_EDITABLE_BORDER = new EmptyBorder(0, 0, 0, 0);

   /**
     * @param   ref  Reference or Constant to be bound to the UI element
     */
   public BoundTextField(Object ref) {
      this(ref, FieldNode.TYPE_TEXT);
   }//constructor

   /**
     * @param   ref       The bound value
     * @param   aType     the field type
     */
   private BoundTextField(Object ref, int aType) {
      // isEditable is true here, so the field is not read-only.
      this(ref, aType, true);
   }

   public BoundTextField(Object ref, int aType, boolean isEditable) {
      // Inverts isEditable into readOnly and passes no title.
      this(ref, aType, !isEditable, null);
   }

   /**
     * @param   readOnly     If true, disables field and changes background color to beige.
     *  Runtime-Life-Cycle changes to this state is currently not supported.
     */
   public BoundTextField(Object ref, int aType, boolean readOnly, Object title) {
      // Stored before the null check, so they are set even when the field is left unbound.
      this.readOnly = readOnly;
      this.title = title;
      if (ref == null) {
         Logger.logToCurrent(9, "BoundTextField created with null value", null,
            this, BoundTextArea.class);
         return;
      }
      setOpaque(true);
      type = aType;
      if (ref instanceof ReferenceSupport)
         this.ref = (ReferenceSupport) ref;
      else
         this.ref = null;
      getKeymap();
      // A plain object is shown once and editability is set here, since no delivery will follow;
      // commits from update have no target because ref is null.
      if (this.ref == null) {
         setText(ref.toString());
         setEditable(!readOnly);
         setEnabled(true);
      } else {
         this.ref.setReferenceListener(this);
         ReferenceWidgetHelper helper = new ReferenceWidgetHelper(this.ref, this);
      }
      repaint();
      // Action and focus listeners are added on both the plain and the bound path.
      addActionListener(this);
      addFocusListener(this);
   }//constructor

   /**
     *  Registers a DocumentListener that is notified after each edit has been
     *  written to the bound value
     */
   public void addDocumentListener(DocumentListener dl) {
      // The field registers itself on the document only once; later calls just append to
      // docListeners.
      if (!onKeyPress) {
         getDocument().addDocumentListener(this);
         onKeyPress = true;
         docListeners = new ArrayList();
      }
      docListeners.add(dl);
   }

   protected Document createDefaultModel() {
      switch (type) {
         case FieldNode.TYPE_TEXT :
            return super.createDefaultModel();
         default :
            return super.createDefaultModel();
      }
   }

   /**
    * Synchronized like update, so a delivery and a write on different threads do not interleave; a
    * delivery made on the same thread from inside update still re-enters, which writelock handles.
    */
   public synchronized void deliverReferenceObject(ReferenceSupport refSupport, Object anObj, boolean write) {
      if (anObj instanceof ImmediateAccess) {
         immediateAccess = (ImmediateAccess) anObj;
         anObj = immediateAccess.getValueAsObject();
      } else {
         immediateAccess = null;
      }
      // No data and the listed error results blank the text and return before editability and
      // colors are set, even in the middle of a write.
      if (anObj == Result.NO_DATA) {
         setDeliveredText("");
         return;
      }
      if (anObj instanceof Result.NoSuchDataSource ||
         anObj instanceof Result.NoPropertySupport ||
         anObj instanceof Result.NoSuchAttribute ||
         anObj instanceof Result.NoSuchRow) {
         setDeliveredText("");
         return;
      }

      // Reached only by real values; during a write the echoed value is dropped so the text being
      // written is not replaced.
      if (writelock)
         return;
      // Type 8 is decided by the first value delivered
      if (type == FieldNode.TYPE_AUTO && anObj != null) {
         // For example, an Integer or BigInteger gives the int type; only the first non-null value
         // decides.
         if (anObj instanceof java.util.Date)
            type = FieldNode.TYPE_DATE;
         else if (anObj instanceof Integer || anObj instanceof BigInteger)
            type = FieldNode.TYPE_INT;
         else if (anObj instanceof Float || anObj instanceof Double)
            type = FieldNode.TYPE_FLOAT;
         else
            type = FieldNode.TYPE_TEXT;
         setDocument(createDefaultModel());
         // The new document has no listeners, so the field re-registers itself when it is watching
         // edits.
         if (onKeyPress)
            getDocument().addDocumentListener(this);
      }
      // Re-applied on every delivery; read-only fields are disabled and tinted, and the disabled
      // text color below keeps their text black.
      if (!readOnly) {
         setEditable(true);
         setEnabled(true);
         setBackground(Color.white);
      } else {
         setEditable(false);
         setEnabled(false);
         setBackground(new Color(231, 215, 183));
      }
      setDisabledTextColor(Color.black);
      if (anObj == null) {
         setDeliveredText(null);
      } else {
         // Date type shows the date only, time type adds the time after a space, and non-Date
         // values fall back to toString; types outside the switch keep the old text.
         switch (type) {
            case FieldNode.TYPE_TEXT :
            case FieldNode.TYPE_INT :
            case FieldNode.TYPE_FLOAT :
            case FieldNode.TYPE_AUTO :
               setDeliveredText(anObj.toString());
               break;
            case FieldNode.TYPE_DATE :
               if (anObj instanceof java.util.Date)
                  setDeliveredText(dateFormat.format((Date)anObj));
               else
                  setDeliveredText(anObj.toString());
               break;
            case FieldNode.TYPE_TIME :
               if (anObj instanceof java.util.Date) {
                  setDeliveredText(dateFormat.format((Date) anObj) + " " +
                     timeFormat.format((Date)anObj));
               }
               else
                  setDeliveredText(anObj.toString());
               break;
         }
      }
   }//method

   /**
    * Commits the edit unless it came from a delivery, then forwards the event to the listeners
    * added through addDocumentListener, in the order they were added.
    */
   public void insertUpdate(DocumentEvent dE) {
      if (!onKeyPress) return;
      if (!delivering) update();
      for (Iterator i = docListeners.iterator(); i.hasNext(); ) {
         ((DocumentListener)i.next()).insertUpdate(dE);
      }
   }

   /**
    * Same flow as insertUpdate, for deletions.
    */
   public void removeUpdate(DocumentEvent dE) {
      if (!onKeyPress) return;
      if (!delivering) update();
      for (Iterator i = docListeners.iterator(); i.hasNext(); ) {
         ((DocumentListener)i.next()).removeUpdate(dE);
      }
   }

   /**
    * Same flow as insertUpdate, for attribute changes.
    */
   public void changedUpdate(DocumentEvent dE) {
      if (!onKeyPress) return;
      if (!delivering) update();
      for (Iterator i = docListeners.iterator(); i.hasNext(); ) {
         ((DocumentListener)i.next()).changedUpdate(dE);
      }
   }

   /**
    * Nothing to snapshot here, because deliveries and writes keep cache current.
    */
   public void focusGained(FocusEvent fE) {
   }

   public void focusLost(FocusEvent fE) {
      update();
   }

   public void actionPerformed(ActionEvent aE) {
      update();
   }

   /**
    * Unchanged text returns at once, and cache is set before parsing, so invalid text is logged
    * once and not retried until it changes; with edit listening on, typing "4" then "2" writes 4
    * and then 42, while "4a" only logs.
    */
   private synchronized void update() {
      if (cache != null && cache.equals(getText())) return;
      // writelock keeps deliverReferenceObject from overwriting the text while the value is written
      writelock = true;
      try {
         cache = getText();
         switch (type) {
            case FieldNode.TYPE_INT:
               try {
                  setBoundValue(new Integer(Integer.parseInt(getText())));
               } catch (NumberFormatException e) {
                  Logger.logToCurrent(9, "Invalid data for Bound Value: " + getText(), e,
                     this, BoundTextField.class);
               }
               break;
            case FieldNode.TYPE_FLOAT:
               try {
                  setBoundValue(new Double(getText()));
               } catch (NumberFormatException e) {
                  Logger.logToCurrent(9, "Invalid data for Bound Value: " + getText(), e,
                     this, BoundTextField.class);
               }
               break;
            case FieldNode.TYPE_DATE:
               try {
                  // Empty text writes null; otherwise the trimmed text must match dateFormat.
                  setBoundValue(getText().length() == 0 ? null : dateFormat.parse(getText()));
               } catch (ParseException e) {
                  Logger.logToCurrent(9, "Invalid data for Bound Value: " + getText(), e,
                     this, BoundTextField.class);
               }
               break;
            // Text, auto and time types write the trimmed string.
            default:
               setBoundValue(getText());
               break;
         }
      } finally {
         // The finally block clears writelock even if setBoundValue throws something uncaught, so
         // later deliveries are not blocked.
         writelock = false;
      }
   }

   private void setDeliveredText(String t) {
      delivering = true;
      try {
         setText(t);
      } finally {
         delivering = false;
      }
      // Setting cache afterwards makes the delivered text count as committed, so a focus loss
      // right after a delivery writes nothing.
      cache = getText();
   }

   /**
    * Trims, so leading and trailing spaces are never written or compared, e.g. " 7 " parses as 7;
    * a null result passes through unchanged.
    */
   public String getText() {
      String v = super.getText();
      return (v != null) ? v.trim() : v;
   }//method

   /**
     *  @param   aVal  the value to write to the bound reference
     */
   public void setBoundValue(Object aVal) {
      // Writes through the ImmediateAccess from the last delivery when there was one, else through
      // ref's one-argument setValue; with neither, the value is dropped.
      if (immediateAccess != null) {
         try {
            immediateAccess.setValue(aVal);
         } catch (InvalidDataException e) {
            Logger.logToCurrent
               (9, "Invalid data for Bound Value: " + aVal, e,
                  this, Reference.class);
         }
      } else {
         if (ref != null)
            ref.setValue(aVal);
      }
   }//method
}//class
