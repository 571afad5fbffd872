/*
 * Turns a "type:rest" parameter string into a typed value, and returns strings without a colon
 * unchanged. dummy, format and icon parse their rest recursively. ref, infobus and some format or
 * icon values yield reference objects that deliver their value later. An unknown type, or a ref
 * that fails, is logged and yields null.
 */
package redtop.ui;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.ImageIcon;

import redtop.app.AppPane;
import redtop.dom.DataAccessThread;
import redtop.dom.Request;
import redtop.util.log.Logger;

public class ParameterParser
{
    public static Object parseParameter(String value)
    {
	if(value == null)
	    return null;
	int colonPos = value.indexOf(':');
	if(colonPos < 0)
	    return value;

	String type,rest;
	// A backslash before the first colon escapes it, and the next colon then splits type from
	// rest. For example, "a\:b:c" becomes "a:b:c", colonPos 2 plus nextColon 1 gives 3, type "a:b"
	// and rest "c". With no further colon the unescaped string is returned.
	if(value.substring(colonPos-1, colonPos).equals("\\"))
	{
	    String rest2 = value.substring(colonPos+1);
	    value = value.substring(0, colonPos-1) + value.substring(colonPos);
	    int nextColon = rest2.indexOf(':');
	    if(nextColon < 0)
		return value;
	    colonPos += nextColon;
	}
	type = value.substring(0, colonPos);
	rest = value.substring(colonPos+1);
	if(type.equals("ref"))
	{
	    try
	    {
		return new Reference(rest);
	    }
	    catch (IllegalArgumentException e)
	    {
		// After logging, control falls out of the type chain to the generic log at the end, which
		// returns null.
		Logger.logToCurrent(9,
				    "Couldn't generate reference",
				    value,
				    parameterParserClass == null ? parameterParserClass =
				    loadClass("redtop.ui.ParameterParser") :
				    parameterParserClass, 
				    parameterParserClass == null ? parameterParserClass =
				    loadClass("redtop.ui.ParameterParser") :
				    parameterParserClass);

	    }
	}
	else if(type.equals("int"))
	{
	    // "int:NULL" yields null; other non-numeric text throws NumberFormatException to the
	    // caller.
	    if(rest.equals("NULL"))
		return null;
	    return Integer.valueOf(rest);
	}
	else if(type.equals("float"))
	    return Float.valueOf(rest);
	else if(type.equals("dummy"))
	    return new DummyReference(parseParameter(rest));
	else if(type.equals("choice"))
	    return new ChoiceIA(rest);
	else if(type.equals("format"))
	{
	    // rest is split on unescaped commas. The first piece is the MessageFormat pattern and the
	    // others are parsed as its arguments. For example, "format:{0} of {1},int:3,int:7" gives
	    // "3 of 7". If any argument is a ReferenceSupport, a CompoundParameter is returned instead
	    // of a string.
	    boolean refflag = false;
	    Vector v = new Vector();
	    int commapos = rest.indexOf(',', 0);
	    int startpos = 0;
	    while (commapos >= 0)
	    {
		if(rest.charAt(commapos-1) == '\\')
		{
		    // Drops the backslash and searches again from the same index, so the escaped comma
		    // stays in the current piece.
		    rest = rest.substring(0, commapos-1) + rest.substring(commapos);
		    commapos = rest.indexOf(',', commapos);
		}
		else
		{
		    v.addElement(rest.substring(startpos, commapos));
		    startpos = commapos+1;
		    commapos = rest.indexOf(',', commapos+1);
		}
	    }
	    v.addElement(rest.substring(startpos));

	    Object [] fields = new Object[v.size() - 1];
	    for(int i = 0; i < fields.length; i++)
	    {
		fields[i] = parseParameter((String)v.elementAt(i+1));
		if(fields[i] != null && fields[i] instanceof ReferenceSupport)
		    refflag = true;
	    }
	    MessageFormat fmt = new MessageFormat((String)v.elementAt(0));
	    return (refflag == true) ? (Object)(new CompoundParameter(fmt, fields)) : (Object)(fmt.format(fields));
	}
	else if(type.equals("bool"))
	    return Boolean.valueOf(rest);
	else if(type.equals("icon"))
	{
	    Object ref = parseParameter(rest);
	    if(ref != null && ref instanceof ReferenceSupport)
		return new IconParameter((ReferenceSupport)ref);
	    // Anything that is not a reference is looked up by its text under redtop/media/ through
	    // the system class loader.
	    URL url = ClassLoader.getSystemResource("redtop/media/"+ref.toString());
	    return new ImageIcon(url, "Icon for "+ref);
	}
	else if(type.equals("file"))
	{
	    File file = new File(rest);
	    try (FileReader fr = new FileReader(file))
	    {
		// The file length sets the buffer size. The loop repeats because read may return fewer
		// characters, and it stops early at end of stream.
		int size = (int)file.length();
		char [] buf = new char[size];
		int offset = 0;
		while(offset < size)
		{
		    int n = fr.read(buf, offset, size - offset);
		    if(n < 0)
			break;
		    offset += n;
		}
		return new String(buf, 0, offset);
	    }
	    catch(IOException e)
	    {
		Logger.logToCurrent(9,
				    "Couldn't read file",
				    e,
				    parameterParserClass == null ? parameterParserClass =
				    loadClass("redtop.ui.ParameterParser") :
				    parameterParserClass, 
				    parameterParserClass == null ? parameterParserClass =
				    loadClass("redtop.ui.ParameterParser") :
				    parameterParserClass);
		// On failure the exception's message becomes the parameter value.
		return e.getMessage();
	    }
	}
	else if(type.equals("infobus"))
	{
	    // Returns the SimpleReferenceSupport at once. The lookup of rest in the application's DSM
	    // runs later on the data access thread, which delivers the result to it.
	    final SimpleReferenceSupport srs = new SimpleReferenceSupport();
	    final String dataKey = rest;
	    Request req = new Request(srs)
		{
		    public void process()
		    {
			deliverObject(AppPane.getCurrentApp().getDSM().get(dataKey), false);
			
		    }
		};
	    DataAccessThread.getCurrent().queueRequest(req);
	    return srs;
	}

	Logger.logToCurrent(9,
			    "Couldn't parse parameter " + value,
			    type + " is not a valid type (infobus:, ref:, icon:, etc.)",
			    parameterParserClass == null ? parameterParserClass =
			    loadClass("redtop.ui.ParameterParser") :
			    parameterParserClass, 
			    parameterParserClass == null ? parameterParserClass =
			    loadClass("redtop.ui.ParameterParser") :
			    parameterParserClass);

	return null;
    }
    static Class parameterParserClass;

    // return the class, throw NoClassDefFoundError if not found
    static Class loadClass(String className)
    {
	try
	{
	    return Class.forName(className);
	}
	catch (ClassNotFoundException e)
	{
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
