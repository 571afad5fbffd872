/*
 * Parses a "ref:" string into a dot-separated property path and stores only RowMap values as its
 * object. ref is true only for the "ref:" prefix; any other string leaves properties untouched.
 */
package redtop.ui;

import java.util.StringTokenizer;

import redtop.dom.RowMap;

public class RSRef extends ReferenceHelper
{
    boolean ref;

    public RSRef(String object)
    {
	ref = false;
	String type = null;
	int colonPos;
	colonPos = object.indexOf(':');
	if(colonPos > -1)
	    type = object.substring(0,colonPos);
	else
	    type = "";
	if(type.equals("ref"))
	{
	    ref = true;
	    String tmp = object.substring(colonPos+1);
	    // For example, "ref:a.b.c" gives {"a","b","c"}. StringTokenizer skips empty tokens, so
	    // "a..b" gives two.
	    StringTokenizer st = new StringTokenizer(tmp,".");
	    int len = st.countTokens();
	    String [] list = new String[len];
	    for(int i = 0; i < len; i++)
		list[i] = st.nextToken();
	    properties = list;
	}
    }

    public void setObject(Object value)
    {
	// Non-RowMap values, including null, leave the stored object as it was.
	if(value instanceof RowMap)
	    objToStore = (RowMap)value;
    }

    public void setValue(Object obj, boolean removed)
    {}
}
