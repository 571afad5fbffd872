// Stand-in for Sun's InfoBus API type javax.infobus.ImmediateAccess, written from this project's call sites; not the original.
package javax.infobus;

import java.util.Locale;

/**
 * A data item whose value can be read and written at once.
 */
public interface ImmediateAccess {
   String getValueAsString();
   Object getValueAsObject();
   String getPresentationString(Locale locale);
   void setValue(Object newValue) throws InvalidDataException;
}
