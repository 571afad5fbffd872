/*
 * Forwards each of the three document change callbacks to the matching pDocument_ method of the
 * InfObjEdit it was built with, so that editor reacts to text edits.
 */
package Graph;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class pDocAdapter implements DocumentListener
{
 InfObjEdit adaptee;

 pDocAdapter(InfObjEdit adaptee) {
   this.adaptee = adaptee;
 }

 public void changedUpdate(DocumentEvent e) {
   adaptee.pDocument_changedUpdate(e);
 }

 public void insertUpdate(DocumentEvent e) {
   adaptee.pDocument_insertUpdate(e);
 }

 public void removeUpdate(DocumentEvent e) {
   adaptee.pDocument_removeUpdate(e);
 }
}
