/*
 * Binds a multi-line Swing text area to a ReferenceSupport value in both directions. The
 * constructor registers the area as the reference's listener. The reference pushes values through
 * deliverReferenceObject, which formats them by field type and switches editability on or off.
 * Edits flow back through actionPerformed, which parses the text by type and writes it with
 * setBoundValue; Enter (through the shared NotifyAction) and focus loss both trigger it. The cache
 * field suppresses a write when the text has not changed since focus was gained or since the last
 * write.
 */
package redtop.ui.widget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.infobus.ImmediateAccess;
import javax.infobus.InvalidDataException;
import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.TextAction;

import redtop.ui.Reference;
import redtop.ui.ReferenceListener;
import redtop.ui.ReferenceSupport;
import redtop.ui.ReferenceWidgetHelper;
import redtop.ui.Result;
import redtop.util.log.Logger;

/**
   *   A bound text area that looks like a label when setEditable(false)
   */
public class BoundTextArea extends JTextArea implements ReferenceListener, FocusListener, ActionListener {
   private ReferenceSupport ref = null;
   /**
    * Field type constant from FieldNode; an auto type is replaced by a concrete one on the first
    * non-null delivery, so it can change after construction.
    */
   private int type;
   /**
    * Overwritten from the forJTable argument; when true, deliveries never make the area editable,
    * even if the reference reports the value writeable.
    */
   private boolean readOnly = true;
   private JTable aTable = null;
   private Object obj = null;
   /**
    * One instance is shared by all areas; it acts on whichever component has focus, so a single
    * static action is enough.
    */
   protected static final Action enterAction = new NotifyAction();
   /**
    * Non-null only while the last delivered object was an ImmediateAccess; setBoundValue then
    * writes through it instead of through ref.
    */
   private ImmediateAccess immediateAccess = null;
   /**
    * Used both to display and to parse dates, so a date typed back must follow this two-digit
    * month, two-digit day, four-digit year pattern.
    */
   private static DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
   private static DateFormat timeFormat = DateFormat.getTimeInstance();
   /**
    * Text last treated as committed; it is null until focus is first gained or a write happens, so
    * the first commit before either always writes.
    */
   private String cache;
   public final static Border EDITABLE_BORDER = LineBorder.createGrayLineBorder();
   public final static Border NON_EDITABLE_BORDER = new EmptyBorder(0, 0, 0, 0);

   public BoundTextArea(Object ref) {
      this(ref, FieldNode.TYPE_TEXT, false);
   }

   public BoundTextArea(Object ref, int aType) {
      this(ref, aType, false);
   }

   /**
    * On null input it logs and returns before any setup, leaving the area unconfigured and
    * unbound.
    */
   public BoundTextArea(Object anObj, int aType, boolean forJTable) {
      if (anObj == null) {
         Logger.logToCurrent(9, "BoundTextArea created with null value", null,
            this, BoundTextArea.class);
         return;
      }
      type = aType;
      readOnly = forJTable;
      if (anObj instanceof ReferenceSupport)
         ref = (ReferenceSupport) anObj;
      else
         ref = null;
      setLineWrap (false);
      setWrapStyleWord (true);
      setOpaque (false);
      // Starts disabled and non-editable so it reads like a label until a delivery reports the
      // value writeable.
      setEnabled (false);
      setEditable (false);
      Keymap km = getKeymap();
      if (ref != null) {
         ref.setReferenceListener (this);
         addFocusListener(this);
         // Enter hands the text over to the bound reference
         KeyStroke s = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER , 0);
         km.addActionForKeyStroke( s, enterAction);
         ReferenceWidgetHelper helper = new ReferenceWidgetHelper (ref, this);
      } else {
         // A non-reference object is shown as fixed text; no focus listener or Enter binding is
         // installed, so it is never written back.
         setText (anObj.toString());
      }
   }//BoundTextArea-Constructor

   public void setTable(JTable table) {
      aTable = table;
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
    * editable needs both the reference's writeable flag and readOnly being false, e.g. writeable
    * true with forJTable true still gives a non-editable area.
    */
   public void deliverReferenceObject (ReferenceSupport tableRef, Object anObj, boolean writeable) {
      boolean editable = (writeable & (!readOnly));
      // An ImmediateAccess is unwrapped to its value and kept for write-back; any other object
      // clears the remembered accessor.
      if (anObj instanceof ImmediateAccess) {
         immediateAccess = (ImmediateAccess) anObj;
         anObj = immediateAccess.getValueAsObject();
      } else {
         immediateAccess = null;
      }
      // Type 8 is decided by the first value delivered
      if (type == FieldNode.TYPE_AUTO && anObj != null) {
         // For example, a Double gives the float type and a String the text type; only the first
         // non-null value decides, because type no longer equals auto afterwards.
         if (anObj instanceof Date)
            type = FieldNode.TYPE_DATE;
         else if (anObj instanceof Integer || anObj instanceof BigInteger)
            type = FieldNode.TYPE_INT;
         else if (anObj instanceof Float || anObj instanceof Double)
            type = FieldNode.TYPE_FLOAT;
         else
            type = FieldNode.TYPE_TEXT;
         // A new document discards the current text, which the setText calls below restore.
         setDocument(createDefaultModel());
      }
      if (!editable) {
         setEditable(false);
         setEnabled(false);
      } else {
         setEditable(true);
         setEnabled(true);
      }
      // Reset to black on each delivery so a color chosen for an earlier error result does not
      // carry over.
      setDisabledTextColor(Color.black);
      if (anObj == null || anObj == Result.NO_DATA) {
         setText(null);
      } else if (anObj instanceof Result.NoSuchAttribute) {
         // A missing attribute shows its name in blue and a missing data source its text in red;
         // these colors only appear while the area is disabled.
         setDisabledTextColor(Color.blue);
         setText(((Result.NoSuchAttribute)anObj).getAttrName());
      } else if (anObj instanceof Result.NoSuchDataSource) {
         setDisabledTextColor(Color.red);
         setText(anObj.toString());
      } else {
         // The date type shows only the date part, and the time type shows date then time
         // separated by a space; a type not listed here leaves the previous text unchanged.
         switch (type) {
            case FieldNode.TYPE_TEXT :
            case FieldNode.TYPE_INT :
            case FieldNode.TYPE_FLOAT :
            case FieldNode.TYPE_AUTO :
               setText(anObj.toString());
               break;
            case FieldNode.TYPE_DATE :
               if (anObj instanceof Date)
                  setText(dateFormat.format((Date)anObj));
               else
                  setText(anObj.toString());
               break;
            case FieldNode.TYPE_TIME :
               if (anObj instanceof Date)
                  setText(dateFormat.format((Date)anObj) + " " +
                     timeFormat.format((Date)anObj));
               else
                  setText(anObj.toString());
               break;
         }
      }
   }//method

   /**
    * Snapshots the text at focus gain so focusLost can tell whether the user changed anything.
    */
   public void focusGained(FocusEvent fe) {
      cache = getText();
   }

   public void focusLost(FocusEvent fe) {
      if (cache != null && cache.equals(getText())) {
         return;
      }
      // actionPerformed ignores its event argument, so passing null is fine.
      actionPerformed(null);
   }

   /**
    * cache is updated before parsing, so text that fails to parse is logged once and not retried
    * until it changes, e.g. for the int type "12" writes 12, while "12.5" or blank text only logs.
    */
   public void actionPerformed(ActionEvent ae) {
      if (cache != null && cache.equals(getText())) {
         return;
      }
      cache = getText();
      switch (type) {
         case FieldNode.TYPE_INT:
            try {
               setBoundValue(new Integer(Integer.parseInt(getText())));
            } catch (NumberFormatException e) {
               Logger.logToCurrent(9, "Invalid integer: " + getText(), e,
                  this, BoundTextArea.class);
            }
            break;
         case FieldNode.TYPE_FLOAT:
            try {
               setBoundValue(new Double(getText()));
            } catch (NumberFormatException e) {
               Logger.logToCurrent(9, "Invalid number: " + getText(), e,
                  this, BoundTextArea.class);
            }
            break;
         case FieldNode.TYPE_DATE:
            try {
               // Empty text writes null to clear the date; anything else must match dateFormat.
               setBoundValue(getText().length() == 0 ? null : dateFormat.parse(getText()));
            } catch (ParseException e) {
               Logger.logToCurrent(9, "Invalid date: " + getText(), e,
                  this, BoundTextArea.class);
            }
            break;
         // Text, auto and time types write the raw string.
         default:
            setBoundValue(getText());
            break;
      }
   }

   /**
    * Writes through the remembered ImmediateAccess when the last delivery supplied one, else
    * through ref, using the two-argument setValue with true for a Reference; with neither, the
    * value is dropped.
    */
   public void setBoundValue(Object aVal) {
      if (immediateAccess != null) {
         try {
            immediateAccess.setValue(aVal);
         } catch (InvalidDataException e) {
            Logger.logToCurrent
               (9, "Invalid data for Bound Value: " + aVal, e,
                  this, Reference.class);
         }
      } else {
         if (ref instanceof Reference)
            ((Reference)ref).setValue(aVal, true);
         else if (ref != null)
            ref.setValue(aVal);
      }
   }//method

   /**
    * Non-editable areas also lose their border so they look like a label; making an area editable
    * does not put a border back.
    */
   public void setEditable(boolean val) {
      if (val) {
         setOpaque(true);
      } else {
         setBorder (NON_EDITABLE_BORDER);
         setOpaque(false);
      }
      super.setEditable(val);
   }

   protected void processComponentKeyEvent(KeyEvent e) { // Tab keys are swallowed instead of being typed into the text
      // Both are checked because pressed and released events carry the key code while typed events
      // carry only the character.
      if (e.getKeyCode() == KeyEvent.VK_TAB || e.getKeyChar() == '\t') { // Tab was pressed
         return;
      } else {
         super.processComponentKeyEvent(e);
      }
   }//processComponentKeyEvent

   /**
    * Named action bound to Enter; TextAction's getFocusedComponent lets the one static instance
    * find the area that should commit.
    */
   static class NotifyAction extends TextAction {
      NotifyAction() {
         super("fieldwidget-notify");
      }

      /**
       * Invoked when an action occurs.
       */
      public void actionPerformed(ActionEvent e) {
         JTextComponent target = getFocusedComponent();
         // Does nothing if focus is on some other kind of text component.
         if (target instanceof BoundTextArea) {
            BoundTextArea field = (BoundTextArea) target;
            field.actionPerformed(e);
         }
      }
   }//class
}//class
